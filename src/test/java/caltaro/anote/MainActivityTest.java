/*
 * Two checks on the start screen and its storage. The first stores a colour preference, launches
 * MainActivity and expects its static settings, storage folders and menu to follow. The second
 * runs a CoordinateItem through insert, read and delete on the database executor.
 */
package caltaro.anote;

import android.content.Context;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.Future;

import caltaro.note_2s4.R;
import entity.CoordinateItem;
import ForRoomDB.AppRoomDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith( RobolectricTestRunner.class )
public class MainActivityTest
   {
   @Test
   public void launcherShowsTheMenuAndFollowsThePreferences()
      {
      Context context = RuntimeEnvironment.getApplication();
      // commit() writes synchronously, so the value is stored before the activity is built and
      // reads it during setup.
      context.getSharedPreferences( context.getString( R.string.Pref_FileName ), Context.MODE_PRIVATE )
            .edit().putInt( context.getString( R.string.PrefColor ), 1 ).commit();
      MainActivity activity = Robolectric.buildActivity( MainActivity.class ).setup().get();
      assertEquals( 1, MainActivity.colorStyle );
      assertTrue( new File( MainActivity.storageDir, "OffLineMaps" ).isDirectory() );
      assertTrue( new File( MainActivity.fireLogsDir ).isDirectory() );
      // The menu is expected to have one child per entry of the static screens array.
      assertEquals( MainActivity.screens.length,
            ( (LinearLayout) activity.findViewById( R.id.main_menu ) ).getChildCount() );
      }

   @Test
   public void coordinateItemIsStoredAndReadBackOffTheMainThread() throws Exception
      {
      CoordinateItem item = new CoordinateItem( "Focus1" );
      item.x = 5512345;
      item.y = 312345;
      item.zone = 7;
      item.hemisphere = 1;
      // The DAO calls run on databaseWriteExecutor instead of the test thread; read.get() blocks
      // until the task ends and rethrows any failure wrapped in ExecutionException.
      Future<List<CoordinateItem>> read = AppRoomDB.databaseWriteExecutor.submit( () ->
         {
         App_Application.getDatabase().coordinateItemDao().insert( item );
         List<CoordinateItem> stored = App_Application.getDatabase().coordinateItemDao().getAll();
         // The delete happens in the same task, so the table is empty again for later tests, while
         // the list read before it still holds the row. The size check of 1 assumes the table was
         // empty before the insert.
         App_Application.getDatabase().coordinateItemDao().delete( item );
         return stored;
         } );
      List<CoordinateItem> all = read.get();
      assertEquals( 1, all.size() );
      assertEquals( "Focus1", all.get( 0 ).name );
      assertEquals( 5512345, all.get( 0 ).x );
      assertEquals( 7, all.get( 0 ).zone );
      assertEquals( 1, all.get( 0 ).hemisphere );
      }
   }
