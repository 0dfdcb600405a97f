/*
 * Opens the offline atlas on four screens under Robolectric and checks what they draw and do with
 * taps. Before each test the launcher is built, two atlases are written and the stored objects are
 * computed through sk42. Screens are started from the launcher menu through start, which builds
 * the activity named in the intent and idles 1.3 s. The drawn markers, lines and polygons are read
 * from the map's overlays and from MapOverlayController.instance. Taps are sent as touch events at
 * the pixel the map projects for a latitude and longitude, and the fields they fill are compared
 * with sk42 values within 30.
 */
package app.navmap;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.modules.OfflineTileProvider;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import app.common.KnpActivity;
import app.common.MainTrg;
import app.common.MapMainActivity;
import caltaro.anote.LaunchExample;
import caltaro.anote.MainActivity;
import caltaro.anote.MainTrgFire;
import caltaro.note_2s4.R;
import coords.ui.GeoConverter;
import coords.ui.UtmCoordinate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The offline atlas on its four host screens, with a small .mbtiles atlas (3x3 PNG tiles at zoom
 * 12) in the default atlas folder and targets, a fire position, an observation post and a front
 * line stored as the screens store them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapOverlayControllerTest {
    /**
     * Centre of the atlas tiles and the stored position named OP-1.
     */
    static final double FP_LAT = 50.0, FP_LNG = 36.2;
    MainActivity launcher;
    Context context;
    /**
     * Northing, zone and easting of K-1, used to check the fields a tap at its position fills.
     */
    int[] knp;

    @Before
    public void storeAtlasesAndObjects() {
        // The launcher is built first so MainActivity.storageDir is set before the atlas folder is
        // derived from it.
        launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        context = RuntimeEnvironment.getApplication();
        File dir = new File(MainActivity.storageDir + "/OffLineMaps");
        makeAtlas(new File(dir, "area.mbtiles"), Color.rgb(150, 210, 150));
        makeAtlas(new File(dir, "other.mbtiles"), Color.rgb(220, 190, 150));
        // area.mbtiles is the atlas the screens open first.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("Atlas", "area.mbtiles").commit();
        SharedPreferences.Editor ed = context.getSharedPreferences(context.getString(R.string.Pref_FileName),
                Context.MODE_PRIVATE).edit().putInt("MapService", 4).putInt("SysKrd", 1).putInt("MapGrid", 1);
        // sk42 returns northing, zone, easting, stored under the X, NZ and Y keys.
        int[] fp = sk42(FP_LAT, FP_LNG);
        ed.putString("FP_X", "" + fp[0]).putString("FP_NZ", "" + fp[1]).putString("FP_Y", "" + fp[2])
                .putString("FP_NAME", "OP-1").putString("FP_ON", "10").putString("FP_DOV", "15")
                .putFloat("Lat_FP", (float) FP_LAT).putFloat("Lng_FP", (float) FP_LNG).putInt("FP_Hemi", 0);
        // Bunker gets width 100 and depth 50, shown in its bubble as "100 x 50". Trench has empty
        // ones, so its bubble shows no description.
        storeTarget(ed, 0, "11", "Bunker", 50.05, 36.25, "100", "50", 2);
        storeTarget(ed, 1, "12", "Trench", 49.98, 36.30, "", "", 0);
        // The target count key is read from the Points string resource.
        ed.putInt(context.getString(R.string.Points), 2);
        knp = sk42(50.02, 36.15);
        ed.putInt("Keep_KNP", 1).putString("KNP_NAME0", "K-1").putString("KNP_X0", "" + knp[0])
                .putString("KNP_Z0", "" + knp[1]).putString("KNP_Y0", "" + knp[2]).putString("KNP_H0", "120")
                .putFloat("Lat_KNP0", 50.02f).putFloat("Lng_KNP0", 36.15f).putInt("KNP_Hemi0", 0);
        // The two front-line points are stored only as latitude and longitude.
        ed.putInt("FrLine", 2).putFloat("FL_Lat0", 50.06f).putFloat("FL_Lng0", 36.10f)
                .putFloat("FL_Lat1", 50.07f).putFloat("FL_Lng1", 36.30f);
        ed.commit();
    }

    static int[] sk42(double lat, double lng) {
        // computeCoordinates fills northing, zone and easting, returned in the key order used
        // above.
        GeoConverter converter = new GeoConverter(lat, lng, false, 0, 0);
        converter.computeCoordinates();
        return new int[]{converter.northing, converter.zone, converter.easting};
    }

    static void storeTarget(SharedPreferences.Editor ed, int i, String number, String name, double lat, double lng,
                            String width, String depth, int image) {
        // H is always empty and Hemi 0, so every stored target lies in the north.
        int[] grid = sk42(lat, lng);
        ed.putString("N" + i, number).putString("Name" + i, name).putString("X" + i, "" + grid[0])
                .putString("Z" + i, "" + grid[1]).putString("Y" + i, "" + grid[2]).putString("H" + i, "")
                .putString("F" + i, width).putString("G" + i, depth).putFloat("Lat" + i, (float) lat)
                .putFloat("Lng" + i, (float) lng).putInt("Hemi" + i, 0).putInt("Img" + i, image);
    }

    /** The standard mbtiles tables, with 3x3 PNG tiles at zoom 12 around the fire position. */
    static void makeAtlas(File file, int color) {
        // One 256-pixel bitmap of a solid colour is compressed once, and the same PNG bytes go
        // into all nine tiles.
        Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The tables are created without IF NOT EXISTS, so the file must not hold them already.
        db.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)");
        db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
        db.execSQL("INSERT INTO metadata VALUES (?, ?)", new Object[]{"name", file.getName()});
        db.execSQL("INSERT INTO metadata VALUES (?, ?)", new Object[]{"format", "png"});
        for (int x = fpTileX() - 1; x <= fpTileX() + 1; x++) {
            for (int y = fpTileY() - 1; y <= fpTileY() + 1; y++) {
                // MBTiles counts rows from the south, so the row is 2^12 − 1 − y; for example y =
                // 1000 gives row 3095.
                db.execSQL("INSERT INTO tiles VALUES (?, ?, ?, ?)", new Object[]{12, x, (1 << 12) - 1 - y, png.toByteArray()});
            }
        }
        db.close();
    }

    static int fpTileX() {
        // The map's tile system turns the longitude into the tile column at zoom 12.
        return MapView.getTileSystem().getTileXFromLongitude(FP_LNG, 12);
    }

    static int fpTileY() {
        return MapView.getTileSystem().getTileYFromLatitude(FP_LAT, 12);
    }

    static void idle(long millis) {
        // idleFor advances the main looper's clock and runs every task that falls due, including
        // delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the screen the launcher's menu button number index opens. */
    Activity startFromMenu(int index) {
        ((LinearLayout) launcher.findViewById(R.id.main_menu)).getChildAt(index).performClick();
        // The menu button starts an activity through the launcher; its intent is picked up here
        // and the activity built from it.
        return start(shadowOf(launcher).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) {
        try {
            // The class is loaded from the intent's component name, so the intent must name its
            // component explicitly.
            Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
                    intent.getComponent().getClassName()), intent).setup().get();
            // 1300 ms of looper time lets delayed setup such as loading the atlas and overlays
            // run.
            idle(1300);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Draws the screen once so the tiles are asked for, lets the tile threads load them, and saves it. */
    static void savePng(Activity activity, String path) throws Exception {
        // The first draw asks for tiles, the real-time sleep lets the tile threads load them,
        // idling delivers them, and the second draw saves the screen with tiles.
        LaunchExample.savePng(activity, path);
        Thread.sleep(1000);
        idle(100);
        LaunchExample.savePng(activity, path);
    }

    /** A finger's tap: down and up at the point's pixel, then the double-tap timeout passes. */
    static void tap(MapView map, double lat, double lng) {
        // Idling first lets the window's own layout settle, so the projection matches the size the
        // screen is laid out at rather than the PNG's.
        idle(50);  // the window's own layout first (a PNG is drawn at another size)
        Point pixel = map.getProjection().toPixels(new GeoPoint(lat, lng), null);
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pixel.x, pixel.y, 0));
        // Down and up 50 ms apart at one pixel form a tap.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, pixel.x, pixel.y, 0));
        // 400 ms let the wait for a second tap pass, so the gesture counts as a single tap.
        idle(400);
    }

    static Marker markerTitled(MapView map, String title) {
        // Returns the first Marker in overlay order with the title, or null if none matches.
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Marker && title.equals(((Marker) overlay).getTitle())) {
                return (Marker) overlay;
            }
        }
        return null;
    }

    static void assertAt(double lat, double lng, GeoPoint point) {
        // 1e-5 degrees is about 1.1 m of latitude.
        assertEquals(lat, point.getLatitude(), 1e-5);
        assertEquals(lng, point.getLongitude(), 1e-5);
    }

    static void assertNear(int expected, String text, int tolerance) {
        // The text is trimmed before parsing, and the message shows both values.
        assertTrue(expected + " ~ " + text, Math.abs(expected - Integer.parseInt(text.trim())) <= tolerance);
    }

    /** Opens a marker's bubble and returns its title and shown description. */
    static String bubble(Marker marker) {
        // showInfoWindow builds the bubble's view; a hidden description adds nothing after the
        // "|", giving "title|".
        marker.showInfoWindow();
        TextView description = marker.getInfoWindow().getView().findViewById(R.id.bubble_description);
        return ((TextView) marker.getInfoWindow().getView().findViewById(R.id.bubble_title)).getText() + "|"
                + (description.getVisibility() == View.VISIBLE ? description.getText() : "");
    }

    @Test
    public void mainTrgListsAndOpensTheAtlasAndATapFillsItsInputs() throws Exception {
        MainTrg trg = (MainTrg) startFromMenu(0);
        MapView map = trg.findViewById(R.id.OffAtlasMapView);
        ((ViewFlipper) trg.findViewById(R.id.trg0_flipper)).setDisplayedChild(2);  // swiped to the map page
        savePng(trg, "target/atlas-maintrg.png");
        OfflineTileProvider tiles = (OfflineTileProvider) map.getTileProvider();
        // Archive 0 must return the tile at the fire position's column and row, which shows the
        // row flip in makeAtlas is read back correctly.
        assertNotNull(tiles.getArchives()[0].getInputStream(map.getTileProvider().getTileSource(),
                MapTileIndex.getTileIndex(12, fpTileX(), fpTileY())));
        assertEquals(12, map.getZoomLevel());
        Spinner spinner = trg.findViewById(R.id.OffAtlas_SelectMaps);
        // The spinner lists both atlases of the default folder.
        assertEquals(2, spinner.getCount());
        assertEquals("area.mbtiles", spinner.getSelectedItem());

        // A tap at K-1's position must fill the inputs with its northing, zone and easting.
        tap(map, 50.02, 36.15);
        assertNear(knp[0], trg.xInput.getText().toString(), 30);
        assertEquals("07", trg.nzInput.getText().toString());
        assertNear(knp[2], trg.yInput.getText().toString(), 30);
        // With SysKrd 1 the map's label shows "CK-42" coordinates.
        assertTrue(((TextView) trg.findViewById(R.id.OffAtlas_lab)).getText().toString().startsWith("CK-42  X:"));

        // the target's bubble opens its fire task
        Marker bunker = MapOverlayController.instance.targetMarkers.get(0);
        // The bubble title is the lab_N label, the number, two spaces and the name; the
        // description is width x depth.
        assertEquals(context.getString(R.string.lab_N) + "11  Bunker|100 x 50", bubble(bunker));
        ((MapOverlayController.TargetInfoWindow) bunker.getInfoWindow()).onClick(
                bunker.getInfoWindow().getView().findViewById(R.id.bubble_title));
        idle(100);
        // Clicking the bubble title starts MainTrgFire with the target's number as TRG.
        Intent task = shadowOf(trg).getNextStartedActivity();
        assertEquals(MainTrgFire.class.getName(), task.getComponent().getClassName());
        assertEquals("11", task.getStringExtra("TRG"));

        // choosing the other atlas opens it and remembers it
        for (int i = 0; i < spinner.getCount(); i++) {
            // Picks the other atlas by name, since the spinner's order is not assumed.
            if (spinner.getItemAtPosition(i).equals("other.mbtiles")) {
                spinner.setSelection(i);
            }
        }
        idle(100);
        // Selecting it replaces the tile provider and stores its name as Atlas.
        assertTrue(map.getTileProvider() != tiles);
        assertEquals("other.mbtiles", PreferenceManager.getDefaultSharedPreferences(context).getString("Atlas", ""));
    }

    @Test
    public void knpScreenDrawsTheStoredObjectsAndATapFillsBothPointFields() throws Exception {
        KnpActivity knpScreen = (KnpActivity) startFromMenu(1);
        MapView map = knpScreen.findViewById(R.id.OffAtlasMapView);
        ((ViewFlipper) knpScreen.findViewById(R.id.trg0_flipper)).setDisplayedChild(1);  // swiped to the map page
        savePng(knpScreen, "target/atlas-knp.png");
        MapOverlayController atlas = MapOverlayController.instance;

        Marker fp = markerTitled(map, "OP-1");
        assertAt(FP_LAT, FP_LNG, fp.getPosition());
        // The snippet shows FP_ON "10" as "OH:10-00".
        assertEquals("OH:10-00", fp.getSnippet());
        assertAt(50.02, 36.15, markerTitled(map, "K-1").getPosition());
        assertAt(50.05, 36.25, atlas.targetMarkers.get(0).getPosition());
        assertAt(49.98, 36.30, atlas.targetMarkers.get(1).getPosition());
        assertEquals(context.getString(R.string.lab_N) + "12  Trench|", bubble(atlas.targetMarkers.get(1)));
        // routeLine holds the stored front line in order.
        List<GeoPoint> line = atlas.routeLine.getActualPoints();
        assertAt(50.06, 36.10, line.get(0));
        assertAt(50.07, 36.30, line.get(1));
        int circles = 0, gridLines = 0;
        for (Overlay overlay : map.getOverlays()) {
            // Polygons of 360 or more points are taken as circles around the fire position, with
            // point 90 as a point on the ring; only radii of 19690 m or 9507 m, within 20 m, are
            // accepted.
            if (overlay instanceof Polygon && ((Polygon) overlay).getActualPoints().size() >= 360) {
                double radius = new GeoPoint(FP_LAT, FP_LNG).distanceToAsDouble(((Polygon) overlay).getActualPoints().get(90));
                assertTrue(radius + "", Math.abs(radius - 19690) < 20 || Math.abs(radius - 9507) < 20);
                circles++;
            }
            // Polylines 1.5 wide are counted as grid lines.
            if (overlay instanceof Polyline && ((Polyline) overlay).getWidth() == 1.5F) {
                gridLines++;
            }
        }
        assertEquals(2, circles);
        assertEquals(2 * 41, gridLines);  // 1 km lines over 40 km each way

        tap(map, 50.02, 36.15);
        // One tap fills both the KNP fields and the FL fields with the same point.
        for (EditText x : Arrays.asList(knpScreen.knpXField, knpScreen.flXField)) {
            assertNear(knp[0], x.getText().toString(), 30);
        }
        for (EditText y : Arrays.asList(knpScreen.knpYField, knpScreen.flYField)) {
            assertNear(knp[2], y.getText().toString(), 30);
        }
        assertEquals("07", knpScreen.knpNzField.getText().toString());
        assertEquals("07", knpScreen.flNzField.getText().toString());
    }

    @Test
    public void mapScreenOpensTheChosenFolderMeasuresTwoSegmentsAndOffersANewTargetInUtm() throws Exception {
        // SysKrd 2 makes the map screen show UTM.
        context.getSharedPreferences(context.getString(R.string.Pref_FileName), Context.MODE_PRIVATE).edit()
                .putInt("SysKrd", 2).commit();
        File chosen = new File(MainActivity.storageDir, "MyMaps");
        chosen.mkdirs();
        makeAtlas(new File(chosen, "area.mbtiles"), Color.rgb(150, 210, 150));
        // MapFolder "1" with SelectedAtlasFolder makes the screen open the atlas in MyMaps instead
        // of the default folder.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("MapFolder", "1")
                .putString("SelectedAtlasFolder", chosen.getPath()).commit();
        MapMainActivity mapScreen = (MapMainActivity) startFromMenu(2);
        MapView map = mapScreen.findViewById(R.id.OffAtlasMapView);
        MapOverlayController atlas = MapOverlayController.instance;
        assertTrue(map.getTileProvider() instanceof OfflineTileProvider);
        // the chosen folder holds one atlas, so there is nothing to choose from
        assertEquals(View.GONE, mapScreen.findViewById(R.id.OffAtlas_SelectMaps).getVisibility());
        // The front line is drawn on this screen too.
        assertAt(50.07, 36.30, atlas.routeLine.getActualPoints().get(1));

        // Turns measuring on, so the three taps that follow give two segments.
        mapScreen.onDistCheck.performClick();
        double[][] points = {{FP_LAT, FP_LNG}, {50.05, 36.25}, {49.98, 36.30}};
        for (double[] point : points) {
            tap(map, point[0], point[1]);
        }
        savePng(mapScreen, "target/atlas-map.png");
        assertEquals(2, atlas.measureLines.size());
        // The expected length is the spherical length of the two segments, in km.
        double km = SphericalUtil.computeLength(Arrays.asList(new LatLng(FP_LAT, FP_LNG), new LatLng(50.05, 36.25),
                new LatLng(49.98, 36.30))) / 1000;
        String shown = mapScreen.infoText.getText().toString();
        assertTrue(shown, shown.matches("D:\\d+\\.\\d{3}km, .*:\\d\\d-\\d\\d"));
        // The number between "D:" and "km" must match within 0.01 km.
        assertEquals(km, Double.parseDouble(shown.substring(2, shown.indexOf("km"))), 0.01);

        // the last point's bubble offers a new target at its UTM coordinates
        atlas.currentPositionMarker.showInfoWindow();
        MapOverlayController.TargetInfoWindow bubble = (MapOverlayController.TargetInfoWindow) atlas.currentPositionMarker.getInfoWindow();
        // The bubble on the last tapped point shows UTM coordinates.
        assertTrue(((TextView) bubble.getView().findViewById(R.id.bubble_title)).getText().toString().startsWith("UTM  N:"));
        bubble.onClick(bubble.getView().findViewById(R.id.bubble_title));
        idle(100);
        Intent newTarget = shadowOf(mapScreen).getNextStartedActivity();
        UtmCoordinate utm = new UtmCoordinate(49.98, 36.30);
        utm.fromLatLng();
        // Its click starts a new target that is not a plan target, carrying northing as X, easting
        // as Y, zone "37" and hemisphere 0.
        assertTrue(newTarget.getBooleanExtra("NOT_PLAN_TRG", false));
        assertNear((int) utm.northing, newTarget.getStringExtra("X"), 30);
        assertNear((int) utm.easting, newTarget.getStringExtra("Y"), 30);
        assertEquals("37", newTarget.getStringExtra("NZ"));
        assertEquals(0, newTarget.getIntExtra("HS", -1));

        // measuring off; a tap west of Greenwich still gives UTM
        mapScreen.onDistCheck.performClick();
        // The map is centred first so the tapped point is on screen and projects to a pixel.
        atlas.setCenter(40.4, -3.7);
        tap(map, 40.4, -3.7);
        // West of Greenwich the label still reads UTM, zone 30 north; (?s) lets ".*" cover any
        // lines that follow.
        assertTrue(mapScreen.infoText.getText().toString(), mapScreen.infoText.getText().toString().matches("(?s)UTM  N:44\\d{5}  E:4\\d{5}  30N.*"));
    }

    @Test
    public void fireScreenShowsTheOffsetsFromTheTargetAndItsWgsButtonMovesTheMap() throws Exception {
        // The fire screen starts straight from an intent naming target 11, without the launcher.
        MainTrgFire fire = (MainTrgFire) start(new Intent(context, MainTrgFire.class).putExtra("TRG", "11"));
        MapView map = fire.findViewById(R.id.OffAtlasMapView);
        // switchPage shows the map, which is centred on the target at zoom 17.
        fire.switchPage(null);
        idle(100);
        assertEquals(17, map.getZoomLevel());
        assertAt(50.05, 36.25, new GeoPoint(map.getMapCenter().getLatitude(), map.getMapCenter().getLongitude()));

        // the map centre moved 120 m north and 60 m east of the target
        map.getController().setCenter(new GeoPoint(50.05, 36.25).destinationPoint(120.4, 0).destinationPoint(60.4, 90));
        // After the centre moves, the screen fills in the offsets from the target, rounded to
        // within 1 m.
        idle(100);
        // Position 0 of the north-south spinner and position 1 of the east-west spinner are the
        // directions matching a move north and east.
        assertEquals(0, fire.northSouthSpinner.getSelectedItemPosition());
        assertNear(120, fire.northOffsetEdit.getText().toString(), 1);
        assertEquals(1, fire.eastWestSpinner.getSelectedItemPosition());
        assertNear(60, fire.eastOffsetEdit.getText().toString(), 1);
        String data = ((TextView) fire.findViewById(R.id.fire_MapData)).getText().toString();
        assertTrue(data, data.contains(context.getString(R.string.Trg_data)) && data.contains(context.getString(R.string.deltaAz)));
        savePng(fire, "target/atlas-fire.png");

        // the WGS button: a typed point moves the map, an empty field is flagged
        fire.findViewById(R.id.OffAtlas_WGS).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText lat = dialog.findViewById(R.id.wgs_Lat), lng = dialog.findViewById(R.id.wgs_Lng);
        lat.setText("50.1");
        lng.setText("36.4");
        // Convert moves the map to the typed point.
        dialog.findViewById(R.id.wgs_Convert).performClick();
        assertAt(50.1, 36.4, new GeoPoint(map.getMapCenter().getLatitude(), map.getMapCenter().getLongitude()));
        lng.setText("");
        dialog.findViewById(R.id.wgs_Save).performClick();
        idle(10);
        // Saving with an empty longitude tints the field with argb(80, 255, 0, 0), keeps the
        // dialog open and leaves the map where it was.
        assertEquals(Color.argb(80, 255, 0, 0), ((ColorDrawable) lng.getBackground()).getColor());
        assertTrue(dialog.isShowing());
        assertAt(50.1, 36.4, new GeoPoint(map.getMapCenter().getLatitude(), map.getMapCenter().getLongitude()));
    }

    @Test
    public void mapScreenDrawsNoDirectionLinesForAFirePositionStoredWithoutADirection() {
        // An empty FP_ON string gives the fire position no direction.
        context.getSharedPreferences(context.getString(R.string.Pref_FileName), Context.MODE_PRIVATE).edit()
                .putString("FP_ON", "").commit();
        MapView map = ((MapMainActivity) startFromMenu(2)).findViewById(R.id.OffAtlasMapView);
        assertAt(FP_LAT, FP_LNG, markerTitled(map, "OP-1").getPosition());
        // Every polyline must start away from the fire position, so no line is drawn from it.
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Polyline) {
                GeoPoint start = ((Polyline) overlay).getActualPoints().get(0);
                assertTrue(start.toString(), Math.abs(start.getLatitude() - FP_LAT) > 1e-5 || Math.abs(start.getLongitude() - FP_LNG) > 1e-5);
            }
        }
    }
}
