package app.fenmedex;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;

import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import coords.ui.GaussKrugerConverter;
import coords.ui.GeoConverter;
import coords.ui.LabelBitmapMaker;
import coords.ui.Sk42ToWgsConverter;
import coords.ui.UtmCoordinate;

import caltaro.anote.MainTrgFire;
import caltaro.note_2s4.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * Registers itself as the map's click, long-click, info-window and camera-move listener in
 * onMapReady, and as the distance checkbox's click listener in bindViews; onTouch and
 * onInfoWindowClick do nothing.
 */
public class MapMarkerController implements View.OnTouchListener, GoogleMap.OnMapClickListener,
        View.OnClickListener,
        GoogleMap.OnMapLongClickListener,
        OnMapReadyCallback,
        GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnCameraMoveListener {

    // ============================================================
    // Конфигурация / lifecycle
    // ============================================================

    Context context;
    /**
     * Screen mode passed to the constructor; only 4 casts the context to MainTrgFire and sets
     * trgActivity, and bindViews and addMarker test for it.
     */
    int mode;
    /**
     * Set only when mode is 4; onMapReady, bindViews, loadTargetLists and updateDistanceInfo read
     * views, lists and fields from it.
     */
    MainTrgFire trgActivity;

    // режимы отображения
    int markerStyle;
    /**
     * Value of the MapType preference; 0 selects the normal map and any other value the hybrid
     * map, and the drawing methods also choose lighter or darker colours from it.
     */
    int mapType;
    int coordSystem; // 0, 1 - СК-42 (1 - с пересчётом в WGS-84), 2 - UTM
    /**
     * Grid step in km, passed to drawGrid as cellwidth; 0 or any value above 2 draws no grid.
     */
    int mapGrid;
    /**
     * When true, target markers use a numbered label bitmap; when false they use a type icon at
     * alpha 0.75.
     */
    boolean showTrgNum;
    boolean showTrgSize;
    /**
     * Units in one full turn, 60 or 64 from the PrefBDU setting; a position p in these units is
     * 360 * p / gridScale degrees, so with 60 a sweepPosition of 15 is 90 degrees.
     */
    int gridScale;

    // поправки dX/dY из настроек для пересчёта координат
    public int offsetX = 0;
    public int offsetY = 0;

    // колбэки карты
    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    /**
     * A short tap and a long press both move the single position marker to the touched point.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        updateCurrentPosition(latLng);
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        updateCurrentPosition(latLng);
    }

    TextView currDataView;
    ImageView trgLocIcon;
    /**
     * Distance-mode checkbox, bound only in mode 4; while it is checked, taps leave coordLabel
     * alone and the UTM info window is not opened.
     */
    public CheckBox distCheckBox;

    /**
     * Needs map to be set, because it calls map.setMapType; onMapReady therefore assigns map
     * before calling it. A MapType string that is not a number makes Integer.parseInt throw.
     */
    public void loadPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String selectedMapOption = prefs.getString("MapType", "0");
        mapType = Integer.parseInt(selectedMapOption);

        if (mapType == 0) {
            map.setMapType(1); // обычная карта
        } else {
            map.setMapType(4); // гибридная карта
        }

        // The remaining settings come from a separate private preferences file named by the
        // Pref_FileName resource, not from the default preferences.
        SharedPreferences spref = context.getSharedPreferences(context.getResources().getString(R.string.Pref_FileName), Context.MODE_PRIVATE);
        coordSystem = spref.getInt("SysKrd", 1);
        offsetX = spref.getInt("dX", 0);
        offsetY = spref.getInt("dY", 0);
        showTrgNum = spref.getBoolean("ShowTrgNum", false);
        showTrgSize = spref.getBoolean("ShowTrgSize", true);
        mapGrid = spref.getInt("MapGrid", 0);
        // gridScale is 60 when the PrefBDU value is 1 and 64 for any other value, including the
        // default 0.
        gridScale = spref.getInt(context.getResources().getString(R.string.PrefBDU), 0) == 1 ? 60 : 64;
    }

    /**
     * All six name-keyed HashMaps are created here and never reassigned, so the later null checks
     * on them always pass. In mode 4 the cast throws ClassCastException if the context is not a
     * MainTrgFire.
     */
    public MapMarkerController(Context _context, int _mode) {
        mode = _mode;
        context = _context;
        if (mode == 4)
            trgActivity = (MainTrgFire) _context;

        trgMarkers = new HashMap<>();
        fpMarkers = new HashMap<>();
        knpMarkers = new HashMap<>();
        sectorPolygons = new HashMap<>();

        rangeLines = new HashMap<>();
        rangeCircles = new HashMap<>();
    }

    /**
     * Null until onMapReady; addKnpMarker and onCameraMove check it, while the other drawing
     * methods assume it is set.
     */
    public GoogleMap map;

    /**
     * Order matters here: map must be set before loadPreferences, and the target lists must
     * already be loaded because redrawAll reads trgIds. redrawAll also sets firstPoint, which
     * decides where the camera goes next.
     */
    @Override
    public void onMapReady(GoogleMap _map) {
        this.map = _map;
        loadPreferences();

        bindViews();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String style = prefs.getString("MarkerStyle", "0");
        markerStyle = Integer.parseInt(style);

        // My-location is turned on only if fine or coarse location permission has been granted;
        // without either it stays off.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(trgActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            _map.setMyLocationEnabled(true);
        }
        _map.setBuildingsEnabled(true);
        _map.setIndoorEnabled(true);
        _map.setOnMapClickListener(this);
        _map.setOnMapLongClickListener(this);
        _map.setOnInfoWindowClickListener(this);
        _map.setOnCameraMoveListener(this);

        // центр/зум по умолчанию
        _map.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultCenter, defaultZoom));
        _map.animateCamera(CameraUpdateFactory.zoomTo(defaultZoom), 2000, null);

        UiSettings ui = _map.getUiSettings();
        ui.setZoomControlsEnabled(true);
        ui.setCompassEnabled(true);
        ui.setMapToolbarEnabled(false);

        redrawAll();

        // With a target position known, the camera jumps to it at zoom 15, animates out to 12, and
        // a grid reaching 20000 m each side is drawn around it: with a 1 km step that is 41 lines
        // each way over 40 km, with 2 km it is 21. Otherwise the camera shows a wide view at zoom
        // 3. Either move replaces the default one above.
        if (firstPoint != null) {
            _map.moveCamera(CameraUpdateFactory.newLatLngZoom(firstPoint, 15f));
            _map.animateCamera(CameraUpdateFactory.zoomTo(12f), 200, null);
            drawGrid(sweepPosition, 20000, firstPoint, coordSystem, mapGrid, mapType, map);
        } else {
            _map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.0, 30.0), 10F));
            _map.animateCamera(CameraUpdateFactory.zoomTo(3f), 1000, null);
        }
    }


    TextView coordLabel;


    /**
     * In mode 4 hides the delete button and keep-line checkbox, shows the distance checkbox with
     * the OtklRazr text and a font from the app assets, and makes this controller its click
     * listener. The two distance-mode views are looked up outside the mode test.
     */
    private void bindViews() {
        if (mode == 4) {
            // скрываем кнопку удаления и галочку сохранения линии
            ImageButton btnDel = (ImageButton) trgActivity.findViewById(R.id.GoogleMapBtDelete);
            btnDel.setVisibility(View.INVISIBLE);

            CheckBox chk = (CheckBox) trgActivity.findViewById(R.id.GoogleMap_KeepLine);
            chk.setVisibility(View.INVISIBLE);

            // видимый чекбокс для измерения расстояния
            CheckBox chkDistlabel = (CheckBox) trgActivity.findViewById(R.id.OnDistGoogle);
            distCheckBox = chkDistlabel;
            distCheckBox.setOnClickListener(MapMarkerController.this);
            chkDistlabel.setVisibility(View.VISIBLE);
            distCheckBox.setText(context.getResources().getString(R.string.OtklRazr));

            Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/libertine_it.ttf");
            distCheckBox.setTypeface(myTypeface);
            coordLabel = (TextView) trgActivity.findViewById(R.id.map_lab);
        }

        // значок и поле данных режима измерения расстояния
        trgLocIcon = (ImageView) trgActivity.findViewById(R.id.GoogleMap_TrgLoc);
        currDataView = (TextView) trgActivity.findViewById(R.id.GoogleMap_CurrData);
    }

    // Внутреннее представление целей/цикл отрисовки
    public ArrayList<String> trgLabels;
    public ArrayList<String> trgIds;
    public ArrayList<Float> trgLats;
    public ArrayList<Float> trgLons;
    public ArrayList<String> trgSizeX;
    public ArrayList<String> trgSizeY;
    public ArrayList<String> trgX;
    public ArrayList<String> trgZones;
    public ArrayList<String> trgY;
    public ArrayList<Integer> trgHemis;
    public ArrayList<Integer> trgMarkerTypes;

    // первая точка для центрирования
    LatLng firstPoint = null;

    // пересчёт узла сетки в точку на карте
    private LatLng gridToLatLng(int coordSystem, int x, int zone, int y, int Hemi) {
        float destLat = 0.0f;
        float destLon = 0.0f;

        if ((zone > 0) && (coordSystem < 2)) {
            GaussKrugerConverter d = new GaussKrugerConverter(x, zone, y, coordSystem == 1, offsetX, offsetY);
            d.convert();
            if (coordSystem == 0) {
                destLat = (float) d.latitude;
                destLon = (float) d.longitude;
            } else {
                Sk42ToWgsConverter s = new Sk42ToWgsConverter(d.latitude, d.longitude);
                s.convertToWgs();
                destLat = (float) s.wgsLatitude;
                destLon = (float) s.wgsLongitude;
            }
        }
        if ((zone > 0) && (coordSystem == 2)) {
            UtmCoordinate utm = new UtmCoordinate(x, y, zone, Hemi);
            if (utm.toLatLng()) {
                destLat = (float) utm.latitude;
                destLon = (float) utm.longitude;
            }
        }
        return new LatLng(destLat, destLon);
    }

    /**
     * Stores the fire position for the next redraw: t is the sweep direction in gridScale units, w
     * the angle in degrees at which each edge line lies from that direction, r and r1 the maximum
     * and minimum ranges in metres used as circle radii. Nothing is drawn until redrawAll or
     * refreshOverlay runs.
     */
    public void setFirePosition(String n, int t, int w, int r, int r1, double lat, double lon) {
        sweepPosition = t;
        sweepWidth = w;
        rangeMax = r;
        rangeMin = r1;
        fpName = n;
        fpLat = lat;
        fpLon = lon;
    }

    public void setSweepWidth(int sw) {
        sweepWidth = sw;
    }
    /**
     * Keeps the given list objects; redrawAll draws them as a polyline only when there are at
     * least two entries, and routeLons must be at least as long as routeLats.
     */
    public void setRoute(ArrayList<Float> lats, ArrayList<Float> lons) {
        routeLats = lats;
        routeLons = lons;
    }
    public void setRangeLimits(int r0, int r1) {
        rangeMax = r0;
        rangeMin = r1;
    }
    public void setSweepPosition(int tw) {
        this.sweepPosition = tw;
    }

    /**
     * Works only in mode 4; the fields point to the activity's own list objects, so later changes
     * there show on the next redraw. Must run before onMapReady, because redrawAll reads these
     * lists.
     */
    public void loadTargetLists() {
        if (mode == 4) {
            trgLabels = trgActivity.targetNames;
            trgIds = trgActivity.targetNumbers;
            trgLats = trgActivity.targetLats;
            trgLons = trgActivity.targetLngs;

            trgSizeX = trgActivity.targetWidthTexts;
            trgSizeY = trgActivity.targetDepthTexts;

            trgX = trgActivity.targetCoordX;
            trgZones = trgActivity.targetZones;
            trgY = trgActivity.targetCoordY;

            trgHemis = trgActivity.targetHemispheres;
            trgMarkerTypes = trgActivity.targetMarkerTypes;
        }

    }

    /**
     * Removes the previous main fire-position marker and, when a fire position is set, its range
     * lines and circles, then draws it again through addMarker mode 1. Removed lines and circles
     * stay as entries in their HashMaps until a redraw puts new ones under the same key.
     */
    public void refreshOverlay() {
        if (sweepMarker != null)
            sweepMarker.remove();
        // 0.0 in either coordinate counts as no fire position, so only the old sweep marker is
        // removed.
        if (this.fpLat != 0.0 && this.fpLon != 0.0) {
            if ((rangeLines != null) && (!rangeLines.isEmpty())) {
                Iterator it = rangeLines.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry e = (Map.Entry) it.next();
                    Polyline temp = (Polyline) e.getValue();
                    temp.remove();
                }
            }
            if ((rangeCircles != null) && (!rangeCircles.isEmpty())) {
                Iterator it = rangeCircles.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry e = (Map.Entry) it.next();
                    Circle temp = (Circle) e.getValue();
                    temp.remove();
                }
            }
            addMarker(new LatLng(fpLat, fpLon), fpName, "", 1, 0);
        }
    }

    /**
     * Same target loop as in redrawAll but without the route or the fire-position overlay;
     * markerCount is not reset here, so calling this after redrawAll counts the targets twice.
     */
    public void addAllMarkers() {
        for (int i = 0; i < trgIds.size(); i++) {
            if (!((trgLats.get(i) == 0.0) || (trgLons.get(i) == 0.0))) {
                markerCount++;
                if (firstPoint == null)
                    firstPoint = new LatLng(trgLats.get(i), trgLons.get(i));
                addMarker(new LatLng(trgLats.get(i), trgLons.get(i)), trgIds.get(i), trgLabels.get(i), 0, i);
            }
        }
    }

    /**
     * Draws the route, then every positioned target, then the fire-position overlay through
     * refreshOverlay; markerCount ends as the number of targets drawn.
     */
    void redrawAll() {
        markerCount = 0;
        // Route points with a 0.0 coordinate are dropped; pts is filled from the front and
        // Arrays.copyOf cuts it to the j points kept. For 5 points with one at 0.0, j is 4 and the
        // line joins the other four in order.
        if ((routeLats != null) && (routeLats.size() > 1)) {
            LatLng[] pts = new LatLng[routeLats.size()];
            int j = 0;
            for (int i = 0; i < routeLats.size(); i++) {
                if ((routeLats.get(i) != 0.0) && (routeLons.get(i) != 0.0)) {
                    pts[j] = new LatLng(routeLats.get(i), routeLons.get(i));
                    j++;
                }
            }
            // Map types 1 and 2 get a light translucent route line; any other value gets a dark
            // one.
            if (mapType != 1 && mapType != 2)
                map.addPolyline(new PolylineOptions().add(Arrays.copyOf(pts, j)).width(6).color(Color.argb(100, 20, 20, 20)));
            else
                map.addPolyline(new PolylineOptions().add(Arrays.copyOf(pts, j)).width(6).color(Color.argb(140, 250, 250, 250)));
        }

        // Same zero test as for the route: targets with either coordinate at 0.0 are neither drawn
        // nor counted.
        for (int i = 0; i < trgIds.size(); i++) {
            if ((trgLats.get(i) == 0.0) || (trgLons.get(i) == 0.0))
                continue;
            markerCount++;
            if (firstPoint == null)
                firstPoint = new LatLng(trgLats.get(i), trgLons.get(i));
            addMarker(new LatLng(trgLats.get(i), trgLons.get(i)), trgIds.get(i), trgLabels.get(i), 0, i);
        }
        refreshOverlay();
    }

    /**
     * Number of targets drawn by the last redrawAll; reset to 0 at its start.
     */
    int markerCount = 0;
    /**
     * Minimum range in metres; its circle is drawn only when the value is above 0.
     */
    int rangeMin;

    /**
     * Sweep direction in gridScale units; sectors are drawn only while it lies in [0, gridScale)
     * and showTrgSize is on.
     */
    int sweepPosition;
    int sweepWidth;
    int rangeMax;
    /**
     * Main fire-position marker, kept apart from the HashMaps so that refreshOverlay can remove it
     * before drawing the next one.
     */
    Marker sweepMarker;
    String fpName;
    double fpLat;
    double fpLon;

    /**
     * Keyed by the trimmed marker title; a second marker with the same trimmed title is drawn but
     * not stored, so the clear methods do not reach it.
     */
    private HashMap<String, Marker> trgMarkers;
    private HashMap<String, Marker> fpMarkers;
    private HashMap<String, Marker> knpMarkers;

    /**
     * Sector polygons are keyed by the target title as given, untrimmed; range lines and circles
     * use the title plus a suffix: on, rightline, leftline, Dmax or Dmin.
     */
    private HashMap<String, Polygon> sectorPolygons;
    private HashMap<String, Polyline> rangeLines;
    private HashMap<String, Circle> rangeCircles;

    /**
     * Draws three lines from trgPos, each 1.4 times range long: a blue one along sweepPos
     * converted with mult units per turn, and yellow ones sweepWidth degrees to either side,
     * wrapped into [0, 360). Example: mult 60, sweepPos 15, range 10000 and sweepWidth 30 give
     * 14000 m lines at 90, 120 and 60 degrees. A non-main call uses alpha 120 and 0.9 times the
     * width. The map parameter hides the field of the same name.
     */
    public void drawRangeLines(String trgName, GoogleMap map, int mult, int range, int sweepWidth, int sweepPos, LatLng trgPos, float lw, boolean flagMain) {
        int alfa = 200;
        if (!flagMain) {
            alfa = 120;
            lw = (float) (lw * 0.9);
        }

        double Range = range * 1.4F;
        // The cast to double makes this a floating division, so 15 of 60 gives 90.0 degrees
        // instead of 0.
        double azimuth = (double) sweepPos / mult * 360.0;
        LatLng onEdgePoint = SphericalUtil.computeOffset(trgPos, Range, azimuth);
        Polyline po = map.addPolyline(new PolylineOptions().add(trgPos, onEdgePoint).width(lw).color(Color.argb(alfa, 0, 0, 255)));
        rangeLines.put(trgName + "on", po);

        double rightAz = azimuth + sweepWidth;
        if (rightAz >= 360.0) rightAz = rightAz - 360.0;
        if (rightAz < 0.0) rightAz = rightAz + 360.0;
        LatLng onEdgePoint2 = SphericalUtil.computeOffset(trgPos, Range, rightAz);
        Polyline po2 = map.addPolyline(new PolylineOptions().add(trgPos, onEdgePoint2).width(lw).color(Color.argb(alfa, 255, 255, 0)));
        rangeLines.put(trgName + "rightline", po2);

        double leftAz = azimuth - sweepWidth;
        if (leftAz >= 360.0) leftAz = leftAz - 360.0;
        if (leftAz < 0.0) leftAz = leftAz + 360.0;
        LatLng onEdgePoint3 = SphericalUtil.computeOffset(trgPos, Range, leftAz);
        Polyline po3 = map.addPolyline(new PolylineOptions().add(trgPos, onEdgePoint3).width(lw).color(Color.argb(alfa, 255, 255, 0)));
        rangeLines.put(trgName + "leftline", po3);

    }

    /**
     * Draws the target as a rectangle a wide across the sweep direction and b deep along it,
     * centred on pos. Each corner lies half the diagonal away, at the sweep direction or its
     * reverse, plus or minus atan(a/b). Example: a 100, b 200, gridScale 60, sweepPosition 15 give
     * a distance of 111 m and an angle of 26.57 degrees, so corners at 63.43, 116.57, 243.43 and
     * 296.57 degrees. A zero in either size draws nothing.
     */
    private void drawSector(String trgName, int a, int b, LatLng pos) {
        if (a == 0 || b == 0)
            return;
        int _range = (int) Math.sqrt(a * a + b * b);
        _range = _range / 2;
        double azimuth2 = 0;
        try {
            azimuth2 = Math.atan(((float) a) / b);
            azimuth2 = azimuth2 / (2 * Math.PI) * 360.0;
            double az = (float) (360 * sweepPosition) / gridScale;
            az = az - azimuth2;
            if (az < 0.0) az = az + 360.0;
            LatLng p0 = SphericalUtil.computeOffset(pos, _range, az);
            az = (float) (360 * sweepPosition) / gridScale;
            az = az + azimuth2;
            if (az >= 360.0) az = az - 360.0;
            LatLng p1 = SphericalUtil.computeOffset(pos, _range, az);
            // gridScale / 2 is exactly 30 or 32, so this is the reverse direction, half a turn
            // back; when sweepPosition is below half a turn it is negative and is wrapped below.
            az = (float) (360 * (sweepPosition - gridScale / 2)) / gridScale;
            az = az - azimuth2;
            if (az < 0.0) az = az + 360.0;
            LatLng p2 = SphericalUtil.computeOffset(pos, _range, az);
            az = (float) (360 * (sweepPosition - gridScale / 2)) / gridScale;
            az = az + azimuth2;
            if (az > 360.0) az = az - 360.0;
            else if (az < 0.0) az = az + 360.0;
            LatLng p3 = SphericalUtil.computeOffset(pos, _range, az);

            Polygon sectorPo = null;
            // Fill alpha is 100 on map types other than 1 and 2 and 64 on those two; the outline
            // is white in both cases.
            if ((mapType != 1) && (mapType != 2))
                sectorPo = map.addPolygon(new PolygonOptions().add(p0, p1, p2, p3, p0).strokeColor(Color.WHITE).strokeWidth(2)
                        .fillColor(Color.argb(100, 220, 220, 220)));
            else
                sectorPo = map.addPolygon(new PolygonOptions().add(p0, p1, p2, p3, p0).strokeColor(Color.WHITE).strokeWidth(2)
                        .fillColor(Color.argb(64, 220, 220, 220)));

            sectorPolygons.put(trgName, sectorPo);
        } catch (Exception e) {
            // Any failure while computing or adding the sector is shown as a short toast instead
            // of being thrown.
            Toast.makeText(context.getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Here mode is the kind of marker and hides the field of the same name: 0 a target, with idx
     * into the target lists; 1 the main fire position with range circles and lines; 2 a knp point;
     * 3 a fire position stored in fpMarkers. Line width is 3 instead of 2 when either screen side
     * of the activity exceeds 1300 pixels.
     */
    private void addMarker(LatLng LKpos, String markerName, String hint, int mode, int idx) {
        float lwidth = 2.0f;
        if ((this.mode == 4) && ((trgActivity.screenWidth > 1300) || (trgActivity.screenHeight > 1300)))
            lwidth = 3.0f;

        // отрисовка маркеров
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(LKpos);
        markerOptions.title(markerName);
        if (mode == 0) {
            // The snippet gets the size as WxD only when both size texts are present; a
            // non-numeric size then makes Integer.parseInt throw, since this call is outside any
            // try.
            if ((trgSizeX.get(idx).isEmpty()) || (trgSizeY.get(idx).isEmpty())) {
                markerOptions.snippet(hint);
            } else {
                markerOptions.snippet(hint + "  " + trgSizeX.get(idx) + "x" + trgSizeY.get(idx));
                if (showTrgSize && sweepPosition < gridScale && sweepPosition >= 0)
                    drawSector(markerName, Integer.parseInt(trgSizeX.get(idx)), Integer.parseInt(trgSizeY.get(idx)), LKpos);
            }
            // This alpha is replaced by 0.75 in the icon branch below, which runs whenever
            // showTrgNum is false.
            if (!showTrgNum)
                markerOptions.alpha(0.45f);
        } else markerOptions.snippet(hint);

        if (mode == 0) {
            if (showTrgNum) {
                // The label bitmap is shrunk to 60 percent of its size; a null bitmap falls back
                // to the marker1 icon.
                LabelBitmapMaker labmkr = new LabelBitmapMaker(context, trgIds.get(idx), trgMarkerTypes.get(idx));
                Bitmap bitmap = labmkr.createBitmap();
                if (bitmap != null) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.6),
                            (int) (bitmap.getHeight() * 0.6), true);
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                } else
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker1));
            } else {
                // Types 1 to 7 pick their own icon; any other value, including 0, uses redmarker.
                switch (trgMarkerTypes.get(idx)) {
                    case 1:
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker1));
                        break;
                    case 2:
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker2));
                        break;
                    case 3:
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker3));
                        break;
                    case 4:
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker4));
                        break;
                    case 5:
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker5));
                        break;
                    case 6:
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker6));
                        break;
                    case 7:
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker7));
                        break;
                    default:
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.redmarker));
                }
                markerOptions.alpha(0.75f);
            }
            Marker marker = null;
            // A failed addMarker is only logged, and the marker is then neither drawn nor stored.
            try {
                marker = map.addMarker(markerOptions);
                if ((trgMarkers != null) && (!trgMarkers.containsKey(markerName.trim())))
                    trgMarkers.put(markerName.trim(), marker);
            } catch (Exception e) {
                Log.e("add Marker Tag", e.toString());
            }
        }

        if (mode == 1) { // основная огневая позиция: круги дальности и линии сектора
            // Rotation in whole degrees from sweepPosition; with gridScale 64, a sweepPosition of
            // 16 gives 90.
            markerOptions.rotation((int) (360.0f * ((float) sweepPosition / gridScale)));
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.fp_marker));

            // Circle radii are in metres, so rangeMax and rangeMin are distances from the
            // position; the inner circle exists only when rangeMin is positive.
            CircleOptions insideRing = new CircleOptions().center(new LatLng(LKpos.latitude, LKpos.longitude)).radius(rangeMax)
                    .strokeColor(Color.argb(200, 255, 0, 0)).strokeWidth(lwidth);
            Circle insideC = map.addCircle(insideRing);
            rangeCircles.put(markerName + "Dmax", insideC);
            if (rangeMin > 0) {
                CircleOptions outsideRing = new CircleOptions().center(new LatLng(LKpos.latitude, LKpos.longitude)).radius(rangeMin)
                        .strokeColor(Color.argb(200, 255, 0, 255)).strokeWidth(lwidth);
                Circle outsideC = map.addCircle(outsideRing);
                rangeCircles.put(markerName + "Dmin", outsideC);
            }
            // The lines use the same rangeMax, so they reach past the outer circle to 1.4 times
            // its radius.
            drawRangeLines(markerName, map, gridScale, rangeMax, sweepWidth, sweepPosition, LKpos, lwidth, true);
            sweepMarker = map.addMarker(markerOptions);
        }

        if (mode == 2) {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.knp_marker));
            Marker marker = map.addMarker(markerOptions);
            if ((knpMarkers != null) && (!knpMarkers.containsKey(markerName.trim())))
                knpMarkers.put(markerName.trim(), marker);
        }

        // Range circles for this kind appear only when the ShowRangeAllFP preference is on; they
        // use the same rangeMax and rangeMin as the main fire position, fainter and 2 pixels wide.
        if (mode == 3) {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.fp_marker));
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean flag = prefs.getBoolean("ShowRangeAllFP", false);
            if (flag) {
                // радиус (дальность) макс, мин
                CircleOptions insideRing = new CircleOptions().center(new LatLng(LKpos.latitude, LKpos.longitude)).radius(rangeMax)
                        .strokeColor(Color.argb(120, 255, 0, 0)).strokeWidth(2);
                Circle insideC = map.addCircle(insideRing);
                rangeCircles.put(markerName + "Dmax", insideC);
                if (rangeMin > 0) {
                    CircleOptions outsideRing = new CircleOptions().center(new LatLng(LKpos.latitude, LKpos.longitude)).radius(rangeMin)
                            .strokeColor(Color.argb(120, 255, 0, 255)).strokeWidth(2);
                    Circle outsideC = map.addCircle(outsideRing);
                    rangeCircles.put(markerName + "Dmin", outsideC);
                }
            }
            markerOptions.rotation((int) (360.0f * ((float) sweepPosition / gridScale)));
            Marker marker = map.addMarker(markerOptions);
            if ((fpMarkers != null) && (!fpMarkers.containsKey(markerName.trim())))
                fpMarkers.put(markerName.trim(), marker);
        }
    }

    /**
     * Removes each tracked knp marker from the map; the HashMap entries themselves are kept.
     */
    public void clearKnpMarkers() {
        if ((knpMarkers != null) && (!knpMarkers.isEmpty())) {
            Iterator it = knpMarkers.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry e = (Map.Entry) it.next();
                Marker temp = (Marker) e.getValue();
                temp.remove();
            }
        }
    }

    /**
     * Does nothing before onMapReady has set map; otherwise draws the knp icon at the given point
     * and stores it under the trimmed name if that name is new.
     */
    public void addKnpMarker(String knpName, float lat, float lon) {
        if (map != null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(lat, lon));
            markerOptions.title(knpName);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.knp_marker));
            Marker marker = map.addMarker(markerOptions);
            if ((knpMarkers != null) && (!knpMarkers.containsKey(knpName.trim())))
                knpMarkers.put(knpName.trim(), marker);
        }
    }

    /**
     * Removes only target markers and sector polygons; route, grid, range lines and circles and
     * fire-position markers stay. Entries stay in both HashMaps.
     */
    public void clearMarkers() {
        if ((trgMarkers != null) && (!trgMarkers.isEmpty())) {
            Iterator it = trgMarkers.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry e = (Map.Entry) it.next();
                Marker temp = (Marker) e.getValue();
                temp.remove();
            }
        }
        if ((sectorPolygons != null) && (!sectorPolygons.isEmpty())) {
            Iterator it = sectorPolygons.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry e = (Map.Entry) it.next();
                Polygon temp = (Polygon) e.getValue();
                temp.remove();
            }
        }
    }

    // координатная сетка с шагом cellwidth км вокруг точки pos
    private void drawGrid(int t, int range, LatLng pos, int coordSystem, int cellwidth, int mapType, GoogleMap map) {
        String RedX = "", RedY = "", zone = "";
        if (coordSystem < 2) {
            // Negative longitudes are shifted into 0 to 360 before GeoConverter; the flag is true
            // for system 0 and false for 1, and the easting keeps only its last six digits.
            GeoConverter converter = new GeoConverter(pos.latitude, (pos.longitude < 0.0) ? 360.0 + pos.longitude : pos.longitude, (coordSystem != 1), offsetX, offsetY);
            converter.computeCoordinates();
            RedX = String.format("%07d", converter.northing);
            RedY = String.format("%06d", converter.easting % 1000000);
            zone = "" + converter.zone;
        }

        int Hemispehere = 0;
        // This test reads the field while the one above reads the parameter; onMapReady passes the
        // field, so both agree there. If the UTM conversion fails the strings stay empty, and
        // parsing below throws into the catch, which shows a toast.
        if (this.coordSystem == 2) {
            UtmCoordinate converter = new UtmCoordinate(pos.latitude, pos.longitude);
            if (converter.fromLatLng()) {
                RedX = String.format("%07d", (int) (converter.northing + 0.5));
                RedY = String.format("%06d", ((int) (converter.easting + 0.5)) % 1000000);
                zone = "" + converter.zone;
                Hemispehere = converter.hemisphere;
            }
        }

        // A step of 0 or above 2 draws nothing.
        if ((cellwidth != 0) && (cellwidth <= 2)) {
            int LINECOUNT = range * 2 / (cellwidth * 1000);
            LatLng[][] line = new LatLng[LINECOUNT + 1][4];
            try {
                int r0 = Integer.parseInt(RedX);
                int zon = Integer.parseInt(zone);
                int g0 = Integer.parseInt(RedY);
                r0 = (r0 + 500) / 1000;
                g0 = (g0 + 500) / 1000;
                if (cellwidth == 2) {
                    if (r0 % 2 == 1) r0--;
                    if (g0 % 2 == 1) g0--;
                }
                r0 = r0 * 1000 - (range);
                g0 = g0 * 1000 - (LINECOUNT / 2 * cellwidth * 1000);

                for (int i = 0; i <= LINECOUNT; i++) {
                    // Entries 0 and 1 are the ends of the line at easting g0 plus i steps, across
                    // the full northing span; entries 2 and 3 are the ends of the line at northing
                    // r0 plus i steps, across the full easting span.
                    line[i][0] = gridToLatLng(coordSystem, r0, zon, g0 + i * cellwidth * 1000, Hemispehere);
                    line[i][1] = gridToLatLng(coordSystem, r0 + cellwidth * 1000 * LINECOUNT, zon, g0 + i * cellwidth * 1000, Hemispehere);
                    line[i][2] = gridToLatLng(coordSystem, r0 + i * cellwidth * 1000, zon, g0, Hemispehere);
                    line[i][3] = gridToLatLng(coordSystem, r0 + i * cellwidth * 1000, zon, g0 + LINECOUNT * cellwidth * 1000, Hemispehere);
                }
                for (int i = 0; i <= LINECOUNT; i++) {
                    // Map types 0 and 3 get dark lines; other types get light ones, with the lines
                    // of constant northing more opaque.
                    if ((mapType != 0) && (mapType != 3)) {
                        map.addPolyline(new PolylineOptions().add(line[i][0], line[i][1]).width(1).color(Color.argb(120, 240, 240, 240)));
                        map.addPolyline(new PolylineOptions().add(line[i][2], line[i][3]).width(1).color(Color.argb(160, 240, 240, 240)));
                    } else {
                        map.addPolyline(new PolylineOptions().add(line[i][0], line[i][1]).width(1).color(Color.argb(160, 0, 0, 0)));
                        map.addPolyline(new PolylineOptions().add(line[i][2], line[i][3]).width(1).color(Color.argb(160, 0, 0, 0)));
                    }
                }
            } catch (Exception e) {
                Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Null until the first tap; hideCurrentInfo also reads it.
     */
    Marker currentMarker;

    /**
     * This is called from the onMapClick and onMapLongClick callbacks with the tapped point. It replaces the
     * position marker so there is only ever one.
     */
    private void updateCurrentPosition(LatLng LKpos) {

        // Prefix for coordLabel; only the SK-42 branch uses it, the UTM branch writes its own
        // text.
        String systemName = context.getResources().getString(R.string.SK42_short);
        if (coordSystem == 2)
            systemName = context.getResources().getString(R.string.UTM);

        // Systems 0 and 1: the title shows X, zone and the last six easting digits, the snippet
        // the SK-42 latitude and longitude from the converter. The icon is curr_place scaled by
        // 1.25, at alpha 0.6.
        if (coordSystem < 2) {
            GeoConverter converter = new GeoConverter(LKpos.latitude, (LKpos.longitude < 0.0) ? 360.0 + LKpos.longitude : LKpos.longitude, (coordSystem != 1), offsetX, offsetY);
            converter.computeCoordinates();

            // устанавливаем координаты на экране (сверху)
            if (currentMarker != null)
                currentMarker.remove();

            MarkerOptions markerOptions3 = new MarkerOptions();
            markerOptions3.position(LKpos);

            markerOptions3
                    .title(
                            String.format("%s%07d  %s %02d %06d", context.getResources().getString(R.string.lab_X), converter.northing, context.getResources().getString(R.string.lab_Y), converter.zone, converter.easting % 1000000));
            markerOptions3.snippet(String.format("%s:%06f   %s:%06f", context.getResources().getString(R.string.Lat), converter.sk42Latitude,
                    context.getResources().getString(R.string.Lng), converter.sk42Longitude));

            BitmapDescriptor ikon = null;
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.curr_place);
            if (bitmap != null) {
                double multiplyValue = 1.25;
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * multiplyValue),
                        (int) (bitmap.getHeight() * multiplyValue), true);
                ikon = BitmapDescriptorFactory.fromBitmap(bitmap);
                markerOptions3.icon(ikon);
            }
            markerOptions3.alpha(0.6f);
            currentMarker = map.addMarker(markerOptions3);
            // coordLabel is bound only in mode 4 and is left unchanged while distance mode is on.
            if (!distCheckBox.isChecked())
                coordLabel.setText((String.format("%s X:%07d Y: %02d %06d", systemName, converter.northing, converter.zone, converter.easting % 1000000))
                        + System.getProperty("line.separator")
                        + String.format("%s:%06f   %s:%06f", context.getResources().getString(R.string.Lat), converter.sk42Latitude, context.getResources().getString(R.string.Lng), converter.sk42Longitude));
        }
        // UTM values are rounded half up by adding 0.5 before the int cast, so 412345.6 gives
        // 412346; the latitude and longitude shown are the tapped map values. The marker is
        // redrawn even if fromLatLng fails, using whatever the converter holds.
        if (coordSystem == 2) {
            UtmCoordinate converter = new UtmCoordinate(LKpos.latitude, LKpos.longitude);
            if (converter.fromLatLng()) {
                if (!distCheckBox.isChecked())
                    coordLabel.setText("UTM  "
                            + String.format("N:%07d  E:%06d  %02d%s", ((int) (converter.northing + 0.5)), ((int) (converter.easting + 0.5)), converter.zone, converter.hemisphereLetter)
                            + System.getProperty("line.separator")
                            + String.format("%s:%06f   %s:%06f", context.getResources().getString(R.string.Lat), LKpos.latitude, context.getResources().getString(R.string.Lng), LKpos.longitude));
            }
            if (currentMarker != null)
                currentMarker.remove();
            MarkerOptions markerOptions3 = new MarkerOptions();
            markerOptions3.position(LKpos);
            markerOptions3.title(String.format("UTM  N:%07d    E:%06d  %02d%s  ", (int)(converter.northing + 0.5), (int)(converter.easting + 0.5), converter.zone, converter.hemisphereLetter));
            markerOptions3.snippet(String.format("%s:%06f   %s:%06f", context.getResources().getString(R.string.Lat), LKpos.latitude, context.getResources().getString(R.string.Lng), LKpos.longitude));

            BitmapDescriptor ikon = null;
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.curr_place);
            if (bitmap != null) {
                double multiplyValue = 1.25;
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * multiplyValue),
                        (int) (bitmap.getHeight() * multiplyValue), true);
                ikon = BitmapDescriptorFactory.fromBitmap(bitmap);
                markerOptions3.icon(ikon);
            }
            markerOptions3.alpha(0.6f);
            currentMarker = map.addMarker(markerOptions3);
            // Only this branch opens the info window at once; the SK-42 branch does not open it.
            if (!distCheckBox.isChecked())
                currentMarker.showInfoWindow();
        }
    }

    /**
     * Start view used in onMapReady before firstPoint decides the final camera position.
     */
    LatLng defaultCenter = new LatLng(55.0, 38.0);
    float defaultZoom = 5.0f;

    /**
     * Start point of the distance measurement, set to the first target by onClick; null turns the
     * camera-move updates off.
     */
    LatLng distOrigin = null;

    /**
     * True while updateDistanceInfo runs; onCameraMove posts no new update meanwhile.
     */
    boolean distUpdating = false;

    /**
     * Measures from distOrigin to the camera target: geodesic length in metres, and the heading
     * turned into gridScale units times 100, shown as two two-digit groups. Example: gridScale 60
     * and 90 degrees give 1500, shown 15-00; 64 and 45 degrees give 800, shown 08-00. The distance
     * splits into dN = D cos(heading) and dE = D sin(heading), so 1000 m at 30 degrees shows N 866
     * and E 500. Any exception is dropped and the text stays as it was.
     */
    private void updateDistanceInfo() {
        distUpdating = true;
        try {

            List<LatLng> path = new ArrayList<>();
            path.add(distOrigin);
            path.add(map.getCameraPosition().target);
            double lDistance = SphericalUtil.computeLength(path);
            double lHeading = SphericalUtil.computeHeading(path.get(path.size() - 2), path.get(path.size() - 1));
            // computeHeading returns -180 to 180; this brings it into 0 to 360 so the azimuth is
            // never negative.
            if (lHeading < 0.0) lHeading += 360.0;
            int azimuth = (int) (gridScale * lHeading * 100.0 / 360.0);
            double dAz = lHeading / 360.0 * 2 * Math.PI;

            double dN = lDistance * Math.cos(dAz);
            double dE = lDistance * Math.sin(dAz);

            // The label is HTML so the prefixes can be yellow; Html.fromHtml turns it into spans
            // at the end. Negative offsets show as S or W with a positive value.
            String label = String.format("<font color='yellow'>D:</font> %d%s,   <font color='yellow'>Az:</font> %02d-%02d", (int) lDistance,
                    context.getResources().getString(R.string.meter),
                    (azimuth / 100), (azimuth % 100))
                    + "<br>";
            label += (dN >= 0.0 ? String.format("<font color='yellow'>%s:</font>", context.getResources().getString(R.string.N)) + "   " + (int) (dN) + context.getResources().getString(R.string.meter) + "    " :
                    String.format("<font color='yellow'>%s:</font>", context.getResources().getString(R.string.S)) + "   " + (int) (-dN) + context.getResources().getString(R.string.meter) + "    ");
            label += (dE >= 0.0 ? String.format("<font color='yellow'>%s:</font>", context.getResources().getString(R.string.E)) + "   " + (int) (dE) + context.getResources().getString(R.string.meter) + "    " :
                    String.format("<font color='yellow'>%s:</font>", context.getResources().getString(R.string.W)) + "   " + (int) (-dE) + context.getResources().getString(R.string.meter));

            // When correctionMode is 3, the offsets are copied into the correction fields. Spinner index 0
            // means north and 1 means south. For east/west, 1 means east and 0 means west.
            if (trgActivity.correctionMode == 3) {
                if (dN >= 0.0) {
                    trgActivity.northSouthSpinner.setSelection(0);
                    trgActivity.northOffsetEdit.setText("" + (int) (dN));
                } else {
                    trgActivity.northSouthSpinner.setSelection(1);
                    trgActivity.northOffsetEdit.setText("" + (int) (-dN));
                }
                if (dE >= 0.0) {
                    trgActivity.eastWestSpinner.setSelection(1);
                    trgActivity.eastOffsetEdit.setText("" + (int) (dE));
                } else {
                    trgActivity.eastWestSpinner.setSelection(0);
                    trgActivity.eastOffsetEdit.setText("" + (int) (-dE));
                }
            }
            // When correctionMode is 1, the coordinates of the camera target are copied into the input
            // fields. This happens only for systems 1 and 2; system 0 adds nothing.
            if (trgActivity.correctionMode == 1) {
                double Lon = map.getCameraPosition().target.longitude;
                if (Lon < 0.0) Lon += 360.0;
                if (coordSystem == 1) {
                    GeoConverter converter = new GeoConverter(map.getCameraPosition().target.latitude, Lon, false, offsetX, offsetY);
                    converter.computeCoordinates();
                    label += "<br>" + String.format("X:%07d Y: %02d %06d", converter.northing, converter.zone, converter.easting % 1000000);
                    trgActivity.xEdit.setText(String.format("%07d", converter.northing));
                    // The Y field gets the full easting, while the label above shows only its last
                    // six digits.
                    trgActivity.yEdit.setText(String.format("%06d", converter.easting));
                    trgActivity.zoneEdit.setText(String.format("%02d", converter.zone));
                }
                if (coordSystem == 2) {
                    UtmCoordinate converter = new UtmCoordinate(map.getCameraPosition().target.latitude,
                            map.getCameraPosition().target.longitude);
                    if (converter.fromLatLng()) {
                        label += "<br>" + String.format("N:%07d  E:%06d  %02d%s", ((int) (converter.northing + 0.5)), ((int) (converter.easting + 0.5)), converter.zone, converter.hemisphereLetter);
                        trgActivity.xEdit.setText(String.format("%07d", ((int) (converter.northing + 0.5))));
                        trgActivity.yEdit.setText(String.format("%06d", ((int) (converter.easting + 0.5))));
                        trgActivity.zoneEdit.setText(String.format("%02d", converter.zone));
                        // The converter's hemisphere value is used directly as the spinner index.
                        trgActivity.hemisphereSpinner.setSelection(converter.hemisphere);
                    }
                }
            }

            currDataView.setText(Html.fromHtml(label), TextView.BufferType.SPANNABLE);

        } catch (Exception e) {
        }
        // Cleared after the try, so a failed update does not block later ones.
        distUpdating = false;
    }

    /**
     * Hides the info window of the position marker when run, if a marker exists.
     */
    Runnable hideCurrentInfo = new Runnable() {
        @Override
        public void run() {
            if (currentMarker != null)currentMarker.hideInfoWindow();

        }
    };

    /**
     * Route set by setRoute; null means no route is drawn.
     */
    ArrayList<Float> routeLats = null;
    ArrayList<Float> routeLons = null;


    /**
     * Returns early when no measurement is running, before onMapReady, or while an update is in
     * progress. Posting to a new Handler on the calling thread runs updateDistanceInfo after this
     * callback returns.
     */
    @Override
    public void onCameraMove() {
        if ((distOrigin == null) || (map == null) || distUpdating) return;
        // вызов defer-обновления в следующем цикле потока
        new Handler().post(
                new Runnable() {
                    @Override
                    public void run() {
                        updateDistanceInfo();
                    }
                });
    }

    /**
     * Checking the box starts a measurement from the first target in the lists, index 0, zooms to
     * 17 there and shows trgLocIcon and currDataView; if the map or any list is missing or empty,
     * nothing happens though the box stays checked. Unchecking hides both views and clears
     * distOrigin, which stops the updates.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.OnDistGoogle) {
            if (distCheckBox.isChecked()) {
                if ((map != null) && (trgIds != null) && (!trgIds.isEmpty()) && (trgLats != null) && (!trgLats.isEmpty())
                        && (trgLons != null) && (!trgLons.isEmpty())) {
                    LatLng startPos = new LatLng(trgLats.get(0), trgLons.get(0));
                    distOrigin = startPos;
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(startPos, 17.0f));
                    trgLocIcon.setVisibility(View.VISIBLE);
                    currDataView.setVisibility(View.VISIBLE);
                    currDataView.setText(context.getResources().getString(R.string.OtklRazr));
                }
            } else {
                trgLocIcon.setVisibility(View.INVISIBLE);
                currDataView.setVisibility(View.INVISIBLE);
                distOrigin = null;
            }
        }
    }

    /**
     * Returns false, so touches are never consumed and go on to the next handler.
     */
    @Override
    public boolean onTouch(View v, MotionEvent m) {
        return false;
    }
}
