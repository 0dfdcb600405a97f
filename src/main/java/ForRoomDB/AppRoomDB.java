/*
 * Holds the app's single Room database over the CoordinateItem and FireLogEntry tables and hands
 * out its two DAOs. getInstance builds it lazily, once, from the application context, and
 * databaseWriteExecutor is a shared two-thread pool for work that must stay off the main thread.
 */
package ForRoomDB;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import entity.CoordinateItem;
import entity.FireLogEntry;

/**
 * The app's one Room database; its DAOs are called off the main thread, through
 * databaseWriteExecutor or a background task.
 */
@Database( entities = { CoordinateItem.class, FireLogEntry.class }, version = 1, exportSchema = false )
public abstract class AppRoomDB extends RoomDatabase
   {
   private static volatile AppRoomDB instance;
   public static final ExecutorService databaseWriteExecutor = Executors.newFixedThreadPool( 2 );

   public abstract CoordinateItemDao coordinateItemDao();

   public abstract FireLogDao fireLogDao();

   public static AppRoomDB getInstance( Context context )
      {
      if ( instance == null )
         {
         synchronized ( AppRoomDB.class )
            {
            // Checked again inside the lock because another thread may have built the database
            // while this one waited; volatile makes that finished instance visible to threads that
            // skip the lock.
            if ( instance == null )
               instance = Room.databaseBuilder( context.getApplicationContext(), AppRoomDB.class,
                     "app_database" ).build();
            }
         }
      return instance;
      }
   }
