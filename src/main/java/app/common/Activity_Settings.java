/*
 * Shows the app's settings panes from header XML and keeps each list's summary in step with its
 * chosen value. The map pane switches its style list between fixed entry arrays and the .mbtiles
 * files found in a folder, and can ask the user for that folder through the system document-tree
 * picker. The activity, its fragments, the change listener and onActivityResult share state
 * through static fields, so onCreate and MapPreference.onCreate must set them before
 * bindPreference fires the listener. When the activity is destroyed, the string list values in the
 * default preferences are parsed to ints and copied into a named private preference file.
 */
package app.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import caltaro.anote.MainActivity;
import caltaro.note_2s4.R;

public class Activity_Settings extends PreferenceActivity {

    /**
     * Request code passed to startActivityForResult for the folder picker, and matched again in
     * onActivityResult to recognise its reply.
     */
    private static final int SELECT_OFFLINE_MAPS_FOLDER = 12347;

    /**
     * Header list as filled by onBuildHeaders.
     */
    static List<PreferenceActivity.Header> headers;
    /**
     * Named private preference file, opened in onCreate.
     */
    static SharedPreferences prefs;
    /**
     * Current activity, set in onCreate. The static listener and the fragments read resources and
     * preferences through it and start the picker from it, so no fragment may bind before onCreate
     * has run.
     */
    static Activity_Settings instance;
    /**
     * Style or atlas list of the map pane. It stays null while MapPreference binds its lists, so
     * the listener's calls to applyMapSettings are skipped during that first pass.
     */
    static ListPreference mapTypePref;

    /**
     * Its summary is compared with the last service title to decide whether atlas files are in
     * use.
     */
    static ListPreference mapServicePref;
    static ListPreference mapFolderPref;

    /**
     * Root screen of the general pane, stored by General_Preference.
     */
    static PreferenceScreen screen;

    // Set while the settings screen is being built, so that the initial binding of "MapFolder"
    // does not open the folder picker.
    static boolean awaitingFolderPick;

    /**
     * Shared change listener. For a ListPreference it sets the summary to the entry shown for the
     * value, or null when the value is not among the entry values, and then branches on the
     * preference's title or key. It always returns true, so the new value is accepted even if the
     * handling below fails.
     */
    private static Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            try {
            // A null value throws here; the exception is logged by the catch below and the change
            // is still accepted.
            String sValue = value.toString();

                if (preference instanceof ListPreference) {
                    ListPreference listPreference = (ListPreference) preference;
                    int prefIndex = listPreference.findIndexOfValue(sValue);
                    // Example: value "1" with entry values ["0","1"] gives index 1, and the
                    // summary becomes entries[1].
                    preference.setSummary(prefIndex >= 0 ? listPreference.getEntries()[prefIndex]: null);

                    String sTitle = preference.getTitle().toString();
                    // Changing the map service rebuilds the style list for that service and resets
                    // the style to "0". This is skipped while mapTypePref is still null during
                    // binding.
                    if ( sTitle.equals(instance.getString(R.string.MapService)) ) {
                        Log.e("new MapService",""+preference.getSummary().toString()+"");
                        if(mapTypePref!=null)
                        applyMapSettings(mapTypePref, preference.getSummary().toString(),"0");
                    }

                    // Atlas entry values are only positions, so the file name shown in the entry
                    // is what gets stored under "Atlas".
                    if ( sTitle.equals(instance.getString(R.string.Atlas) )&& prefIndex>= 0
                        && prefIndex< atlasEntries.length ) {
                    Log.e("new Atlas", ""+atlasEntries[prefIndex]+"");
                    PreferenceManager.getDefaultSharedPreferences(instance)
                            .edit().putString("Atlas", atlasEntries[prefIndex]).commit();
                    }

                    // The key is matched without regard to case.
                    if (preference.getKey().toUpperCase().equals("MapFolder".toUpperCase())) {
                        // Index 0 selects the default folder under the app's storage directory. It
                        // is ignored during the initial binding.
                        if (prefIndex == 0 && !awaitingFolderPick) {
                            String sVal=mapServicePref.getSummary().toString();

                            // The last service title means atlas mode: atlases are reloaded from
                            // the default folder, the style list gets the file names, and the
                            // stored custom folder is cleared.
                            if (sVal.equals(mapServiceTitles.get(mapServiceTitles.size() - 1))) {
                                  loadAtlases(MainActivity.storageDir + "/OffLineMaps");
                                preference.setSummary(MainActivity.storageDir + "/OffLineMaps");
                                        mapTypePref.setEntries(atlasEntries);
                                        mapTypePref.setEntryValues(atlasValues);
                                // With no atlas files, the style summary is blanked instead of
                                // selecting anything.
                                if(atlasValues!=null && atlasValues.length>0) {
                                    applyMapSettings(mapTypePref, sVal, "0");
                                }
                                else mapTypePref.setSummary("");

                                PreferenceManager.getDefaultSharedPreferences(instance)
                                            .edit().putString("SelectedAtlasFolder","").commit();
                                }
                                else {
                                 if( mapTypePref!=null )
                                     applyMapSettings(mapTypePref, preference.getSummary().toString(),"0");
                            }
                        }

                        // Index 1 selects a custom folder. During binding only the saved path is
                        // shown. Otherwise the document-tree picker is opened, and its answer
                        // arrives in onActivityResult.
                        if (prefIndex  == 1) {
                            if (awaitingFolderPick) {
                                SharedPreferences dataPref1 = PreferenceManager.getDefaultSharedPreferences(instance);

                                String t = dataPref1.getString("SelectedAtlasFolder", "");
                                preference.setSummary(t);
                            } else {
                                final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                intent.putExtra("CONTENT_TYPE", "*/folder");
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                try {
                                    Log.e("OfflineMaps Folder", "index " + prefIndex );
                                    instance.startActivityForResult(intent, SELECT_OFFLINE_MAPS_FOLDER);
                                } catch (ActivityNotFoundException ignored) {
                                    // No activity on the device can handle the picker intent.
                                    Toast.makeText(instance, "Can't open File Manager.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        // MapFolder is bound last in MapPreference, so clearing the flag here ends
                        // the binding phase. After this, user changes to the folder open the
                        // picker or reset the folder.
                        awaitingFolderPick = false;
                    }
                } else {
                    // Preferences that are not lists simply show their raw string value.
                    preference.setSummary(sValue);
                }
            }catch (Exception e){
                Log.e("PrefChange",e.toString());
            }
            return true;
        }
    };

    /**
     * Returns null when the folder is missing or cannot be listed. Otherwise it returns the names
     * of non-hidden plain files ending in .mbtiles in any letter case, e.g. "a.MBTiles" matches,
     * in the order listFiles gives them; the list is empty if none match.
     */
    static
    ArrayList<String> listAtlasFiles(String sDir) {
        ArrayList<String> list = new ArrayList<String>();

        try {
            File path = new File(sDir);
            if (!path.exists()) return null;
            File[] flist = path.listFiles();
            if (flist == null) return null;
            for (File nextFile : flist)
                if (!nextFile.isDirectory() && !nextFile.isHidden()
                        && nextFile.getName().toUpperCase().endsWith(".mbtiles".toUpperCase())) {
                    list.add(nextFile.getName());
                }
        } catch (Exception e) {
            Log.e("Task Err.", e.toString());
        }
        return list;
    }

    static List<String> atlasFiles;
    static String[] atlasValues;
    static String[] atlasEntries;
    static   List<String> mapServiceTitles;

    /**
     * Resets both arrays to empty first, so a missing folder leaves empty lists rather than the
     * old ones. Entries hold file names and values hold position strings: files [x.mbtiles,
     * y.mbtiles] give values ["0","1"].
     */
    private static void loadAtlases(String sPath) {
        atlasEntries = new String[0];
        atlasValues = new String[0];
        atlasFiles = listAtlasFiles(sPath);
        if (atlasFiles != null && !atlasFiles.isEmpty()) {
            atlasEntries = new String[atlasFiles.size()];
            atlasValues = new String[atlasFiles.size()];
            for (int i=0;i<atlasFiles.size();i++ ) {
                atlasEntries[i] = atlasFiles.get(i);
                atlasValues[i] = ""+i;
            }
        }
    }

    /**
     * Chooses the style list's entries from the service title in sFlag. The first title takes the
     * first fixed arrays; the second takes the other fixed arrays, but only when there are at
     * least three titles; the last takes the loaded atlas arrays. A title matching none of these
     * leaves the list unchanged.
     */
    private static void applyMapSettings(ListPreference mapTypePref, String sFlag, String sVal) {
        List<String> titleMB = Arrays.asList(instance.getResources().getStringArray(R.array.MapServiceTitle));

        if (titleMB.size() >= 1 && sFlag.equals(titleMB.get(0)) ) {
            mapTypePref.setEntries(R.array.GoogleMapType);
            mapTypePref.setEntryValues(R.array.GoogleMapValues);
            mapTypePref.setValue(sVal);
            mapTypePref.setTitle(R.string.MapStyle);
        } else
        if (titleMB.size() >= 3 && sFlag.equals(titleMB.get(1)) ) {
            mapTypePref.setEntries(R.array.MapboxMapType);
            mapTypePref.setEntryValues(R.array.MapboxValues);
            mapTypePref.setValue(sVal);
            mapTypePref.setTitle(R.string.MapStyle);
        } else if (sFlag.equals(titleMB.get(titleMB.size() - 1))) {
            mapTypePref.setEntries(atlasEntries);
            mapTypePref.setEntryValues(atlasValues);
            mapTypePref.setValue(sVal);
            mapTypePref.setTitle(instance.getResources().getString(R.string.Atlas));
        }
        // Re-runs the listener with the value read back from the default preferences, which
        // refreshes the summary. Once the title reads as the atlas string, this also stores the
        // selected atlas file name.
        preferenceChangeListener.onPreferenceChange(mapTypePref,
                PreferenceManager.getDefaultSharedPreferences(mapTypePref.getContext())
                        .getString(mapTypePref.getKey(), ""));
    }

    /**
     * Attaches the shared listener and fires it once with the stored string, so each summary shows
     * the saved value when the pane opens.
     */
    private static void bindPreference(Preference preference)  {

        preference.setOnPreferenceChangeListener(preferenceChangeListener);
        preferenceChangeListener.onPreferenceChange(preference,
                PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Calling super first keeps the framework's own result handling.
        super.onActivityResult(requestCode, resultCode, data);
      try{
        // Turns the returned tree URI path into a file path, saves it, and in atlas mode reloads
        // the style list from that folder.
        if (requestCode == SELECT_OFFLINE_MAPS_FOLDER &&  data != null) {
            String sVal=data.getData().getPath();

            // Primary storage example: "/tree/primary:Maps" becomes the external storage directory
            // followed by "/Maps", and AtlasOnSD is set to false.
            if(sVal.contains("/tree/primary:") ) {
                sVal = sVal.replace("/tree/primary:", Environment.getExternalStorageDirectory().toString() + File.separator);
              PreferenceManager.getDefaultSharedPreferences(instance).edit().
                        putBoolean("AtlasOnSD",false).commit();
            }
            else
            if(sVal.contains("/tree/") && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // Other volume example: "/tree/ABCD-1234:Maps" becomes
                    // "/storage/ABCD-1234/Maps", and AtlasOnSD is set to true. If external storage
                    // is not mounted, the raw URI path is kept.
                    sVal = "/storage/" + sVal.replace("/tree/", "").replace(":", "/");
                   PreferenceManager.getDefaultSharedPreferences(instance)
                              .edit().putBoolean("AtlasOnSD",true).commit();
            }
            Log.e("data.getData", sVal);
            PreferenceManager.getDefaultSharedPreferences(instance)
                    .edit().putString("SelectedAtlasFolder", sVal).commit();

            if(mapFolderPref!=null)
                mapFolderPref.setSummary(sVal);

            String sValMap=mapServicePref.getSummary().toString();
            // In atlas mode the first file found is selected and its name is stored under "Atlas";
            // an empty folder just blanks the summary.
            if(sValMap.equals(mapServiceTitles.get(mapServiceTitles.size()-1))) {
                loadAtlases(sVal);
                mapTypePref.setTitle(instance.getResources().getString(R.string.Atlas));
                mapTypePref.setEntries(atlasEntries);
                mapTypePref.setEntryValues(atlasValues);
                if(atlasValues!=null&& atlasValues.length>0 ) {
                    mapTypePref.setValue("0");
                    mapTypePref.setSummary(atlasEntries[0]);
                    PreferenceManager.getDefaultSharedPreferences(instance)
                          .edit().putString("Atlas",atlasEntries[0]).commit();
                }

                else
                mapTypePref.setSummary("");
            }
        }

         // When the picker is cancelled, the saved folder path, if there is one, replaces the
         // summary that the listener set.
         if (requestCode == SELECT_OFFLINE_MAPS_FOLDER &&  data ==null) {
            String pref=PreferenceManager.getDefaultSharedPreferences(instance)
                  .getString("SelectedAtlasFolder","");
             if (!pref.isEmpty() && mapFolderPref!=null) {
                 mapFolderPref.setSummary(pref);
            }
        }
      }catch (Exception e){Log.e("Setection AtlasesFolder",e.toString());}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBuildHeaders(List<PreferenceActivity.Header> target) {
        // Loads the headers from XML and keeps a reference to the list.
        loadHeadersFromResource(R.xml.pref_headers, target);
        headers = target;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any fragment binds, because the static code reaches resources and
        // preferences through instance.
        instance = this;
        mapTypePref = null;
        // The caller gets RESULT_OK however the screen is left.
        setResult(RESULT_OK, this.getIntent());

        prefs = getSharedPreferences(getResources().getString(R.string.Pref_FileName), MODE_PRIVATE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setTitle(getResources().getString(R.string.Settings));
        getActionBar().setIcon(R.mipmap.settings);
        getActionBar().setBackgroundDrawable(new ColorDrawable(MainActivity.accentColor));

        // Keeps the first binding of the stored folder choice from opening the picker, and
        // preloads atlases from the saved folder or the default one so the arrays exist before the
        // map pane binds.
        awaitingFolderPick = true;
        String pref = PreferenceManager.getDefaultSharedPreferences(instance).getString("SelectedAtlasFolder", "");

        if (pref == null || pref.isEmpty()) pref =MainActivity.storageDir + "/OffLineMaps";
        loadAtlases(pref);

            // Light grey background, replaced by grey when the screen is not large.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.LTGRAY));
        if(!MainActivity.isLargeScreen  )
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.GRAY));

        // Removes the padding from the list's parent so the list fills the window.
        ViewGroup content = (ViewGroup) getListView().getParent();
        content.setPadding( 0, 0, 0, 0 );
        getListView().setBackgroundColor(Color.argb(220,130,160,30));
    }

    @Override
    protected void onDestroy() {
       super.onDestroy();
        // All copies share one try. A value that fails Integer.parseInt stops every copy after it,
        // and those keep their old stored values.
        try {
            SharedPreferences preference = getSharedPreferences(getResources().getString(R.string.Pref_FileName), MODE_PRIVATE);

            int iSysID = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("ShkalaMills", "0"));
            preference.edit().putInt(getResources().getString(R.string.PrefBDU), iSysID).commit();

            iSysID = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("ColorStyle", "0"));
            preference.edit().putInt(getResources().getString(R.string.PrefColor), iSysID).commit();

            iSysID = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("MapType", "0"));
            preference.edit().putInt(getResources().getString(R.string.MapPref), iSysID).commit();

            iSysID = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("MapsGrid", "0"));
            // Several keys are renamed while copying, e.g. "MapsGrid" goes to "MapGrid" and
            // "MapsService" goes to "MapService".
            preference.edit().putInt("MapGrid", iSysID).commit();

            iSysID = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("MapsService", "0"));
            preference.edit().putInt("MapService", iSysID).commit();

            // A missing coordinate-system value defaults to 1, unlike the others, which default to
            // 0.
            iSysID = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("SysKrd", "1"));
            preference.edit().putInt("SysKrd", iSysID).commit();

            Boolean bFlag = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ShowTrgSize", false);
            preference.edit().putBoolean("ShowTrgSize", bFlag).commit();

            bFlag = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ShowAllFP", false);
            // Stored under "bShowAllFP", a different key from the one read.
            preference.edit().putBoolean("bShowAllFP", bFlag).commit();

            bFlag = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("TrgIconWithNumber", false);
            preference.edit().putBoolean("ShowTrgNum", bFlag).commit();

            iSysID = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("ShkalaTemperature", "0"));
            preference.edit().putInt(getResources().getString(R.string.PrefTemp), iSysID).commit();
        } catch (Exception e) {
            Log.e("Convert Sett.Err.", e.toString() + "");
        }
    }

    /**
     * General pane: binds its lists so their summaries show, keeps the root screen, and titles the
     * "app_ver" category with the version name.
     */
    public static class General_Preference extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);
            bindPreference(findPreference("SysKrd"));
            bindPreference(findPreference("ShkalaMills"));
            bindPreference(findPreference("ShkalaTemperature"));
            bindPreference(findPreference("MainWinMode"));
            bindPreference(findPreference("FireTasks"));

            screen=getPreferenceScreen();
            String info = PreferenceManager.getDefaultSharedPreferences(instance).getString("SysKrd", null);

            PreferenceCategory inlinePrefCat;
                // The category must exist in the pane XML; only a missing package name is caught
                // below.
                inlinePrefCat = (PreferenceCategory)getPreferenceManager().findPreference("app_ver");
                       String id="";
            try {
                Context context= instance;
                Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                final String Str="111111";
                id=Str.substring(Str.length()-6).toLowerCase();
                // The title is the AppVer string, a space, the package version name, then a new
                // line with "ID:" and id.
                inlinePrefCat.setTitle(getResources().getString(R.string.AppVer)+" "+  instance.getPackageManager()
                        .getPackageInfo(instance.getPackageName(), 0).versionName+
                        "\nID:"+id );
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Map pane: picks the service title from the stored service value, fills the style list for
     * it, then binds the service, grid, style and folder lists in an order that keeps the
     * listener's reset and picker branches quiet during setup.
     */
    public static class MapPreference extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_maps);
            // As in the activity's onCreate, for every opening of this pane: otherwise binding the
            // service resets the previous pane's style to "0", and a stored folder "1" starts the
            // picker unasked.
            mapTypePref = null;
            awaitingFolderPick = true;

            List<String> titleMB = Arrays.asList(instance.getResources().getStringArray(R.array.MapServiceTitle));
            mapServiceTitles=titleMB;
            // Falls back to the first title; stored service "3" picks the second title and "4" the
            // third, while any other value keeps the first.
            String sTitle=titleMB.get(0);
            SharedPreferences dataPref1 = PreferenceManager.getDefaultSharedPreferences(instance);
            String mapService = dataPref1.getString("MapsService", null);
            if (mapService != null) {
                    if (mapService.equals("3")) sTitle=titleMB.get(1);
                    if (mapService.equals("4")) sTitle=titleMB.get(2);
            }
            String sValue=dataPref1.getString("MapType", "0") ;
            // Entries are set before MapType is bound, so the listener can find the stored style
            // among them and show its entry as the summary.
            applyMapSettings(((ListPreference) findPreference("MapType")), sTitle, sValue);

            // Bound while mapTypePref is still null, so this binding does not reset the saved
            // style to "0".
            bindPreference(findPreference("MapsService"));
            bindPreference(findPreference("MapsGrid"));
            bindPreference(findPreference("MapType"));
            // Assigned only after binding, so later service changes made by the user do reset the
            // style.
            mapTypePref = (ListPreference) findPreference("MapType");

            mapServicePref = (ListPreference) findPreference("MapsService");

            mapFolderPref = (ListPreference) findPreference("MapFolder");
            // Bound last because its listener branch clears awaitingFolderPick.
            bindPreference(mapFolderPref);
        }

         @Override    public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            // The home item is consumed without any action.
            if (id == android.R.id.home) {
                return true;            }
            return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Colour pane: binds the colour style list so its summary shows.
     */
    public static class ColorPreference extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_color);
            bindPreference(findPreference("ColorStyle"));
        }  }

    /**
     * Data actions pane. SMS settings are added only when MainActivity.serviceFound is true. Each
     * click posts its task through a new Handler, so the dialog opens after the click handling has
     * returned; returning false leaves the click open to default handling.
     */
    public static class DoDataActsPreference extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_acts);
            if (MainActivity.serviceFound) addPreferencesFromResource(R.xml.pref_sms);

            findPreference("DataSend").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Handler handler = new Handler();
                    handler.post(sendTask);
                    return false;
                }
            });
            findPreference("SaveAll").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Log.e("SaveAll", " CLICK");
                    Handler handler = new Handler();
                    handler.post(saveAllTask);
                    return false;
                }
            });
            findPreference("ReadAll").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Log.e("ReadAll", " CLICK");
                    Handler handler = new Handler();
                    handler.post(readAllTask);
                    return false;
                }
            });
            findPreference("SaveTrg").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Log.e("SaveTrg", " CLICK");
                    Handler handler = new Handler();
                    handler.post(saveTrgTask);
                    return false;
                }            });
            findPreference("ReadTrg").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Log.e("ReadTrg", " CLICK");
                    Handler handler = new Handler();
                    handler.post(readTrgTask);
                    return false;
                }
            });

        }
        /**
         * Each helper below constructs an XmlFileDialog with a different pair of flags and shows a
         * toast if the construction throws.
         */
        private void readAll() {
            try {
                new XmlFileDialog(instance, false, 1, 1);

            } catch (Exception e) {
                Toast.makeText(instance.getApplicationContext(), "Device reading error", Toast.LENGTH_SHORT).show();
            }}
        private void readTargets() {
            try {
                new XmlFileDialog(instance, false, 0, 1);
            } catch (Exception e) {
                Toast.makeText(instance.getApplicationContext(), "Device reading error", Toast.LENGTH_SHORT).show();
            }}
        private void saveAll() {
            try {
                new XmlFileDialog(instance, true, 0, 1);

            } catch (Exception e) {
                Toast.makeText(instance.getApplicationContext(), "Device writing error", Toast.LENGTH_SHORT).show();
            }
        }
        private void sendFile() {
            try {
                new XmlFileDialog(instance, false, 2, 1);

            } catch (Exception e) {
                Toast.makeText(instance.getApplicationContext(), "Device writing error", Toast.LENGTH_SHORT).show();
            }
        }
        private void saveTargets() {
            try {
                new XmlFileDialog(instance, true, 1, 1);
            } catch (Exception e) {
                Toast.makeText(instance.getApplicationContext(), "Device reading error", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * These task fields wrap the helpers so the click listeners can post them.
         */
        Runnable sendTask = () -> {
            sendFile();
        };

        Runnable saveAllTask = () -> {
            saveAll();
        };

        Runnable readAllTask= () -> {
          readAll();
        };

        Runnable saveTrgTask= () -> {
            saveTargets();
        };

        Runnable readTrgTask= () -> {
          readTargets();

        };

    }
}
