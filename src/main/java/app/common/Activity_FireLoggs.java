/*
 * Shows stored log entries in a single-column list, lets the user filter them by typed text, and
 * exports the shown entries to a text file. onCreate sets up the save button, the search field and
 * the list, and hands seven empty parallel lists to a LogAdapter. It then starts LoadTask, which
 * reads entries through LogStore off the main thread and appends them to those lists once back on
 * it. Typed or submitted search text goes to search, which asks the adapter to filter. The save
 * button starts ExportTask, which writes the adapter's currently shown entries to a timestamped
 * file in MainActivity.fireLogsDir.
 */
package app.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import coords.ui.SpacingDecoration;
import caltaro.anote.MainActivity;
import caltaro.note_2s4.R;

    public class Activity_FireLoggs extends Activity  implements SearchView.OnQueryTextListener , View.OnClickListener {

        ConstraintLayout root;
        ImageButton saveButton;

        /**
         * Parallel lists: one entry is the i-th element of each list. They start empty and are
         * filled only in LoadTask.onPostExecute.
         */
        ArrayList<Integer> ids;
        ArrayList<String> times;
        ArrayList<String> values;
        ArrayList<String> fpCodes;
        ArrayList<String> corrections;
        ArrayList<String> seriesA;
        ArrayList<String> seriesB;

        RecyclerView recyclerView;

        SearchView searchView;
        /**
         * Created on the first call to search, so it stays null until the user searches.
         */
        Lock lock;



        LogAdapter adapter;

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_fire_loggs);
                setTitle(getString(R.string.lab_FireLogg));

                root = findViewById(R.id.oz_LoggML);
                saveButton = findViewById(R.id.oz_LoggsSave);
                // The shared height is used for both sides, so the button becomes square.
                if (MainActivity.useButtonHeight)
                {
                    saveButton.getLayoutParams().height = MainActivity.buttonHeight;
                    saveButton.getLayoutParams().width =  MainActivity.buttonHeight;
                }
                saveButton.setOnClickListener(this);

                searchView = (SearchView) findViewById(R.id.oz_SearchV);
                searchView.setVisibility(View.VISIBLE);
                searchView.setQueryHint("2020.12.31 23:59");

                searchView.setOnQueryTextListener(this);
                searchView.setPadding(10,0,10,0);
                // SearchView does not expose its inner text field or plate, so both are looked up
                // by the framework's own resource ids.
                int searchEditId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
                TextView searchEdit = searchView.findViewById(searchEditId);
                searchEdit.setHintTextColor(Color.GRAY);
                searchEdit.setTextColor(Color.BLUE);
                searchEdit.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Roboto-Medium.ttf"));
                searchEdit.setBackgroundColor(Color.argb(120,230,230,230));


                int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
                View searchPlate = searchView.findViewById(searchPlateId);
                searchPlate.setBackgroundColor(Color.TRANSPARENT);  // убираем фон под полем ввода



                // Runs after root is assigned, since applyTheme sets root's background.
                applyTheme();


                // Created before the adapter, so the adapter is given these same list objects that
                // LoadTask later appends to.
                ids = new ArrayList<>();
                times = new ArrayList<>();
                values = new ArrayList<>();
                fpCodes = new ArrayList<>();
                corrections = new ArrayList<>();
                seriesA = new ArrayList<>();
                seriesB = new ArrayList<>();

                recyclerView = findViewById(R.id.oz_RV);
                // A span count of one lays the entries out in a single column.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
                recyclerView.setLayoutManager(gridLayoutManager);
                adapter = new LogAdapter(this, ids, times, values, fpCodes, corrections, seriesA, seriesB);

                recyclerView.setAdapter(adapter);

                recyclerView.addItemDecoration(new SpacingDecoration(6, 6, 6, 0));

                // The thread-pool executor runs the load alongside other AsyncTasks instead of
                // queuing it behind them on the default serial executor.
                new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }



            private class LoadTask extends AsyncTask<Void, Integer, Integer> {

                // Read on the pool thread into these lists; the adapter's lists get them on the
                // main thread, so a search typed meanwhile never reads lists being filled.
                ArrayList<Integer> loadedIds = new ArrayList<>();
                ArrayList<String> loadedTimes = new ArrayList<>();
                ArrayList<String> loadedValues = new ArrayList<>();
                ArrayList<String> loadedFpCodes = new ArrayList<>();
                ArrayList<String> loadedCorrections = new ArrayList<>();
                ArrayList<String> loadedSeriesA = new ArrayList<>();
                ArrayList<String> loadedSeriesB = new ArrayList<>();

                /**
                 * Any exception is only printed and the result is always 0, so onPostExecute still
                 * runs and appends whatever the loaded lists hold.
                 */
                protected Integer doInBackground(Void... args) {


                   try {



                         LogStore logStore = new LogStore( Activity_FireLoggs.this );
                         logStore.loadAll(loadedIds,loadedTimes,loadedValues,loadedFpCodes,loadedCorrections,loadedSeriesA,loadedSeriesB);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    return 0;
                }

                /**
                 * Runs on the main thread. After appending to the adapter's lists, it refreshes
                 * the shown entries with an empty query, the value search uses as its reset, and
                 * then notifies the view.
                 */
                protected void onPostExecute(Integer result) {

                    try {
                         ids.addAll(loadedIds);
                         times.addAll(loadedTimes);
                         values.addAll(loadedValues);
                         fpCodes.addAll(loadedFpCodes);
                         corrections.addAll(loadedCorrections);
                         seriesA.addAll(loadedSeriesA);
                         seriesB.addAll(loadedSeriesB);
                         if (adapter!=null) {  adapter.filter(""); adapter.notifyDataSetChanged(); }
                    } catch (Exception d) {
                        Log.e("Err", d.toString());
                    }

                }
            }

            @Override
            public void onClick(View view)
            {
                if (view.getId() == R.id.oz_LoggsSave) {

                      new ExportTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }


            }

            /**
             * Writes only the entries the adapter currently shows, so an active search filter
             * limits what is exported.
             */
            private class ExportTask extends AsyncTask<Void, Integer, String> {

                String status="";
                ProgressDialog progressDialog; // окно ожидания с прогрессбаром
                String outputPath;

                /**
                 * Runs on the main thread before the work starts. The user cannot cancel the
                 * spinner, which stays up until onPostExecute dismisses it.
                 */
                protected void onPreExecute() {

                    progressDialog  = new ProgressDialog(Activity_FireLoggs.this);
                    progressDialog.setTitle(getResources().getString(R.string.SaveData));
                    progressDialog.setMessage("");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    status="";
                }

                protected String doInBackground(Void... args) {


                    try {
                        // With nothing shown, no file is created and outputPath stays null, so
                        // onPostExecute shows no toast.
                        if ((adapter==null)) return status;
                        if ((adapter.shownIds==null)  ||  (adapter.shownIds.isEmpty())) return status;

                        // The file name is the log label, a space, the current local time in this
                        // pattern, then .txt. Two exports within the same second therefore get the
                        // same name.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH.mm.ss");
                        String currentDateandTime = sdf.format(new Date(System.currentTimeMillis()));
                        outputPath = MainActivity.fireLogsDir+File.separator+getResources().getString(R.string.lab_FireLogg)+" "+currentDateandTime  + ".txt";
                        File file = new File(outputPath);
                        // The result of createNewFile is not checked, so an existing file with
                        // this name is kept and later truncated by FileWriter, which opens it
                        // without append.
                        file.createNewFile();

                        if (!file.exists()) {
                            return status;
                        }
                        file.setWritable(true);

                        FileWriter fileWritter = new FileWriter(file.getAbsoluteFile());
                        BufferedWriter bufferWriter = new BufferedWriter(fileWritter);
                        // The whole text is built up in status and written in a single call below.
                        // It starts with a header line made of # and the app name.
                        status = "# " + Activity_FireLoggs.this.getResources().getString(R.string.app_name) + System.getProperty("line.separator");

                        // Each shown entry becomes six lines: the time; the fp code followed by
                        // series A and B; the value; the shownPoprs item; then two blank lines.
                        // Index i is read from every shown list, so each of them must be at least
                        // as long as shownIds.
                        for (int i = 0; i < adapter.shownIds.size(); i++) {
                            status = status + adapter.shownTimes.get(i) + System.getProperty("line.separator");
                            status = status + adapter.shownFpCodes.get(i) + " " + adapter.shownSeriesA.get(i) + ", " + adapter.shownSeriesB.get(i) + System.getProperty("line.separator");
                            status = status + adapter.shownValues.get(i) + System.getProperty("line.separator");
                            status = status + adapter.shownPoprs.get(i) + System.getProperty("line.separator");
                            status = status + "" + System.getProperty("line.separator");
                            status = status + "" + System.getProperty("line.separator");
                        }

                        bufferWriter.write(status.toCharArray());
                        bufferWriter.close();
                           } catch (Exception e) {
                        // A failed write is not reported as saved.
                        outputPath = null;
                        Log.e("ExportPointsToXml", e.toString());
                    }


                    // The built text is cleared here, and onPostExecute does not use the returned
                    // empty string.
                    status="";
                    return status;
                }

                protected void onPostExecute(String result) {

                    // A toast naming the path appears only when outputPath is set.
                    progressDialog.dismiss();
                    if (outputPath!=null)
                        Toast.makeText(Activity_FireLoggs.this,getResources().getString(R.string.Saved)+" "+outputPath, Toast.LENGTH_SHORT).show();

                }


            }



            /**
             * Returning false lets SearchView carry out its own default handling of the submit.
             */
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.e("Выдать поиск для", query);
                search(query);
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // Text of one or two non-blank characters is too short to search on, so the filter
                // is reset instead.
                if ((newText != null) && ( (newText.trim().length() <= 2) && (newText.trim().length() > 0)  ))
                {
                    Log.e("SearchText ", newText + "  " + "Для поиска пока мало");
                    search("");
                }

                if ((newText != null) && (newText.isEmpty()))  {
                    Log.e("SearchText", "Сброс поиска" );
                    search("");  // сброс поиска
                }

                // This check uses the raw length, not the trimmed one. For example, two spaces
                // followed by ab trims to length 2, so it is first reset by the check above and
                // then searched here with its spaces included.
                if ((newText != null) && (newText.length() > 2)) {
                    Log.e("SearchText", newText + "  " + "Выдать рез-ты поиска");
                    search(newText);
                }
                return false;
            }


        private void applyTheme() {

                // Style 0 gives a translucent tint and style 1 a transparent background. Any other
                // value leaves the layout's own background.
                switch (MainActivity.colorStyle) {
                    case 0: {
                        root.setBackgroundColor(Color.argb(120,180,180,120));
                         break;
                    }
                    case 1: {
                        root.setBackgroundColor(Color.TRANSPARENT);
                         break;
                    }
                }

        }


        private void search(String searchTxt) {

                try {
                    // tryLock does not wait, so filtering happens only when the lock is free at
                    // that moment.
                    if (lock == null) lock = new ReentrantLock();

                    if (lock.tryLock()) {
                            if  (adapter!=null) {
                        adapter.filter(searchTxt);
                            }
                    } else return;
                } finally {
                    lock.unlock();
                }
        }



    }
