/*
 * Shows firing data from the stored fire position to one target and moves the aim point when a
 * correction is entered. onCreate reads the preferences and fills a one-entry target list, either
 * from intent extras or from the numbered targets stored in preferences. It then starts the aim
 * point at that target and calls computeTask. computeTask runs RouteCalculator2 from the fire
 * position to the aim point, shows the distance, the bearing and the turn from the base direction,
 * and queues a fire log record. applyCorrection changes the aim point and computes again, and
 * setupMap builds the map page that switchPage flips to.
 */
package caltaro.anote;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.SupportMapFragment;

import org.osmdroid.config.Configuration;
import org.osmdroid.views.MapView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.common.LogStore;
import app.common.RouteCalculator2;
import app.fenmedex.MapMarkerController;
import app.navmap.MapOverlayController;
import coords.ui.GaussKrugerConverter;
import coords.ui.Sk42ToWgsConverter;
import coords.ui.UtmCoordinate;
import caltaro.note_2s4.R;

/**
 * The fire task on one target: distance and direction from the current fire position to the
 * point aimed at, and the turn from the fire position's base direction. A correction moves the
 * point aimed at, by the burst's offsets from the target or to new target coordinates, and the
 * data are computed again. Each task and correction goes to the fire log (LogStore).
 * Opened with "TRG" (the number of a stored target), or with "NOT_PLAN_TRG" and "X", "Y", "NZ",
 * "HS" (a new target at a spot). The map controllers read the public members under these names.
 */
public class MainTrgFire extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {

    public int screenWidth, screenHeight;
    // base direction of the fire position in whole angle units, and the units in a full turn
    public int baseDirection, angleUnits;
    /**
     * Ranges handed with the fire position to the Google map controller in setupMap.
     */
    public int maxRange = 19690, reducedRange = 9507;
    public int sectorAngle, gridStepKm, coordinateSystem, datumOption, projectionOption;
    public int firePositionHemisphere;
    public boolean showTargetFrames, useNumberedMarkers;
    // the task's target, as a one-entry list for the map controllers
    public ArrayList<String> targetNames = new ArrayList<>(), targetNumbers = new ArrayList<>(),
            targetCoordX = new ArrayList<>(), targetCoordY = new ArrayList<>(), targetZones = new ArrayList<>(),
            targetWidthTexts = new ArrayList<>(), targetDepthTexts = new ArrayList<>();
    public ArrayList<Float> targetLats = new ArrayList<>(), targetLngs = new ArrayList<>(),
            routeLats = new ArrayList<>(), routeLngs = new ArrayList<>();
    public ArrayList<Integer> targetHemispheres = new ArrayList<>(), targetMarkerTypes = new ArrayList<>();
    /**
     * Stay empty until loadPreferences fills them; computeTask refuses to run while firePositionX
     * is empty.
     */
    public String firePositionName = "", firePositionX = "", firePositionZone = "", firePositionY = "";
    public Spinner northSouthSpinner, eastWestSpinner, hemisphereSpinner;
    public EditText northOffsetEdit, eastOffsetEdit, xEdit, yEdit, zoneEdit;
    /** What a map readout fills in: 3 the burst offsets, 1 the target coordinates. */
    public int correctionMode = 3;

    /**
     * Stored WGS84 position of the fire position, handed to the Google map controller.
     */
    float firePositionLat, firePositionLng;
    String taskText = "";
    // the point aimed at: the target, moved by the corrections
    int aimX, aimY, aimHemisphere;
    String aimZone = "";
    /**
     * Set only by addTarget; it decides whether the task is shown and computed, whether
     * corrections run, and whether the atlas shows target info.
     */
    boolean targetFound;

    TextView stateView, fpView, dataView, mapDataView;
    ViewFlipper flipper;
    Button mapButton;
    MapOverlayController offlineAtlas;
    MapMarkerController googleMapController;
    LogStore logStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_trg_fire);
        setTitle(getString(R.string.Trg_data));

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Created before the first computeTask call, which records to it.
        logStore = new LogStore(this);

        stateView = findViewById(R.id.fire_state);
        fpView = findViewById(R.id.fire_FP);
        dataView = findViewById(R.id.fire_Data);
        mapDataView = findViewById(R.id.fire_MapData);
        flipper = findViewById(R.id.fire_flipper);
        mapButton = findViewById(R.id.fire_BtMap);
        northSouthSpinner = findViewById(R.id.fire_NS);
        eastWestSpinner = findViewById(R.id.fire_EW);
        hemisphereSpinner = findViewById(R.id.fire_Hemi);
        northOffsetEdit = findViewById(R.id.fire_NOffset);
        eastOffsetEdit = findViewById(R.id.fire_EOffset);
        xEdit = findViewById(R.id.fire_X);
        zoneEdit = findViewById(R.id.fire_NZ);
        yEdit = findViewById(R.id.fire_Y);
        ((RadioGroup) findViewById(R.id.fire_Mode)).setOnCheckedChangeListener(this);

        // index 0 = N, 1 = S; index 0 = W, 1 = E, as the map controllers set them
        northSouthSpinner.setAdapter(spinnerAdapter(new String[]{getString(R.string.N), getString(R.string.S)}));
        eastWestSpinner.setAdapter(spinnerAdapter(new String[]{getString(R.string.W), getString(R.string.E)}));
        hemisphereSpinner.setAdapter(spinnerAdapter(getResources().getStringArray(R.array.HemiS)));

        SharedPreferences prefs = getSharedPreferences(getString(R.string.Pref_FileName), MODE_PRIVATE);
        // Loaded before the target because toLatLng and hemisphereText depend on coordinateSystem
        // and the datum and projection options.
        loadPreferences(prefs);
        // Only coordinate system 2 uses a hemisphere (toLatLng's UTM branch), so the hemisphere
        // picker is hidden otherwise.
        if (coordinateSystem != 2)
            hemisphereSpinner.setVisibility(View.GONE);

        // X, Y and NZ must hold integer text because they are parsed for the map position; a spot
        // target gets no number, width or depth, and marker type 0.
        if (getIntent().getBooleanExtra("NOT_PLAN_TRG", false)) {
            String x = getIntent().getStringExtra("X"), y = getIntent().getStringExtra("Y"), zone = getIntent().getStringExtra("NZ");
            int hemisphere = getIntent().getIntExtra("HS", 0);
            float[] latLng = toLatLng(Integer.parseInt(x), Integer.parseInt(zone), Integer.parseInt(y), hemisphere);
            addTarget(getString(R.string.Fire_NewTarget), "", x, zone, y, "", "", latLng[0], latLng[1], hemisphere, 0);
        } else {
            // If no stored target has this number, nothing is added and targetFound stays false.
            loadTarget(prefs, getIntent().getStringExtra("TRG"));
        }

        // The base direction appears in whole units followed by "-00", e.g. 30 as 30-00.
        fpView.setText(String.format("%s %s  %s%s %s%s %s  %s %d-00", getString(R.string.FP_1), firePositionName,
                getString(R.string.lab_X), firePositionX, getString(R.string.lab_Y), firePositionZone, firePositionY,
                getString(R.string.DU), baseDirection));
        if (!targetFound) {
            stateView.setText(getString(R.string.NoData));
        } else {
            taskText = String.format("%s %s %s  %s%s %s%s %s%s", getString(R.string.lab_N), targetNumbers.get(0),
                    targetNames.get(0), getString(R.string.lab_X), targetCoordX.get(0), getString(R.string.lab_Y),
                    targetZones.get(0), targetCoordY.get(0), hemisphereText(targetHemispheres.get(0)));
            ((TextView) findViewById(R.id.fire_Task)).setText(taskText);
            // Trimmed before parsing because Integer.parseInt rejects surrounding spaces; the aim
            // point then starts exactly at the target.
            aimX = Integer.parseInt(targetCoordX.get(0).trim());
            aimY = Integer.parseInt(targetCoordY.get(0).trim());
            aimZone = targetZones.get(0).trim();
            aimHemisphere = targetHemispheres.get(0);
            // An empty correction text marks the first, uncorrected task in the log.
            computeTask("");
        }
        // Built after the target lists are filled because the map controllers read those public
        // lists.
        setupMap(prefs.getInt("MapService", 0));
    }

    ArrayAdapter<String> spinnerAdapter(String[] items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    void loadPreferences(SharedPreferences prefs) {
        // PrefBDU 1 selects 60 units per turn and anything else 64; formatCorrection works in
        // hundredths, so a full turn is 6000 or 6400.
        angleUnits = prefs.getInt(getString(R.string.PrefBDU), 0) == 1 ? 60 : 64;
        coordinateSystem = prefs.getInt("SysKrd", 1);
        gridStepKm = prefs.getInt("MapGrid", 0);
        datumOption = prefs.getInt("dX", 0);
        projectionOption = prefs.getInt("dY", 0);
        showTargetFrames = prefs.getBoolean("ShowTrgSize", false);
        useNumberedMarkers = prefs.getBoolean("ShowTrgNum", false);

        firePositionName = prefs.getString("FP_NAME", "");
        firePositionX = prefs.getString("FP_X", "");
        firePositionZone = prefs.getString("FP_NZ", "");
        firePositionY = prefs.getString("FP_Y", "");
        firePositionHemisphere = prefs.getInt("FP_Hemi", 0);
        firePositionLat = prefs.getFloat("Lat_FP", 0);
        firePositionLng = prefs.getFloat("Lng_FP", 0);
        String direction = prefs.getString("FP_ON", "");
        // Stays 0 when FP_ON is empty, and the same applies to sectorAngle with FP_DOV.
        if (!direction.isEmpty()) baseDirection = Integer.parseInt(direction);
        String dov = prefs.getString("FP_DOV", "");
        if (!dov.isEmpty()) sectorAngle = Integer.parseInt(dov);

        // The route line is stored as FrLine points under FL_Lat<i> and FL_Lng<i>, read in index
        // order and later passed to setRoute.
        int routeCount = prefs.getInt("FrLine", 0);
        for (int i = 0; i < routeCount; i++) {
            routeLats.add(prefs.getFloat(String.format("FL_Lat%d", i), 0));
            routeLngs.add(prefs.getFloat(String.format("FL_Lng%d", i), 0));
        }
    }

    /** Finds the stored target by its number. */
    void loadTarget(SharedPreferences prefs, String number) {
        // Stored targets are keyed by index from 0 to Points-1; the first one whose trimmed N<i>
        // equals the requested number is used.
        int count = prefs.getInt(getString(R.string.Points), 0);
        for (int i = 0; i < count; i++) {
            if (prefs.getString(String.format("N%d", i), "").trim().equals(number)) {
                addTarget(prefs.getString(String.format("Name%d", i), ""), number,
                        prefs.getString(String.format("X%d", i), ""), prefs.getString(String.format("Z%d", i), ""),
                        prefs.getString(String.format("Y%d", i), ""), prefs.getString(String.format("F%d", i), ""),
                        prefs.getString(String.format("G%d", i), ""), prefs.getFloat(String.format("Lat%d", i), 0),
                        prefs.getFloat(String.format("Lng%d", i), 0), prefs.getInt(String.format("Hemi%d", i), 0),
                        prefs.getInt(String.format("Img%d", i), 0));
                // Stops at the first match, so if a number is stored twice the lower index wins.
                return;
            }
        }
    }

    void addTarget(String name, String number, String x, String zone, String y, String width, String depth,
                   float lat, float lng, int hemisphere, int markerType) {
        targetNames.add(name);
        targetNumbers.add(number);
        targetCoordX.add(x);
        targetZones.add(zone);
        targetCoordY.add(y);
        targetWidthTexts.add(width);
        targetDepthTexts.add(depth);
        targetLats.add(lat);
        targetLngs.add(lng);
        targetHemispheres.add(hemisphere);
        targetMarkerTypes.add(markerType);
        targetFound = true;
    }

    String hemisphereText(int hemisphere) {
        // Looks up the hemisphere name in HemiS with a leading space, only in coordinate system 2;
        // in other systems it returns an empty string.
        return coordinateSystem == 2 ? " " + getResources().getStringArray(R.array.HemiS)[hemisphere] : "";
    }

    /** Grid coordinates to WGS-84 latitude and longitude, as KnpActivity converts them. */
    float[] toLatLng(int x, int zone, int y, int hemisphere) {
        float[] latLng = new float[2];
        // Systems 0 and 1 go through Gauss-Krüger; system 1 then shifts the result from SK-42 to
        // WGS84, while system 0 keeps the converter's own values.
        if (coordinateSystem < 2) {
            GaussKrugerConverter converter = new GaussKrugerConverter(x, zone, y, coordinateSystem == 1, datumOption, projectionOption);
            converter.convert();
            latLng[0] = (float) converter.latitude;
            latLng[1] = (float) converter.longitude;
            if (coordinateSystem == 1) {
                Sk42ToWgsConverter wgs = new Sk42ToWgsConverter(converter.latitude, converter.longitude);
                wgs.convertToWgs();
                latLng[0] = (float) wgs.wgsLatitude;
                latLng[1] = (float) wgs.wgsLongitude;
            }
        } else {
            UtmCoordinate utm = new UtmCoordinate(x, y, zone, hemisphere);
            // When the UTM conversion reports failure, the result stays 0, 0.
            if (utm.toLatLng()) {
                latLng[0] = (float) utm.latitude;
                latLng[1] = (float) utm.longitude;
            }
        }
        return latLng;
    }

    /**
     * The turn from fpAzimuth to azimuthHundredths (both in hundredths of an angle unit, units in
     * a full turn), the shorter way round: "+" to the right, "-" to the left, e.g. "dAz:-2-66".
     */
    public static String formatCorrection(android.content.Context context, int units, int azimuthHundredths, int fpAzimuth) {
        // Example with 60 units: fullTurn is 6000. From 3000 to 5800 the raw turn 2800 is below
        // 3000 and stays +28-00. From 500 to 5800 it is 5300, above 3000, so it becomes -700 and
        // shows as -7-00.
        int fullTurn = units * 100;
        // Java's % keeps the dividend's sign, so the raw turn lies strictly between -fullTurn and
        // fullTurn before the two adjustments.
        int turn = (azimuthHundredths - fpAzimuth) % fullTurn;
        if (turn > fullTurn / 2) turn -= fullTurn;
        // Exactly half a turn comes out positive in both directions, because -fullTurn/2 is moved
        // up to +fullTurn/2.
        if (turn <= -fullTurn / 2) turn += fullTurn;
        return context.getString(R.string.deltaAz) + (turn < 0 ? "-" : "+")
                + String.format("%d-%02d", Math.abs(turn) / 100, Math.abs(turn) % 100);
    }

    /**
     * Distance and direction from the fire position to the point aimed at; shows them and records
     * them with the correction text. Returns false, with the calculator's message, when they
     * cannot be computed.
     */
    boolean computeTask(String correction) {
        // Without a stored fire position nothing is computed or logged.
        if (firePositionX.isEmpty()) {
            stateView.setText(getString(R.string.noFP_data));
            return false;
        }
        RouteCalculator2 calculator = new RouteCalculator2();
        calculator.sectorCount = angleUnits;
        calculator.calcMode = coordinateSystem;
        calculator.hemiA = firePositionHemisphere;
        calculator.hemiB = aimHemisphere;
        calculator.x1Input = firePositionX;
        calculator.y1Input = firePositionY;
        calculator.zone1Input = firePositionZone;
        // Both heights are passed empty, so only the grid coordinates enter the calculation.
        calculator.height1Input = "";
        calculator.x2Input = String.valueOf(aimX);
        calculator.y2Input = String.valueOf(aimY);
        calculator.zone2Input = aimZone;
        calculator.height2Input = "";
        int code;
        // A parse failure inside the calculator is reported as code 6, FaultCod's sixth message.
        try {
            code = calculator.calculate();
        } catch (NumberFormatException e) {
            code = 6;
        }
        // the calculator returns 0 without a bearing when the points coincide
        if (code == 0 && calculator.bearingText.isEmpty())
            code = 1;
        if (code != 0) {
            // Codes are 1-based indexes into FaultCod, so code 0 never reaches this line.
            stateView.setText(getResources().getStringArray(R.array.FaultCod)[code - 1]);
            return false;
        }
        stateView.setText("");
        // X is zero-padded to 7 digits and Y to 6, e.g. aimX 5431200, zone 7 and aimY 12400 show
        // as 5431200, 7 and 012400 after their labels.
        String aim = String.format("%s%07d %s%s %06d%s", getString(R.string.lab_X), aimX, getString(R.string.lab_Y),
                aimZone, aimY, hemisphereText(aimHemisphere));
        String distance = calculator.distanceValue + " " + getString(R.string.meter);
        // The base direction is scaled to hundredths to match bearingSeconds, e.g. 30 becomes
        // 3000.
        String turn = formatCorrection(this, angleUnits, calculator.bearingSeconds, baseDirection * 100);
        dataView.setText(String.format("%s\n%s: %s   %s: %s\n%s", aim, getString(R.string.distanse), distance,
                getString(R.string.DU), calculator.bearingText, turn));

        // Local time to the second; record only queues the insert on the log's writer thread, so
        // this method returns before the entry is stored.
        String time = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date());
        logStore.record(time, taskText + "\n" + aim + "  " + turn, getString(R.string.FP_1) + " " + firePositionName,
                correction, distance, calculator.bearingText);
        return true;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked button other than fire_ModeCoords selects offset mode.
        correctionMode = checkedId == R.id.fire_ModeCoords ? 1 : 3;
    }

    /** Button fire_BtCorrect: applies the burst offsets (correctionMode 3) or the new coordinates (correctionMode 1). */
    public void applyCorrection(View view) {
        if (!targetFound) return;
        if (correctionMode == 3) {
            String north = northOffsetEdit.getText().toString().trim();
            String east = eastOffsetEdit.getText().toString().trim();
            if (north.isEmpty()) {
                stateView.setText(getString(R.string.Fire_SelectNS));
                return;
            }
            if (east.isEmpty()) {
                stateView.setText(getString(R.string.Fire_SelectEW));
                return;
            }
            // North (index 0) and east (index 1) keep the typed offset positive, and south and
            // west make it negative; e.g. S 50 and W 30 give dN = -50 and dE = -30.
            int dN = Integer.parseInt(north) * (northSouthSpinner.getSelectedItemPosition() == 0 ? 1 : -1);
            int dE = Integer.parseInt(east) * (eastWestSpinner.getSelectedItemPosition() == 1 ? 1 : -1);
            // the burst fell dN north and dE east of the target, so the aim moves the other way
            aimX -= dN;
            // Corrections add up because the aim point is changed in place; e.g. a burst 50 m
            // north moves aimX from 5431200 to 5431150, and the next correction starts from there.
            aimY -= dE;
            // The log keeps the entry as typed, direction name first and then the distance in
            // metres, before any sign is applied.
            computeTask(String.format("%s %s %s, %s %s %s", northSouthSpinner.getSelectedItem(), north, getString(R.string.meter),
                    eastWestSpinner.getSelectedItem(), east, getString(R.string.meter)));
        } else {
            String x = xEdit.getText().toString().trim(), zone = zoneEdit.getText().toString().trim(),
                    y = yEdit.getText().toString().trim();
            if (x.isEmpty()) {
                stateView.setText(getString(R.string.SelectX));
                return;
            }
            if (zone.isEmpty()) {
                stateView.setText(getString(R.string.SelectNZ));
                return;
            }
            if (y.isEmpty()) {
                stateView.setText(getString(R.string.SelectY));
                return;
            }
            // New coordinates replace the aim point outright, including the hemisphere taken from
            // the spinner, and earlier offsets are discarded.
            aimX = Integer.parseInt(x);
            aimZone = zone;
            aimY = Integer.parseInt(y);
            aimHemisphere = hemisphereSpinner.getSelectedItemPosition();
            computeTask(String.format("%s%s %s%s %s%s", getString(R.string.lab_X), x, getString(R.string.lab_Y), zone, y,
                    hemisphereText(aimHemisphere)));
        }
    }

    /** The map page: Google (MapMarkerController) or, for MapService 4, the offline atlas. */
    void setupMap(int mapService) {
        FrameLayout page = findViewById(R.id.fire_map);
        // MapService 4 selects the osmdroid offline atlas; every other value uses Google Maps.
        if (mapService == 4) {
            // Points osmdroid's base folder at OffLineMaps before the atlas view is inflated.
            Configuration.getInstance().setOsmdroidBasePath(new File(MainActivity.storageDir + "/OffLineMaps"));
            // Added at index 0, so the map is drawn beneath any views already in the frame.
            page.addView(getLayoutInflater().inflate(R.layout.content_offline_atlas, page, false), 0);
            ((ImageButton) findViewById(R.id.OffAtlasBtDelete)).setVisibility(View.INVISIBLE);
            ((CheckBox) findViewById(R.id.OffAtlasOnDist)).setVisibility(View.INVISIBLE);
            offlineAtlas = new MapOverlayController(this, 4);
            offlineAtlas.setMapView((MapView) findViewById(R.id.OffAtlasMapView));
            offlineAtlas.setCoordinateView((TextView) findViewById(R.id.OffAtlas_lab), coordinateSystem);
            // Atlas readouts land in this screen's fire_MapData view.
            offlineAtlas.coordinateInfoView = mapDataView;
            String directory = MainActivity.storageDir + "/OffLineMaps";
            String selected = PreferenceManager.getDefaultSharedPreferences(this).getString("SelectedAtlasFolder", "");
            // A chosen atlas folder replaces the default only when MapFolder is not "0" and a
            // folder has been selected.
            if (!PreferenceManager.getDefaultSharedPreferences(this).getString("MapFolder", "0").equals("0") && !selected.isEmpty())
                directory = selected;
            offlineAtlas.setTileDirectory(directory);
            String atlas = PreferenceManager.getDefaultSharedPreferences(this).getString("Atlas", "");
            // Overlays and touch handling are added only when an atlas name is stored and its
            // archive opens; the tile spinner is attached in either case.
            if (!atlas.isEmpty() && offlineAtlas.openTileArchive(directory + "/" + atlas)) {
                offlineAtlas.drawFirePositionFromFields();
                offlineAtlas.drawAll();
                offlineAtlas.centerOnFocus();
                offlineAtlas.addTouchOverlay();
            }
            offlineAtlas.setTileSpinner((Spinner) findViewById(R.id.OffAtlas_SelectMaps));
        } else {
            page.addView(getLayoutInflater().inflate(R.layout.g_map_main, page, false), 0);
            googleMapController = new MapMarkerController(this, 4);
            googleMapController.loadTargetLists();
            googleMapController.setFirePosition(firePositionName, baseDirection, sectorAngle, maxRange, reducedRange,
                    firePositionLat, firePositionLng);
            googleMapController.setRoute(routeLats, routeLngs);
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(googleMapController);
        }
    }

    /** Button fire_BtMap: between the task and the map; on the atlas the map measures from the target. */
    public void switchPage(View view) {
        flipper.showNext();
        // Child 1 is the map; while it is shown, the button caption offers the way back to the
        // task data.
        boolean onMap = flipper.getDisplayedChild() == 1;
        mapButton.setText(onMap ? R.string.Trg_data : R.string.Map);
        // Target info uses the first target entry and the current correctionMode, so it appears
        // only on the offline atlas and only when a target was found.
        if (offlineAtlas != null && targetFound) {
            if (onMap)
                offlineAtlas.showTargetInfo(targetLats.get(0), targetLngs.get(0), correctionMode);
            else
                offlineAtlas.hideTargetInfo();
        }
    }
}
