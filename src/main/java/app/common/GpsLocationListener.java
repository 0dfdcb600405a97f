/*
 * Turns each GPS fix into coordinate text. A GeoConverter builds the latitude, longitude and sk42
 * texts plus the zone, northing and easting, which are written to the fields. When a target point
 * and distanceView are set, a GeoInverse from the fix to the target fills in distance and
 * direction. When courseView is set, speed and course are shown. fixCount counts fixes since
 * resetFixCount() and appears in statusView, which the provider callbacks also overwrite.
 */
package app.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import coords.ui.GeoConverter;

import caltaro.note_2s4.R;

/**
 * Fills coordinate fields from each fix; the fields other than latitude and longitude are not set here,
 * so they must be assigned before the first fix or setText will throw.
 */
public class GpsLocationListener implements LocationListener {

	
	EditText latitudeField;
	EditText longitudeField;
	EditText sk42LatitudeField;
	
	EditText sk42LongitudeField;
	EditText gridZoneField;
	EditText xField;
	EditText yField;
	
	EditText altitudeField;
	TextView statusView;
	
	TextView distanceView;
	TextView courseView;
	/**
	 * Sectors per circle. It is passed to GeoInverse and also used to turn the bearing into sector
	 * units.
	 */
	int sectorCount;
	
	Context context;
	
	int fixCount;

	/**
	 * Target point in grid units. The distance line is computed only when X, Y and zone are all
	 * above 0.
	 */
	public int targetX;
	public int targetY;
	public int targetZone;
	
	public int offsetX = 0;
	public int offsetY = 0;

	GpsLocationListener(EditText latitudeField,
			EditText longitudeField)
	{
		resetFixCount();
		
		this.latitudeField = latitudeField;
		this.longitudeField = longitudeField;
	}

	void resetFixCount()
	{
		fixCount = 0;
	}
	
	@Override
	public void onLocationChanged(Location loc) {
		

        double longitude;
        longitude = loc.getLongitude();

        // Western longitudes are moved into 180 to 360 before conversion, so -30 becomes 330.
        if (longitude < 0)
            longitude = longitude + 360;

    	GeoConverter converter = new GeoConverter(loc.getLatitude(), longitude, false, 0, 0);
        converter.computeCoordinates();

	    latitudeField.setText(converter.latitudeText);
	    longitudeField.setText(converter.longitudeText);

	    sk42LatitudeField.setText(converter.sk42LatitudeText);
	    sk42LongitudeField.setText(converter.sk42LongitudeText);
	    gridZoneField.setText(String.format("%02d", converter.zone));
	    // Northing goes into the X field and easting into the Y field.
	    xField.setText(String.format("%07d", converter.northing));
	    // Only the last six digits of the easting are kept, because the zone has its own field.
	    // Example: 7512345 becomes 512345.
	    yField.setText(String.format("%06d", converter.easting % 1000000));

	    // Altitude is truncated to whole units. Without an altitude the field is cleared, so no
	    // stale value is left.
	    if (loc.hasAltitude())
	    	altitudeField.setText(String.format("%d", (int) loc.getAltitude()));
	    else
	    	altitudeField.setText("");

	    fixCount++;
	    statusView.setText("" +fixCount);


        if (distanceView != null && targetX > 0 && targetY > 0 && targetZone > 0) {

            // Point 1 is the fix and point 2 the target, both with height 0, so the slope comes
            // out 0. zoneMode stays 0, so a target in another zone is first converted into the
            // fix's zone.
            GeoInverse inverse = new GeoInverse(converter.northing,
                    converter.zone, converter.easting % 1000000, 0,
                    targetX, targetZone, targetY, 0);
            // GeoInverse turns any sectorCount other than 60 into 64.
            inverse.sectorCount = sectorCount;
            inverse.solve();

            if (inverse.isComputed()) {
                // Degrees are split into degrees, minutes and seconds from the fractional part.
                // Example: 45.5125 gives 45°; 0.5125 × 60 = 30.75 gives 30'; 0.75 × 60 gives
                // 45.0".
                double angle = inverse.angleDegrees;

                String text = String.format("%s%d  %s %02d-%02d, %s",
                        context.getResources().getString(R.string.distanse),
                        inverse.distance,
                        context.getResources().getString(R.string.DU),
                        inverse.sectorNumber,
                        inverse.fractionSector,
                        String.format("%d° %02d' %03.1f \"",
                                (int) angle, (int) ((angle % 1) * 60),
                                ((angle % 1) * 60 - (int) ((angle % 1) * 60)) * 60));

                distanceView.setText(text);

            }

        }

        if (courseView != null) {

            float speed = loc.getSpeed();
            float course = loc.getBearing();

            String text = "";

            if (loc.hasSpeed()) {

                // getSpeed is in m/s, and × 3.6 gives km/h, so 10 m/s shows as 36.00 and 10.00.
                text += String.format("%.2f%s / %.2f%s", speed * 3.6f, context.getResources().getString(R.string.kmh),
                        speed, context.getResources().getString(R.string.msek));
            }
            else {
                text += "0";
            }


            // The course is added only when a bearing is available
            if (loc.hasBearing()) {

                // The bearing is folded into 0 to 360 and then turned into hundredths of a sector.
                // With 60 sectors, 90° gives 90 × 6000 / 360 = 1500, shown as 15-00.
                if (course < 0) course += 360;
                if (course > 360) course -= 360;

                int sec = (int) (course * sectorCount * 100 / 360);

                String sAzim = String.format("%02d", sec / 100)
                        + "-" + String.format("%02d", sec % 100);

                text += "\n" + context.getResources().getString(R.string.Course)
                            + ": " + sAzim;
            }
            courseView.setText(text);

        }
        
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	    // Provider events overwrite the fix count shown in statusView.
	    statusView.setText("GPS off");
	}

	@Override
	public void onProviderEnabled(String provider) {

	    statusView.setText("GPS on");

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

}
