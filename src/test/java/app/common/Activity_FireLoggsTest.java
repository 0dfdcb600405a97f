/*
 * Robolectric tests of Activity_FireLoggs against the shared Room database. Before each test the
 * fire log is emptied and three entries are written through LogStore, and the test waits until the
 * DAO returns all three. open() starts the screen from the launcher intent and waits for three
 * list rows. The tests then read row texts, filter with the SearchView, export to
 * MainActivity.fireLogsDir, and delete through the confirmation dialog. Background work is
 * observed only by polling through waitFor, which runs the main looper and sleeps in turns.
 */
package app.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ForRoomDB.AppRoomDB;
import caltaro.anote.LaunchExample;
import caltaro.anote.MainActivity;
import caltaro.note_2s4.R;
import entity.FireLogEntry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The fire log screen over three entries stored as MainTrgFire records them. */
@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class Activity_FireLoggsTest
   {
   final Context context = RuntimeEnvironment.getApplication();

   /** Empties the log on its own writer thread, so entries still pending from earlier tests land first. */
   public static void clearLog( Context context ) throws Exception
      {
      LogStore.writer.submit( () ->
         {
         // Entries are deleted one by one by id. On an empty table the loop does nothing.
         for ( FireLogEntry e : AppRoomDB.getInstance( context ).fireLogDao().getAll() )
            AppRoomDB.getInstance( context ).fireLogDao().delete( e.id );
         } ).get();
      }

   @Before
   public void storeThreeEntries() throws Exception
      {
      // Clearing first keeps the count at exactly three even though every test shares the same
      // database.
      clearLog( context );
      LogStore store = new LogStore( context );
      // The third, fifth and sixth values later appear together in the oyi_FP line. The fourth is
      // the ozi_popr text, which is empty for this entry.
      store.record( "2024.05.01 10:15:20", "No 11 Bunker", "FP Alpha", "", "5000 m", "08-86" );
      store.record( "2024.05.02 08:00:05", "No 11 Bunker", "FP Alpha", "N 200 m, W 100 m", "4964 m", "09-28" );
      store.record( "2024.05.02 09:30:45", "No 12 Trench", "FP Bravo", "", "3120 m", "14-02" );
      // The count is polled rather than read once, so the tests start only when all three entries
      // are visible through the DAO.
      waitFor( () -> stored().size() == 3 );
      }

   static List<FireLogEntry> stored()
      {
      try
         {
         // The query runs on databaseWriteExecutor and get() blocks for its result. Checked
         // exceptions are rethrown unchecked so stored() can be called inside BooleanSupplier
         // lambdas.
         return AppRoomDB.databaseWriteExecutor.submit( () ->
               AppRoomDB.getInstance( RuntimeEnvironment.getApplication() ).fireLogDao().getAll() ).get();
         }
      catch ( Exception e )
         {
         throw new RuntimeException( e );
         }
      }

   /** Runs the main looper (and so the screen's background tasks' results) until the condition holds. */
   static void waitFor( BooleanSupplier condition ) throws Exception
      {
      // At most 200 rounds: each advances looper time by 20 ms and sleeps 10 ms of real time, so
      // executor threads get about two seconds to finish.
      for ( int i = 0; i < 200 && !condition.getAsBoolean(); i++ )
         {
         shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 20 ) );
         Thread.sleep( 10 );
         }
      // The condition is checked once more, so a timeout fails the test instead of letting it
      // carry on.
      assertTrue( condition.getAsBoolean() );
      }

   /** Opens the log from the launcher's menu and waits for its list. */
   Activity_FireLoggs open() throws Exception
      {
      Intent intent = LaunchExample.fromLauncher( R.string.lab_FireLogg );
      Activity_FireLoggs a = Robolectric.buildActivity( Activity_FireLoggs.class, intent ).setup().get();
      RecyclerView list = a.findViewById( R.id.oz_RV );
      // Three child views mean the adapter has bound a row for every stored entry.
      waitFor( () -> list.getChildCount() == 3 );
      return a;
      }

   static String row( Activity_FireLoggs a, int index, int id )
      {
      // index counts laid-out child views from the top of the list, not adapter positions.
      return ( (TextView) ( (RecyclerView) a.findViewById( R.id.oz_RV ) ).getChildAt( index ).findViewById( id ) )
            .getText().toString();
      }

   @Test
   public void listsTheEntriesFindsOneByItsTimeAndExportsIt() throws Exception
      {
      Activity_FireLoggs a = open();
      // Row 0 holds the earliest entry.
      assertEquals( "2024.05.01 10:15:20", row( a, 0, R.id.ozi_Time ) );
      // Row 1 is the second entry. Its oyi_FP line is the name, two spaces, the distance, a comma
      // and the last value.
      assertEquals( "FP Alpha  4964 m, 09-28", row( a, 1, R.id.oyi_FP ) );
      assertEquals( "N 200 m, W 100 m", row( a, 1, R.id.ozi_popr ) );
      LaunchExample.savePng( a, "target/fire-loggs.png" );

      RecyclerView list = a.findViewById( R.id.oz_RV );
      ( (SearchView) a.findViewById( R.id.oz_SearchV ) ).setQuery( "2024.05.02 09:30", false );
      // Only the third entry's time matches the query, so exactly one row is left.
      waitFor( () -> list.getChildCount() == 1 );
      assertEquals( "No 12 Trench", row( a, 0, R.id.ozi_OZ ) );

      a.findViewById( R.id.oz_LoggsSave ).performClick();
      File dir = new File( MainActivity.fireLogsDir );
      // The export is written in the background. The test waits until exactly one non-empty file
      // exists.
      waitFor( () -> dir.listFiles().length == 1 && dir.listFiles()[0].length() > 0 );
      File file = dir.listFiles()[0];
      assertTrue( file.getName(), file.getName().matches( "Fire log \\d{4}\\.\\d\\d\\.\\d\\d \\d\\d\\.\\d\\d\\.\\d\\d\\.txt" ) );
      String text = new String( Files.readAllBytes( file.toPath() ) );
      // Only the filtered entry is exported. Its FP line uses a single space, unlike the list row.
      assertEquals( "# Note2S4\n2024.05.02 09:30:45\nFP Bravo 3120 m, 14-02\nNo 12 Trench\n\n\n\n", text );
      }

   @Test
   public void deletesAnEntryOnlyWhenTheDialogIsConfirmed() throws Exception
      {
      Activity_FireLoggs a = open();
      RecyclerView list = a.findViewById( R.id.oz_RV );
      list.getChildAt( 1 ).findViewById( R.id.ozi_Del ).performClick();
      ShadowAlertDialog.getLatestAlertDialog().getButton( AlertDialog.BUTTON_NEGATIVE ).performClick();
      // Cancelling leaves all three entries in the adapter.
      assertEquals( 3, list.getAdapter().getItemCount() );

      list.getChildAt( 1 ).findViewById( R.id.ozi_Del ).performClick();
      ShadowAlertDialog.getLatestAlertDialog().getButton( AlertDialog.BUTTON_POSITIVE ).performClick();
      // Both the list and the stored rows must drop to two, because the deletion reaches both.
      waitFor( () -> list.getChildCount() == 2 && stored().size() == 2 );
      // The third entry moves up into row 1.
      assertEquals( "2024.05.02 09:30:45", row( a, 1, R.id.ozi_Time ) );
      List<String> times = new ArrayList<>();
      for ( FireLogEntry e : stored() ) times.add( e.time );
      // The removed entry is the one that was in row 1, identified here by its stored time.
      assertFalse( times.contains( "2024.05.02 08:00:05" ) );
      }
   }
