/*
 * Checks the ProxyMapBox map fragment inside each host screen. open stores a fixed set of objects
 * and the chosen coordinate system through MapMainActivityTest.store, then builds the host
 * activity. It lets the main looper run 1.5 s of posted work and returns the fragment found at
 * fr_MapBox2. The helpers read what was drawn from the map view's annotation managers: point
 * markers by exact position and text, polylines by width and points. The tests compare markers,
 * lines, camera, style and the host fields that a map tap fills in.
 */
package mapbox.proxy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraState;
import com.mapbox.maps.Style;
import com.mapbox.maps.plugin.annotation.AnnotationsUtilsKt;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager;
import com.mapbox.maps.plugin.gestures.GesturesUtilsKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import app.common.KnpActivity;
import app.common.MainTrg;
import app.common.MapMainActivity;
import app.common.MapMainActivityTest;
import caltaro.note_2s4.R;
import coords.ui.GeoConverter;
import coords.ui.UtmCoordinate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith( RobolectricTestRunner.class )
public class ProxyMapBoxTest
   {
   /**
    * The application context, so prefs opens the same preference file the host activities read.
    */
   final Context context = RuntimeEnvironment.getApplication();
   final SharedPreferences prefs = context.getSharedPreferences( context.getString( R.string.Pref_FileName ),
         Context.MODE_PRIVATE );

   /** Mapbox with a 1 km grid: two targets, the fire position, another one, a post and a front line. */
   ProxyMapBox open( Class<? extends FragmentActivity> screen, int sysKrd )
      {
      // Runs before the activity is built. The second number is the coordinate system the tests
      // vary: 1 gives the SK42 label and 2 the UTM one.
      MapMainActivityTest.store( prefs, 3, sysKrd );
      FragmentActivity a = Robolectric.buildActivity( screen, new Intent( context, screen ) ).setup().get();
      // Runs 1.5 s of main-looper time, so delayed posts from the map setup have run before the
      // fragment is inspected.
      shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 1500 ) );
      // The cast assumes every host puts a ProxyMapBox at fr_MapBox2.
      return (ProxyMapBox) a.getSupportFragmentManager().findFragmentById( R.id.fr_MapBox2 );
      }

   /**
    * Returns the first point annotation manager's list, or null when there is none. Callers
    * iterate the result, so a missing manager surfaces as a NullPointerException.
    */
   static List<PointAnnotation> points( ProxyMapBox p )
      {
      for ( Object m : AnnotationsUtilsKt.getAnnotations( p.getMapView() ).getManagers() )
         if ( m instanceof PointAnnotationManager ) return ( (PointAnnotationManager) m ).getAnnotations();
      return null;
      }

   /**
    * Front line and grid lines come back from this one manager and are told apart by width.
    */
   static List<PolylineAnnotation> lines( ProxyMapBox p )
      {
      for ( Object m : AnnotationsUtilsKt.getAnnotations( p.getMapView() ).getManagers() )
         if ( m instanceof PolylineAnnotationManager ) return ( (PolylineAnnotationManager) m ).getAnnotations();
      return null;
      }

   /** The text of the marker drawn at (lat, lng), or null. */
   static String textAt( ProxyMapBox p, float lat, float lng )
      {
      // The float arguments widen to double and are compared with ==. A marker matches only if the
      // map got that same float value: for example 50.05f widened, not the double 50.05.
      for ( PointAnnotation a : points( p ) )
         if ( a.getPoint().latitude() == lat && a.getPoint().longitude() == lng ) return a.getTextField();
      return null;
      }

   static String text( ProxyMapBox p, int id )
      {
      // Reads a view of the host activity, not of the fragment's own layout.
      return ( (TextView) p.requireActivity().findViewById( id ) ).getText().toString();
      }

   @Test
   public void eachHostsPageDrawsItsObjectsAndTheGridOnTheTerrainStyleWithTheCameraOnTheFirstTarget()
      {
      // Every host screen gets the same checks. The host name is the assertion message, so a
      // failure names the screen.
      for ( Class<? extends FragmentActivity> screen : Arrays.asList( MainTrg.class, KnpActivity.class,
            MapMainActivity.class ) )
         {
         ProxyMapBox p = open( screen, 1 );
         String host = screen.getSimpleName();
         // Target markers show the number, two spaces, then the name.
         assertEquals( host, "11  tank", textAt( p, 50.05f, 36.1f ) );
         assertEquals( host, "12  gun", textAt( p, 50.1f, 35.95f ) );
         assertEquals( host, "Alpha", textAt( p, 50.0f, 36.0f ) );
         assertEquals( host, "Bravo", textAt( p, 49.9f, 36.2f ) );
         assertEquals( host, "OP-1", textAt( p, 49.95f, 36.05f ) );
         // The front line is the one polyline of width 6 between its two ends; fromLngLat takes
         // longitude first.
         long frontLines = lines( p ).stream().filter( l -> l.getLineWidth() == 6.0 && l.getPoints().equals(
               Arrays.asList( Point.fromLngLat( 35.9f, 50.08f ), Point.fromLngLat( 36.2f, 50.12f ) ) ) ).count();
         assertEquals( host, 1, frontLines );
         // 40 cells of 1 km: 41 lines each way
         assertEquals( host, 82, lines( p ).stream().filter( l -> l.getLineWidth() == 1.0 ).count() );
         // The camera sits on target 11's point, 50.05 N 36.1 E, at zoom 10.
         CameraState camera = p.getMapView().getMapboxMap().getCameraState();
         assertEquals( host, Point.fromLngLat( 36.1f, 50.05f ), camera.getCenter() );
         assertEquals( host, 10.0, camera.getZoom(), 0 );
         Style style = p.getMapView().getMapboxMap().getStyle();
         // The style carries a terrain-rgb source, terrain exaggerated 1.7 times, and the sky
         // layer first.
         assertEquals( "mapbox://mapbox.terrain-rgb", style.getSources().get( 0 ).getUrl() );
         assertEquals( 1.7, style.getTerrain().getExaggeration(), 0 );
         assertEquals( "SKY_LAYER", style.getLayers().get( 0 ).getLayerId() );
         }
      }

   @Test
   public void aTargetSavedOrDeletedInMainTrgGainsOrLosesItsMarker()
      {
      ProxyMapBox p = open( MainTrg.class, 1 );
      MainTrg a = (MainTrg) p.requireActivity();
      ( (EditText) a.findViewById( R.id.trg_N ) ).setText( "13" );
      ( (EditText) a.findViewById( R.id.trg0_name ) ).setText( "post" );
      ( (EditText) a.findViewById( R.id.trg0_X ) ).setText( "5541000" );
      ( (EditText) a.findViewById( R.id.trg0_NZ ) ).setText( "07" );
      ( (EditText) a.findViewById( R.id.trg0_Y ) ).setText( "290000" );
      // Saving target 13 from MainTrg's own fields stores its converted position as Lat2 and Lng2
      // and draws its marker without any looper idle.
      a.findViewById( R.id.listSave ).performClick();
      float lat = prefs.getFloat( "Lat2", 0 ), lng = prefs.getFloat( "Lng2", 0 );
      // Only a rough band is checked; the exact point comes from the stored floats.
      assertTrue( lat > 49 && lat < 51 );
      assertEquals( "13  post", textAt( p, lat, lng ) );

      // Idles so the list has laid out its rows before a child is taken.
      shadowOf( Looper.getMainLooper() ).idle();
      ( (ListView) a.findViewById( R.id.trg_list ) ).getChildAt( 3 ).performLongClick();
      shadowOf( ShadowAlertDialog.getLatestAlertDialog() ).clickOnItem( 0 );
      assertNull( textAt( p, lat, lng ) );
      // The fragment's marker map drops key 13 as well, while the fixture targets keep their
      // markers.
      assertFalse( p.getTrgAnnotations().containsKey( "13" ) );
      assertEquals( "11  tank", textAt( p, 50.05f, 36.1f ) );
      }

   @Test
   public void aTapWritesThePointIntoTheHostsFieldsInItsCoordinateSystem()
      {
      ProxyMapBox p = open( MainTrg.class, 1 );
      // Longitude comes first; the fragment writes the tapped point in the host's coordinate
      // system.
      GesturesUtilsKt.getGestures( p.getMapView() ).performMapClick( Point.fromLngLat( 36.03, 50.02 ) );
      // The expected values come from GeoConverter itself, so this checks wiring and padding
      // rather than the conversion: northing to 7 digits, zone to 2, easting to 6.
      GeoConverter sk42 = new GeoConverter( 50.02, 36.03, false, 0, 0 );
      sk42.computeCoordinates();
      assertEquals( String.format( "%07d", sk42.northing ), text( p, R.id.trg0_X ) );
      assertEquals( String.format( "%02d", sk42.zone ), text( p, R.id.trg0_NZ ) );
      assertEquals( String.format( "%06d", sk42.easting ), text( p, R.id.trg0_Y ) );
      assertEquals( String.format( "SK42  X:%07d Y: %02d %06d", sk42.northing, sk42.zone, sk42.easting ),
            text( p, R.id.mapMB2_lab ) );

      // UTM south of the equator on the posts screen: the post's and the front line's fields and the hemisphere
      ProxyMapBox k = open( KnpActivity.class, 2 );
      // 18.42 E falls in UTM zone floor((18.42 + 180) / 6) + 1 = floor(33.07) + 1 = 34, as
      // asserted below.
      GesturesUtilsKt.getGestures( k.getMapView() ).performMapClick( Point.fromLngLat( 18.42, -33.92 ) );
      UtmCoordinate utm = new UtmCoordinate( -33.92, 18.42 );
      utm.fromLatLng();
      // UtmCoordinate gives doubles; they are cut to int before padding, as the fields expect.
      String n = String.format( "%07d", (int) utm.northing ), e = String.format( "%06d", (int) utm.easting );
      assertEquals( n, text( k, R.id.knp_X1 ) );
      assertEquals( "34", text( k, R.id.knp_NZ1 ) );
      assertEquals( e, text( k, R.id.knp_Y1 ) );
      assertEquals( n, text( k, R.id.fl_X1 ) );
      assertEquals( e, text( k, R.id.fl_Y1 ) );
      // Position 1 is set for the point south of the equator.
      assertEquals( 1, ( (Spinner) k.requireActivity().findViewById( R.id.knp_hemi1 ) ).getSelectedItemPosition() );
      assertTrue( text( k, R.id.mapMB2_lab ).startsWith( "UTM  N:" ) );
      }
   }
