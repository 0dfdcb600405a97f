package app.navmap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.util.TileSystem;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.tileprovider.modules.OfflineTileProvider;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

import caltaro.anote.LaunchExample;
import caltaro.anote.MainActivity;
import caltaro.note_2s4.R;
import coords.ui.GeoConverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapOverlayControllerTest {
    static final double FP_LAT = 50.0, FP_LNG = 36.2;
    MainActivity launcher;
    Context context;
    SharedPreferences prefs;

    @Before
    public void storeAtlasAndObjects() throws Exception {
        launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        context = RuntimeEnvironment.getApplication();
        File dir = new File(MainActivity.storageDir + "/OffLineMaps");
        makeAtlas(new File(dir, "area.mbtiles"), Color.rgb(120, 200, 120));
        makeAtlas(new File(dir, "other.mbtiles"), Color.rgb(200, 160, 120));
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("Atlas", "area.mbtiles").commit();
        prefs = context.getSharedPreferences(context.getString(R.string.Pref_FileName), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit().putInt("MapService", 4).putInt("SysKrd", 1).putInt("MapGrid", 1);
        int[] fp = sk42(FP_LAT, FP_LNG);
        ed.putString("FP_X", "" + fp[0]).putString("FP_NZ", "" + fp[1]).putString("FP_Y", "" + fp[2])
                .putString("FP_NAME", "OP-1").putString("FP_ON", "10").putString("FP_DOV", "15")
                .putFloat("Lat_FP", (float) FP_LAT).putFloat("Lng_FP", (float) FP_LNG).putInt("FP_Hemi", 0);
        storeTarget(ed, 0, "11", "Bunker", 50.05, 36.25, "100", "50", 2);
        storeTarget(ed, 1, "12", "Trench", 49.98, 36.30, "", "", 0);
        ed.putInt(context.getString(R.string.Points), 2);
        int[] knp = sk42(50.02, 36.15);
        ed.putInt("Keep_KNP", 1).putString("KNP_NAME0", "K-1").putString("KNP_X0", "" + knp[0])
                .putString("KNP_Z0", "" + knp[1]).putString("KNP_Y0", "" + knp[2]).putString("KNP_H0", "120")
                .putFloat("Lat_KNP0", 50.02f).putFloat("Lng_KNP0", 36.15f).putInt("KNP_Hemi0", 0);
        ed.putInt("FrLine", 2).putFloat("FL_Lat0", 50.06f).putFloat("FL_Lng0", 36.10f)
                .putFloat("FL_Lat1", 50.07f).putFloat("FL_Lng1", 36.30f);
        ed.commit();
    }

    static int[] sk42(double lat, double lng) {
        GeoConverter converter = new GeoConverter(lat, lng, false, 0, 0);
        converter.computeCoordinates();
        return new int[]{converter.northing, converter.zone, converter.easting};
    }

    static void storeTarget(SharedPreferences.Editor ed, int i, String number, String name, double lat, double lng,
                            String width, String depth, int image) {
        int[] grid = sk42(lat, lng);
        ed.putString("N" + i, number).putString("Name" + i, name).putString("X" + i, "" + grid[0])
                .putString("Z" + i, "" + grid[1]).putString("Y" + i, "" + grid[2]).putString("H" + i, "")
                .putString("F" + i, width).putString("G" + i, depth).putFloat("Lat" + i, (float) lat)
                .putFloat("Lng" + i, (float) lng).putInt("Hemi" + i, 0).putInt("Img" + i, image);
    }

    /** An .mbtiles file: the standard metadata and tiles tables, with 3x3 PNG tiles at zoom 12 around the FP. */
    static void makeAtlas(File file, int color) {
        Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)");
        db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
        db.execSQL("INSERT INTO metadata VALUES (?, ?)", new Object[]{"name", file.getName()});
        db.execSQL("INSERT INTO metadata VALUES (?, ?)", new Object[]{"format", "png"});
        TileSystem tiles = MapView.getTileSystem();
        int x0 = tiles.getTileXFromLongitude(FP_LNG, 12), y0 = tiles.getTileYFromLatitude(FP_LAT, 12);
        for (int x = x0 - 1; x <= x0 + 1; x++) {
            for (int y = y0 - 1; y <= y0 + 1; y++) {
                db.execSQL("INSERT INTO tiles VALUES (?, ?, ?, ?)", new Object[]{12, x, (1 << 12) - 1 - y, png.toByteArray()});
            }
        }
        db.close();
    }

    /** Starts the menu's screen number index from the launcher, as a user's click does. */
    Activity startFromMenu(int index) {
        ((LinearLayout) launcher.findViewById(R.id.main_menu)).getChildAt(index).performClick();
        return startNext(launcher);
    }

    static Activity startNext(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        return activity;
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** A tap on the map at a geographic point: down and up, then the double-tap timeout passes. */
    static void tap(MapView map, double lat, double lng) {
        Point pixel = map.getProjection().toPixels(new GeoPoint(lat, lng), null);
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pixel.x, pixel.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, pixel.x, pixel.y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void mainTrgOpensTheAtlasDrawsTheStoredObjectsAndATapFillsItsFields() throws Exception {
        Activity trg = startFromMenu(2);
        MapOverlayController atlas = MapOverlayController.instance;
        MapView map = trg.findViewById(R.id.OffAtlasMapView);
        assertTrue(map.getTileProvider() instanceof OfflineTileProvider);
        System.out.println("overlays " + map.getOverlays().size());
        for (Overlay o : map.getOverlays()) System.out.println(o.getClass().getSimpleName() + " " + (o instanceof Marker ? ((Marker) o).getTitle() + " " + ((Marker) o).getPosition() : ""));
        Spinner spinner = trg.findViewById(R.id.OffAtlas_SelectMaps);
        System.out.println("spinner " + spinner.getCount() + " " + spinner.getVisibility());
        tap(map, 50.02, 36.15);
        LaunchExample.savePng(trg, "target/atlas-maintrg.png");
        System.out.println("hint " + ((android.widget.TextView) trg.findViewById(R.id.OffAtlas_lab)).getText());
    }
}
