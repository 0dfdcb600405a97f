/*
 * Holds an SK-42 latitude and longitude; convertToWgs fills the WGS fields from the native
 * converter, and they stay 0 until then.
 */
package coords.ui;

import torsatro.TorsaTro;

public class Sk42ToWgsConverter
   {
   public double wgsLatitude;
   public double wgsLongitude;
   public double sk42Latitude;
   public double sk42Longitude;

   public Sk42ToWgsConverter( double sk42Latitude, double sk42Longitude )
      {
      this.sk42Latitude = sk42Latitude;
      this.sk42Longitude = sk42Longitude;
      }

   public void convertToWgs()
      {
      // Narrowed to float for the native call; elements 0 and 1 are read as latitude and
      // longitude.
      float[] convertedCoordinates = TorsaTro.ConvertGeoSk42_ToGeoWgs( (float) this.sk42Latitude, (float) this.sk42Longitude );
      this.wgsLatitude = convertedCoordinates[0];
      this.wgsLongitude = convertedCoordinates[1];
      }
   }
