package app.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import coords.ui.AutoFocusWatcher;
import coords.ui.GaussKrugerConverter;
import coords.ui.GeoConverter;
import coords.ui.ImageSpinnerAdapter;
import coords.ui.LabelBitmapMaker;
import coords.ui.MgrsConvertDialog;
import coords.ui.OpticRangeDialog;
import coords.ui.PolarPoint;
import coords.ui.Sk42ToWgsConverter;
import coords.ui.UtmCoordinate;
import coords.ui.WgsConvertDialog;

import mapbox.proxy.ProxyMapBox;

import app.navmap.MapOverlayController;

import torsatro.TorsaTro;

import caltaro.anote.MainActivity;
import caltaro.note_2s4.R;

import org.osmdroid.config.Configuration;
import org.osmdroid.config.IConfigurationProvider;
import org.osmdroid.views.MapView;

public class MainTrg extends FragmentActivity implements View.OnTouchListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, AdapterView.OnItemSelectedListener, LocationSource,
        OnMapReadyCallback {

    /**
     * Set in onCreate and handed as the context to dialogs such as WgsConvertDialog and
     * OpticRangeDialog; the context menu also reads its resources for item labels.
     */
    static MainTrg instance;
    /**
     * Semi-transparent ARGB colours given to ImageSpinnerAdapter instead of markerImages when the
     * ShowTrgNum preference is on, so the image spinner then offers colour swatches rather than
     * marker icons.
     */
    public static int[] markerColors =
            new int[]{Color.argb(140, 255, 0, 0), Color.argb(150, 255, 96, 32), Color.argb(150, 255, 144, 0),
                    Color.argb(140, 205, 7, 159),Color.argb(150, 112, 58, 183),  Color.argb(140, 0, 0, 255), Color.argb(140, 3,107,189)};


    /**
     * Holds the scheme, list and map panels; onTouch flips between them by swipe and
     * showPointOnMap jumps straight to child 2.
     */
    ViewFlipper viewFlipper; //слайд (сменных представлений)
    boolean portrait;
    /**
     * Plan drawing fed by refreshPoints and recoloured by applyColorScheme; it is given the
     * activity's list objects themselves as its coordinates and labels.
     */
    DrawPlacePoints planView;
    /**
     * X position of the last ACTION_DOWN, compared with the ACTION_UP position in onTouch to tell
     * the swipe direction.
     */
    float touchStartX;

    /**
     * The lists from names to imageIdsList are parallel: index i in each describes the same target
     * point, so every add, remove, set or clear must touch all twelve to keep them aligned.
     */
    public ArrayList<String> names;             // массив наименований
    public ArrayList<String> numbers;           // массив номеров
    public ArrayList<String> xCoords;               // X
    public ArrayList<String> zCoords;               // NZ
    public ArrayList<String> heights;               // H
    public ArrayList<String> yCoords;              // Y
    public ArrayList<String> widths;                // F
    public ArrayList<String> lengths;               // G
    /**
     * A latitude or longitude of 0 means the point has no map position; redrawMap skips such
     * points and the Show menu item ignores them.
     */
    public ArrayList<Float> lats;           // Широта
    public ArrayList<Float> lngs;           // Долгота
    public ArrayList<Integer> hemis;
    /**
     * Image id per point is the imageSpinner position it was saved from; addPlacePoint maps 1 to 7
     * onto marker1..marker7 and any other value onto redmarker.
     */
    public ArrayList<Integer> imageIdsList;
    ArrayList<Integer> sectorHeads;
    ArrayList<String> fpXList;
    ArrayList<String> fpYList;
    public ArrayList<String> fpNames;           // массив наименований ФП
    public ArrayList<Float> fpLats;            // широты ФП
    public ArrayList<Float> fpLngs;            // долготы ФП
    /**
     * Offsets read from the dX and dY preferences and passed to the Gauss-Kruger and geographic
     * converters and, for SK42 only, to the Mapbox fragment.
     */
    public int dX;                 // Смещения
    public int dY;
    /**
     * KNP lists are parallel and filled by loadKnpList; localizeSpinner position p selects KNP
     * index p - 1 because position 0 is the prompt.
     */
    ArrayList<String> knpX;     // X координаты КНП
    ArrayList<String> knpY;     // Y координаты КНП
    ArrayList<String> knpZ;
    ArrayList<String> knpH;     // Высоты КНП
    ArrayList<String> knpNames;  // Имена КНП
    ArrayList<Float> knpLats;    //массив широт
    ArrayList<Float> knpLngs;    // массив долгот
    /**
     * Markers added by addKnpMarkers; googleMap.clear in redrawMap removes them from the map but
     * leaves them in this list.
     */
    ArrayList<Marker> knpMarkers;
    ArrayList<Integer> knpHemis;
    /**
     * Rebuilt on every refreshPoints call: FP entries first, then KNP entries, handed to the plan
     * view as its extra points.
     */
    ArrayList<String> planXs;
    ArrayList<String> planYs;
    ArrayList<String> planNames;
    /**
     * Front-line points in map coordinates; entries at 0 are dropped when redrawMap draws the
     * line.
     */
    public ArrayList<Float> frLats;  // Координаты точек линии (FrLine)
    public ArrayList<Float> frLngs;  //

    ArrayList<String> frXs;          // Прямоугольные координаты точек линии (FrLine)
    ArrayList<String> frYs;          //

    public EditText xInput;
    public EditText yInput;
    public EditText nzInput;
    EditText heightInput;

    EditText numberInput;
    EditText fInput;
    EditText gInput;
    EditText distanceInput;
    EditText azimuthInput;
    EditText azimuthMinInput;
    EditText umInput;
    EditText umMinInput;

    public Spinner hemiSpinner;
    Spinner imageSpinner;

    ImageView saveButton;

    ImageView cleanButton;
    ImageView sortButton;
    Button mgrsButton;


    EditText nameInput;

    Spinner localizeSpinner;


    PointListAdapter pointAdapter;
    ListView listView;


    /**
     * Loading stops after this many stored points; onClickWrite compares it with
     * listView.getCount(), which includes the header row, so at most 499 points can be added by
     * hand.
     */
    static int maxPoints = 500;  // максимальное число точек в списке

    /**
     * Main FP coordinates as stored text; they stay empty when FP_X is empty, and drawSectorGrid
     * parses them as integers for the grid origin.
     */
    public String fpX,fpNz, fpY, fpName;
    String fpHeight;
    public int fpHemi;
    Float fpLat;
    Float fpLng;
    LatLng mapCenter;

    Marker currentMarker;

    /**
     * Read from FP_DOV; passed as the angle argument of drawAzimuthLines and as the plan view's
     * angleOffset.
     */
    public int fpDov = 0;
    /**
     * heading is the main FP direction in sector units, -1 when FP_ON is empty; sectorCount is 60
     * when bdu is 1, otherwise 64. Rotations are heading / sectorCount * 360, so heading 16 of 64
     * gives 90 degrees.
     */
    public int heading, sectorCount;
    /**
     * Read from the PrefBDU key; only the value 1 switches sectorCount and the plan view's
     * cycleLength to 60.
     */
    int bdu;

    public boolean showSize;
    public boolean showNumbers;
    public boolean showAllFp;
    /**
     * Cap on the number of KNP entries loadKnpList reads, whatever Keep_KNP says.
     */
    int maxKnp = 200;
    SharedPreferences prefs = null;
    /**
     * knpCount is read from Keep_KNP and sets how many markers addKnpMarkers places.
     */
    int pointCount, knpCount;


    /**
     * 0 WGS84, 1 SK42, 2 UTM, read from SysKrd with 1 as default; it chooses the converter, the
     * digit layout of the coordinate fields, and whether the hemisphere spinner and MGRS button
     * are visible.
     */
    public int coordSystem;
    /**
     * True after the Correct menu item loads a point into the inputs; onClickWrite then overwrites
     * the point with the same number instead of appending a new one.
     */
    boolean editing;
    /**
     * Radii in metres of the two circles drawn around an FP; the values are also shown in
     * distanceLabel and distanceMinLabel and passed to the plan view and the Mapbox fragment.
     */
    public final int rangeLimitA = 19690;
    public final int rangeLimitB = 9507;
    public TextView hintLabel;
    public TextView mapHint;
    TextView stateLabel;
    TextView distanceLabel;
    TextView distanceMinLabel;
    LinearLayout mainLayout;
    LinearLayout listLayout;
    /**
     * In onCreate 3 selects the Mapbox fragment, 4 the offline atlas and any other value Google
     * Maps; after list changes only 0 triggers redrawMap.
     */
    int mapService;
    /**
     * Also picks overlay colours: types 1 and 2 (satellite and hybrid on Google) get light lines
     * and fills, other types dark ones.
     */
    public int mapType;
    int colorScheme;
    /**
     * Grid step in kilometres for drawSectorGrid; only 1 and 2 draw a grid, 0 or larger values
     * draw none.
     */
    public int mapGrid;

    /**
     * selectedIndex is the localizeSpinner position of the chosen KNP, 1-based because item 0 is
     * the prompt.
     */
    int selectedIndex, knpIndex;
    /**
     * Coordinates passed in the launching intent; when both are non-empty onCreate prefills the
     * inputs with them.
     */
    String xToList, yToList;

    private GoogleMap googleMap;

    public int screenWidth, screenHeight;

    /**
     * Set by redrawMap to the index of the first entry with a nonzero position, -1 if none;
     * onMapReady centres the camera on centerLat, centerLng when it is 0 or more.
     */
    public int firstVisibleIndex;
    int visibleCount;
    /**
     * Other stored FPs, filled only when showAllFp is on; a sector head of 1000 and a width of -1
     * mark missing values, which addPlacePoint treats as no sector.
     */
    public ArrayList<String> allFpNames;
    public ArrayList<Float> allFpLats;
    public ArrayList<Float> allFpLngs;
    public ArrayList<Integer> allFpSectorHeads;
    public ArrayList<Integer> allFpSectorWidths;
    float centerLat, centerLng;
    public int dummyQ0;
    ProxyMapBox mapBoxFragment;
    MapOverlayController offlineAtlas;

    /**
     * Icons offered by the image spinner; a point stores the chosen spinner position, not the
     * resource id, so reordering this array changes how saved points are read.
     */
    public static Integer[] markerImages = new Integer[]{
            R.drawable.redmarker2,
            R.drawable.marker1,
            R.drawable.marker2,
            R.drawable.marker3,
            R.drawable.marker4,
            R.drawable.marker5,
            R.drawable.marker6,
            R.drawable.marker7
    };
    ArrayList<Integer> imageIds;
    /**
     * List index of the row whose context menu is open: the menu position minus one for the header
     * row, -1 when none.
     */
    int contextIndex = -1;  // выделенный элемент списка
    /**
     * Получает координаты WGS84 для системы координат coordinateType:
     * 0 - WGS84, 1 - СК42, 2 - UTM
     */
    private LatLng computeCoordinate(int coordinateType, int x, int z, int y, int hemi)
    {LatLng result;
        // Zone 0 means no zone, so the result stays (0, 0), which callers read as no position. For
        // WGS84 the Gauss-Kruger result is used as is; for SK42 it is shifted to the WGS84 datum
        // first.
        if (z > 0 && coordinateType<2) {
            GaussKrugerConverter conv = new GaussKrugerConverter(x, z, y, coordinateType == 1, dX, dY);
            conv.convert();
            if (coordinateType == 0)
                result = new LatLng((float) conv.latitude, (float) conv.longitude);
            else // СК42
            {   Sk42ToWgsConverter wgsConv = new Sk42ToWgsConverter(conv.latitude, conv.longitude);
                wgsConv.convertToWgs();
                result = new LatLng((float) wgsConv.wgsLatitude, (float) wgsConv.wgsLongitude);
            }
        } else
            result = new LatLng(0, 0);

        // UTM takes its own path with the hemisphere; if toLatLng fails the result keeps the (0,
        // 0) set above.
        if ((z > 0) && (coordinateType==2)) {
            UtmCoordinate conv = new UtmCoordinate(x, y, z, hemi);
            if (conv.toLatLng())
                    result = new LatLng((float) conv.latitude, (float) conv.longitude);

        }
        return result;
    }

    /**
     * Добавляет маркер на карту.
     * act: 0 - точка списка, 1 - ФП, 2 - КНП, 3 - прочие ФП
     */
    private void addPlacePoint(LatLng latLng, String number, String snippet, int act, int position) {
        // Screens up to 1300 px on both sides get 2 px strokes and the small FP and KNP icons;
        // anything larger gets 3 px strokes and the large icons.
        float strokeWidth;
        if (screenWidth<=1300 && screenHeight<=1300)
            strokeWidth=2;
        else strokeWidth=3;

        MarkerOptions markerOptions = new MarkerOptions();

        markerOptions.position(latLng);
        markerOptions.title(number);
        markerOptions.snippet(snippet);
        if (act==0) {
            // With numbers shown the label bitmap is scaled to 60 percent, so a 100 x 80 px bitmap
            // becomes 60 x 48; if no bitmap is made, marker1 is used instead.
            if(showNumbers) {  //создания и использования специального маркера

                 Bitmap bmp = new LabelBitmapMaker(this, numbers.get(position), imageIdsList.get(position)).createBitmap();
                if (bmp != null) {

                    Bitmap scaled;

                    scaled = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * 0.6), (int) (bmp.getHeight() * 0.6), true);

                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(scaled));
                } else markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker1));

            }  else {    //создания и использования стандартных маркеров
                // Image id 0 and any value outside 1 to 7 fall through to redmarker; standard
                // icons are drawn at 75 percent opacity.
                switch (imageIdsList.get(position)) {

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
                    default: {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.redmarker));
                    }
                }
                markerOptions.alpha(0.75f);

            }
        }


        // Only list points with both width and length text get the size added to the snippet, for
        // example a name followed by 30x40, and the rectangle when showSize is on and heading lies
        // in 0 to sectorCount - 1. The act test comes first, so the width and length lists are not
        // read for FP markers, whose position indexes other lists.
        if ((act == 0) && (widths.get(position).trim().length() > 0) && (lengths.get(position).trim().length() > 0)) {
            markerOptions.snippet(snippet + "  " + widths.get(position) + "x" + lengths.get(position));
            if (showSize) {
                if (heading < sectorCount && heading >= 0)
                    drawSector(position);
            }
        } else markerOptions.snippet(snippet);

        // The main FP marker is turned to the heading, for example heading 48 of 64 gives 270
        // degrees, and gets two range circles, azimuth lines and a grid 40000 m on a side built
        // from its stored grid coordinates.
        if (act == 1) // drawing FP
        {
            markerOptions.icon(BitmapDescriptorFactory.fromResource((screenWidth<=1300 && screenHeight<=1300) ? R.drawable.fp_marker :R.drawable.fp_marker2));
            markerOptions.rotation((int) ((float) (heading) / sectorCount * 360));
            googleMap.addCircle(new CircleOptions().center(new LatLng(latLng.latitude, latLng.longitude))
                    .radius(rangeLimitA).strokeColor(Color.argb(200, 255, 0, 0)).strokeWidth(strokeWidth));
            googleMap.addCircle(new CircleOptions().center(new LatLng(latLng.latitude, latLng.longitude))
                    .radius(rangeLimitB).strokeColor(Color.argb(200, 255, 0, 255)).strokeWidth(strokeWidth));
            // The range labels are reset on every FP redraw so they match the circle radii.
            distanceLabel.setText(String.format("%d", rangeLimitA));
            distanceMinLabel.setText(String.format("%d", rangeLimitB));
            MapMainActivity.drawAzimuthLines(googleMap, sectorCount, rangeLimitA,fpDov, heading, latLng, strokeWidth, true);

            drawSectorGrid(heading, 20000,
                    fpX, fpNz, fpY, fpHemi,
                    coordSystem, mapGrid, mapType, googleMap);
        }
        // redrawMap passes act 2 for FP list entries other than the main one, giving them the KNP
        // icon.
        if (act == 2) // KNP
            markerOptions.icon(BitmapDescriptorFactory.fromResource((screenWidth<=1300 && screenHeight<=1300) ? R.drawable.knp_marker :R.drawable.knp_marker2));
        if (act == 3) // drawing all FP
        {

            // Range circles and sectors for other FPs are optional and read from the default
            // SharedPreferences, not from the file held in prefs.
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.fp_marker_add));

            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ShowRangeAllFP", false)) {
                float rangeWidth;
                if (screenWidth <= 1300 && screenHeight <= 1300)
                    rangeWidth = 1.5f;
                else rangeWidth = 2;
                googleMap.addCircle(
                        new CircleOptions()
                            .center(new LatLng(latLng.latitude, latLng.longitude))
                                .radius(rangeLimitA)
                                .strokeColor(Color.argb(160, 255, 0, 0))
                                .strokeWidth(rangeWidth));
                googleMap.addCircle(
                        new CircleOptions()
                            .center(new LatLng(latLng.latitude, latLng.longitude))
                                .radius(rangeLimitB)
                                .strokeColor(Color.argb(160, 255, 0, 255))
                                .strokeWidth(rangeWidth));
            }
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ShowSectorAllFP", false)) {
                // A sector is drawn only when the main heading is below sectorCount and this FP
                // has a head between 0 and sectorCount and a positive width; the 1000 and -1
                // defaults from loadPreferences fail this test.
                if (heading < sectorCount) {
                    if (allFpSectorHeads.get(position) >= 0 &&
                        allFpSectorHeads.get(position) <= sectorCount &&
                        allFpSectorWidths.get(position) > 0) {

                        MapMainActivity.drawAzimuthLines(googleMap,
                                  sectorCount,
                                  rangeLimitA,
                                  allFpSectorWidths.get(position),
                                  allFpSectorHeads.get(position),
                                  latLng,
                                  strokeWidth,
                                  false);
                        markerOptions.rotation((int)((float)allFpSectorHeads.get(position) / sectorCount * 360));
                    }
                }
            }
        }
        // Added last so that the icon, rotation and snippet chosen above all take effect.
        googleMap.addMarker(markerOptions);
    }


    /**
     * Draws a kilometre grid on the side of the FP that heading a points to. The FP position is
     * rounded to whole kilometres, or even kilometres for a 2 km grid, nSize lines are built in
     * each direction spanning 2r, and each line end is turned back into a LatLng with
     * computeCoordinate. Parse errors and other exceptions are shown as a toast and nothing more
     * is drawn.
     */
    private void drawSectorGrid(int a,
                                int r,
                                String x,String z, String y,
                                int hemi,
                                int crdSys,
                                int mapGrid,
                                int mapType,
                                GoogleMap gMap)
    {
        if (mapGrid==0 || mapGrid>2)
        { //координатная сетка не выбрана
            return;
        }

        int step = 1000*mapGrid; // шаг сетки в метрах

        // With r 20000, a 1 km grid has 41 lines per direction and a 2 km grid 21, so both span
        // 40000 m.
        int nSize = (2*r)/step+1;
        LatLng[][] arrays = new LatLng[nSize][4];

        int x_; // координаты, округленные до километров
        int y_;
        try {
            int x0 = Integer.parseInt(x);
            int z0 = Integer.parseInt(z);
            int y0 = Integer.parseInt(y);
            // округленные числа километров
            int nx = (int)(x0+500)/1000;
            int ny = (int)(y0+500)/1000;
            if (mapGrid ==2) {
                if (nx %2==1) nx--;
                if (ny %2==1) ny--;
            }
            x_ = nx*1000;
            y_ = ny*1000;

            // Headings above 53 or below 8 sectors: the grid runs from x_ toward larger X for 2r
            // and is centred on y_ across it, so arrays[i][0..1] are lines of constant Y and
            // [2..3] lines of constant X. These thresholds are fixed and do not follow
            // sectorCount.
            if ((a>53) || (a<8))
            {
                int ami = y_-((nSize-1)/2)*step;
                for (int i=0; i < nSize; i++)
                {
                    arrays[i][0] = computeCoordinate(coordSystem, x_,z0, ami+i*step, hemi);
                    arrays[i][1] = computeCoordinate(coordSystem, x_+(nSize-1)*step,z0, ami+i*step, hemi);
                    arrays[i][2] = computeCoordinate(coordSystem, x_+i*step, z0,ami, hemi);
                    arrays[i][3] = computeCoordinate(coordSystem, x_+i*step, z0,ami+(nSize-1)*step, hemi);
                }
            }
            // Headings 8 to 22: centred on x_, running from one step below y_ toward larger Y.
            if ((a>=8) && (a<23))
            {
                int ami = x_+((nSize-1)/2)*step;
                int bmi = y_-step;
                for (int i=0; i < nSize; i++)
                {
                    arrays[i][0] = computeCoordinate(coordSystem, ami-i*step, z0, bmi, hemi);
                    arrays[i][1] = computeCoordinate(coordSystem, ami-i*step, z0, bmi+(nSize-1)*step, hemi);
                    arrays[i][2] = computeCoordinate(coordSystem, ami, z0, bmi+i*step, hemi);
                    arrays[i][3] = computeCoordinate(coordSystem, ami-(nSize-1)*step, z0, bmi+i*step, hemi);
                }
            }

            // Headings 23 to 37: from one step above x_ toward smaller X, centred on y_.
            if ((a>=23) && (a<38))
            {
                int ami = x_+step;
                int bmi = y_+((nSize-1)/2)*step;
                for (int i=0; i < nSize; i++)
                {
                    arrays[i][0] = computeCoordinate(coordSystem, ami, z0, bmi - i * step, hemi);
                    arrays[i][1] = computeCoordinate(coordSystem, ami-(nSize-1)*step, z0, bmi-i*step, hemi);
                    arrays[i][2] = computeCoordinate(coordSystem, ami-i*step, z0, bmi, hemi);
                    arrays[i][3] = computeCoordinate(coordSystem, ami-i*step, z0, bmi-(nSize-1)*step, hemi);
                }
            }
            // Headings 38 to 53: centred on x_, running from one step above y_ toward smaller Y.
            if ((a>=38) && (a<=53))
            {
                int ami = x_-((nSize-1)/2)*step;
                int bmi = y_+step;
                for (int i=0; i < nSize; i++)
                {
                    arrays[i][0] = computeCoordinate(coordSystem, ami+i*step, z0, bmi, hemi);
                    arrays[i][1] = computeCoordinate(coordSystem, ami+i*step, z0, bmi-(nSize-1)*step, hemi);
                    arrays[i][2] = computeCoordinate(coordSystem, ami, z0,bmi-i*step, hemi);
                    arrays[i][3] = computeCoordinate(coordSystem, ami+(nSize-1)*step, z0,bmi-i*step, hemi);
                }
            }
            // Lines are 2 px on screens over 2000 px on either side, else 1 px; map types 0 and 3
            // get dark lines, other types light ones.
            int lineWidth =1;
            if ((screenWidth>2000) || (screenHeight>2000)) lineWidth =2;
            for (int i =0; i< nSize; i++)
            {
                if ((mapType==0) || (mapType==3) )
                {
                    gMap.addPolyline(new PolylineOptions().add(arrays[i][0],arrays[i][1])
                            .width(lineWidth)
                            .color(Color.argb(160, 0, 0, 0)));
                    gMap.addPolyline(new PolylineOptions().add(arrays[i][2],arrays[i][3]).
                        width(lineWidth).color(Color.argb(160,0,0,0)));
                }  else {
                      gMap.addPolyline(new PolylineOptions().add(arrays[i][0],arrays[i][1])
                          .width(lineWidth)
                          .color(Color.argb(120, 240, 240,240)));
                      gMap.addPolyline(new PolylineOptions().add(arrays[i][2],arrays[i][3])
                          .width(lineWidth)
                          .color(Color.argb(160, 240, 240,240)));
                }

            }



        } catch (Exception ex){
            Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show();}

    }

    /**
     * Draws a sector on the Google Map at the specified position index.
     *
     * @param position the position index of the sector to be drawn
     */
    private void drawSector(int position) {
        // W is the size across the heading and G along it, in metres; a missing or zero value
        // draws nothing.
        int W = 0;
        int G = 0;
        if (widths.get(position).trim().length() > 0) W = Integer.parseInt(widths.get(position).trim());
        if (lengths.get(position).trim().length() > 0) G = Integer.parseInt(lengths.get(position).trim());
        if ((W == 0) || (G == 0)) return;
        LatLng prm = new LatLng(lats.get(position), lngs.get(position));
        double alpha;
        int G2 = W * W + G * G;
        int Rs = 0;
        try {
            // Corners lie on a circle of half the diagonal, at plus and minus alpha around the
            // heading and around the opposite direction. With W 30, G 40 and heading 16 of 64: Rs
            // = 25, alpha = 36.87, so A and B sit at 53.13 and 126.87 degrees and C and D at
            // 233.13 and 306.87, giving a 30 m side across the heading.
            Rs = (int) Math.sqrt(G2) / 2;// радиус (половина диагонали)
            alpha = Math.atan((float) W / G) / (2 * Math.PI) * 360;
            double Phi = heading * 360.0f / sectorCount;

            Phi = Phi - alpha;
            if (Phi < 0) Phi += 360;
            LatLng tgtA = SphericalUtil.computeOffset(prm, Rs, Phi);
            //===========================
            Phi = heading * 360.0f / sectorCount;
            Phi = Phi + alpha;

            if (Phi >= 360) Phi -= 360;
            LatLng tgtB = SphericalUtil.computeOffset(prm, Rs, Phi);
            //===========================

            Phi = (float) (heading - (sectorCount / 2)) * 360 / sectorCount;
            // The back corners start from the heading minus half the sectors, which can go
            // negative, for example 16 - 32 = -16 sectors or -90 degrees, so the bearing is
            // wrapped into 0 to 360.
            Phi = Phi - alpha;
            if (Phi < 0) Phi += 360;
            LatLng tgtC = SphericalUtil.computeOffset(prm, Rs, Phi);
            //===========================

            Phi = (float) (heading - (sectorCount / 2)) * 360 / sectorCount;
            Phi = Phi + alpha;
            if (Phi > 360) Phi -= 360;
            else if (Phi < 0) Phi += 360;
            LatLng tgtD = SphericalUtil.computeOffset(prm, Rs, Phi);
            //===========================
            if ((mapType==1) || (mapType==2) ) {
                // Map types 1 and 2 get a fill alpha of 64, other types 100; the outline is white
                // in both cases.
                googleMap.addPolygon(new PolygonOptions()
                    .add(tgtA, tgtB, tgtC,  tgtD, tgtA)
                    .strokeColor(Color.WHITE)
                    .strokeWidth(2)
                    .fillColor(Color.argb(64, 220, 220, 220)));
            }
            else {  googleMap.addPolygon(new PolygonOptions()
                .add(tgtA, tgtB,  tgtC, tgtD, tgtA)
                .strokeColor(Color.WHITE)
                .strokeWidth(2)
                .fillColor(Color.argb(100, 220, 220, 220)));
            }
        } catch (Exception ex)
        { Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the grid coordinates of a tapped point in mapHint, writes them into the X, zone and Y
     * fields in red, and puts the current-position marker there. Both click handlers of the Google
     * map end up here.
     */
    private void updateCoordinates(LatLng latLng) {
        double longitude = latLng.longitude;
        String curr = "";
        if (coordSystem == 0) curr = getResources().getString(R.string.WGS84);
        if (coordSystem == 1) curr = getResources().getString(R.string.SK42_short);
        if (coordSystem == 2) curr = getResources().getString(R.string.UTM);

        // Negative longitudes are moved into 0 to 360 before GeoConverter, so -3.5 becomes 356.5.
        if (longitude < 0) longitude += 360.0;
        if (coordSystem < 2) {
            GeoConverter conv = new GeoConverter(latLng.latitude, longitude, (coordSystem != 1), dX, dY);
            conv.computeCoordinates();
            // Only the last six digits of the easting are shown and entered, with the zone going
            // to its own field: 7412345 gives 412345.
            mapHint.setText(String.format("%s  X:%07d Y: %02d %06d",
                    curr,
                    conv.northing, conv.zone, conv.easting % 1000000));
            xInput.setText(String.format("%07d", conv.northing));
            nzInput.setText(String.format("%02d", conv.zone));
            yInput.setText(String.format("%06d", conv.easting % 1000000));
            setCoordinateColor();
            // Keeps a single current marker: the previous one is removed before the new one is
            // added.
            if (null != currentMarker) currentMarker.remove();
            MarkerOptions curr_marker = new MarkerOptions();
            curr_marker.position(latLng);
            curr_marker.title(
                    String.format("%s%07d  %s %02d %06d",
                            getResources().getString(R.string.lab_X),
                            conv.northing,
                            getResources().getString(R.string.lab_Y),
                            conv.zone, conv.easting % 1000000));
            curr_marker.snippet(
                    String.format("%s:%06f   %s:%06f",
                            getResources().getString(R.string.Lat),
                            conv.sk42Latitude,
                            getResources().getString(R.string.Lng),
                            conv.sk42Longitude));
            curr_marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.curr_place));
            curr_marker.alpha(0.6f);
            currentMarker = googleMap.addMarker(curr_marker);
        }
        if (coordSystem == 2) {
            UtmCoordinate conv = new UtmCoordinate(latLng.latitude, latLng.longitude);
            if (conv.fromLatLng()) {
                // The hint and marker title round to the nearest metre while the input fields
                // truncate: a northing of 5432678.7 shows 5432679 but enters 5432678.
                mapHint.setText(
                        String.format("UTM  N:%07d  E:%06d  %02d%s  ",
                                (int) (conv.northing + 0.5),
                                (int) (conv.easting + 0.5),
                                conv.zone, conv.hemisphereLetter));

                xInput.setText(String.format("%07d", (int) (conv.northing)));
                nzInput.setText(String.format("%02d", conv.zone));
                yInput.setText(String.format("%06d", (int) (conv.easting)));
                // For UTM the hemisphere spinner is set from the converted point as well.
                hemiSpinner.setSelection(conv.hemisphere);
                setCoordinateColor();
            }

            if (null != currentMarker) currentMarker.remove();
            MarkerOptions curr_marker = new MarkerOptions();
            curr_marker.position(latLng);
            curr_marker.title(
                    String.format( "UTM  N:%07d    E:%06d  %02d%s  ",
                                (int) (conv.northing + 0.5),
                                (int) (conv.easting + 0.5),
                                conv.zone, conv.hemisphereLetter));
            curr_marker.snippet(
                    String.format("%s:%06f   %s:%06f",
                            getResources().getString(R.string.Lat),
                            latLng.latitude,
                            getResources().getString(R.string.Lng),
                            latLng.longitude));
            curr_marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.curr_place));
            curr_marker.alpha(0.6f);
            currentMarker = googleMap.addMarker(curr_marker);
        }

    }

    /**
     * Creates the point, FP and front-line lists; it must run before loadPreferences, which
     * appends to them, and before the adapter and plan view are handed these list objects. KNP and
     * other-FP lists are created in loadKnpList and loadPreferences.
     */
    void initLists()
    {
        fpNames = new ArrayList<String>();
        fpXList = new ArrayList<String>();
        fpYList = new ArrayList<String>();

        fpLngs  = new ArrayList<Float>();
        fpLats  = new ArrayList<Float>();

        fpNames.clear();
        fpXList.clear();
        fpYList.clear();

        fpLngs.clear();
        fpLats.clear();

        names = new ArrayList<String>();
        xCoords = new ArrayList<String>();
        zCoords = new ArrayList<String>();
        yCoords = new ArrayList<String>();
        heights = new ArrayList<String>();
        widths = new ArrayList<String>();
        lengths = new ArrayList<String>();

        numbers = new ArrayList<String>();
        lngs = new ArrayList<Float>();
        lats = new ArrayList<Float>();

        names.clear();
        xCoords.clear();
        zCoords.clear();
        yCoords.clear();
        heights.clear();
        widths.clear();
        lengths.clear();

        numbers.clear();
        lngs.clear();
        lats.clear();

        hemis = new ArrayList<Integer>();
        hemis.clear();
        sectorHeads = new ArrayList<Integer>();
        sectorHeads.clear();
        imageIdsList = new ArrayList<Integer>();
        imageIdsList.clear();

        frLats  = new ArrayList<Float>();
        frLngs  = new ArrayList<Float>();
        frXs  = new ArrayList<String>();
        frYs  = new ArrayList<String>();

        frLats.clear();
        frLngs.clear();
        frXs.clear();
        frYs.clear();
    }

    //Проверка корректности введенных данных при расчете дальности
    final boolean validateAndAdd(EditText calcDistance, EditText calcAzimuth, EditText calcAzimuthMin,  EditText umInput,  EditText umMinInput)
    {

        // Returning false keeps the measure dialog open. A missing distance, missing KNP X or Y, a
        // KNP zone above 60, an azimuth not below sectorCount, or a blank minor azimuth with a
        // zero major part all return false.
        if(calcDistance.getText().toString().trim().length()==0)
        {
            stateLabel.setText(getResources().getString(R.string.SelectD));
            return false;
        }
        int distance = Integer.parseInt(calcDistance.getText().toString().trim());
        int Xs;
        // selectedIndex is the spinner position, so the KNP lists are read at selectedIndex - 1.
        if(this.knpX.get(selectedIndex-1).trim().length()==0) return false;
        Xs  = Integer.parseInt(knpX.get(selectedIndex-1).trim());
        int Ys;
        if(this.knpY.get(selectedIndex-1).trim().length()==0) return false;
        Ys  = Integer.parseInt(knpY.get(selectedIndex-1).trim());
        int Zs;
        if(this.knpZ.get(selectedIndex-1).trim().length()==0) Zs=0;
        else {Zs  = Integer.parseInt(knpZ.get(selectedIndex-1).trim());
            if (Zs>60) return false;}

        // An empty KNP height is passed to PolarPoint as 9999999.
        int KNP_H = 9999999;
        if(this.knpH.get(selectedIndex-1).trim().length()>0)  KNP_H = Integer.parseInt(knpH.get(selectedIndex-1).toString().trim());



        int UMm;
        if(umMinInput.getText().toString().trim().length()==0) UMm=0;
        else UMm = Integer.parseInt(umMinInput.getText().toString().trim());
        int sign=1;

        String  us = umInput.getText().toString().trim();
        // An empty major vertical-angle field is written back as 0 so the field shows what was
        // used.
        if(us.isEmpty()) {umInput.setText("0");us ="0";}


        if(us.startsWith("-")) {sign = -1; us = us.replace("-","");
            if (us.isEmpty()) us = "0";
        }
        // The sign of the major part applies to both parts: -1 and 25 give -1 * 100 - 25 = -125; a
        // lone minus sign counts as 0.
        int UM = Integer.parseInt(us)*100*sign+UMm*sign;
        //==========================================
        int b, k;
        if(calcAzimuth.getText().toString().trim().length()==0)b=0;
        else {
            b=Integer.parseInt(calcAzimuth.getText().toString().trim());
            if(b>=sectorCount)
            {
                stateLabel.setText(getResources().getString(R.string.SelectAzimut));
                calcAzimuth.requestFocus();
                return false;
            }
        }

        // A blank minor azimuth is accepted only with a nonzero major part; a blank or 0 major
        // part with a filled minor part is accepted.
        if (calcAzimuthMin.getText().toString().trim().length() == 0) {
            if (b == 0) {
                stateLabel.setText(getResources().getString(R.string.SelectAzimut));
                return false;
            }


            k = 0;
        }
        else k=Integer.parseInt(calcAzimuthMin.getText().toString().trim());
        // Direction is major * 100 + minor, so 12 and 05 give 1205.
        int Dir = b * 100 + k;

        PolarPoint sc = new PolarPoint(Xs , Zs, Ys, KNP_H) ;
        sc.targetAngle =-1;
        sc.angle=-1;

        sc.range = distance;
        sc.direction =Dir; // направление
        sc.verticalAngle = UM;
        sc.sectorCount= sectorCount;
        sc.coordSystem = coordSystem;
        sc.originHemi = knpHemis.get(selectedIndex-1);

        sc.update();

        if (sc.isReady())
        {
            // Inputs are cleared first because clearInputs also resets the hemisphere spinner,
            // which would undo the selection made below.
            clearInputs();

            String xs, zs, ys, hs;
            // Digit layout: with a zone, X gets 8 digits for WGS84 and SK42 or 7 for UTM and Y 6
            // digits; without a zone X and Y get 5 digits and the zone stays empty. Heights of
            // 9999 or more are left blank.
            if (Zs > 0) {
                if (coordSystem < 2 )
                    xs = String.format("%08d", sc.x);
                else
                    xs = String.format("%07d", sc.x);
            }
            else xs = String.format("%05d", sc.x);

            if (Zs > 0) zs = String.format("%02d", sc.zone);
            else zs = "";

            if (Zs > 0) ys = String.format("%06d", sc.y);
            else ys = String.format("%05d", sc.y);

            if (sc.altitude<9999) hs = String.format("%d", sc.altitude);
            else hs = "";

            hemiSpinner.setSelection(sc.hemi);
            fillInputs(0, xs, zs, ys, hs);
        }
        // true is returned even when the polar point is not ready, so the dialog closes without
        // filling the fields.
        return true;
    }



    //==========================================
    private void addKnpMarkers()
    {
        // Positions are read again from the Lat_KNP and Lng_KNP keys rather than from knpLats,
        // with 1-based titles. onMapReady calls this after redrawMap, since that method's clear()
        // would remove these markers.
        for (int i=0; i<knpCount; i++) {
            LatLng P1 = new LatLng(prefs.getFloat(String.format("Lat_KNP%d", i), 0), prefs.getFloat(String.format("Lng_KNP%d", i), 0));
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(P1);

            markerOptions.title(String.format("%d", i+1));
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.knp_marker));
            markerOptions.snippet(knpNames.get(i));
            markerOptions.alpha(0.75f);
            Marker newMarker = googleMap.addMarker(markerOptions);
            knpMarkers.add(newMarker);
        }
    }
    ///
    private void sortPoints()
    {
        // Sorting is done by the adapter; savePoints then writes the activity's lists, which were
        // handed to the adapter in onCreate.
        if (pointAdapter != null) {
            pointAdapter.sortByNumber();
            savePoints();
        }
    }
    /**
     * The dialog writes its result into the X, zone and Y fields and the hemisphere spinner; it is
     * told portrait when the width is below the height.
     */
    public void list_onClickinputWGS(View view) {
        WgsConvertDialog dlg = new WgsConvertDialog(
                instance,
                screenWidth < screenHeight,
                screenWidth);
        dlg.bindOutputs(xInput, nzInput, yInput, hemiSpinner);
        dlg.showDialog();
    }

    void openMgrsInput()
    {
        // Uses MainActivity's static screen size, not this activity's; setTargets takes the fields
        // in X, Y, zone order, unlike bindOutputs above.
        boolean isPortrait = MainActivity.screenWidth < MainActivity.screenHeight;

        MgrsConvertDialog dlg = new MgrsConvertDialog(this, isPortrait, MainActivity.screenWidth);
        dlg.setTargets(xInput, yInput, nzInput, hemiSpinner);
        dlg.showDialog();
    }

    public void showPointOnMap(LatLng latLng) {
        // Child 2 is the panel onTouch treats as the map, the only one on which it shows the
        // Mapbox fragment.
        viewFlipper.setDisplayedChild(2);
        hintLabel.setText(getResources().getString(R.string.List_Plan));
        stateLabel.setText("");
        switch (mapService) {
            case 3:
                if (null != mapBoxFragment && latLng != null) {
                    mapBoxFragment.moveTo(latLng.latitude, latLng.longitude);
                    mapBoxFragment.setMapVisible(true);
                }
                break;
            case 4:
                if (offlineAtlas != null && latLng != null)
                    offlineAtlas.setCenter(latLng.latitude, latLng.longitude);
                break;
            default:
                if ((null != googleMap) && latLng != null) {
                    mapCenter = new LatLng(centerLat, centerLng);
                    // Jumps to zoom 15 at the point, then animates out to 12 over 2 seconds;
                    // mapCenter is set from the last redrawMap centre, not from latLng.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(12), 2000, null); // плавный переход к масштабу 12
                }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


       getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); //не разворачиваем поле ввода
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        instance = this;
        // The screen size is measured once here and later sizes fields, strokes, icons and grid
        // lines.
        Point Q = new Point();
        getWindowManager().getDefaultDisplay().getSize(Q);
        screenWidth = Q.x;
        screenHeight = Q.y;

        // Any exception during setup is caught and logged under the tag MainTrg, and the rest of
        // this block is skipped.
        try {
            initLists();

            loadPreferences();
            setContentView(R.layout.main_trg);
            viewFlipper = (ViewFlipper) findViewById(R.id.trg0_flipper);


            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The scheme and list layouts are added to the flipper now; the map layout is added
            // later by the mapService switch, after them.
            viewFlipper.addView(inflater.inflate(R.layout.scheme, null));
            viewFlipper.addView(inflater.inflate(R.layout.list, null));

            mainLayout = (LinearLayout) findViewById(R.id.trg0_main_layout);
            mainLayout.setOnTouchListener(this);

            hintLabel = (TextView) findViewById(R.id.trg0_hint);

            listLayout = (LinearLayout) findViewById(R.id.list_ML);
            stateLabel = (TextView) findViewById(R.id.trg0_state);

            nameInput = (EditText) findViewById(R.id.trg0_name);
            xInput = (EditText) findViewById(R.id.trg0_X);
            yInput = (EditText) findViewById(R.id.trg0_Y);
            nzInput = (EditText) findViewById(R.id.trg0_NZ);
            heightInput = (EditText) findViewById(R.id.trg0_H);
            numberInput = (EditText) findViewById(R.id.trg_N);
            fInput = (EditText) findViewById(R.id.trg_F);
            gInput = (EditText) findViewById(R.id.trg_G);

            //listeners to automatically go from one input field to another
            xInput.addTextChangedListener(new TextFieldUtils.AutoAdvanceWatcher(xInput, nzInput, 7));
            // Focus moves on after 7, 2 and 6 characters: X to zone to Y to height.
            nzInput.addTextChangedListener(new TextFieldUtils.AutoAdvanceWatcher(nzInput, yInput, 2));
            yInput.addTextChangedListener(new TextFieldUtils.AutoAdvanceWatcher(yInput, heightInput, 6));

            localizeSpinner = (Spinner) findViewById(R.id.List_Localize);

            // Must follow the lookup of localizeSpinner, which loadKnpList fills and enables, and
            // precede refreshPoints, which reads the KNP lists.
            loadKnpList();
            listView = (ListView) findViewById(R.id.trg_list);

            pointAdapter = new PointListAdapter(this, names, numbers, xCoords, zCoords, yCoords, heights,
                    widths, lengths, imageIdsList, hemis, lats, lngs,
                    colorScheme, maxPoints, coordSystem, showNumbers);


            // A blank TextView header takes list position 0; updateTitleCount writes the point
            // count into it, and the menu and checkbox code shift positions by one for it.
            TextView title = new TextView(this);
            listView.addHeaderView(title);
            listView.setAdapter(pointAdapter);


            pointAdapter.theme = colorScheme;
            pointAdapter.viewType = coordSystem;
            updateTitleCount();
//===============
            hemiSpinner =(Spinner)findViewById(R.id.trg0_hemi);
            ArrayAdapter<CharSequence> hemi_adapter =
                    ArrayAdapter.createFromResource(this, R.array.HemiS, android.R.layout.simple_spinner_item);
            hemi_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            hemiSpinner.setAdapter(hemi_adapter);
            hemiSpinner.setSelection(0);
            if (coordSystem<2)
                hemiSpinner.setVisibility(View.GONE);
            else hemiSpinner.setVisibility(View.VISIBLE);

            // Fill the array images from the source

            imageIds = new ArrayList<Integer>();
            imageIds.clear();
            for (int i = 0; i < (markerImages).length; i++) {
                imageIds.add(markerImages[i]);
            }
            imageSpinner = (Spinner) findViewById(R.id.Sel_TrgImg);
            ImageSpinnerAdapter imgAdapter;
            // ShowTrgNum chooses between marker icons and markerColors swatches for the image
            // spinner.
            if (!prefs.getBoolean("ShowTrgNum", false))
                imgAdapter = new ImageSpinnerAdapter(this, R.layout.img_spinner_item, imageIds);
            else
                imgAdapter = new ImageSpinnerAdapter(this, R.layout.img_spinner_item, markerColors, true);
            imageSpinner.setAdapter(imgAdapter);


            clearInputs();
            planView = (DrawPlacePoints) findViewById(R.id.trg0_img);
            hintLabel.setText(getResources().getString(R.string.Plan_Map));
            editing = false;

            stateLabel.setText("");
            xToList = getIntent().getStringExtra("X_to_List");
            yToList = getIntent().getStringExtra("Y_to_List");
            // Dif_FGC and Local_Sopr send X_to_List and Y_to_List; the launcher's menu sends none.
            if ((xToList != null) && (yToList != null) && (xToList.length() > 0) && (yToList.length() > 0)) {
                xInput.setText(xToList);
                yInput.setText(yToList);
                nzInput.setText(getIntent().getStringExtra("NZ_to_List"));
                heightInput.setText(getIntent().getStringExtra("H_to_List"));
                fInput.setText(getIntent().getStringExtra("F_to_List"));
                gInput.setText(getIntent().getStringExtra("G_to_List"));
                hemiSpinner.setSelection(getIntent().getIntExtra("Hemi_to_List",0));
            }

            // Needs planView, found above, and the KNP lists filled by loadKnpList.
            refreshPoints();

            viewFlipper.setDisplayedChild(1);



            // Each branch adds its map layout as the next flipper child and must set mapHint,
            // distanceLabel and distanceMinLabel, which the code after the switch uses.
            switch (mapService) {
                case 4:  // офлайн-атлас
                    // osmdroid's base path is pointed at the OffLineMaps folder under
                    // MainActivity.storageDir before the map view is inflated.
                    IConfigurationProvider offlineCache = Configuration.getInstance();
                    String atlasDirPath = MainActivity.storageDir + "/OffLineMaps";
                    File atlasDir = new File(atlasDirPath);
                    offlineCache.setOsmdroidBasePath(atlasDir);

                   viewFlipper.addView(inflater.inflate(R.layout.content_offline_atlas, null));
                    ImageButton bt_del = findViewById(R.id.OffAtlasBtDelete);
                    bt_del.setVisibility(View.INVISIBLE);
                    CheckBox offlineOnDist = (CheckBox)  findViewById(R.id.OffAtlasOnDist);
                    offlineOnDist.setVisibility(View.INVISIBLE);

                    distanceLabel = (TextView) findViewById(R.id.OffAtlas_Dal1);
                    distanceMinLabel = (TextView) findViewById(R.id.OffAtlas_DalMin);
                    mapHint = (TextView) findViewById(R.id.OffAtlas_lab);
                    offlineAtlas = new MapOverlayController(this, 0);
                    offlineAtlas.setMapView((MapView) findViewById(R.id.OffAtlasMapView));
                    offlineAtlas.setCoordinateView(mapHint, coordSystem);
                    String dirPath =MainActivity.storageDir + "/OffLineMaps" ;

                    // The tile folder is OffLineMaps unless the MapFolder preference is not 0 and
                    // SelectedAtlasFolder is set, in which case that folder is used as given.
                    String dirSubPath = PreferenceManager.getDefaultSharedPreferences(this)
                            .getString("SelectedAtlasFolder", "");
                        if (!PreferenceManager.getDefaultSharedPreferences(this)
                            .getString("MapFolder", "0").equals("0") && !dirSubPath.isEmpty())
                    dirPath  = dirSubPath;

                    offlineAtlas.setTileDirectory(dirPath);
                    String atlas_file = PreferenceManager.getDefaultSharedPreferences(this)
                            .getString("Atlas", "");
                    // Drawing starts only if the Atlas preference names a file that opens; the
                    // runnable is posted to the main looper 1200 ms later, so it runs after
                    // onCreate has returned.
                    if (!atlas_file.isEmpty() && offlineAtlas.openTileArchive(dirPath + "/" + atlas_file)) {
                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                offlineAtlas.drawAll(); offlineAtlas.centerOnFocus();
                                offlineAtlas.addTouchOverlay();
                            }
                        }, 1200);
                    }

                    Spinner offlineSpinner = (Spinner) findViewById(R.id.OffAtlas_SelectMaps);
                    offlineAtlas.setTileSpinner(offlineSpinner);
                    break;
                case 3:  //Mapbox
                    viewFlipper.addView(inflater.inflate(R.layout.content_mapbox_2,null));
                    mapHint = (TextView) findViewById(R.id.mapMB2_lab);
                    distanceLabel = (TextView) findViewById(R.id.mapMB2_Dal1);
                    distanceMinLabel = (TextView) findViewById(R.id.mapMB2_DalMin);

                    mapBoxFragment = new ProxyMapBox();

                    mapBoxFragment.setInputFields(xInput, nzInput, yInput, hemiSpinner);


                    // Offsets go to the fragment only for SK42.
                    if (coordSystem == 1)
                    mapBoxFragment.setOffsets( dX, dY);
                    mapBoxFragment.setDisplayOptions(sectorCount, coordSystem, MainActivity.isLargeScreen, mapHint,  showNumbers, showAllFp, showSize, mapGrid, mapType);
                    // A missing FP position is sent as 0.0, 0.0.
                    mapBoxFragment.setFirePosition(fpName,
                            (fpLat != null) ? (double) fpLat : 0.0,
                            (fpLng != null) ? (double) fpLng : 0.0,
                            heading,
                            fpDov,
                            rangeLimitA,
                            rangeLimitB,
                            allFpNames,
                            allFpLats,
                            allFpLngs,
                            allFpSectorHeads,
                            allFpSectorWidths);
                    mapBoxFragment.setKnpPoints(knpNames,
                            knpX,
                            knpY,
                            knpZ,
                            knpHemis,
                            knpLats,
                            knpLngs);
                    mapBoxFragment.setFrontLine(frLats, frLngs);
                    mapBoxFragment.setTargets(names,
                            numbers,
                            xCoords,
                            zCoords,
                            yCoords,
                            null,
                            null,
                            widths,
                            lengths,
                            lats, lngs,
                            hemis, imageIdsList);
                    // The fragment is added on the back stack; onBackPressed below finishes the
                    // activity directly, so the Back key does not pop it.
                    getSupportFragmentManager().beginTransaction().add(R.id.fr_MapBox2, mapBoxFragment).addToBackStack(null).commit();
                    break;
                default:   // GoogleMaps
                    viewFlipper.addView(inflater.inflate(R.layout.map_2g, null));
                    distanceLabel = (TextView) findViewById(R.id.trgG_Dal1);
                    distanceMinLabel = (TextView) findViewById(R.id.trgG_DalMin);
                    mapHint = (TextView) findViewById(R.id.mapG_trg_hint);
                    // With Play services available the map loads asynchronously and onMapReady
                    // does the drawing; otherwise a recoverable error shows the Play services
                    // dialog.
                    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
                    if (resultCode == ConnectionResult.SUCCESS) {
                        SupportMapFragment supportMapFragment= (SupportMapFragment) getSupportFragmentManager()
                                .findFragmentById(R.id.map2_G);
                        supportMapFragment.getMapAsync(this);}
                    else {
                        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                              GooglePlayServicesUtil.getErrorDialog(resultCode, this, 5979).show();
                        }
                    }
                    break;
            }

            // Whichever branch ran has set the labels by now; the hint takes 93 percent of the
            // screen width and each range label 7 percent.
            pointAdapter.notifyDataSetChanged();
            applyColorScheme();

            mapHint.setText(getResources().getString(R.string.Map));
            hintLabel.setTextSize(11);
            mapHint.setWidth((int) (screenWidth*0.93));
            distanceLabel.setText("");
            distanceMinLabel.setText("");
            distanceLabel.setTextColor(Color.RED);
            distanceLabel.setWidth((int) (screenWidth*0.07));
            distanceMinLabel.setTextColor(Color.rgb( 255, 0,255));
            distanceMinLabel.setWidth((int) (screenWidth*0.07));
            distanceLabel.setText(String.format("%d", rangeLimitA));
            distanceMinLabel.setText(String.format("%d", rangeLimitB));
        }
        catch (Exception er)
        {Log.e("MainTrg", er.toString());
        }

        // Input widths are fractions of the screen width, larger in portrait: on a 1080 px wide
        // portrait screen X and Y get 324 px and F, G and height 162 px.
        portrait = screenWidth <= screenHeight;
        if (portrait) {
            xInput.getLayoutParams().width = (int) (0.3 * screenWidth);
            yInput.getLayoutParams().width = (int) (0.3 * screenWidth);
            fInput.getLayoutParams().width = (int) (0.15 * screenWidth);
            gInput.getLayoutParams().width = (int) (0.15 * screenWidth);
            heightInput.getLayoutParams().width = (int) (0.15 * screenWidth);
        }
        else
        {
            xInput.getLayoutParams().width = (int) (0.2 * screenWidth);
            yInput.getLayoutParams().width = (int) (0.2 * screenWidth);
            fInput.getLayoutParams().width = (int) (0.1 * screenWidth);
            gInput.getLayoutParams().width = (int) (0.1 * screenWidth);
            heightInput.getLayoutParams().width = (int) (0.1 * screenWidth);
        }

        saveButton = (ImageView) findViewById(R.id.listSave);
        // The save, sort and clear icons are 75 percent of MainActivity.iconSize.
        saveButton.getLayoutParams().width = (int) (MainActivity.iconSize * 0.75) ;
        saveButton.getLayoutParams().height = (int) (MainActivity.iconSize * 0.75) ;

        sortButton = (ImageView) findViewById(R.id.trg_btSort);
        sortButton.getLayoutParams().width = (int) (MainActivity.iconSize * 0.75);
        sortButton.getLayoutParams().height = (int) (MainActivity.iconSize * 0.75);

        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortPoints();
            }
        });
        cleanButton = (ImageView) findViewById(R.id.trg_btClean);
        cleanButton.getLayoutParams().width = (int) (MainActivity.iconSize * 0.75);
        cleanButton.getLayoutParams().height = (int) (MainActivity.iconSize * 0.75);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClearDialog();
            }


        });

        mgrsButton = (Button) findViewById(R.id.trg0_MGRS);
        // MGRS input is offered only for UTM.
        mgrsButton.setVisibility((coordSystem == 2) ? View.VISIBLE : View.GONE);
        mgrsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               openMgrsInput();
            }

        });

        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
    }


    //встраивание в меню дополнительных элементов
    @Override
    public void onCreateContextMenu(ContextMenu c, View v, ContextMenu.ContextMenuInfo cm) {
        super.onCreateContextMenu(c, v, cm);
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) cm;
        // Position 0 is the header, which has no menu.
        if (adapterMenuInfo.position < 1) return;
        // contextIndex changes only when the position maps to an existing point; otherwise the
        // earlier value is kept.
        if (numbers != null) {
            if (numbers.size() > (adapterMenuInfo.position - 1))
                contextIndex = adapterMenuInfo.position - 1;
        }
        if (v.getId() == R.id.trg_list) {
            c.setHeaderTitle(Html.fromHtml(String.format("<font color='#0000ff'>%s %s</font>", numbers.get(contextIndex), names.get(contextIndex))));
            // Item ids 0 to 3 (delete, edit, show, cancel) are the ids onContextItemSelected
            // checks; cancel has no branch and only closes the menu.
            c.add(0, 0, 0, instance.getResources().getString(R.string.Delete));
            c.add(0, 1, 0, instance.getResources().getString(R.string.Correct));
            c.add(0, 2, 0, instance.getResources().getString(R.string.Show));
            c.add(0, 3, 0, instance.getResources().getString(R.string.Cancel));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    //обработчик нажатий пунктов контекстного меню
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == 0)  // delete
        {
            int curr = contextIndex;

            // The Mapbox fragment is told first because it finds the point by its number, which is
            // removed just below.
            if (mapService==3)
                if (null != mapBoxFragment)
                    mapBoxFragment.removePoint(numbers.get(curr));
            // All twelve parallel lists are cut at the same index so the later entries stay
            // aligned.
            names.remove(curr);
            numbers.remove(curr);
            xCoords.remove(curr);
            zCoords.remove(curr);
            yCoords.remove(curr);
            heights.remove(curr);

            widths.remove(curr);
            lengths.remove(curr);
            lats.remove(curr);
            lngs.remove(curr);
            hemis.remove(curr);
            imageIdsList.remove(curr);
            pointAdapter.notifyDataSetChanged();
            pointAdapter.reset();
            // savePoints rewrites entries 0 to size - 1 and the new count, so the old last slot
            // stays in the file but is never loaded again.
            savePoints();
            refreshPoints();
            updateTitleCount();
            switch (mapService)
            {
                // Only mapService 0 and 4 are redrawn here; the Mapbox fragment was updated above.
                case   0:redrawMap(); break;
                case 4:if (offlineAtlas!=null)
                    offlineAtlas.redrawTargets(); break;
            }
            stateLabel.setText("");
            editing = false;
        }
        if (item.getItemId() == 1)  // edit
        {
            int curr = contextIndex;

            // Loads the point into the inputs; the image spinner is set to the stored image id,
            // which is the spinner position it was saved from.
            nameInput.setText(names.get(curr));
            numberInput.setText(numbers.get(curr));
            xInput.setText(xCoords.get(curr));
            yInput.setText(yCoords.get(curr));
            nzInput.setText(zCoords.get(curr));
            heightInput.setText(heights.get(curr));
            fInput.setText(widths.get(curr));
            gInput.setText(lengths.get(curr));
            hemiSpinner.setSelection(hemis.get(curr));
            imageSpinner.setSelection(imageIdsList.get(curr));

            // The next onClickWrite overwrites the point whose number matches numberInput; if the
            // number is changed, the point is appended as a new one instead.
            editing = true;
        }

        if (item.getItemId() == 2) { // показать на карте
            if (contextIndex >= 0) {
                if (lats != null && contextIndex<lats.size()) {
                    // Points with a latitude or longitude of 0 have no map position and are not
                    // shown.
                    if (lats.get(contextIndex) != 0 && lngs.get(contextIndex) != 0) {
                        showPointOnMap(new LatLng(lats.get(contextIndex), lngs.get(contextIndex)));
                    }
                }
            }
        }
        // contextIndex is reset to -1 only after Show.
        if (item.getItemId() == 2) {
            contextIndex = -1;
        }
        return true;
    }




    private void applyColorScheme() {

        // Scheme 1 clears the backgrounds and uses black text; scheme 0 uses translucent
        // backgrounds and blue text; other values change no colours. Either scheme replaces the
        // red set by setCoordinateColor.
        switch (colorScheme) {
            case 1:
                mainLayout.setBackgroundColor(0);
                listLayout.setBackgroundColor(0);
                nameInput.setTextColor(Color.BLACK);
                xInput.setTextColor(Color.BLACK);
                yInput.setTextColor(Color.BLACK);
                nzInput.setTextColor(Color.BLACK);
                heightInput.setTextColor(Color.BLACK);
                numberInput.setTextColor(Color.BLACK);
                fInput.setTextColor(Color.BLACK);
                gInput.setTextColor(Color.BLACK);
                break;

            case 0:
                mainLayout.setBackgroundColor(Color.argb(120, 180, 180, 120));
                listLayout.setBackgroundColor(Color.argb(120, 180, 180, 120));
                nameInput.setBackgroundColor(Color.argb(120, 230, 230, 230));
                xInput.setBackgroundColor(Color.argb(120, 230, 230, 230));
                numberInput.setBackgroundColor(Color.argb(120, 230, 230, 230));
                yInput.setBackgroundColor(Color.argb(120, 230, 230, 230));
                nzInput.setBackgroundColor(Color.argb(120, 230, 230, 230));
                heightInput.setBackgroundColor(Color.argb(120, 230, 230, 230));
                fInput.setBackgroundColor(Color.argb(120, 230, 230, 230));
                gInput.setBackgroundColor(Color.argb(120, 230, 230, 230));
                listView.setBackgroundColor(Color.argb(121, 180, 180, 120));

                nameInput.setTextColor(Color.BLUE);
                xInput.setTextColor(Color.BLUE);
                yInput.setTextColor(Color.BLUE);
                nzInput.setTextColor(Color.BLUE);
                heightInput.setTextColor(Color.BLUE);
                numberInput.setTextColor(Color.BLUE);
                fInput.setTextColor(Color.BLUE);
                gInput.setTextColor(Color.BLUE);
                break;
        }
        stateLabel.setTextColor(Color.RED);

        planView.mode = colorScheme;
        planView.invalidate();
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // A swipe is judged only from the ACTION_DOWN and ACTION_UP x positions: right to left
        // shows the next child, left to right the previous, and an equal x changes nothing.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchStartX = event.getX();
                break;
            }
            case MotionEvent.ACTION_UP: {
                float currentX = event.getX();
                // Если мы сдвинули палец справа налево,
                if (touchStartX > currentX) {
                    viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.go_next_in));
                    viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.go_next_out));
                    viewFlipper.showNext();
                }
                // Если мы сдвинули палец слева-направо,
                if (touchStartX < currentX) {
                    viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.go_prev_in));
                    viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.go_prev_out));

                    viewFlipper.showPrevious();
                }
                break;
            }
        }
        // The hint and the Mapbox visibility are refreshed on every touch event, not only after a
        // flip; the fragment is shown only on child 2.
        switch (viewFlipper.getDisplayedChild()) {
            case 0:
                hintLabel.setText(getResources().getString(R.string.Map_List));
                if (mapService==3) {
                    if (null != mapBoxFragment)
                        mapBoxFragment.setMapVisible(false);
                }

                break;
            case 1:
                hintLabel.setText(getResources().getString(R.string.Plan_Map));
                stateLabel.setText("");
                if (mapService==3) {
                    if (null != mapBoxFragment)
                        mapBoxFragment.setMapVisible(false);
                }
                break;
            case 2:
                hintLabel.setText(getResources().getString(R.string.List_Plan));
                stateLabel.setText("");
                if (mapService==3) {
                    if (null != mapBoxFragment)
                        mapBoxFragment.setMapVisible(true);
                }
                break;
        }
        // Returning true consumes ACTION_DOWN, which the framework needs to deliver the following
        // move and up events here.
        return true;

    }


    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
    }

    @Override
    public void deactivate() {
    }


    @Override
    public void onMapClick(LatLng latLng) {
        // A tap and a long press both just update the coordinates of the tapped point.
        updateCoordinates(latLng);
    }



    @Override
    public void onMapLongClick(LatLng latLng) {
        updateCoordinates(latLng);
    }



    /**
     * The my-location layer needs a location permission; the map and its markers are set up in
     * either case.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        if (googleMap==null)
        {
            hintLabel.setText("ERROP : map loading");
        }
        else {
            // The my-location layer is turned on when either fine or coarse location is granted.
            if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) || PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION))
                googleMap.setMyLocationEnabled(true);
            // Terrain is the default; mapType 1, 2 and 3 switch to satellite, hybrid and normal.
            googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            googleMap.setOnMapClickListener(this);
            googleMap.setOnMapLongClickListener(this);
            googleMap.setBuildingsEnabled(true);
            googleMap.setIndoorEnabled(true);
            UiSettings settingsMap = googleMap.getUiSettings();
            settingsMap.setZoomControlsEnabled(true);
            settingsMap.setCompassEnabled(true);
            settingsMap.setMapToolbarEnabled(false);
            if (mapType == 1) googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            if (mapType == 2) googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            if (mapType == 3) googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // redrawMap sets firstVisibleIndex and centerLat, centerLng, which the camera code
            // below relies on.
            redrawMap();
            if (firstVisibleIndex >= 0) {
                mapCenter = new LatLng(centerLat, centerLng);
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mapCenter, 15));
                googleMap.animateCamera(CameraUpdateFactory.zoomTo(12), 2000, null); // плавный переход к масштабу 12
            } else {
                // With nothing to show, the camera starts at 30, 30 and zooms out to 3.
                mapCenter = new LatLng(30.0, 30.0);
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mapCenter, 10));
                googleMap.animateCamera(CameraUpdateFactory.zoomTo(3), 2000, null); // плавный переход к масштабу 3
            }
        }
        addKnpMarkers();
    }

    /**
     * Rebuilds every overlay on the Google map: front line, list points, FP entries and, with
     * showAllFp, other FPs. The counters are reset before the null check so they read as nothing
     * visible while the map is not ready, and clear() also removes the current-position and KNP
     * markers.
     */
    void redrawMap()
    {
            visibleCount = 0;
            firstVisibleIndex = -1;
            centerLng = 0f;
            centerLat = 0f;
            if (googleMap == null) return; // the map is not ready (yet)
            googleMap.clear();
            // A line needs at least two stored points; points at 0 are skipped and the array
            // trimmed, so five points with one at 0 give a four-point line.
            if (frLats.size()>1) {
                LatLng[] plg = new LatLng[frLats.size()];
                int j = 0;
                for (int i = 0; i<frLats.size(); i++)
                {
                    if (frLats.get(i)!=0 && frLngs.get(i)!=0)
                    {
                        plg[j] = new LatLng (frLats.get(i), frLngs.get(i));
                        j++;
                    }
                }
                plg = Arrays.copyOf(plg, j);
                if ((mapType==1) || (mapType==2) ) {
                googleMap.addPolyline(new PolylineOptions().add(plg).width(6).color(Color.argb(140,250,250,250)));}
                else
                {googleMap.addPolyline(new PolylineOptions().add(plg).width(6).color(Color.argb(100,20,20,20)));}

            }

            // Entries with a 0 latitude or longitude are skipped and the first remaining one gives
            // the camera centre; the FP loops set firstVisibleIndex to their own loop index when
            // no list point was visible.
            for (int i = 0; i <  names.size(); i++) {
                if ((lats.get(i)==0f) || (lngs.get(i)==0f)) continue;
                visibleCount++;
                if (firstVisibleIndex == -1) {
                    firstVisibleIndex = i;
                    centerLat = lats.get(i);
                    centerLng = lngs.get(i);
                }

                LatLng latLng = new LatLng(lats.get(i), lngs.get(i));
                addPlacePoint(latLng, numbers.get(i), names.get(i), 0, i);
            }
            for (int i = 0; i < fpNames.size(); i++) {
                if ((fpLats.get(i)==0f) || (fpLngs.get(i)==0f)) continue;
                visibleCount++;
                if (firstVisibleIndex == -1) {
                    firstVisibleIndex = i;
                    centerLat = fpLats.get(i);
                    centerLng = fpLngs.get(i);
                }

                LatLng latLng = new LatLng(fpLats.get(i), fpLngs.get(i));
                String fpTags ;
                int pointType;
                // The entry named by the FP_1 string is drawn as the main FP with fpName as
                // snippet; any other FP list entry gets act 2.
                if (fpNames.get(i).equals(getResources().getString(R.string.FP_1)))
                { pointType=1;
                    fpTags = fpName;  }
                else  { pointType=2; fpTags = ""; }

                addPlacePoint(latLng, fpNames.get(i), fpTags, pointType, i);
            }
        if (showAllFp)
            for (int i = 0; i < allFpNames.size(); i++)
            {
                if ((allFpLats.get(i)==0f) || (allFpLngs.get(i)==0f)) continue;
                visibleCount++;
                if (firstVisibleIndex == -1) {
                    firstVisibleIndex = i;
                    centerLat = allFpLats.get(i);
                    centerLng = allFpLngs.get(i);
                }

                LatLng all_latLng = new LatLng(allFpLats.get(i), allFpLngs.get(i));
                addPlacePoint(all_latLng, allFpNames.get(i), "", 3, i);


            }
    }//=====

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                               long arg3) {
        // Item 0 of localizeSpinner is the prompt, so only positions above 0 pick a KNP; resetting
        // to 0 lets the same KNP be picked again, and the callback that reset causes does nothing.
        if (arg0.getId() == R.id.List_Localize) {
            if (arg2>0) {
                selectedIndex = arg2;
                localizeSpinner.setSelection(0);
                showMeasureDialog(selectedIndex);
             }
        }
    }


    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling super, so fragment back-stack entries are not popped first.
        finish();
    }

    public void onClickWrite(View view)
    {
        // getCount includes the header row, so with maxPoints 500 this returns once 499 points
        // exist.
        if (listView.getCount() >= maxPoints) return;
        int length = numberInput.getText().toString().trim().length();
        if (length < 1) {
            stateLabel.setText(getResources().getString(R.string.SelectN));
            TextFieldUtils.highlightField(numberInput, colorScheme == 0 ? Color.argb(120, 230, 230, 230) : 0);
            return;
        }
        // New points need a number not yet in the list; in edit mode the number is what finds the
        // point to overwrite.
        if (!editing) {
            for (int i = 0; i < numbers.size(); i++) {
                if (numbers.get(i).equals(numberInput.getText().toString().trim())) {
                    numberInput.requestFocus();
                    stateLabel.setText(getResources().getString(R.string.SelectNewN));
                    TextFieldUtils.highlightField(numberInput, colorScheme == 0 ? Color.argb(120, 230, 230, 230) : 0);
                    return;
                }
            }
        }
        if (xInput.getText().toString().trim().length() < 1) {
            stateLabel.setText(getResources().getString(R.string.SelectX));
            TextFieldUtils.highlightField(xInput, colorScheme == 0 ? Color.argb(120, 230, 230, 230) : 0);
            return;
        }
        if (xInput.getText().toString().trim().equals("-")) {
            stateLabel.setText(getResources().getString(R.string.SelectX));
            TextFieldUtils.highlightField(xInput, colorScheme == 0 ? Color.argb(120, 230, 230, 230) : 0);
            return;
        }
        int xValue = Integer.parseInt(xInput.getText().toString().trim());
        // Values above 100000000 become a negative X made of their last eight digits: 100012345
        // becomes -12345; x is parsed again below from the rewritten text.
        if (xValue > 100000000) {
            int negX = xValue % 100000000 * -1;
            xInput.setText(String.format("%d", negX));
        }
        if (yInput.getText().toString().trim().length() < 1) {
            stateLabel.setText(getResources().getString(R.string.SelectY));
            TextFieldUtils.highlightField(yInput, colorScheme == 0 ? Color.argb(120, 230, 230, 230) : 0);
            return;
        }
        int zone;
        // The zone must be 1 to 60, and 1 to 9 are padded to two digits; an empty zone gives 0 and
        // leaves the point without a map position.
        if (nzInput.getText().toString().trim().length() > 0) {
            if (Integer.parseInt(nzInput.getText().toString().trim()) > 60
                    || Integer.parseInt(nzInput.getText().toString().trim()) == 0) {
                stateLabel.setText(getResources().getString(R.string.SelectNZ));
                TextFieldUtils.highlightField(nzInput, colorScheme == 0 ? Color.argb(120, 230, 230, 230) : 0);
                return;
            }
            zone = Integer.parseInt(nzInput.getText().toString().trim());
            if (zone < 10 && zone > 0) {
                nzInput.setText(String.format("%02d", zone));
            }
        } else {
            zone = 0;
        }
        int y = Integer.parseInt(yInput.getText().toString().trim());
        int x = Integer.parseInt(xInput.getText().toString().trim());
        float lat = 0;
        float lng;
        // Systems 0 and 1 are converted as in computeCoordinate; UTM uses TorsaTro with the
        // hemisphere spinner position. Without a zone lat and lng stay 0.
        if (zone > 0) {
            if (coordSystem < 2) {
                GaussKrugerConverter conv = new GaussKrugerConverter(x, zone, y, coordSystem == 1, dX, dY);
                conv.convert();
                if (coordSystem == 0) {
                    lat = (float) conv.latitude;
                    lng = (float) conv.longitude;
                } else {
                    Sk42ToWgsConverter wgsConv = new Sk42ToWgsConverter(conv.latitude, conv.longitude);
                    wgsConv.convertToWgs();
                    lat = (float) wgsConv.wgsLatitude;
                    lng = (float) wgsConv.wgsLongitude;
                }
            } else {
                lng = 0;
            }
        } else {
            lng = 0;
        }
        if (zone > 0 && coordSystem == 2) {
            // TorsaTro's result holds the latitude at index 0 and the longitude at index 1.
            float[] latLng = TorsaTro.utmToLatLng(x, y, zone, hemiSpinner.getSelectedItemPosition());
            lat = latLng[0];
            lng = latLng[1];
        }
        // Unchecks the checkbox of each row after the header, starting at child 1; any exception
        // here, for example from a row that has no child view, is ignored so saving continues.
        try {
            pointAdapter.reset();
            if (pointAdapter.getCount() > 0) {
                int i = 0;
                while (i < pointAdapter.getCount()) {
                    i++; // строка 0 — заголовок списка
                    ((CheckBox) listView.getChildAt(i).findViewById(R.id.PointL_checkBox)).setChecked(false);
                }
            }
        } catch (Exception ignored) {
        }
        // If no point has the entered number, edit mode is dropped and the point is appended as
        // new.
        if (editing) {
            int i;
            for (i = 0; i < numbers.size(); i++) {
                if (numbers.get(i).equals(numberInput.getText().toString().trim())) {
                    updatePoint(i, lat, lng);
                    break;
                }
            }
            if (i >= numbers.size()) {
                editing = false;
            }
        }
        if (!editing) {
            // Spaces in the number and name become underscores for new points; updatePoint
            // converts only the number.
            numbers.add(numberInput.getText().toString().trim().replace(" ", "_"));
            names.add(nameInput.getText().toString().trim().replace(" ", "_"));
            xCoords.add(xInput.getText().toString());
            zCoords.add(nzInput.getText().toString());
            yCoords.add(yInput.getText().toString());
            widths.add(fInput.getText().toString());
            lengths.add(gInput.getText().toString());
            heights.add(heightInput.getText().toString());
            hemis.add(hemiSpinner.getSelectedItemPosition());
            lats.add(lat);
            lngs.add(lng);
            imageIdsList.add(imageSpinner.getSelectedItemPosition());
        }
        pointAdapter.notifyDataSetChanged();
        applyColorScheme();
        editing = false;
        savePoints();
        refreshPoints();
        updateTitleCount();
        // The map refresh runs before clearInputs because the Mapbox branch reads the name,
        // number, size and image inputs.
        if (mapService == 0) {
            redrawMap();
        } else if (mapService == 3 && mapBoxFragment != null) {
            mapBoxFragment.addPoint(nameInput.getText().toString().trim(), numberInput.getText().toString().trim(),
                    lat, lng, imageSpinner.getSelectedItemPosition(),
                    fInput.getText().toString(), gInput.getText().toString());
        } else if (mapService == 4) {
            if (offlineAtlas != null) {
                offlineAtlas.redrawTargets();
            }
        }
        clearInputs();
    }

     /**
      * Asks for confirmation, then empties the point and FP lists but not the KNP or front-line
      * lists, saves a count of 0, and refreshes the plan, the title and the Google or offline map.
      */
     private void showClearDialog() {
         //Используем конструктор билдера, передав ему контекст
         AlertDialog.Builder adb = new AlertDialog.Builder(this);
         //Настраиваем заголовок диалогового окна
         adb.setTitle(getResources().getString(R.string.AreYouSure));
         //Передаем ему текст сообщения для отображения
         adb.setMessage(getResources().getString(R.string.lab_trg2) + " - " + getResources().getString(R.string.DataWillBeRemoved));
         //Назначаем иконку, которая появится перед текстом сообщения
         adb.setIcon(R.drawable.my_error);
         //Определяем текст и обработчик нажатия кнопки отмены действия
         adb.setNegativeButton(getResources().getString (R.string.Cancel), new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
                 //Закрываем окно
                 dialog.cancel();
             }
         });
         //Определяем текст и обработчик нажатия кнопки ok
         adb.setPositiveButton(getResources().getString (R.string.Clear), new DialogInterface.OnClickListener() {
             @Override
                 public void onClick(DialogInterface dialog, int which) {
                      clearInputs();
                      clearLists();
                      pointAdapter.notifyDataSetChanged();
                      editing = false;
                      // Only the count is rewritten, to 0; the indexed keys stay in the file but
                      // are not loaded.
                      savePoints();

                      refreshPoints();
                      updateTitleCount();


                      switch(mapService)
                      {
                          case 0:redrawMap(); break;
                              case 4: if (offlineAtlas != null) offlineAtlas.redrawTargets(); break;
                      }


             }
         });
         //Показываем диалог
        adb.show();
    }

    /**
     * Builds the measurement dialog in code: direction in two 2-digit fields, vertical angle in a
     * signed 2-digit field and a 2-digit field, and distance in a 5-digit field beside a button
     * that opens OpticRangeDialog, which writes into the distance field. Labels take 40 percent of
     * the width in portrait and 20 in landscape.
     */
    void showMeasureDialog(final int index)
    {AlertDialog.Builder adb = new AlertDialog.Builder(this);

        // The title names the KNP at selectedIndex - 1, as onItemSelected set it just before.
        adb.setTitle(getResources().getString(R.string.meas_from) + ": " + knpNames.get(selectedIndex-1));

        LinearLayout dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        Point Q = new Point();
        getWindowManager().getDefaultDisplay().getSize(Q);
        int screenWidth0;
        int screenHeight0;
        screenWidth0 = Q.x;
        screenHeight0 = Q.y;

        LinearLayout dialigLayout1 = new LinearLayout(this);
        dialigLayout1.setOrientation(LinearLayout.HORIZONTAL);
        TextView  numberLabel =new TextView(this);
        numberLabel.setText(getResources().getString(R.string.direction));

        if(screenWidth0<screenHeight0)
            numberLabel.setWidth((int) (screenWidth0*0.4));
        else numberLabel.setWidth((int) (screenWidth0*0.2));

        numberLabel.setGravity(Gravity.CENTER);
        TextView  slash1 =new TextView(this);
        slash1.setText(" - ");
        azimuthInput =new EditText(this);
        azimuthInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        InputFilter[] FilterArray1 = new InputFilter[1];
        FilterArray1[0] = new InputFilter.LengthFilter(2);
        azimuthInput.setFilters(FilterArray1);
        azimuthInput.setBackgroundColor(Color.rgb(245,255,255));
            azimuthInput.setWidth((int) (screenWidth0*0.15));

        azimuthInput.setGravity(Gravity.CENTER);

        azimuthMinInput =new EditText(this);
        azimuthMinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(2);
        azimuthMinInput.setFilters(FilterArray);
        azimuthMinInput.setBackgroundColor(Color.rgb(245,255,255));
            azimuthMinInput.setWidth((int) (screenWidth0*0.15));
        azimuthMinInput.setGravity(Gravity.CENTER);
        dialigLayout1.addView(numberLabel);
        dialigLayout1.addView(azimuthInput);
        dialigLayout1.addView(slash1);
        dialigLayout1.addView(azimuthMinInput);
        //==========================
        LinearLayout dialigLayout4 = new LinearLayout(this);
        dialigLayout4.setOrientation(LinearLayout.HORIZONTAL);
        TextView  slash3 =new TextView(this);
        slash3.setText(" - ");

        TextView  umLabel =new TextView(this);
        umLabel.setText(getResources().getString(R.string.lab_UM));
        if(screenWidth0<screenHeight0)
            umLabel.setWidth((int) (screenWidth0*0.4));
        else umLabel.setWidth((int) (screenWidth0*0.2));
        umLabel.setGravity(Gravity.CENTER);
        umInput =new EditText(this);
        // Only the major vertical-angle field accepts a sign, which validateAndAdd applies to both
        // parts.
        umInput.setInputType(InputType.TYPE_CLASS_NUMBER  | InputType.TYPE_NUMBER_FLAG_SIGNED);
        InputFilter[] UM_FilterArray = new InputFilter[1];
        UM_FilterArray[0] = new InputFilter.LengthFilter(2);
        umInput.setFilters(UM_FilterArray);
        umInput.setBackgroundColor(Color.rgb(245,255,255));
        umInput.setWidth((int) (screenWidth0*0.15));
        umInput.setGravity(Gravity.CENTER);

        umMinInput =new EditText(this);
        umMinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        InputFilter[] UMm_FilterArray = new InputFilter[1];
        UMm_FilterArray[0] = new InputFilter.LengthFilter(2);
        umMinInput.setFilters(UMm_FilterArray);
        umMinInput.setBackgroundColor(Color.rgb(245,255,255));
            umMinInput.setWidth((int) (screenWidth0*0.15));
        umMinInput.setGravity(Gravity.CENTER);
        dialigLayout4.addView(umLabel);
        dialigLayout4.addView(umInput);
        dialigLayout4.addView(slash3);
        dialigLayout4.addView(umMinInput);
        LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        llp2.setMargins(0, 3, 0, 0);  // отступы слева, сверху, справа, снизу
        dialigLayout4.setLayoutParams(llp2);


        LinearLayout dialigLayout2 = new LinearLayout(this);
        dialigLayout2.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialigLayout2.setLayoutParams(llp2);
        //=========================
        TextView  calcSignLabel =new TextView(this);
        calcSignLabel.setText(getResources().getString(R.string.distanse));
        if(screenWidth0<screenHeight0)
            calcSignLabel.setWidth((int) (screenWidth0*0.4));
        else calcSignLabel.setWidth((int) (screenWidth0*0.2));
        calcSignLabel.setGravity(Gravity.CENTER);
        distanceInput =new EditText(this);
        distanceInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        InputFilter[] SignFilterArray = new InputFilter[1];
        SignFilterArray[0] = new InputFilter.LengthFilter(5);
        distanceInput.setFilters(SignFilterArray);
        distanceInput.setBackgroundColor(Color.rgb(245,255,255));
        distanceInput.setWidth((int) (screenWidth0*0.25));

        distanceInput.setGravity(Gravity.CENTER);
        dialigLayout2.addView(calcSignLabel);
        dialigLayout2.addView(distanceInput);
//==========================================
        ImageView calc = new ImageView(this);
        dialigLayout2.addView(calc);
        calc.setBackground(getResources().getDrawable(R.drawable.dark_button));
        calc.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.sight), 70, 70, true));
        LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llp1.setMargins(50, 10, 0, 0);  // отступы слева, сверху, справа, снизу
        calc.setLayoutParams(llp1);
        calc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpticRangeDialog dlgOptic = new OpticRangeDialog(
                        instance,
                        MainActivity.screenWidth,
                        MainActivity.screenHeight,
                        distanceInput,
                        sectorCount);
                dlgOptic.showDialog();

            }
        });

//==========================================
        dialogLayout.addView(dialigLayout1);
        dialogLayout.addView(dialigLayout4);
        dialogLayout.addView(dialigLayout2);
        dialogLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        adb.setView(dialogLayout);
        // Focus moves on in the order direction major, direction minor, vertical major, vertical
        // minor, distance.
        azimuthInput.addTextChangedListener(new AutoFocusWatcher(azimuthInput, azimuthMinInput) );
        azimuthMinInput.addTextChangedListener(new AutoFocusWatcher(azimuthMinInput, umInput) );
        umInput.addTextChangedListener(new AutoFocusWatcher(umInput, umMinInput) );
        umMinInput.addTextChangedListener(new AutoFocusWatcher(umMinInput, distanceInput) );
        ViewGroup.LayoutParams params = dialogLayout.getLayoutParams();
        params.width = (int) (screenWidth0*0.9);

        adb.setNegativeButton(getResources().getString (R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Закрываем окно
                dialog.cancel();
            }
        });
        // This empty listener only makes the positive button exist; its real handler is attached
        // after show().
        adb.setPositiveButton(getResources().getString (R.string.Calculate), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        final AlertDialog d = adb.create();
        d.show();//показываем окно
        // getButton returns the button only once the dialog is shown; replacing its listener
        // removes the automatic dismiss, so closing depends on validateAndAdd.
        d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {// окно закрывается только при корректных данных
            @Override
            public void onClick(View view) {
                if(validateAndAdd(distanceInput, azimuthInput, azimuthMinInput, umInput, umMinInput))
                    d.dismiss();

            }
        });
    }

    /**
     * Also resets both spinners to position 0 and the status text; edit mode is left as it is.
     */
    void clearInputs()
    {nameInput.setText("");
        xInput.setText("");
        yInput.setText("");
        nzInput.setText("");
        heightInput.setText("");
        numberInput.setText("");
        stateLabel.setText("");
        fInput.setText("");
        gInput.setText("");
        hemiSpinner.setSelection(0);
        imageSpinner.setSelection(0);

    }
    /**
     * Empties the twelve point lists and the FP lists together; KNP, other-FP and front-line lists
     * are kept.
     */
    void clearLists()
    {
        names.clear();
        numbers.clear();
        xCoords.clear();
        zCoords.clear();
        yCoords.clear();
        heights.clear();
        widths.clear();
        lengths.clear();
        lats.clear();
        lngs.clear();
        hemis.clear();
        imageIdsList.clear();

        fpNames.clear();
        fpXList.clear();
        fpYList.clear();

        fpLngs.clear();
        fpLats.clear();
    }

    /**
     * Reopens prefs and rebuilds the KNP lists and the localize spinner from Keep_KNP, reading at
     * most maxKnp entries. The spinner starts disabled and is enabled only when at least one KNP
     * exists; its item 0 is the prompt, so KNP i sits at position i + 1.
     */
    void loadKnpList()
    {
        prefs = getSharedPreferences(getResources().getString(R.string.Pref_FileName), MODE_PRIVATE);

        knpMarkers = new ArrayList<Marker>();
        knpNames = new ArrayList<String>();
        knpX = new ArrayList<String>();
        knpY = new ArrayList<String>();
        knpH = new ArrayList<String>();
        knpZ = new ArrayList<String>();
        knpLngs = new ArrayList<Float>();
        knpLats = new ArrayList<Float>();
        knpHemis = new ArrayList<Integer>();

        knpMarkers.clear();
        knpNames.clear();
        knpX.clear();
        knpY.clear();
        knpH.clear();
        knpZ.clear();
        knpLngs.clear();
        knpLats.clear();
        knpHemis.clear();
        localizeSpinner.setEnabled(false);

        knpCount =  prefs.getInt("Keep_KNP", 0);
        for (int i = 0; i < knpCount; i++) {
            if (i >= maxKnp) break;
            knpNames.add(prefs.getString(String.format("KNP_NAME%d", i), ""));
            knpX.add(prefs.getString(String.format("KNP_X%d", i), ""));
            knpZ.add(prefs.getString(String.format("KNP_Z%d", i), ""));
            knpY.add(prefs.getString(String.format("KNP_Y%d", i), ""));
            knpH.add(prefs.getString(String.format("KNP_H%d", i), ""));
            knpLats.add(prefs.getFloat(String.format("Lat_KNP%d", i), 0));
            knpLngs.add(prefs.getFloat(String.format("Lng_KNP%d", i), 0));
            knpHemis.add(prefs.getInt(String.format("KNP_Hemi%d", i), 0));

        }
        ArrayList<String> spinnerArray =  new ArrayList<String>();
        spinnerArray.clear();
        spinnerArray.add(getResources().getString(R.string.meas));
        for (int i = 0; i < knpNames.size(); i++){spinnerArray.add(knpNames.get(i));  }
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, spinnerArray);
        localizeSpinner.setAdapter(spinnerArrayAdapter);
        localizeSpinner.setOnItemSelectedListener(this);
        if (spinnerArray.size()>1)
            localizeSpinner.setEnabled(true);
    }


    void fillInputs(int r, String xs, String zs, String ys, String hs)
    {
        xInput.setText(xs);
        nzInput.setText(zs);
        yInput.setText(ys);
        heightInput.setText(hs);
    }
    /**
     * Reads settings, the main FP, up to maxPoints points, FP_DOV, other FPs, offsets and the
     * front line from the prefs file. It appends to lists made by initLists, so it must run after
     * that and only once per set of lists.
     */
    void loadPreferences()
    {
        Resources res = getResources();
        prefs = getSharedPreferences(getResources().getString(R.string.Pref_FileName), MODE_PRIVATE);

        bdu = prefs.getInt(res.getString(R.string.PrefBDU), 0);
        // bdu 1 gives 60 sectors, any other value 64.
        sectorCount = (bdu==1)? 60 : 64;

        showNumbers = prefs.getBoolean("ShowTrgNum", false);

        mapService = prefs.getInt("MapService", 0);

        mapGrid = prefs.getInt("MapGrid", 0);

        coordSystem = prefs.getInt("SysKrd", 1);// Формат координат (0- Wgs, 1- Sk42, 2-UTM)

        mapType = prefs.getInt(res.getString(R.string.MapPref), 0);
        colorScheme = prefs.getInt(res.getString(R.string.PrefColor), 0);

        // координаты ФП
        fpX = ""; fpNz = ""; fpY = ""; fpHeight = "";


        // The main FP is loaded only when FP_X is non-empty; it then becomes entry 0 of the FP
        // lists, named by the FP_1 string.
        if (prefs.getString("FP_X", "").length() > 0) {
            fpX = prefs.getString("FP_X", "");
            fpNz = prefs.getString("FP_NZ", "");
            fpY = prefs.getString("FP_Y", "");
            fpHeight = prefs.getString("FP_H", "");
            fpXList.add(prefs.getString("FP_X", ""));
            fpYList.add(prefs.getString("FP_Y", ""));
            fpNames.add(res.getString(R.string.FP_1));

            fpLat = prefs.getFloat("Lat_FP", 0);
            fpLats.add(fpLat);
            fpLng = prefs.getFloat("Lng_FP", 0);
            fpLngs.add(fpLng);

            // heading stays -1 when FP_ON is empty, which keeps addPlacePoint from drawing point
            // rectangles.
            heading = -1;
            if (prefs.getString("FP_ON", "").length() > 0)
                heading = Integer.parseInt(prefs.getString("FP_ON", ""));
            fpHemi = prefs.getInt("FP_Hemi", 0);

            fpName = prefs.getString("FP_NAME", "");
        }

        pointCount = prefs.getInt(res.getString(R.string.Points), 0);

        // Entries past maxPoints are not read even if the stored count is larger.
        for (int i = 0; i < pointCount; i++) {
            if (i < maxPoints) {
                names.add(prefs.getString(String.format("Name%d", i), ""));

                numbers.add(prefs.getString(String.format("N%d", i), ""));
                xCoords.add(prefs.getString(String.format("X%d", i), ""));
                zCoords.add(prefs.getString(String.format("Z%d", i), ""));

                yCoords.add(prefs.getString(String.format("Y%d", i), ""));

                heights.add(prefs.getString(String.format("H%d", i), ""));
                widths.add(prefs.getString(String.format("F%d", i), ""));
                lengths.add(prefs.getString(String.format("G%d", i), ""));
                lats.add(prefs.getFloat(String.format("Lat%d", i), 0));
                lngs.add(prefs.getFloat(String.format("Lng%d", i), 0));
                hemis.add(prefs.getInt(String.format("Hemi%d", i), 0));
                imageIdsList.add(prefs.getInt(String.format("Img%d", i), 0));
            }
        }

        String fpDovs = prefs.getString("FP_DOV", "");
        if (fpDovs.trim().length()>0) fpDov=Integer.parseInt(fpDovs);
        showSize = prefs.getBoolean("ShowTrgSize", false);
        showAllFp = prefs.getBoolean("bShowAllFP", false);

        allFpNames = new ArrayList<String>();
        allFpLats = new ArrayList<Float>();
        allFpLngs = new ArrayList<Float>();
        allFpSectorHeads = new ArrayList<Integer>();
        allFpSectorWidths = new ArrayList<Integer>();
        allFpNames.clear();
        allFpLats.clear();
        allFpLngs.clear();
        if (showAllFp)
        {
            int keepFP = prefs.getInt("Keep_FP", 0);
            for (int i = 0; i<keepFP; i++)
            {
                // if it's not the same as  FP then  produce additional points values - prevent double displaying
                if (!(fpX.equals(prefs.getString(String.format("FP_X%d", i), "")) &&
                        fpY.equals(prefs.getString(String.format("FP_Y%d", i), "")))) {
                    allFpNames.add(prefs.getString(String.format("FP_Name%d", i), ""));
                    allFpLats.add(prefs.getFloat(String.format("FP_Lat%d", i), 0));
                    allFpLngs.add(prefs.getFloat(String.format("FP_Lng%d", i), 0));
                    // A missing FP_ON value becomes 1000 and a missing FP_Dov value -1, both
                    // outside the range addPlacePoint accepts for a sector.
                    String fpAllOns = prefs.getString(String.format("FP_ON%d", i),"");// FP orientation
                    if (!fpAllOns.isEmpty())
                     allFpSectorHeads.add(Integer.parseInt(fpAllOns));
                    else
                        allFpSectorHeads.add(1000);
                    String fpAllDovs = prefs.getString(String.format("FP_Dov%d", i), "");
                    if (!fpAllDovs.isEmpty())
                        allFpSectorWidths.add(Integer.parseInt(fpAllDovs));
                    else
                        allFpSectorWidths.add(-1);
                }
            }
        }
        dX = prefs.getInt("dX", 0);
        dY = prefs.getInt("dY", 0);

        // Front-line points are read in order from the FL_ keys, up to the FrLine count.
        int frLine = prefs.getInt("FrLine", 0);
        for (int i = 0; i<frLine; i++)
        {
            frLats.add(prefs.getFloat(String.format("FL_Lat%d", i), 0));
            frLngs.add(prefs.getFloat(String.format("FL_Lng%d", i), 0));
            frXs.add(prefs.getString(String.format("FL_X%d", i), ""));
            frYs.add(prefs.getString(String.format("FL_Y%d", i), ""));
        }
    }

    /**
     * Writes each point under indexed keys matching those loadPreferences reads, committing after
     * every put, then the count under the Points string. Keys above the new count are left in
     * place; loading stops at the count.
     */
    void savePoints()
    {
        prefs = getSharedPreferences(getResources().getString(R.string.Pref_FileName), MODE_PRIVATE);
        if (null == prefs) return;
        SharedPreferences.Editor ed = prefs.edit();
        if (null != ed) {
            for (int i = 0; i < names.size(); i++) {
                ed.putString(String.format("Name%d", i), names.get(i));
                ed.commit();
                ed.putString(String.format("N%d", i), numbers.get(i));
                ed.commit();
                ed.putString(String.format("X%d", i), xCoords.get(i));
                ed.commit();
                ed.putString(String.format("Z%d", i), zCoords.get(i));
                ed.commit();
                ed.putString(String.format("Y%d", i), yCoords.get(i));
                ed.commit();
                ed.putString(String.format("H%d", i), heights.get(i));
                ed.commit();
                ed.putString(String.format("F%d", i), widths.get(i));
                ed.commit();
                ed.putString(String.format("G%d", i), lengths.get(i));
                ed.commit();
                ed.putFloat(String.format("Lat%d", i), lats.get(i));
                ed.commit();
                ed.putFloat(String.format("Lng%d", i), lngs.get(i));
                ed.commit();
                ed.putInt(String.format("Hemi%d", i), hemis.get(i));
                ed.commit();
                ed.putInt(String.format("Img%d", i), imageIdsList.get(i));
                ed.commit();
            }
        }
        ed.putInt(getResources().getString(R.string.Points), names.size());
        ed.commit();
    }

    /**
     * Overwrites index i in every point list from the inputs, keeping the lists aligned.
     */
    private void updatePoint(int i, float lat, float lng)
    {
        numbers.set(i, numberInput.getText().toString().trim().replace(" ", "_"));
        names.set(i, nameInput.getText().toString().trim());
        xCoords.set(i, xInput.getText().toString());
        zCoords.set(i, nzInput.getText().toString());
        yCoords.set(i, yInput.getText().toString());
        widths.set(i, fInput.getText().toString());
        lengths.set(i, gInput.getText().toString());
        heights.set(i, heightInput.getText().toString());
        hemis.set(i, hemiSpinner.getSelectedItemPosition());
        lats.set(i, lat);
        lngs.set(i, lng);
        imageIdsList.set(i, imageSpinner.getSelectedItemPosition());
    }

    /**
     * Hands the plan view its data: X values as its y axis and Y values as its x axis, point
     * numbers as labels, the two radii and the angle offset, FP then KNP positions as extra
     * points, and the front line.
     */
    private void refreshPoints() //(данные для схемы)
    {
        planView.mode = colorScheme;
        planView.heading = heading;
        planView.context = this;
        planView.yValues = xCoords;
        planView.xValues = yCoords;
        planView.labels = numbers;
        planView.radius = rangeLimitA;
        planView.secondRadius = rangeLimitB;
        planView.angleOffset = fpDov;

        planXs = new ArrayList<String>();
        planYs = new ArrayList<String>();

        planNames = new ArrayList<String>();

        planXs.clear(); planYs.clear();

        planNames.clear();
        for (int i = 0; i < fpNames.size(); i++)
        {
            planNames.add(fpNames.get(i));
            planXs.add(fpXList.get(i));
            planYs.add(fpYList.get(i));

        }
        for (int i = 0; i < knpNames.size(); i++)
        {
            planNames.add(knpNames.get(i));
            planXs.add(knpX.get(i));
            planYs.add(knpY.get(i));

        }
        planView.extraYValues = planXs;
        planView.extraXValues = planYs;
        planView.extraLabels = planNames;

        planView.yCoords = frXs;
        planView.xCoords = frYs;

        // Same rule as sectorCount: 60 when bdu is 1, else 64.
        planView.cycleLength = (bdu==1)? 60 : 64;
        try{

            planView.invalidate();
        }catch (Exception er) {Toast.makeText(getApplicationContext(), er.toString(), Toast.LENGTH_SHORT).show();}
    }

    /**
     * Marks coordinates taken from the map in red; applyColorScheme restores the scheme colours.
     */
    public void setCoordinateColor()
    { xInput.setTextColor(Color.RED);
        yInput.setTextColor(Color.RED);
        nzInput.setTextColor(Color.RED);
    }
    /**
     * Clears the inputs, restores colours and leaves edit mode without touching stored points.
     */
    public void BtDelClicked(View view)
    {
        clearInputs();
        applyColorScheme();

        stateLabel.setText("");
        editing = false;
    }

    /**
     * Writes the lab_trg2 text and the point count into the header view at position 0, for example
     * that text followed by - 12 for twelve points.
     */
    private void  updateTitleCount() {
        TextView t2 = (TextView) ((HeaderViewListAdapter) listView.getAdapter()).getView(0,null, null);
        if (null != t2) {
            if (null != names && !names.isEmpty()) {

                t2.setText(String.format("%s - %d", getResources().getString(R.string.lab_trg2), names.size()));
            }
            else t2.setText(String.format("%s - 0", getResources().getString(R.string.lab_trg2)));
        }
    }




}
