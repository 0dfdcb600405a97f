/*
 * Robolectric tests of the GPS screen, driven through ShadowLocationManager with the GPS provider
 * switched on in setUp. withFix() grants location permission, presses Get, sees the waiting
 * message and delivers a simulated fix. The tests compare the shown grid and geographic text with
 * the app's GeoConverter for the same point. They also check that closing the screen drops its
 * location request, and that the hand-over buttons send the shown values to Fireposition,
 * KnpActivity and AzSvetilo, which fill their fields from them. Messages for a missing permission
 * and a disabled provider are covered as well.
 */
package app.common;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import caltaro.anote.Fireposition;
import caltaro.note_2s4.R;
import coords.ui.GeoConverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith( RobolectricTestRunner.class )
public class GPSTest
   {
   Application app;
   ShadowLocationManager locations;

   @Before
   public void setUp()
      {
      app = RuntimeEnvironment.getApplication();
      locations = shadowOf( (LocationManager) app.getSystemService( LocationManager.class ) );
      // The provider is on by default, so Get goes ahead. Only the last test switches it off.
      locations.setProviderEnabled( LocationManager.GPS_PROVIDER, true );
      }

   String text( GPS screen, int id )
      {
      return ( (TextView) screen.findViewById( id ) ).getText().toString();
      }

   /** Starts the screen, presses Get and delivers a fix at 50.45 N, 30.52 E, 180 m. */
   GPS withFix()
      {
      // Permission is granted before the screen is built and before Get is pressed.
      shadowOf( app ).grantPermissions( Manifest.permission.ACCESS_FINE_LOCATION );
      GPS screen = Robolectric.buildActivity( GPS.class ).setup().get();
      screen.findViewById( R.id.trg7_Get ).performClick();
      assertEquals( app.getString( R.string.warrn3 ), text( screen, R.id.trg7_state ) );
      Location fix = new Location( LocationManager.GPS_PROVIDER );
      fix.setLatitude( 50.45 );
      fix.setLongitude( 30.52 );
      fix.setAltitude( 180 );
      // 10 m/s is 36 km/h (10 × 3.6), which is why the extra-data line starts with 36.00.
      fix.setSpeed( 10 );
      fix.setTime( System.currentTimeMillis() );
      locations.simulateLocation( fix );
      // Idling delivers the simulated fix to the screen's listener on the main looper.
      shadowOf( Looper.getMainLooper() ).idle();
      return screen;
      }

   @Test
   public void aFixShowsThePositionInWgs84AndSk42()
      {
      GPS screen = withFix();
      // The expected values come from the app's own converter for the same point, so the test
      // checks display and formatting rather than the conversion itself.
      GeoConverter expected = new GeoConverter( 50.45, 30.52, false, 0, 0 );
      expected.computeCoordinates();
      assertEquals( String.format( "%07d", expected.northing ), text( screen, R.id.trg7_x ) );
      assertEquals( String.format( "%02d", expected.zone ), text( screen, R.id.trg7_nz ) );
      // easting % 1000000 keeps only the last six digits, e.g. 6543210 is shown as 543210. The
      // northing and zone are zero-padded to 7 and 2 digits.
      assertEquals( String.format( "%06d", expected.easting % 1000000 ), text( screen, R.id.trg7_y ) );
      // The altitude is shown as a whole number.
      assertEquals( "180", text( screen, R.id.trg7_H ) );
      assertEquals( expected.latitudeText, text( screen, R.id.trg7_geoX ) );
      assertEquals( expected.sk42LatitudeText, text( screen, R.id.trg7_Xgeo42 ) );
      assertEquals( "1", text( screen, R.id.trg7_state ) );
      // a fix with speed but no bearing still shows the speed
      assertTrue( text( screen, R.id.trg7_AddData ), text( screen, R.id.trg7_AddData ).startsWith( "36.00" ) );
      }

   @Test
   public void closingTheScreenStopsItsLocationUpdates()
      {
      shadowOf( app ).grantPermissions( Manifest.permission.ACCESS_FINE_LOCATION );
      ActivityController<GPS> controller = Robolectric.buildActivity( GPS.class ).setup();
      controller.get().findViewById( R.id.trg7_Get ).performClick();
      // Pressing Get registers exactly one GPS request.
      assertEquals( 1, locations.getLocationRequests( LocationManager.GPS_PROVIDER ).size() );
      controller.get().onBackPressed();
      controller.pause().stop().destroy();
      // Going back and then through pause, stop and destroy must leave no GPS request registered.
      assertEquals( 0, locations.getLocationRequests( LocationManager.GPS_PROVIDER ).size() );
      }

   @Test
   public void theHandOverButtonsOpenTheirScreensWithThePosition()
      {
      GPS screen = withFix();
      ShadowActivity shadow = shadowOf( screen );
      screen.findViewById( R.id.trg7_toFP ).performClick();
      Intent toFp = shadow.getNextStartedActivity();
      assertEquals( Fireposition.class.getName(), toFp.getComponent().getClassName() );
      // Each hand-over extra carries the text currently shown, not a recomputed value.
      assertEquals( text( screen, R.id.trg7_x ), toFp.getStringExtra( "X_gps" ) );
      assertEquals( text( screen, R.id.trg7_nz ), toFp.getStringExtra( "NZ_gps" ) );
      assertEquals( text( screen, R.id.trg7_y ), toFp.getStringExtra( "Y_gps" ) );
      assertEquals( "180", toFp.getStringExtra( "H_gps" ) );
      screen.findViewById( R.id.trg7_toKNP ).performClick();
      Intent toKnp = shadow.getNextStartedActivity();
      assertEquals( KnpActivity.class.getName(), toKnp.getComponent().getClassName() );
      assertEquals( text( screen, R.id.trg7_x ), toKnp.getStringExtra( "X_gps" ) );
      screen.findViewById( R.id.trg7_toAstro ).performClick();
      Intent toAstro = shadow.getNextStartedActivity();
      assertEquals( AzSvetilo.class.getName(), toAstro.getComponent().getClassName() );
      assertEquals( text( screen, R.id.trg7_y ), toAstro.getStringExtra( "Y_to_Astro" ) );

      // the receiving screens fill their fields from the extras
      KnpActivity knp = Robolectric.buildActivity( KnpActivity.class, toKnp ).setup().get();
      // Runs main-looper tasks due within the next two seconds before the field is read.
      shadowOf( Looper.getMainLooper() ).idleFor( java.time.Duration.ofSeconds( 2 ) );
      assertEquals( toKnp.getStringExtra( "X_gps" ), ( (EditText) knp.findViewById( R.id.knp_X1 ) ).getText().toString() );
      AzSvetilo astro = Robolectric.buildActivity( AzSvetilo.class, toAstro ).setup().get();
      assertEquals( toAstro.getStringExtra( "X_to_Astro" ), ( (EditText) astro.findViewById( R.id.trg10_X1 ) ).getText().toString() );
      }

   @Test
   public void withoutAFixOrPermissionTheScreenSaysSo()
      {
      GPS screen = Robolectric.buildActivity( GPS.class ).setup().get();
      // Before Get, the screen shows warrn1.
      assertEquals( app.getString( R.string.warrn1 ), text( screen, R.id.trg7_state ) );
      // no permission: it is asked for and no updates start
      screen.findViewById( R.id.trg7_Get ).performClick();
      // Without permission, pressing Get clears the state line and requests the permission.
      assertEquals( "", text( screen, R.id.trg7_state ) );
      assertTrue( shadowOf( screen ).getLastRequestedPermission() != null );
      // Takes whatever the permission request started off the queue, so the assertNull below sees
      // only what toFP does.
      shadowOf( screen ).getNextStartedActivity();
      // No GPS updates start without permission.
      assertEquals( 0, locations.getLocationRequests( LocationManager.GPS_PROVIDER ).size() );
      // GPS off
      locations.setProviderEnabled( LocationManager.GPS_PROVIDER, false );
      screen.findViewById( R.id.trg7_Get ).performClick();
      // With the provider off, Get reports warrn2.
      assertEquals( app.getString( R.string.warrn2 ), text( screen, R.id.trg7_state ) );
      // toFP without a position does nothing
      screen.findViewById( R.id.trg7_toFP ).performClick();
      assertNull( shadowOf( screen ).getNextStartedActivity() );
      }
   }
