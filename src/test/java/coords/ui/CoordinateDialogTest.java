/*
 * Drives the coordinate dialogs through Robolectric on a real MainActivity. Each test fills a
 * dialog's fields by view id and presses its buttons. It then reads back three things: the result
 * label, the translucent red background that marks a rejected field, and the target widgets the
 * dialog was bound to. openHost runs before each test and makes fresh target widgets that are
 * never attached to a layout, so every test starts from empty targets. click idles the main looper
 * after each press, so work the dialog posts has run before anything is checked.
 */
package coords.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.navmap.MapPointDialog;
import caltaro.anote.MainActivity;
import caltaro.note_2s4.R;

/**
 * The three coordinate dialogs opened from a running activity, writing into target fields as
 * MainTrg and Fireposition bind them.
 */
@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class CoordinateDialogTest
   {
   /**
    * Rebuilt by openHost for each test. The dialogs use it as their context, and the WGS result
    * changes with the SysKrd value written to its shared preferences.
    */
   MainActivity host;
   /**
    * Stand-alone target fields. A dialog reaches them only through bindOutputs or setTargets.
    */
   EditText x, zone, y;
   /**
    * Its adapter comes from R.array.HemiS. The tests read only its selected position: 1 after a
    * southern UTM save and 0 after the CK-42 save.
    */
   Spinner hemisphere;

   @Before
   public void openHost()
      {
      // setup() takes the activity through create, start and resume, so it serves as a started
      // context for dialogs and for the input method service.
      host = Robolectric.buildActivity( MainActivity.class ).setup().get();
      x = new EditText( host );
      zone = new EditText( host );
      y = new EditText( host );
      hemisphere = new Spinner( host );
      // The adapter gives the spinner items, so a position selected by a dialog's Save can be read
      // back.
      hemisphere.setAdapter( ArrayAdapter.createFromResource( host, R.array.HemiS, android.R.layout.simple_spinner_item ) );
      }

   /**
    * setText runs the field's text watchers at once. Work they post waits for a looper idle, which
    * is why the MGRS zone check idles after typing.
    */
   static void type( Dialog dialog, int id, String text )
      {
      ( (EditText) dialog.findViewById( id ) ).setText( text );
      }

   /**
    * Presses the view and then idles the main looper so posted work has finished. A resultId of 0
    * skips the read and returns the empty string; otherwise the label's current text is returned,
    * for example the UTM line after wgs_Convert.
    */
   static String click( Dialog dialog, int id, int resultId )
      {
      dialog.findViewById( id ).performClick();
      shadowOf( Looper.getMainLooper() ).idle();
      return resultId == 0 ? "" : ( (TextView) dialog.findViewById( resultId ) ).getText().toString();
      }

   /**
    * The cast holds only while the background is a plain ColorDrawable, as it is at every call
    * here, each made after the field was flagged.
    */
   static int background( Dialog dialog, int id )
      {
      return ( (ColorDrawable) dialog.findViewById( id ).getBackground() ).getColor();
      }

   /** UTM: 33.4487 S 70.6694 W (Santiago) = 19 S, E 344837, N 6297722; then CK-42 (SysKrd 1); bad input flagged. */
   @Test
   public void wgsDialogFillsUtmAndSk42Fields()
      {
      // commit writes SysKrd 2 before the dialog is built; with this value Convert produces the
      // UTM line asserted below.
      host.getSharedPreferences( host.getString( R.string.Pref_FileName ), Context.MODE_PRIVATE ).edit().putInt( "SysKrd", 2 ).commit();
      WgsConvertDialog wgs = new WgsConvertDialog( host, true, 1080 );
      // Targets are bound here in the order x, zone, y, hemisphere; MgrsConvertDialog.setTargets
      // takes x, y, zone, hemisphere instead.
      wgs.bindOutputs( x, zone, y, hemisphere );
      wgs.showDialog();
      Dialog dialog = ShadowDialog.getLatestDialog();
      // With both fields empty, Convert flags the latitude field.
      click( dialog, R.id.wgs_Convert, 0 );
      assertEquals( Color.argb( 80, 255, 0, 0 ), background( dialog, R.id.wgs_Lat ) );
      type( dialog, R.id.wgs_Lat, "-33.4487" );
      // -270 lies beyond -180, so the next Convert flags the longitude field.
      type( dialog, R.id.wgs_Lng, "-270" );
      click( dialog, R.id.wgs_Convert, 0 );
      assertEquals( Color.argb( 80, 255, 0, 0 ), background( dialog, R.id.wgs_Lng ) );
      type( dialog, R.id.wgs_Lng, "-70.6694" );
      // The label lists northing, then easting, then zone number and letter; the same numbers
      // reach the bound fields on Save.
      assertEquals( "UTM\nN:6297722  E:344837  19S", click( dialog, R.id.wgs_Convert, R.id.wgs_Rez ) );
      click( dialog, R.id.wgs_Save, 0 );
      // Save writes the northing into x, the zone number into zone and the easting into y, and
      // selects position 1 for the southern point.
      assertEquals( "6297722 19 344837 1", x.getText() + " " + zone.getText() + " " + y.getText() + " " + hemisphere.getSelectedItemPosition() );

      // The same dialog object, shown again after SysKrd changes to 1, converts to CK-42.
      host.getSharedPreferences( host.getString( R.string.Pref_FileName ), Context.MODE_PRIVATE ).edit().putInt( "SysKrd", 1 ).commit();
      wgs.showDialog();
      dialog = ShadowDialog.getLatestDialog();
      type( dialog, R.id.wgs_Lat, "55.7500426" );
      type( dialog, R.id.wgs_Lng, "37.6148258" );
      // The CK-42 zone is written with two digits, 07, both in the label and in the zone field.
      assertEquals( "CK-42\nX:6181703 Y: 07 413137", click( dialog, R.id.wgs_Convert, R.id.wgs_Rez ) );
      click( dialog, R.id.wgs_Save, 0 );
      // The hemisphere goes from 1 back to 0 with this save.
      assertEquals( "6181703 07 413137 0", x.getText() + " " + zone.getText() + " " + y.getText() + " " + hemisphere.getSelectedItemPosition() );
      }

   /**
    * A lone decimal point in either field is flagged like any bad value (the map's point dialog
    * too); Exit and Save close the window for good and leave the keyboard hidden, whether it was
    * shown or not.
    */
   @Test
   public void wgsDialogsFlagUnparsableTextAndCloseWithTheKeyboardHidden()
      {
      // Robolectric's shadow of this manager tracks whether soft input is shown.
      InputMethodManager keyboard = (InputMethodManager) host.getSystemService( Context.INPUT_METHOD_SERVICE );
      WgsConvertDialog wgs = new WgsConvertDialog( host, true, 1080 );
      wgs.bindOutputs( x, zone, y, hemisphere );
      wgs.showDialog();
      Dialog dialog = ShadowDialog.getLatestDialog();
      // A lone point is text but not a number; Convert must flag it rather than fail.
      type( dialog, R.id.wgs_Lat, "." );
      click( dialog, R.id.wgs_Convert, 0 );
      assertEquals( Color.argb( 80, 255, 0, 0 ), background( dialog, R.id.wgs_Lat ) );
      type( dialog, R.id.wgs_Lat, "55.75" );
      // -. is a sign and a point with no digits, in the longitude field.
      type( dialog, R.id.wgs_Lng, "-." );
      click( dialog, R.id.wgs_Convert, 0 );
      assertEquals( Color.argb( 80, 255, 0, 0 ), background( dialog, R.id.wgs_Lng ) );
      // Exit is checked with the keyboard never shown: the window is dismissed and soft input
      // stays hidden.
      click( dialog, R.id.wgs_Exit, 0 );
      assertTrue( shadowOf( dialog ).hasBeenDismissed() );
      assertFalse( shadowOf( keyboard ).isSoftInputVisible() );

      wgs.showDialog();
      dialog = ShadowDialog.getLatestDialog();
      // Shows soft input on the latitude field, so Save has a visible keyboard to hide.
      keyboard.showSoftInput( dialog.findViewById( R.id.wgs_Lat ), 0 );
      click( dialog, R.id.wgs_Save, 0 );
      assertTrue( shadowOf( dialog ).hasBeenDismissed() );
      assertFalse( shadowOf( keyboard ).isSoftInputVisible() );

      // MapPointDialog uses the same wgs_ view ids, so the same helpers drive it.
      new MapPointDialog( host, true, 1080 ).open();
      dialog = ShadowDialog.getLatestDialog();
      type( dialog, R.id.wgs_Lat, "." );
      click( dialog, R.id.wgs_Convert, 0 );
      assertEquals( Color.argb( 80, 255, 0, 0 ), background( dialog, R.id.wgs_Lat ) );
      click( dialog, R.id.wgs_Exit, 0 );
      assertTrue( shadowOf( dialog ).hasBeenDismissed() );
      assertFalse( shadowOf( keyboard ).isSoftInputVisible() );
      }

   /** 55H BT 73741 96489 (Flinders Peak) = 55 S, E 273741, N 5796489; an empty or too large zone is flagged. */
   @Test
   public void mgrsDialogFillsUtmFields()
      {
      MgrsConvertDialog mgrs = new MgrsConvertDialog( host, true, 1080 );
      mgrs.setTargets( x, y, zone, hemisphere );
      mgrs.showDialog();
      Dialog dialog = ShadowDialog.getLatestDialog();
      // With the form empty, the zone number field is the one flagged.
      click( dialog, R.id.mgrs_Convert, 0 );
      assertEquals( Color.argb( 80, 255, 0, 0 ), background( dialog, R.id.mgrs_z1 ) );
      // 61 is past the last zone, 60. After the looper runs, the field is cut back to 6 and stays
      // flagged.
      type( dialog, R.id.mgrs_z1, "61" );
      shadowOf( Looper.getMainLooper() ).idle();
      assertEquals( "6", ( (EditText) dialog.findViewById( R.id.mgrs_z1 ) ).getText().toString() );
      assertEquals( Color.argb( 80, 255, 0, 0 ), background( dialog, R.id.mgrs_z1 ) );
      type( dialog, R.id.mgrs_z1, "55" );
      // Lower-case band and square letters are accepted.
      type( dialog, R.id.mgrs_z2, "h" );
      type( dialog, R.id.mgrs_SquareID, "bt" );
      type( dialog, R.id.mgrs_E, "73741" );
      type( dialog, R.id.mgrs_N, "96489" );
      // This label puts easting before zone and northing, unlike the WGS dialog's northing-first
      // line.
      assertEquals( "UTM   E:273741 55S   N:5796489", click( dialog, R.id.mgrs_Convert, R.id.mgrs_Rez ) );
      click( dialog, R.id.mgrs_Save, 0 );
      // Because the targets were bound as x, y, zone, x still gets the northing and y the easting.
      assertEquals( "5796489 55 273741 1", x.getText() + " " + zone.getText() + " " + y.getText() + " " + hemisphere.getSelectedItemPosition() );
      }

   /** 10 mils (of 6000) on a 2 m target is 2 / tan(2π·10/6000) = 191 m; an empty or too small angle is flagged. */
   @Test
   public void opticRangeDialogFillsDistance()
      {
      TextView distance = new TextView( host );
      // distance receives the result as well as the dialog's own label.
      new OpticRangeDialog( host, 1080, 1920, distance, 60 ).showDialog();
      Dialog dialog = ShadowDialog.getLatestDialog();
      click( dialog, R.id.WGT_Calc, 0 );
      // This dialog flags with argb 120, 250, 0, 0, a different red from the coordinate dialogs.
      assertEquals( Color.argb( 120, 250, 0, 0 ), background( dialog, R.id.WGT_mils ) );
      // 0.01 parses but is flagged as too small; height 2 is valid, so only the angle can be at
      // fault.
      type( dialog, R.id.WGT_mils, "0.01" );
      type( dialog, R.id.WGT_H, "2" );
      click( dialog, R.id.WGT_Calc, 0 );
      assertEquals( Color.argb( 120, 250, 0, 0 ), background( dialog, R.id.WGT_mils ) );
      type( dialog, R.id.WGT_mils, "10" );
      // 2π·10/6000 ≈ 0.0104720 rad and its tan ≈ 0.0104724, so 2 / 0.0104724 ≈ 190.98. This shows
      // as 191, so the value is rounded, not cut.
      assertEquals( "191", click( dialog, R.id.WGT_Calc, R.id.WGT_res ) );
      assertEquals( "191", distance.getText().toString() );
      }
   }
