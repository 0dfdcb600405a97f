/*
 * Drives the targets screen MainTrg under Robolectric with native graphics. Each test starts the
 * activity, directly or from the launcher intent, and types target inputs that write saves with
 * the save image. It then checks the list rows, the shared preferences the screen keeps targets
 * in, its dialogs, its pages and its map views. Every helper and test uses the one preferences
 * file named by R.string.Pref_FileName, so a second activity built in the same test loads what the
 * first one saved. List rows exist only after a layout pass, so contextItem and rows lay the
 * window out at 1080x1920 before they read children.
 */
package app.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mapbox.geojson.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import caltaro.anote.LaunchExample;
import caltaro.anote.MainTrgFireTest;
import caltaro.note_2s4.R;
import mapbox.proxy.ProxyMapBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class MainTrgTest
   {
   final Context context = RuntimeEnvironment.getApplication();
   /**
    * The same preferences file the screen reads and writes. Tests seed keys here before opening
    * the screen and read back what a save stored, such as Points, N<i>, Name<i>, X<i>, Z<i> and
    * Y<i> for the target at index i.
    */
   final SharedPreferences prefs = context.getSharedPreferences( context.getString( R.string.Pref_FileName ),
         Context.MODE_PRIVATE );

   /**
    * setup runs create, start and resume. Each call gives a fresh instance that reloads whatever
    * the preferences hold at that moment.
    */
   MainTrg open()
      {
      return Robolectric.buildActivity( MainTrg.class, new Intent( context, MainTrg.class ) ).setup().get();
      }

   /**
    * Throws ClassCastException if the id names a view that is not a TextView.
    */
   static String text( android.app.Activity a, int id )
      {
      return ( (TextView) a.findViewById( id ) ).getText().toString();
      }

   /** Fills the target inputs (number, name, X, zone, Y) and presses the save image. */
   static void write( MainTrg a, String n, String name, String x, String zone, String y )
      {
      ( (EditText) a.findViewById( R.id.trg_N ) ).setText( n );
      ( (EditText) a.findViewById( R.id.trg0_name ) ).setText( name );
      ( (EditText) a.findViewById( R.id.trg0_X ) ).setText( x );
      ( (EditText) a.findViewById( R.id.trg0_NZ ) ).setText( zone );
      ( (EditText) a.findViewById( R.id.trg0_Y ) ).setText( y );
      // Only this press stores the inputs. When a row was picked for correction, the same press
      // rewrites that target in place instead of adding one, as
      // correctRewritesTheTargetAndDeleteRemovesItWhileRowsAreReused shows.
      a.findViewById( R.id.listSave ).performClick();
      }

   /**
    * Numbers 3, 1, 2 make the entry order differ from the number order, which the sort tests rely
    * on. Unsorted rows read "3 tank;1 gun;2 post;" and sorted rows read "1 gun;2 post;3 tank;".
    * All three targets are in zone 7.
    */
   static MainTrg withThreeTargets( MainTrg a )
      {
      write( a, "3", "tank", "5512000", "7", "312000" );
      write( a, "1", "gun", "5514000", "7", "310000" );
      write( a, "2", "post", "5510000", "7", "315000" );
      return a;
      }

   /** Long-presses list row `row` (1-based: row 0 is the header) and picks a context-menu item. */
   static void contextItem( MainTrg a, int row, int item )
      {
      // Without a layout pass the ListView has created no child views, so getChildAt would return
      // null.
      layout( a );
      ( (ListView) a.findViewById( R.id.trg_list ) ).getChildAt( row ).performLongClick();
      // The long press opens an item-list dialog, and clickOnItem takes a 0-based index. As the
      // tests use it, item 0 deletes the target, item 1 loads it into the inputs for correction,
      // and item 2 shows it on the map page.
      shadowOf( ShadowAlertDialog.getLatestAlertDialog() ).clickOnItem( item );
      }

   /**
    * A depth-first search that returns the first TextView whose text equals the string exactly;
    * Buttons match too, since they extend TextView. It returns null when nothing matches, so a
    * missing label ends in a NullPointerException at the caller's performClick.
    */
   static View findByText( View v, String text )
      {
      if ( v instanceof TextView && text.equals( ( (TextView) v ).getText().toString() ) ) return v;
      if ( v instanceof ViewGroup )
         for ( int i = 0; i < ( (ViewGroup) v ).getChildCount(); i++ )
            {
            View found = findByText( ( (ViewGroup) v ).getChildAt( i ), text );
            if ( found != null ) return found;
            }
      return null;
      }

   static void idle()
      {
      // Runs every task already queued on the main looper. AlertDialog button clicks are handled
      // through a posted message, so the asserts must wait for them.
      shadowOf( Looper.getMainLooper() ).idle();
      }

   static void layout( MainTrg a )
      {
      View screen = a.getWindow().getDecorView();
      // Robolectric leaves views at zero size until they are measured. EXACTLY specs at 1080x1920
      // give every view a real size, and the ListView then creates its rows.
      screen.measure( View.MeasureSpec.makeMeasureSpec( 1080, View.MeasureSpec.EXACTLY ),
            View.MeasureSpec.makeMeasureSpec( 1920, View.MeasureSpec.EXACTLY ) );
      screen.layout( 0, 0, 1080, 1920 );
      }

   @Test
   public void sortKeepsTargetsThatShareANumberAndTheTicksStayWithTheirTargets()
      {
      // two targets under one number, as a targets file read a third time leaves them
      withThreeTargets( open() );
      // Renumbers the stored third target, post at index 2, to 1, so two targets share number 1
      // when the next screen loads.
      prefs.edit().putString( "N2", "1" ).commit();
      // Built from the launcher intent so this screen reads the edited preferences rather than the
      // first instance's memory.
      MainTrg a = Robolectric.buildActivity( MainTrg.class, LaunchExample.fromLauncher( R.string.lab_trg2 ) ).setup().get();
      assertEquals( "3 tank;1 gun;1 post;", rows( a ) );
      ListView list = a.findViewById( R.id.trg_list );
      // Ticks row 1, the tank. The tick string is read in displayed row order, so after sorting
      // the tick must appear on the last row.
      list.getChildAt( 1 ).findViewById( R.id.PointL_checkBox ).performClick();
      a.findViewById( R.id.trg_btSort ).performClick();
      // Both targets numbered 1 survive the sort and keep their entry order, gun before post.
      // Name0 and Name1 show that the stored order follows the sort.
      assertEquals( "1 gun;1 post;3 tank;", rows( a ) );
      assertEquals( "gun", prefs.getString( "Name0", "" ) );
      assertEquals( "post", prefs.getString( "Name1", "" ) );
      // the tank is still the one ticked, in the rows laid out again from the reused row views
      assertEquals( "--x", KnpActivityTest.ticks( list, R.id.PointL_checkBox ) );
      }

   @Test
   public void launcherMenuOpensTheTargetsScreenWithItsThreePages() throws Exception
      {
      // a fire position, an observation post and a front line for the plan
      prefs.edit().putString( "FP_X", "5508000" ).putString( "FP_NZ", "7" ).putString( "FP_Y", "311000" )
            .putString( "FP_ON", "10" ).putString( "FP_DOV", "30" ).putInt( "Keep_KNP", 1 )
            .putString( "KNP_NAME0", "OP1" ).putString( "KNP_X0", "5515000" ).putString( "KNP_Y0", "313000" )
            .putInt( "FrLine", 2 ).putString( "FL_X0", "5517000" ).putString( "FL_Y0", "308000" )
            .putString( "FL_X1", "5516000" ).putString( "FL_Y1", "316000" ).commit();
      // The intent the launcher menu fires for its lab_trg2 entry. Checking its component tests
      // the menu wiring before the screen is built from that intent.
      Intent started = LaunchExample.fromLauncher( R.string.lab_trg2 );
      assertEquals( MainTrg.class.getName(), started.getComponent().getClassName() );
      MainTrg a = withThreeTargets( Robolectric.buildActivity( MainTrg.class, started ).setup().get() );
      ViewFlipper pages = a.findViewById( R.id.trg0_flipper );
      assertEquals( 3, pages.getChildCount() );
      // Pages are 0 plan, 1 list and 2 map, and the screen opens on the list. The hint names the
      // neighbouring pages and wraps around: on page 1 it reads "Plan | Map", and on page 2 it
      // reads "List | Plan".
      assertEquals( 1, pages.getDisplayedChild() );
      assertEquals( "Plan | Map", text( a, R.id.trg0_hint ) );
      pages.setDisplayedChild( 0 );
      // Shows the plan page so the saved picture holds the seeded fire position, post and front
      // line together with the three targets.
      LaunchExample.savePng( a, "target/main_trg_plan.png" );
      }

   @Test
   public void writeAddsTargetsToListAndPreferencesAndRefusesAnEmptyX()
      {
      MainTrg a = withThreeTargets( open() );
      // A fourth target with an empty X is refused. The state line asks for X, the list keeps
      // header plus three rows, and Points stays 3.
      write( a, "4", "empty", "", "7", "312000" );
      assertEquals( "Enter X", text( a, R.id.trg0_state ) );
      // getCount includes the header row at position 0.
      assertEquals( 4, ( (ListView) a.findViewById( R.id.trg_list ) ).getCount() );
      assertEquals( 3, prefs.getInt( "Points", 0 ) );
      assertEquals( "3", prefs.getString( "N0", "" ) );
      assertEquals( "tank", prefs.getString( "Name0", "" ) );
      assertEquals( "5514000", prefs.getString( "X1", "" ) );
      // Zone 7 is stored zero-padded as "07".
      assertEquals( "07", prefs.getString( "Z1", "" ) );
      assertEquals( "315000", prefs.getString( "Y2", "" ) );
      // Lat0 and Lng0 are computed on save from the rectangular X, zone and Y; the tolerance is
      // 0.1 degree.
      assertEquals( 49.7, prefs.getFloat( "Lat0", 0 ), 0.1 );
      assertEquals( 36.4, prefs.getFloat( "Lng0", 0 ), 0.1 );
      // stored targets come back on the next start
      assertEquals( "tank", open().names.get( 0 ) );
      }

   @Test
   public void clearInputsEmptiesTheFields()
      {
      MainTrg a = open();
      ( (EditText) a.findViewById( R.id.trg0_X ) ).setText( "5512000" );
      ( (EditText) a.findViewById( R.id.trg_N ) ).setText( "9" );
      // the clear image next to the save image
      ( (ViewGroup) a.findViewById( R.id.listSave ).getParent() ).getChildAt( 1 ).performClick();
      // The clear image, the second child of the save image's parent, empties both the coordinate
      // input and the number input.
      assertEquals( "", text( a, R.id.trg0_X ) );
      assertEquals( "", text( a, R.id.trg_N ) );
      }

   /** Lays the list out again (reusing its rows) and returns what each target row shows. */
   static String rows( MainTrg a )
      {
      // Laying out again rebinds the visible rows onto their reused views, so a row left bound to
      // an old target would show up in the returned string.
      layout( a );
      ListView list = a.findViewById( R.id.trg_list );
      StringBuilder shown = new StringBuilder();
      // Starts at 1 to skip the header. Only rows laid out inside the 1920-pixel window are read,
      // which covers the few targets these tests create.
      for ( int i = 1; i < list.getChildCount(); i++ )
         shown.append( ( (TextView) list.getChildAt( i ).findViewById( R.id.PointL_Name ) ).getText() ).append( ';' );
      return shown.toString();
      }

   @Test
   public void correctRewritesTheTargetAndDeleteRemovesItWhileRowsAreReused()
      {
      withThreeTargets( open() );
      // A second instance over the same preferences, so the rows come from the stored targets.
      MainTrg a = Robolectric.buildActivity( MainTrg.class, LaunchExample.fromLauncher( R.string.lab_trg2 ) ).setup().get();
      assertEquals( "3 tank;1 gun;2 post;", rows( a ) );
      // Item 1 on row 2 loads gun into the inputs for correction.
      contextItem( a, 2, 1 );
      assertEquals( "gun", text( a, R.id.trg0_name ) );
      ( (EditText) a.findViewById( R.id.trg0_name ) ).setText( "howitzer" );
      // The save replaces target 1 in place, so Points stays 3 and the row keeps its position.
      a.findViewById( R.id.listSave ).performClick();
      assertEquals( "3 tank;1 howitzer;2 post;", rows( a ) );
      assertEquals( 3, prefs.getInt( "Points", 0 ) );
      assertEquals( "howitzer", prefs.getString( "Name1", "" ) );
      write( a, "4", "mortar", "5511000", "7", "311000" );
      assertEquals( "3 tank;1 howitzer;2 post;4 mortar;", rows( a ) );
      // Item 0 on row 1 deletes tank. The stored targets shift down so howitzer becomes Name0, and
      // Points goes from 4 back to 3.
      contextItem( a, 1, 0 );
      assertEquals( "1 howitzer;2 post;4 mortar;", rows( a ) );
      assertEquals( 3, prefs.getInt( "Points", 0 ) );
      assertEquals( "howitzer", prefs.getString( "Name0", "" ) );
      // The header view at adapter position 0 shows the current target count.
      assertEquals( "Targets - 3", ( (TextView) ( (ListView) a.findViewById( R.id.trg_list ) )
            .getAdapter().getView( 0, null, null ) ).getText().toString() );
      // The rows are already in number order, so sorting leaves them unchanged.
      a.findViewById( R.id.trg_btSort ).performClick();
      assertEquals( "1 howitzer;2 post;4 mortar;", rows( a ) );
      }

   @Test
   public void sortOrdersTargetsByNumberAndStoresTheOrder()
      {
      MainTrg a = withThreeTargets( open() );
      a.findViewById( R.id.trg_btSort ).performClick();
      // After sorting the stored order is 1 gun, 2 post, 3 tank. Index 1 therefore holds post's X
      // of 5510000, and names index 2 is tank.
      assertEquals( "1", prefs.getString( "N0", "" ) );
      assertEquals( "gun", prefs.getString( "Name0", "" ) );
      assertEquals( "5510000", prefs.getString( "X1", "" ) );
      assertEquals( "tank", a.names.get( 2 ) );
      }

   @Test
   public void clearAllAsksFirstThenEmptiesListAndPreferences()
      {
      MainTrg a = withThreeTargets( open() );
      a.findViewById( R.id.trg_btClean ).performClick();
      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      // The negative answer keeps everything. idle lets the posted click handling run before
      // Points is read.
      dialog.getButton( AlertDialog.BUTTON_NEGATIVE ).performClick();
      idle();
      assertEquals( 3, prefs.getInt( "Points", 0 ) );
      a.findViewById( R.id.trg_btClean ).performClick();
      ShadowAlertDialog.getLatestAlertDialog().getButton( AlertDialog.BUTTON_POSITIVE ).performClick();
      idle();
      // The default of 3 makes this fail if clearing removed the key instead of writing 0.
      assertEquals( 0, prefs.getInt( "Points", 3 ) );
      // Only the header row is left.
      assertEquals( 1, ( (ListView) a.findViewById( R.id.trg_list ) ).getCount() );
      }

   static void swipe( View v, float fromX, float toX )
      {
      // A down and an up 100 ms apart at y 5 with no move events in between. The tests use 800 px
      // of horizontal travel for a page turn.
      long t = SystemClock.uptimeMillis();
      v.dispatchTouchEvent( MotionEvent.obtain( t, t, MotionEvent.ACTION_DOWN, fromX, 5, 0 ) );
      v.dispatchTouchEvent( MotionEvent.obtain( t, t + 100, MotionEvent.ACTION_UP, toX, 5, 0 ) );
      }

   @Test
   public void swipesTurnThePagesAndTheHint()
      {
      MainTrg a = open();
      View main = a.findViewById( R.id.trg0_main_layout );
      ViewFlipper pages = a.findViewById( R.id.trg0_flipper );
      // A right-to-left swipe turns from page 1 to page 2.
      swipe( main, 900, 100 );
      assertEquals( 2, pages.getDisplayedChild() );
      assertEquals( "List | Plan", text( a, R.id.trg0_hint ) );
      swipe( main, 100, 900 );
      // Two left-to-right swipes go back past page 1 to page 0.
      swipe( main, 100, 900 );
      assertEquals( 0, pages.getDisplayedChild() );
      assertEquals( "Map | List", text( a, R.id.trg0_hint ) );
      }

   /** Stores one observation post, opens the screen and picks the post in the measure spinner. */
   AlertDialog measureFrom( int sysKrd, int hemisphere )
      {
      // The post stands at X 5500000, Y 300000, zone 7, height 150. KNP_Hemi0 holds its hemisphere
      // index, and SysKrd sets the coordinate system the screen opens with.
      prefs.edit().putInt( "SysKrd", sysKrd ).putInt( "Keep_KNP", 1 ).putString( "KNP_NAME0", "OP1" )
            .putString( "KNP_X0", "5500000" ).putString( "KNP_Z0", "7" ).putString( "KNP_Y0", "300000" )
            .putString( "KNP_H0", "150" ).putInt( "KNP_Hemi0", hemisphere ).commit();
      MainTrg a = open();
      ( (Spinner) a.findViewById( R.id.List_Localize ) ).setSelection( 1 );
      // Spinner position 1 picks the stored post. idle lets the selection callback run and show
      // the measure dialog, which is the latest AlertDialog.
      idle();
      return ShadowAlertDialog.getLatestAlertDialog();
      }

   @Test
   public void measureFromAPostFillsTheTargetInputs()
      {
      AlertDialog dialog = measureFrom( 1, 0 );
      // The helper returns only the dialog, so the screen it opened is reached through
      // MainTrg.instance.
      MainTrg a = MainTrg.instance;
      // A positive press with no distance keeps the dialog open and asks for the distance.
      dialog.getButton( AlertDialog.BUTTON_POSITIVE ).performClick();
      assertEquals( "Enter the distance", text( a, R.id.trg0_state ) );
      assertTrue( dialog.isShowing() );
      a.azimuthInput.setText( "16" );
      a.azimuthMinInput.setText( "00" );
      // the sight image opens the optic range dialog, which fills the distance
      ImageView sight = (ImageView) ( (ViewGroup) a.distanceInput.getParent() ).getChildAt( 2 );
      // The third child beside the distance input is the sight image.
      sight.performClick();
      Dialog optic = ShadowDialog.getLatestDialog();
      ( (EditText) optic.findViewById( R.id.WGT_mils ) ).setText( "10" );
      ( (EditText) optic.findViewById( R.id.WGT_H ) ).setText( "10" );
      // With 10 and 10 entered, the optic dialog writes 1019 into the distance input.
      optic.findViewById( R.id.WGT_Calc ).performClick();
      assertEquals( "1019", a.distanceInput.getText().toString() );
      // A round 1000 m makes the result easy to check. From the post at X 5500000, Y 300000,
      // bearing 16-00 places the target 1000 m along Y, at Y 301000, while X is unchanged.
      a.distanceInput.setText( "1000" );
      dialog.getButton( AlertDialog.BUTTON_POSITIVE ).performClick();
      // X appears padded to eight digits in this system. The height is copied from the post.
      assertEquals( "05500000", text( a, R.id.trg0_X ) );
      assertEquals( "07", text( a, R.id.trg0_NZ ) );
      assertEquals( "301000", text( a, R.id.trg0_Y ) );
      assertEquals( "150", text( a, R.id.trg0_H ) );
      }

   @Test
   public void measureFromASouthernUtmPostKeepsItsHemisphere()
      {
      // SysKrd 2 with a post in hemisphere index 1.
      AlertDialog dialog = measureFrom( 2, 1 );
      MainTrg a = MainTrg.instance;
      a.azimuthInput.setText( "16" );
      a.distanceInput.setText( "1000" );
      dialog.getButton( AlertDialog.BUTTON_POSITIVE ).performClick();
      // In this system X is shown with seven digits, and the target's hemisphere spinner takes the
      // post's index 1.
      assertEquals( "5500000", text( a, R.id.trg0_X ) );
      assertEquals( 1, ( (Spinner) a.findViewById( R.id.trg0_hemi ) ).getSelectedItemPosition() );
      }

   @Test
   public void wgsDialogFillsSk42Inputs()
      {
      MainTrg a = open();
      // The WGS-84 button is found by its label inside list_ML.
      findByText( a.findViewById( R.id.list_ML ), "WGS-84" ).performClick();
      Dialog wgs = ShadowDialog.getLatestDialog();
      ( (EditText) wgs.findViewById( R.id.wgs_Lat ) ).setText( "55.75" );
      ( (EditText) wgs.findViewById( R.id.wgs_Lng ) ).setText( "37.62" );
      // Convert, then Save, fills the target inputs. For 55.75, 37.62 the asserted results are
      // zone "07", an X beginning "618" and a Y beginning "41".
      wgs.findViewById( R.id.wgs_Convert ).performClick();
      wgs.findViewById( R.id.wgs_Save ).performClick();
      assertEquals( "07", text( a, R.id.trg0_NZ ) );
      assertTrue( text( a, R.id.trg0_X ).startsWith( "618" ) );
      assertTrue( text( a, R.id.trg0_Y ).startsWith( "41" ) );
      }

   @Test
   public void mgrsButtonShowsOnlyForUtmAndItsDialogFillsInputs()
      {
      // With SysKrd unset the MGRS button is GONE.
      assertEquals( View.GONE, open().findViewById( R.id.trg0_MGRS ).getVisibility() );
      prefs.edit().putInt( "SysKrd", 2 ).commit();
      MainTrg a = open();
      Button mgrs = a.findViewById( R.id.trg0_MGRS );
      // The button becomes visible with SysKrd 2.
      assertEquals( View.VISIBLE, mgrs.getVisibility() );
      mgrs.performClick();
      Dialog d = ShadowDialog.getLatestDialog();
      ( (EditText) d.findViewById( R.id.mgrs_z1 ) ).setText( "37" );
      ( (EditText) d.findViewById( R.id.mgrs_z2 ) ).setText( "U" );
      ( (EditText) d.findViewById( R.id.mgrs_SquareID ) ).setText( "DB" );
      ( (EditText) d.findViewById( R.id.mgrs_E ) ).setText( "12345" );
      ( (EditText) d.findViewById( R.id.mgrs_N ) ).setText( "67890" );
      // Convert, then Save, puts zone 37 into the inputs. It also puts the E field's 12345 at the
      // end of Y and the N field's 67890 at the end of X, with hemisphere index 0.
      d.findViewById( R.id.mgrs_Convert ).performClick();
      d.findViewById( R.id.mgrs_Save ).performClick();
      assertEquals( "37", text( a, R.id.trg0_NZ ) );
      assertTrue( text( a, R.id.trg0_Y ).endsWith( "12345" ) );
      assertTrue( text( a, R.id.trg0_X ).endsWith( "67890" ) );
      assertEquals( 0, ( (Spinner) a.findViewById( R.id.trg0_hemi ) ).getSelectedItemPosition() );
      }

   @Test
   public void onTheAtlasPageAWrittenTargetIsDrawnAndShowCentresOnIt()
      {
      // Stores an atlas file so the offline map page has one to open.
      MainTrgFireTest.launcherWithAtlas();
      prefs.edit().putInt( "MapService", 4 ).commit();
      MainTrg a = open();
      layout( a );
      // Advances the main looper 1300 ms so the tasks the map page has timed have run before any
      // target is written.
      shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 1300 ) );
      MapView map = a.findViewById( R.id.OffAtlasMapView );
      withThreeTargets( a );
      // Each written target adds one Marker overlay.
      assertEquals( 3, map.getOverlays().stream().filter( o -> o instanceof Marker ).count() );
      // Item 2 on row 2 shows gun, index 1 in lats and lngs, on the map page, page 2.
      contextItem( a, 2, 2 );
      assertEquals( 2, ( (ViewFlipper) a.findViewById( R.id.trg0_flipper ) ).getDisplayedChild() );
      layout( a );  // the shown page is laid out, and osmdroid centres then
      assertEquals( a.lats.get( 1 ), map.getMapCenter().getLatitude(), 1e-4 );
      assertEquals( a.lngs.get( 1 ), map.getMapCenter().getLongitude(), 1e-4 );
      }

   @Test
   public void onTheMapboxPageShowMovesTheCameraToTheTarget()
      {
      // MapService 3 puts a ProxyMapBox fragment on the map page instead.
      prefs.edit().putInt( "MapService", 3 ).commit();
      MainTrg a = withThreeTargets( open() );
      idle();
      // Row 3 is post, index 2 in lats and lngs.
      contextItem( a, 3, 2 );
      ProxyMapBox p = (ProxyMapBox) a.getSupportFragmentManager().findFragmentById( R.id.fr_MapBox2 );
      // Point.fromLngLat takes longitude first.
      assertEquals( Point.fromLngLat( a.lngs.get( 2 ), a.lats.get( 2 ) ),
            p.getMapView().getMapboxMap().getCameraState().getCenter() );
      assertEquals( View.VISIBLE, p.getMapView().getVisibility() );
      assertEquals( "List | Plan", text( a, R.id.trg0_hint ) );
      }

   @Test
   public void aLongPressOnTheListHeaderOpensNoMenu()
      {
      MainTrg a = withThreeTargets( open() );
      layout( a );
      // Keeps the latest dialog so that an unchanged reference proves no menu opened; the rows
      // must also stay as they were.
      AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
      ( (ListView) a.findViewById( R.id.trg_list ) ).getChildAt( 0 ).performLongClick();
      assertSame( before, ShadowAlertDialog.getLatestAlertDialog() );
      assertEquals( "3 tank;1 gun;2 post;", rows( a ) );
      }

   @Test
   public void thePlanDrawsTargetsTwentyKilometresApartInsideItsPicture()
      {
      MainTrg a = open();
      // Four targets 20 km apart on both axes, from X 5500000, Y 300000 to X 5560000, Y 360000.
      for ( int i = 0; i < 4; i++ )
         write( a, "" + i, "t" + i, "" + ( 5500000 + 20000 * i ), "7", "" + ( 300000 + 20000 * i ) );
      ( (ViewFlipper) a.findViewById( R.id.trg0_flipper ) ).setDisplayedChild( 0 );
      layout( a );
      View plan = a.findViewById( R.id.trg0_img );
      ArrayList<float[]> dots = new ArrayList<>();
      // An anonymous Canvas subclass records each circle centre instead of drawing it. Exactly
      // four circles arrive only if each target is drawn as one circle and nothing else on the
      // plan calls drawCircle.
      plan.draw( new Canvas( Bitmap.createBitmap( plan.getWidth(), plan.getHeight(), Bitmap.Config.ARGB_8888 ) )
         {
         @Override
         public void drawCircle( float x, float y, float r, Paint paint )
            {
            dots.add( new float[] { x, y } );
            }
         } );
      assertEquals( 4, dots.size() );
      // Every centre must fall inside the view's bounds, so the plan's scale has to fit a 60 km
      // spread.
      for ( float[] d : dots )
         assertTrue( d[0] + "," + d[1], d[0] >= 0 && d[0] <= plan.getWidth() && d[1] >= 0 && d[1] <= plan.getHeight() );
      }
   }
