/*
 * Computes distance, direction and slope between two points entered as text. calculate() parses
 * and checks both points. Points in the same zone go straight to GeoInverse through fillResults().
 * For neighbouring zones, point 2 is first converted into point 1's zone by GeoConverter. If that
 * conversion is invalid, the code falls back to latitude and longitude: TorsaTro converts both
 * points (Gauss-Krüger or UTM, chosen by calcMode), and SphericalUtil gives the length and
 * heading.
 */
package app.common;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import coords.ui.GaussKrugerConverter;
import com.google.maps.android.SphericalUtil;
import torsatro.TorsaTro;

public class RouteCalculator2 {

    public int status;

	/**
	 * Sectors per circle. calculate() keeps 64 and turns any other value into 60, so GeoInverse
	 * receives the value unchanged.
	 */
	public int sectorCount;

    /**
     * Hemisphere flags of point 1 and point 2. They are passed to GeoInverse and to the UTM
     * conversion.
     */
    public int hemiA;
    public int hemiB;
    
	public String x1Input;
	public String y1Input;
	public String zone1Input;
	public String height1Input;

    public int x1Value;
    public int y1Value;
    public int zone1Value;

    public int height1Value;

	
	public String x2Input;
	public String zone2Input;
	public String y2Input;
	public String height2Input;
	
	public int x2Value;
    public int y2Value;

	public int zone2Value;
	public int height2Value;
	
	public String angleText;
	public String slopeText;
	public String bearingText;
	public String distanceText;

    public int slope;

    public int distanceValue;
    /**
     * Direction in hundredths of a sector, from GeoInverse or from the spherical fallback.
     */
    public int bearingSeconds;

    /**
     * Passed to GeoInverse as zoneMode. In the fallback, values below 2 use Gauss-Krüger and 2
     * uses UTM.
     */
    public int calcMode = 0;

    /**
     * Runs GeoInverse on the parsed values as they stand and formats its results. If GeoInverse
     * does not compute, every text stays as calculate() cleared it.
     */
    private void fillResults() {

        //x1, zone1, y1, height1, x2, zone2, y2, height2
        GeoInverse inverse = new GeoInverse(x1Value, zone1Value,
                y1Value, height1Value, x2Value, zone2Value, y2Value, height2Value);

        inverse.height1 = height1Value;
        inverse.height2 = height2Value;

        inverse.sectorCount = sectorCount;

        inverse.hemi1 = hemiA;
        inverse.hemi2 = hemiB;

        inverse.zoneMode = calcMode;

        inverse.solve();

        if (inverse.isComputed()) {

            distanceText = String.format("%d", inverse.distance);
            distanceValue = inverse.distance;

            // Example: sector 7 and fraction 50 give bearingSeconds 750 and the text "07-50".
            bearingSeconds = inverse.sectorNumber * 100 + inverse.fractionSector;

            bearingText = String.format("%02d", inverse.sectorNumber) +
                    "-" + String.format("%02d", inverse.fractionSector);

            slope = inverse.slope;

            // 9999999 means no slope was computed because a height was missing, so slopeText stays
            // empty.
            if (inverse.slope < 9999) {

                // Example: a slope of 95 shows "00 - 95" and -95 shows "-00-95". The negative case
                // formats the absolute value after a leading minus.
                if (inverse.slope >= 0) {
                    slopeText = String.format("%02d - %02d",
                            inverse.slope / 100, inverse.slope % 100);
                }
                else {
                    slopeText =
                            String.format("-%02d-%02d",
                                    Math.abs(inverse.slope) / 100,
                                    Math.abs(inverse.slope) % 100);
                }
            }

            // angleDegrees stays -1 when no angle was found, and then angleText stays empty.
            // Seconds get two decimals here.
            if (inverse.angleDegrees >= 0) {
                angleText = String.format("%d° %02d' %05.2f \"",
                        (int) inverse.angleDegrees,
                        (int) ((inverse.angleDegrees % 1) * 60),
                        ((inverse.angleDegrees % 1) * 60 - (int) ((inverse.angleDegrees % 1) * 60)) * 60);
            }
        }
    }

	/**
	 *
     * @return 0 - done; 2 - zones are not adjacent; 6 - empty or invalid input;
	 */
	public int calculate() {

        status = 0;

        if (sectorCount != 64)
            sectorCount = 60;

        // Texts are cleared first so that an early return shows no results from a previous call.
        angleText = "";
        slopeText = "";
        bearingText = "";
        distanceText = "";

        //Проверяем и перепрездаем, если пустые строки:
        if (x1Input.trim().length() == 0)
            return 6;		//Flag: empty string X

        // A lone dash is turned away before parseInt is reached.
        if (x1Input.trim().equals("-"))
            return 6;		//Flag: one dash

        // Non-numeric text makes parseInt throw NumberFormatException out of calculate(). Values
        // above 1e8 are cut to their last eight digits and negated, so 105512345 becomes -5512345.
        x1Value = Integer.parseInt(x1Input.trim());
        if (x1Value > 1e8)			//To avoid 9-digit x coordinates
            x1Value = (x1Value % 100000000) * (-1);


        if (y1Input.trim().length() == 0)
            return 6;		//Flag: empty string Y1

        y1Value   = Integer.parseInt(y1Input.trim());

        // An empty zone becomes 0. Only values above 60 return 6, so 0 and negative numbers are
        // accepted.
        if (zone1Input.length() == 0)
            zone1Value = 0;
        else {

            zone1Value = Integer.parseInt(zone1Input.trim());

            if (zone1Value > 60)
                return 6;
        }

        // The height is parsed without trimming, so surrounding spaces make parseInt throw.
        if (height1Input.length() == 0)
            height1Value = 9999999;			//Flag: no height
        else		
            height1Value = Integer.parseInt(height1Input);

        //Point 2
        if (x2Input.trim().length() == 0)
            return 6;

        if (x2Input.trim().equals("-"))
            return 6;

        x2Value = Integer.parseInt(x2Input.trim());
        if (x2Value > 1e8)			//To avoid 9-digit x coordinates
            x2Value = (x2Value % 100000000) * (-1);


        if (y2Input.trim().length() == 0)
            return 6;

        y2Value   = Integer.parseInt(y2Input.trim());

        if (zone2Input.length() == 0)
            zone2Value = 0;
        else {

            zone2Value = Integer.parseInt(zone2Input.trim());

            if (zone2Value > 60)
                return 6;
        }

        if (height2Input.length() == 0)
            height2Value = 9999999;			//Flag: no height
        else
            height2Value = Integer.parseInt(height2Input);


        // Pairs more than one zone apart return 2 unless a zone is 0 or 1. Zone 1 may then pair
        // only with 2 or 60, and zone 60 only with 1 or 59.
        if (zone2Value != zone1Value) {


            if (Math.abs(zone2Value - zone1Value) > 1
                    && zone1Value >= 2
                    && zone2Value >= 2)
                return 2;					//Flag: zones are not adjacent

            //Can be: 1/60, 1/2, 60/1, 60/59
            if (zone1Value == 1 && (zone2Value != 60 && zone2Value != 2))
                return 2;

            if (zone1Value == 60 && (zone2Value != 1 && zone2Value != 59))
                return 2;
        }

        //Distance value (integer in m)
        distanceValue = -1;

        // Point 2 is passed to GeoConverter as the first point and moved into point 1's zone.
        int x1 = x2Value;
        int y1 = y2Value;
        int zone1 = zone2Value;

        int x2 = x1Value;
        int y2 = y1Value;
        int zone2 = zone1Value;

        // Same zone: no conversion is needed, so GeoInverse works on the plane coordinates
        // directly.
        if (zone2 == zone1) {

            fillResults();
            return 0;
        }

        // Neighbouring zones, including 1 and 60 (difference 59). Other pairs that passed the
        // checks, such as zone 0 with zone 5, skip this block, so calculate() returns 0 with empty
        // texts and distanceValue -1.
        if (zone2 - zone1 == 1 || zone2 - zone1 == -1 || Math.abs(zone2 - zone1) == 59) {

            //Пытаемся рассчитать по короткой схеме 1 зона - 2 зона
            GeoConverter converter = new GeoConverter(x1, zone1, y1, zone2);
            converter.flagK = true;

            converter.convert();

            // Point 2 now has coordinates in point 1's zone, so zone2Value is set to zone1Value
            // and fillResults() sees a single zone.
            if (converter.valid) {

                x2Value = converter.x;
                zone2Value = zone1Value;
                y2Value = converter.y;

                fillResults();

                return 0;
            }

            // A point whose zone is 0 keeps latitude and longitude 0.
            double lat1 = 0;
            double lon1 = 0;
            double lat2 = 0;
            double lon2 = 0;

            //По умолчанию считаем Гаус-Крюгер
            if (calcMode < 2) {

                // Local x2, y2 and zone2 hold point 1, so lat1/lon1 belong to point 1 and
                // lat2/lon2 to point 2.
                if (zone2 > 0) {

                    GaussKrugerConverter gauss = new GaussKrugerConverter(x2, zone2, y2, true, 0, 0);
                    gauss.convert();

                    float[] sk42 = TorsaTro.ConvertGeoSk42_ToGeoWgs((float) gauss.latitude, (float) gauss.longitude);

                    lat1 = sk42[0];
                    lon1 = sk42[1];
                }

                if (zone1 > 0) {

                    GaussKrugerConverter gauss = new GaussKrugerConverter(x1, zone1, y1, true, 0, 0);
                    gauss.convert();

                    float[] sk42 = TorsaTro.ConvertGeoSk42_ToGeoWgs((float) gauss.latitude, (float) gauss.longitude);

                    lat2 = sk42[0];
                    lon2 = sk42[1];
                }

            }

            // hemiA goes with point 1 and hemiB with point 2, matching the order above.
            if (calcMode == 2) {
                //UTM

                if (zone2 > 0) {

                    float[] sk42 = TorsaTro.utmToLatLng(x2, y2, zone2, hemiA);
                    lat1 = sk42[0];
                    lon1 = sk42[1];
                }

                if (zone1 > 0) {

                    float[] sk42 = TorsaTro.utmToLatLng(x1, y1, zone1, hemiB);
                    lat2 = sk42[0];
                    lon2 = sk42[1];
                }

            }

            List<LatLng> points = new ArrayList<LatLng>();
            points.add(new LatLng(lat1, lon1));

            points.add(new LatLng(lat2, lon2));

            // computeLength of the two points is their great-circle distance in metres.
            // computeHeading is the heading from point 1 to point 2 in degrees from north, between
            // -180 and 180.
            double distance = SphericalUtil.computeLength(points);
            double bearing = SphericalUtil.computeHeading(points.get(points.size() - 2), points.get(points.size() - 1));


            // Negative headings are moved into 0 to 360, so -90 becomes 270.
            if (bearing < 0)
                bearing += 360;

            if (bearing > 360)
                bearing -= 360;

            if (converter.isValid())
                bearing += converter.convergence;

            // The fallback fills in distance and bearing only. slopeText and angleText stay empty.
            distanceText = String.format("%d", (int) distance);

            distanceValue = (int) distance;

            // Degrees are turned into hundredths of a sector. 270° with 60 sectors gives 270 ×
            // 6000 / 360 = 4500, shown as "45-00".
            bearingSeconds = (int) (bearing * sectorCount * 100 / 360);

            bearingText = String.format("%02d", bearingSeconds / 100)
                    + "-" + String.format("%02d", bearingSeconds % 100);
        }

		return 0;
	}
	
}
