/*
 * Tests the map screen MapMainActivity, started the way the launcher menu starts it. store writes
 * two targets, two fire positions, an observation post and a two-point front line into the shared
 * preferences. open then clicks the third main-menu entry and builds the activity from the intent
 * that click queued. Helpers tap the osmdroid MapView, collect its Marker and Polyline overlays,
 * and click an info-window title to capture the intent for the fire task. store is public static
 * so other tests can seed the same scene.
 */
package app.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.mapbox.geojson.Point;
import com.mapbox.maps.plugin.gestures.GesturesUtilsKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import caltaro.anote.LaunchExample;
import caltaro.anote.MainActivity;
import caltaro.anote.MainTrgFireTest;
import caltaro.anote.MainTrgFire;
import caltaro.note_2s4.R;

import static app.common.MainTrgTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class MapMainActivityTest
   {
   final Context context = RuntimeEnvironment.getApplication();
   final SharedPreferences prefs = context.getSharedPreferences( context.getString( R.string.Pref_FileName ),
         Context.MODE_PRIVATE );

   /** Two targets, a fire position, another fire position, an observation post and a front line. */
   public static void store( SharedPreferences prefs, int mapService, int sysKrd )
      {
      // Positions are stored as Lat/Lng floats. Only the main fire position, Alpha, also gets
      // rectangular X, zone and Y, plus the FP_ON and FP_DOV values.
      SharedPreferences.Editor e = prefs.edit().putInt( "MapService", mapService ).putInt( "SysKrd", sysKrd )
            .putInt( "MapGrid", 1 ).putInt( "Points", 2 )
            .putString( "N0", "11" ).putString( "Name0", "tank" ).putFloat( "Lat0", 50.05f ).putFloat( "Lng0", 36.1f )
            .putString( "N1", "12" ).putString( "Name1", "gun" ).putFloat( "Lat1", 50.1f ).putFloat( "Lng1", 35.95f )
            .putFloat( "Lat_FP", 50.0f ).putFloat( "Lng_FP", 36.0f ).putString( "FP_NAME", "Alpha" )
            .putString( "FP_X", "5540000" ).putString( "FP_NZ", "7" ).putString( "FP_Y", "285000" )
            .putString( "FP_ON", "10" ).putString( "FP_DOV", "5" )
            .putBoolean( "bShowAllFP", true ).putInt( "Keep_FP", 1 ).putString( "FP_Name0", "Bravo" )
            .putFloat( "FP_Lat0", 49.9f ).putFloat( "FP_Lng0", 36.2f )
            .putInt( "Keep_KNP", 1 ).putString( "KNP_NAME0", "OP-1" ).putFloat( "Lat_KNP0", 49.95f )
            .putFloat( "Lng_KNP0", 36.05f )
            .putInt( "FrLine", 2 ).putFloat( "FL_Lat0", 50.08f ).putFloat( "FL_Lng0", 35.9f )
            .putFloat( "FL_Lat1", 50.12f ).putFloat( "FL_Lng1", 36.2f );
      // commit writes synchronously, so an activity built right after reads these values.
      e.commit();
      }

   /** Starts the map screen from the launcher's menu; for the offline atlas an empty atlas file is stored first. */
   MapMainActivity open( int mapService, int sysKrd )
      {
      store( prefs, mapService, sysKrd );
      prefs.edit().putString( "F0", "200" ).putString( "G0", "100" ).commit();  // the first target's size
      MainActivity menu = MainTrgFireTest.launcherWithAtlas();
      ( (LinearLayout) menu.findViewById( R.id.main_menu ) ).getChildAt( 2 ).performClick();
      // The click only queues the start. The intent is taken from the launcher's shadow and the
      // activity is built from it by hand.
      Intent started = shadowOf( menu ).getNextStartedActivity();
      assertEquals( MapMainActivity.class.getName(), started.getComponent().getClassName() );
      MapMainActivity a = Robolectric.buildActivity( MapMainActivity.class, started ).setup().get();
      idle();
      return a;
      }

   static void idle()
      {
      // Runs every main-looper task due within the next 600 ms.
      shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 600 ) );
      }

   /** A finger tap on the offline map, `dx`/`dy` pixels from its centre. */
   static GeoPoint tap( MapMainActivity a, int dx, int dy )
      {
      MapView map = a.findViewById( R.id.OffAtlasMapView );
      float x = map.getWidth() / 2f + dx, y = map.getHeight() / 2f + dy;
      long t = SystemClock.uptimeMillis();
      // A down and an up at the same pixel 50 ms apart, with no move between them.
      map.dispatchTouchEvent( MotionEvent.obtain( t, t, MotionEvent.ACTION_DOWN, x, y, 0 ) );
      map.dispatchTouchEvent( MotionEvent.obtain( t, t + 50, MotionEvent.ACTION_UP, x, y, 0 ) );
      idle();
      // Returns the geographic point under the tapped pixel so tests can compare it with what the
      // screen shows.
      return (GeoPoint) map.getProjection().fromPixels( (int) x, (int) y );
      }

   static List<Marker> markers( MapMainActivity a )
      {
      List<Marker> found = new ArrayList<>();
      for ( Overlay o : ( (MapView) a.findViewById( R.id.OffAtlasMapView ) ).getOverlays() )
         if ( o instanceof Marker ) found.add( (Marker) o );
      return found;
      }

   /**
    * Matches within 1e-4 degrees on both axes, because values stored as floats, such as 50.05f, do
    * not equal the double literals exactly. Returns null when no marker matches.
    */
   static Marker markerAt( MapMainActivity a, double lat, double lng )
      {
      for ( Marker m : markers( a ) )
         if ( Math.abs( m.getPosition().getLatitude() - lat ) < 1e-4 && Math.abs( m.getPosition().getLongitude() - lng ) < 1e-4 )
            return m;
      return null;
      }

   static int lines( MapMainActivity a )
      {
      // Counts every Polyline overlay, the front line included, so measurement tests compare
      // against a count taken before measuring.
      int n = 0;
      for ( Overlay o : ( (MapView) a.findViewById( R.id.OffAtlasMapView ) ).getOverlays() )
         if ( o instanceof Polyline ) n++;
      return n;
      }

   /** Clicks the title of a marker's open info window, as the user does to open the fire task. */
   static Intent openFromInfoWindow( MapMainActivity a, Marker m )
      {
      // The window must be shown before its view exists to click. The title click starts the fire
      // task, and its intent is read from the shadow after idle.
      m.showInfoWindow();
      m.getInfoWindow().getView().findViewById( R.id.bubble_title ).performClick();
      idle();
      return shadowOf( a ).getNextStartedActivity();
      }

   @Test
   public void offlineAtlasFromTheLauncherDrawsTargetsFirePositionsPostAndFrontLine() throws Exception
      {
      // MapService 4 with SysKrd 1.
      MapMainActivity a = open( 4, 1 );
      assertTrue( markerAt( a, 50.05, 36.1 ) != null && markerAt( a, 50.1, 35.95 ) != null );
      assertEquals( "Alpha", markerAt( a, 50.0, 36.0 ).getTitle() );
      assertEquals( "Bravo", markerAt( a, 49.9, 36.2 ).getTitle() );
      assertEquals( "OP-1", markerAt( a, 49.95, 36.05 ).getTitle() );
      // The front line is found as the two-point polyline whose second point lies at latitude
      // 50.12.
      boolean frontLine = false;
      for ( Overlay o : ( (MapView) a.findViewById( R.id.OffAtlasMapView ) ).getOverlays() )
         if ( o instanceof Polyline && ( (Polyline) o ).getActualPoints().size() == 2
               && Math.abs( ( (Polyline) o ).getActualPoints().get( 1 ).getLatitude() - 50.12 ) < 1e-4 )
            frontLine = true;
      assertTrue( frontLine );
      assertEquals( "19690", text( a, R.id.OffAtlas_Dal1 ) );
      LaunchExample.savePng( a, "target/map_main_offline.png" );
      }

   @Test
   public void mapboxPageGetsTargetsFirePositionAndThePostsLoadedBeforeHandOver()
      {
      MapMainActivity a = open( 3, 1 );
      assertEquals( 2, a.proxyMapBox.getTrgAnnotations().size() );
      // Target annotations are keyed by target number. The label joins number, name and the
      // 200x100 size from F0 and G0, which open stored.
      assertEquals( "11  tank  200x100", a.proxyMapBox.getTrgAnnotations().get( "11" ).getTextField() );
      assertEquals( 49.95, a.proxyMapBox.getKnpAnnotations().get( "OP-1" ).getPoint().latitude(), 1e-4 );
      assertEquals( "Alpha", a.proxyMapBox.getFpName() );
      // The current position is the main fire position at latitude 50.0.
      assertEquals( 50.0, a.proxyMapBox.getCurLat(), 1e-4 );
      // a tap on the Mapbox map shows its coordinates too
      GesturesUtilsKt.getGestures( a.proxyMapBox.getMapView() ).performMapClick( Point.fromLngLat( 36.0, 50.0 ) );
      assertTrue( text( a, R.id.mapMB2_lab ).startsWith( "SK42  X:" ) );
      }

   @Test
   public void tapShowsTheCoordinatesInTheCurrentSystem()
      {
      MapMainActivity a = open( 4, 1 );
      GeoPoint p = tap( a, 0, 120 );
      String shown = text( a, R.id.OffAtlas_lab );
      // For SysKrd 1 the label holds a seven-digit X, zone "07" and a six-digit Y. Further lines
      // follow, one of which holds the tapped latitude to six decimals.
      assertTrue( shown, shown.matches( "(?s)CK-42  X:\\d{7} Y: 07 \\d{6}\\R.*" ) );
      assertTrue( shown, shown.contains( String.format( "%06f", p.getLatitude() ) ) );
      }

   @Test
   public void measuringTwoSegmentsShowsDistanceAndBearingAndDeleteLastRemovesOne()
      {
      MapMainActivity a = open( 4, 1 );
      // Distance mode shows the delete button.
      a.findViewById( R.id.OffAtlasOnDist ).performClick();
      assertEquals( View.VISIBLE, a.findViewById( R.id.OffAtlasBtDelete ).getVisibility() );
      int before = lines( a );
      tap( a, 0, 0 );
      // The first tap sets the start point and the second ends a northward segment. The direction
      // reads 63-xx or 00-xx, since north sits at the wrap of the scale.
      tap( a, 0, -150 ); // due north
      String first = text( a, R.id.OffAtlas_lab );
      assertTrue( first, first.matches( "D:\\d+\\.\\d{3}km, DU:(63|00)-\\d\\d" ) );
      // The eastward second segment reads 15-xx or 16-xx and adds a second polyline.
      tap( a, 150, -150 ); // then due east
      String both = text( a, R.id.OffAtlas_lab );
      assertTrue( both, both.matches( "D:\\d+\\.\\d{3}km, DU:1[56]-\\d\\d" ) );
      assertEquals( before + 2, lines( a ) );
      // Delete drops the last segment and restores the first segment's label and line count.
      a.findViewById( R.id.OffAtlasBtDelete ).performClick();
      assertEquals( first, text( a, R.id.OffAtlas_lab ) );
      assertEquals( before + 1, lines( a ) );
      }

   @Test
   public void targetMarkerAndTappedSpotOpenTheFireTaskWithTheirExtras()
      {
      // SysKrd 2 this time.
      MapMainActivity a = open( 4, 2 );
      Intent target = openFromInfoWindow( a, markerAt( a, 50.05, 36.1 ) );
      assertEquals( MainTrgFire.class.getName(), target.getComponent().getClassName() );
      assertEquals( "11", target.getStringExtra( "TRG" ) );
      tap( a, 80, 120 ); // east of 36°E: UTM zone 37
      // The tapped spot's marker is the last Marker overlay.
      Intent spot = openFromInfoWindow( a, markers( a ).get( markers( a ).size() - 1 ) );
      assertTrue( spot.getBooleanExtra( "NOT_PLAN_TRG", false ) );
      assertEquals( "37", spot.getStringExtra( "NZ" ) );
      assertTrue( spot.getStringExtra( "X" ).matches( "55\\d{5}" ) );
      assertTrue( spot.getStringExtra( "Y" ).matches( "\\d{6}" ) );
      assertEquals( 0, spot.getExtras().get( "HS" ) ); // an int: the northern hemisphere
      }
   }
