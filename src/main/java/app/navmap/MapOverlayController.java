/*
 * Draws positions, range circles, direction sectors, target markers and frames, saved checkpoints,
 * a dashed route and a kilometre grid on an osmdroid map that reads tiles from a local .mbtiles
 * archive. The constructor casts the context to one of four host screens, chosen by sourceMode,
 * and keeps references to that screen's lists and settings. The host then calls setMapView and
 * either setTileSpinner or openTileArchive; openTileArchive adds the standard overlays, which also
 * sets mapController, and drawAll builds every layer from the stored lists. Taps on the map go
 * through MapTouchOverlay, which converts the point to SK-42 or UTM, writes it into the host
 * screen's fields and, in distance mode, extends a measured path. showTargetInfo starts a live
 * panel that recomputes distance and azimuth from a chosen point to the map centre on every scroll
 * or zoom.
 */
package app.navmap;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import coords.ui.GaussKrugerConverter;
import coords.ui.GeoConverter;
import coords.ui.LabelBitmapMaker;
import coords.ui.Sk42ToWgsConverter;
import coords.ui.UtmCoordinate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import caltaro.anote.MainTrgFire;
import caltaro.note_2s4.R;

import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.modules.ArchiveFileFactory;
import org.osmdroid.tileprovider.modules.OfflineTileProvider;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.CopyrightOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.TilesOverlay;
import org.osmdroid.views.overlay.compass.CompassOverlay;
import org.osmdroid.views.overlay.compass.InternalCompassOrientationProvider;
import org.osmdroid.views.overlay.gestures.RotationGestureOverlay;
import org.osmdroid.views.overlay.infowindow.BasicInfoWindow;
import org.osmdroid.views.overlay.infowindow.InfoWindow;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

import app.common.KnpActivity;
import app.common.MainTrg;
import app.common.MapMainActivity;

/**
 * Serves as the selection listener for the atlas spinner and as the click listener for position
 * markers that carry a FirePositionInfo. Most state is package-visible fields that the drawing
 * methods read and the host screens fill.
 */
public class MapOverlayController implements AdapterView.OnItemSelectedListener, Marker.OnMarkerClickListener {
    /**
     * Static, so the nested window and overlay classes and any later controller all use the
     * context of the most recently constructed one; the constructor also casts this same object to
     * the host activity type.
     */
    private static Context appContext;
    /**
     * Folder scanned for .mbtiles atlases and used as the prefix when a spinner entry is opened;
     * static, so a value set through setTileDirectory is seen by every instance.
     */
    public static String tileDirectory;
    /**
     * Set in the constructor and read by attachSpinnerListener, so the spinner listener is the
     * most recently created controller.
     */
    static MapOverlayController instance;
    /**
     * Receives tap coordinates and measurement text; set through setCoordinateView, and
     * handleTouch and undoMeasurePoint check it for null before writing.
     */
    private TextView coordinateView;
    /**
     * Obtained in addStandardOverlays; until then it is null, and showTargetInfo and setCenter
     * return without doing anything.
     */
    MapController mapController;
    /**
     * Atlas names in the same order as the spinner adapter, so a spinner position indexes this
     * list directly.
     */
    ArrayList<String> tileFileNames;
    /**
     * The single marker placed by the last tap; each tap, clearMeasurePoints and undoMeasurePoint
     * remove it.
     */
    Marker currentPositionMarker;
    Spinner tileSpinner;
    /**
     * Name of the atlas opened last; onItemSelected compares against it so reselecting the open
     * atlas does not reload the map.
     */
    String selectedTileName;
    /**
     * Panel for the live target readout; its visibility decides whether updateTargetInfo does any
     * work.
     */
    public TextView coordinateInfoView;
    RotationGestureOverlay rotationOverlay;
    MapTouchOverlay touchOverlay;
    TilesOverlay tilesOverlay;
    Marker firePositionMarker;
    /**
     * Point chosen in showTargetInfo; the readout measures from here to the current map centre.
     */
    GeoPoint targetPoint;
    /**
     * Readout mode from showTargetInfo: 1 also writes the map centre's grid coordinates into the
     * fire screen, 3 writes north/east offsets there, other values only update the panel.
     */
    public int targetMode;
    /**
     * Distance in metres from the position marker to targetPoint, computed once in showTargetInfo;
     * 0 when there is no position marker.
     */
    double firePositionDistance;
    /**
     * Azimuth from the position marker to targetPoint in hundredths of an angle unit; -1 when
     * there is no position marker.
     */
    int firePositionAzimuth;
    /**
     * Non-null while a temporary range sector is on screen; showRangeSector refuses to draw
     * another until the delayed task removes it and clears this field.
     */
    Polygon rangeSector;
    /**
     * Keyed by index into the target lists, so an entry stays matched to its name, number and
     * coordinates; drawTargets removes every entry before drawing again.
     */
    Map<Integer, Marker> targetMarkers;
    /**
     * Frames keyed by target index; drawTargetFrame fills it and drawTargets removes its entries
     * on the next redraw.
     */
    Map<Integer, Polygon> targetFrames;
    /**
     * Markers from the last drawCheckpoints call, kept so the next call can remove them first.
     */
    ArrayList<Marker> checkpointMarkers;
    Polyline routeLine;
    /**
     * Points tapped in distance mode; each new point after the first adds one segment to
     * measureLines, so the line count stays one less than the point count.
     */
    List<LatLng> measurePoints;
    ArrayList<String> numberLabels;
    ArrayList<Polyline> measureLines;
    /**
     * magentaColor: Pure magenta as an ARGB int: alpha 255, red 255, green 0, blue 255.
     */
    private int magentaColor = Color.rgb(255, 0, 255);
    private int redColor = Color.RED;
    int gridExtent = 20000;
    /**
     * Passed as the last two arguments of GeoConverter and GaussKrugerConverter; in mode 4 they
     * come from the fire screen's datum and projection options.
     */
    int offsetX = 0;
    int offsetY = 0;
    /**
     * Radius in metres of the red circle; sector lines are drawn 1.4 times this long, so 19690
     * gives lines of about 27566 m.
     */
    int maxRange = 0;
    /**
     * Radius in metres of the magenta circle; a value of 0 or less skips that circle.
     */
    int reducedRange = 0;
    /**
     * Half width in degrees of the main sector; drawSector adds it to and subtracts it from the
     * direction bearing.
     */
    public int sectorAngle = 0;
    MapView mapView = null;
    ArrayList<String> targetNames = null;
    ArrayList<String> targetNumbers = null;
    ArrayList<String> targetCoordX = null;
    ArrayList<String> targetCoordY = null;
    ArrayList<String> targetZones = null;
    ArrayList<String> targetAltitudes = null;
    ArrayList<String> targetWidthTexts = null;
    ArrayList<String> targetDepthTexts = null;
    ArrayList<Float> targetLats = null;
    ArrayList<Float> targetLngs = null;
    ArrayList<Integer> targetHemispheres = null;
    ArrayList<Integer> targetMarkerTypes = null;
    ArrayList<Integer> targetWidths = null;
    ArrayList<Integer> targetDepths = null;
    ArrayList<String> firePositionNames = null;
    ArrayList<Float> firePositionLats = null;
    ArrayList<Float> firePositionLngs = null;
    ArrayList<String> checkpointX = null;
    ArrayList<String> checkpointY = null;
    ArrayList<String> checkpointZones = null;
    ArrayList<String> checkpointHeights = null;
    ArrayList<String> checkpointNames = null;
    ArrayList<Float> checkpointLats = null;
    ArrayList<Float> checkpointLngs = null;
    ArrayList<Integer> checkpointHemispheres = null;
    ArrayList<Float> routeLats = null;
    ArrayList<Float> routeLngs = null;
    /**
     * Alpha 240, a muted red, for the segments of a measured path.
     */
    private int measureLineColor = Color.argb(240, 200, 100, 100);
    /**
     * Stroke width in pixels: 4.5 by default, 6 on screens wider or taller than 1400 px; sector
     * lines and range circles use half of it and target frames use three quarters.
     */
    private float lineWidth = 4.5F;
    /**
     * Posted with a delay by setTileSpinner, so the spinner's first selection event after setup
     * finds no listener and does not reopen the atlas.
     */
    final Runnable attachSpinnerListener = new Runnable() {
        @Override
        public void run() {
            MapOverlayController.this.tileSpinner.setOnItemSelectedListener(MapOverlayController.instance);
        }
    };
    /**
     * True while updateTargetInfo runs; the scroll and zoom listeners check it so events fired
     * during an update do not queue further updates.
     */
    boolean updatingInfo = false;
    /**
     * 0, 1, 2 or 4 picks the host activity type the context is cast to; it also decides which host
     * fields handleTouch fills, and only mode 2 gets a clickable tap window and distance
     * measuring.
     */
    int sourceMode;
    MainTrg mainTrg;
    /**
     * Screen size in pixels, copied from the host; used to choose icon size and lineWidth.
     */
    int screenWidth;
    int screenHeight;
    /**
     * Grid step in kilometres; drawCoordinateGrid draws lines only for 1 or 2.
     */
    int gridStepKm;
    /**
     * 1 selects SK-42 Gauss-Krüger grid values, 2 selects UTM; setCoordinateView can override the
     * value taken in the constructor.
     */
    int coordinateSystem;
    boolean showTargetFrames;
    boolean useNumberedMarkers;
    boolean showAllFirePositions;
    /**
     * Direction of the main sector in angle units, where angleUnits units make a full circle.
     */
    int baseDirection;
    /**
     * Angle units per full circle; with 60, one unit is 6 degrees and an azimuth of 90 degrees is
     * written as 15-00.
     */
    int angleUnits;
    int targetSelection;
    String firePositionName;
    String firePositionX;
    String firePositionZone;
    String firePositionY;
    int firePositionHemisphere;
    ArrayList<String> extraFirePositionNames;
    ArrayList<Float> extraFirePositionLats;
    ArrayList<Float> extraFirePositionLngs;
    ArrayList<Integer> extraFirePositionDirections;
    ArrayList<Integer> extraFirePositionSectors;
    KnpActivity knpActivity;
    int activityFlag;
    MapMainActivity mapMainActivity;
    MainTrgFire mainTrgFire;
    public Button offlineButton;
    /**
     * First point drawn when none was set yet; used as the centre of the kilometre grid and by
     * centerOnFocus.
     */
    GeoPoint focusPoint;
    int selectedIndex;

    /**
     * The lists are stored as references to the host's own list objects, so items the host adds to
     * those lists appear on the next draw without building a new controller.
     */
    public MapOverlayController(Context context, int sourceMode) {
        appContext = context;
        this.sourceMode = sourceMode;
        instance = this;
        // A context that does not match sourceMode throws ClassCastException here; it is logged
        // and every field from that point on keeps its default.
        try {
            // Ranges are fixed at 19690 m and 9507 m for modes 0 to 2; mode 4 reads both from the
            // fire screen instead.
            if (sourceMode == 0) {
                MainTrg trg = (MainTrg) context;
                this.mainTrg = trg;
                screenWidth = trg.screenWidth;
                screenHeight = trg.screenHeight;
                offsetX = trg.dX;
                offsetY = trg.dY;
                gridStepKm = trg.mapGrid;
                maxRange = 19690;
                this.reducedRange = 9507;
                sectorAngle = mainTrg.fpDov;
                coordinateSystem = mainTrg.coordSystem;
                showTargetFrames = mainTrg.showSize;
                useNumberedMarkers = mainTrg.showNumbers;
                showAllFirePositions = mainTrg.showAllFp;
                baseDirection = mainTrg.heading;
                angleUnits = mainTrg.sectorCount;
                targetSelection = mainTrg.firstVisibleIndex;
                targetNames = mainTrg.names;
                targetNumbers = mainTrg.numbers;
                targetCoordX = mainTrg.xCoords;
                targetCoordY = mainTrg.yCoords;
                targetZones = mainTrg.zCoords;
                targetAltitudes = mainTrg.heights;
                targetLats = mainTrg.lats;
                targetLngs = mainTrg.lngs;
                targetHemispheres = mainTrg.hemis;
                targetMarkerTypes = mainTrg.imageIdsList;
                targetWidthTexts = mainTrg.widths;
                targetDepthTexts = mainTrg.lengths;
                // Width and depth start empty and parseTargetSizes fills them from the text lists
                // at the end of this branch.
                targetWidths = new ArrayList<>();
                targetDepths = new ArrayList<>();
                firePositionNames = mainTrg.fpNames;
                firePositionLats = mainTrg.fpLats;
                firePositionLngs = mainTrg.fpLngs;
                firePositionName = mainTrg.fpName;
                firePositionX = mainTrg.fpX;
                firePositionZone = mainTrg.fpNz;
                firePositionY = mainTrg.fpY;
                firePositionHemisphere = mainTrg.fpHemi;
                extraFirePositionNames = mainTrg.allFpNames;
                extraFirePositionLats = mainTrg.allFpLats;
                extraFirePositionLngs = mainTrg.allFpLngs;
                extraFirePositionDirections = mainTrg.allFpSectorHeads;
                extraFirePositionSectors = mainTrg.allFpSectorWidths;
                routeLats = mainTrg.frLats;
                routeLngs = mainTrg.frLngs;
                parseTargetSizes();
            }
            // Mode 1 reads the same set of values under different field names, plus the spare
            // counter as activityFlag.
            if (this.sourceMode == 1) {
                KnpActivity activity = (KnpActivity) context;
                this.knpActivity = activity;
                screenWidth = activity.screenWidth;
                screenHeight = activity.screenHeight;
                offsetX = activity.offsetX;
                offsetY = activity.offsetY;
                gridStepKm = activity.mapGrid;
                activityFlag = activity.spareCounter;
                maxRange = 19690;
                this.reducedRange = 9507;
                sectorAngle = knpActivity.fpDov;
                coordinateSystem = knpActivity.coordSystem;
                showTargetFrames = knpActivity.showTrgSize;
                useNumberedMarkers = knpActivity.showTrgNum;
                showAllFirePositions = knpActivity.showAllFp;
                baseDirection = knpActivity.fpHeading;
                angleUnits = knpActivity.sectorCount;
                targetSelection = knpActivity.visibleTargetCount;
                targetNames = knpActivity.pointNames;
                targetNumbers = knpActivity.pointLabels;
                targetCoordX = knpActivity.pointX;
                targetCoordY = knpActivity.pointY;
                targetZones = knpActivity.pointZ;
                targetAltitudes = knpActivity.pointAltitudes;
                targetWidthTexts = knpActivity.pointWidths;
                targetDepthTexts = knpActivity.pointHeights;
                targetLats = knpActivity.pointLats;
                targetLngs = knpActivity.pointLngs;
                targetHemispheres = knpActivity.pointHemis;
                targetMarkerTypes = knpActivity.pointImages;
                firePositionNames = knpActivity.fpLabels;
                firePositionLats = knpActivity.fpLatList;
                firePositionLngs = knpActivity.fpLngList;
                firePositionName = knpActivity.fpName;
                firePositionX = knpActivity.fpXValue;
                firePositionZone = knpActivity.fpNzValue;
                firePositionY = knpActivity.fpYValue;
                firePositionHemisphere = knpActivity.fpHemi;
                extraFirePositionNames = knpActivity.fpNames;
                extraFirePositionLats = knpActivity.fpLats;
                extraFirePositionLngs = knpActivity.fpLngs;
                extraFirePositionDirections = knpActivity.fpSectorOn;
                extraFirePositionSectors = knpActivity.fpSectorDovs;
                routeLats = knpActivity.flLats;
                routeLngs = knpActivity.flLngs;
                parseTargetSizes();
            }
            // Mode 2 hands over width and depth already as integer lists, so this branch does not
            // call parseTargetSizes.
            if (this.sourceMode == 2) {
                MapMainActivity activity = (MapMainActivity) context;
                this.mapMainActivity = activity;
                screenWidth = activity.screenWidth;
                screenHeight = activity.screenHeight;
                offsetX = activity.offsetX;
                offsetY = activity.offsetY;
                gridStepKm = activity.gridMode;
                activityFlag = activity.selectedGroup;
                maxRange = 19690;
                this.reducedRange = 9507;
                sectorAngle = mapMainActivity.fpDov;
                coordinateSystem = mapMainActivity.coordSystem;
                showTargetFrames = mapMainActivity.showTargetSize;
                useNumberedMarkers = mapMainActivity.showTargetNumber;
                showAllFirePositions = mapMainActivity.showAllFp;
                baseDirection = mapMainActivity.fpHeading;
                angleUnits = mapMainActivity.bduDivisions;
                targetSelection = mapMainActivity.validPointCount;
                targetNames = mapMainActivity.pointLabels;
                targetNumbers = mapMainActivity.pointKeys;
                targetCoordX = mapMainActivity.pointXStrings;
                targetCoordY = mapMainActivity.pointYStrings;
                targetZones = mapMainActivity.pointZStrings;
                targetWidths = mapMainActivity.pointWidths;
                targetDepths = mapMainActivity.pointHeights;
                targetLats = mapMainActivity.pointLats;
                targetLngs = mapMainActivity.pointLngs;
                targetHemispheres = mapMainActivity.pointHemis;
                targetMarkerTypes = mapMainActivity.pointImages;
                firePositionNames = mapMainActivity.fpNames;
                firePositionLats = mapMainActivity.fpLats;
                firePositionLngs = mapMainActivity.fpLngs;
                firePositionName = mapMainActivity.fpName;
                firePositionX = mapMainActivity.fpXText;
                firePositionZone = mapMainActivity.fpZoneText;
                firePositionY = mapMainActivity.fpYText;
                firePositionHemisphere = mapMainActivity.fpHemi;
                extraFirePositionNames = mapMainActivity.keepFpNames;
                extraFirePositionLats = mapMainActivity.keepFpLats;
                extraFirePositionLngs = mapMainActivity.keepFpLngs;
                extraFirePositionDirections = mapMainActivity.keepFpOn;
                extraFirePositionSectors = mapMainActivity.keepFpDov;
                routeLats = mapMainActivity.trackLats;
                routeLngs = mapMainActivity.trackLngs;
            }
            // Mode 4 takes ranges and grid options from the fire screen, never shows the extra
            // positions, and has no list of positions, so drawAll draws no position marker in this
            // mode.
            if (this.sourceMode == 4) {
                MainTrgFire fire = (MainTrgFire) context;
                this.mainTrgFire = fire;
                screenWidth = fire.screenWidth;
                screenHeight = fire.screenHeight;
                baseDirection = fire.baseDirection;
                angleUnits = fire.angleUnits;
                maxRange = fire.maxRange;
                this.reducedRange = fire.reducedRange;
                sectorAngle = fire.sectorAngle;
                gridStepKm = fire.gridStepKm;
                coordinateSystem = fire.coordinateSystem;
                showTargetFrames = fire.showTargetFrames;
                useNumberedMarkers = fire.useNumberedMarkers;
                targetNames = fire.targetNames;
                targetNumbers = fire.targetNumbers;
                targetCoordX = fire.targetCoordX;
                targetCoordY = fire.targetCoordY;
                targetZones = fire.targetZones;
                targetLats = fire.targetLats;
                targetLngs = fire.targetLngs;
                targetHemispheres = fire.targetHemispheres;
                targetMarkerTypes = fire.targetMarkerTypes;
                targetWidthTexts = fire.targetWidthTexts;
                targetDepthTexts = fire.targetDepthTexts;
                offsetX = fire.datumOption;
                offsetY = fire.projectionOption;
                activityFlag = 1;
                showAllFirePositions = false;
                firePositionName = mainTrgFire.firePositionName;
                firePositionX = mainTrgFire.firePositionX;
                firePositionZone = mainTrgFire.firePositionZone;
                firePositionY = mainTrgFire.firePositionY;
                firePositionHemisphere = mainTrgFire.firePositionHemisphere;
                routeLats = mainTrgFire.routeLats;
                routeLngs = mainTrgFire.routeLngs;
                // Hidden at first; showTargetInfo makes it visible and points its click at
                // openPointDialog.
                offlineButton = (Button) mainTrgFire.findViewById(R.id.OffAtlas_WGS);
                offlineButton.setVisibility(View.INVISIBLE);
                parseTargetSizes();
            }
            // No focus yet, so the first object drawn later sets it.
            focusPoint = null;
            selectedIndex = -1;
            // A single side above 1400 px is enough, so a 1080 x 1920 screen gets width 6.
            if (screenWidth > 1400 || screenHeight > 1400) {
                lineWidth = 6.0F;
            }
        } catch (Exception e1) {
            Log.e("OfflineProxyConstructor", e1.toString());
        }
    }

    /**
     * Opens the point dialog sized from the fire screen, with a portrait flag that is true when
     * width is less than height; it relies on mainTrgFire, which only mode 4 sets.
     */
    private void openPointDialog() {
        MapPointDialog dialog = new MapPointDialog(appContext, mainTrgFire.screenWidth < mainTrgFire.screenHeight,
                mainTrgFire.screenWidth);
        dialog.attachMap(mapView, mapController);
        dialog.open();
    }

    // Distance, azimuth and offsets from the target to the map center
    private void updateTargetInfo() {
        // Nothing happens while the panel is hidden, so the map listener that showTargetInfo
        // leaves registered stays idle after hideTargetInfo.
        View view = coordinateInfoView;
        if (view != null && view.getVisibility() != View.INVISIBLE) {
            // Raised before any map reads so scroll and zoom events fired during this update are
            // ignored; it is cleared after the try block, whether or not an exception was caught.
            updatingInfo = true;
            try {
                List<LatLng> points = new ArrayList<>();
                points.add(new LatLng(targetPoint.getLatitude(), targetPoint.getLongitude()));
                points.add(new LatLng(mapView.getMapCenter().getLatitude(), mapView.getMapCenter().getLongitude()));
                // The length of a two-point path is the great-circle distance in metres from
                // targetPoint to the centre.
                double distance = SphericalUtil.computeLength(points);
                double heading = SphericalUtil.computeHeading(points.get(points.size() - 2), points.get(points.size() - 1));
                // computeHeading returns -180..180; adding 360 maps it to 0..360, so -90 becomes
                // 270.
                if (heading < 0.0) {
                    heading += 360.0;
                }
                // Scales degrees to hundredths of an angle unit: with 60 units and a heading of
                // 90, (60 x 90 x 100) / 360 = 1500, shown as 15-00.
                int azimuth = (int) (this.angleUnits * heading * 100.0 / 360.0);
                // Splits the distance into north and east parts: 1000 m at heading 90 gives north
                // about 0 and east 1000, at heading 180 gives north -1000.
                double radians = heading / 360.0 * 2.0 * Math.PI;
                double north = Math.cos(radians) * distance;
                double east = Math.sin(radians) * distance;
                // The azimuth is shown as two zero-padded pairs, units before the dash and
                // hundredths after it.
                String text = String.format("<font color='red'>%s:</font><br><font color='yellow'>D:</font> %d%s,   <font color='yellow'>Az:</font> %02d-%02d",
                        appContext.getResources().getString(R.string.FromTarget), (int) distance,
                        appContext.getResources().getString(R.string.meter), azimuth / 100,
                        azimuth % 100) + "<br>";
                // A negative north part is shown under the S label as a positive number, so -300
                // appears as 300 m.
                String text1 = text + (north >= 0.0
                        ? String.format("<font color='yellow'>%s:</font>",
                        appContext.getResources().getString(R.string.N)) + "   " + (int) north
                        + appContext.getResources().getString(R.string.meter) + "    "
                        : String.format("<font color='yellow'>%s:</font>",
                        appContext.getResources().getString(R.string.S)) + "   " + (int) -north
                        + appContext.getResources().getString(R.string.meter) + "    ");
                // A negative east part is shown under the W label as a positive number, in the
                // same way as the north part.
                String text2 = text1 + (east >= 0.0
                        ? String.format("<font color='yellow'>%s:</font>",
                        appContext.getResources().getString(R.string.E)) + "   " + (int) east
                        + appContext.getResources().getString(R.string.meter) + "    "
                        : String.format("<font color='yellow'>%s:</font>",
                        appContext.getResources().getString(R.string.W)) + "   " + (int) -east
                        + appContext.getResources().getString(R.string.meter));
                // dD is the change in distance from the position marker: 5200 m to the centre
                // minus the stored 5000 m to targetPoint gives 200; formatCorrection compares the
                // centre's azimuth with the stored one.
                if (firePositionMarker != null) {
                    List<LatLng> points1 = new ArrayList<>();
                    points1.add(new LatLng(firePositionMarker.getPosition().getLatitude(), firePositionMarker.getPosition().getLongitude()));
                    points1.add(new LatLng(mapView.getMapCenter().getLatitude(), mapView.getMapCenter().getLongitude()));
                    int distanceDelta = (int) (SphericalUtil.computeLength(points1) - firePositionDistance);
                    // Both lists hold exactly two points, so the index offsets taken from points
                    // also fit points1.
                    double heading1 = SphericalUtil.computeHeading(points1.get(points.size() - 2), points1.get(points.size() - 1));
                    double bearing = heading1 < 0.0 ? heading1 + 360.0 : heading1;
                    int units = this.angleUnits;
                    String correction = MainTrgFire.formatCorrection(appContext, units, (int) (bearing * units * 100.0 / 360.0),
                            firePositionAzimuth);
                    text2 = text2 + String.format("<br><font color='red'>%s:</font><br><font color='yellow'>dD:%d%s, %s</font>",
                            appContext.getResources().getString(R.string.Trg_data), distanceDelta,
                            appContext.getResources().getString(R.string.meter), correction);
                }
                // Spinner index 0 means north and 1 south, but for the east/west spinner 1 means
                // east and 0 west, matching the order of items in those spinners.
                if (targetMode == 3) {
                    if (north >= 0.0) {
                        mainTrgFire.northSouthSpinner.setSelection(0);
                        mainTrgFire.northOffsetEdit.setText("" + (int) north);
                    } else {
                        mainTrgFire.northSouthSpinner.setSelection(1);
                        mainTrgFire.northOffsetEdit.setText("" + (int) -north);
                    }
                    if (east >= 0.0) {
                        mainTrgFire.eastWestSpinner.setSelection(1);
                        mainTrgFire.eastOffsetEdit.setText("" + (int) east);
                    } else {
                        mainTrgFire.eastWestSpinner.setSelection(0);
                        mainTrgFire.eastOffsetEdit.setText("" + (int) -east);
                    }
                }
                // GeoConverter takes longitude in 0..360, so -3.5 becomes 356.5; the UTM branch
                // passes the raw value.
                if (targetMode == 1) {
                    double longitude = mapView.getMapCenter().getLongitude();
                    if (longitude < 0.0) {
                        longitude += 360.0;
                    }
                    if (coordinateSystem == 1) {
                        GeoConverter converter = new GeoConverter(mapView.getMapCenter().getLatitude(), longitude, false,
                                this.offsetX, offsetY);
                        converter.computeCoordinates();
                        // Northing is padded to seven digits, and easting % 1000000 keeps its last
                        // six digits for display next to the zone.
                        text2 = text2 + "<br>" + String.format("X:%07d Y: %02d %06d", converter.northing,
                                converter.zone, converter.easting % 1000000);
                        mainTrgFire.xEdit.setText(String.format("%07d", converter.northing));
                        mainTrgFire.yEdit.setText(String.format("%06d", converter.easting));
                        mainTrgFire.zoneEdit.setText(String.format("%02d", converter.zone));
                    }
                    if (coordinateSystem == 2) {
                        UtmCoordinate utm = new UtmCoordinate(mapView.getMapCenter().getLatitude(), mapView.getMapCenter().getLongitude());
                        // fromLatLng returns false when the point cannot be converted, and the
                        // grid line and field updates are then skipped.
                        if (utm.fromLatLng()) {
                            text2 = text2 + "<br>" + String.format("N:%07d  E:%06d  %02d%s",
                                    (int) (utm.northing + 0.5), (int) (utm.easting + 0.5),
                                    utm.zone, utm.hemisphereLetter);
                            mainTrgFire.xEdit.setText(String.format("%07d", (int) (utm.northing + 0.5)));
                            mainTrgFire.yEdit.setText(String.format("%06d", (int) (utm.easting + 0.5)));
                            mainTrgFire.zoneEdit.setText(String.format("%02d", utm.zone));
                            mainTrgFire.hemisphereSpinner.setSelection(utm.hemisphere);
                        }
                    }
                }
                // The WGS latitude and longitude of the centre are appended in every mode, after
                // any fire data or grid lines.
                String text3 = text2 + "<br><font color='red'>WGS:</font><br>"
                        + String.format("<font color='yellow'>Lat:</font>%06f<br><font color='yellow'>Lng:</font>%06f",
                        mapView.getMapCenter().getLatitude(), mapView.getMapCenter().getLongitude());
                coordinateInfoView.setText(Html.fromHtml(text3), TextView.BufferType.SPANNABLE);
            } catch (Exception e1) {}
            updatingInfo = false;
        }
    }

    // Direction line of a fire position, plus the sector edges when the half angle is in range;
    // none when no direction is set (-1 or 1000, outside 0..angleUnits)
    private void drawSector(int direction, GeoPoint center, float width, boolean main, int halfAngle) {
        // Rejects directions outside 0..angleUnits; the value angleUnits itself passes and points
        // north, the same as 0.
        if (direction < 0 || direction > angleUnits) return;
        // Extra positions are drawn with alpha 180 and the main one with 220, so the main lines
        // stand out.
        int alpha;
        if (!main) {
            alpha = 180;
        } else {
            alpha = 220;
        }
        LatLng origin = new LatLng(center.getLatitude(), center.getLongitude());
        // Lines reach 1.4 times the maximum range: with 19690 m they are about 27566 m long.
        double length = maxRange * 1.4F;
        double dir = direction;
        // Direction 15 of 60 units becomes a bearing of 90 degrees, so the blue line runs due
        // east.
        LatLng end = SphericalUtil.computeOffset(origin, length, dir / angleUnits * 360.0);
        Polyline line = new Polyline();
        line.setColor(Color.argb(alpha, 0, 0, 255));
        line.setWidth(width);
        line.addPoint(center);
        line.addPoint(new GeoPoint(end.latitude, end.longitude));
        line.setOnClickListener(null);
        mapView.getOverlays().add(line);
        mapView.getOverlayManager().add(line);
        // halfAngle is in degrees; values from 0 to 159 add two yellow edges, others draw only the
        // blue direction line.
        if (halfAngle >= 0 && halfAngle <= 159) {
            double bearing = dir / angleUnits * 360.0;
            double half = halfAngle;
            // With a bearing of 350 and a half angle of 20 the right edge is 370, wrapped to 10
            // degrees.
            double right = bearing + half;
            if (right >= 360.0) {
                right -= 360.0;
            }
            double rightBearing = right < 0.0 ? right + 360.0 : right;
            LatLng rightEnd = SphericalUtil.computeOffset(origin, maxRange * 1.4F, rightBearing);
            Polyline rightLine = new Polyline();
            rightLine.setColor(Color.argb(alpha, 255, 255, 0));
            rightLine.setWidth(width);
            rightLine.addPoint(center);
            rightLine.addPoint(new GeoPoint(rightEnd.latitude, rightEnd.longitude));
            rightLine.setOnClickListener(null);
            mapView.getOverlayManager().add(rightLine);
            // The left edge subtracts the half angle: bearing 10 minus 20 gives -10, which the
            // next steps turn into 350.
            double left = dir / angleUnits * 360.0 - half;
            if (left >= 360.0) {
                left -= 360.0;
            }
            double leftBearing = left < 0.0 ? left + 360.0 : left;
            LatLng leftEnd = SphericalUtil.computeOffset(origin, maxRange * 1.4F, leftBearing);
            Polyline leftLine = new Polyline();
            leftLine.setColor(Color.argb(alpha, 255, 255, 0));
            leftLine.setWidth(width);
            leftLine.addPoint(center);
            leftLine.addPoint(new GeoPoint(leftEnd.latitude, leftEnd.longitude));
            leftLine.setOnClickListener(null);
            mapView.getOverlays().add(leftLine);
        }
    }

    // Rectangle of a target's width and depth, turned to the base direction
    private void drawTargetFrame(int index) {
        // Index must be valid in the width, depth and coordinate lists, which drawTargets ensures
        // by passing only indexes of its target list.
        int width = targetWidths.get(index).intValue();
        int depth = targetDepths.get(index).intValue();
        if (width != 0 && depth != 0) {
            LatLng center = new LatLng(targetLats.get(index).floatValue(), targetLngs.get(index).floatValue());
            double squared = width * width + depth * depth;
            try {
                // Half the diagonal is the distance from centre to each corner: 300 m by 400 m
                // gives a diagonal of 500 and 250 m to each corner.
                int halfDiagonal = (int) Math.sqrt(squared) / 2;
                // Angle between the depth axis and the diagonal, in degrees: atan(300 / 400) gives
                // about 36.87.
                double angle = Math.atan((float) width / depth) / 6.283185307179586 * 360.0;
                // Corners 1 and 2 lie on each side of the base direction: facing north they sit at
                // about 323 and 37 degrees, 150 m across and 200 m ahead, so width runs across the
                // direction and depth along it.
                double bearing1 = this.baseDirection * 360.0F / this.angleUnits - angle;
                double radius = halfDiagonal;
                LatLng corner1 = SphericalUtil.computeOffset(center, radius, bearing1 < 0.0 ? bearing1 + 360.0 : bearing1);
                double bearing2 = this.baseDirection * 360.0F / this.angleUnits + angle;
                LatLng corner2 = SphericalUtil.computeOffset(center, radius, bearing2 >= 360.0 ? bearing2 - 360.0 : bearing2);
                // Subtracting half a circle of units gives the opposite direction; facing north
                // with 60 units, -180 - 36.87 wraps to about 143 degrees and -180 + 36.87 to about
                // 217.
                double bearing3 = (float) ((this.baseDirection - this.angleUnits / 2) * 360) / this.angleUnits - angle;
                LatLng corner3 = SphericalUtil.computeOffset(center, radius, bearing3 < 0.0 ? bearing3 + 360.0 : bearing3);
                double bearing4 = (float) ((this.baseDirection - this.angleUnits / 2) * 360) / this.angleUnits + angle;
                if (bearing4 > 360.0) {
                    bearing4 -= 360.0;
                } else if (bearing4 < 0.0) {
                    bearing4 += 360.0;
                }
                LatLng corner4 = SphericalUtil.computeOffset(center, radius, bearing4);
                // Adding the corners at about 323, 37, 143 and 217 degrees walks round the
                // rectangle in order, so the outline does not cross itself.
                Polygon frame = new Polygon(mapView);
                frame.setStrokeWidth(lineWidth * 0.75F);
                frame.setStrokeColor(Color.argb(200, 200, 40, 40));
                frame.setFillColor(Color.argb(180, 240, 240, 240));
                frame.addPoint(new GeoPoint(corner1.latitude, corner1.longitude));
                frame.addPoint(new GeoPoint(corner2.latitude, corner2.longitude));
                frame.addPoint(new GeoPoint(corner3.latitude, corner3.longitude));
                frame.addPoint(new GeoPoint(corner4.latitude, corner4.longitude));
                frame.setOnClickListener(null);
                frame.setInfoWindow(null);
                mapView.getOverlays().add(frame);
                // Frames are stored by index so the next drawTargets call can remove them; the
                // null check covers calls made before drawTargets has created the map.
                Map<Integer, Polygon> frames = targetFrames;
                if (frames != null) {
                    frames.put(index, frame);
                }
            } catch (Exception e1) {
                Log.e("MapBox DrawTrgFG", e1.toString());
            }
        }
    }

    private void resetCheckpointLists() {
        checkpointNames = new ArrayList<>();
        checkpointX = new ArrayList<>();
        checkpointY = new ArrayList<>();
        checkpointHeights = new ArrayList<>();
        checkpointZones = new ArrayList<>();
        checkpointLngs = new ArrayList<>();
        checkpointLats = new ArrayList<>();
        checkpointHemispheres = new ArrayList<>();
    }

    // Temporary sector of the given range, removed after a short delay
    private void showRangeSector(LatLng center, int range, int halfAngle, int direction) {
        // Only one temporary sector at a time; a click while one is shown does nothing.
        if (rangeSector != null) {
            return;
        }
        // A zero half angle or a range under 10 m draws nothing.
        if (halfAngle != 0 && range >= 10) {
            rangeSector = new Polygon(mapView);
            rangeSector.addPoint(new GeoPoint(center.latitude, center.longitude));
            // First arc bearing is the direction minus the half angle: direction 15 of 60 units
            // with half angle 30 starts at 60 degrees.
            double start = (double) direction / angleUnits * 360.0 - halfAngle;
            if (start >= 360.0) {
                start -= 360.0;
            }
            if (start < 0.0) {
                start += 360.0;
            }
            // halfAngle + 1 points spaced 2 degrees apart cover twice the half angle: 30 gives 31
            // points from 60 to 120 degrees.
            int steps = halfAngle * 2 / 2 + 1;
            for (int step = 0; step < steps; step++) {
                LatLng arcPoint = SphericalUtil.computeOffset(center, range, 2 * step + start);
                rangeSector.addPoint(new GeoPoint(arcPoint.latitude, arcPoint.longitude));
            }
            rangeSector.setStrokeWidth(lineWidth * 0.75F);
            rangeSector.setStrokeColor(Color.argb(140, 200, 40, 40));
            rangeSector.setFillColor(Color.argb(80, 240, 240, 240));
            rangeSector.setOnClickListener(null);
            rangeSector.setInfoWindow(null);
            mapView.getOverlays().add(rangeSector);
            // The sector is removed on the main thread after 2500 ms, and clearing the field then
            // allows the next one.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    MapOverlayController.this.mapView.getOverlayManager().remove(MapOverlayController.this.rangeSector);
                    MapOverlayController.this.rangeSector = null;
                }
            }, 2500L);
        }
    }

    /**
     * Removes the markers from the previous call, then rebuilds markers from the checkpoint lists
     * filled by loadCheckpoints or showCheckpoint.
     */
    private void drawCheckpoints() {
        ArrayList<Marker> markers = checkpointMarkers;
        if (markers != null) {
            for (Marker marker : markers) {
                marker.remove(mapView);
            }
        }
        checkpointMarkers = new ArrayList<>();
        ArrayList<String> names = this.checkpointNames;
        if (names != null && names.size() > 0) {
            for (int i = 0; i < this.checkpointNames.size(); i++) {
                // Entries with a latitude or longitude of exactly 0 are skipped; 0 is the default
                // stored for missing values.
                if (checkpointLats.get(i).floatValue() != 0.0F && checkpointLngs.get(i).floatValue() != 0.0F) {
                    // The focus comes from entry 0 of the lists, taken when the first valid entry
                    // is reached and no focus exists yet.
                    if (focusPoint == null) {
                        focusPoint = new GeoPoint(checkpointLats.get(0).floatValue(), checkpointLngs.get(0).floatValue());
                    }
                    Resources resources;
                    int drawableId;
                    // The larger icon is used once either side exceeds 1300 px, and both are then
                    // shrunk to 85 percent.
                    if (screenWidth <= 1300 && screenHeight <= 1300) {
                        resources = appContext.getResources();
                        drawableId = R.drawable.knp_marker;
                    } else {
                        resources = appContext.getResources();
                        drawableId = R.drawable.knp_marker2;
                    }
                    Bitmap bitmap = BitmapFactory.decodeResource(resources, drawableId);
                    if (bitmap != null) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.85),
                                (int) (bitmap.getHeight() * 0.85), true);
                    }
                    Marker marker = new Marker(mapView);
                    marker.setIcon(new BitmapDrawable(appContext.getResources(), bitmap));
                    marker.setPosition(new GeoPoint(checkpointLats.get(i).floatValue(), checkpointLngs.get(i).floatValue()));
                    marker.setTitle(this.checkpointNames.get(i));
                    // The snippet matches the coordinate system: X/Y and zone for 1, UTM N/E with
                    // zone and hemisphere for 2, and empty otherwise.
                    String snippet = coordinateSystem == 1
                            ? String.format("X:%s Y: %s %s  %s:%s ", checkpointX.get(i), checkpointY.get(i), checkpointZones.get(i),
                            appContext.getResources().getString(R.string.Alt), checkpointHeights.get(i)) : "";
                    if (coordinateSystem == 2) {
                        snippet = String.format("UTM N:%s E: %s %s %s  %s:%s ", checkpointX.get(i), checkpointY.get(i),
                                checkpointZones.get(i), checkpointHemispheres.get(i),
                                appContext.getResources().getString(R.string.Alt), checkpointHeights.get(i));
                    }
                    marker.setSnippet(snippet);
                    marker.setAnchor(0.5F, 0.5F);
                    marker.setPanToView(false);
                    mapView.getOverlays().add(marker);
                    checkpointMarkers.add(marker);
                }
            }
        }
    }

    /**
     * Also replaces the coordinate system taken from the host in the constructor, which changes
     * every conversion made afterwards.
     */
    public void setCoordinateView(TextView view, int coordinateSystem) {
        coordinateView = view;
        this.coordinateSystem = coordinateSystem;
    }

    /**
     * Turns off network tile download, so only tiles from the opened archive are shown.
     */
    public void setMapView(MapView view) {
        mapView = view;
        view.setUseDataConnection(false);
    }

    /**
     * Removes the earlier touch overlay first, so repeated calls leave a single handler and each
     * tap is handled once.
     */
    public void addTouchOverlay() {
        if (touchOverlay != null) {
            MapView view = mapView;
            if (view != null) {
                view.getOverlays().remove(touchOverlay);
            }
        }
        MapView view = mapView;
        if (view != null) {
            touchOverlay = new MapTouchOverlay(appContext);
            view.getOverlays().add(touchOverlay);
        }
    }

    /**
     * Replaces any earlier rotation overlay so two-finger rotation is handled by one instance.
     */
    public void addRotationOverlay() {
        if (rotationOverlay != null) {
            mapView.getOverlays().remove(rotationOverlay);
        }
        rotationOverlay = new RotationGestureOverlay(mapView);
        rotationOverlay.setEnabled(true);
        mapView.getOverlays().add(rotationOverlay);
    }

    /**
     * Fills the spinner only when there is more than one atlas, and preselects the one currently
     * open so the list shows it.
     */
    public void setTileSpinner(Spinner spinner) {
        tileSpinner = spinner;
        ArrayList<String> files = listTileFiles();
        tileFileNames = files;
        if (files != null && files.size() > 1) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(appContext, android.R.layout.simple_spinner_dropdown_item, tileFileNames);
            tileSpinner.setAdapter(adapter);
            for (int i = 0; i < tileFileNames.size(); i++) {
                if (tileFileNames.get(i).equals(selectedTileName)) {
                    tileSpinner.setSelection(i);
                    break;
                }
            }
            // The initial selection must not reload the map: the listener is attached later, and the open
            // atlas is not reopened (the spinner reports its selection on its first layout, on a flipper
            // page only when that page is shown)
            new Handler().postDelayed(attachSpinnerListener, 550L);
            return;
        }
        // With no folder, no atlas or a single atlas there is nothing to choose, so the spinner is
        // hidden.
        tileSpinner.setVisibility(View.GONE);
    }

    /**
     * Reports the device position at most every 2000 ms and only after it moves 2 m, with the
     * accuracy circle drawn around it.
     */
    public void addLocationOverlay() {
        GpsMyLocationProvider provider = new GpsMyLocationProvider(appContext);
        provider.setLocationUpdateMinDistance(2.0F);
        provider.setLocationUpdateMinTime(2000L);
        MyLocationNewOverlay locationOverlay = new MyLocationNewOverlay(provider, mapView);
        locationOverlay.setDrawAccuracyEnabled(true);
        locationOverlay.enableMyLocation();
        mapView.getOverlays().add(locationOverlay);
    }

    /**
     * Draws the grid only once some object has set focusPoint; the grid spans 20 km each way from
     * it.
     */
    public void drawGrid() {
        GeoPoint point = focusPoint;
        if (point != null) {
            drawCoordinateGrid(20000, point, coordinateSystem, gridStepKm);
        }
    }

    /**
     * Returns false only when the path has no extension or the archive file is missing; for any
     * other extension the overlays are still added and true is returned.
     */
    public boolean openTileArchive(String path) {
        String lowerPath = path.toLowerCase();
        if (!lowerPath.contains(".")) {
            return false;
        }
        // Takes the text after the last dot, so "/maps/Area.MBTILES" gives "mbtiles".
        String extension = lowerPath.substring(lowerPath.lastIndexOf(".") + 1);
        if (extension.length() == 0) {
            return false;
        }
        // Only an extension that osmdroid has registered and that contains "mbtiles" gets the
        // offline tile provider.
        if (ArchiveFileFactory.isFileExtensionRegistered(extension) && extension.contains("mbtiles")) {
            try {
                mapView.setUseDataConnection(false);
                File file = new File(path);
                if (!file.exists()) {
                    Log.e("OFFLINE", "no Archive");
                    return false;
                }
                OfflineTileProvider provider = new OfflineTileProvider(new SimpleRegisterReceiver(appContext), new File[]{file});
                mapView.setTileProvider(provider);
                mapView.invalidate();
                // Stored after the provider is set, so onItemSelected can tell the open atlas from
                // another one.
                selectedTileName = file.getName();
            } catch (Exception e1) {
                Log.e("OFFLINE Err", e1.toString());
            }
        }
        // Every call adds rotation, tile, standard and location overlays, and the standard
        // overlays also set mapController.
        addRotationOverlay();
        setupTilesOverlay();
        addStandardOverlays();
        addLocationOverlay();
        return true;
    }

    /**
     * Takes the tile overlay owned by the overlay manager, removes the earlier one from the list
     * and adds it again, with a black loading background and green loading lines.
     */
    public void setupTilesOverlay() {
        if (tilesOverlay != null) {
            MapView view = mapView;
            if (view != null) {
                view.getOverlays().remove(tilesOverlay);
            }
        }
        tilesOverlay = mapView.getOverlayManager().getTilesOverlay();
        tilesOverlay.setLoadingBackgroundColor(Color.BLACK);
        tilesOverlay.setLoadingLineColor(Color.argb(255, 20, 200, 0));
        mapView.getOverlays().add(tilesOverlay);
        mapView.getOverlayManager().getTilesOverlay().setLoadingBackgroundColor(Color.BLACK);
        mapView.getOverlayManager().getTilesOverlay().setLoadingLineColor(Color.argb(255, 0, 255, 0));
    }

    public void addStandardOverlays() {
        CompassOverlay compassOverlay = new CompassOverlay(appContext, new InternalCompassOrientationProvider(appContext), mapView);
        compassOverlay.enableCompass();
        mapView.getOverlays().add(compassOverlay);
        MyLocationNewOverlay locationOverlay = new MyLocationNewOverlay(mapView);
        locationOverlay.enableMyLocation();
        mapView.getOverlays().add(locationOverlay);
        DisplayMetrics displayMetrics = appContext.getResources().getDisplayMetrics();
        ScaleBarOverlay scaleBar = new ScaleBarOverlay(mapView);
        scaleBar.setCentred(true);
        scaleBar.setScaleBarOffset(displayMetrics.widthPixels / 2, 10);
        mapView.getOverlays().add(scaleBar);
        mapView.getOverlays().add(new CopyrightOverlay(appContext));
        mapView.setBuiltInZoomControls(true);
        mapView.setMultiTouchControls(true);
        mapController = (MapController) mapView.getController();
        mapView.setBuiltInZoomControls(true);
        mapView.setMultiTouchControls(true);
        mapView.setClickable(true);
    }

    /**
     * Reads every saved checkpoint again and redraws them, so edits saved by other screens appear.
     */
    public void loadAndDrawCheckpoints() {
        loadCheckpoints();
        drawCheckpoints();
    }

    /**
     * Precondition: targetWidths, targetDepths, targetNumbers and targetMarkerTypes hold at least
     * as many entries as names, since they are read at the same index.
     */
    public void drawTargets(ArrayList<String> names, ArrayList<String> numbers, ArrayList<Float> lats, ArrayList<Float> lngs,
            int selection) {
        // Old markers and frames are removed before the lists are checked, so calling with empty
        // lists clears the targets from the map.
        Map<Integer, Marker> markers = targetMarkers;
        if (markers != null) {
            for (Integer key : markers.keySet()) {
                targetMarkers.get(key).remove(mapView);
            }
        }
        Map<Integer, Polygon> frames = targetFrames;
        if (frames != null) {
            for (Integer key : frames.keySet()) {
                mapView.getOverlayManager().remove(targetFrames.get(key));
            }
        }
        if (names != null && !names.isEmpty() && lats != null && !lats.isEmpty() && lngs != null && !lngs.isEmpty()) {
            targetMarkers = new HashMap<>();
            targetFrames = new HashMap<>();
            // Frames are added in a first pass so the markers added in the second pass are drawn
            // above them.
            for (int i2 = 0; i2 < names.size(); i2++) {
                if (targetWidths.get(i2).intValue() > 0 && targetDepths.get(i2).intValue() > 0 && showTargetFrames) {
                    int direction = this.baseDirection;
                    // Frames need a direction from 0 to angleUnits - 1; other values leave the
                    // target without a frame.
                    if (direction < angleUnits && direction >= 0) {
                        drawTargetFrame(i2);
                    }
                }
            }
            for (int i1 = 0; i1 < names.size(); i1++) {
                if (focusPoint == null) {
                    focusPoint = new GeoPoint(lats.get(i1).floatValue(), lngs.get(i1).floatValue());
                }
                // Title is the numbering label, the target number and two spaces before the name.
                String title = appContext.getResources().getString(R.string.lab_N) + targetNumbers.get(i1) + "  "
                        + names.get(i1);
                String description = null;
                // Width x depth text only when both are positive; otherwise the description stays
                // null and the bubble hides its second line.
                if (targetWidths.get(i1).intValue() > 0 && targetDepths.get(i1).intValue() > 0) {
                    description = String.valueOf(targetWidths.get(i1)) + " x " + String.valueOf(targetDepths.get(i1));
                }
                Bitmap bitmap;
                // Marker types 1 to 7 have their own icons; any other type gets the red marker at
                // 90 percent.
                if (!useNumberedMarkers) {
                    Resources resources;
                    int drawableId;
                    switch (targetMarkerTypes.get(i1).intValue()) {
                        case 1:
                            resources = appContext.getResources();
                            drawableId = R.drawable.marker1;
                            bitmap = BitmapFactory.decodeResource(resources, drawableId);
                            break;
                        case 2:
                            resources = appContext.getResources();
                            drawableId = R.drawable.marker2;
                            bitmap = BitmapFactory.decodeResource(resources, drawableId);
                            break;
                        case 3:
                            resources = appContext.getResources();
                            drawableId = R.drawable.marker3;
                            bitmap = BitmapFactory.decodeResource(resources, drawableId);
                            break;
                        case 4:
                            resources = appContext.getResources();
                            drawableId = R.drawable.marker4;
                            bitmap = BitmapFactory.decodeResource(resources, drawableId);
                            break;
                        case 5:
                            resources = appContext.getResources();
                            drawableId = R.drawable.marker5;
                            bitmap = BitmapFactory.decodeResource(resources, drawableId);
                            break;
                        case 6:
                            resources = appContext.getResources();
                            drawableId = R.drawable.marker6;
                            bitmap = BitmapFactory.decodeResource(resources, drawableId);
                            break;
                        case 7:
                            resources = appContext.getResources();
                            drawableId = R.drawable.marker7;
                            bitmap = BitmapFactory.decodeResource(resources, drawableId);
                            break;
                        default:
                            bitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.redmarker);
                            if (bitmap != null) {
                                bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.9),
                                        (int) (bitmap.getHeight() * 0.9), true);
                            }
                            break;
                    }
                } else {
                    // Numbered markers are drawn from the target number and type, then shrunk to
                    // 80 percent.
                    bitmap = new LabelBitmapMaker(appContext, targetNumbers.get(i1), targetMarkerTypes.get(i1).intValue()).createBitmap();
                    bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.8),
                            (int) (bitmap.getHeight() * 0.8), true);
                }
                Marker marker = new Marker(mapView);
                marker.setIcon(new BitmapDrawable(appContext.getResources(), bitmap));
                marker.setPosition(new GeoPoint(lats.get(i1).floatValue(), lngs.get(i1).floatValue()));
                // Each window knows its target index, so tapping its text opens that target.
                TargetInfoWindow infoWindow = new TargetInfoWindow(i1, mapView);
                infoWindow.setText(title, description);
                marker.setInfoWindow(infoWindow);
                // Consumes the click and opens the bubble only if it is closed, so a second tap
                // does not reopen it.
                marker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker, MapView view) {
                        if (!marker.getInfoWindow().isOpen()) {
                            marker.showInfoWindow();
                        }
                        return true;
                    }
                });
                targetMarkers.put(i1, marker);
                mapView.getOverlays().add(marker);
            }
        }
    }

    /**
     * Removes every measured segment from the map and starts new empty point and line lists.
     */
    public void clearMeasurement() {
        ArrayList<Polyline> lines = this.measureLines;
        if (lines != null && !lines.isEmpty()) {
            for (Polyline line : this.measureLines) {
                mapView.getOverlayManager().remove(line);
            }
            lines.removeAll(lines);
        }
        measurePoints = new ArrayList<>();
        this.measureLines = new ArrayList<>();
    }

    // Converts SK-42 (system 1) or UTM grid coordinates to WGS
    public GeoPoint gridToGeoPoint(int system, int x, int zone, int y, int hemisphere) {
        GeoPoint point;
        // System 1 converts Gauss-Krüger grid values to SK-42 latitude and longitude, then shifts
        // them to WGS.
        if (system == 1) {
            GaussKrugerConverter gaussKruger = new GaussKrugerConverter(x, zone, y, true, this.offsetX, offsetY);
            gaussKruger.convert();
            Sk42ToWgsConverter wgs = new Sk42ToWgsConverter(gaussKruger.latitude, gaussKruger.longitude);
            wgs.convertToWgs();
            float lat = (float) wgs.wgsLatitude;
            float lng = (float) wgs.wgsLongitude;
            point = new GeoPoint(lat, lng);
        } else {
            // Any other system is read as UTM; if conversion fails the point falls back to
            // latitude 0, longitude 0.
            UtmCoordinate utm = new UtmCoordinate(x, y, zone, hemisphere);
            boolean converted = utm.toLatLng();
            float lat = 0.0F;
            float lng;
            if (converted) {
                lat = (float) utm.latitude;
                lng = (float) utm.longitude;
            } else {
                lng = 0.0F;
            }
            point = new GeoPoint(lat, lng);
        }
        return point;
    }

    /**
     * Approximates the circle with 360 points, one per degree of bearing, each radius metres from
     * the centre.
     */
    public void drawCircle(float lat, float lng, double radius, int color, float width, int fillColor) {
        Polygon circle = new Polygon(mapView);
        ArrayList<GeoPoint> points = new ArrayList<>();
        for (float angle = 0.0F; angle < 360.0F; angle += 1.0F) {
            points.add(new GeoPoint(lat, lng).destinationPoint(radius, angle));
        }
        circle.setPoints(points);
        circle.setStrokeColor(color);
        circle.setStrokeWidth(width);
        // Only a fill of 0 or more is applied; an opaque colour such as Color.argb(200, 255, 0, 0)
        // has its top bit set and is negative, so callers pass 0, a transparent fill.
        if (fillColor >= 0) {
            circle.setFillColor(fillColor);
        }
        circle.setOnClickListener(null);
        circle.setInfoWindow(null);
        mapView.getOverlays().add(circle);
    }

    /**
     * Replaces the earlier route line; routeLngs must be at least as long as routeLats.
     */
    public void drawRoute() {
        if (routeLine != null) {
            mapView.getOverlayManager().remove(routeLine);
        }
        routeLine = new Polyline();
        routeLine.setColor(Color.argb(180, 20, 20, 20));
        routeLine.setWidth(lineWidth);
        routeLine.getPaint().setStyle(Paint.Style.STROKE);
        // Dashes of 30 px drawn and 30 px gap.
        routeLine.getPaint().setPathEffect(new DashPathEffect(new float[]{30.0F, 30.0F}, 1.0F));
        for (int i = 0; i < routeLats.size(); i++) {
            routeLine.addPoint(new GeoPoint(routeLats.get(i).floatValue(), routeLngs.get(i).floatValue()));
        }
        mapView.getOverlays().add(routeLine);
    }

    @Override
    public boolean onMarkerClick(Marker marker, MapView view) {
        FirePositionInfo info = (FirePositionInfo) marker.getRelatedObject();
        if (info != null) {
            showRangeSector(info.position, info.range, info.sectorAngle, info.direction);
        }
        marker.showInfoWindow();
        return true;
    }

    /**
     * Blank or null texts become 0; a text that is not a number throws NumberFormatException to
     * the caller.
     */
    public void parseTargetSizes() {
        targetWidths = new ArrayList<>();
        targetDepths = new ArrayList<>();
        // One boxed zero is reused for every blank entry.
        Integer zero = 0;
        // The depth text list must be at least as long as the width text list, as it is read at
        // the same index.
        for (int i = 0; i < targetWidthTexts.size(); i++) {
            if (targetWidthTexts.get(i) != null && !targetWidthTexts.get(i).isEmpty()) {
                targetWidths.add(Integer.parseInt(targetWidthTexts.get(i)));
            } else {
                targetWidths.add(zero);
            }
            if (targetDepthTexts.get(i) != null && !targetDepthTexts.get(i).isEmpty()) {
                targetDepths.add(Integer.parseInt(targetDepthTexts.get(i)));
            } else {
                targetDepths.add(zero);
            }
        }
    }

    /**
     * Builds every layer in a fixed order: range circles, extra positions' circles, main sector
     * and marker, extra markers, checkpoints, route, targets, then the grid around focusPoint.
     */
    public void drawAll() {
        ArrayList<Float> lats = firePositionLats;
        // The main circles are drawn only while focusPoint is unset, so they come from the first
        // drawAll and not from later redraws.
        if (lats != null && lats.size() > 0 && firePositionLats.get(0).floatValue() != 0.0F
                && firePositionLngs.get(0).floatValue() != 0.0F && focusPoint == null) {
            focusPoint = new GeoPoint(firePositionLats.get(0).floatValue(), firePositionLngs.get(0).floatValue());
            if (maxRange > 0) {
                drawCircle(firePositionLats.get(0).floatValue(), firePositionLngs.get(0).floatValue(), maxRange,
                        Color.argb(200, 255, 0, 0), 3.0F, 0);
            }
            if (reducedRange > 0) {
                drawCircle(firePositionLats.get(0).floatValue(), firePositionLngs.get(0).floatValue(), reducedRange,
                        Color.argb(200, 255, 0, 255), 3.0F, 0);
            }
        }
        // Circles around the extra positions need both the show-all option and the ShowRangeAllFP
        // preference.
        if (showAllFirePositions && PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("ShowRangeAllFP", false)
                && extraFirePositionNames != null) {
            for (int i = 0; i < extraFirePositionNames.size(); i++) {
                if (extraFirePositionLats.get(i).floatValue() != 0.0F && extraFirePositionLngs.get(i).floatValue() != 0.0F) {
                    if (focusPoint == null) {
                        focusPoint = new GeoPoint(extraFirePositionLats.get(i).floatValue(), extraFirePositionLngs.get(i).floatValue());
                    }
                    if (maxRange > 0) {
                        drawCircle(extraFirePositionLats.get(i).floatValue(), extraFirePositionLngs.get(i).floatValue(), maxRange,
                                Color.argb(120, 255, 0, 0), 2.0F, 0);
                    }
                    if (reducedRange > 0) {
                        drawCircle(extraFirePositionLats.get(i).floatValue(), extraFirePositionLngs.get(i).floatValue(), reducedRange,
                                Color.argb(120, 255, 0, 255), 2.0F, 0);
                    }
                }
            }
        }
        // Entry 0 is treated as the main position; a latitude or longitude of exactly 0 skips it.
        ArrayList<Float> lats1 = firePositionLats;
        if (lats1 != null && lats1.size() > 0 && firePositionLats.get(0).floatValue() != 0.0F
                && firePositionLngs.get(0).floatValue() != 0.0F) {
            drawSector(baseDirection, new GeoPoint(firePositionLats.get(0).floatValue(), firePositionLngs.get(0).floatValue()),
                    lineWidth / 2.0F, true, sectorAngle);
            Bitmap bitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.fp_marker);
            Bitmap scaled = screenWidth < 1000 && screenHeight < 1000 && bitmap != null
                    ? Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.85),
                    (int) (bitmap.getHeight() * 0.85), true) : bitmap;
            Marker marker = new Marker(mapView);
            marker.setIcon(new BitmapDrawable(appContext.getResources(), scaled));
            marker.setPosition(new GeoPoint(firePositionLats.get(0).floatValue(), firePositionLngs.get(0).floatValue()));
            marker.setTitle(firePositionName);
            // Snippet shows the direction in angle units followed by -00, as in OH:15-00.
            marker.setSnippet("OH:" + baseDirection + "-00");
            marker.setAnchor(0.5F, 0.5F);
            marker.setPanToView(false);
            // Rotation is counter-clockwise by the direction in degrees: 15 of 60 units gives -90.
            marker.setRotation(-((float) baseDirection / angleUnits * 360.0F));
            // The info lets onMarkerClick draw this position's range sector with its own direction
            // and half angle.
            marker.setRelatedObject(new FirePositionInfo(new LatLng(firePositionLats.get(0).floatValue(), firePositionLngs.get(0).floatValue()),
                    baseDirection, maxRange, sectorAngle));
            marker.setOnMarkerClickListener(this);
            mapView.getOverlays().add(marker);
        }
        // Extra positions get markers whenever show-all is on; their sector lines also need the
        // ShowSectorAllFP preference.
        if (showAllFirePositions && extraFirePositionNames != null) {
            for (int i = 0; i < extraFirePositionNames.size(); i++) {
                if (extraFirePositionLats.get(i).floatValue() != 0.0F && extraFirePositionLngs.get(i).floatValue() != 0.0F) {
                    if (PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("ShowSectorAllFP", false)) {
                        drawSector(extraFirePositionDirections.get(i).intValue(),
                                new GeoPoint(extraFirePositionLats.get(i).floatValue(), extraFirePositionLngs.get(i).floatValue()),
                                lineWidth / 2.0F, false, extraFirePositionSectors.get(i).intValue());
                    }
                    Bitmap bitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.fp_marker_add);
                    if (screenWidth < 1000 && screenHeight < 1000 && bitmap != null) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.85),
                                (int) (bitmap.getHeight() * 0.85), true);
                    }
                    Marker marker = new Marker(mapView);
                    marker.setIcon(new BitmapDrawable(appContext.getResources(), bitmap));
                    marker.setPosition(new GeoPoint(extraFirePositionLats.get(i).floatValue(), extraFirePositionLngs.get(i).floatValue()));
                    marker.setTitle(extraFirePositionNames.get(i));
                    marker.setSnippet("OH:" + String.valueOf(extraFirePositionDirections.get(i)) + "-00");
                    marker.setAnchor(0.5F, 0.5F);
                    marker.setPanToView(false);
                    marker.setRotation(-((float) extraFirePositionDirections.get(i).intValue() / angleUnits) * 360.0F);
                    marker.setRelatedObject(new FirePositionInfo(new LatLng(extraFirePositionLats.get(i).floatValue(), extraFirePositionLngs.get(i).floatValue()),
                            extraFirePositionDirections.get(i).intValue(), maxRange, extraFirePositionSectors.get(i).intValue()));
                    marker.setOnMarkerClickListener(this);
                    mapView.getOverlays().add(marker);
                }
            }
        }
        // Checkpoints are read from preferences on each full redraw.
        loadAndDrawCheckpoints();
        ArrayList<Float> route = this.routeLats;
        // A route needs at least two points to form a line.
        if (route != null && route.size() >= 2) {
            drawRoute();
        }
        drawTargets(targetNames, targetNumbers, targetLats, targetLngs, targetSelection);
        GeoPoint point = focusPoint;
        if (point != null) {
            drawCoordinateGrid(20000, point, coordinateSystem, gridStepKm);
        }
        mapView.invalidate();
    }

    // Kilometre grid lines around the given point, with a 1 or 2 km step
    public void drawCoordinateGrid(int extent, GeoPoint center, int system, int stepKm) {
        // Alpha 200, near-black grid lines.
        int color = Color.argb(200, 20, 20, 20);
        // Steps of 0, negative or above 2 km draw no grid.
        if (stepKm != 0 && stepKm <= 2) {
            int step = stepKm * 1000;
            // 20000 m each way with a 1 km step gives 40 intervals and 41 lines per direction;
            // with 2 km, 20 intervals and 21 lines.
            int lineCount = extent * 2 / step;
            int rows = lineCount + 1;
            GeoPoint[][] corners = new GeoPoint[rows][4];
            try {
                double longitude = center.getLongitude();
                if (longitude < 0.0) {
                    longitude += 360.0;
                }
                int x;
                int y;
                int zone;
                // A failed conversion of the centre returns without drawing.
                if (coordinateSystem == 1) {
                    GeoConverter converter = new GeoConverter(center.getLatitude(), longitude, false, this.offsetX, offsetY);
                    if (converter.computeCoordinates() != 1) {
                        return;
                    }
                    x = converter.northing;
                    zone = converter.zone;
                    y = converter.easting;
                } else {
                    UtmCoordinate utm = new UtmCoordinate(center.getLatitude(), center.getLongitude());
                    if (!utm.fromLatLng()) {
                        return;
                    }
                    x = (int) (utm.northing + 0.5);
                    zone = utm.zone;
                    y = (int) (utm.easting + 0.5);
                }
                // Adding 500 before dividing rounds to the nearest kilometre: 5432600 becomes
                // 5433.
                x += 500;
                int xKm = x / 1000;
                y += 500;
                int yKm = y / 1000;
                // With 2 km steps an odd kilometre is lowered by one, so lines fall on even
                // kilometres.
                if (stepKm == 2) {
                    if (xKm % 2 == 1) {
                        xKm--;
                    }
                    if (yKm % 2 == 1) {
                        yKm--;
                    }
                }
                // Both ranges start 20 km (40 intervals of 1 km, or 20 of 2 km) below the rounded
                // centre value.
                int startX = xKm * 1000 - extent;
                int startY = yKm * 1000 - lineCount / 2 * step;
                // Each row stores one line of constant easting (ends 0 and 1) and one of constant
                // northing (ends 2 and 3), all converted back to WGS with the position's
                // hemisphere.
                for (int row = 0; row < rows; row++) {
                    int offset = row * step;
                    int lineY = startY + offset;
                    corners[row][0] = gridToGeoPoint(system, startX, zone, lineY, firePositionHemisphere);
                    int span = lineCount * step;
                    corners[row][1] = gridToGeoPoint(system, startX + span, zone, lineY, firePositionHemisphere);
                    int lineX = startX + offset;
                    corners[row][2] = gridToGeoPoint(system, lineX, zone, startY, firePositionHemisphere);
                    corners[row][3] = gridToGeoPoint(system, lineX, zone, startY + span, firePositionHemisphere);
                }
                for (int row = 0; row <= lineCount; row++) {
                    List<GeoPoint> points = new ArrayList<>();
                    points.add(corners[row][0]);
                    points.add(corners[row][1]);
                    Polyline line = new Polyline();
                    line.setPoints(points);
                    line.setColor(color);
                    line.setWidth(1.5F);
                    mapView.getOverlayManager().add(line);
                    List<GeoPoint> points1 = new ArrayList<>();
                    points1.add(corners[row][2]);
                    points1.add(corners[row][3]);
                    Polyline line1 = new Polyline();
                    line1.setPoints(points1);
                    line1.setColor(color);
                    line1.setWidth(1.5F);
                    mapView.getOverlayManager().add(line1);
                }
            } catch (Exception e1) {
                Log.e("OffLineMap Net", e1.toString());
            }
        }
    }

    /**
     * Requires the mode 2 host, whose keep-line box is read here; measured lines and text stay
     * when it is checked.
     */
    public void clearMeasurePoints() {
        if (!this.measurePoints.isEmpty()) {
            List<LatLng> points = this.measurePoints;
            points.removeAll(points);
        }
        if (!mapMainActivity.keepLineCheck.isChecked() && !this.measureLines.isEmpty()) {
            for (Polyline line : this.measureLines) {
                mapView.getOverlayManager().remove(line);
            }
            ArrayList<Polyline> lines = this.measureLines;
            lines.removeAll(lines);
        }
        Marker marker = currentPositionMarker;
        if (marker != null) {
            marker.remove(mapView);
        }
        if (!mapMainActivity.keepLineCheck.isChecked()) {
            coordinateView.setText("");
        }
    }

    // Length of the measured path and grid azimuth of its last segment
    String measureText(List<LatLng> points) {
        List<LatLng> measured = this.measurePoints;
        if (measured != null && measured.size() > 1) {
            // The first point is converted to grid values to get the meridian convergence there.
            GeoConverter converter = new GeoConverter(this.measurePoints.get(0).latitude, this.measurePoints.get(0).longitude, false, 0, 0);
            converter.computeCoordinates();
            app.common.GeoConverter grid = new app.common.GeoConverter(converter.northing, converter.zone, converter.easting, converter.zone);
            grid.flagK = true;
            grid.convert();
            // Convergence comes in radians and is turned to degrees; it is 0 when the grid
            // conversion is not valid.
            double correction = grid.isValid() ? grid.convergence * 180.0 / Math.PI : 0.0;
            double length = SphericalUtil.computeLength(this.measurePoints);
            LatLng previous = this.measurePoints.get(this.measurePoints.size() - 2);
            // Subtracting the convergence turns the true heading of the last segment into a grid
            // heading.
            double heading = SphericalUtil.computeHeading(previous, this.measurePoints.get(this.measurePoints.size() - 1)) - correction;
            // A grid heading of 45 degrees with 60 units gives 750, shown as 07-50 next to a
            // length such as D:1.234km.
            int azimuth = (int) ((heading < 0.0 ? heading + 360.0 : heading) * angleUnits * 100.0 / 360.0);
            return String.format("D:%.3fkm, %s:%02d-%02d", (float) length / 1000.0F,
                    appContext.getResources().getString(R.string.DU), azimuth / 100,
                    azimuth % 100);
        }
        return "";
    }

    /**
     * Returns null when the folder is unset, missing or unreadable; otherwise the names of visible
     * files ending in .mbtiles in any case, which may be a shorter list if an exception stops the
     * scan.
     */
    public ArrayList<String> listTileFiles() {
        String directory = tileDirectory;
        if (directory != null && !directory.isEmpty()) {
            ArrayList<String> names = new ArrayList<>();
            try {
                File file = new File(tileDirectory);
                if (!file.exists()) {
                    return null;
                }
                File[] files = file.listFiles();
                if (files == null) {
                    return null;
                }
                for (File entry : files) {
                    if (!entry.isDirectory() && !entry.isHidden() && entry.getName().toLowerCase().endsWith(".mbtiles")) {
                        names.add(entry.getName());
                    }
                }
            } catch (Exception e1) {
                Log.e("Task Err.", e1.toString());
            }
            return names;
        }
        return null;
    }

    /**
     * Does nothing until addStandardOverlays has set mapController.
     */
    public void setCenter(double latitude, double longitude) {
        MapController controller = mapController;
        if (controller != null && mapView != null) {
            controller.setCenter(new GeoPoint(latitude, longitude));
            mapView.invalidate();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ArrayList<String> files = tileFileNames;
        if (files != null && position < files.size() && !files.get(position).equals(selectedTileName)) {
            openTileArchive(tileDirectory + "/" + tileFileNames.get(position));
            drawAll();
            addTouchOverlay();
            PreferenceManager.getDefaultSharedPreferences(appContext).edit().putString("Atlas", tileFileNames.get(position)).commit();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    /**
     * Hides the panel and the button; updateTargetInfo then returns at its visibility check even
     * though the map listener stays registered.
     */
    public void hideTargetInfo() {
        coordinateInfoView.setVisibility(View.INVISIBLE);
        offlineButton.setVisibility(View.INVISIBLE);
        targetPoint = null;
        updatingInfo = false;
    }

    /**
     * Stores the fire data for the chosen point, centres on it at zoom 17 and installs the map
     * listener that keeps the panel current; needs mapController, so it returns early before
     * addStandardOverlays.
     */
    public void showTargetInfo(double latitude, double longitude, int mode) {
        if (mapController == null) {
            return;
        }
        firePositionDistance = 0.0;
        firePositionAzimuth = -1;
        targetPoint = new GeoPoint(latitude, longitude);
        targetMode = mode;
        // Distance and azimuth from the position marker to the chosen point are kept so
        // updateTargetInfo can show the change as the map moves.
        if (firePositionMarker != null) {
            List<LatLng> points = new ArrayList<>();
            points.add(new LatLng(firePositionMarker.getPosition().getLatitude(), firePositionMarker.getPosition().getLongitude()));
            points.add(new LatLng(targetPoint.getLatitude(), targetPoint.getLongitude()));
            firePositionDistance = SphericalUtil.computeLength(points);
            double heading = SphericalUtil.computeHeading(points.get(points.size() - 2), points.get(points.size() - 1));
            // Heading is mapped to 0..360 and scaled to hundredths of an angle unit, as in
            // updateTargetInfo.
            firePositionAzimuth = (int) ((heading < 0.0 ? heading + 360.0 : heading) * angleUnits * 100.0 / 360.0);
        }
        coordinateInfoView.setVisibility(View.VISIBLE);
        // Placeholder text until the first scroll or zoom triggers a readout.
        coordinateInfoView.setText(appContext.getResources().getString(R.string.OtklRazr));
        mapController.setZoom(17);
        mapController.setCenter(new GeoPoint(latitude, longitude));
        mapView.setMapListener(new MapListener() {
            @Override
            public boolean onScroll(ScrollEvent event) {
                if (!MapOverlayController.this.updatingInfo) {
                    // The update is posted rather than run inside the event, and skipped while one
                    // is in progress.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            MapOverlayController.this.updateTargetInfo();
                        }
                    });
                }
                return true;
            }

            @Override
            public boolean onZoom(ZoomEvent event) {
                if (!MapOverlayController.this.updatingInfo) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            MapOverlayController.this.updateTargetInfo();
                        }
                    });
                }
                // Returning false leaves zoom events unconsumed.
                return false;
            }
        });
        offlineButton.setVisibility(View.VISIBLE);
        offlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MapOverlayController.this.openPointDialog();
            }
        });
    }

    /**
     * Loads every saved checkpoint from the named preference file; the count under Keep_KNP sets
     * how many indexed keys are read.
     */
    void loadCheckpoints() {
        resetCheckpointLists();
        Context context = appContext;
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getResources()
                .getString(R.string.Pref_FileName), Context.MODE_PRIVATE);
        checkpointNames.clear();
        checkpointX.clear();
        checkpointY.clear();
        checkpointHeights.clear();
        checkpointZones.clear();
        checkpointLngs.clear();
        checkpointLats.clear();
        checkpointHemispheres.clear();
        int count = sharedPreferences.getInt("Keep_KNP", 0);
        for (int i = 0; i < count; i++) {
            // Keys end with the index, as KNP_NAME0, KNP_X0 and so on; missing values read as ""
            // or 0.
            checkpointNames.add(sharedPreferences.getString(String.format("KNP_NAME%d", i), ""));
            checkpointX.add(sharedPreferences.getString(String.format("KNP_X%d", i), ""));
            checkpointZones.add(sharedPreferences.getString(String.format("KNP_Z%d", i), ""));
            checkpointY.add(sharedPreferences.getString(String.format("KNP_Y%d", i), ""));
            checkpointHeights.add(sharedPreferences.getString(String.format("KNP_H%d", i), ""));
            checkpointLats.add(sharedPreferences.getFloat(String.format("Lat_KNP%d", i), 0.0F));
            checkpointLngs.add(sharedPreferences.getFloat(String.format("Lng_KNP%d", i), 0.0F));
            checkpointHemispheres.add(sharedPreferences.getInt(String.format("KNP_Hemi%d", i), 0));
        }
    }

    /**
     * Redraws the route only when it has at least two points.
     */
    public void redrawRoute() {
        ArrayList<Float> route = this.routeLats;
        if (route != null && route.size() >= 2) {
            drawRoute();
        }
    }

    /**
     * Parses the width and depth texts again before redrawing, so edited sizes show.
     */
    public void redrawTargets() {
        parseTargetSizes();
        drawTargets(targetNames, numberLabels, targetLats, targetLngs, targetSelection);
    }

    /**
     * Drops the last point and the last segment, then refreshes the measured length and removes
     * the tap marker.
     */
    public void undoMeasurePoint() {
        if (!this.measurePoints.isEmpty()) {
            List<LatLng> points = this.measurePoints;
            points.remove(points.size() - 1);
        }
        if (!this.measureLines.isEmpty()) {
            ArrayList<Polyline> lines = this.measureLines;
            mapView.getOverlayManager().remove(lines.get(lines.size() - 1));
            lines.remove(lines.size() - 1);
        }
        TextView view = coordinateView;
        if (view != null) {
            view.setText(measureText(this.measurePoints));
        }
        Marker marker = currentPositionMarker;
        if (marker != null) {
            marker.remove(mapView);
        }
    }

    /**
     * With a focus it zooms to 12 and centres on it; without one it stores latitude 45, longitude
     * 30 as the focus and zooms to 16 without moving the centre.
     */
    public void centerOnFocus() {
        if (focusPoint != null) {
            mapController.setZoom(12);
            mapController.setCenter(focusPoint);
        } else {
            focusPoint = new GeoPoint(45, 30);
            mapController.setZoom(16);
        }
        mapView.invalidate();
    }

    public void setTileDirectory(String directory) {
        tileDirectory = directory;
    }

    /**
     * Needs name, X, Y and a non-empty zone; a value that is not a number is caught here and
     * nothing is drawn.
     */
    public void drawFirePositionFromFields() {
        try {
            if (firePositionName != null && firePositionX != null && firePositionY != null) {
                String zone = this.firePositionZone;
                if (zone != null && !zone.isEmpty()) {
                    GeoPoint point = gridToGeoPoint(coordinateSystem, Integer.parseInt(firePositionX), Integer.parseInt(this.firePositionZone),
                            Integer.parseInt(firePositionY), firePositionHemisphere);
                    drawFirePosition((float) point.getLatitude(), (float) point.getLongitude(), firePositionName);
                }
            }
        } catch (Exception e1) {}
    }

    /**
     * A latitude or longitude of exactly 0 draws nothing; otherwise the point becomes the focus
     * and gets a sector, both range circles and a marker.
     */
    public void drawFirePosition(float lat, float lng, String name) {
        if (lat != 0.0F && lng != 0.0F) {
            double latitude = lat;
            double longitude = lng;
            focusPoint = new GeoPoint(latitude, longitude);
            drawSector(baseDirection, new GeoPoint(latitude, longitude), lineWidth / 2.0F, true, sectorAngle);
            int range = this.maxRange;
            if (range > 0) {
                drawCircle(lat, lng, range, Color.argb(200, 255, 0, 0), lineWidth / 2.0F, 0);
            }
            int range1 = this.reducedRange;
            if (range1 > 0) {
                drawCircle(lat, lng, range1, Color.argb(200, 255, 0, 255), lineWidth / 2.0F, 0);
            }
            // Only the previous marker is removed, so sectors and circles from earlier calls stay
            // on the map.
            if (firePositionMarker != null) {
                mapView.getOverlays().remove(firePositionMarker);
            }
            Bitmap bitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.fp_marker);
            Bitmap scaled = screenWidth < 1000 && screenHeight < 1000 && bitmap != null
                    ? Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.85),
                    (int) (bitmap.getHeight() * 0.85), true) : bitmap;
            firePositionMarker = new Marker(mapView);
            firePositionMarker.setIcon(new BitmapDrawable(appContext.getResources(), scaled));
            firePositionMarker.setPosition(new GeoPoint(latitude, longitude));
            firePositionMarker.setTitle(name);
            firePositionMarker.setAnchor(0.5F, 0.5F);
            firePositionMarker.setPanToView(false);
            // Direction 15 of 60 units rotates the icon by -90 degrees.
            float rotation = (float) baseDirection / angleUnits * 360.0F;
            firePositionMarker.setRotation(-rotation);
            mapView.getOverlays().add(firePositionMarker);
            mapView.invalidate();
        }
    }

    /**
     * Loads only the first saved checkpoint with this exact name and draws it alone; if no name
     * matches, the earlier checkpoint markers are removed and none are drawn.
     */
    public void showCheckpoint(String name) {
        if (name != null && !name.isEmpty()) {
            resetCheckpointLists();
            Context context = appContext;
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getResources()
                    .getString(R.string.Pref_FileName), Context.MODE_PRIVATE);
            int count = sharedPreferences.getInt("Keep_KNP", 0);
            int i = 0;
            while (i < count) {
                if (!name.equals(sharedPreferences.getString(String.format("KNP_NAME%d", i), ""))) {
                    i++;
                    continue;
                }
                checkpointNames.add(sharedPreferences.getString(String.format("KNP_NAME%d", i), ""));
                checkpointX.add(sharedPreferences.getString(String.format("KNP_X%d", i), ""));
                checkpointZones.add(sharedPreferences.getString(String.format("KNP_Z%d", i), ""));
                checkpointY.add(sharedPreferences.getString(String.format("KNP_Y%d", i), ""));
                checkpointHeights.add(sharedPreferences.getString(String.format("KNP_H%d", i), ""));
                checkpointLats.add(sharedPreferences.getFloat(String.format("Lat_KNP%d", i), 0.0F));
                checkpointLngs.add(sharedPreferences.getFloat(String.format("Lng_KNP%d", i), 0.0F));
                checkpointHemispheres.add(sharedPreferences.getInt(String.format("KNP_Hemi%d", i), 0));
                break;
            }
            drawCheckpoints();
            return;
        }
    }

    /**
     * Values attached to a position marker so onMarkerClick can draw its range sector.
     */
    class FirePositionInfo {
        public LatLng position;
        public int direction;
        public int range;
        public int sectorAngle;

        public FirePositionInfo(LatLng position, int direction, int range, int sectorAngle) {
            this.position = position;
            this.direction = direction;
            this.range = range;
            this.sectorAngle = sectorAngle;
        }
    }

    /**
     * Bubble for a target or tap marker; tapping or long-pressing its text opens the fire screen,
     * either for an existing target or for a new one at the tapped point.
     */
    class TargetInfoWindow extends BasicInfoWindow implements View.OnClickListener, View.OnLongClickListener {
        int gridX;
        int gridY;
        int zone;
        int hemisphere;
        TargetInfoWindow openedWindow;
        Drawable defaultBackground = null;
        final int clickDelay;
        Runnable openAction;
        int pointIndex;
        private String description;
        private String title;

        TargetInfoWindow(int pointIndex, MapView view) {
            // Uses the bonuspack bubble layout, whose title and description views are wired up in
            // onOpen.
            super(R.layout.bonuspack_bubble, view);
            clickDelay = 20;
            // Index 0 or more opens that target, -1 opens a new target at the stored coordinates;
            // the bubble closes 20 ms later.
            openAction = new Runnable() {
                @Override
                public void run() {
                    TargetInfoWindow window = TargetInfoWindow.this;
                    int index = window.pointIndex;
                    if (index >= 0) {
                        window.openTarget(index);
                    } else if (index == -1) {
                        window.openNewTarget();
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            TargetInfoWindow.this.openedWindow.close();
                        }
                    }, 20L);
                }
            };
            this.pointIndex = pointIndex;
            description = "";
            title = "";
        }

        @Override
        public void onClose() {
            if (defaultBackground != null) {
                getView().setBackground(defaultBackground);
            }
        }

        @Override
        public void onOpen(Object item) {
            TextView titleView = (TextView) mView.findViewById(R.id.bubble_title);
            TextView descriptionView = (TextView) mView.findViewById(R.id.bubble_description);
            titleView.setOnClickListener(this);
            descriptionView.setOnClickListener(this);
            titleView.setOnLongClickListener(this);
            descriptionView.setOnLongClickListener(this);
            String title = this.title;
            if (title != null) {
                titleView.setText(title);
                titleView.setTypeface(null, Typeface.BOLD);
            }
            String description = this.description;
            if (description != null) {
                descriptionView.setText(description);
            } else {
                descriptionView.setVisibility(View.GONE);
            }
            openedWindow = this;
            defaultBackground = getView().getBackground();
        }

        /**
         * Passes grid values as text extras; Y keeps its last six digits and the hemisphere is
         * added only for UTM.
         */
        void openNewTarget() {
            Intent intent = new Intent(MapOverlayController.appContext, MainTrgFire.class);
            intent.putExtra("NOT_PLAN_TRG", true);
            intent.putExtra("X", String.format("%d", gridX));
            intent.putExtra("Y", String.format("%d", gridY % 1000000));
            intent.putExtra("NZ", String.format("%d", zone));
            if (MapOverlayController.this.coordinateSystem == 2) {
                intent.putExtra("HS", hemisphere);
            }
            MapOverlayController.appContext.startActivity(intent);
        }

        @Override
        public void onClick(View view) {
            // Shows a grey background as feedback, then opens the target on a later main-thread
            // turn.
            getView().setBackground(MapOverlayController.appContext.getResources().getDrawable(R.drawable.gradient_grey));
            new Handler().post(openAction);
        }

        @Override
        public boolean onLongClick(View view) {
            getView().setBackground(MapOverlayController.appContext.getResources().getDrawable(R.drawable.gradient_grey));
            new Handler().post(openAction);
            return true;
        }

        /**
         * Opens the fire screen for the target whose trimmed number is at this index.
         */
        void openTarget(int index) {
            Log.e("Open Activity", "Point Id " + index);
            Intent intent = new Intent(MapOverlayController.appContext, MainTrgFire.class);
            intent.putExtra("TRG", MapOverlayController.this.targetNumbers.get(index).trim());
            MapOverlayController.appContext.startActivity(intent);
        }

        /**
         * A null description hides the second line when the bubble opens.
         */
        void setText(String title, String description) {
            this.title = title;
            this.description = description;
        }

        void setGridCoordinates(int gridX, int gridY, int zone) {
            this.gridX = gridX;
            this.gridY = gridY;
            this.zone = zone;
        }

        void setUtmCoordinates(int gridX, int gridY, int zone, int hemisphere) {
            this.gridX = gridX;
            this.gridY = gridY;
            this.zone = zone;
            this.hemisphere = hemisphere;
        }
    }

    /**
     * Catches single taps, long presses and double taps on the map and turns each into a
     * coordinate readout.
     */
    class MapTouchOverlay extends Overlay {
        public MapTouchOverlay(Context context) {
            super(context);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event, MapView view) {
            handleTouch(event);
            return false;
        }

        @Override
        public boolean onLongPress(MotionEvent event, MapView view) {
            handleTouch(event);
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event, MapView view) {
            handleTouch(event);
            return false;
        }

        // Shows the touched point in the active coordinate system and fills the source screen's fields
        void handleTouch(MotionEvent event) {
            // Converts the touch pixel to a map point, then closes all open bubbles.
            GeoPoint point = (GeoPoint) MapOverlayController.this.mapView.getProjection().fromPixels((int) event.getX(), (int) event.getY());
            InfoWindow.closeAllInfoWindowsOn(MapOverlayController.this.mapView);
            String systemName;
            if (MapOverlayController.this.coordinateSystem == 2) {
                systemName = "UTM";
            } else {
                systemName = "CK-42";
            }
            // GeoConverter takes longitude in 0..360, so a negative longitude gets 360 added.
            double longitude = point.getLongitude();
            if (longitude < 0.0) {
                longitude += 360.0;
            }
            int system = MapOverlayController.this.coordinateSystem;
            String latLngText = "";
            String infoText;
            GeoConverter converter;
            String title;
            // For system 1 the title and text show northing, zone and six-digit easting, and modes
            // 0 and 1 copy them into the host's fields.
            if (system == 1) {
                converter = new GeoConverter(point.getLatitude(), longitude, false, MapOverlayController.this.offsetX,
                        MapOverlayController.this.offsetY);
                converter.computeCoordinates();
                title = String.format("%s X:%07d Y: %02d %06d", systemName, converter.northing, converter.zone, converter.easting % 1000000);
                latLngText = String.format("%s:%06f   %s:%06f", MapOverlayController.appContext.getResources().getString(R.string.Lat),
                        converter.latitude, MapOverlayController.appContext.getResources().getString(R.string.Lng),
                        converter.longitude);
                infoText = String.format("%s  X:%07d Y: %02d %06d", systemName, converter.northing, converter.zone,
                        converter.easting % 1000000) + System.getProperty("line.separator")
                        + String.format("%s:%06f   %s:%06f",
                        MapOverlayController.appContext.getResources().getString(R.string.Lat), converter.latitude,
                        MapOverlayController.appContext.getResources().getString(R.string.Lng), converter.longitude);
                if (MapOverlayController.this.sourceMode == 0) {
                    MapOverlayController.this.mainTrg.setCoordinateColor();
                    MapOverlayController.this.mainTrg.xInput.setText(String.format("%07d", converter.northing));
                    MapOverlayController.this.mainTrg.nzInput.setText(String.format("%02d", converter.zone));
                    MapOverlayController.this.mainTrg.yInput.setText(String.format("%06d", converter.easting % 1000000));
                }
                if (MapOverlayController.this.sourceMode == 1) {
                    MapOverlayController.this.knpActivity.flXField.setText(String.format("%07d", converter.northing));
                    MapOverlayController.this.knpActivity.flNzField.setText(String.format("%02d", converter.zone));
                    MapOverlayController.this.knpActivity.flYField.setText(String.format("%06d", converter.easting % 1000000));
                    MapOverlayController.this.knpActivity.knpXField.setText(String.format("%07d", converter.northing));
                    MapOverlayController.this.knpActivity.knpNzField.setText(String.format("%02d", converter.zone));
                    MapOverlayController.this.knpActivity.knpYField.setText(String.format("%06d", converter.easting % 1000000));
                    MapOverlayController.this.knpActivity.highlightCoordinates();
                }
            } else {
                title = "";
                infoText = "";
                converter = null;
            }
            UtmCoordinate utm;
            // For system 2 the UTM values replace the texts; the title rounds to the metre while
            // the host fields take the truncated value, so a northing of 5000000.7 shows 5000001
            // and is written as 5000000.
            if (MapOverlayController.this.coordinateSystem == 2) {
                utm = new UtmCoordinate(point.getLatitude(), point.getLongitude());
                if (utm.fromLatLng()) {
                    title = String.format("UTM  N:%07d  E:%06d  %02d%s", (int) (utm.northing + 0.5),
                            (int) (utm.easting + 0.5), utm.zone, utm.hemisphereLetter);
                    latLngText = String.format("%s:%06f   %s:%06f",
                            MapOverlayController.appContext.getResources().getString(R.string.Lat),
                            point.getLatitude(),
                            MapOverlayController.appContext.getResources().getString(R.string.Lng),
                            point.getLongitude());
                    infoText = String.format("UTM  N:%07d  E:%06d  %02d%s", (int) (utm.northing + 0.5),
                            (int) (utm.easting + 0.5), utm.zone, utm.hemisphereLetter)
                            + System.getProperty("line.separator") + String.format("%s:%06f   %s:%06f",
                            MapOverlayController.appContext.getResources().getString(R.string.Lat),
                            point.getLatitude(),
                            MapOverlayController.appContext.getResources().getString(R.string.Lng),
                            point.getLongitude());
                    if (MapOverlayController.this.sourceMode == 0) {
                        MapOverlayController.this.mainTrg.setCoordinateColor();
                        MapOverlayController.this.mainTrg.xInput.setText(String.format("%07d", (int) utm.northing));
                        MapOverlayController.this.mainTrg.nzInput.setText(String.format("%02d", utm.zone));
                        MapOverlayController.this.mainTrg.yInput.setText(String.format("%06d", (int) utm.easting));
                        MapOverlayController.this.mainTrg.hemiSpinner.setSelection(utm.hemisphere);
                        MapOverlayController.this.mainTrg.setCoordinateColor();
                    }
                    if (MapOverlayController.this.sourceMode == 1) {
                        MapOverlayController.this.knpActivity.highlightCoordinates();
                        MapOverlayController.this.knpActivity.flXField.setText(String.format("%07d", (int) utm.northing));
                        MapOverlayController.this.knpActivity.flNzField.setText(String.format("%02d", utm.zone));
                        MapOverlayController.this.knpActivity.flYField.setText(String.format("%06d", (int) utm.easting));
                        MapOverlayController.this.knpActivity.flHemiSpinner.setSelection(utm.hemisphere);
                        MapOverlayController.this.knpActivity.knpXField.setText(String.format("%07d", (int) utm.northing));
                        MapOverlayController.this.knpActivity.knpNzField.setText(String.format("%02d", utm.zone));
                        MapOverlayController.this.knpActivity.knpYField.setText(String.format("%06d", (int) utm.easting));
                        MapOverlayController.this.knpActivity.knpHemiSpinner.setSelection(utm.hemisphere);
                    }
                }
            } else {
                utm = null;
            }
            // Only one tap marker is kept; the previous one is removed first.
            Marker previousMarker = MapOverlayController.this.currentPositionMarker;
            if (previousMarker != null) {
                previousMarker.remove(MapOverlayController.this.mapView);
            }
            Bitmap bitmap = BitmapFactory.decodeResource(MapOverlayController.appContext.getResources(), R.drawable.curr_place);
            // Mode 2 enlarges the tap icon to 120 percent.
            Bitmap scaled = bitmap != null && MapOverlayController.this.sourceMode == 2
                    ? Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 1.2),
                    (int) (bitmap.getHeight() * 1.2), true) : bitmap;
            MapOverlayController.this.currentPositionMarker = new Marker(MapOverlayController.this.mapView);
            MapOverlayController.this.currentPositionMarker.setIcon(new BitmapDrawable(MapOverlayController.appContext.getResources(), scaled));
            MapOverlayController.this.currentPositionMarker.setPosition(point);
            MapOverlayController.this.currentPositionMarker.setPanToView(false);
            // In mode 2 the tap marker gets a bubble with index -1, so tapping its text opens a
            // new target at this point.
            if (MapOverlayController.this.sourceMode == 2) {
                TargetInfoWindow infoWindow = new TargetInfoWindow(-1, MapOverlayController.this.mapView);
                infoWindow.setText(title, latLngText);
                if (MapOverlayController.this.coordinateSystem == 1 && converter != null) {
                    infoWindow.setGridCoordinates(converter.northing, converter.easting % 1000000, converter.zone);
                }
                if (MapOverlayController.this.coordinateSystem == 2 && utm != null) {
                    infoWindow.setUtmCoordinates((int) (utm.northing + 0.5), (int) (utm.easting + 0.5), utm.zone, utm.hemisphere);
                }
                MapOverlayController.this.currentPositionMarker.setInfoWindow(infoWindow);
                MapOverlayController.this.currentPositionMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker, MapView view) {
                        if (!marker.getInfoWindow().isOpen()) {
                            marker.showInfoWindow();
                        }
                        return true;
                    }
                });
            } else {
                MapOverlayController.this.currentPositionMarker.setTitle(title);
                MapOverlayController.this.currentPositionMarker.setSnippet(latLngText);
            }
            MapOverlayController.this.mapView.getOverlays().add(MapOverlayController.this.currentPositionMarker);
            // In mode 2 with distance measuring on, each tap adds a point and, from the second
            // one, a segment from the previous point; the readout then shows the measured length
            // instead of the coordinates.
            if (MapOverlayController.this.sourceMode == 2 && MapOverlayController.this.mapMainActivity.onDistCheck.isChecked()) {
                MapOverlayController.this.measurePoints.add(new LatLng(point.getLatitude(), point.getLongitude()));
                if (MapOverlayController.this.measurePoints.size() > 1) {
                    infoText = MapOverlayController.this.measureText(MapOverlayController.this.measurePoints);
                    List<LatLng> points = MapOverlayController.this.measurePoints;
                    GeoPoint previous = new GeoPoint(points.get(points.size() - 2).latitude,
                            points.get(points.size() - 2).longitude);
                    Polyline line = new Polyline();
                    line.addPoint(previous);
                    line.addPoint(point);
                    line.setColor(MapOverlayController.this.measureLineColor);
                    line.setWidth(MapOverlayController.this.lineWidth);
                    MapOverlayController.this.mapView.getOverlayManager().add(line);
                    MapOverlayController.this.mapView.invalidate();
                    MapOverlayController.this.measureLines.add(line);
                }
            }
            // Writes the readout only when a coordinate view was set through setCoordinateView.
            if (MapOverlayController.this.coordinateView != null) {
                MapOverlayController.this.coordinateView.setText(infoText);
            }
        }
    }
}
