/*
 * Turns a Gauss–Krüger grid position (northing, zone and the easting within that zone) into
 * latitude and longitude in degrees, using a footpoint latitude and polynomial series in sines.
 * The constructor only stores the inputs. convert() must run before the public latitude and
 * longitude fields are read, because it overwrites them and reports nothing through its return
 * value.
 */
package coords.ui;

public class GaussKrugerConverter {

    final double wgs84SemiMajorAxis = 6.378137E06;           // (meters) Equatorial radius
    final double krasovskySemiMajorAxis = 6.378245E06;       // (meters) Equatorial radius
    final double semiMajorAxisC = 6.378136E06;               // (meters)
    final double wgs84SemiMinorAxis = 6.3567523E06;          // (meters) Polar radius
    final double krasovskySemiMinorAxis = 6.35686302E06;     // (meters) Polar radius
    final double wgs84Flattening = 0.0033528106647474805;    // f=1/298.257
    final double krasovskyFlattening = 0.003352329869259135; // f=1/298.3
    final double flatteningH = 0.0033528037351842955;
    int offsetX, offsetY;
    public double latitude, longitude;
    /**
     * eastingOffset is the easting without a zone prefix. convert adds zone·1,000,000 to rebuild
     * the full grid value.
     */
    public int northing, zone, eastingOffset;
    boolean useWgs84;

    public GaussKrugerConverter(int northing, int zone, int easting,
                           boolean useWgs84, int offsetX, int offsetY) {
        this.northing = northing;
        this.zone = zone;
        eastingOffset = easting;
        this.useWgs84 = useWgs84;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public int convert() {

        // northing divided by the mean meridian radius of the chosen ellipsoid
        double arc = northing / (useWgs84 ? 6.3675584968E06 : 6.36744465E06);
        // a is the equatorial radius that scales the easting distance in eastRatio. The choice
        // between the two constants follows useWgs84.
        double a = useWgs84 ? krasovskySemiMajorAxis : wgs84SemiMajorAxis;
        longitude = 0;
        latitude = 0;
        // footpoint latitude in radians
        double fp = arc + Math.sin(arc * 2.0)
                * (0.00252588685 - Math.pow(Math.sin(arc), 2.0) * 1.49186e-05 + Math.pow(Math.sin(arc), 4.0) * 1.1904e-07);
        // The full easting minus the central meridian's value gives metres east (positive) or west
        // (negative). The central meridian's value is (zone·10+5)·100000, which equals
        // zone·1,000,000 + 500,000. For zone 7 and eastingOffset 400000, this is 7,400,000 −
        // 7,500,000 = −100,000 m, and dividing by a·cos(fp) gives an angle-like ratio.
        double eastRatio = (zone * 1E06 + eastingOffset - (zone * 10.0 + 5.0) * 100000.0) / (a * Math.cos(fp));
        // Latitude is fp minus a correction series in powers of eastRatio², converted from radians
        // to degrees by 180/π. On the central meridian (eastRatio 0) the correction vanishes and
        // latitude is simply fp in degrees.
        latitude = (Math.pow(eastRatio, 2.0) * -1.0 * Math.sin(fp * 2.0) * (0.251684631 - Math.pow(Math.sin(fp), 2.0) * 0.003369263
                + Math.pow(Math.sin(fp), 4.0) * 1.1276e-05 - Math.pow(eastRatio, 2.0) * (0.10500614
                - Math.pow(Math.sin(fp), 2.0) * 0.04559916 + Math.pow(Math.sin(fp), 4.0) * 0.00228901
                - Math.pow(Math.sin(fp), 6.0) * 2.987e-05 - Math.pow(eastRatio, 2.0) * (0.042858
                - Math.pow(Math.sin(fp), 2.0) * 0.025318 + Math.pow(Math.sin(fp), 4.0) * 0.014346
                - Math.pow(Math.sin(fp), 6.0) * 0.001264 - Math.pow(eastRatio, 2.0) * (0.01672
                - Math.pow(Math.sin(fp), 2.0) * 0.0063 + Math.pow(Math.sin(fp), 4.0) * 0.01188
                - Math.pow(Math.sin(fp), 6.0) * 0.00328)))) + fp) * 57.29577951308232;

        // The base longitude is the zone's central meridian, (zone − 0.5)·6 degrees, which is 39°
        // for zone 7. The series in eastRatio is added in radians and the total is converted to
        // degrees. With eastRatio 0 the result is exactly 6·zone − 3.
        longitude = ((zone - 0.5) * 6.0 / 57.29577951 + eastRatio * (1.0 - Math.pow(Math.sin(fp), 2.0) * 0.0033467108
                - Math.pow(Math.sin(fp), 4.0) * 5.6002e-06 - Math.pow(Math.sin(fp), 6.0) * 1.87e-08 - Math.pow(eastRatio, 2.0)
                * (Math.pow(Math.sin(fp), 2.0) * 0.16273586 + 0.16778975 - Math.pow(Math.sin(fp), 4.0) * 0.0005249
                - Math.pow(Math.sin(fp), 6.0) * 8.46e-06 - Math.pow(eastRatio, 2.0) * (Math.pow(Math.sin(fp), 2.0) * 0.1487407
                + 0.0420025 + Math.pow(Math.sin(fp), 4.0) * 0.005942 - Math.pow(Math.sin(fp), 6.0) * 1.5e-05
                - Math.pow(eastRatio, 2.0) * (Math.pow(Math.sin(fp), 2.0) * 0.09477 + 0.0125
                + Math.pow(Math.sin(fp), 4.0) * 0.03282 - Math.pow(Math.sin(fp), 6.0) * 0.00034 - Math.pow(eastRatio, 2.0)
                * (Math.pow(Math.sin(fp), 2.0) * 0.0524 + 0.0038 + Math.pow(Math.sin(fp), 4.0) * 0.0482
                + Math.pow(Math.sin(fp), 6.0) * 0.0032)))))) * 57.29577951308232;
        // Results are delivered only through the latitude and longitude fields; the returned value
        // carries nothing.
        return 0;
    }
}
