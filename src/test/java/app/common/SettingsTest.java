/*
 * Drives the settings screen under Robolectric the way a user would. A test opens the screen from
 * the launcher intent, taps a header to get its preference pane, taps or chooses entries by key,
 * and works the file dialog through its name field, file list and OK button. The static helpers
 * are shared with TargetDataManagerTest through a static import. Every helper that clicks then
 * calls idle, so work posted to the main looper has run before the next assertion. Tests then
 * check the integer and boolean keys written to the named preferences file, the string keys in the
 * default preferences, and what screens opened afterwards read back.
 */
package app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import caltaro.anote.LaunchExample;
import caltaro.anote.MainActivity;
import caltaro.note_2s4.R;

import static app.common.MainTrgTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class SettingsTest
   {
   /**
    * The Robolectric application, used to open both preference stores.
    */
   final Context context = RuntimeEnvironment.getApplication();
   /**
    * The preferences file named by the Pref_FileName resource: the store the tests check after the
    * settings screen closes, under keys such as "MapService" and "PrefColor".
    */
   final SharedPreferences prefs = context.getSharedPreferences( context.getString( R.string.Pref_FileName ),
         Context.MODE_PRIVATE );
   /**
    * The default preferences, which hold string keys such as "Atlas" and "SelectedAtlasFolder"
    * that the tests read directly.
    */
   final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences( context );

   /** The app's folder on external storage (MainActivity.storageDir once the launcher has run). */
   static File appDir()
      {
      File dir = new File( android.os.Environment.getExternalStorageDirectory(), "Note2S4" );
      // mkdirs ensures the folder exists before a test writes into it, and its false result for an
      // existing folder is ignored, so the helper can be called repeatedly.
      dir.mkdirs();
      return dir;
      }

   /** Settings, opened by the last button of the launcher's menu. */
   static ActivityController<Activity_Settings> openSettings()
      {
      // setup runs create, start and resume, so the header list is filled before pane clicks one
      // of its rows.
      return Robolectric.buildActivity( Activity_Settings.class, LaunchExample.fromLauncher( R.string.Settings ) ).setup();
      }

   /** Taps header `header` (0 general, 1 maps, 2 colours, 3 data), going back to the headers first. */
   static PreferenceFragment pane( Activity_Settings s, int header )
      {
      // If a pane fragment is already shown, back returns to the header list so the click below
      // lands on a header; without this a second pane call would click inside the open pane.
      if ( !s.getFragmentManager().getFragments().isEmpty() ) s.onBackPressed();
      shadowOf( s.getListView() ).performItemClick( header );
      idle();
      // The newest fragment in the manager is taken as the pane just opened, so pane(s, 1)
      // followed by pane(s, 2) returns the colours pane.
      List<android.app.Fragment> shown = s.getFragmentManager().getFragments();
      return (PreferenceFragment) shown.get( shown.size() - 1 );
      }

   /** Taps the preference `key` in its pane's list. */
   static void tap( PreferenceFragment pane, String key )
      {
      // The row index in the root adapter is used as the list position, so rows that carry no key
      // (for example categories) still count when the position is worked out.
      ListView list = pane.getView().findViewById( android.R.id.list );
      ListAdapter rows = pane.getPreferenceScreen().getRootAdapter();
      for ( int i = 0; i < rows.getCount(); i++ )
         if ( key.equals( ( (Preference) rows.getItem( i ) ).getKey() ) )
            {
            shadowOf( list ).performItemClick( i );
            idle();
            return;
            }
      // An unknown key fails the test with its name instead of leaving the pane untouched.
      throw new AssertionError( "no preference " + key );
      }

   /** Taps a list preference and picks entry `item` in its dialog. */
   static void choose( PreferenceFragment pane, String key, int item )
      {
      tap( pane, key );
      // The latest alert dialog is the list dialog that tap just opened; clickOnItem picks the
      // 0-based entry `item`.
      shadowOf( ShadowAlertDialog.getLatestAlertDialog() ).clickOnItem( item );
      idle();
      }

   /** The file dialog XmlFileDialog shows: its name field is child 0, its file list child 1. */
   static AlertDialog fileDialog()
      {
      // Returns the newest alert dialog, so it must be called right after the action that opened
      // the file dialog.
      return ShadowAlertDialog.getLatestAlertDialog();
      }

   static EditText nameField( AlertDialog d )
      {
      return (EditText) ( (ViewGroup) shadowOf( d ).getView() ).getChildAt( 0 );
      }

   static ListView fileList( AlertDialog d )
      {
      ListView list = (ListView) ( (ViewGroup) shadowOf( d ).getView() ).getChildAt( 1 );
      // populateItems fills the list's rows without a layout pass, so getCount and
      // findItemContainingText see the files.
      shadowOf( list ).populateItems();
      return list;
      }

   static void pressOk( AlertDialog d )
      {
      d.getButton( AlertDialog.BUTTON_POSITIVE ).performClick();
      // Idling lets the action started by OK run its posted work before the caller checks dialogs,
      // toasts or started intents.
      idle();
      }

   @Test
   public void settingsChosenInThePanesReachTheOtherScreensWhenSettingsCloses() throws Exception
      {
      // Every choice is made in the panes and then checked in the named preferences file after the
      // screen is destroyed, then again in a MainTrg screen built afterwards.
      ActivityController<Activity_Settings> c = openSettings();
      Activity_Settings s = c.get();
      // The header list holds four rows: general, maps, colours, data.
      assertEquals( 4, s.getListView().getCount() );
      PreferenceFragment general = pane( s, 0 );
      // Entry 2 of SysKrd is shown as "UTM" and later stored as the integer 2.
      choose( general, "SysKrd", 2 );
      choose( general, "ShkalaMills", 1 );
      choose( general, "ShkalaTemperature", 1 );
      assertEquals( "UTM", general.findPreference( "SysKrd" ).getSummary() );
      PreferenceFragment maps = pane( s, 1 );
      choose( maps, "MapsService", 1 );
      assertEquals( "Mapbox", maps.findPreference( "MapsService" ).getSummary() );
      // the style list follows the service: Mapbox styles, first one chosen
      assertEquals( "Streets", maps.findPreference( "MapType" ).getSummary() );
      choose( maps, "MapType", 3 );
      // Choosing entry 2 of MapsService is later stored as MapService 4, so the stored code is not
      // the entry index.
      choose( maps, "MapsService", 2 );
      choose( maps, "MapsGrid", 2 );
      tap( maps, "ShowAllFP" );
      tap( maps, "TrgIconWithNumber" );
      LaunchExample.savePng( s, "target/settings_maps.png" );
      choose( pane( s, 2 ), "ColorStyle", 1 );
      // The chosen values are asserted only after pause, stop and destroy, the point at which they
      // have to be in the named preferences file.
      c.pause().stop().destroy();

      assertEquals( 2, prefs.getInt( "SysKrd", -1 ) );
      // The pane keys and the stored keys differ: ShkalaMills becomes PrefBDU, ShkalaTemperature
      // PrefTemp, MapsService MapService, MapsGrid MapGrid, ColorStyle PrefColor.
      assertEquals( 1, prefs.getInt( "PrefBDU", -1 ) );
      assertEquals( 1, prefs.getInt( "PrefTemp", -1 ) );
      assertEquals( 4, prefs.getInt( "MapService", -1 ) );
      assertEquals( 2, prefs.getInt( "MapGrid", -1 ) );
      assertEquals( 1, prefs.getInt( "PrefColor", -1 ) );
      assertTrue( prefs.getBoolean( "bShowAllFP", false ) );
      assertTrue( prefs.getBoolean( "ShowTrgNum", false ) );
      // the targets screen, opened from the launcher, follows: UTM, 60-00 circle, offline atlas page
      MainTrg trg = Robolectric.buildActivity( MainTrg.class, LaunchExample.fromLauncher( R.string.lab_trg2 ) ).setup().get();
      assertEquals( 1, MainActivity.colorStyle );
      assertEquals( 2, trg.coordSystem );
      assertEquals( 60, trg.sectorCount );
      assertEquals( 2, trg.mapGrid );
      // With MapService 4, MainTrg inflates the offline atlas view and not the mapMB2_lab view.
      assertNotNull( trg.findViewById( R.id.OffAtlasMapView ) );
      assertNull( trg.findViewById( R.id.mapMB2_lab ) );
      }

   @Test
   public void aChosenAtlasFolderListsItsAtlasesAndTheDefaultFolderBringsItsOwnBack() throws Exception
      {
      // One atlas sits in the default OffLineMaps folder. The picked folder is a sibling of the
      // app folder, matching the tree URI "primary:Maps2", and holds two atlases whose extensions
      // differ in case plus a text file.
      File defaultDir = new File( appDir(), "OffLineMaps" );
      File picked = new File( appDir().getParentFile(), "Maps2" );
      defaultDir.mkdirs();
      picked.mkdirs();
      for ( File f : new File[] { new File( defaultDir, "home.mbtiles" ), new File( picked, "east.mbtiles" ),
            new File( picked, "west.MBTILES" ), new File( picked, "notes.txt" ) } )
         f.createNewFile();
      ActivityController<Activity_Settings> c = openSettings();
      Activity_Settings s = c.get();
      PreferenceFragment maps = pane( s, 1 );
      choose( maps, "MapsService", 2 );
      assertEquals( "Atlas", maps.findPreference( "MapType" ).getTitle() );
      // Switching to service 2 retitles MapType as "Atlas" and selects the default folder's only
      // atlas.
      assertEquals( "home.mbtiles", settings.getString( "Atlas", "" ) );

      // "Choose a folder" opens the system folder picker; it answers with a tree URI
      choose( maps, "MapFolder", 1 );
      // Choosing entry 1 of MapFolder must start the document-tree picker for a result. The tree
      // URI sent back is turned into the picked folder's file path and stored as
      // SelectedAtlasFolder.
      ShadowActivity.IntentForResult pick = shadowOf( s ).getNextStartedActivityForResult();
      assertEquals( Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction() );
      shadowOf( s ).receiveResult( pick.intent, Activity.RESULT_OK, new Intent().setData(
            Uri.parse( "content://com.android.externalstorage.documents/tree/primary:Maps2" ) ) );
      String pickedPath = picked.getPath();
      assertEquals( pickedPath, settings.getString( "SelectedAtlasFolder", "" ) );
      // Two entries: both the ".mbtiles" and the ".MBTILES" file are listed, and notes.txt is not.
      assertEquals( 2, ( (android.preference.ListPreference) maps.findPreference( "MapType" ) ).getEntries().length );
      choose( maps, "MapType", 1 );
      String second = settings.getString( "Atlas", "" );
      // Either atlas is accepted, since the order of the two entries is not asserted.
      assertTrue( second.equals( "east.mbtiles" ) || second.equals( "west.MBTILES" ) );

      // the maps pane opened again shows the folder and atlas chosen and leaves the picker shut
      maps = pane( s, 1 );
      assertEquals( second, settings.getString( "Atlas", "" ) );
      assertEquals( second, maps.findPreference( "MapType" ).getSummary() );
      // Drains every activity started for a result since the picker; any that remains must carry
      // no action, so reopening the pane does not start the folder picker again.
      for ( ShadowActivity.IntentForResult next; ( next = shadowOf( s ).getNextStartedActivityForResult() ) != null; )
         assertNull( next.intent.getAction() );
      assertEquals( pickedPath, maps.findPreference( "MapFolder" ).getSummary() );
      c.pause().stop().destroy();
      MainTrg trg = Robolectric.buildActivity( MainTrg.class, LaunchExample.fromLauncher( R.string.lab_trg2 ) ).setup().get();
      Spinner atlases = trg.findViewById( R.id.OffAtlas_SelectMaps );
      // MainTrg's atlas spinner lists the two atlases of the picked folder.
      assertEquals( 2, atlases.getAdapter().getCount() );

      // back to the default folder: its atlas becomes the map again
      c = openSettings();
      maps = pane( c.get(), 1 );
      choose( maps, "MapFolder", 0 );
      // The "?" default makes the check pass only if the key is stored as an empty string rather
      // than missing.
      assertEquals( "", settings.getString( "SelectedAtlasFolder", "?" ) );
      assertEquals( "home.mbtiles", settings.getString( "Atlas", "" ) );
      assertEquals( "home.mbtiles", maps.findPreference( "MapType" ).getSummary() );
      }

   @Test
   public void shareHandsTheChosenFileToASendIntent() throws Exception
      {
      File dir = appDir();
      // A one-line XML file and a JPEG are placed in the app folder, so the listing shows whether
      // non-XML files are filtered out.
      try ( FileWriter w = new FileWriter( new File( dir, "plan.xml" ) ) )
         {
         w.write( "<targets/>" );
         }
      new File( dir, "photo.jpg" ).createNewFile();
      Activity_Settings s = openSettings().get();
      tap( pane( s, 3 ), "DataSend" );
      AlertDialog d = fileDialog();
      ListView files = fileList( d );
      // only the .xml files of the app folder are offered
      assertEquals( 1, files.getCount() );
      pressOk( d );
      // OK with no file chosen leaves the dialog open.
      assertTrue( d.isShowing() );
      shadowOf( files ).findItemContainingText( "plan.xml" ).performClick();
      // Tapping a row copies its file name into the name field.
      assertEquals( "plan.xml", nameField( d ).getText().toString() );
      pressOk( d );
      // The chosen file goes out as an ACTION_SEND intent wrapped in a chooser, its stream a
      // content URI under the provider's app_folder path.
      Intent chooser = shadowOf( s ).getNextStartedActivity();
      assertEquals( Intent.ACTION_CHOOSER, chooser.getAction() );
      Intent send = chooser.getParcelableExtra( Intent.EXTRA_INTENT );
      assertEquals( Intent.ACTION_SEND, send.getAction() );
      Uri uri = send.getParcelableExtra( Intent.EXTRA_STREAM );
      assertEquals( "content://caltaro.note_2s4.provider/app_folder/plan.xml", uri.toString() );
      }
   }
