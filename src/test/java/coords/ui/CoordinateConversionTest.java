package coords.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import torsatro.TorsaTro;

/**
 * Known points through the converters and the native library. Every test that reaches TorsaTro
 * runs in the same Robolectric configuration (NATIVE graphics) so the library loads once.
 */
@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class CoordinateConversionTest
   {
   /**
    * SK-42 55.75 N 37.6167 E (Moscow). WGS-84 reference from the GOST R 51794-2008 shift
    * (EPSG:5044, coordinate frame): 4.7 m north and 117.4 m west. Gauss-Krueger reference from the
    * Krueger series on Krassowsky 1940.
    */
   @Test
   public void sk42AndWgsNearMoscowConvertBothWays()
      {
      Sk42ToWgsConverter shift = new Sk42ToWgsConverter( 55.75, 37.6167 );
      shift.convertToWgs();
      // 3e-5 degrees of latitude is about 3.3 m. 5e-5 degrees of longitude at 55.75 N is about
      // 5e-5 × 111.3 km × cos 55.75° ≈ 3.1 m.
      assertEquals( 55.7500426, shift.wgsLatitude, 3e-5 );
      assertEquals( 37.6148258, shift.wgsLongitude, 5e-5 );

      // The grid is computed from the WGS-84 result, yet the inverse below must give back the
      // SK-42 input 55.75 / 37.6167. So the datum shift lies somewhere on this path, and the two
      // converters must keep inverting each other.
      GeoConverter grid = new GeoConverter( shift.wgsLatitude, shift.wgsLongitude, false, 0, 0 );
      // 1 is the result this test takes as success.
      assertEquals( 1, grid.computeCoordinates() );
      assertEquals( 6181703, grid.northing, 2 );
      // 6° zones: floor(37.61 / 6) + 1 = 7. The easting 413137 carries no zone prefix and sits
      // below 500000 because the point lies west of the 39° E central meridian.
      assertEquals( 7, grid.zone );
      assertEquals( 413137, grid.easting, 2 );

      // The argument order is northing, zone, easting.
      GaussKrugerConverter degrees = new GaussKrugerConverter( 6181703, 7, 413137, true, 0, 0 );
      degrees.convert();
      assertEquals( 55.75, degrees.latitude, 1e-5 );
      assertEquals( 37.6167, degrees.longitude, 1e-5 );
      }

   /** Flinders Peak, the GDA worked example: 37°57'03.7203" S 144°25'29.5244" E = 55 S, E 273741.297, N 5796489.777. */
   @Test
   public void utmSouthernHemispherePointConvertsBothWays()
      {
      // The divisors are written 60.0 so the division is done in double; 57 / 60 in int would give
      // 0 and drop the minutes. The result is 37.95103342 S, made negative for south.
      double lat = -( 37 + 57 / 60.0 + 3.7203 / 3600 ), lng = 144 + 25 / 60.0 + 29.5244 / 3600;
      UtmCoordinate utm = new UtmCoordinate( lat, lng );
      assertTrue( utm.fromLatLng() );
      assertEquals( 55, utm.zone );
      // 1 is the southern hemisphere.
      assertEquals( 1, utm.hemisphere );
      assertEquals( 273741.3, utm.easting, 1 );
      assertEquals( 5796489.8, utm.northing, 1 );

      // This constructor takes the northing before the easting, the reverse of the published E, N
      // order.
      UtmCoordinate grid = new UtmCoordinate( 5796489.777, 273741.297, 55, 1 );
      assertTrue( grid.toLatLng() );
      // 2e-5 degrees is about 2.2 m.
      assertEquals( lat, grid.latitude, 2e-5 );
      assertEquals( lng, grid.longitude, 2e-5 );
      }

   /** CN Tower = 17 N 630084 / 4833438; MGRS 4QFJ 12345 67890 = 4 N E 612345 N 2367890; a short string fails. */
   @Test
   public void utmAndMgrsGiveThePublishedValues()
      {
      UtmCoordinate utm = new UtmCoordinate( 43 + 38 / 60.0 + 33.24 / 3600, -( 79 + 23 / 60.0 + 13.7 / 3600 ) );
      assertTrue( utm.fromLatLng() );
      assertEquals( 17, utm.zone );
      assertEquals( "N", utm.hemisphereLetter );
      assertEquals( 630084, utm.easting, 1 );
      assertEquals( 4833438, utm.northing, 1 );

      CoordinateResult mgrs = TorsaTro.parseMgrs( "4QFJ 12345 67890" );
      assertEquals( 612345, mgrs.easting );
      assertEquals( 2367890, mgrs.northing );
      assertEquals( "4", mgrs.zoneText );
      assertEquals( "N", mgrs.hemisphereText );
      // Nine digits after the square letters, against ten above. The test expects null, not a
      // partial result.
      assertNull( TorsaTro.parseMgrs( "4QFJ123456789" ) );
      }

   /**
    * A UTM post south of the equator (N 9950000, hemisphere 1) reused for several targets, as
    * Dif_FGC does: 100 km north crosses to N 50000 in the north, 20 km north and south stay south.
    */
   @Test
   public void polarPointFromSouthernUtmPostGivesEachTarget()
      {
      PolarPoint polar = new PolarPoint( 9950000, 56, 330000, 999999 );
      polar.sectorCount = 60;
      polar.coordSystem = 2;
      polar.originHemi = 1;
      // Each row is range, direction, expected x, expected hemisphere. Here 9950000 + 100000 =
      // 10050000 passes the equator and becomes 50000 in the north (hemisphere 0). Direction 3000
      // takes the 20 km away from x (9950000 − 20000 = 9930000) with y unchanged.
      int[][] rangeDirectionXHemisphere = { { 100000, 0, 50000, 0 }, { 20000, 0, 9970000, 1 }, { 20000, 3000, 9930000, 1 } };
      for ( int[] c : rangeDirectionXHemisphere )
         {
         polar.range = c[0];
         polar.direction = c[1];
         polar.update();
         assertTrue( polar.isReady() );
         assertEquals( c[2], polar.x );
         // Every target lies straight north or south of the post, so y never moves.
         assertEquals( 330000, polar.y );
         assertEquals( c[3], polar.hemi );
         }
      }
   }
