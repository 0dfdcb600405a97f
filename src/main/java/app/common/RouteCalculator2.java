package app.common;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import coords.ui.GaussKrugerConverter;
import com.google.maps.android.SphericalUtil;
import torsatro.TorsaTro;

/**
 * Turns the text inputs for two points into distance, bearing and slope texts; all input strings
 * must be non-null before calculate.
 */
public class RouteCalculator2 {

    public int status;

	public int sectorCount;

    public int zoneA;
    public int zoneB;
    
	public String xInput;
	public String northInput;
	public String northMinutesInput;
	public String optionalXInput;

    public int xCoord;
    public int yCoord;
    public int northMinutes;

    public int optionalX;

	
	public String eastInput;
	public String eastMinutesInput;
	public String heightInput;
	public String altitudeInput;
	
	public int eastCoord;
    public int heightValue;

	public int eastMinutes;
	public int altitudeValue;
	
	public String angleText;
	public String slopeText;
	public String bearingText;
	public String distanceText;

    public int slope;

    public int distanceValue;
    public int bearingSeconds;

    public int calcMode = 0;

    private void fillResults() {

        //x1, zone1, y1, height1, x2, zone2, y2, height2
        GeoInverse inverse = new GeoInverse(xCoord, northMinutes,
                yCoord, optionalX, eastCoord, eastMinutes, heightValue, altitudeValue);

        inverse.height1 = optionalX;
        inverse.height2 = altitudeValue;

        inverse.sectorCount = sectorCount;

        inverse.xShifted = zoneA;
        inverse.yShifted = zoneB;

        inverse.zoneMode = calcMode;

        inverse.solve();

        if (inverse.isComputed()) {

            distanceText = String.format("%d", inverse.distance);
            distanceValue = inverse.distance;

            // Packs sector and hundredth into one number, e.g. sector 15 fraction 7 gives 1507.
            bearingSeconds = inverse.sectorNumber * 100 + inverse.fractionSector;

            bearingText = String.format("%02d", inverse.sectorNumber) +
                    "-" + String.format("%02d", inverse.fractionSector);

            slope = inverse.slope;

            // 9999999 means no slope was computed because a height was missing, so slopeText stays
            // empty.
            if (inverse.slope < 9999) {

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

        // Any value other than 64 falls back to 60.
        if (sectorCount != 64)
            sectorCount = 60;

        angleText = "";
        slopeText = "";
        bearingText = "";
        distanceText = "";

        //Проверяем и перепрездаем, если пустые строки:
        if (xInput.toString().trim().length() == 0)
            return 6;		//Flag: empty string X

        if (xInput.trim().equals("-"))
            return 6;		//Flag: one dash

        // parseInt throws on text such as "12a", so callers must expect NumberFormatException.
        xCoord = Integer.parseInt(xInput.trim());
        // Values above 1e8 keep their last eight digits and become negative, e.g. 123456789
        // becomes -23456789.
        if (xCoord > 1e8)			//To avoid 9-digit x coordinates
            xCoord = (xCoord % 100000000) * (-1);


        if (northInput.trim().length() == 0)
            return 6;		//Flag: empty string Y1

        yCoord   = Integer.parseInt(northInput.trim());

        if (northMinutesInput.length() == 0)
            northMinutes = 0;
        else {

            northMinutes = Integer.parseInt(northMinutesInput.trim());

            // Zone numbers above 60 are rejected; 0 and negatives are let through.
            if (northMinutes > 60)
                return 6;
        }

        if (optionalXInput.length() == 0)
            optionalX = 9999999;			//Flag: no height
        else		
            optionalX = Integer.parseInt(optionalXInput);

        //Point 2
        if (eastInput.toString().trim().length() == 0)
            return 6;

        if (eastInput.trim().equals("-"))
            return 6;

        eastCoord = Integer.parseInt(eastInput.trim());
        if (eastCoord > 1e8)			//To avoid 9-digit x coordinates
            eastCoord = (eastCoord % 100000000) * (-1);


        if (heightInput.trim().length() == 0)
            return 6;

        heightValue   = Integer.parseInt(heightInput.trim());

        if (eastMinutesInput.length() == 0)
            eastMinutes = 0;
        else {

            eastMinutes = Integer.parseInt(eastMinutesInput.trim());

            if (eastMinutes > 60)
                return 6;
        }

        if (altitudeInput.length() == 0)
            altitudeValue = 9999999;			//Flag: no height
        else
            altitudeValue = Integer.parseInt(altitudeInput);


        // Zones may differ only when adjacent, with 60 and 1 counted as neighbours.
        if (eastMinutes != northMinutes) {


            if (Math.abs(eastMinutes - northMinutes) > 1
                    && northMinutes >= 2
                    && eastMinutes >= 2)
                return 2;					//Flag: zones are not adjacent

            //Can be: 1/60, 1/2, 60/1, 60/59
            if (northMinutes == 1 && (eastMinutes != 60 && eastMinutes != 2))
                return 2;

            if (northMinutes == 60 && (eastMinutes != 1 && eastMinutes != 59))
                return 2;
        }

        //Distance value (integer in m)
        distanceValue = -1;

        // Point 2 is passed to GeoConverter as the first point and moved into point 1's zone.
        int x1 = eastCoord;
        int y1 = heightValue;
        int zone1 = eastMinutes;

        int x2 = xCoord;
        int y2 = yCoord;
        int zone2 = northMinutes;

        if (zone2 == zone1) {

            fillResults();
            return 0;
        }

        if (zone2 - zone1 == 1 || zone2 - zone1 == -1 || Math.abs(zone2 - zone1) == 59) {

            //Пытаемся рассчитать по короткой схеме 1 зона - 2 зона
            GeoConverter converter = new GeoConverter(x1, zone1, y1, zone2);
            converter.flagK = true;

            converter.convert();

            // When the point moves into the other zone, both points share one zone and the planar
            // solution is used.
            if (converter.valid) {

                eastCoord = converter.x;
                eastMinutes = northMinutes;
                heightValue = converter.y;

                fillResults();

                return 0;
            }

            double lat1 = 0;
            double lon1 = 0;
            double lat2 = 0;
            double lon2 = 0;

            //По умолчанию считаем Гаус-Крюгер
            if (calcMode < 2) {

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

            if (calcMode == 2) {
                //UTM

                if (zone2 > 0) {

                    float[] sk42 = TorsaTro.utmToLatLng(x2, y2, zone2, zoneA);
                    lat1 = sk42[0];
                    lon1 = sk42[1];
                }

                if (zone1 > 0) {

                    float[] sk42 = TorsaTro.utmToLatLng(x1, y1, zone1, zoneB);
                    lat2 = sk42[0];
                    lon2 = sk42[1];
                }

            }

            List<LatLng> points = new ArrayList<LatLng>();
            points.add(new LatLng(lat1, lon1));

            points.add(new LatLng(lat2, lon2));

            double distance = SphericalUtil.computeLength(points);
            double bearing = SphericalUtil.computeHeading(points.get(points.size() - 2), points.get(points.size() - 1));


            if (bearing < 0)
                bearing += 360;

            if (bearing > 360)
                bearing -= 360;

            // Adds the converter's convergence when valid, turning the geodetic bearing into a
            // grid bearing.
            if (converter.isValid())
                bearing += converter.convergence;

            distanceText = String.format("%d", (int) distance);

            distanceValue = (int) distance;

            // Bearing to sector hundredths, e.g. 180 degrees with 60 sectors gives 3000.
            bearingSeconds = (int) (bearing * sectorCount * 100 / 360);

            bearingText = String.format("%02d", bearingSeconds / 100)
                    + "-" + String.format("%02d", bearingSeconds % 100);
        }

		return 0;
	}
	
}
