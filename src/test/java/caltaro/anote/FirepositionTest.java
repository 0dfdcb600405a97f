/*
 * Robolectric tests that start Fireposition with real intents and drive it through its views,
 * dialogs and context menus, then check the form, the shared preferences and the focus-point list.
 * Each action helper advances the main looper with settle after it acts, so background database
 * writes and the screen's timed reloads finish before a test asserts. The database is emptied
 * before and after every test, so each test starts with no focus points. Every view helper reads
 * through fp, so a test must start the activity first.
 */
package caltaro.anote;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import ForRoomDB.AppRoomDB;
import caltaro.note_2s4.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fire-position screen run as a user runs it: opened from the launcher's menu, fields filled,
 * buttons, dialogs and context menus clicked, then the screen, the FP_* preferences and the focus
 * point table read back.
 */
@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class FirepositionTest
   {
   /**
    * The activity under test, set by start() or by a test that builds the activity itself; the
    * view helpers below use it.
    */
   Fireposition fp;

   /**
    * Runs the main looper for ms, no faster than real time, so the screen's timed reloads see
    * the database writes of the background threads as they would on a phone.
    */
   static void settle( int ms ) throws Exception
      {
      // Steps of 25 ms until ms is covered: settle(300) runs 12 steps, settle(210) runs 9 (225
      // ms), and zero or less runs none.
      for ( int t = 0; t < ms; t += 25 )
         {
         // The real sleep gives the database executor's threads time to work while the looper's
         // clock is moved.
         Thread.sleep( 25 );
         // Runs every main-looper task due within the next 25 ms of simulated time.
         shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 25 ) );
         }
      }

   /**
    * The same preferences file the app uses, named by its string resource; tests read Keep_FP and
    * the FP_* keys here, and one writes SysKrd before start.
    */
   static SharedPreferences prefs()
      {
      Context c = RuntimeEnvironment.getApplication();
      return c.getSharedPreferences( c.getString( R.string.Pref_FileName ), Context.MODE_PRIVATE );
      }

   Fireposition start() throws Exception
      {
      // Starts through the launcher menu's intent and takes the activity through its setup, then
      // waits 300 ms for the first reload.
      fp = Robolectric.buildActivity( Fireposition.class, LaunchExample.fromLauncher( R.string.lab_fp ) ).setup().get();
      settle( 300 );
      return fp;
      }

   /**
    * Only sets text in the order name, X, NZ, Y, ON; nothing is saved until a button is clicked.
    */
   void fill( String name, String x, String nz, String y, String on )
      {
      ( (EditText) fp.findViewById( R.id.fp_name ) ).setText( name );
      ( (EditText) fp.findViewById( R.id.fp_X ) ).setText( x );
      ( (EditText) fp.findViewById( R.id.fp_NZ ) ).setText( nz );
      ( (EditText) fp.findViewById( R.id.fp_Y ) ).setText( y );
      ( (EditText) fp.findViewById( R.id.fp_ON ) ).setText( on );
      }

   /**
    * Page 0 is the fire-position form and page 1 the focus points, matching the tab order checked
    * in the first test.
    */
   void page( int index ) throws Exception
      {
      ( (ViewPager) fp.findViewById( R.id.fp_viewpager ) ).setCurrentItem( index );
      settle( 200 );
      }

   void click( int id ) throws Exception
      {
      // The 200 ms wait lets the click's dialogs, writes and list refreshes land.
      fp.findViewById( id ).performClick();
      settle( 200 );
      }

   /** Long-presses a row of a list and picks an item of the context menu that opens. */
   void contextMenu( ListView list, int row, int item ) throws Exception
      {
      // getChildAt counts laid-out children, so row must be on screen; on the focus list row 0 is
      // the header.
      list.getChildAt( row ).performLongClick();
      // Robolectric shows the context menu as an alert dialog, so clickOnItem picks the menu item
      // by index.
      shadowOf( ShadowAlertDialog.getLatestAlertDialog() ).clickOnItem( item );
      settle( 200 );
      }

   void clickDialog( int which ) throws Exception
      {
      // which is AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE of the latest dialog, whether from
      // a context menu, Clear or the aiming dialog.
      ShadowAlertDialog.getLatestAlertDialog().getButton( which ).performClick();
      settle( 200 );
      }

   String text( int id )
      {
      return ( (TextView) fp.findViewById( id ) ).getText().toString();
      }

   /** The database is one per process, so it outlives a test's application: start and leave it empty. */
   @Before
   @After
   public void emptyFocusPoints() throws Exception
      {
      // Runs on the app's write executor, and get() blocks until every row is deleted, so the test
      // never starts before the table is empty.
      AppRoomDB.databaseWriteExecutor.submit( () ->
         {
         for ( entity.CoordinateItem item : App_Application.getDatabase().coordinateItemDao().getAll() )
            App_Application.getDatabase().coordinateItemDao().delete( item );
         } ).get();
      }

   /**
    * With GraphicsMode NATIVE the filled form is really drawn, so savePng writes a picture of the
    * screen.
    */
   @Test
   public void opensFromTheLauncherMenuWithItsTwoTabs() throws Exception
      {
      Intent started = LaunchExample.fromLauncher( R.string.lab_fp );
      assertEquals( Fireposition.class.getName(), started.getComponent().getClassName() );
      fp = Robolectric.buildActivity( Fireposition.class, started ).setup().get();
      settle( 300 );
      TabLayout tabs = fp.findViewById( R.id.fp_tabs );
      assertEquals( 2, tabs.getTabCount() );
      assertEquals( fp.getString( R.string.lab_fp ), tabs.getTabAt( 0 ).getText().toString() );
      assertEquals( fp.getString( R.string.FocusPoints ), tabs.getTabAt( 1 ).getText().toString() );
      fill( "FPT_A", "6200000", "7", "420000", "30" );
      LaunchExample.savePng( fp, "target/fireposition.png" );
      }
   
   /**
    * Calculate with no X shows the SelectX message and saves nothing; with X set it saves entry 0,
    * and Save adds entry 1.
    */
   @Test
   public void savesTwoPositionsAndRefusesOneWithoutX() throws Exception
      {
      start();
      fill( "FPT A", "", "7", "420000", "30" );
      click( R.id.fp_BtCalculate );
      assertEquals( fp.getString( R.string.SelectX ), text( R.id.fp_state ) );
      // Keep_FP holds how many entries are saved; entry i sits under FP_Name i, FP_X i, FP_Y i,
      // FP_ON i.
      assertEquals( 0, prefs().getInt( "Keep_FP", 0 ) );
      ( (EditText) fp.findViewById( R.id.fp_X ) ).setText( "6200000" );
      click( R.id.fp_BtCalculate );
      fill( "FPT_B", "6180000", "7", "450000", "15" );
      click( R.id.fpSave );
      ListView list = fp.findViewById( R.id.listFPs );
      assertEquals( 2, list.getCount() );
      assertEquals( 2, prefs().getInt( "Keep_FP", 0 ) );
      assertEquals( "FPT_A", prefs().getString( "FP_Name0", "" ) );
      assertEquals( "6200000", prefs().getString( "FP_X0", "" ) );
      assertEquals( "FPT_B", prefs().getString( "FP_Name1", "" ) );
      assertEquals( "450000", prefs().getString( "FP_Y1", "" ) );
      assertEquals( "15", prefs().getString( "FP_ON1", "" ) );
      }

   @Test
   public void makesACheckedPositionCurrentWithItsWgsLatLng() throws Exception
      {
      start();  // a fresh install: Settings never saved, so SK-42 as the settings screen shows
      fill( "FPT_A", "6200000", "7", "420000", "30" );
      // One click turns gun mode on (FP_Art 1), which shows the angle fields OTNbdu and OTNmdu.
      click( R.id.switch_FP_Gun );
      ( (EditText) fp.findViewById( R.id.fp_OTNbdu ) ).setText( "12" );
      ( (EditText) fp.findViewById( R.id.fp_OTNmdu ) ).setText( "05" );
      click( R.id.fp_BtCalculate );
      fill( "FPT_B", "6180000", "7", "450000", "15" );
      click( R.id.switch_FP_Gun );
      ( (EditText) fp.findViewById( R.id.fp_OTNbdu ) ).setText( "" );
      ( (EditText) fp.findViewById( R.id.fp_OTNmdu ) ).setText( "" );
      click( R.id.fp_BtCalculate );
      ListView list = fp.findViewById( R.id.listFPs );
      // Checking the box of row 0 picks FPT_A, and Set Current copies that entry into the FP_*
      // keys of the current position.
      list.getChildAt( 0 ).findViewById( R.id.fp_chBox ).performClick();
      click( R.id.fp_btSetCurr );
      assertEquals( "FPT_A", text( R.id.fp_name ) );
      assertEquals( "FPT_A", prefs().getString( "FP_NAME", "" ) );
      assertEquals( "6200000", prefs().getString( "FP_X", "" ) );
      assertEquals( "7", prefs().getString( "FP_NZ", "" ) );
      assertEquals( "420000", prefs().getString( "FP_Y", "" ) );
      assertEquals( "30", prefs().getString( "FP_ON", "" ) );
      // The entry's gun mode and angle, not the ones of the position current before.
      assertEquals( 1, prefs().getInt( "FP_Art", 0 ) );
      // The angle is stored as big times 100 plus small divisions: 12 and 05 give 1205.
      assertEquals( 1205, prefs().getInt( "FP_OTN", -1 ) );
      // SK-42 X 6200000, Y 7 420000 is 55.9155 N 37.7206 E; in WGS-84 55.9155 N 37.7187 E.
      assertEquals( 55.9155, prefs().getFloat( "Lat_FP", 0 ), 0.0002 );
      assertEquals( 37.7187, prefs().getFloat( "Lng_FP", 0 ), 0.0002 );
      assertEquals( 55.9155, prefs().getFloat( "FP_Lat0", 0 ), 0.0002 );
      assertEquals( 37.7187, prefs().getFloat( "FP_Lng0", 0 ), 0.0002 );
      // The box is cleared once the entry is made current.
      assertTrue( !( (CheckBox) list.getChildAt( 0 ).findViewById( R.id.fp_chBox ) ).isChecked() );
      // FPT_B, a gun entry without an angle, loaded from its menu: FPT_A's angle is not kept for it
      contextMenu( list, 1, 1 );
      assertEquals( "FPT_B||", text( R.id.fp_name ) + "|" + text( R.id.fp_OTNbdu ) + "|" + text( R.id.fp_OTNmdu ) );
      click( R.id.fp_BtCalculate );
      // An empty angle is saved as -1 for the entry.
      assertEquals( -1, prefs().getInt( "FP_OTN1", 0 ) );
      }

   /**
    * Deleting row 1 after its confirmation shifts FPT_C from index 2 to 1; Clear asks first, and
    * only the positive button removes the loaded FPT_A.
    */
   @Test
   public void listContextMenuDeletesAndLoadsAndClearAsksFirst() throws Exception
      {
      start();
      fill( "FPT_A", "6200000", "7", "420000", "30" );
      click( R.id.fp_BtCalculate );
      fill( "FPT_B", "6180000", "7", "450000", "15" );
      click( R.id.fp_BtCalculate );
      fill( "FPT_C", "6190000", "7", "430000", "10" );
      click( R.id.fp_BtCalculate );
      ListView list = fp.findViewById( R.id.listFPs );
      contextMenu( list, 1, 0 );
      clickDialog( AlertDialog.BUTTON_POSITIVE );
      assertEquals( 2, prefs().getInt( "Keep_FP", 0 ) );
      assertEquals( "FPT_C", prefs().getString( "FP_Name1", "" ) );
      contextMenu( list, 0, 1 );
      assertEquals( "FPT_A", text( R.id.fp_name ) );
      assertEquals( "6200000", prefs().getString( "FP_X", "" ) );
      click( R.id.fp_BtClear );
      clickDialog( AlertDialog.BUTTON_NEGATIVE );
      assertEquals( 2, prefs().getInt( "Keep_FP", 0 ) );
      click( R.id.fp_BtClear );
      clickDialog( AlertDialog.BUTTON_POSITIVE );
      assertEquals( 1, prefs().getInt( "Keep_FP", 0 ) );
      assertEquals( "FPT_C", prefs().getString( "FP_Name0", "" ) );
      assertEquals( "", text( R.id.fp_X ) );
      // The default is "x", so an empty result proves that FP_X was written as empty, not left
      // out.
      assertEquals( "", prefs().getString( "FP_X", "x" ) );
      }

   @Test
   public void gunModeAimingPointGivesDistanceBearingAndAngle() throws Exception
      {
      start();
      fill( "FPT_A", "6200000", "7", "420000", "30" );
      click( R.id.switch_FP_Gun );
      assertEquals( 1, prefs().getInt( "FP_Art", 0 ) );
      // Gun mode shows the aiming-angle row and hides the guns-front row.
      assertEquals( View.VISIBLE, fp.findViewById( R.id.Layot_OTN ).getVisibility() );
      assertEquals( View.GONE, fp.findViewById( R.id.Layot_GunsFront ).getVisibility() );
      click( R.id.fp_btCalcOTN );
      // No circle chosen yet: 64-00, as on the other screens. The aiming point 1000 m east has
      // bearing 16-00, so the angle from base direction 30-00 is 46-00.
      fp.dialogX.setText( "6200000" );
      fp.dialogY.setText( "421000" );
      fp.dialogNZ.setText( "7" );
      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      clickDialog( AlertDialog.BUTTON_POSITIVE );
      // The positive button computes and closes the dialog.
      assertTrue( shadowOf( dialog ).hasBeenDismissed() );
      assertEquals( "46", text( R.id.fp_OTNbdu ) );
      assertEquals( "00", text( R.id.fp_OTNmdu ) );
      // 46-00 stored as 46 times 100 plus 0.
      assertEquals( 4600, prefs().getInt( "FP_OTN", -1 ) );
      assertEquals( fp.getString( R.string.SK42 ) + "  " + fp.getString( R.string.Mil6400 ), text( R.id.fp_Ring ) );
      // The aiming point's Y is remembered for the next time the dialog opens.
      assertEquals( "421000", prefs().getString( "LastOTN_Y", "" ) );
      }

   @Test
   public void wgsInputFillsTheSk42Fields() throws Exception
      {
      // commit writes at once, so the screen reads SysKrd 1 when it starts.
      prefs().edit().putInt( "SysKrd", 1 ).commit();
      start();
      click( R.id.fp_WGS );
      android.app.Dialog dialog = ShadowDialog.getLatestDialog();
      ( (EditText) dialog.findViewById( R.id.wgs_Lat ) ).setText( "55.91552" );
      ( (EditText) dialog.findViewById( R.id.wgs_Lng ) ).setText( "37.71869" );
      dialog.findViewById( R.id.wgs_Convert ).performClick();
      dialog.findViewById( R.id.wgs_Save ).performClick();
      settle( 200 );
      // A 30 m tolerance allows for the WGS-84 to SK-42 round trip of the coordinates given in the
      // gun-position test.
      assertEquals( 6200000, Integer.parseInt( text( R.id.fp_X ) ), 30 );
      assertEquals( 7, Integer.parseInt( text( R.id.fp_NZ ) ) );
      assertEquals( 420000, Integer.parseInt( text( R.id.fp_Y ) ), 30 );
      }

   @Test
   public void focusPointsAreSavedListedOfferedAndDeleted() throws Exception
      {
      start();
      fill( "FPT_A", "6200000", "7", "420000", "30" );
      page( 1 );
      focus( "FPT_F1", "6201000", "7", "420000" );
      focus( "FPT_F2", "6200000", "7", "421500" );
      ListView list = fp.findViewById( R.id.focus_FocusList );
      assertEquals( 2, fp.focusPoints.size() );
      // Three rows: a header with the count, then one row per point.
      assertEquals( 3, list.getCount() );
      assertEquals( "  " + fp.getString( R.string.FocusPoints ) + " - 2", ( (TextView) list.getChildAt( 0 ) ).getText().toString() );
      assertEquals( "FPT_F2", ( (TextView) list.getChildAt( 2 ).findViewById( R.id.ifp_focus_name ) ).getText().toString() );
      page( 0 );
      click( R.id.fp_btCalcOTN );
      Spinner spinner = ShadowAlertDialog.getLatestAlertDialog().findViewById( fp.spinnerId );
      // Three items, with FPT_F2 at index 2; choosing it fills the dialog with its coordinates.
      assertEquals( 3, spinner.getCount() );
      spinner.setSelection( 2 );
      settle( 200 );
      assertEquals( "421500", fp.dialogY.getText().toString() );
      // FPT_F2 lies 1500 m along Y from 6200000/420000, due east, so the bearing is 16-00.
      assertEquals( fp.getString( R.string.AimingDistance ) + " 1500 m\n" + fp.getString( R.string.DU ) + "16-00",
            fp.dialogResult.getText().toString() );
      // Negative closes the dialog without computing an angle.
      clickDialog( AlertDialog.BUTTON_NEGATIVE );
      page( 1 );
      // Item 1 loads the point into the form; saving it under the same name replaces it, so the
      // count stays 2.
      contextMenu( list, 2, 1 );
      assertEquals( "FPT_F2", text( R.id.focus_name ) );
      focus( "FPT_F2", "6200000", "7", "422000" );
      assertEquals( 2, fp.focusPoints.size() );
      assertEquals( 422000, fp.focusPoints.get( 1 ).y );
      // Item 0 deletes FPT_F1; the longer wait covers the delete and the reload of the list.
      contextMenu( list, 1, 0 );
      settle( 1000 );
      assertEquals( 1, fp.focusPoints.size() );
      assertEquals( "FPT_F2", fp.focusPoints.get( 0 ).name );
      }

   @Test
   public void gpsExtrasFillTheForm() throws Exception
      {
      Intent it = new Intent( RuntimeEnvironment.getApplication(), Fireposition.class );
      // The GPS coordinates and height arrive as string extras, not typed into the form.
      it.putExtra( "X_gps", "6200000" ).putExtra( "NZ_gps", "7" ).putExtra( "Y_gps", "420000" ).putExtra( "H_gps", "150" );
      fp = Robolectric.buildActivity( Fireposition.class, it ).setup().get();
      // A longer wait than start() uses before the form is read.
      settle( 1300 );
      assertEquals( "6200000", text( R.id.fp_X ) );
      assertEquals( "7", text( R.id.fp_NZ ) );
      assertEquals( "420000", text( R.id.fp_Y ) );
      assertEquals( "150", text( R.id.fp_H ) );
      }

   /**
    * Fills the focus-point form on page 1 and saves it.
    */
   void focus( String name, String x, String nz, String y ) throws Exception
      {
      ( (EditText) fp.findViewById( R.id.focus_name ) ).setText( name );
      ( (EditText) fp.findViewById( R.id.focus_X ) ).setText( x );
      ( (EditText) fp.findViewById( R.id.focus_NZ ) ).setText( nz );
      ( (EditText) fp.findViewById( R.id.focus_Y ) ).setText( y );
      click( R.id.focus_Save );
      // The extra 1700 ms lets the write finish and the list and focusPoints reload before the
      // next step.
      settle( 1700 );
      }
}
