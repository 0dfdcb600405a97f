/*
 * Robolectric tests of the AzSvetilo azimuth screen. open() stores the coordinate system under
 * "SysKrd", builds the screen and types a fixed date and a time of 9:00. Each test picks an input
 * form with modeSpinner and a luminary with svetiloSpinner, then types coordinates. azimuth()
 * presses Calculate and turns the degrees-minutes-seconds text of trg10_az into decimal degrees.
 * The tests check that decimal, degree-minute-second and grid input give the same Sun azimuth, how
 * signs near zero are handled, the Polaris and Moon results, validation messages in trg10_state,
 * and the launcher start.
 */
package app.common;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import caltaro.anote.LaunchExample;
import caltaro.note_2s4.R;
import coords.ui.GeoConverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The luminary azimuth at Moscow (55.75 N, 37.62 E) on 21 June 2024; the references are the NOAA
 * solar formulas (Sun 166.63 deg at 09:00 UTC) and Meeus' lunar series (Moon 162.6 deg at 20:00 UTC).
 */
@RunWith( RobolectricTestRunner.class )
public class AzSvetiloTest
   {
   Context context;

   @Before
   public void setUp()
      {
      context = RuntimeEnvironment.getApplication();
      }

   AzSvetilo open( int coordSystem )
      {
      // The value is written with commit before the activity is built, so it is already stored
      // when the screen starts.
      context.getSharedPreferences( context.getString( R.string.Pref_FileName ), 0 ).edit()
            .putInt( "SysKrd", coordSystem ).commit();
      AzSvetilo screen = Robolectric.buildActivity( AzSvetilo.class ).setup().get();
      type( screen, R.id.trg10_DD, "21" );
      type( screen, R.id.trg10_MM, "6" );
      type( screen, R.id.trg10_GGGG, "2024" );
      type( screen, R.id.trg10_HH, "9" );
      type( screen, R.id.trg10_Min, "0" );
      return screen;
      }

   void type( AzSvetilo screen, int id, String text )
      {
      ( (EditText) screen.findViewById( id ) ).setText( text );
      }

   /** Calculates and reads the azimuth in degrees from the result line. */
   double azimuth( AzSvetilo screen )
      {
      screen.findViewById( R.id.trg10_BtCalculate ).performClick();
      String text = ( (TextView) screen.findViewById( R.id.trg10_az ) ).getText().toString();
      // Degrees, minutes and seconds with decimals. For example, 166° 37' 48.0'' gives 166 + 37/60
      // + 48/3600 = 166.63.
      Matcher m = Pattern.compile( "(\\d+)° (\\d+)' ([\\d.]+)''" ).matcher( text );
      // The whole text is the failure message, so an unexpected format is shown.
      assertTrue( text, m.find() );
      return Integer.parseInt( m.group( 1 ) ) + Integer.parseInt( m.group( 2 ) ) / 60.0
            + Double.parseDouble( m.group( 3 ) ) / 3600;
      }

   String state( AzSvetilo screen )
      {
      return ( (TextView) screen.findViewById( R.id.trg10_state ) ).getText().toString();
      }

   @Test
   public void sunAzimuthIsTheSameInEachInputForm()
      {
      AzSvetilo screen = open( 0 );
      // Mode 2 takes the decimal-degree fields. Idling the main looper lets the spinner's
      // selection reach the screen before typing.
      screen.modeSpinner.setSelection( 2 );
      Shadows.shadowOf( android.os.Looper.getMainLooper() ).idle();
      type( screen, R.id.trg10_latDegre3, "55.75" );
      type( screen, R.id.trg10_longDegre3, "37.62" );
      assertEquals( 166.63, azimuth( screen ), 0.1 );
      // In this mode the az_topo1 row is collapsed to zero height.
      assertEquals( 0f, ( (LinearLayout) screen.findViewById( R.id.az_topo1 ) ).getLayoutParams().height, 0 );

      // Mode 1 takes degrees, minutes and seconds: 55° 45' is 55.75, and 37° 37' 12'' is 37 +
      // 0.6167 + 0.0033 = 37.62, so the result must match. Latitude seconds are not typed.
      screen.modeSpinner.setSelection( 1 );
      type( screen, R.id.trg10_latDegre, "55" );
      type( screen, R.id.trg10_latMin, "45" );
      type( screen, R.id.trg10_longDegre, "37" );
      type( screen, R.id.trg10_longMin, "37" );
      type( screen, R.id.trg10_longSek, "12" );
      assertEquals( 166.63, azimuth( screen ), 0.1 );

      // grid input in SK-42 and in WGS-84 Gauss-Krueger, made by the app's own converter
      for ( int system = 0; system < 2; system++ )
         {
         // The third argument is true only on the first pass, matching the system that
         // open(system) stores.
         GeoConverter grid = new GeoConverter( 55.75, 37.62, system == 0, 0, 0 );
         grid.computeCoordinates();
         // No mode is selected on the fresh screen, so the grid fields are read in its starting
         // mode.
         screen = open( system );
         type( screen, R.id.trg10_X1, "" + grid.northing );
         type( screen, R.id.trg10_NZ1, "" + grid.zone );
         type( screen, R.id.trg10_Y1, "" + grid.easting );
         assertEquals( 166.63, azimuth( screen ), 0.1 );
         // The heading is 166, not 167, so it drops the fraction of 166.63 rather than rounding
         // it.
         assertEquals( 166, screen.astroImage.heading );
         }
      }

   @Test
   public void zeroDegreesWithMinutesKeepTheirHemisphere()
      {
      AzSvetilo screen = open( 0 );
      screen.modeSpinner.setSelection( 2 );
      Shadows.shadowOf( android.os.Looper.getMainLooper() ).idle();
      type( screen, R.id.trg10_latDegre3, "0.5" );
      type( screen, R.id.trg10_longDegre3, "0.5" );
      // These two decimal results are the references for the degree-minute entries below.
      double north = azimuth( screen );
      type( screen, R.id.trg10_latDegre3, "-0.5" );
      type( screen, R.id.trg10_longDegre3, "-0.5" );
      double south = azimuth( screen );

      // 0 deg 30 min is the same place; only a typed minus puts it south and west
      screen.modeSpinner.setSelection( 1 );
      // 0° 30' equals 0.5, so this must give the northern result.
      type( screen, R.id.trg10_latDegre, "0" );
      type( screen, R.id.trg10_latMin, "30" );
      type( screen, R.id.trg10_longDegre, "0" );
      type( screen, R.id.trg10_longMin, "30" );
      assertEquals( north, azimuth( screen ), 0.01 );
      // "-0" has the same numeric value as "0", so the southern result can only come from the
      // minus sign in the text.
      type( screen, R.id.trg10_latDegre, "-0" );
      type( screen, R.id.trg10_longDegre, "-0" );
      assertEquals( south, azimuth( screen ), 0.01 );
      // a lone minus is no latitude
      type( screen, R.id.trg10_latDegre, "-" );
      screen.findViewById( R.id.trg10_BtCalculate ).performClick();
      assertEquals( context.getString( R.string.SelectLatit ), state( screen ) );
      }

   @Test
   public void polarisIsNearNorthAndTheMoonCanBeChosen()
      {
      AzSvetilo screen = open( 0 );
      screen.modeSpinner.setSelection( 2 );
      type( screen, R.id.trg10_latDegre3, "55.75" );
      type( screen, R.id.trg10_longDegre3, "37.62" );
      screen.svetiloSpinner.setSelection( 1 );
      double polaris = azimuth( screen );
      // Polaris may fall on either side of the 0/360 wrap, so both ends within 2 degrees are
      // accepted.
      assertTrue( "" + polaris, polaris > 358 || polaris < 2 );
      screen.svetiloSpinner.setSelection( 2 );
      type( screen, R.id.trg10_HH, "20" );
      // The Moon is checked at 20:00 with a 1-degree tolerance.
      assertEquals( 162.6, azimuth( screen ), 1.0 );
      }

   @Test
   public void wrongInputShowsItsMessage()
      {
      AzSvetilo screen = open( 0 );
      screen.modeSpinner.setSelection( 1 );
      type( screen, R.id.trg10_latDegre, "55" );
      // 75 minutes is out of range, so the latitude is refused and the azimuth line stays empty.
      type( screen, R.id.trg10_latMin, "75" );
      type( screen, R.id.trg10_longDegre, "37" );
      screen.findViewById( R.id.trg10_BtCalculate ).performClick();
      assertEquals( context.getString( R.string.SelectLatit ), state( screen ) );
      assertEquals( "", ( (TextView) screen.findViewById( R.id.trg10_az ) ).getText().toString() );

      // Each step corrects the previous bad field first, so only the newly wrong field can cause
      // the message.
      type( screen, R.id.trg10_latMin, "45" );
      type( screen, R.id.trg10_Min, "61" );
      screen.findViewById( R.id.trg10_BtCalculate ).performClick();
      assertEquals( context.getString( R.string.SelectMin ), state( screen ) );

      type( screen, R.id.trg10_Min, "0" );
      type( screen, R.id.trg10_DD, "32" );
      screen.findViewById( R.id.trg10_BtCalculate ).performClick();
      assertEquals( context.getString( R.string.SelectDD ), state( screen ) );

      type( screen, R.id.trg10_DD, "21" );
      type( screen, R.id.trg10_GGGG, "2026" );
      screen.findViewById( R.id.trg10_BtCalculate ).performClick();
      assertEquals( context.getString( R.string.NoDataGGGG ), state( screen ) );
      }

   @Test
   public void openedFromTheLauncherOnAFreshInstallNamesSk42()
      {
      Intent started = LaunchExample.fromLauncher( R.string.lab_trg10 );
      assertEquals( AzSvetilo.class.getName(), started.getComponent().getClassName() );
      // a fresh install names SK-42, the system MainTrg and the settings screen take
      AzSvetilo screen = Robolectric.buildActivity( AzSvetilo.class, started ).setup().get();
      // The ring line is the short system name and the angle unit, joined by two spaces.
      assertEquals( context.getString( R.string.SK42_short ) + "  " + context.getString( R.string.Mil6400 ),
            ( (TextView) screen.findViewById( R.id.trg10_Ring ) ).getText().toString() );
      assertEquals( 1, Robolectric.buildActivity( MainTrg.class ).setup().get().coordSystem );
      }
   }
