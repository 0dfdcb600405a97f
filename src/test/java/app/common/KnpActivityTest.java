/*
 * Robolectric tests that drive the observation-post screen as a user would: type into its fields,
 * press its buttons, swipe its pages and tap its maps, then check what it writes to the shared
 * preferences file, what its lists draw and which map overlays it holds. Each test first stores
 * any preset keys in `prefs`, then calls `open`, which writes the MapService value before the
 * activity is built, so the screen reads it at start-up. Expected grid values come from `sk42`,
 * which uses the same GeoConverter the screen uses. Without its 300 ms idle, a click's posted work
 * would not run before the assertions that follow it.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.SupportMapFragment;
import com.mapbox.maps.plugin.gestures.GesturesUtilsKt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.TileSystem;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.PolyOverlayWithIW;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import caltaro.anote.LaunchExample;
import caltaro.anote.MainActivity;
import caltaro.note_2s4.R;
import coords.ui.GeoConverter;
import mapbox.proxy.ProxyMapBox;

import static app.common.MainTrgTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes bitmaps really draw and compress, which the tile PNG in `atlas` and
 * the screenshots saved by LaunchExample.savePng need.
 */
@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class KnpActivityTest
   {
   /**
    * Set again before each test by openPrefs; the helpers and assertions share it.
    */
   Context context;
   /**
    * The same named preferences file the screen saves posts and front-line points into, so the
    * tests can read back its keys after each click.
    */
   SharedPreferences prefs;

   /**
    * Runs before every test, so each test gets its own application and preferences store.
    */
   @Before
   public void openPrefs()
      {
      context = RuntimeEnvironment.getApplication();
      prefs = context.getSharedPreferences( context.getString( R.string.Pref_FileName ), Context.MODE_PRIVATE );
      }

   /** SK-42 X, zone, Y of a point, as the screen's own converter gives them. */
   static String[] sk42( double lat, double lng )
      {
      // computeCoordinates must run before northing, zone and easting are read. Zone is padded to
      // two digits and easting to six (zone 7 becomes "07"), matching what the screen shows;
      // northing is not padded.
      GeoConverter c = new GeoConverter( lat, lng, false, 0, 0 );
      c.computeCoordinates();
      return new String[] { "" + c.northing, String.format( "%02d", c.zone ), String.format( "%06d", c.easting ) };
      }

   /** Opens the screen from the launcher's menu, as a user does. */
   KnpActivity open( int mapService )
      {
      // commit writes synchronously, so the value is stored before the activity reads it during
      // setup.
      prefs.edit().putInt( "MapService", mapService ).commit();
      // The intent comes from the launcher's menu entry; the next assertion checks that this entry
      // leads to KnpActivity.
      Intent intent = LaunchExample.fromLauncher( R.string.lab_trg1 );
      assertEquals( KnpActivity.class.getName(), intent.getComponent().getClassName() );
      KnpActivity a = Robolectric.buildActivity( KnpActivity.class, intent ).setup().get();
      // Advances the main looper 1.3 s so delayed start-up work, such as map set-up, runs before
      // the test touches the screen.
      idle( 1300 );
      return a;
      }

   static void idle( long ms )
      {
      // idleFor moves Robolectric's main-looper clock forward and runs every task that falls due
      // within that time.
      shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( ms ) );
      }

   /**
    * setText replaces the whole field, so a field left from an earlier step is overwritten rather
    * than appended to.
    */
   static void type( Activity a, int id, String text )
      {
      ( (EditText) a.findViewById( id ) ).setText( text );
      }

   /** Grid metres within a tap's pixel of the expected value. */
   static void assertNear( String expected, String actual, int metres )
      {
      // The message shows both values. An empty or non-numeric field makes parseInt throw, which
      // also fails the test. Example: expected 5544000, actual 5544025, tolerance 30 passes.
      assertTrue( actual + " vs " + expected, Math.abs( Integer.parseInt( actual ) - Integer.parseInt( expected ) ) <= metres );
      }

   static void click( Activity a, int id )
      {
      a.findViewById( id ).performClick();
      // Lets work posted by the click handler run before the caller asserts on the result.
      idle( 300 );
      }

   /**
    * An empty entry in xzy is typed as empty, which lets tests check the screen's
    * missing-coordinate messages.
    */
   void savePost( KnpActivity a, String name, String[] xzy, String h )
      {
      type( a, R.id.knp_name, name );
      type( a, R.id.knp_X1, xzy[0] );
      type( a, R.id.knp_NZ1, xzy[1] );
      type( a, R.id.knp_Y1, xzy[2] );
      type( a, R.id.knp_H1, h );
      click( a, R.id.knp_BtCalculate );
      }

   /**
    * Fills only the front-line X, zone and Y fields; Save then stores the point or shows a state
    * message.
    */
   void saveFrontPoint( KnpActivity a, String[] xzy )
      {
      type( a, R.id.fl_X1, xzy[0] );
      type( a, R.id.fl_NZ1, xzy[1] );
      type( a, R.id.fl_Y1, xzy[2] );
      click( a, R.id.fl_BtSave );
      }

   /** A row of a list as its adapter draws it; a click on its box ticks the row. */
   static View row( Activity a, int listId, int position )
      {
      ListView list = a.findViewById( listId );
      // A null convertView makes the adapter build a fresh row for that position, so rows far down
      // the list can be read or clicked without scrolling.
      return list.getAdapter().getView( position, null, list );
      }

   static void tick( Activity a, int listId, int boxId, int position )
      {
      row( a, listId, position ).findViewById( boxId ).performClick();
      }

   /**
    * Joins the text of each named view with a trailing '|', e.g. two ids give "N: 6120000|E:
    * 410000  33N|".
    */
   static String rowText( Activity a, int listId, int position, int... ids )
      {
      View row = row( a, listId, position );
      StringBuilder s = new StringBuilder();
      for ( int id : ids )
         s.append( ( (TextView) row.findViewById( id ) ).getText() ).append( '|' );
      return s.toString();
      }

   /** What the boxes of the rows on screen show: x ticked, - not (rows without the box are skipped). */
   static String ticks( ListView list, int boxId )
      {
      StringBuilder s = new StringBuilder();
      // Only rows currently laid out are children, so the result covers the visible rows only.
      for ( int i = 0; i < list.getChildCount(); i++ )
         {
         CheckBox box = list.getChildAt( i ).findViewById( boxId );
         if ( box != null ) s.append( box.isChecked() ? 'x' : '-' );
         }
      return s.toString();
      }

   /** Ticks the first row, scrolls down past row `far` (row views leaving the top are reused below) and back. */
   static void tickFirstAndScroll( ListView list, int boxId, int far )
      {
      // At the start child 0 is row 0, so this ticks the first row.
      list.getChildAt( 0 ).findViewById( boxId ).performClick();
      // Scrolls a third of the list height per step, at most 100 steps, until row `far` is at the
      // top.
      for ( int i = 0; i < 100 && list.getFirstVisiblePosition() < far; i++ )
         list.scrollListBy( list.getHeight() / 3 );
      assertTrue( list.getFirstVisiblePosition() >= far );
      // Rows that scrolled off the top are reused further down; none of the visible boxes may show
      // the tick.
      assertEquals( -1, ticks( list, boxId ).indexOf( 'x' ) );
      for ( int i = 0; i < 100 && list.getFirstVisiblePosition() > 0; i++ )
         list.scrollListBy( -list.getHeight() / 3 );
      // Back at the top, the first box must be ticked again and no other.
      assertEquals( "x", ticks( list, boxId ).substring( 0, 1 ) );
      assertEquals( 0, ticks( list, boxId ).lastIndexOf( 'x' ) );
      }

   @Test
   public void ticksOfPostsAndFrontPointsStayWithTheirRowsWhenTheListsScroll()
      {
      // Forty posts and forty front points make both lists longer than the screen, so rows must be
      // reused; each X is 100 m further north.
      SharedPreferences.Editor e = prefs.edit().putInt( "Keep_KNP", 40 ).putInt( "FrLine", 40 );
      for ( int i = 0; i < 40; i++ )
         e.putString( "KNP_NAME" + i, "P" + i ).putString( "KNP_X" + i, "" + ( 5500000 + 100 * i ) )
               .putString( "KNP_Z" + i, "07" ).putString( "KNP_Y" + i, "300000" )
               .putString( "FL_X" + i, "" + ( 5510000 + 100 * i ) ).putString( "FL_Z" + i, "07" )
               .putString( "FL_Y" + i, "300000" );
      e.commit();
      KnpActivity a = open( 4 );
      tickFirstAndScroll( a.findViewById( R.id.knp_list ), R.id.knpL_checkBox, 30 );
      // Two swipes reach the front-line page, the third page of the flipper.
      swipeNext( a );
      swipeNext( a );
      idle( 300 );
      tickFirstAndScroll( a.findViewById( R.id.fl_list ), R.id.FL_checkBox, 30 );
      }

   @Test
   public void postsAreSavedEditedAndCleared() throws Exception
      {
      KnpActivity a = open( 4 );
      savePost( a, "North", sk42( 50.02, 36.15 ), "120" );
      // The same place with Y blanked, to check that a post without Y is refused.
      String[] noY = sk42( 50.05, 36.20 );
      noY[2] = "";
      savePost( a, "Hill", noY, "95" );
      // The screen shows SelectY, and the next assertion confirms that nothing was added.
      assertEquals( context.getString( R.string.SelectY ), text( a, R.id.knp_state ) );
      assertEquals( 1, prefs.getInt( "Keep_KNP", 0 ) );
      // With the refused attempt taking no slot, Hill lands at index 1, as the Lat_KNP1 and
      // Lng_KNP1 checks below show.
      savePost( a, "Hill", sk42( 50.05, 36.20 ), "95" );
      savePost( a, "Bridge", sk42( 49.98, 36.30 ), "80" );
      // A successful save clears the name field.
      assertEquals( "", text( a, R.id.knp_name ) );
      LaunchExample.savePng( a, "target/knp-posts.png" );
      assertEquals( 3, prefs.getInt( "Keep_KNP", 0 ) );
      assertEquals( "Bridge", prefs.getString( "KNP_NAME2", "" ) );
      // Besides the grid strings, each post is stored with latitude and longitude as floats.
      assertEquals( 50.05, prefs.getFloat( "Lat_KNP1", 0 ), 0.001 );
      assertEquals( 36.20, prefs.getFloat( "Lng_KNP1", 0 ), 0.001 );

      // Edit the second post under a new name and a new place.
      tick( a, R.id.knp_list, R.id.knpL_checkBox, 1 );
      // Correct loads the ticked row back into the entry fields.
      click( a, R.id.bt_knpCorr );
      assertEquals( "Hill", text( a, R.id.knp_name ) );
      assertEquals( "95", text( a, R.id.knp_H1 ) );
      String[] moved = sk42( 50.06, 36.22 );
      type( a, R.id.knp_name, "Hill 2" );
      type( a, R.id.knp_X1, moved[0] );
      type( a, R.id.knp_Y1, moved[2] );
      // Saving while editing overwrites index 1, so the count stays at 3.
      click( a, R.id.knp_BtCalculate );
      assertEquals( 3, prefs.getInt( "Keep_KNP", 0 ) );
      assertEquals( "Hill 2", prefs.getString( "KNP_NAME1", "" ) );
      assertEquals( moved[0], prefs.getString( "KNP_X1", "" ) );
      assertEquals( 50.06, prefs.getFloat( "Lat_KNP1", 0 ), 0.001 );

      // Clear the first one.
      tick( a, R.id.knp_list, R.id.knpL_checkBox, 0 );
      // Clearing removes the ticked row and moves later rows down: Hill 2 goes from index 1 to 0
      // and Bridge from 2 to 1.
      click( a, R.id.knp_BtClear );
      assertEquals( 2, prefs.getInt( "Keep_KNP", 0 ) );
      assertEquals( "Hill 2", prefs.getString( "KNP_NAME0", "" ) );
      assertEquals( "Bridge", prefs.getString( "KNP_NAME1", "" ) );
      assertEquals( "", text( a, R.id.knp_name ) );

      // The targets screen offers them in its observation-post spinner.
      Spinner posts = Robolectric.buildActivity( MainTrg.class ).setup().get().findViewById( R.id.List_Localize );
      // Two stored posts give three spinner items, with the first post at position 1.
      assertEquals( 3, posts.getCount() );
      assertEquals( "Hill 2", posts.getItemAtPosition( 1 ) );
      }

   @Test
   public void frontLinePointsAreSavedEditedAndCleared()
      {
      KnpActivity a = open( 4 );
      String[] p0 = sk42( 50.06, 36.10 ), p1 = sk42( 50.07, 36.30 ), p2 = sk42( 50.08, 36.40 );
      saveFrontPoint( a, new String[] { "", p0[1], p0[2] } );
      // A blank X is refused with SelectX.
      assertEquals( context.getString( R.string.SelectX ), text( a, R.id.knp_state ) );
      saveFrontPoint( a, p0 );
      saveFrontPoint( a, p1 );
      saveFrontPoint( a, p2 );
      assertEquals( 3, prefs.getInt( "FrLine", 0 ) );
      // The second saved point is at index 1.
      assertEquals( p1[2], prefs.getString( "FL_Y1", "" ) );
      assertEquals( 50.07, prefs.getFloat( "FL_Lat1", 0 ), 0.001 );

      tick( a, R.id.fl_list, R.id.FL_checkBox, 1 );
      // Correct puts the ticked point's values back into the front-line fields.
      click( a, R.id.fl_btCorr );
      assertEquals( p1[0], text( a, R.id.fl_X1 ) );
      String[] moved = sk42( 50.09, 36.35 );
      type( a, R.id.fl_X1, moved[0] );
      type( a, R.id.fl_Y1, moved[2] );
      // Saving again overwrites index 1 and keeps the count at 3.
      click( a, R.id.fl_BtSave );
      assertEquals( 3, prefs.getInt( "FrLine", 0 ) );
      assertEquals( moved[0], prefs.getString( "FL_X1", "" ) );
      assertEquals( 36.35, prefs.getFloat( "FL_Lng1", 0 ), 0.001 );

      tick( a, R.id.fl_list, R.id.FL_checkBox, 0 );
      click( a, R.id.fl_BtClear );
      // After clearing index 0, the edited point moves to 0 and p2 to 1.
      assertEquals( 2, prefs.getInt( "FrLine", 0 ) );
      assertEquals( moved[0], prefs.getString( "FL_X0", "" ) );
      assertEquals( p2[0], prefs.getString( "FL_X1", "" ) );
      }

   @Test
   public void withDefaultSettingsPostsAndFrontLineAreSavedAndFrontLineMessagesShowOnItsPage()
      {
      KnpActivity a = open( 0 );  // the Google page, whose map never becomes ready here
      savePost( a, "North", sk42( 50.02, 36.15 ), "120" );
      savePost( a, "Hill", sk42( 50.05, 36.20 ), "95" );
      swipeNext( a );
      swipeNext( a );
      // Index 2 confirms that two swipes went from the first page to the third.
      assertEquals( 2, ( (ViewFlipper) a.findViewById( R.id.trg0_flipper ) ).getDisplayedChild() );
      String[] p0 = sk42( 50.06, 36.10 );
      // Y is left blank, so SelectY is expected.
      saveFrontPoint( a, new String[] { p0[0], p0[1], "" } );
      assertEquals( context.getString( R.string.SelectY ), text( a, R.id.knp_state ) );
      // The state label must be visible on the front-line page too, not just set.
      assertTrue( a.findViewById( R.id.knp_state ).isShown() );
      saveFrontPoint( a, p0 );
      saveFrontPoint( a, sk42( 50.07, 36.30 ) );
      saveFrontPoint( a, sk42( 50.08, 36.40 ) );
      // Posts saved on the first page are still stored after the page changes.
      assertEquals( 2, prefs.getInt( "Keep_KNP", 0 ) );
      assertEquals( 3, prefs.getInt( "FrLine", 0 ) );
      Spinner posts = Robolectric.buildActivity( MainTrg.class ).setup().get().findViewById( R.id.List_Localize );
      assertEquals( 3, posts.getCount() );
      assertEquals( "North", posts.getItemAtPosition( 1 ) );
      }

   @Test
   public void listsShowStoredPostsAndFrontPointsInUtm()
      {
      // SysKrd 2, with a hemisphere stored for each entry, makes the lists use the UTM form: Hemi
      // 1 is shown as "S" and 0 as "N", as the row text assertions below check.
      prefs.edit().putInt( "SysKrd", 2 )
            .putInt( "Keep_KNP", 1 ).putString( "KNP_NAME0", "South" ).putString( "KNP_X0", "6123456" )
            .putString( "KNP_Z0", "33" ).putString( "KNP_Y0", "412345" ).putString( "KNP_H0", "40" )
            .putInt( "KNP_Hemi0", 1 )
            .putInt( "FrLine", 1 ).putString( "FL_X0", "6120000" ).putString( "FL_Z0", "33" )
            .putString( "FL_Y0", "410000" ).putInt( "FL_Hemi0", 0 ).commit();
      KnpActivity a = open( 4 );
      assertEquals( 1, ( (ListView) a.findViewById( R.id.knp_list ) ).getCount() );
      assertEquals( "1  South|N: 6123456|E: 412345  33S|H:40|",
            rowText( a, R.id.knp_list, 0, R.id.knpL_Name, R.id.knpL_X, R.id.knpL_Y, R.id.knpL_H ) );
      assertEquals( "N: 6120000|E: 410000  33N|", rowText( a, R.id.fl_list, 0, R.id.FL_X, R.id.FL_Y ) );
      // The hemisphere spinner for the entry fields is shown in this system.
      assertEquals( View.VISIBLE, a.findViewById( R.id.knp_hemi1 ).getVisibility() );

      // A UTM post in the southern hemisphere is saved with its hemisphere.
      ( (Spinner) a.findViewById( R.id.knp_hemi1 ) ).setSelection( 1 );
      savePost( a, "Ford", new String[] { "6125000", "33", "415000" }, "" );
      assertEquals( 1, prefs.getInt( "KNP_Hemi1", 0 ) );
      // A latitude below -30 confirms that the stored hemisphere was used when latitude was
      // computed.
      assertTrue( prefs.getFloat( "Lat_KNP1", 0 ) < -30 );
      }

   /** An .mbtiles atlas with one tile at zoom 12 over the point. */
   static void atlas( File file, double lat, double lng )
      {
      // A single 256-pixel square of one colour, compressed to PNG, is the tile image.
      Bitmap tile = Bitmap.createBitmap( 256, 256, Bitmap.Config.ARGB_8888 );
      tile.eraseColor( Color.rgb( 150, 200, 150 ) );
      ByteArrayOutputStream png = new ByteArrayOutputStream();
      tile.compress( Bitmap.CompressFormat.PNG, 100, png );
      SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase( file, null );
      db.execSQL( "CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)" );
      TileSystem grid = MapView.getTileSystem();
      // mbtiles counts tile rows from the bottom, while osmdroid counts them from the top, so the
      // row is flipped. At zoom 12 a top-down y of 1400 becomes 4095 - 1400 = 2695.
      db.execSQL( "INSERT INTO tiles VALUES (12, ?, ?, ?)", new Object[] { grid.getTileXFromLongitude( lng, 12 ),
            ( 1 << 12 ) - 1 - grid.getTileYFromLatitude( lat, 12 ), png.toByteArray() } );
      db.close();
      }

   /** A swipe from right to left over the screen turns to the next page. */
   static void swipeNext( KnpActivity a )
      {
      View screen = a.findViewById( R.id.trg0_main_layout );
      // Down at x 900 and up at x 100, 100 ms later, is an 800-pixel leftward swipe, fed directly
      // to the activity's touch handler.
      a.onTouch( screen, MotionEvent.obtain( 0, 0, MotionEvent.ACTION_DOWN, 900, 500, 0 ) );
      a.onTouch( screen, MotionEvent.obtain( 0, 100, MotionEvent.ACTION_UP, 100, 500, 0 ) );
      }

   @Test
   public void offlineAtlasPageShowsTargetFirePositionAndPostsAndATapFillsTheFields() throws Exception
      {
      // MainActivity is built before the atlas file is written under its storageDir.
      Robolectric.buildActivity( MainActivity.class ).setup();
      atlas( new File( MainActivity.storageDir + "/OffLineMaps/area.mbtiles" ), 50.02, 36.15 );
      // The atlas name is stored in the default preferences, a different store from `prefs`.
      PreferenceManager.getDefaultSharedPreferences( context ).edit().putString( "Atlas", "area.mbtiles" ).commit();
      String[] fp = sk42( 50.0, 36.2 );
      // Stores a fire position and one target named Bunker at 50.05 N 36.25 E, with MapGrid set to
      // 1, so the atlas page has more than posts to draw.
      prefs.edit().putString( "FP_X", fp[0] ).putString( "FP_NZ", fp[1] ).putString( "FP_Y", fp[2] )
            .putString( "FP_NAME", "Battery" ).putString( "FP_ON", "10" ).putString( "FP_DOV", "15" )
            .putFloat( "Lat_FP", 50.0f ).putFloat( "Lng_FP", 36.2f ).putInt( "MapGrid", 1 )
            .putInt( context.getString( R.string.Points ), 1 ).putString( "Name0", "Bunker" ).putString( "N0", "11" )
            .putString( "F0", "" ).putString( "G0", "" ).putFloat( "Lat0", 50.05f ).putFloat( "Lng0", 36.25f ).commit();
      KnpActivity a = open( 4 );
      savePost( a, "North", sk42( 50.02, 36.15 ), "120" );
      savePost( a, "Hill", sk42( 50.05, 36.20 ), "95" );
      swipeNext( a );
      idle( 100 );
      // After one swipe the hint names the two neighbouring pages.
      assertEquals( context.getString( R.string.OCP ) + "      " + context.getString( R.string.FrontLine ),
            text( a, R.id.trg0_hint ) );
      MapView map = a.findViewById( R.id.OffAtlasMapView );
      // The posts and the fire position by name, the target by its place, its circles and lines.
      ArrayList<String> titles = new ArrayList<>();
      int target = 0, shapes = 0;
      for ( Overlay o : map.getOverlays() )
         {
         if ( o instanceof Marker ) titles.add( ( (Marker) o ).getTitle() );
         // A marker within 5 m of the target's stored place counts as the target, whatever its
         // title.
         if ( o instanceof Marker && ( (Marker) o ).getPosition().distanceToAsDouble( new GeoPoint( 50.05, 36.25 ) ) < 5 ) target++;
         if ( o instanceof PolyOverlayWithIW ) shapes++;
         }
      assertTrue( titles.toString(), titles.containsAll( Arrays.asList( "North", "Hill", "Battery" ) ) );
      assertEquals( 1, target );
      // Polygon and polyline overlays (circles, lines and grid) are only counted, with a lower
      // bound.
      assertTrue( "" + shapes, shapes > 40 );

      // Converts the point to screen pixels through the map's own projection, so the tap lands
      // where the point is drawn.
      Point pixel = map.getProjection().toPixels( new GeoPoint( 50.03, 36.17 ), null );
      map.dispatchTouchEvent( MotionEvent.obtain( 0, 0, MotionEvent.ACTION_DOWN, pixel.x, pixel.y, 0 ) );
      map.dispatchTouchEvent( MotionEvent.obtain( 0, 50, MotionEvent.ACTION_UP, pixel.x, pixel.y, 0 ) );
      idle( 400 );
      String[] tapped = sk42( 50.03, 36.17 );
      // The tap fills the post X and the front-line Y; 30 m allows for rounding to a whole pixel.
      assertNear( tapped[0], text( a, R.id.knp_X1 ), 30 );
      assertNear( tapped[2], text( a, R.id.fl_Y1 ), 30 );
      // Values taken from a tap are shown in red.
      assertEquals( Color.RED, ( (EditText) a.findViewById( R.id.knp_X1 ) ).getCurrentTextColor() );
      LaunchExample.savePng( a, "target/knp-atlas.png" );
      }

   @Test
   public void mapboxPageHoldsThePostsAndATapFillsTheFields()
      {
      KnpActivity a = open( 3 );
      // The Mapbox page keeps its fragment under fr_MapBox2; its annotations are keyed by post
      // name.
      ProxyMapBox box = (ProxyMapBox) a.getSupportFragmentManager().findFragmentById( R.id.fr_MapBox2 );
      savePost( a, "Hill 1", sk42( 50.05, 36.20 ), "95" );
      savePost( a, "North", sk42( 50.02, 36.15 ), "120" );
      tick( a, R.id.knp_list, R.id.knpL_checkBox, 1 );
      click( a, R.id.bt_knpCorr );
      type( a, R.id.knp_name, "North 2" );
      click( a, R.id.knp_BtCalculate );
      tick( a, R.id.knp_list, R.id.knpL_checkBox, 0 );
      click( a, R.id.knp_BtClear );
      // Hill 1 was cleared and North was renamed, so only the new name remains as a key.
      assertEquals( Collections.singleton( "North 2" ), box.getKnpAnnotations().keySet() );
      // Corrected, then unticked before Save: the fields are saved as a new post
      tick( a, R.id.knp_list, R.id.knpL_checkBox, 0 );
      click( a, R.id.bt_knpCorr );
      // A second tick on the same row unticks it after Correct, so the following save adds a new
      // post instead of overwriting.
      tick( a, R.id.knp_list, R.id.knpL_checkBox, 0 );
      type( a, R.id.knp_name, "West" );
      click( a, R.id.knp_BtCalculate );
      assertEquals( "North 2|West", prefs.getString( "KNP_NAME0", "" ) + "|" + prefs.getString( "KNP_NAME1", "" ) );
      assertEquals( 2, box.getKnpAnnotations().size() );

      // fromLngLat takes longitude first. A programmatic map click gives exact coordinates, so the
      // fields are compared exactly, unlike the pixel tap on the atlas.
      GesturesUtilsKt.getGestures( box.getMapView() ).performMapClick( com.mapbox.geojson.Point.fromLngLat( 36.17, 50.03 ) );
      String[] tapped = sk42( 50.03, 36.17 );
      assertEquals( tapped[0], text( a, R.id.knp_X1 ) );
      assertEquals( tapped[2], text( a, R.id.fl_Y1 ) );
      }

   @Test
   public void gpsValuesFillThePostFieldsInRed()
      {
      // MapService 0: the Google page, whose map never becomes ready here.
      Intent intent = new Intent( context, KnpActivity.class ).putExtra( "X_gps", "5541234" )
            .putExtra( "NZ_gps", "07" ).putExtra( "Y_gps", "412345" ).putExtra( "H_gps", "150" );
      // Built directly with the GPS extras, not from the launcher, and with no MapService stored.
      KnpActivity a = Robolectric.buildActivity( KnpActivity.class, intent ).setup().get();
      idle( 800 );
      // The Google map fragment is created even though its map never becomes ready.
      assertTrue( a.getSupportFragmentManager().findFragmentById( R.id.map2_G ) instanceof SupportMapFragment );
      assertEquals( "5541234", text( a, R.id.knp_X1 ) );
      assertEquals( "07", text( a, R.id.knp_NZ1 ) );
      assertEquals( "412345", text( a, R.id.knp_Y1 ) );
      assertEquals( "150", text( a, R.id.knp_H1 ) );
      // Values taken from the GPS extras are also shown in red.
      assertEquals( Color.RED, ( (EditText) a.findViewById( R.id.knp_X1 ) ).getCurrentTextColor() );
      }
   }
