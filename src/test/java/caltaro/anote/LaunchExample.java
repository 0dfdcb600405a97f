/*
 * Starts the app's launcher activity under Robolectric the way a device launcher finds it, then
 * saves its screen as a PNG. fromLauncher and savePng are helpers that other tests reuse.
 * fromLauncher builds MainActivity, clicks the main-menu child whose text matches a caption and
 * returns the Intent that click started. savePng forces the decor view to a fixed 1080 by 1920
 * size before drawing, so pictures do not depend on Robolectric's screen configuration.
 */
package caltaro.anote;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import caltaro.note_2s4.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the manifest's launcher activity as Android would, under
 * Robolectric, and writes a picture of its screen to target/screen.png.
 */
@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class LaunchExample
   {
   @Test
   public void start() throws Exception
      {
      android.content.Context context = RuntimeEnvironment.getApplication();
      Intent intent = new Intent( Intent.ACTION_MAIN ).addCategory( Intent.CATEGORY_LAUNCHER )
            .setPackage( context.getPackageName() );
      // get(0) takes the first match; if the manifest declares no launcher activity for this
      // package, the list is empty and get throws IndexOutOfBoundsException, failing the test.
      ResolveInfo launcher = context.getPackageManager().queryIntentActivities( intent, 0 ).get( 0 );
      // Making the Intent explicit for the resolved class gives the activity the same Intent a
      // launcher would deliver.
      intent.setClassName( context, launcher.activityInfo.name );
      // asSubclass throws ClassCastException if the resolved class is not an Activity; setup()
      // runs the activity through creation and resume before get returns it.
      Activity activity = Robolectric.buildActivity( Class.forName( launcher.activityInfo.name )
            .asSubclass( Activity.class ), intent ).setup().get();
      savePng( activity, "target/screen.png" );
      System.out.println( "Started " + launcher.activityInfo.name + "; its screen is in target/screen.png" );
      }

   /** Presses the launcher's menu button with this caption and returns the Intent it sends. */
   public static Intent fromLauncher( int caption )
      {
      MainActivity menu = Robolectric.buildActivity( MainActivity.class ).setup().get();
      LinearLayout buttons = menu.findViewById( R.id.main_menu );
      // Every child of main_menu is cast to TextView, so a child of another type throws
      // ClassCastException; if several children share the caption, each is clicked and only the
      // first started Intent is returned.
      for ( int i = 0; i < buttons.getChildCount(); i++ )
         if ( ( (TextView) buttons.getChildAt( i ) ).getText().equals( menu.getString( caption ) ) )
            buttons.getChildAt( i ).performClick();
      // Returns null when no caption matched, since nothing was started.
      return shadowOf( menu ).getNextStartedActivity();
      }

   /** Lays out and draws an activity's window into a PNG file (tests look at screens with it). */
   public static void savePng( Activity activity, String path ) throws Exception
      {
      View screen = activity.getWindow().getDecorView();
      // measure must come before layout, and layout before draw, or the views would draw at zero
      // size.
      screen.measure( View.MeasureSpec.makeMeasureSpec( 1080, View.MeasureSpec.EXACTLY ),
            View.MeasureSpec.makeMeasureSpec( 1920, View.MeasureSpec.EXACTLY ) );
      screen.layout( 0, 0, 1080, 1920 );
      // The bitmap has the same pixel size as the layout, so the whole window fits with nothing
      // cropped.
      Bitmap bitmap = Bitmap.createBitmap( 1080, 1920, Bitmap.Config.ARGB_8888 );
      screen.draw( new Canvas( bitmap ) );
      // The path is relative to the working directory; FileOutputStream throws
      // FileNotFoundException if target/ does not exist, and try-with-resources closes the stream
      // even if compress fails.
      try ( FileOutputStream out = new FileOutputStream( path ) )
         {
         bitmap.compress( Bitmap.CompressFormat.PNG, 100, out );
         }
      }
   }
