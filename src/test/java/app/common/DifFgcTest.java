package app.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import caltaro.anote.LaunchExample;
import caltaro.note_2s4.R;

import static app.common.MainTrgTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith( RobolectricTestRunner.class )
public class DifFgcTest
   {
   final Context context = RuntimeEnvironment.getApplication();

   /** Opens the measurement dialog, types direction, angle and distance and presses Write. */
   static AlertDialog measure( Dif_FGC a, String dirBdu, String dirMdu, String ugmBdu, String ugmMdu, String distance )
      {
      // The input fields belong to the dialog, so they are filled only after it is shown.
      a.findViewById( R.id.trg8_pgz ).performClick();
      AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
      a.dirDegreesInput.setText( dirBdu );
      a.dirMinutesInput.setText( dirMdu );
      a.ugmDegreesInput.setText( ugmBdu );
      a.ugmMinutesInput.setText( ugmMdu );
      a.distanceInput.setText( distance );
      dialog.getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
      // Runs what the button posted before the result is read.
      shadowOf( Looper.getMainLooper() ).idle();
      return dialog;
      }

   @Test
   public void threeMeasurementsAreAveragedAndOneIsDeleted() throws Exception
      {
      // one post P1 at X 5500000, zone 7, Y 300000, H 100; 60-00 ring; base direction 0 (north)
      context.getSharedPreferences( context.getString( R.string.Pref_FileName ), Context.MODE_PRIVATE ).edit()
            .putInt( context.getString( R.string.PrefBDU ), 1 ).putInt( "Keep_KNP", 1 )
            .putString( "KNP_NAME0", "P1" ).putString( "KNP_X0", "5500000" ).putString( "KNP_Z0", "7" )
            .putString( "KNP_Y0", "300000" ).putString( "KNP_H0", "100" ).commit();
      Dif_FGC a = Robolectric.buildActivity( Dif_FGC.class ).setup().get();
      // Position 1, not 0, selects P1.
      a.knpSpinner.setSelection( 1 );
      shadowOf( Looper.getMainLooper() ).idle();

      // a forgotten distance is refused and the dialog stays open
      AlertDialog dialog = measure( a, "1", "00", "0", "00", "" );
      // The measurement is refused with a toast.
      assertEquals( context.getString( R.string.SelectD ), ShadowToast.getTextOfLatestToast() );
      assertTrue( dialog.isShowing() );
      dialog.dismiss();

      // By hand: 01-00 (6 deg) and 59-00 (354 deg) at 1000 m lie at dX 994.5, dY +-104.5; 00-00 at
      // 1200 m with an angle of 00-10 lies at dX 1200, 1200*sin(0.6 deg) = 12.6 m above the post.
      // The group's centre is midway between its flanks (dY 0) and between its nearest and
      // farthest points (dX (994.5+1200)/2 = 1097); depth 1200-994.5 = 205 m; H (100+100+112)/3.
      // The width is seen from a point 9000 m behind the mean, with the flank directions rounded
      // to whole DU: 2 * 8932 m * sin(11 DU) = 205 m (209 m unrounded).
      measure( a, "1", "00", "0", "00", "1000" );
      measure( a, "59", "00", "0", "00", "1000" );
      measure( a, "0", "00", "0", "10", "1200" );
      assertEquals( 3, a.listView.getCount() );
      a.findViewById( R.id.fgc_Calc ).performClick();
      LaunchExample.savePng( a, "target/dif_fgc.png" );
      assertEquals( 5501097, Integer.parseInt( text( a, R.id.trg8_X ) ), 2 );
      assertEquals( "07", text( a, R.id.trg8_NZ ) );
      assertEquals( 300000, Integer.parseInt( text( a, R.id.trg8_Y ) ), 1 );
      // (100 + 100 + 112.6) / 3 = 104.2, shown as 104.
      assertEquals( "104", text( a, R.id.trg8_H ) );
      assertEquals( 205, Integer.parseInt( text( a, R.id.trg8_F ) ), 1 );
      assertEquals( 205, Integer.parseInt( text( a, R.id.trg8_G ) ), 1 );

      // the third row is checked and deleted: the two 1000 m points give dX 994.5, no depth
      ( (CheckBox) a.listView.getChildAt( 2 ).findViewById( R.id.lv_chBox ) ).performClick();
      a.findViewById( R.id.fgc_Del ).performClick();
      assertEquals( 2, a.listView.getCount() );
      a.findViewById( R.id.fgc_Calc ).performClick();
      assertEquals( 5500994, Integer.parseInt( text( a, R.id.trg8_X ) ), 2 );
      assertEquals( 300000, Integer.parseInt( text( a, R.id.trg8_Y ) ), 1 );
      assertEquals( "100", text( a, R.id.trg8_H ) );
      assertEquals( 0, Integer.parseInt( text( a, R.id.trg8_G ) ), 1 );

      a.findViewById( R.id.fgc_Save ).performClick();
      Intent sent = shadowOf( a ).getNextStartedActivity();
      assertEquals( MainTrg.class.getName(), sent.getComponent().getClassName() );
      assertEquals( text( a, R.id.trg8_X ), sent.getStringExtra( "X_to_List" ) );
      assertEquals( text( a, R.id.trg8_Y ), sent.getStringExtra( "Y_to_List" ) );
      assertEquals( "07", sent.getStringExtra( "NZ_to_List" ) );
      assertEquals( text( a, R.id.trg8_F ), sent.getStringExtra( "F_to_List" ) );
      // The northern hemisphere is sent as 0.
      assertEquals( 0, sent.getIntExtra( "Hemi_to_List", -1 ) );
      }

   @Test
   public void rowsPastTheListCapacityCanBeDeleted()
      {
      context.getSharedPreferences( context.getString( R.string.Pref_FileName ), Context.MODE_PRIVATE ).edit()
            .putInt( "Keep_KNP", 1 ).putString( "KNP_NAME0", "P1" ).putString( "KNP_X0", "5500000" )
            .putString( "KNP_Z0", "7" ).putString( "KNP_Y0", "300000" ).commit();
      Dif_FGC a = Robolectric.buildActivity( Dif_FGC.class ).setup().get();
      a.knpSpinner.setSelection( 1 );
      // 26 shots with directions 01-10 to 01-35. After the first is deleted, 01-11 leads and 25
      // rows remain.
      for ( int i = 0; i < 26; i++ )
         measure( a, "1", "" + ( 10 + i ), "0", "00", "1000" );
      ( (CheckBox) a.listView.getChildAt( 0 ).findViewById( R.id.lv_chBox ) ).performClick();
      a.findViewById( R.id.fgc_Del ).performClick();
      assertEquals( 25, a.listView.getCount() );
      assertEquals( "DU 01-11", a.directionLines.get( 0 ) );
      }

   @Test
   public void ticksStayWithTheirRowsWhenTheListScrolls()
      {
      context.getSharedPreferences( context.getString( R.string.Pref_FileName ), Context.MODE_PRIVATE ).edit()
            .putInt( "Keep_KNP", 1 ).putString( "KNP_NAME0", "P1" ).putString( "KNP_X0", "5500000" )
            .putString( "KNP_Z0", "7" ).putString( "KNP_Y0", "300000" ).commit();
      Dif_FGC a = Robolectric.buildActivity( Dif_FGC.class ).setup().get();
      a.knpSpinner.setSelection( 1 );
      for ( int i = 0; i < 20; i++ )
         measure( a, "1", "" + ( 10 + i ), "0", "00", "1000" );
      // 20 rows, enough to scroll, so a tick must stay with its row and not with a reused view.
      KnpActivityTest.tickFirstAndScroll( a.listView, R.id.lv_chBox, 15 );
      }
   }
