/*
 * Tests the meteo bulletin screen MeteoMain. post types the post height, pressure, temperature and
 * wind through KnpActivityTest.type; calculate builds the bulletin rows and update adjusts a
 * typed-in bulletin to the post. Save and Del write and clear the bulletin in the shared
 * preferences. saveBulletin is a public helper that computes and saves a bulletin, then destroys
 * the screen, so another test can open its own screen over the stored values.
 */
package app.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import caltaro.anote.LaunchExample;
import caltaro.note_2s4.R;

import static app.common.KnpActivityTest.type;
import static org.junit.Assert.assertEquals;

/**
 * The Meteo-11 bulletin screen. Expected rows are worked by hand from the screen's own tables:
 * post 150 m, 740 mm Hg, 10 degrees C, wind from 90 degrees at 5 m/s gives the virtual temperature
 * 283.75 K (deviation -5.15 from 288.9), pressure code 510 (-10), ground code 55; row 02 is the
 * 150 m level: wind 90 + 8.4 degrees = 16.4 -> 16, 5 * 1.6 = 8 m/s, temperature -5.47 -> 55; row 04
 * takes the 300 m departure 5.15 between the table's 5 and 6 columns: mean -5.31 -> 55.
 */
@RunWith( RobolectricTestRunner.class )
public class MeteoMainTest
   {
   /**
    * Row ids from 02 to 80, three per row in the order temperature tt, direction yy and speed ss.
    * The loops step by 3.
    */
   static final int[] ROWS_02_TO_80 = { R.id.msr02tt, R.id.msr02yy, R.id.msr02ss, R.id.msr04tt, R.id.msr04yy, R.id.msr04ss,
         R.id.msr08tt, R.id.msr08yy, R.id.msr08ss, R.id.msr12tt, R.id.msr12yy, R.id.msr12ss, R.id.msr16tt, R.id.msr16yy,
         R.id.msr16ss, R.id.msr20tt, R.id.msr20yy, R.id.msr20ss, R.id.msr24tt, R.id.msr24yy, R.id.msr24ss, R.id.msr30tt,
         R.id.msr30yy, R.id.msr30ss, R.id.msr40tt, R.id.msr40yy, R.id.msr40ss, R.id.msr50tt, R.id.msr50yy, R.id.msr50ss,
         R.id.msr60tt, R.id.msr60yy, R.id.msr60ss, R.id.msr80tt, R.id.msr80yy, R.id.msr80ss };

   static String text( MeteoMain screen, int id )
      {
      // Trims whitespace so padded field text compares equal.
      return ( (TextView) screen.findViewById( id ) ).getText().toString().trim();
      }

   static void post( MeteoMain screen, String h, String p, String t, String direction, String speed )
      {
      // An empty string leaves a field blank, which calculate reports in mp_State.
      type( screen, R.id.post_H, h );
      type( screen, R.id.post_P, p );
      type( screen, R.id.post_T, t );
      type( screen, R.id.mp_par1, direction );
      type( screen, R.id.mp_par2, speed );
      }

   /** Computes a bulletin for the post (wind from 90 degrees at the given speed) and saves it, as GrpActivityTest needs. */
   public static void saveBulletin( String windSpeed )
      {
      ActivityController<MeteoMain> controller = Robolectric.buildActivity( MeteoMain.class ).setup();
      post( controller.get(), "150", "740", "10", "90", windSpeed );
      controller.get().findViewById( R.id.mp_calculate ).performClick();
      controller.get().findViewById( R.id.post_Save ).performClick();
      // Runs pause, stop and destroy in the order Android requires for an activity closing.
      controller.pause().stop().destroy();
      }

   @Test
   public void bulletinFromThePostIsSavedReopenedAndCleared()
      {
      Context context = RuntimeEnvironment.getApplication();
      Intent started = LaunchExample.fromLauncher( R.string.lab_meteo );
      assertEquals( MeteoMain.class.getName(), started.getComponent().getClassName() );

      ActivityController<MeteoMain> controller = Robolectric.buildActivity( MeteoMain.class, started ).setup();
      MeteoMain screen = controller.get();
      // Pressure is left empty, so calculate stops and asks for it.
      post( screen, "150", "", "10", "90", "5" );
      screen.findViewById( R.id.mp_calculate ).performClick();
      assertEquals( context.getString( R.string.SelPress ), text( screen, R.id.mp_State ) );
      type( screen, R.id.post_P, "740" );
      screen.findViewById( R.id.mp_calculate ).performClick();
      // Complete input flips the screen to the bulletin page, index 1.
      assertEquals( 1, screen.flipper.getDisplayedChild() );
      assertEquals( "0150 510 55", text( screen, R.id.msr_hhhh ) + " " + text( screen, R.id.msr_ppp ) + " " + text( screen, R.id.msr_tt ) );
      assertEquals( "55 16 08 55", text( screen, R.id.msr02tt ) + " " + text( screen, R.id.msr02yy ) + " "
            + text( screen, R.id.msr02ss ) + " " + text( screen, R.id.msr04tt ) );
      screen.findViewById( R.id.post_Save ).performClick();
      SharedPreferences prefs = context.getSharedPreferences( context.getString( R.string.Pref_FileName ), 0 );
      // Row 02's direction is saved as YY0, so index 0 is row 02. The pressure code is saved as
      // MSR_PPP.
      assertEquals( "16", prefs.getString( "YY0", "" ) );
      assertEquals( "510", prefs.getString( "MSR_PPP", "" ) );

      // an edit typed after the last save is kept on close too
      type( screen, R.id.msr02ss, "20" );
      // Closing without pressing Save; the reopened screen shows 20, so closing stores the fields
      // as well.
      controller.pause().stop().destroy();
      screen = Robolectric.buildActivity( MeteoMain.class ).setup().get();
      assertEquals( "0150 55 16 20", text( screen, R.id.msr_hhhh ) + " " + text( screen, R.id.msr02tt ) + " "
            + text( screen, R.id.msr02yy ) + " " + text( screen, R.id.msr02ss ) );

      // The "x" defaults make the asserts fail if Del removed the keys instead of writing empty
      // strings.
      screen.findViewById( R.id.post_Del ).performClick();
      assertEquals( "", text( screen, R.id.msr02tt ) + text( screen, R.id.msr_ppp ) );
      assertEquals( "", prefs.getString( "TT0", "x" ) + prefs.getString( "MSR_PPP", "x" ) );
      }

   @Test
   public void enteredBulletinIsAdjustedToThePost()
      {
      MeteoMain screen = Robolectric.buildActivity( MeteoMain.class ).setup().get();
      type( screen, R.id.msr_hhhh, "0150" );
      // Gives every row temperature 02, direction 35 and speed 10.
      for ( int i = 0; i < ROWS_02_TO_80.length; i += 3 )
         {
         type( screen, ROWS_02_TO_80[i], "02" );
         type( screen, ROWS_02_TO_80[i + 1], "35" );
         type( screen, ROWS_02_TO_80[i + 2], "10" );
         }
      // With row 80's speed blank, update refuses with NoData.
      type( screen, R.id.msr80ss, "" );
      post( screen, "150", "750", "17", "90", "5" );
      screen.findViewById( R.id.mp_update ).performClick();
      assertEquals( RuntimeEnvironment.getApplication().getString( R.string.NoData ), text( screen, R.id.mp_State ) );

      type( screen, R.id.msr80ss, "10" );
      screen.findViewById( R.id.mp_update ).performClick();
      assertEquals( "", text( screen, R.id.mp_State ) );
      assertEquals( "0150 000", text( screen, R.id.msr_hhhh ) + " " + text( screen, R.id.msr_ppp ) );
      // row 02 (100 m) turns from the bulletin's 35 toward the post's wind, 15: 90 + 120 * 100 / 1000
      // degrees = 17, and 5 + 5 * 100 / 700 = 6 m/s; the empty rows above 80 take row 80, unchanged
      assertEquals( "17 06", text( screen, R.id.msr02yy ) + " " + text( screen, R.id.msr02ss ) );
      // msr300 lies above row 80, so it copies row 80 unchanged.
      assertEquals( "02 35 10", text( screen, R.id.msr300tt ) + " " + text( screen, R.id.msr300yy ) + " "
            + text( screen, R.id.msr300ss ) );
      }

   @Test
   public void pairedUnitFieldsFollowAsYouTypeWithoutLooping()
      {
      MeteoMain screen = Robolectric.buildActivity( MeteoMain.class ).setup().get();
      type( screen, R.id.post_P, "740" );
      // 740 mm Hg times 1.33322 is 986.59 in the pascal field.
      assertEquals( "986.59", text( screen, R.id.post_Pascal ) );
      // a click on the unit already chosen used to add a second watcher, and the fields then
      // rewrote each other without end (StackOverflowError)
      screen.findViewById( R.id.isMMHg ).performClick();
      screen.findViewById( R.id.isPa ).performClick();
      type( screen, R.id.post_Pascal, "1013" );
      // 1013 divided by 1.33322 is 759.8, shown as 760.
      assertEquals( "760", text( screen, R.id.post_P ) );
      screen.findViewById( R.id.isPa ).performClick();
      screen.findViewById( R.id.isMMHg ).performClick();
      type( screen, R.id.post_P, "750" );
      // 750 times 1.33322 is 999.92.
      assertEquals( "999.92", text( screen, R.id.post_Pascal ) );

      type( screen, R.id.mp_par1, "90" );
      // 90 degrees is a quarter of the 60-00 circle, so 15-00.
      assertEquals( "15-00", text( screen, R.id.WindMils_bdu ) + "-" + text( screen, R.id.WindMils_mdu ) );
      screen.findViewById( R.id.mp_isWindGrad ).performClick();
      screen.findViewById( R.id.mp_isWindMils ).performClick();
      type( screen, R.id.WindMils_bdu, "30" );
      type( screen, R.id.WindMils_mdu, "50" );
      // 30-50 is 3050 small units, and 3050 times 360 / 6000 gives 183 degrees.
      assertEquals( "183", text( screen, R.id.mp_par1 ) );
      screen.findViewById( R.id.mp_isWindMils ).performClick();
      screen.findViewById( R.id.mp_isWindGrad ).performClick();
      type( screen, R.id.mp_par1, "270" );
      // 270 degrees is three quarters of the circle, so 45-00.
      assertEquals( "45-00", text( screen, R.id.WindMils_bdu ) + "-" + text( screen, R.id.WindMils_mdu ) );
      }

   @Test
   public void aLoneMinusIsNoHeightAndNoTemperature()
      {
      MeteoMain screen = Robolectric.buildActivity( MeteoMain.class ).setup().get();
      // A lone minus in both the height and the temperature.
      post( screen, "-", "740", "-", "90", "5" );
      screen.findViewById( R.id.mp_calculate ).performClick();
      // Calculate asks for the temperature, and the height input reads 0.
      assertEquals( RuntimeEnvironment.getApplication().getString( R.string.SelTmp ), text( screen, R.id.mp_State ) );
      assertEquals( "0", text( screen, R.id.post_H ) );
      }
   }
