package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Grid calculators on known points. Gauss-Krueger references come from the Krueger series on
 * Krassowsky 1940; angles are in hundredths of 60 sectors (6000 to a turn).
 */
@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class GridConversionTest
   {
   /** X 6180000, Y 690000 in zone 7 (55.7053 N 42.0227 E) is X 6179876, Y 312856 in zone 8. */
   @Test
   public void zoneConverterMovesPointIntoNextZone()
      {
      // Y 690000 is 190 km east of zone 7's 500000 central line, close enough to the edge for the
      // point to be given in zone 8 as well.
      GeoConverter move = new GeoConverter( 6180000, 7, 690000, 8 );
      move.flagK = true;
      move.convert();
      assertTrue( move.isValid() );
      // Both results are checked to 1 m.
      assertEquals( 6179876, move.x, 1 );
      assertEquals( 312856, move.y, 1 );
      }

   static RouteCalculator2 route( int mode, String x1, String z1, String y1, String h1, String x2, String z2, String y2, String h2 )
      {
      RouteCalculator2 route = new RouteCalculator2();
      // Angles on the 60-00 scale: 6000 hundredths to a turn, so "04-43" is 443.
      route.sectorCount = 60;
      route.calcMode = mode;
      route.x1Input = x1; route.zone1Input = z1; route.y1Input = y1; route.height1Input = h1;
      route.x2Input = x2; route.zone2Input = z2; route.y2Input = y2; route.height2Input = h2;
      // calculate() must return 0 here, or the text and value fields read below mean nothing.
      assertEquals( 0, route.calculate() );
      return route;
      }

   /**
    * Same zone: 11180 m at 04-43 rising 00-08. Zones 60/1 at Greenwich (50 N 0.5 W to 0.5 E, WGS
    * Gauss-Krueger): 71.7 km, grid 14-62. Zones 8/7 too far apart for the zone move (55.75 N, 45.5
    * E to 36.2 E, SK-42): the geodesic path, 581.6 km.
    */
   @Test
   public void routeCalculator2GivesDistanceAndBearingWithinAndAcrossZones()
      {
      // dX 10000, dY 5000: sqrt(10000^2 + 5000^2) = 11180 m; atan(5000/10000) = 26.57 deg = 442.8,
      // shown as 04-43; a rise of 100 m over 11180 m is 0.51 deg = 8.5, shown as 00 - 08.
      RouteCalculator2 route = route( 1, "6180000", "7", "400000", "100", "6190000", "7", "405000", "200" );
      assertEquals( "11180", route.distanceText );
      assertEquals( "04-43", route.bearingText );
      assertEquals( "00 - 08", route.slopeText );

      // Zones 60 and 1 are neighbours because the numbering wraps. The 71.7 km is about one degree
      // of longitude at 50 N.
      route = route( 0, "5543841", "60", "679230", "", "5543841", "1", "320770", "" );
      assertEquals( 71740, route.distanceValue, 30 );
      assertEquals( "14-62", route.bearingText );

      // Zones 8 and 7 are too far apart for a zone move, so the 100 m tolerance covers the
      // geodesic path.
      route = route( 1, "6180931", "8", "531506", "", "6184381", "7", "324316", "" );
      assertEquals( 581568, route.distanceValue, 100 );
      }

   static PathCalculator intersect( int mode, int x1, int z1, int y1, int dir1, int q1, int x2, int z2, int y2, int dir2, int q2, int hemisphere )
      {
      PathCalculator path = new PathCalculator( x1, z1, y1, 9999999, 0, dir1, q1, x2, z2, y2, 9999999, 0, dir2, q2 );
      path.sectors = 60;
      path.mode = mode;
      path.hemi1 = hemisphere;
      path.hemi2 = hemisphere;
      path.compute();
      assertTrue( path.isValid() );
      return path;
      }

   /**
    * Posts 10 km apart, target 10 km ahead midway. SK-42 (mode 1) with the right post in the next
    * zone; UTM (mode 2) south of the equator; a right-post angle given as -49-43 (= 10-57).
    */
   @Test
   public void pathCalculatorFindsTargetInEveryCoordinateSystem()
      {
      // The right post is the zone-7 point at Y 690000 written in zone 8, as in the first test.
      // The target is 10 km north of the midpoint Y 685000, so the directions are 443 and 6000 -
      // 443 = 5557.
      PathCalculator path = intersect( 1, 6180000, 7, 680000, 443, 0, 6179876, 8, 312856, 5557, 0, 0 );
      assertEquals( 6190000, path.resultX, 10 );
      assertEquals( 7, path.resultZone );
      assertEquals( 685000, path.resultY, 10 );

      // South of the equator (hemisphere 1) the target lies 10 km toward smaller X. The directions
      // are 3000 - 443 = 2557 and 3000 + 443 = 3443.
      path = intersect( 2, 6250000, 56, 330000, 2557, 0, 6250000, 56, 340000, 3443, 0, 1 );
      assertEquals( 6240000, path.resultX, 10 );
      assertEquals( 335000, path.resultY, 10 );
      assertEquals( 1, path.resultHemi );

      // The right angle is 10-57 less a full turn of 6000, so a negative entry has to give the
      // same point as 10-57.
      path = intersect( 1, 6180000, 7, 400000, 1057, 1, 6180000, 7, 410000, 1057 - 6000, 1, 0 );
      assertEquals( 6190000, path.resultX, 10 );
      assertEquals( 405000, path.resultY, 10 );
      }

   /** Three points spanning 1000 m across and 1000 m along the base direction 00 (north). */
   @Test
   public void groupTargetCalculatorGivesWidthAndDepthOfGroup()
      {
      // X spans 6180000 to 6181000 and Y spans 400000 to 401000. With base direction 0 (north), Y
      // gives the 1000 m front and X gives the 1000 m depth.
      GroupTargetCalculator group = new GroupTargetCalculator( null, new ArrayList<>( Arrays.asList( 6180000, 6181000, 6180500 ) ),
            new ArrayList<>( Arrays.asList( 7, 7, 7 ) ), new ArrayList<>( Arrays.asList( 400000, 401000, 400000 ) ),
            new ArrayList<>( Arrays.asList( 9999, 9999, 9999 ) ), 0, 60 );
      assertTrue( group.calculate() );
      assertEquals( 1000, Integer.parseInt( group.frontText ), 5 );
      assertEquals( 1000, Integer.parseInt( group.depthText ), 5 );
      }
   }
