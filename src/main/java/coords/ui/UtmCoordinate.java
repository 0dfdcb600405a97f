/*
 * Holds one UTM position and converts it in either direction. Use the latitude/longitude
 * constructor followed by fromLatLng, or the grid constructor followed by toLatLng. Each method
 * checks ranges first, stores a message in error and returns false on rejection. Otherwise it
 * passes the work to TorsaTro and writes the results into the public fields.
 */
package coords.ui;

import torsatro.TorsaTro;

public class UtmCoordinate {

    final double semiMajorAxis = 6378137.0;              // (meters) Equatorial radius
    final double semiMinorAxis = 6356752.3142;           // (meters) Polar radius
    final double scaleFactor = 0.9996;                   // scale along the central meridian
    final double flattening = 0.003352811;
    final double falseEasting = 500000;                  // (meters) false easting
    final double falseNorthing = 10000000;               // (meters) false northing
    private final String northLabel = "N";
    private final String southLabel = "S";
    private final String outsideGridMessage = "Outside of UTM-grid";
    private final String incorrectNMessage = ("Incorrect N value");
    private final String incorrectEMessage = "Incorrect E value";
    private final String incorrectZoneMessage = "Incorrect Zone";
    double latitudeRad = 0, longitudeRad = 0;
    public double latitude, longitude;
    public int zone;
    public String hemisphereLetter;
    public int hemisphere;
    public double northing, easting;
    String error;

    public UtmCoordinate(double lat, double lng) {

        // from degrees
        latitudeRad = lat * (Math.PI / 180);
        longitudeRad = lng * (Math.PI / 180);
        latitude = lat;
        longitude = lng;
        zone = 0;
    }

    public UtmCoordinate(double n, double e, int z, int hemisphereType) {

        // from grid coordinates
        hemisphereLetter = hemisphereType == 1 ? southLabel : northLabel;
        hemisphere = hemisphereType;
        zone = z;
        northing = n;
        easting = e;
    }

    public boolean fromLatLng() {

        // error is cleared on every call, so a message only describes the latest attempt.
        error = "";

        // Only latitudes from −80 to 72 inclusive and longitudes from −180 to 180 are passed on.
        if (latitude > 72 || latitude < -80 || longitude < -180 || longitude > 180) {

            error = outsideGridMessage;
            return false;

        } else {

            // The inputs are narrowed to float. The result is read as easting in f[0] and northing
            // in f[1].
            float[] f = TorsaTro.latLngToUtm((float) latitude, (float) longitude);

            // Zones are 6 degrees wide starting at -180, e.g. longitude 37 gives floor(217/6)+1 =
            // 37; 180 is the meridian of -180 and gives zone 1, whose easting the native computes.
            zone = (int) (Math.floor((longitude + 180) / 6) % 60 + 1);
            easting = f[0];
            northing = f[1];
            hemisphereLetter = northLabel;

            // Latitude 0 counts as northern; only negative latitudes select south.
            hemisphere = 0;
            if (latitude < 0) {
                hemisphereLetter = southLabel;
                hemisphere = 1;
            }
            return true;
        }
    }

    public boolean toLatLng() {

        error = "";
        double n = northing;
        double e = easting;

        // Each check returns at its first failure, so error names only the first bad input.
        if ((n < 0 || n > 10000000)) {
            error = incorrectNMessage;
            return false;

        }

        if ((e < 160000 || e > 840000)) {
            error = incorrectEMessage;
            return false;
        }

        if (zone < 1 || zone > 60) {
            error = incorrectZoneMessage;
            return false;
        }

        // Southern northings below 111750 and northern northings above 7989000 are rejected even
        // though they lie within 0..10,000,000.
        if (n < 111750 && hemisphere == 1) {
            error = incorrectNMessage;
            return false;
        }

        if (n > 7989000 && hemisphere == 0) {
            error = incorrectNMessage;
            return false;
        }

        // The result is read as latitude in f[0] and longitude in f[1].
        float[] f = TorsaTro.utmToLatLng(n, e, zone, hemisphere);
        latitude = f[0];
        longitude = f[1];
        return true;
    }

}
