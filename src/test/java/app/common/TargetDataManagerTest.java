/*
 * Checks the data pane's save and read actions against XML files in the app folder. A test seeds
 * the named preferences file and the Room table of focus points, runs an action with dataAction,
 * which types or picks a file name in the file dialog from SettingsTest and waits for the result
 * toast, then compares preferences and rows before and after. The round trip must restore every
 * stored key with equal values, including floats. A targets-only file must omit the other objects
 * and append on a second read. Attributes Dmax and Dmin must map onto preference keys. A failing
 * save or read must end with the progress dialog closed and no toast.
 */
package app.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceFragment;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import ForRoomDB.AppRoomDB;
import caltaro.anote.App_Application;
import caltaro.note_2s4.R;
import coords.ui.UtmCoordinate;
import entity.CoordinateItem;

import static app.common.MainTrgTest.idle;
import static app.common.SettingsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class TargetDataManagerTest
   {
   final Context context = RuntimeEnvironment.getApplication();
   /**
    * The named preferences file that the save and read actions export and import.
    */
   final SharedPreferences prefs = context.getSharedPreferences( context.getString( R.string.Pref_FileName ),
         Context.MODE_PRIVATE );

   /**
    * Polls up to 500 times with 10 ms sleeps and a looper idle each time, about five seconds,
    * because the action finishes off the main thread and posts its toast later. The final
    * assertion reports the last toast's text if the awaited one never arrived.
    */
   static void waitForToast( String text ) throws InterruptedException
      {
      for ( int i = 0; i < 500 && !text.equals( ShadowToast.getTextOfLatestToast() ); i++ )
         {
         Thread.sleep( 10 );
         idle();
         }
      assertEquals( text, ShadowToast.getTextOfLatestToast() );
      }

   /** The stored focus points as "name x y zone hemisphere", sorted. */
   static Set<String> focusPoints() throws Exception
      {
      // A TreeSet sorts the rows and drops duplicates, so two sets compare equal whatever order
      // the table returns.
      Set<String> all = new TreeSet<>();
      // The query runs as a task on databaseWriteExecutor, and get() blocks until it returns its
      // list.
      for ( CoordinateItem f : AppRoomDB.databaseWriteExecutor.submit( () ->
            App_Application.getDatabase().coordinateItemDao().getAll() ).get() )
         all.add( f.name + " " + f.x + " " + f.y + " " + f.zone + " " + f.hemisphere );
      return all;
      }

   static void clearFocusPoints() throws Exception
      {
      // Deletes each row inside a single executor task; get() waits, so the table is empty when
      // the method returns.
      AppRoomDB.databaseWriteExecutor.submit( () ->
         {
         for ( CoordinateItem f : App_Application.getDatabase().coordinateItemDao().getAll() )
            App_Application.getDatabase().coordinateItemDao().delete( f );
         } ).get();
      }

   /** Runs one of the data pane's actions and, in its file dialog, types or taps `name`, then OK. */
   static void dataAction( PreferenceFragment data, String key, String name, String toast ) throws Exception
      {
      // Clearing toasts stops an earlier action's message from satisfying waitForToast or failing
      // the null check below.
      ShadowToast.reset();
      tap( data, key );
      AlertDialog d = fileDialog();
      EditText field = nameField( d );
      // An enabled name field means a save, so the name is typed; a disabled one means a read, so
      // the row containing the name is tapped instead.
      if ( field.isEnabled() ) field.setText( name );
      else org.robolectric.Shadows.shadowOf( fileList( d ) ).findItemContainingText( name ).performClick();
      pressOk( d );
      if ( toast != null )
         {
         waitForToast( toast );
         return;
         }
      // a failure: the progress dialog closes with no message
      Dialog progress = ShadowDialog.getLatestDialog();
      for ( int i = 0; i < 500 && progress.isShowing(); i++ )
         {
         Thread.sleep( 10 );
         idle();
         }
      assertFalse( progress.isShowing() );
      assertNull( ShadowToast.getTextOfLatestToast() );
      }

   /** Stores a UTM point's keys, its position computed as the screens do. */
   static void point( SharedPreferences.Editor e, String x, String z, String y, String hemi, String lat,
         String lng, int n, int zone, int east, int south )
      {
      // The constructor takes northing, easting, zone and hemisphere, and toLatLng fills latitude
      // and longitude. The key names passed in keep x, z, y order: northing and zone go in as
      // strings, hemisphere as an int, position as floats.
      UtmCoordinate utm = new UtmCoordinate( n, east, zone, south );
      utm.toLatLng();
      e.putString( x, "" + n ).putString( z, "" + zone ).putString( y, "" + east ).putInt( hemi, south )
            .putFloat( lat, (float) utm.latitude ).putFloat( lng, (float) utm.longitude );
      }

   @Test
   public void exportAllClearImportAllBringsEveryPointBackInBothHemispheres() throws Exception
      {
      // SysKrd 2 and Points 2 are committed together with everything else below by the single
      // commit.
      SharedPreferences.Editor e = prefs.edit().putInt( "SysKrd", 2 ).putInt( "Points", 2 );
      // The second target has empty F and G strings, so empty attributes must also come back
      // unchanged.
      String[][] trg = { { "11", "tank", "120", "300", "100" }, { "12", "battery", "95", "", "" } };
      for ( int i = 0; i < 2; i++ )
         {
         e.putString( "N" + i, trg[i][0] ).putString( "Name" + i, trg[i][1] ).putString( "H" + i, trg[i][2] )
               .putString( "F" + i, trg[i][3] ).putString( "G" + i, trg[i][4] ).putInt( "Img" + i, 3 - i );
         // Example: i = 0 stores northing 5500000, zone 37, easting 400000 in the north; i = 1
         // stores 6200000, zone 21, easting 350000 with hemisphere 1.
         point( e, "X" + i, "Z" + i, "Y" + i, "Hemi" + i, "Lat" + i, "Lng" + i, 5500000 + 700000 * i,
               37 - 16 * i, 400000 - 50000 * i, i );
         }
      // the current fire position (south) and two saved ones
      e.putString( "FP_NAME", "west" ).putString( "FP_H", "40" ).putString( "FP_ON", "15" )
            .putString( "FP_CANONES", "6" ).putString( "FP_F", "200" ).putString( "FP_TZ", "12" )
            .putString( "FP_OTKLV", "-1" ).putString( "FP_DOV", "9" ).putInt( "FP_Art", 1 )
            .putInt( "FP_OTN", 1520 ).putString( "LastOTN_X", "6201000" ).putString( "LastOTN_Y", "351000" )
            .putString( "LastOTN_NZ", "21" );
      point( e, "FP_X", "FP_NZ", "FP_Y", "FP_Hemi", "Lat_FP", "Lng_FP", 6200500, 21, 350500, 1 );
      e.putInt( "Keep_FP", 2 );
      for ( int i = 0; i < 2; i++ )
         {
         e.putString( "FP_Name" + i, "fp" + i ).putString( "FP_H" + i, "5" + i ).putString( "FP_F" + i, "150" )
               .putString( "FP_ON" + i, "1" + i ).putString( "FP_Guns" + i, "4" ).putString( "FP_TZ" + i, "1" + i )
               .putString( "FP_dV" + i, "-2" ).putString( "FP_Dov" + i, "8" ).putInt( "FP_Art" + i, i )
               .putInt( "FP_OTN" + i, 100 * i ).putString( "FP_X_OTN" + i, "550100" + i )
               .putString( "FP_Z_OTN" + i, "37" ).putString( "FP_Y_OTN" + i, "40010" + i );
         point( e, "FP_X" + i, "FP_Z" + i, "FP_Y" + i, "FP_Hemi" + i, "FP_Lat" + i, "FP_Lng" + i,
               5490000 + 720000 * i, 37 - 16 * i, 390000, i );
         }
      // two observation posts and a front line of three points crossing the equator
      e.putInt( "Keep_KNP", 2 ).putString( "KNP_NAME0", "hill" ).putString( "KNP_H0", "210" )
            .putString( "KNP_NAME1", "ridge" ).putString( "KNP_H1", "80" ).putInt( "FrLine", 3 );
      point( e, "KNP_X0", "KNP_Z0", "KNP_Y0", "KNP_Hemi0", "Lat_KNP0", "Lng_KNP0", 5510000, 37, 405000, 0 );
      point( e, "KNP_X1", "KNP_Z1", "KNP_Y1", "KNP_Hemi1", "Lat_KNP1", "Lng_KNP1", 6190000, 21, 345000, 1 );
      // Front-line point 1 has northing 9990000 in the south, points 0 and 2 have 10000 in the
      // north, so the line crosses the equator.
      for ( int i = 0; i < 3; i++ )
         point( e, "FL_X" + i, "FL_Z" + i, "FL_Y" + i, "FL_Hemi" + i, "FL_Lat" + i, "FL_Lng" + i,
               i == 1 ? 9990000 : 10000, 33, 500000 + 1000 * i, i == 1 ? 1 : 0 );
      e.commit();
      // Focus points live in the Room table rather than in preferences; aim2 has hemisphere 1.
      CoordinateItem f1 = new CoordinateItem( "aim1" ), f2 = new CoordinateItem( "aim2" );
      f1.x = 5505000; f1.y = 402000; f1.zone = 37;
      f2.x = 6205000; f2.y = 352000; f2.zone = 21; f2.hemisphere = 1;
      AppRoomDB.databaseWriteExecutor.submit( () ->
         {
         App_Application.getDatabase().coordinateItemDao().insert( f1 );
         App_Application.getDatabase().coordinateItemDao().insert( f2 );
         } ).get();
      // A TreeMap snapshot of every key, compared after import; equality includes the stored
      // floats, so positions must come back exactly.
      Map<String, ?> stored = new TreeMap<>( prefs.getAll() );
      Set<String> focus = focusPoints();
      assertTrue( focus.contains( "aim2 6205000 352000 21 1" ) );

      PreferenceFragment data = pane( openSettings().get(), 3 );
      // The typed name "all" is saved as all.xml.
      dataAction( data, "SaveAll", "all", "Saved" );
      String xml = new String( Files.readAllBytes( new File( appDir(), "all.xml" ).toPath() ) );
      assertTrue( xml.contains( "<CurrFP name=\"west\"" ) && xml.contains( "<Focus name=\"aim2\"" ) );

      // Everything except SysKrd 2 is cleared before the read, so the restored keys must come from
      // the file.
      prefs.edit().clear().putInt( "SysKrd", 2 ).commit();
      clearFocusPoints();
      dataAction( data, "ReadAll", "all.xml", "Read" );
      // Focus points can appear after the "Read" toast, so the table is polled up to 100 times at
      // 10 ms until it has its old size.
      for ( int i = 0; i < 100 && focusPoints().size() < focus.size(); i++ ) Thread.sleep( 10 );

      assertEquals( stored, new TreeMap<>( prefs.getAll() ) );
      assertEquals( focus, focusPoints() );
      // Room rows are not cleared between tests, so they are deleted here.
      clearFocusPoints();   // the database outlives the test
      }

   @Test
   public void targetsAloneGoOutAndComeBackAndAReimportIsAddedUnderNewNumbers() throws Exception
      {
      MainTrg screen = Robolectric.buildActivity( MainTrg.class, new Intent( context, MainTrg.class ) ).setup().get();
      // MainTrgTest.write enters each target on the screen, which stores its keys including the
      // computed position.
      MainTrgTest.write( screen, "1", "tank", "5512000", "7", "312000" );
      MainTrgTest.write( screen, "2", "gun", "5514000", "7", "310000" );
      prefs.edit().putInt( "Keep_KNP", 1 ).putString( "KNP_NAME0", "hill" ).putString( "KNP_X0", "5510000" )
            .putString( "KNP_Z0", "7" ).putString( "KNP_Y0", "311000" ).commit();
      Map<String, ?> stored = new TreeMap<>( prefs.getAll() );

      PreferenceFragment data = pane( openSettings().get(), 3 );
      dataAction( data, "SaveTrg", "targets.xml", "Saved" );
      String xml = new String( Files.readAllBytes( new File( appDir(), "targets.xml" ).toPath() ) );
      // The zone is written padded to two digits: "7" becomes "07".
      assertTrue( xml.contains( "<trg number=\"2\" name=\"gun\" x=\"5514000\" y=\"310000\" z=\"07\"" ) );
      // The targets-only file carries no KNP keys even though one is stored.
      assertFalse( xml.contains( "KNP" ) );

      SharedPreferences.Editor e = prefs.edit().putInt( "Points", 0 );
      // Removes only the per-target indexed keys, such as N0 or Lat1, and sets Points to 0, so the
      // read must restore exactly those keys.
      for ( String key : stored.keySet() )
         if ( key.matches( "(N|Name|X|Z|Y|H|F|G|Lat|Lng|Hemi|Img)\\d+" ) ) e.remove( key );
      e.commit();
      // The toast text has two spaces before the count of targets read.
      dataAction( data, "ReadTrg", "targets.xml", "Added -  2" );
      assertEquals( stored, new TreeMap<>( prefs.getAll() ) );

      // read again: added after the stored ones, the numbers taken get "(2)"
      dataAction( data, "ReadTrg", "targets.xml", "Added -  2" );
      // A second read appends after the two stored targets, at indices 2 and 3.
      assertEquals( 4, prefs.getInt( "Points", 0 ) );
      // Number 1 is taken, so the copy is stored as "1(2)".
      assertEquals( "1(2)", prefs.getString( "N2", "" ) );
      // Index 3 holds the copy of index 1, so their latitudes are equal; the differing defaults
      // keep a missing key from passing.
      assertEquals( prefs.getFloat( "Lat1", 0 ), prefs.getFloat( "Lat3", 1 ), 0 );
      }

   @Test
   public void dmaxAndDminOfFirePositionsAreReadFromAFileAndSavedAgain() throws Exception
      {
      // The file has a CurrFP element and one FP inside AllFPs, each with Dmax and Dmin.
      Files.write( new File( appDir(), "fps.xml" ).toPath(), ( "<?xml version='1.0' encoding='UTF-8' ?>\n"
            + "<CurrFP name=\"west\" x=\"5500000\" y=\"300000\" z=\"7\" Dmax=\"15300\" Dmin=\"2100\" type=\"batr\" />\n"
            + "<AllFPs><FP name=\"fp0\" x=\"5510000\" y=\"310000\" z=\"7\" Dmax=\"12000\" Dmin=\"1500\" type=\"gun\" /></AllFPs>\n" )
            .getBytes( "UTF-8" ) );
      PreferenceFragment data = pane( openSettings().get(), 3 );
      dataAction( data, "ReadAll", "fps.xml", "Read" );
      // The current position's attributes go to FP_DMax and FP_Dmin, the saved one's to FP_DMax0
      // and FP_DMin0; the key spellings differ in case.
      assertEquals( "15300", prefs.getString( "FP_DMax", "" ) );
      assertEquals( "2100", prefs.getString( "FP_Dmin", "" ) );
      assertEquals( "12000", prefs.getString( "FP_DMax0", "" ) );
      assertEquals( "1500", prefs.getString( "FP_DMin0", "" ) );

      // A typed name containing a space still gets ".xml" appended.
      dataAction( data, "SaveAll", "fps again", "Saved" );
      String xml = new String( Files.readAllBytes( new File( appDir(), "fps again.xml" ).toPath() ) );
      assertTrue( xml, xml.contains( "Dmax=\"15300\" Dmin=\"2100\"" ) && xml.contains( "Dmax=\"12000\" Dmin=\"1500\"" ) );
      }

   @Test
   public void aSaveOrReadThatFailsIsNotReportedAsDone() throws Exception
      {
      MainTrg screen = Robolectric.buildActivity( MainTrg.class, new Intent( context, MainTrg.class ) ).setup().get();
      MainTrgTest.write( screen, "1", "tank", "5512000", "7", "312000" );
      PreferenceFragment data = pane( openSettings().get(), 3 );
      // The name points into an "old" subfolder that is not there, so the save fails and no file
      // appears.
      dataAction( data, "SaveTrg", "old/targets", null );   // into a folder that is not there
      assertFalse( new File( appDir(), "old/targets.xml" ).exists() );
      // A truncated XML file, so the read must fail without a toast.
      Files.write( new File( appDir(), "cut.xml" ).toPath(), "<targets><trg name=\"a\"".getBytes( "UTF-8" ) );
      dataAction( data, "ReadAll", "cut.xml", null );
      }
   }
