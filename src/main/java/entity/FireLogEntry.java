package entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One fire-log entry: a fire task or a correction as MainTrgFire recorded it; the fields are the
 * texts the log screen shows.
 */
@Entity
public class FireLogEntry
   {
   /**
    * An id of 0 on insert lets Room assign the next key.
    */
   @PrimaryKey( autoGenerate = true )
   public int id;
   public String time, value, fpCode, correction, seriesA, seriesB;
   }
