/*
 * Drives the fire-data screen MainTrgFire end to end under Robolectric. Before each test, store()
 * writes a fire position, a base direction and one planned target "11" to preferences and clears
 * the fire log. The tests reach the screen from the atlas map's marker bubble, from a plain TRG
 * extra, or with a new spot passed in extras, then read back the task and fire-data texts.
 * Corrections go through the spinners, offset fields and correct button. The log is read on the
 * Room executor and polled until it holds the expected count, and idle() runs posted main-thread
 * work in between.
 */
package caltaro.anote;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ForRoomDB.AppRoomDB;
import app.common.Activity_FireLoggsTest;
import app.common.LogStore;
import app.common.MapMainActivity;
import caltaro.note_2s4.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fire task: the fire position at X 5500000, Y 7 300000, base direction 10-00 of 60-00; the
 * stored target "11" 3000 m north and 4000 m east of it: D 5000 m, azimuth atan(4000/3000) =
 * 53.13 deg = 08-86, turn 08-86 - 10-00 = -1-14.
 */
@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class MainTrgFireTest
   {
   /**
    * JUnit creates a new instance for each test, so every test gets this field from the
    * application Robolectric set up for it.
    */
   final Context context = RuntimeEnvironment.getApplication();

   @Before
   public void store() throws Exception
      {
      // Index-0 keys (N0, Name0, X0, Z0, Y0, Lat0, Lng0) describe the single stored target that
      // Points = 1 announces. Lat0 49.63 is how the first test picks that target's marker. The
      // last test removes MapService to get the default page, so the value 4 here is what the
      // atlas tests rely on.
      context.getSharedPreferences( context.getString( R.string.Pref_FileName ), Context.MODE_PRIVATE ).edit()
            .putInt( "MapService", 4 ).putInt( "SysKrd", 1 ).putInt( context.getString( R.string.PrefBDU ), 1 )
            .putString( "FP_NAME", "Alpha" ).putString( "FP_X", "5500000" ).putString( "FP_NZ", "7" )
            .putString( "FP_Y", "300000" ).putString( "FP_ON", "10" ).putString( "FP_DOV", "5" )
            .putFloat( "Lat_FP", 49.6f ).putFloat( "Lng_FP", 38.2f )
            .putInt( context.getString( R.string.Points ), 1 ).putString( "N0", "11" ).putString( "Name0", "Bunker" )
            .putString( "X0", "5503000" ).putString( "Z0", "7" ).putString( "Y0", "304000" )
            .putString( "F0", "" ).putString( "G0", "" ).putFloat( "Lat0", 49.63f ).putFloat( "Lng0", 38.26f )
            .commit();
      // Clearing the log makes the counts in loggedCorrections start from zero in every test.
      Activity_FireLoggsTest.clearLog( context );
      }

   /** The fire log's lists (ids, times, values, fp codes, corrections, series A, series B), read off the main thread. */
   @SuppressWarnings( "unchecked" )
   List<ArrayList> entries()
      {
      ArrayList<Integer> ids = new ArrayList<>();
      // Java forbids creating a generic array, so a raw array is used and the unchecked warning
      // suppressed; the list order later matches the order of loadAll's arguments.
      ArrayList<String>[] texts = new ArrayList[6];
      for ( int i = 0; i < 6; i++ ) texts[i] = new ArrayList<>();
      new LogStore( context ).loadAll( ids, texts[0], texts[1], texts[2], texts[3], texts[4], texts[5] );
      List<ArrayList> all = new ArrayList<>();
      all.add( ids );
      for ( ArrayList<String> t : texts ) all.add( t );
      return all;
      }

   /** Waits until the log holds `count` entries and returns their corrections. */
   List<String> loggedCorrections( int count ) throws Exception
      {
      // Polls up to 100 times with 20 ms pauses, about two seconds, because log writes are
      // asynchronous. The count must match exactly, so a log that already holds more entries never
      // passes and ends in the AssertionError.
      for ( int i = 0; i < 100; i++ )
         {
         // Each read is queued on databaseWriteExecutor, so it runs after any log write already
         // submitted there.
         List<ArrayList> all = AppRoomDB.databaseWriteExecutor.submit( this::entries ).get();
         if ( all.get( 0 ).size() == count ) return all.get( 4 );
         Thread.sleep( 20 );
         }
      throw new AssertionError( "the log did not reach " + count + " entries" );
      }

   /** The launcher (it makes the storage folders) and an empty .mbtiles atlas chosen in the settings. */
   public static MainActivity launcherWithAtlas()
      {
      // The launcher is built first so that the OffLineMaps folder exists before the .mbtiles file
      // is created inside it.
      MainActivity menu = Robolectric.buildActivity( MainActivity.class ).setup().get();
      // Only the tiles table is created and no rows are added; IF NOT EXISTS lets repeated calls
      // reuse the same file.
      SQLiteDatabase.openOrCreateDatabase( new File( MainActivity.storageDir + "/OffLineMaps/t.mbtiles" ), null )
            .execSQL( "CREATE TABLE IF NOT EXISTS tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)" );
      // The atlas choice goes into the default shared preferences, not the Pref_FileName file that
      // store() fills.
      PreferenceManager.getDefaultSharedPreferences( RuntimeEnvironment.getApplication() ).edit().putString( "Atlas", "t.mbtiles" ).commit();
      return menu;
      }

   static String text( MainTrgFire a, int id )
      {
      return ( (TextView) a.findViewById( id ) ).getText().toString();
      }

   /**
    * northSouth and eastWest are spinner positions: 0 logs as N and W, 1 as S and E, as the logged
    * texts in the first test show. The fields are filled before the click because the click reads
    * them.
    */
   static void correct( MainTrgFire a, int northSouth, String north, int eastWest, String east )
      {
      ( (Spinner) a.findViewById( R.id.fire_NS ) ).setSelection( northSouth );
      ( (EditText) a.findViewById( R.id.fire_NOffset ) ).setText( north );
      ( (Spinner) a.findViewById( R.id.fire_EW ) ).setSelection( eastWest );
      ( (EditText) a.findViewById( R.id.fire_EOffset ) ).setText( east );
      a.findViewById( R.id.fire_BtCorrect ).performClick();
      }

   static void idle()
      {
      // Advances the main looper clock by 600 ms, running tasks posted or due within that time,
      // such as map updates and the marker's bubble.
      shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 600 ) );
      }

   @Test
   public void fromTheAtlasMarkerTheTaskIsShownCorrectedTwiceAndLogged() throws Exception
      {
      // the user's way: launcher -> map (offline atlas) -> the target's marker -> its bubble
      MainActivity menu = launcherWithAtlas();
      ( (LinearLayout) menu.findViewById( R.id.main_menu ) ).getChildAt( 2 ).performClick();
      // The map is built from the Intent that the menu click actually started, so it gets the same
      // extras a real launch would.
      MapMainActivity map = Robolectric.buildActivity( MapMainActivity.class, shadowOf( menu ).getNextStartedActivity() )
            .setup().get();
      idle();
      Marker target = null;
      // The stored 49.63 went through a float, so the comparison allows 1e-4. If no marker
      // matches, target stays null and showInfoWindow throws NullPointerException.
      for ( Overlay o : ( (MapView) map.findViewById( R.id.OffAtlasMapView ) ).getOverlays() )
         if ( o instanceof Marker && Math.abs( ( (Marker) o ).getPosition().getLatitude() - 49.63 ) < 1e-4 )
            target = (Marker) o;
      target.showInfoWindow();
      // Clicking the bubble title is what starts the fire screen; the Intent is read only after
      // idle() has let the click's work run.
      target.getInfoWindow().getView().findViewById( R.id.bubble_title ).performClick();
      idle();
      Intent intent = shadowOf( map ).getNextStartedActivity();
      MainTrgFire a = Robolectric.buildActivity( MainTrgFire.class, intent ).setup().get();

      assertTrue( text( a, R.id.fire_Task ), text( a, R.id.fire_Task ).contains( "11 Bunker" ) );
      // Y is printed with the zone in front of it, the azimuth in the 60-00 circle's xx-yy form,
      // and dAz as the signed turn from the base direction 10-00.
      assertEquals( "X:5503000 Y:7 304000\nDistance: 5000 m   DU: 08-86\ndAz:-1-14", text( a, R.id.fire_Data ) );

      // burst 200 m north, 100 m west: aim at X 5502800, Y 304100 -> D 4964, 09-28, -0-72
      correct( a, 0, "200", 0, "100" );
      // The aim moves opposite to the burst: 200 m north takes 200 off X (5503000 to 5502800), 100
      // m west adds 100 to Y. The distance is cut, not rounded: sqrt(2800² + 4100²) = 4964.87
      // shows as 4964.
      assertEquals( "X:5502800 Y:7 304100\nDistance: 4964 m   DU: 09-28\ndAz:-0-72", text( a, R.id.fire_Data ) );
      // then 50 m south, 30 m east: X 5502850, Y 304070 -> D 4968, 09-17, -0-83
      correct( a, 1, "50", 1, "30" );
      // Corrections build on the previous aim: 5502800 + 50 = 5502850 and 304100 - 30 = 304070;
      // sqrt(2850² + 4070²) = 4968.6 shows as 4968.
      assertEquals( "X:5502850 Y:7 304070\nDistance: 4968 m   DU: 09-17\ndAz:-0-83", text( a, R.id.fire_Data ) );
      // an empty offset: its message, and the data stay
      correct( a, 0, "", 1, "30" );
      // An empty north offset is refused with the Fire_SelectNS message, and the aim from the last
      // valid correction is kept.
      assertEquals( context.getString( R.string.Fire_SelectNS ), text( a, R.id.fire_state ) );
      assertTrue( text( a, R.id.fire_Data ).contains( "4968 m" ) );

      // The first entry, with an empty correction, is the task as first shown, followed by one
      // entry per accepted correction. The refused press adds none, which the exact count of 3
      // checks.
      assertEquals( List.of( "", "N 200 m, W 100 m", "S 50 m, E 30 m" ), loggedCorrections( 3 ) );
      LaunchExample.savePng( a, "target/main-trg-fire.png" );
      }

   @Test
   public void onTheAtlasPageMovingTheMapFromTheTargetFillsTheOffsetsOrTheCoordinates()
      {
      // The launcher and the atlas are prepared only for their side effects; the fire screen is
      // opened directly for target "11".
      launcherWithAtlas();
      MainTrgFire a = Robolectric.buildActivity( MainTrgFire.class,
            new Intent( context, MainTrgFire.class ).putExtra( "TRG", "11" ) ).setup().get();
      MapView map = a.findViewById( R.id.OffAtlasMapView );
      // The burst is 300 m east (bearing 90) of the target's stored latitude and longitude.
      LatLng burst = SphericalUtil.computeOffset( new LatLng( 49.63, 38.26 ), 300, 90 );
      a.findViewById( R.id.fire_BtMap ).performClick();
      map.getController().setCenter( new GeoPoint( burst.latitude, burst.longitude ) );
      idle();
      // Position 1 of fire_EW is east, as in the correction test; the ±2 m margin covers the gap
      // between the spherical offset and the grid distance.
      assertEquals( 1, ( (Spinner) a.findViewById( R.id.fire_EW ) ).getSelectedItemPosition() );
      int east = Integer.parseInt( ( (EditText) a.findViewById( R.id.fire_EOffset ) ).getText().toString() );
      assertTrue( "east " + east, Math.abs( east - 300 ) <= 2 );

      // The map button, the coordinates mode and the map button again: moving to the same centre
      // is now expected to fill the grid X and zone instead of the offsets.
      a.findViewById( R.id.fire_BtMap ).performClick();
      a.findViewById( R.id.fire_ModeCoords ).performClick();
      a.findViewById( R.id.fire_BtMap ).performClick();
      map.getController().setCenter( new GeoPoint( burst.latitude, burst.longitude ) );
      idle();
      assertTrue( text( a, R.id.fire_X ), text( a, R.id.fire_X ).matches( "\\d{7}" ) );
      // The zone is shown with two digits, so zone 7 reads "07".
      assertEquals( "07", text( a, R.id.fire_NZ ) );
      }

   @Test
   public void aNewSpotFromTheMapIsTheTarget()
      {
      // as the map screens send it: 5000 m south and 1200 m east of the fire position
      // -> D 5141, azimuth 180 - atan(1200/5000) = 166.50 deg = 27-75, turn +17-75
      Intent intent = new Intent( context, MainTrgFire.class ).putExtra( "NOT_PLAN_TRG", true )
            .putExtra( "X", "5495000" ).putExtra( "Y", "301200" ).putExtra( "NZ", "7" ).putExtra( "HS", 0 );
      // With NOT_PLAN_TRG and no TRG extra, the target comes from the X, Y, NZ and HS extras;
      // sqrt(5000² + 1200²) = 5141.98 shows as 5141.
      MainTrgFire a = Robolectric.buildActivity( MainTrgFire.class, intent ).setup().get();
      assertTrue( text( a, R.id.fire_Task ).contains( context.getString( R.string.Fire_NewTarget ) ) );
      assertEquals( "X:5495000 Y:7 301200\nDistance: 5141 m   DU: 27-75\ndAz:+17-75", text( a, R.id.fire_Data ) );
      }

   @Test
   public void withTheDefaultMapServiceTheGoogleMapPageStarts()
      {
      // Only MapService is removed; the other values from store() stay, so the map choice is the
      // only difference from the atlas tests.
      context.getSharedPreferences( context.getString( R.string.Pref_FileName ), Context.MODE_PRIVATE ).edit()
            .remove( "MapService" ).commit();
      MainTrgFire a = Robolectric.buildActivity( MainTrgFire.class,
            new Intent( context, MainTrgFire.class ).putExtra( "TRG", "11" ) ).setup().get();
      assertTrue( a.getSupportFragmentManager().findFragmentById( R.id.map ) instanceof SupportMapFragment );
      }
   }
