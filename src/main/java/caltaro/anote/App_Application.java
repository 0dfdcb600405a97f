/*
 * Opens the Room database once when the process starts and hands it out through a static getter,
 * which returns null until onCreate has run.
 */
package caltaro.anote;

import ForRoomDB.AppRoomDB;

import android.app.Application;

public class App_Application extends Application
   {
   private static AppRoomDB myDB;

   public static AppRoomDB getDatabase()
      {
      return myDB;
      }

   @Override
   public void onCreate()
      {
      super.onCreate();
      myDB = AppRoomDB.getInstance( this );
      }
   }
