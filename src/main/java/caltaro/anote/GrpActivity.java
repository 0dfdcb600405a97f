/*
 * Tabulates, for a series of distances, the values computed by CorrectionResult from the
 * snarSpinner and zarSpinner choices, an azimuth typed into bduEdit and mduEdit, and a firing
 * position stored in shared preferences. onCreate finds the views, loads preferences and the
 * per-index TT, YY and SS strings, fills the two spinners and binds three parallel string lists to
 * a SummaryListAdapter. GRP_Calculate checks the spinner choices and the azimuth, then starts at a
 * distance and adds a fixed step each time, appending one row per distance until an error code
 * stops the run or the row cap is reached. Changing snarSpinner swaps or hides the zarSpinner
 * list, and GRP_Calculate's checks depend on that.
 */
package caltaro.anote;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import coords.ui.CoordinateInput;

import caltaro.note_2s4.R;

import app.common.SummaryListAdapter;
import app.common.TextFieldUtils;

public class GrpActivity extends Activity implements AdapterView.OnItemSelectedListener
   {
   /**
    * Read from preferences: 0 gives tinted fields with blue text, 1 a transparent layout with
    * black text, and any other value leaves the layout's own colors.
    */
   int colorMode;

   EditText startEdit;
   EditText stepEdit;
   EditText bduEdit;
   EditText mduEdit;

   TextView ringLabel;
   TextView fpLabel;
   TextView ballLabel;

   Button calculateButton;
   ListView resultList;
   LinearLayout mlLayout;

   int screenWidth;
   int screenHeight;
   /**
    * Row cap passed to the adapter, and also the loop bound in GRP_Calculate.
    */
   final int maxResults = 100;
   int startRange;
   int stepRange;
   int azimuthMils;
   /**
    * Exclusive upper limit for the bduEdit value: 60 when PrefBDU is 1, otherwise 64.
    */
   int maxAzimuth;
   int tzarValue;
   float otklvValue;
   int coordSystem;
   /**
    * Firing position copied from CoordinateInput; all three stay 0 when no position is stored or
    * it fails validation.
    */
   int fpX;
   int fpZone;
   int fpY;

   SharedPreferences prefs = null;

   Spinner zarSpinner;
   Spinner snarSpinner;

   SummaryListAdapter resultAdapter = null;

   /**
    * Parallel row columns: index i of each list belongs to the same distance, so every row adds
    * one entry to all three.
    */
   ArrayList<String> distanceItems = null;
   ArrayList<String> deltaDItems = null;
   ArrayList<String> deltaAzItems = null;

   /**
    * Strings stored under keys TT0..TT18, YY0..YY18 and SS0..SS18, handed unchanged to every
    * CorrectionResult.
    */
   ArrayList<String> ttValues = null;
   ArrayList<String> yyValues = null;
   ArrayList<String> ssValues = null;

   String fpXText;
   String fpNzText;
   String fpYText;
   int fpHemisphere;
   String tzarText;
   String otklvText;
   String tzrText;
   String msrTText;
   String msrPText;

   String heightCodes[] =
         {
         "02", "04", "08", "12", "16", "20", "24", "30", "40", "50", "60", "80", "10", "12", "14", "18", "22", "26", "30"
         };

   double bulletinHeights[]
         = new double[]{0.0, 200.0, 400.0, 800.0, 1200.0, 1600.0, 2000.0, 2400.0, 3000.0, 4000.0, 5000.0, 6000.0, 8000.0,
         10000.0, 12000.0, 14000.0, 18000.0, 22000.0, 26000.0, 30000.0
         };

   @Override
   protected void onCreate( Bundle savedInstanceState )
      {
      super.onCreate( savedInstanceState );
      setContentView( R.layout.activity_grp );

      getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN );
      setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
      setTitle( getString( R.string.lab_trg6 ) );

      otklvText = "";
      tzarText = "";
      tzrText = "";
      fpYText = "";
      fpNzText = "";
      fpXText = "";

      // Views must be found before loadPreferences, which writes ringLabel, fpLabel and ballLabel
      // and may disable calculateButton.
      mlLayout = (LinearLayout) findViewById( R.id.grp_ML );
      ringLabel = (TextView) findViewById( R.id.grp_ring );
      fpLabel = (TextView) findViewById( R.id.grp_FP );
      ballLabel = (TextView) findViewById( R.id.grp_Ball );
      startEdit = (EditText) findViewById( R.id.grp_start );
      stepEdit = (EditText) findViewById( R.id.grp_step );
      bduEdit = (EditText) findViewById( R.id.grp_bdu );
      mduEdit = (EditText) findViewById( R.id.grp_mdu );
      calculateButton = (Button) findViewById( R.id.grp_Calculate );
      resultList = (ListView) findViewById( R.id.grp );

      // Order matters: applyColorTheme needs colorMode from loadPreferences, the adapter needs the
      // lists from initResultLists, and the spinner widths need fillSpinners and screenWidth.
      readScreenSize();
      initResultLists();
      loadPreferences();
      fillSpinners();

      applyColorTheme();

      resultAdapter = new SummaryListAdapter( this, distanceItems, deltaDItems, deltaAzItems, null, maxResults );
      resultAdapter.hideCheckBoxes = true;
      resultList.setAdapter( resultAdapter );

      // Each spinner takes 40% of the screen width, e.g. 432 px on a 1080 px wide display.
      snarSpinner.getLayoutParams().width = (int) ( screenWidth * 0.4 );
      zarSpinner.getLayoutParams().width = (int) ( screenWidth * 0.4 );
      }

   private void readScreenSize()
      {
      Point size = new Point();
      getWindowManager().getDefaultDisplay().getSize( size );
      screenWidth = size.x;
      screenHeight = size.y;
      }

   /**
    * Only snarSpinner gets this activity as its selection listener; zarSpinner starts with the
    * Rings list, which onItemSelected may replace.
    */
   private void fillSpinners()
      {
      snarSpinner = (Spinner) findViewById( R.id.grp_Sel_Snar );
      zarSpinner = (Spinner) findViewById( R.id.grp_Sel_Zar );

      ArrayAdapter<CharSequence> snarAdapter = ArrayAdapter
            .createFromResource( this, R.array.Snarad, android.R.layout.simple_spinner_item );
      snarAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
      snarSpinner.setAdapter( snarAdapter );
      snarSpinner.setOnItemSelectedListener( this );

      ArrayAdapter<CharSequence> zarAdapter = ArrayAdapter
            .createFromResource( this, R.array.Rings, android.R.layout.simple_spinner_item );
      zarAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
      zarSpinner.setAdapter( zarAdapter );
      }

   private void applyColorTheme()
      {
      switch ( colorMode )
         {
         case 0:
            {
            mlLayout.setBackgroundColor( Color.argb( 120, 180, 180, 120 ) );
            startEdit.setBackgroundColor( Color.argb( 120, 230, 230, 230 ) );
            stepEdit.setBackgroundColor( Color.argb( 120, 230, 230, 230 ) );
            bduEdit.setBackgroundColor( Color.argb( 120, 230, 230, 230 ) );
            mduEdit.setBackgroundColor( Color.argb( 120, 230, 230, 230 ) );
            startEdit.setTextColor( Color.BLUE );
            stepEdit.setTextColor( Color.BLUE );
            bduEdit.setTextColor( Color.BLUE );
            mduEdit.setTextColor( Color.BLUE );
            break;
            }
         case 1:
            {
            mlLayout.setBackgroundColor( Color.argb( 0, 0, 0, 0 ) );
            startEdit.setTextColor( Color.BLACK );
            stepEdit.setTextColor( Color.BLACK );
            bduEdit.setTextColor( Color.BLACK );
            mduEdit.setTextColor( Color.BLACK );
            break;
            }
         }
      }

   /**
    * Clears the previous rows first, so a run rejected by the checks below leaves an empty list
    * instead of stale results.
    */
   public void GRP_Calculate( View v )
      {
      distanceItems.clear();
      deltaDItems.clear();
      deltaAzItems.clear();
      resultAdapter.notifyDataSetChanged();

      // Entry 0 is shown when no snarSpinner item is chosen, and a CorrectionResult errorCode n
      // shows entry n-1.
      String[] errorTexts = getResources().getStringArray( R.array.ErrRU );

      // Position 0 of snarSpinner counts as no choice.
      if ( snarSpinner.getSelectedItemPosition() == 0 )
         {
         Toast.makeText( getApplicationContext(), errorTexts[0], Toast.LENGTH_SHORT ).show();
         return;
         }

      // Above snarSpinner position 1 a zarSpinner choice is needed, unless zarSpinner is hidden,
      // which onItemSelected does for position 4.
      if ( zarSpinner.getSelectedItemPosition() == 0 && snarSpinner.getSelectedItemPosition() > 1
            && zarSpinner.getVisibility() == View.VISIBLE )
         {
         Toast.makeText( getApplicationContext(), getResources().getString( R.string.SelectRing ), Toast.LENGTH_SHORT )
               .show();
         return;
         }

      // Position 1 loads the Zarad_864 list into zarSpinner, so position 0 there means no charge
      // was chosen.
      if ( zarSpinner.getSelectedItemPosition() == 0 && snarSpinner.getSelectedItemPosition() == 1 )
         {
         Toast.makeText( getApplicationContext(), getResources().getString( R.string.SelectCharge ), Toast.LENGTH_SHORT )
               .show();
         return;
         }

      // Any parse failure, such as non-numeric text, ends in the catch below as a toast; rows
      // added before the failure stay in the list.
      try
         {
         int azimuth = 0;
         String azimuthText = bduEdit.getText().toString().trim();
         // An empty bduEdit counts as 0.
         if ( azimuthText.length() != 0 )
            {
            azimuth = Integer.parseInt( azimuthText );
            // Example: with maxAzimuth 60, 59 passes and 60 is rejected.
            if ( azimuth >= maxAzimuth )
               {
               bduEdit.requestFocus();
               Toast.makeText( getApplicationContext(), getResources().getString( R.string.SelectAzimut ), Toast.LENGTH_SHORT )
                     .show();
               // The second argument matches the background applyColorTheme gave the field in mode
               // 0, and is 0 in any other mode.
               if ( colorMode == 0 )
                  {
                  TextFieldUtils.highlightField( bduEdit, Color.argb( 120, 230, 230, 230 ) );
                  }
               else
                  {
                  TextFieldUtils.highlightField( bduEdit, 0 );
                  }
               return;
               }
            }

         String mduText = mduEdit.getText().toString().trim();
         // Example: bduEdit 12 and mduEdit 35 give 12 * 100 + 35 = 1235; an empty mduEdit adds 0.
         azimuthMils = azimuth * 100 + ( mduText.length() == 0 ? 0 : Integer.parseInt( mduText ) );

         // Empty start and step fields get defaults written back into the fields: 600 and 200 give
         // the distances 600, 800, 1000 and so on.
         if ( startEdit.getText().toString().trim().length() == 0 )
            {
            startRange = 600;
            startEdit.setText( "600" );
            }
         else
            {
            startRange = Integer.parseInt( startEdit.getText().toString().trim() );
            }

         if ( stepEdit.getText().toString().trim().length() == 0 )
            {
            stepRange = 200;
            stepEdit.setText( "200" );
            }
         else
            {
            stepRange = Integer.parseInt( stepEdit.getText().toString().trim() );
            }

         for ( int step = 0; step < maxResults; ++step )
            {
            // A fresh CorrectionResult for each distance, so no result state carries over from one
            // row to the next.
            CorrectionResult correction = new CorrectionResult( this, ttValues, yyValues, ssValues, msrPText, msrTText,
                  tzarText, tzrText, otklvText );
            correction.projectileIndex = snarSpinner.getSelectedItemPosition();
            correction.chargeIndex = zarSpinner.getSelectedItemPosition();
            correction.azimuthMils = azimuthMils;
            correction.azimuthOffset = 0;
            correction.positionX = fpX;
            correction.positionZone = fpZone;
            correction.positionY = fpY;
            correction.offsetX = 0;
            correction.offsetY = 0;
            correction.activity = this;

            correction.distance = startRange + stepRange * step;
            // The break comes after distance is set but before calculate, so on the last step
            // (step 99) nothing is computed and at most 99 rows appear.
            if ( step + 1 >= maxResults )
               {
               break;
               }

            // A return value of 0 is treated as success, and deltaDistance and deltaAzimuth are
            // then formatted with %d.
            if ( correction.calculate() == 0 )
               {
               distanceItems.add( "D:" + String.format( "%d", correction.distance ) + "м" );

               deltaDItems.add( getResources().getString( R.string.deltaD ) + String.format( "%d", correction.deltaDistance ) + "м" );
               deltaAzItems.add( getResources().getString( R.string.deltaAz ) + String.format( "%d", correction.deltaAzimuth ) );

               resultAdapter.notifyDataSetChanged();
               continue;
               }

            // A failed distance still gets a row: the distance, the error text, and an empty third
            // entry that keeps the three lists the same length.
            distanceItems.add( "D:" + String.format( "%d", correction.distance ) + "м" );
            deltaDItems.add( errorTexts[correction.errorCode - 1] );
            deltaAzItems.add( "" );

            resultAdapter.notifyDataSetChanged();
            // Codes 3, 4 and 5 end the run; any other error code only marks this distance, and the
            // loop goes on to the next one.
            if ( correction.errorCode == 5 || correction.errorCode == 3 || correction.errorCode == 4 )
               {
               break;
               }
            }

         resultAdapter.notifyDataSetChanged();
         hideKeyboard();
         }
      catch ( Exception e )
         {
         Toast.makeText( getApplicationContext(), e.toString(), Toast.LENGTH_SHORT ).show();
         }
      }

   /**
    * GRP_Calculate clears and refills these same list instances, then notifies resultAdapter,
    * which was built from them.
    */
   void initResultLists()
      {
      distanceItems = new ArrayList<>( );
      deltaDItems = new ArrayList<>( );
      deltaAzItems = new ArrayList<>( );
      distanceItems.clear();
      deltaDItems.clear();
      deltaAzItems.clear();
      }

   /**
    * Missing keys become empty strings. Called only from loadPreferences when a firing position is
    * stored; otherwise these lists and both MSR texts stay null.
    */
   void loadChargeLists()
      {
      ttValues = new ArrayList<>( );
      yyValues = new ArrayList<>( );
      ssValues = new ArrayList<>( );
      ttValues.clear();
      yyValues.clear();
      ssValues.clear();

      for ( int i = 0; i < 19; i++ )
         {
         ttValues.add( i, prefs.getString( String.format( "TT%d", i ), "" ) );
         yyValues.add( i, prefs.getString( String.format( "YY%d", i ), "" ) );
         ssValues.add( i, prefs.getString( String.format( "SS%d", i ), "" ) );
         }

      msrTText = prefs.getString( "MSR_TTT", "" );
      msrPText = prefs.getString( "MSR_PPP", "" );
      }

   void loadPreferences()
      {
      prefs = getSharedPreferences( getResources().getString( R.string.Pref_FileName ), MODE_PRIVATE );
      // A SysKrd value of 2 selects the UTM label; any other value, including the default 1, keeps
      // the SK-42 label.
      coordSystem = prefs.getInt( "SysKrd", 1 );
      String sk42Label = getResources().getString( R.string.SK42_short );
      if ( coordSystem == 2 )
         {
         sk42Label = getResources().getString( R.string.UTM );
         }
      if ( prefs.getInt( getResources().getString( R.string.PrefBDU ), 0 ) == 1 )
         {
         maxAzimuth = 60;
         ringLabel.setText( sk42Label + "  " + getResources().getString( R.string.Mil6000 ) );
         }
      else
         {
         maxAzimuth = 64;
         ringLabel.setText( sk42Label + "  " + getResources().getString( R.string.Mil6400 ) );
         }

      colorMode = prefs.getInt( getResources().getString( R.string.PrefColor ), 0 );

      // Defaults that stay in place when no firing position is stored or its stored values are
      // empty.
      otklvValue = 0.0F;
      tzarValue = 15;
      fpX = 0;
      fpZone = 0;
      fpY = 0;

      // A non-empty FP_X is taken to mean that a firing position is stored; without it the else
      // branch disables the calculate button.
      if ( prefs.getString( "FP_X", "" ).length() > 0 )
         {
         fpXText = prefs.getString( "FP_X", "" );
         fpNzText = prefs.getString( "FP_NZ", "" );
         fpYText = prefs.getString( "FP_Y", "" );
         fpHemisphere = prefs.getInt( "FP_Hemi", 0 );

         fpLabel.setText( getResources().getString( R.string.FP_1 ) + ": " + prefs.getString( "FP_NAME", "" ) );
         tzarText = prefs.getString( "FP_TZ", "" );
         otklvText = prefs.getString( "FP_OTKLV", "" );
         tzrText = prefs.getString( "FP_TZR", "" );
         ballLabel.setText(
               getResources().getString( R.string.TZar ) + ": " + tzarText + "  " + getResources().getString( R.string.OtklV )
                     + ":" + otklvText );

         loadChargeLists();

         CoordinateInput coordinateInput = new CoordinateInput( this, fpXText, fpNzText, fpYText, "" );
         // The coordinates are copied only when validate returns true; otherwise fpX, fpZone and
         // fpY keep 0.
         if ( coordinateInput.validate() == true )
            {
            fpX = coordinateInput.x;
            fpZone = coordinateInput.zone;
            fpY = coordinateInput.y;
            }

         // Empty text keeps the default 15 for tzarValue and 0 for otklvValue.
         if ( tzarText.trim().length() > 0 )
            {
            tzarValue = Integer.parseInt( tzarText.trim() );
            }
         if ( otklvText.trim().length() > 0 )
            {
            otklvValue = Float.parseFloat( otklvText.trim() );
            }
         }
      else
         {
         ballLabel.setText( getResources().getString( R.string.noFP_data ) );
         fpLabel.setText( "" );
         calculateButton.setEnabled( false );
         }
      }

   void hideKeyboard()
      {
      InputMethodManager imm = (InputMethodManager) getSystemService( Activity.INPUT_METHOD_SERVICE );
      // getCurrentFocus is null when no view has focus, and hiding the keyboard needs the focused
      // view's window token.
      if ( getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null )
         {
         imm.hideSoftInputFromWindow( getCurrentFocus().getWindowToken(), 0 );
         }
      }

   @Override
   public void onItemSelected( AdapterView<?> parent, View v, int pos, long id )
      {
      // Only snarSpinner registers this listener, so only its id is handled.
      switch ( parent.getId() )
         {
         case R.id.grp_Sel_Snar:
            {
            // Hiding zarSpinner at position 4 also lets GRP_Calculate skip its ring check, which
            // tests for visibility.
            if ( pos == 4 )
               {
               zarSpinner.setVisibility( View.INVISIBLE );
               }
            else
               {
               zarSpinner.setVisibility( View.VISIBLE );
               }
            ArrayAdapter<CharSequence> zarAdapter;
            // Position 1 uses the Zarad_864 list; every other position uses Rings.
            if ( pos == 1 )
               {
               zarAdapter = ArrayAdapter
                     .createFromResource( this, R.array.Zarad_864, android.R.layout.simple_spinner_item );
               }
            else
               {
               zarAdapter = ArrayAdapter
                     .createFromResource( this, R.array.Rings, android.R.layout.simple_spinner_item );
               }
            zarAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
            zarSpinner.setAdapter( zarAdapter );
            }
         }
      }

   @Override
   public void onNothingSelected( AdapterView<?> parent )
      {
      }
   }
