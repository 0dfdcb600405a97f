package entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * A named focus point, stored in the app's Room database; the name is the key, so saving a point
 * again under its name corrects it.
 */
@Entity
public class CoordinateItem
   {
   @PrimaryKey
   @NonNull
   public String name = "";
   public int x, y, zone, hemisphere;

   /**
    * Room builds rows through this no-argument constructor and the public fields.
    */
   public CoordinateItem()
      {
      }

   @Ignore
   public CoordinateItem( String name )
      {
      this.name = name;
      }
   }
