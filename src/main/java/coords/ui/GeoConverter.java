/*
 * Turns a latitude and longitude into a Gauss-Krüger zone, northing and easting, plus
 * degree-minute-second texts for both the input and the SK-42 values. When sk42Input is false, the
 * point first goes through the native TorsaTro converter to get SK-42 values; otherwise the input
 * is used as it stands. computeCoordinates then takes the zone from the SK-42 longitude and passes
 * it, together with a datum flag, to the two series helpers. The constructor resets the result
 * fields, so they stay empty or 0 until computeCoordinates returns 1.
 */
package coords.ui;

import torsatro.TorsaTro;

public class GeoConverter
   {
   public int zone;
   public int northing;
   public int easting;
   public double sk42Latitude;
   public double sk42Longitude;
   public String latitudeText;
   public String longitudeText;
   public String sk42LatitudeText;
   public String sk42LongitudeText;
   /**
    * Used to turn the difference in degrees from the central meridian into radians.
    */
   final double degreesPerRadian = 57.29577951308;
   final double wgs84SemiMajorAxis = 6378137.0;
   final double krasovskySemiMajorAxis = 6378245.0;
   final double altSemiMajorAxis = 6378136.0;
   final double wgs84SemiMinorAxis = 6356752.3;
   final double krasovskySemiMinorAxis = 6356863.02;
   final double wgs84Flattening = 0.0033528106647474805;
   final double krasovskyFlattening = 0.003352329869259135;
   final double altFlattening = 0.0033528037351842955;
   public double latitude;
   public double longitude;
   /**
    * True when latitude and longitude are already SK-42 values; false sends them through the
    * native converter first.
    */
   public boolean sk42Input;
   int offsetX;
   int offsetY;

   public GeoConverter( double latitude, double longitude, boolean sk42Input, int offsetX, int offsetY )
      {
      this.latitude = latitude;
      this.longitude = longitude;
      this.sk42Input = sk42Input;
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      this.resetFields();
      }

   /**
    * Out-of-range input returns 0 and leaves the result fields as they were; otherwise the fields
    * are filled and the method returns 1.
    */
   public int computeCoordinates()
      {
      // Longitude is taken as 0..360; callers shift western longitudes by 360 first.
      if ( this.longitude > 360.0 || this.longitude < 0.0 || this.latitude > 90.0 || this.latitude < -90.0 )
         {
         return 0;
         }
      // The datum flag given to both helpers is true exactly when the input was not SK-42.
      boolean wgsDatum = !this.sk42Input;
      this.latitudeText = this.formatDegrees( this.latitude );
      this.longitudeText = this.formatDegrees( this.longitude );
      if ( !this.sk42Input )
         {
         float[] convertedCoordinates = TorsaTro.ConvertGeo_ToSK42( (float) this.latitude, (float) this.longitude );
         this.sk42Latitude = convertedCoordinates[0];
         this.sk42Longitude = convertedCoordinates[1];
         }
      else
         {
         this.sk42Latitude = this.latitude;
         this.sk42Longitude = this.longitude;
         }
      this.sk42LatitudeText = this.formatDegrees( this.sk42Latitude );
      this.sk42LongitudeText = this.formatDegrees( this.sk42Longitude );
      // Six-degree zones counted from longitude 0, e.g. 37.6 / 6 = 6.27, truncated to 6, plus 1
      // gives zone 7.
      this.zone = (int) ( this.sk42Longitude / 6.0 ) + 1;
      this.northing = this.gaussKrugerNorthing( this.zone, this.sk42Latitude, this.sk42Longitude, wgsDatum );
      // The helper returns the zone number as the leading digits, e.g. 7 * 10 + 5 = 75 times
      // 100000 gives 7500000 at the central meridian; % 1000000 drops the 7 and leaves 500000.
      this.easting = this.gaussKrugerEasting( this.zone, this.sk42Latitude, this.sk42Longitude, wgsDatum ) % 1000000;
      this.zone = (int) ( this.sk42Longitude / 6.0 ) + 1;
      return 1;
      }

   public void resetFields()
      {
      this.sk42LongitudeText = "";
      this.sk42LatitudeText = "";
      this.longitudeText = "";
      this.latitudeText = "";
      this.sk42Longitude = 0.0;
      this.sk42Latitude = 0.0;
      this.zone = 0;
      this.easting = 0;
      this.northing = 0;
      }

   /**
    * Example: 37.5 gives "37° 30' 00.0000''"; the seconds come from the fraction of the minutes.
    */
   String formatDegrees( double degrees )
      {
      return String.format( "%d° %02d'\u0020%07.4f''", (int) degrees, (int) ( ( degrees % 1.0 ) * 60.0 ), ( ( ( degrees % 1.0 ) * 60.0 ) % 1.0 ) * 60.0 );
      }

   // Gauss-Krueger x coordinate of the point in the given six-degree zone
   int gaussKrugerNorthing( int zone, double sk42Latitude, double sk42Longitude, boolean wgsDatum )
      {
      // The datum flag only chooses the leading coefficient multiplied by phi; the series that
      // follows is shared.
      double semiMajorAxis;
      if ( wgsDatum )
         {
         semiMajorAxis = 6367558.4969;
         }
      else
         {
         semiMajorAxis = 6367444.65;
         }
      // Distance from the zone's central meridian (zone - 1) * 6 + 3, which is 39 for zone 7; it
      // is squared because the series uses only even powers of it.
      double longitudeDelta = sk42Longitude - ( ( zone - 1 ) * 6.0 + 3.0 );
      longitudeDelta /= degreesPerRadian;
      longitudeDelta = Math.pow( longitudeDelta, 2.0 );
      // Degrees to radians by pi / 180.
      double phi = sk42Latitude * 0.017453292519943295;
      double sinPhi = Math.sin( phi );
      double northing = semiMajorAxis * phi - Math.sin( 2.0 * phi ) * ( 16002.89 + 66.9607 * Math.pow( sinPhi, 2.0 ) + 0.3515 * Math.pow( sinPhi, 4.0 ) - longitudeDelta * ( 1594561.25 + 5336.535 * Math.pow( sinPhi, 2.0 ) + 26.790 * Math.pow( sinPhi, 4.0 ) + 0.149 * Math.pow( sinPhi, 6.0 ) + ( 672483.4 - 811219.9 * Math.pow( sinPhi, 2.0 ) + 5420.0 * Math.pow( sinPhi, 4.0 ) - 10.6 * Math.pow( sinPhi, 6.0 ) + ( 278194.0 - 830174.0 * Math.pow( sinPhi, 2.0 ) + 572434.0 * Math.pow( sinPhi, 4.0 ) - 16010.0 * Math.pow( sinPhi, 6.0 ) + ( 109500.0 - 574700.0 * Math.pow( sinPhi, 2.0 ) + 863700.0 * Math.pow( sinPhi, 4.0 ) - 398600.0 * Math.pow( sinPhi, 6.0 ) ) * longitudeDelta ) * longitudeDelta ) * longitudeDelta ) );
      // Adding 0.5 before truncating rounds positive values to the nearest metre.
      return (int) ( northing + 0.5 );
      }

   // Gauss-Krueger y coordinate, prefixed with the zone number
   int gaussKrugerEasting( int zone, double sk42Latitude, double sk42Longitude, boolean wgsDatum )
      {
      // Kept unsquared, because the leading term is odd in this difference and must keep the east
      // or west sign.
      double longitudeDelta = sk42Longitude - ( ( zone - 1 ) * 6.0 + 3.0 );
      longitudeDelta /= 57.29577951308;
      double longitudeDeltaSquared = Math.pow( longitudeDelta, 2.0 );
      double phi = sk42Latitude * 0.017453292519943295;
      double sinPhi = Math.sin( phi );
      double semiMajorAxis;
      double easting;
      // The flag picks 6378245.0 or 6378137.0 as the leading coefficient; the series terms are the
      // same in both branches.
      if ( wgsDatum )
         {
         semiMajorAxis = 6378245.0;
         easting = ( zone * 10 + 5 ) * 100000.0 + longitudeDelta * Math.cos( phi ) * ( semiMajorAxis + 21346.1415 * Math.pow( sinPhi, 2.0 ) + 107.159 * Math.pow( sinPhi, 4.0 ) + 0.5977 * Math.pow( sinPhi, 6.0 ) + longitudeDeltaSquared * ( 1070204.16 - 2136826.66 * Math.pow( sinPhi, 2.0 ) + 17.98 * Math.pow( sinPhi, 4.0 ) - 11.99 * Math.pow( sinPhi, 6.0 ) + ( 270806.0 - 1523417.0 * Math.pow( sinPhi, 2.0 ) + 1327645.0 * Math.pow( sinPhi, 4.0 ) - 21701.0 * Math.pow( sinPhi, 6.0 ) + ( 79690.0 - 866190.0 * Math.pow( sinPhi, 2.0 ) + 1730360.0 * Math.pow( sinPhi, 4.0 ) - 945460.0 * Math.pow( sinPhi, 6.0 ) ) * longitudeDeltaSquared ) * longitudeDeltaSquared ) );
         }
      else
         {
         semiMajorAxis = 6378137.0;
         easting = ( zone * 10 + 5 ) * 100000.0 + longitudeDelta * Math.cos( phi ) * ( semiMajorAxis + 21346.1415 * Math.pow( sinPhi, 2.0 ) + 107.159 * Math.pow( sinPhi, 4.0 ) + 0.5977 * Math.pow( sinPhi, 6.0 ) + longitudeDeltaSquared * ( 1070204.16 - 2136826.66 * Math.pow( sinPhi, 2.0 ) + 17.98 * Math.pow( sinPhi, 4.0 ) - 11.99 * Math.pow( sinPhi, 6.0 ) + ( 270806.0 - 1523417.0 * Math.pow( sinPhi, 2.0 ) + 1327645.0 * Math.pow( sinPhi, 4.0 ) - 21701.0 * Math.pow( sinPhi, 6.0 ) + ( 79690.0 - 866190.0 * Math.pow( sinPhi, 2.0 ) + 1730360.0 * Math.pow( sinPhi, 4.0 ) - 945460.0 * Math.pow( sinPhi, 6.0 ) ) * longitudeDeltaSquared ) * longitudeDeltaSquared ) );
         }
      // Adds 0.5 for a non-negative latitude and -0.5 for a southern one before truncating toward
      // zero.
      return (int) ( easting + ( sinPhi < 0.0 ? -1 : 1 ) * 0.5 );
      }
   }
