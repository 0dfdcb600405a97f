package app.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ForRoomDB.AppRoomDB;
import ForRoomDB.FireLogDao;
import entity.FireLogEntry;

/**
 * The fire log in the app's Room database: MainTrgFire records each task and correction, the log
 * screen lists and deletes them. record and deleteEntry hand their work to one writer thread, so
 * entries are stored in the order recorded; loadAll reads at once, so it must be called off the
 * main thread.
 */
public class LogStore {

    /**
     * One thread for the whole class, so inserts and deletes from every LogStore run one at a time
     * in the order they were submitted.
     */
    static final ExecutorService writer = Executors.newSingleThreadExecutor();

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
        // The lists are appended to, not cleared, so callers clear them first to avoid duplicate
        // rows.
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
        // The entry is filled on the calling thread. Only the insert runs on the writer, so record
        // returns before the entry is stored.
        writer.execute(() -> dao.insert(entry));
    }

    public void deleteEntry(int id) {
        // Queued on the same writer, so the delete runs after any insert submitted before it.
        writer.execute(() -> dao.delete(id));
    }
}
