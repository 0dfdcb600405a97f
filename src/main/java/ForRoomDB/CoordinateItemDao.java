/*
 * Reads and writes CoordinateItem rows: insert replaces any row with the same primary key, delete
 * removes the row matching the item's key, and getAll returns every row in no set order.
 */
package ForRoomDB;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import entity.CoordinateItem;

@Dao
public interface CoordinateItemDao
   {
   @Insert( onConflict = OnConflictStrategy.REPLACE )
   void insert( CoordinateItem item );

   @Delete
   void delete( CoordinateItem item );

   @Query( "SELECT * FROM CoordinateItem" )
   List<CoordinateItem> getAll();
   }
