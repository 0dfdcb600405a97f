/*
 * Launcher screen that works out shared sizes, colours and storage folders and stores them in
 * public statics, then builds one menu button per entry of screens. loadSettings runs in onCreate
 * before the layout is set and again in every onResume, so the statics other screens read match
 * the most recent resume. Each button starts the activity class stored beside its caption.
 */
package caltaro.anote;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;

import caltaro.note_2s4.R;

/**
 * The launcher: keeps the screen and settings values that every other screen reads, creates the
 * storage folders, and shows a button for each screen.
 */
public class MainActivity extends Activity
   {
   public static boolean isLargeScreen, useButtonHeight, scaleIcons, serviceFound;
   public static float textSize;
   public static int screenWidth, screenHeight, buttonHeight, fieldHeight, iconSize, colorStyle,
         accentColor;
   public static String storageDir, fireLogsDir;

   /** Each screen of the menu: its caption and the activity it opens. */
   static final Object[][] screens = {
         { R.string.lab_trg2, app.common.MainTrg.class },
         { R.string.lab_trg1, app.common.KnpActivity.class },
         { R.string.Map, app.common.MapMainActivity.class },
         { R.string.lab_fp, Fireposition.class },
         { R.string.lab_trg10, app.common.AzSvetilo.class },
         { R.string.lab_gps, app.common.GPS.class },
         { R.string.lab_trg40, app.common.Local_Sopr.class },
         { R.string.lab_trg8, app.common.Dif_FGC.class },
         { R.string.lab_meteo, app.common.MeteoMain.class },
         { R.string.lab_trg6, GrpActivity.class },
         { R.string.lab_FireLogg, app.common.Activity_FireLoggs.class },
         { R.string.Settings, app.common.Activity_Settings.class },
   };

   @Override
   protected void onCreate( Bundle savedInstanceState )
      {
      super.onCreate( savedInstanceState );
      loadSettings();
      setContentView( R.layout.activity_main );
      LinearLayout menu = findViewById( R.id.main_menu );
      for ( Object[] screen : screens )
         {
         Button button = new Button( this );
         // screen[0] is a string resource id, so the int overload of setText loads the caption.
         button.setText( (Integer) screen[0] );
         button.setTextSize( textSize );
         button.setOnClickListener( v -> startActivity( new Intent( this, (Class<?>) screen[1] ) ) );
         // Every button fills the width and is buttonHeight tall, as loadSettings computed just
         // above.
         menu.addView( button, LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight );
         }
      }

   @Override
   protected void onResume()
      {
      super.onResume();
      // The settings screen may have changed the colour style.
      loadSettings();
      // Set after loadSettings so the menu background follows the stored colour preference.
      findViewById( R.id.main_menu ).setBackgroundColor( accentColor );
      }

   /** Sets the static values from the screen and the preferences, and creates the folders. */
   void loadSettings()
      {
      DisplayMetrics metrics = getResources().getDisplayMetrics();
      screenWidth = metrics.widthPixels;
      screenHeight = metrics.heightPixels;
      // A longer side above 1300 pixels counts as large and scales every size by 1.25; e.g. at
      // density 2.0 buttonHeight is 52 × 1.25 × 2 = 130 px, against 104 px on a smaller screen.
      isLargeScreen = Math.max( screenWidth, screenHeight ) > 1300;
      useButtonHeight = scaleIcons = isLargeScreen;
      float scale = isLargeScreen ? 1.25f : 1f;
      textSize = 16 * scale;
      buttonHeight = (int) ( 52 * scale * metrics.density );
      fieldHeight = (int) ( 44 * scale * metrics.density );
      iconSize = (int) ( 48 * scale * metrics.density );

      colorStyle = getSharedPreferences( getString( R.string.Pref_FileName ), MODE_PRIVATE )
            .getInt( getString( R.string.PrefColor ), 0 );
      // Only style 0 gives green; any other stored value gives slate grey.
      accentColor = colorStyle == 0 ? Color.rgb( 46, 125, 50 ) : Color.rgb( 55, 71, 79 );

      storageDir = Environment.getExternalStorageDirectory().getPath() + "/" + getString( R.string.app_name );
      fireLogsDir = storageDir + "/FireLogs";
      // mkdirs also creates missing parent folders and returns false when the folder already
      // exists, so repeating it on each resume changes nothing.
      new File( storageDir + "/OffLineMaps" ).mkdirs();
      new File( fireLogsDir ).mkdirs();
      }
   }
