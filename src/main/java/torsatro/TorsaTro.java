/*
 * Java wrappers around native coordinate conversions between SK-42, WGS, UTM and MGRS, plus two
 * helpers that adapt argument types and one that packs an MGRS result into a CoordinateResult.
 */
package torsatro;

import coords.ui.CoordinateResult;

public class TorsaTro
   {
   /**
    * Loads the native library when the class is first used, before any native method can be
    * called.
    */
   static
      {
      System.loadLibrary( "torsatro" );
      }

   public static native float[] ConvertGeoSk42_ToGeoWgs( float latitude, float longitude );

   public static native float[] ConvertGeo_ToSK42( float latitude, float longitude );

   public static native float[] ConvertUTM_ToLatLng( float northing, float easting, int zone, int hemisphere );

   public static native float[] ConvertLatLngToUTM( float latitude, float longitude );

   public static native int[] ConvertMGRS_ToUtmLatLng( String mgrs );

   public static float[] latLngToUtm( float latitude, float longitude )
      {
      return ConvertLatLngToUTM( latitude, longitude );
      }

   public static CoordinateResult parseMgrs( String input )
      {
      // Spaces are stripped before the native call; any result that is not exactly four ints gives
      // null instead of a CoordinateResult.
      int[] data = ConvertMGRS_ToUtmLatLng( input.replace( " ", "" ) );
      CoordinateResult result = new CoordinateResult();
      if ( data.length == 4 )
         {
         result.northing = data[0];
         result.easting = data[1];
         result.zone = data[2];
         result.hemisphere = data[3];
         result.formatValues();
         return result;
         }
      return null;
      }

   public static float[] utmToLatLng( double northing, double easting, int zone, int hemisphere )
      {
      return ConvertUTM_ToLatLng( (float) northing, (float) easting, zone, hemisphere );
      }
   }
