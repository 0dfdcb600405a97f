package caltaro.anote;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import app.common.MeteoMainTest;
import caltaro.note_2s4.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The corrections table: the bulletin is made by MeteoMain for a post with the wind from 90
 * degrees (MeteoMainTest.saveBulletin), the fire position is stored as Fireposition stores it.
 */
@RunWith( RobolectricTestRunner.class )
public class GrpActivityTest
   {
   Context context;

   @Before
   public void setUp()
      {
      // Robolectric gives each test a fresh application, so preferences written in one test do not
      // reach the next.
      context = RuntimeEnvironment.getApplication();
      }

   void storeFirePosition()
      {
      // commit() writes synchronously, so the values are in place before the activity reads them
      // during setup().
      context.getSharedPreferences( context.getString( R.string.Pref_FileName ), 0 ).edit()
            .putString( "FP_X", "6170000" ).putString( "FP_NZ", "7" ).putString( "FP_Y", "412000" )
            .putString( "FP_ON", "16" ).putString( "FP_NAME", "OP1" ).putString( "FP_TZ", "15" )
            .putString( "FP_OTKLV", "0" ).commit();
      }

   /** Opens the screen, picks projectile and charge, types direction, start and step, and calculates. */
   GrpActivity calculate( int projectile, int charge, String bdu, String start )
      {
      // setup() takes the activity through create, start and resume.
      GrpActivity screen = Robolectric.buildActivity( GrpActivity.class ).setup().get();
      screen.snarSpinner.setSelection( projectile );
      // Spinner selection callbacks are posted to the main looper; idling here runs the
      // projectile's callback before the charge is set.
      Shadows.shadowOf( Looper.getMainLooper() ).idle();
      screen.zarSpinner.setSelection( charge );
      ( (EditText) screen.findViewById( R.id.grp_bdu ) ).setText( bdu );
      ( (EditText) screen.findViewById( R.id.grp_start ) ).setText( start );
      // The rows are read straight after the click, so the whole series must be calculated within
      // it.
      screen.findViewById( R.id.grp_Calculate ).performClick();
      return screen;
      }

   static String row( GrpActivity screen, int i )
      {
      // A message row puts its text in deltaDItems and leaves deltaAzItems empty, hence the
      // trailing space in the expected strings.
      return screen.distanceItems.get( i ) + " " + screen.deltaDItems.get( i ) + " " + screen.deltaAzItems.get( i );
      }

   /**
    * Shell, charge 4 (V0 300 m/s, k = 9.6e-5 1/m), fire at 16-00 (east in the 64-00 ring). At
    * 2400 m: T = (e^(kD) - 1) / (k V0) = 9.0 s, lag T - D / V0 = 1.0 s, apex g T^2 / 8 = 99 m, so
    * the ground and row 02 hold: wind 8 m/s from 16 (96 degrees) is 7.96 m/s against the fire, -8 m;
    * air density (1 - 10 / 750) / (1 - 5 / 288.9) = 1.004, -1.4 m; the correction is +9 m. Three
    * times the wind gives +25 m.
    */
   @Test
   public void correctionsForTenDistancesFollowTheWind()
      {
      storeFirePosition();
      MeteoMainTest.saveBulletin( "5" );
      // Charge index 5 is the charge whose figures the method comment works out.
      GrpActivity screen = calculate( 1, 5, "16", "600" );
      for ( int i = 0; i < 10; i++ )
         assertEquals( "D:" + ( 600 + 200 * i ) + "м", screen.distanceItems.get( i ) );
      assertEquals( "D:2400м dD:9м dAz:0", row( screen, 9 ) );
      // the series stops at the first distance beyond the charge's reach
      int last = screen.distanceItems.size() - 1;
      // 9400 = 600 + 200 * 44: the series holds 45 rows, the last one the first step past reach.
      assertEquals( "D:9400м Beyond the range of the charge ", row( screen, last ) );
      String[] calm = new String[10];
      for ( int i = 0; i < 10; i++ )
         calm[i] = row( screen, i );

      // The bulletin with three times the wind; the loop below leaves row 0 (600 m) uncompared.
      MeteoMainTest.saveBulletin( "15" );
      screen = calculate( 1, 5, "16", "600" );
      assertEquals( "D:2400м dD:25м dAz:1", row( screen, 9 ) );
      for ( int i = 1; i < 10; i++ )
         assertNotEquals( calm[i], row( screen, i ) );
      }

   @Test
   public void wrongInputShowsItsMessage()
      {
      GrpActivity screen = Robolectric.buildActivity( GrpActivity.class ).setup().get();
      // Without a stored fire position the screen shows its message and disables Calculate.
      assertEquals( context.getString( R.string.noFP_data ), ( (TextView) screen.findViewById( R.id.grp_Ball ) ).getText().toString() );
      assertFalse( screen.findViewById( R.id.grp_Calculate ).isEnabled() );

      storeFirePosition();
      // Index 0 on both spinners gives the first ErrRU message.
      calculate( 0, 0, "16", "600" );
      assertEquals( context.getResources().getStringArray( R.array.ErrRU )[0], ShadowToast.getTextOfLatestToast() );
      // 65 is past the 64-00 ring: a toast, and no rows are listed.
      screen = calculate( 1, 1, "65", "600" );
      assertEquals( context.getString( R.string.SelectAzimut ), ShadowToast.getTextOfLatestToast() );
      assertEquals( 0, screen.distanceItems.size() );
      // no bulletin saved: one row with its message, and the series stops
      screen = calculate( 1, 1, "16", "600" );
      assertEquals( "D:600м No meteo bulletin ", row( screen, 0 ) );
      assertEquals( 1, screen.distanceItems.size() );

      MeteoMainTest.saveBulletin( "5" );
      // a distance too short is listed with its message and the next ones are computed
      screen = calculate( 1, 1, "16", "50" );
      assertEquals( "D:50м The distance is too short ", row( screen, 0 ) );
      // Row 1 is 250 m (50 + 200), and it carries a computed dD.
      assertTrue( screen.deltaDItems.get( 1 ).startsWith( context.getString( R.string.deltaD ) ) );
      // the fixed round hides the charge spinner; it used to ask for a charge nobody could pick
      screen = calculate( 4, 0, "16", "600" );
      assertEquals( "D:600м", screen.distanceItems.get( 0 ) );
      // an empty direction is taken as 0-00: the 8 m/s from 96 degrees now drifts the shell 7.9 m
      // to the left at 2400 m, 3 mils to correct
      screen = calculate( 1, 5, "", "600" );
      assertTrue( row( screen, 9 ), row( screen, 9 ).endsWith( "dAz:3" ) );
      }

   @Test
   public void openedFromTheLauncherMenu()
      {
      // lab_trg6 is the caption of the menu button that opens this screen.
      Intent started = LaunchExample.fromLauncher( R.string.lab_trg6 );
      assertEquals( GrpActivity.class.getName(), started.getComponent().getClassName() );
      }
   }
