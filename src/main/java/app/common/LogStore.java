package app.common;

import android.content.Context;

import java.util.ArrayList;

import ForRoomDB.AppRoomDB;
import ForRoomDB.FireLogDao;
import entity.FireLogEntry;

/**
 * The fire log in the app's Room database: MainTrgFire records each task and correction, the log
 * screen lists and deletes them. record and deleteEntry hand their work to the database executor;
 * loadAll reads at once, so it must be called off the main thread.
 */
public class LogStore {

    private final FireLogDao dao;

    public LogStore(Context context) {
        dao = AppRoomDB.getInstance(context).fireLogDao();
    }

    /**
     * Appends every stored entry, oldest first, to the lists in LogAdapter's order.
     */
    public void loadAll(ArrayList<Integer> ids, ArrayList<String> times, ArrayList<String> values,
                        ArrayList<String> fpCodes, ArrayList<String> corrections,
                        ArrayList<String> seriesA, ArrayList<String> seriesB) {
        for (FireLogEntry entry : dao.getAll()) {
            ids.add(entry.id);
            times.add(entry.time);
            values.add(entry.value);
            fpCodes.add(entry.fpCode);
            corrections.add(entry.correction);
            seriesA.add(entry.seriesA);
            seriesB.add(entry.seriesB);
        }
    }

    public void record(String time, String value, String fpCode, String correction, String seriesA, String seriesB) {
        FireLogEntry entry = new FireLogEntry();
        entry.time = time;
        entry.value = value;
        entry.fpCode = fpCode;
        entry.correction = correction;
        entry.seriesA = seriesA;
        entry.seriesB = seriesB;
        AppRoomDB.databaseWriteExecutor.execute(() -> dao.insert(entry));
    }

    public void deleteEntry(int id) {
        AppRoomDB.databaseWriteExecutor.execute(() -> dao.delete(id));
    }
}
