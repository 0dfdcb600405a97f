/*
 * Stores fire log entries: insert adds one with no conflict strategy, delete removes one by id,
 * and getAll returns all entries in ascending id order.
 */
package ForRoomDB;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import entity.FireLogEntry;

@Dao
public interface FireLogDao
   {
   @Insert
   void insert( FireLogEntry entry );

   @Query( "DELETE FROM FireLogEntry WHERE id = :id" )
   void delete( int id );

   @Query( "SELECT * FROM FireLogEntry ORDER BY id" )
   List<FireLogEntry> getAll();
   }
