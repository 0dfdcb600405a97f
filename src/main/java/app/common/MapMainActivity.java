/*
 * Shows stored targets, fire points (FP), KNP points and a stored reference line on one of three
 * map back ends, and lets the user read the coordinates of a tap or measure a multi-point track.
 * onCreate first creates the point lists and then loadSettings fills them from the preference
 * file. Only after that is the layout for the chosen service set up: the offline tile controller,
 * the MapBox fragment fed with the same lists, or the Google map fragment, whose onMapReady draws
 * everything through addPointMarker and its helpers. On the Google map each tap goes to
 * showCoordinateAt, which converts it to the selected grid and, in distance mode, appends it to
 * the parallel calc lists that computeSegmentDistance, showTotalDistance and drawCalcTrack read.
 * Toggling the distance checkbox recreates those lists through resetTrackState.
 */
package app.common;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import coords.ui.GaussKrugerConverter;
import coords.ui.GeoConverter;
import coords.ui.ImageToast;
import coords.ui.LabelBitmapMaker;
import coords.ui.Sk42ToWgsConverter;
import coords.ui.UtmCoordinate;

import mapbox.proxy.ProxyMapBox;

import app.navmap.MapOverlayController;

import caltaro.anote.MainActivity;
import caltaro.anote.MainTrgFire;
import caltaro.note_2s4.R;

import org.osmdroid.config.Configuration;
import org.osmdroid.views.MapView;

/**
 * Acts as its own listener for map taps, long taps, button clicks and map readiness, so all of
 * these callbacks share the fields below.
 */
public class MapMainActivity extends FragmentActivity
		implements GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, View.OnClickListener, LocationSource, OnMapReadyCallback {

	/**
	 * Set only when mapService is 4; null for every other service.
	 */
	MapOverlayController offlineMapController;
	/**
	 * Set only when mapService is 3, and given all the loaded lists before its fragment is added.
	 */
	ProxyMapBox proxyMapBox;

	/**
	 * pointCount is the number of stored targets read from preferences. firstPointIndex is -1
	 * after drawAllPoints when no point has a non-zero latitude and longitude, and onMapReady only
	 * tests whether it is non-negative.
	 */
	int pointCount, firstPointIndex;
	/**
	 * coordSystem is 0, 1 or 2, which showCoordinateAt labels WGS84, SK42 and UTM. bduDivisions is
	 * 60 or 64 and is the number of divisions in one full turn for every heading-to-degrees
	 * conversion. mapType 1, 2 and 3 pick satellite, hybrid and normal, and any other value keeps
	 * terrain. gridMode is the grid pitch in km, where 0 means no grid.
	 */
	public int validPointCount, coordSystem, mapType, gridMode, bduDivisions;
	/**
	 * fpHeading is the FP direction in dial divisions and becomes -1 when the stored FP_ON string
	 * is empty. fpDov is added directly to a bearing in degrees by drawAzimuthLines.
	 */
	public int fpHeading, fpHemi, fpDov = 0;
	public int selectedGroup;
	public boolean showAllFp, showTargetNumber, showTargetSize;

	public CheckBox onDistCheck, keepLineCheck;
	public TextView infoText;
	TextView distanceMinText;
	public String fpName, fpXText, fpZoneText, fpYText;
	String fpHeightText;
	int mapService;

	private GoogleMap googleMap;

	/**
	 * Position of the first drawn point, which onMapReady uses to centre the camera.
	 */
	float firstLat, firstLng, trackDistance;
	/**
	 * Boxed so that null marks that no FP was loaded; the MapBox setup then sends 0.0 instead.
	 */
	Float fpLat, fpLng;
	LatLng centerLatLng;
	/**
	 * The single tap marker. Each tap removes the previous one before adding a new one, and a
	 * click on its info window starts adding a new target.
	 */
	Marker currentMarker;
	/**
	 * Maps the trimmed title of each target marker to that marker; when a title repeats, the first
	 * marker stays.
	 */
	private HashMap<String, Marker> markerMap;

	SharedPreferences prefs = null;

	// Служебные списки и переменные

	public ArrayList<String> pointLabels = null, pointKeys = null;
	/**
	 * All point* lists are parallel: index i in each one belongs to the same stored target, in the
	 * order of the indexed preference keys, so they must be appended and removed together.
	 */
	public ArrayList<Float> pointLats = null, pointLngs = null;
	public ArrayList<String> pointXStrings = null, pointYStrings = null, pointZStrings = null;
	/**
	 * Target width and height, 0 when the stored string is empty. Both must be above 0 for the
	 * size text and the outline to appear.
	 */
	public ArrayList<Integer> pointWidths = null, pointHeights = null;
	public ArrayList<Integer> pointHemis = null;
	/**
	 * Icon choice per target: 1 to 7 pick a numbered marker drawable, and any other value picks
	 * the red marker.
	 */
	public ArrayList<Integer> pointImages = null;

	/**
	 * The line of the current measurement. drawCalcTrack replaces it on each change, and
	 * resetTrackState decides whether it is kept.
	 */
	Polyline trackPolyline;
	public ArrayList<String> fpNames = null;
	/**
	 * Holds at most one entry, the current FP, which loadSettings adds when Lat_FP is not -1.
	 */
	public ArrayList<Float> fpLats = null, fpLngs = null;

	public ArrayList<String> keepFpNames = null;
	public ArrayList<Float> keepFpLats = null, keepFpLngs = null;
	/**
	 * Direction and sector width for each other FP. An empty stored value becomes 1000 or -1,
	 * which keeps any sector from being drawn for that entry.
	 */
	public ArrayList<Integer> keepFpOn = null, keepFpDov = null;

	ArrayList<String> knpXStrings = null, knpYStrings = null, knpZStrings = null, knpHStrings = null;
	ArrayList<String> knpNames = null;
	ArrayList<Float> knpLats = null, knpLngs = null;
	ArrayList<Integer> knpHemis = null;
	/**
	 * Filled only when the Google map exists.
	 */
	ArrayList<Marker> knpMarkers = null;
	/**
	 * Stored reference line read from the FrLine keys; drawAllPoints draws it once and it is not
	 * changed here.
	 */
	public ArrayList<Float> trackLats = null, trackLngs = null;
	// Массивы отрезка для расчетов
	ArrayList<Integer> calcX = null, calcZ = null, calcY = null;
	/**
	 * The calc* lists are parallel per measured point. They stay null until resetCalcLists runs
	 * from resetTrackState, which the distance checkbox triggers before any point can be added.
	 */
	ArrayList<Float> calcLats = null, calcLngs = null;
	/**
	 * calcDists[i] is the distance in metres from point i-1 to point i. It is 0 for the first
	 * point and the negated error status when a solve fails, so its size keeps step with calcLats.
	 */
	ArrayList<Integer> calcHemis = null, calcDists = null;

	/**
	 * Offsets read from the dX and dY preferences and passed to every grid conversion.
	 */
	public int offsetX = 0, offsetY = 0;
	/**
	 * Range circle radii in metres, drawn around each fire point.
	 */
	public final int fp1_range = 19690, fp2_range = 9507;
	/**
	 * Last segment direction as an integer shown as two two-digit groups; for example, 4530 shows
	 * as 45-30.
	 */
	int angle_calc;
	/**
	 * Screen size in pixels. When either side is above 1300, larger icons and thicker strokes are
	 * used.
	 */
	public int screenWidth, screenHeight;
	TextView distanceText;
	LinearLayout legendLayout;
	/**
	 * Static reference to the latest instance, used for Intents and preference reads inside
	 * callbacks.
	 */
	static Context appContext;
	ImageButton deleteButton;

	/**
	 * Called after each added or removed measure point, and redraws the whole track from calcLats
	 * and calcLngs.
	 */
	public void refreshCalcTrack() {
		drawCalcTrack();

	}

	public MapMainActivity() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because Android rejects window features that are
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Screen size is read once here. It sizes the text fields below and later picks large
		// icons and strokes.
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;

		appContext = this;

		// The lists must exist before loadSettings appends to them, and loadSettings must run
		// before the switch because it sets mapService.
		initPointLists();

		loadSettings();

		validPointCount = 0;
		firstPointIndex = 0;

		try {
			// Загружаем разметку в зависимости от сервиса (Online и пр.)
			switch (mapService) {
			// Offline maps read their tiles from the OffLineMaps folder under the app storage,
			// unless a chosen atlas folder applies.
			case 4: // offline map service
				Configuration.getInstance().setOsmdroidBasePath(new File(MainActivity.storageDir + "/OffLineMaps"));

				setContentView(R.layout.content_offline_atlas);
				deleteButton = (ImageButton) findViewById(R.id.OffAtlasBtDelete);
				deleteButton.setOnClickListener(this);
				// Stays hidden until distance mode is switched on.
				deleteButton.setVisibility(View.INVISIBLE);

				onDistCheck = findViewById(R.id.OffAtlasOnDist);
				onDistCheck.setOnClickListener(this);

				keepLineCheck = findViewById(R.id.OffAtlas_KeepLine);
				keepLineCheck.setVisibility(View.INVISIBLE);
				distanceText = findViewById(R.id.OffAtlas_Dal1);
				distanceMinText = findViewById(R.id.OffAtlas_DalMin);
				infoText = findViewById(R.id.OffAtlas_lab);

				offlineMapController = new MapOverlayController(this, 2);

				offlineMapController.setMapView((MapView) findViewById(R.id.OffAtlasMapView));
				offlineMapController.setCoordinateView(infoText, coordSystem);

				String mapFolder = MainActivity.storageDir + "/OffLineMaps";
				String mapFolder1 = PreferenceManager.getDefaultSharedPreferences(this).getString("SelectedAtlasFolder", "");

				// The chosen atlas folder replaces the default only when MapFolder is not "0" and
				// SelectedAtlasFolder is not empty.
				if (!PreferenceManager.getDefaultSharedPreferences(this).getString("MapFolder", "0").equals("0")
						&& !mapFolder1.isEmpty())
					mapFolder = mapFolder1;

				offlineMapController.setTileDirectory(mapFolder);
				String atlaName = PreferenceManager.getDefaultSharedPreferences(appContext).getString("Atlas", "");
				if (!atlaName.isEmpty()) {
					// Drawing, centring and touch handling are set up only when the archive opens.
					// An empty Atlas name or a failed open leaves the map blank, but the tile
					// spinner is still set.
					if (offlineMapController.openTileArchive(mapFolder + "/" + atlaName)) {
						offlineMapController.drawAll();
						offlineMapController.centerOnFocus();
						offlineMapController.addTouchOverlay();
					}
				}

				offlineMapController.setTileSpinner((Spinner) findViewById(R.id.OffAtlas_SelectMaps));


				break;

			case 3: // mapBox
				setContentView(R.layout.content_mapbox_2);

				infoText = findViewById(R.id.mapMB2_lab);
				distanceText = findViewById(R.id.mapMB2_Dal1);
				distanceMinText = findViewById(R.id.mapMB2_DalMin);

				proxyMapBox = new ProxyMapBox();
				// Grid offsets are passed only for SK42.
				if (coordSystem == 1) proxyMapBox.setOffsets(offsetX, offsetY);

				proxyMapBox.setDisplayOptions(bduDivisions, coordSystem, MainActivity.isLargeScreen,
						infoText, showTargetNumber, showAllFp, showTargetSize, gridMode, mapType);

				proxyMapBox.setFirePosition(fpName, fpLat != null ? fpLat : 0.0,
						fpLat != null ? fpLng : 0.0, fpHeading, fpDov, fp1_range, fp2_range,
						keepFpNames, keepFpLats, keepFpLngs, keepFpOn, keepFpDov);

				// Fills the KNP lists before they are handed over. googleMap is still null here,
				// so no Google markers are created.
				loadKnpMarkers();
				proxyMapBox.setKnpPoints(knpNames, knpXStrings, knpYStrings, knpZStrings, knpHemis, knpLats, knpLngs);
				proxyMapBox.setFrontLine(trackLats, trackLngs);
				proxyMapBox.setTargets(pointLabels, pointKeys, pointXStrings, pointZStrings, pointYStrings, pointWidths, pointHeights,
							null, null, pointLats, pointLngs, pointHemis, pointImages);

				getSupportFragmentManager().beginTransaction().add(R.id.fr_MapBox2, proxyMapBox).addToBackStack(null).commit();

				break;

			default:

				// Every service value other than 3 and 4 uses the Google layout, but the map
				// itself is requested only when mapService is 0.
				setContentView(R.layout.g_map_main);
				infoText = findViewById(R.id.map_lab);

				distanceText = findViewById(R.id.map_Dal1);
				distanceMinText = findViewById(R.id.map_DalMin);
				keepLineCheck = findViewById(R.id.GoogleMap_KeepLine);
				keepLineCheck.setVisibility(View.INVISIBLE);

				keepLineCheck.setBackgroundColor(Color.argb(100, 200, 200, 200));
				keepLineCheck.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/libertine_it.ttf"));
				break;
			}

			// Shared setup for all layouts, which relies on the text views found in the branch
			// that ran.
			distanceText.setTextColor(Color.RED);
			// The info text gets 93% of the screen width and each range field 7%; for example,
			// 1080 px gives 1004 px and 75 px.
			infoText.setWidth((int) (size.x * 0.93));
			infoText.setText("");
			infoText.setTextSize(11);

			distanceText.setWidth((int) (size.x * 0.07));
			distanceText.setText("");
			distanceText.setTextColor(Color.RED);
			distanceMinText.setTextColor(Color.rgb(255, 0, 255));
			distanceMinText.setWidth((int) (size.x * 0.07));
			distanceMinText.setText("");

			this.setTitle(getString(R.string.Map));

			if (mapService == 0) {
				// Проверяем доступность GoogleMap API
				int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
				if (statusCode != ConnectionResult.SUCCESS) {
					if (GooglePlayServicesUtil.isUserRecoverableError(statusCode))
						GooglePlayServicesUtil.getErrorDialog(statusCode, this, 9757).show();
				} else {

					SupportMapFragment mapFragment = (SupportMapFragment) this.getSupportFragmentManager().findFragmentById(R.id.map);
					// onMapReady is called later on the main thread, so all Google drawing waits
					// until then.
					mapFragment.getMapAsync(this);
				}

				// These views exist only in the Google layout and are looked up whether or not the
				// map was requested.
				deleteButton = (ImageButton) findViewById(R.id.GoogleMapBtDelete);
				deleteButton.setVisibility(View.INVISIBLE);
				deleteButton.setOnClickListener(this);

				onDistCheck = findViewById(R.id.OnDistGoogle);
				legendLayout = findViewById(R.id.mapG_LMes);
				legendLayout.setBackgroundColor(Color.argb(100, 200, 200, 200));
				onDistCheck.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/libertine_it.ttf"));
				onDistCheck.setOnClickListener(this);

			}


		} catch (Exception e) {
			// Any failure during setup is only shown as a toast, and the activity stays open.
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
		}

		// Shows the two circle radii in metres as plain integers.
		distanceText.setText(String.format("%d", fp1_range));
		distanceMinText.setText(String.format("%d", fp2_range));

	}

	@Override
	public void onBackPressed() {
		// Finishes directly, so the MapBox fragment on the back stack is not popped first.
		finish();
	}

	/**
	 * Creates fresh empty lists for the targets, the current FP and the reference line, plus a new
	 * marker map.
	 */
	void initPointLists() {
		pointLabels = new ArrayList<>();
		pointKeys = new ArrayList<>();
		pointLngs = new ArrayList<>();
		pointLats = new ArrayList<>();
		pointLats.clear();
		pointLngs.clear();
		pointLabels.clear();
		pointKeys.clear();
		markerMap = new HashMap<>();

		fpNames = new ArrayList<>();
		fpLngs = new ArrayList<>();
		fpLats = new ArrayList<>();
		fpLats.clear();
		fpLngs.clear();
		fpNames.clear();

		pointXStrings = new ArrayList<>();
		pointZStrings = new ArrayList<>();
		pointYStrings = new ArrayList<>();
		pointWidths = new ArrayList<>();
		pointHeights = new ArrayList<>();
		pointXStrings.clear();
		pointZStrings.clear();
		pointYStrings.clear();
		pointWidths.clear();
		pointHeights.clear();

		pointHemis = new ArrayList<>();
		pointHemis.clear();

		pointImages = new ArrayList<>();
		pointImages.clear();

		trackLats = new ArrayList<>();
		trackLngs = new ArrayList<>();
		trackLats.clear();
		trackLngs.clear();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onClick(View arg0) {
		// The Google and offline layouts each have their own delete and distance-mode ids, and
		// only the Google ones feed the calc lists.
		switch (arg0.getId()) {
		case R.id.GoogleMapBtDelete:
			deleteLastPoint();
			break;

		case R.id.OnDistGoogle:
			// Turning distance mode on clears the info text so that the total can replace it.
			// Turning it off removes the tap marker and keeps the text only when the keep-line box
			// is ticked.
			if (onDistCheck.isChecked()) {
				deleteButton.setVisibility(View.VISIBLE);
				keepLineCheck.setVisibility(View.VISIBLE);
				infoText.setText("");
			} else {
				deleteButton.setVisibility(View.INVISIBLE);
				keepLineCheck.setVisibility(View.INVISIBLE);
				if (!keepLineCheck.isChecked()) infoText.setText("");
				if (currentMarker  != null) currentMarker.remove();
			}
			// Runs on both transitions, so every new measurement starts with empty lists.
			resetTrackState();

			break;

		case R.id.OffAtlasBtDelete:
			// The offline undo runs only when that service and its controller are present.
			if (mapService == 4 && offlineMapController != null) offlineMapController.undoMeasurePoint();
			break;

		case R.id.OffAtlasOnDist: // set track line
			if (onDistCheck.isChecked()) {
				deleteButton.setVisibility(View.VISIBLE);
				keepLineCheck.setVisibility(View.VISIBLE);
				offlineMapController.clearMeasurement();
			} else {
				deleteButton.setVisibility(View.INVISIBLE);
				keepLineCheck.setVisibility(View.INVISIBLE);
				offlineMapController.clearMeasurePoints();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Stored in the field so that the drawing helpers, which take no map argument, can use it.
		this.googleMap = googleMap;

		if (googleMap == null) {
			infoText.setText("ERROP : map loading");
		} else {

			// Only the my-location layer needs a location permission; the points, KNP markers and
			// listeners are set up without one.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				googleMap.setMyLocationEnabled(true);
			}
			// Terrain is the default, and mapType 1 to 3 override it below.
			googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);

			googleMap.setOnMapClickListener(this);
			googleMap.setOnMapLongClickListener(this);

			googleMap.setBuildingsEnabled(true);
			googleMap.setIndoorEnabled(true);
			UiSettings uiSeting = googleMap.getUiSettings();

			uiSeting.setZoomControlsEnabled(true);
			uiSeting.setCompassEnabled(true);
			uiSeting.setMapToolbarEnabled(false);

			if (mapType == 1) googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			if (mapType == 2) googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			if (mapType == 3) googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

			// Must run before the camera move, because it sets firstPointIndex, firstLat and
			// firstLng.
			drawAllPoints();

			// When a point was found, the camera jumps to zoom 15 on it and then animates out to
			// 12 over 2000 ms. Otherwise it shows (30, 30) and animates from zoom 10 out to 3.
			if (firstPointIndex >= 0) {
				centerLatLng = new LatLng(firstLat, firstLng);
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, 15));
				googleMap.animateCamera(CameraUpdateFactory.zoomTo(12), 2000, null);
			} else {
				centerLatLng = new LatLng(30, 30);
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, 10));
				googleMap.animateCamera(CameraUpdateFactory.zoomTo(3), 2000, null);
			}
		}

		// This runs even when googleMap is null; the listener registration below then uses
		// this.googleMap without a null check.
		loadKnpMarkers();

		// A click on a target marker's info window opens the target screen for that title. A click
		// on the tap marker's window opens the same screen in new-target mode, with the tap
		// converted to the active grid.
		this.googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
				try {

					// markerMap holds only target markers, so clicking a KNP or FP marker's window
					// opens nothing.
					if (MapMainActivity.this.googleMap != null && markerMap != null && markerMap.containsValue(marker)) {
						Intent MPoint = new Intent(appContext, MainTrgFire.class);
						MPoint.putExtra("TRG", marker.getTitle().trim());
						startActivity(MPoint);
					}

					if (MapMainActivity.this.googleMap != null && currentMarker != null && marker.equals(currentMarker)) {
						// Предложим добавить новую цель
						Intent MPoint = new Intent(appContext, MainTrgFire.class);
						MPoint.putExtra("NOT_PLAN_TRG", true);
						LatLng latLng = marker.getPosition();

						double lng = latLng.longitude;
						double lat = latLng.latitude;
						// Western longitudes are moved into 0..360 before conversion; for example,
						// -10 becomes 350.
						if (lng < 0) lng += 360;

						// For WGS84 and SK42 the easting is cut to its last six digits (7456789
						// becomes 456789), and the zone is sent separately as NZ.
						if (coordSystem < 2) {
							GeoConverter geoPoint = new GeoConverter(lat, lng, coordSystem != 1, offsetX, offsetY);
							geoPoint.computeCoordinates();
							MPoint.putExtra("X", String.format("%d", geoPoint.northing));
							MPoint.putExtra("Y", String.format("%d", geoPoint.easting %  1000000));
							MPoint.putExtra("NZ", String.format("%d", geoPoint.zone));
							startActivity(MPoint);
						}

						if (coordSystem == 2) {
							UtmCoordinate utmPoint = new UtmCoordinate(latLng.latitude, latLng.longitude);
							// The screen opens only if the UTM conversion succeeds. Values are
							// rounded to whole metres; for example, 4512345.6 becomes 4512346.
							if (utmPoint.fromLatLng()) {
								MPoint.putExtra("X", String.format("%d", (int) (utmPoint.northing + 0.5)));
								MPoint.putExtra("Y", String.format("%d", (int) (utmPoint.easting + 0.5)));
								MPoint.putExtra("NZ", String.format("%d", utmPoint.zone));
								MPoint.putExtra("HS", utmPoint.hemisphere);
								startActivity(MPoint);
							}
						}
					}
				} catch (Exception e) {
					// Failures here are only logged.
					Log.e("add Marker Tag", e.toString());
				}
			}
		});

	}

	private void loadSettings() {
		// All values come from the private preference file named by Pref_FileName. A parse failure
		// stops loading at that point and shows a toast, leaving the remaining fields at their
		// defaults.
		prefs = getSharedPreferences(getResources().getString(R.string.Pref_FileName), MODE_PRIVATE);
		try {
			mapService = prefs.getInt("MapService", 0);
			mapType = prefs.getInt(getResources().getString(R.string.MapPref), 0);
			pointCount = prefs.getInt(getResources().getString(R.string.Points), 0);
			// Defaults when keys are missing: the Google service, terrain, no targets, SK42 and no
			// grid.
			coordSystem = prefs.getInt("SysKrd", 1);
			gridMode = prefs.getInt("MapGrid", 0);

			// A BDU value of 1 selects a 60-division dial; any other value selects 64.
			if (prefs.getInt(getResources().getString(R.string.PrefBDU), 0) == 1)
				bduDivisions = 60;
			else
				bduDivisions = 64;


			// Each target i is read from keys with the suffix i, such as Name0, Lat0 and X0.
			// Missing values become empty strings or 0, and each index appends one value to each
			// point list in the same order.
			for (int index = 0; index < pointCount; index++) {
				pointLabels.add(prefs.getString(String.format("Name%d", index), ""));

				pointLats.add(prefs.getFloat(String.format("Lat%d", index), 0));
				pointLngs.add(prefs.getFloat(String.format("Lng%d", index), 0));

				pointKeys.add(prefs.getString(String.format("N%d", index), ""));
				pointXStrings.add(prefs.getString(String.format("X%d", index), ""));
				pointZStrings.add(prefs.getString(String.format("Z%d", index), ""));
				pointYStrings.add(prefs.getString(String.format("Y%d", index), ""));
				String widthString = prefs.getString(String.format("F%d", index), "");
				// An empty width or height becomes 0; a non-numeric one throws and ends loading.
				if (widthString.length() > 0) {
					pointWidths.add(Integer.parseInt(widthString));
				} else {
					pointWidths.add(0);
				}

				String heightString = prefs.getString(String.format("G%d", index), "");
				if (heightString.length() > 0) {
					pointHeights.add(Integer.parseInt(heightString));
				} else {
					pointHeights.add(0);
				}
				pointHemis.add(prefs.getInt(String.format("Hemi%d", index), 0));
				pointImages.add(prefs.getInt(String.format("Img%d", index), 0));
			}

			fpZoneText = fpYText = fpXText = fpHeightText = "";

			// A stored latitude of -1 means no FP is set. A missing key reads as 0 and still adds
			// an entry, which drawAllPoints then skips as unplaced.
			if (prefs.getFloat("Lat_FP", 0) != -1) {
				fpXText = prefs.getString("FP_X", "");
				fpZoneText = prefs.getString("FP_NZ", "");
				fpYText = prefs.getString("FP_Y", "");
				fpHeightText = prefs.getString("FP_H", "");

				fpNames.add(getResources().getString(R.string.FP_1));
				fpLats.add(prefs.getFloat("Lat_FP", 0));
				fpLngs.add(prefs.getFloat("Lng_FP", 0));

				fpLat = prefs.getFloat("Lat_FP", 0);
				fpLng = prefs.getFloat("Lng_FP", 0);
				// -1 means no direction is set. The sector outline is drawn only when fpHeading
				// is in 0..bduDivisions-1.
				fpHeading = -1;
				if (prefs.getString("FP_ON", "").length() > 0)
					fpHeading = Integer.parseInt(prefs.getString("FP_ON", ""));

				fpHemi = prefs.getInt("FP_Hemi", 0);
				fpName = prefs.getString("FP_NAME", "");
			}

			String fpDovString = "";
			fpDov = 0;
			fpDovString = prefs.getString("FP_DOV", "");
			// A blank FP_DOV leaves the sector width at 0.
			if (fpDovString.trim().length() > 0) fpDov = Integer.parseInt(fpDovString);

			showTargetSize =  prefs.getBoolean("ShowTrgSize", true);
			showAllFp =  prefs.getBoolean("bShowAllFP", false);

			keepFpNames = new ArrayList<>();
			keepFpLats = new ArrayList<>();
			keepFpLngs = new ArrayList<>();
			keepFpOn = new ArrayList<>();
			keepFpDov = new ArrayList<>();
			keepFpNames.clear();
			keepFpLats.clear();
			keepFpLngs.clear();

			// Other saved FPs are read only when showing all FPs is switched on.
			if (showAllFp) {

				int keepFpCount = prefs.getInt("Keep_FP", 0);
				for (int index = 0; index < keepFpCount; index++) {
					// An entry whose X and Y both equal the current FP's is skipped so that it is
					// not drawn twice; a difference in either value keeps it.
					if (!fpXText.equals(prefs.getString(String.format("FP_X%d", index), ""))
							|| !fpYText.equals(prefs.getString(String.format("FP_Y%d", index), ""))) {
						keepFpNames.add(prefs.getString(String.format("FP_Name%d", index), ""));
						keepFpLats.add(prefs.getFloat(String.format("FP_Lat%d", index), 0));
						keepFpLngs.add(prefs.getFloat(String.format("FP_Lng%d", index), 0));

						// An empty direction becomes 1000 and an empty sector width -1. Both fall
						// outside what addPointMarker accepts for a sector, so such an entry gets
						// a marker but no lines.
						String FP_ON = prefs.getString(String.format("FP_ON%d", index), "");
						if (!FP_ON.isEmpty())
							keepFpOn.add(Integer.parseInt(FP_ON));
						else
							keepFpOn.add(1000);
						FP_ON = prefs.getString(String.format("FP_Dov%d", index), "");
						if (!FP_ON.isEmpty())
							keepFpDov.add(Integer.parseInt(FP_ON));
						else
							keepFpDov.add(-1);
					}
				}
			}

			offsetX = prefs.getInt("dX", 0);
			offsetY = prefs.getInt("dY", 0);

			// Reference line points are read in key order from FL_Lat%d and FL_Lng%d.
			int count = prefs.getInt("FrLine", 0);
			for (int index = 0; index < count; index++) {
				trackLats.add(prefs.getFloat(String.format("FL_Lat%d", index), 0));
				trackLngs.add(prefs.getFloat(String.format("FL_Lng%d", index), 0));
			}

			showTargetNumber =  prefs.getBoolean("ShowTrgNum", false);

		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Reloads the KNP lists from preferences and, when the Google map is ready, adds a marker for
	 * each one.
	 */
	void loadKnpMarkers() {
		// Re-reads the preference file on each call.
		prefs = getSharedPreferences(getResources().getString(R.string.Pref_FileName), MODE_PRIVATE);
		// Every KNP list is replaced rather than appended to, so repeated calls do not duplicate
		// entries.
		knpMarkers = new ArrayList<Marker>();
		knpNames = new ArrayList<String>();
		knpXStrings = new ArrayList<String>();
		knpYStrings = new ArrayList<String>();
		knpHStrings = new ArrayList<String>();
		knpZStrings = new ArrayList<String>();
		knpLngs = new ArrayList<Float>();
		knpLats = new ArrayList<Float>();
		knpHemis = new ArrayList<Integer>();

		knpMarkers.clear();
		knpNames.clear();
		knpXStrings.clear();
		knpYStrings.clear();
		knpHStrings.clear();
		knpZStrings.clear();
		knpLngs.clear();
		knpLats.clear();
		knpHemis.clear();

		int count = prefs.getInt("Keep_KNP", 0);
		for (int index = 0; index < count; index++) {
			knpNames.add(prefs.getString(String.format("KNP_NAME%d", index), ""));
			knpXStrings.add(prefs.getString(String.format("KNP_X%d", index), ""));
			knpZStrings.add(prefs.getString(String.format("KNP_Z%d", index), ""));
			knpYStrings.add(prefs.getString(String.format("KNP_Y%d", index), ""));
			knpHStrings.add(prefs.getString(String.format("KNP_H%d", index), ""));
			knpLats.add(prefs.getFloat(String.format("Lat_KNP%d", index), 0));
			knpLngs.add(prefs.getFloat(String.format("Lng_KNP%d", index), 0));
			knpHemis.add(prefs.getInt(String.format("KNP_Hemi%d", index), 0));
			// Without a Google map, as in the MapBox case, only the lists are filled.
			if (googleMap == null) continue;

			LatLng knpPointLatLng = new LatLng(prefs.getFloat(String.format("Lat_KNP%d", index), 0),
					prefs.getFloat(String.format("Lng_KNP%d", index), 0));
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(knpPointLatLng);
			// The marker title is the 1-based position (the first KNP shows 1), and its name is
			// the snippet.
			markerOptions.title(String.format("%d", index + 1));
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.knp_marker));
			markerOptions.snippet(knpNames.get(index));
			markerOptions.alpha(0.8f);

			Marker gMapMarkerKnp = googleMap.addMarker(markerOptions);
			knpMarkers.add(gMapMarkerKnp);
		}
	}

	void drawAllPoints() {
		// Resets the first-point trackers. firstPointIndex stays -1 if every stored point has a
		// zero latitude or longitude.
		validPointCount = 0;
		firstPointIndex = -1;
		firstLng = 0;
		firstLat = 0;

		// Рисуем линию контрольного прибора
		if (trackLats.size() > 1) {
			// The array is sized for every stored point; only the index points placed (zero entries
			// skipped) go to the line.
			LatLng flPoints[] = new LatLng[trackLats.size()];
			int index = 0;
			for (int i = 0; i < trackLats.size(); i++) {
				if (trackLats.get(i) != 0 && trackLngs.get(i) != 0) {
					LatLng latLngPoint = new LatLng(trackLats.get(i), trackLngs.get(i));
					flPoints[index] = latLngPoint;
					index++;
				}
			}
			// The line is light over satellite and hybrid maps and dark over the others.
			if (mapType == 1 || mapType == 2)
				googleMap.addPolyline(new PolylineOptions().add(Arrays.copyOf(flPoints, index)).width(6).color(Color.argb(140, 250, 250, 250)));
			else
				googleMap.addPolyline(new PolylineOptions().add(Arrays.copyOf(flPoints, index)).width(6).color(Color.argb(100, 20, 20, 20)));
		}

		// Рисуем цели
		for (int index = 0; index < pointKeys.size(); index++) {
			// A zero latitude or longitude counts as not placed and is skipped. The first placed
			// point across all three groups becomes the camera centre.
			if (pointLats.get(index) != 0 && pointLngs.get(index) != 0) {
				validPointCount++;
				if (firstPointIndex == -1) {
					firstPointIndex = index;
					firstLat = pointLats.get(index);
					firstLng = pointLngs.get(index);
				}
				LatLng latLngPoint = new LatLng(pointLats.get(index), pointLngs.get(index));
				addPointMarker(latLngPoint, pointKeys.get(index), pointLabels.get(index), 0, index);
			}
		}

		// Рисуем положения контрольного прибора
		for (int index = 0; index < fpNames.size(); index++) {
			if (fpLats.get(index) != 0 && fpLngs.get(index) != 0) {
				validPointCount++;
				if (firstPointIndex == -1) {
					firstPointIndex = index;
					firstLat = fpLats.get(index);
					firstLng = fpLngs.get(index);
				}
				LatLng latLngFp = new LatLng(fpLats.get(index), fpLngs.get(index));
				String fp1GoogleMark = "";
				int fp1TypeForMAp=2; //KP
				// Only the entry named FP_1 is drawn as the current FP (type 1, labelled with
				// fpName); any other entry is drawn as type 2.
				if (fpNames.get(index).equals(getResources().getString(R.string.FP_1))) {
					fp1GoogleMark = fpName;
					fp1TypeForMAp = 1; //FP Current
				}
				addPointMarker(latLngFp, fpNames.get(index), fp1GoogleMark, fp1TypeForMAp, 0);
			}
		}

		// Рисуем другие КП
		if (showAllFp) {
			for (int index = 0; index < keepFpNames.size(); index++) {
				if (keepFpLats.get(index) != 0 && keepFpLngs.get(index) != 0) {
					validPointCount++;
					if (firstPointIndex == -1) {
						firstPointIndex = index;
						firstLat = keepFpLats.get(index);
						firstLng = keepFpLngs.get(index);
					}
					LatLng latLngFp = new LatLng(keepFpLats.get(index), keepFpLngs.get(index));
					// Other FPs pass their list index so that addPointMarker can read their
					// direction and sector width.
					addPointMarker(latLngFp, keepFpNames.get(index), "", 3, index);
				}
			}
		}
	}

	/**
	 * type selects the kind of marker: 0 target, 1 current FP, 2 KNP icon, 3 other FP. pointIndex
	 * indexes the point lists for type 0 and the keepFp lists for type 3, and is not read for the
	 * other types.
	 */
	private void addPointMarker(LatLng latLngPoint, String markerTag, String pointName, int type, int pointIndex) {
		float strokeWidth = 2.0f;
		// Strokes are thicker when either screen side is above 1300 px.
		if (screenWidth > 1300 || screenHeight > 1300) strokeWidth = 3.0f;
		MarkerOptions markerOptions = new MarkerOptions();

		markerOptions.position(latLngPoint);
		markerOptions.title(markerTag);

		switch (type) {
		case 0:
			// The size text and outline need both dimensions above 0; for example, 100 and 50 give
			// the snippet "name  100x50".
			if (pointWidths.get(pointIndex) > 0 && pointHeights.get(pointIndex) > 0) {
				markerOptions.snippet(pointName + "  " + String.format("%d", pointWidths.get(pointIndex))
						+ "x" + String.format("%d", pointHeights.get(pointIndex)));
				// Рисуем контур цели
				if (showTargetSize && fpHeading < bduDivisions && fpHeading >= 0) {
					drawSectorPolygon(pointIndex);
				}
			} else {
				markerOptions.snippet(pointName);
			}
			if (!showTargetNumber)
				markerOptions.alpha(0.45f);

			break;
		case 1:
			markerOptions.snippet(pointName);
			break;
		default:
			markerOptions.snippet(pointName);
			break;
		} // switch - тип обекта

		// рисуем маркер типо целей
		if (type == 0) {
			// With numbers switched on, the icon is a generated label bitmap scaled to 60% (100x40
			// px becomes 60x24). A null bitmap falls back to marker1.
			if (showTargetNumber) {
				LabelBitmapMaker marker = new LabelBitmapMaker(this, pointKeys.get(pointIndex),
						pointImages.get(pointIndex));
				Bitmap bmp = marker.createBitmap();
				if (bmp != null) {
					bmp = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * 0.6), (int) (bmp.getHeight() * 0.6),
							true);
					markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bmp));
				} else {
					markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker1));
				}

			} else {
				BitmapDescriptor markerIcon;
				switch (pointImages.get(pointIndex)) {
				case 7:
					markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.marker7);
					break;
				case 6:
					markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.marker6);
					break;

				case 5:
					markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.marker5);
					break;

				case 4:
					markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.marker4);
					break;

				case 3:
					markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.marker3);
					break;

				case 2:
					markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.marker2);
					break;
				case 1:
					markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.marker1);
					break;
				default:
					markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.redmarker);
				}
				markerOptions.icon(markerIcon);
				markerOptions.alpha(0.75f);
			}
		}

		// FP устанавливаем угол и фон азимутального круга
		if (type == 1) {
			// Turns the icon to the heading in degrees; heading 15 on a 60-division dial gives
			// 15/60*360 = 90.
			markerOptions.rotation((int) ((((float) fpHeading / (float) bduDivisions) * 360)));

			if (screenWidth > 1300 || screenHeight > 1300) {
				markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.fp_marker2));
			} else {
				markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.fp_marker));
			}

			// Draws two range circles around the current FP: red at fp1_range and magenta at
			// fp2_range.
			googleMap.addCircle(new CircleOptions().center(new LatLng(latLngPoint.latitude, latLngPoint.longitude))
					.radius(fp1_range)
					.strokeColor(Color.argb(200, 255, 0, 0)).strokeWidth(strokeWidth));

			googleMap.addCircle(new CircleOptions().center(new LatLng(latLngPoint.latitude, latLngPoint.longitude))
					.radius(fp2_range)
					.strokeColor(Color.argb(200, 255, 0, 255)).strokeWidth(strokeWidth));

			distanceText.setText(String.format("%d", fp1_range));
			distanceMinText.setText(String.format("%d", fp2_range));

			// Sector lines and the grid are drawn only for the current FP, and the grid uses a
			// fixed 20000 m extent.
			drawAzimuthLines(googleMap, bduDivisions, fp1_range, fpDov, fpHeading, latLngPoint, strokeWidth, true);
			drawGridLines(fpHeading, 20000, fpXText, fpZoneText, fpYText, fpHemi,
					coordSystem, gridMode, mapType, googleMap);
		}

		if (type == 2) {
			if (screenWidth > 1300 || screenHeight > 1300) {
				markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.knp_marker2));
			} else {
				markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.knp_marker));
			}
		}

		// Other FP
		if (type == 3) {
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.fp_marker_add));
			SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			// Range circles and sectors for other FPs are switched by the default shared
			// preferences, not by the app preference file used elsewhere.
			if (defaultPrefs.getBoolean("ShowRangeAllFP", false)) {

				float rangeStrokeWidth;
				if (screenWidth > 1300 || screenHeight > 1300) rangeStrokeWidth = 2.0f;
				else rangeStrokeWidth = 1.5f;

				googleMap.addCircle(new CircleOptions().center(new LatLng(latLngPoint.latitude, latLngPoint.longitude))
						.radius(fp1_range).strokeColor(Color.argb(120, 255, 0, 0)).strokeWidth(rangeStrokeWidth));

				googleMap.addCircle(new CircleOptions().center(new LatLng(latLngPoint.latitude, latLngPoint.longitude))
						.radius(fp2_range).strokeColor(Color.argb(120, 255, 0, 255)).strokeWidth(rangeStrokeWidth));
			}

			// Starts from the current FP heading, and is replaced by the entry's own direction
			// only when its sector is drawn.
			markerOptions.rotation((int) ((((float) fpHeading / (float) bduDivisions) * 360)));
			if (defaultPrefs.getBoolean("ShowSectorAllFP", false)) {
				// The entry's direction must lie in 0..bduDivisions and its width must be above 0,
				// so the 1000 and -1 values draw nothing.
				if (fpHeading < bduDivisions && keepFpOn.get(pointIndex) >= 0
						&& keepFpOn.get(pointIndex) <= bduDivisions && keepFpDov.get(pointIndex) > 0) {
					drawAzimuthLines(googleMap, bduDivisions, fp1_range, keepFpDov.get(pointIndex), keepFpOn.get(pointIndex),
							latLngPoint, strokeWidth, false);
					markerOptions.rotation((int) ((((float) keepFpOn.get(pointIndex) / (float) bduDivisions) * 360)));
				}
			}
		}

		Marker currentMarker1;
		// Only target markers are registered in markerMap, which the info-window listener uses to
		// tell them apart. A failure here is logged and not shown.
		if (type == 0) {
			try {
				currentMarker1 = googleMap.addMarker(markerOptions);
				if (markerMap != null && !markerMap.containsKey(markerTag.trim())) {
					markerMap.put(markerTag.trim(), currentMarker1);
				}
			} catch (Exception ex) {
				Log.e("add Marker Tag", ex.toString());
			}
		} else {
			currentMarker1 = googleMap.addMarker(markerOptions);
		}
	}

	/**
	 * Draws the direction line and two edge lines at ±DovUgol degrees. Each line runs 1.4 times
	 * the range from the point. For example, 19690 m gives about 27566 m. mainFp selects a more
	 * opaque colour and the full stroke width. A direction outside 0..DovDeleni (-1 or 1000: none
	 * set) draws nothing.
	 */
	public static void drawAzimuthLines(GoogleMap googleMap, int DovDeleni, int DovRange, int DovUgol, int DovDirect,
										LatLng latLngFp, float strokeWidth, boolean mainFp) {
		if (DovDirect < 0 || DovDirect > DovDeleni) return;
		int transp = 120;
		// Other FPs use alpha 120 and 90% of the stroke width; the main FP uses alpha 200.
		if (mainFp) transp = 200;

		else strokeWidth = (float) (strokeWidth * 0.9);
		double carnerRange = DovRange * 1.4f;

		// Converts the direction to degrees; for example, 15 of 60 divisions gives 90.
		double DirectAngle = 360 * ((double) DovDirect / (double) DovDeleni);

		// computeOffset moves the given distance along a bearing on a sphere, so each line ends
		// carnerRange metres from the point.
		LatLng DirectCnrPoint = SphericalUtil.computeOffset(latLngFp, carnerRange, DirectAngle);
		googleMap.addPolyline(new PolylineOptions().add(latLngFp, DirectCnrPoint).width(strokeWidth)
				.color(Color.argb(transp, 0, 0, 255)));

		double DirectRef = DovUgol;

		// Edge bearings are wrapped into 0..360. With 90 and a width of 30 the edges are at 120
		// and 60, and with 350 the first edge wraps to 20.
		DirectRef = DirectAngle + DirectRef;
		if (DirectRef >= 360) DirectRef -= 360;
		DirectRef = DirectRef < 0 ? DirectRef += 360 : DirectRef;

		DirectCnrPoint = SphericalUtil.computeOffset(latLngFp, carnerRange, DirectRef);
		googleMap.addPolyline(new PolylineOptions().add(latLngFp, DirectCnrPoint).width(strokeWidth)
				.color(Color.argb(transp, 255, 255, 0)));

		// For the other edge, 10 minus 30 gives -20, which wraps to 340.
		DirectRef = DirectAngle - DovUgol;
		if (DirectRef >= 360) DirectRef -= 360;

		DirectRef = DirectRef < 0 ? DirectRef += 360 : DirectRef;

		DirectCnrPoint = SphericalUtil.computeOffset(latLngFp, carnerRange, DirectRef);
		googleMap.addPolyline(new PolylineOptions().add(latLngFp, DirectCnrPoint).width(strokeWidth)
				.color(Color.argb(transp, 255, 255, 0)));

	}

	/**
	 * Draws a four-corner outline around a target, turned to the fire point's direction. Corners
	 * lie half a diagonal from the centre at ±atan(width/height) around the direction and around the
	 * direction minus half the dial.
	 */
	private void drawSectorPolygon(int pointIndex) {

		double width = pointWidths.get(pointIndex);
		double height = pointHeights.get(pointIndex);

		if (width == 0 || height == 0) return;

		try {
			LatLng TargetCentr = new LatLng(pointLats.get(pointIndex), pointLngs.get(pointIndex));
			// Half the diagonal, truncated to whole metres twice: 100 by 50 gives sqrt(12500) =
			// 111.8, then 111, then 55.
			double diagonal = (int) (Math.sqrt((width * width) + (height * height)));

			diagonal = (int) diagonal / 2;
			// Converts the half corner angle to degrees: atan(100/50) = 1.107 rad = 63.43.
			double halfAngle = (float) width / (float) height;

			halfAngle = Math.atan(halfAngle);
			halfAngle = (halfAngle / (Math.PI * 2)) * 360.0;

			// The front corners sit at the heading plus and minus halfAngle. Heading 15 of 60
			// gives 90, so p1 is at 26.57 and p2 at 153.43.
			double angle = 360 * ((float) fpHeading) / bduDivisions;
			angle = angle - halfAngle;
			angle = angle < 0 ? angle += 360 : angle;

			LatLng p1 = SphericalUtil.computeOffset(TargetCentr, diagonal, angle);

			angle = 360 * ((float) fpHeading) / bduDivisions;
			angle = angle + halfAngle;
			angle = angle >= 360 ? angle - 360 : angle;

			LatLng p2 = SphericalUtil.computeOffset(TargetCentr, diagonal, angle);

			// The back corners use the reverse direction, the heading minus half the dial:
			// (15-30)/60*360 = -90. So p3 is at -153.43, wrapped to 206.57, and p4 at -26.57,
			// wrapped to 333.43.
			angle = 360 * ((float) (fpHeading - (bduDivisions / 2))) / bduDivisions;
			angle = angle - halfAngle;

			angle = angle < 0 ? angle += 360 : angle;

			LatLng p3 = SphericalUtil.computeOffset(TargetCentr, diagonal, angle);

			angle = 360 * ((float) (fpHeading - (bduDivisions / 2))) / bduDivisions;
			angle = angle + halfAngle;

			if (angle > 360)
				angle = angle - 360;
			else
				angle = angle < 0 ? angle += 360 : angle;

			LatLng p4 = SphericalUtil.computeOffset(TargetCentr, diagonal, angle);

			// The polygon is closed by repeating p1, and its fill is lighter over satellite and
			// hybrid maps.
			if (mapType == 1 || mapType == 2) {
				googleMap.addPolygon(new PolygonOptions().add(p1, p2, p3, p4, p1)
						.strokeColor(Color.WHITE).strokeWidth(2).fillColor(Color.argb(64, 220, 220, 220)));
			} else {
				googleMap.addPolygon(new PolygonOptions().add(p1, p2, p3, p4, p1)
						.strokeColor(Color.WHITE).strokeWidth(2).fillColor(Color.argb(100, 220, 220, 220)));
			}
		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	// Showing coordinate of click point
	public void onMapLongClick(LatLng latLng) {
		showCoordinateAt(latLng);
	}

	@Override
	// Showing coordinate of click point
	public void onMapClick(LatLng latLng) {
		// A short tap and a long tap do the same thing.
		showCoordinateAt(latLng);
	}

	/**
	 * Handles every Google map tap. It converts the tap to the selected grid and moves the tap
	 * marker there, then either shows the coordinates for two seconds or, in distance mode, adds
	 * the point to the measurement.
	 */
	private void showCoordinateAt(LatLng latLng) {
		String coordSysName = "";
		if (coordSystem == 0) coordSysName = getResources().getString(R.string.WGS84);
		if (coordSystem == 1) coordSysName = getResources().getString(R.string.SK42_short);
		if (coordSystem == 2) coordSysName = getResources().getString(R.string.UTM);

		// WGS84 and SK42 both go through GeoConverter, and the wgs84 flag is true for every value
		// except 1.
		if (coordSystem < 2) {
			boolean wgs84 = false;
			if (coordSystem != 1) wgs84 = true;

			double lat = latLng.latitude;
			double lng = latLng.longitude;
			if (lng < 0) lng += 360;

			GeoConverter geoPoint = new GeoConverter(lat, lng, wgs84, offsetX, offsetY);
			geoPoint.computeCoordinates();

			if (currentMarker  != null) currentMarker.remove();
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(latLng);
			// The title pads the northing to 7 digits, the zone to 2 and the easting to 6. For
			// example, 5432100, zone 7 and 7456789 print as 5432100, 07 and 456789.
			markerOptions.title(String.format("%s%07d  %s %02d %06d",
					getResources().getString(R.string.lab_X), geoPoint.northing,
					getResources().getString(R.string.lab_Y), geoPoint.zone,
					geoPoint.easting % 1000000));
			markerOptions.snippet(String.format("%s:%06f   %s:%06f",
					getResources().getString(R.string.Lat), geoPoint.sk42Latitude,
					getResources().getString(R.string.Lng), geoPoint.sk42Longitude));
			Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.curr_place);
			if (bm != null) {
				bm = Bitmap.createScaledBitmap(bm, (int) (bm.getWidth() * 1.25), (int) (bm.getHeight() * 1.25), true);
				markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bm));
			}
			markerOptions.alpha(0.6f);
			currentMarker  = googleMap.addMarker(markerOptions);

			if (!onDistCheck.isChecked()) {
				infoText.setText(String.format("%s X:%07d Y: %02d %06d", coordSysName,
						geoPoint.northing, geoPoint.zone, geoPoint.easting % 1000000) +
						System.getProperty("line.separator") + String
								.format("%s:%06f   %s:%06f", getResources().getString(R.string.Lat),
										geoPoint.sk42Latitude, getResources().getString(R.string.Lng), geoPoint.sk42Longitude));
				// The info window opens now and hideMarkerRunnable closes it 2000 ms later; the
				// marker itself stays.
				currentMarker.showInfoWindow();
				(new Handler()).postDelayed(hideMarkerRunnable, 2000);
			} else {
				// Appends the point to every calc list, then refreshes the track, the segment and
				// the total in that order. computeSegmentDistance must run before
				// showTotalDistance so that calcDists already has an entry for the new point; the
				// hemisphere is 0 for non-UTM grids.
				calcX.add(geoPoint.northing);
				calcZ.add(geoPoint.zone);
				calcY.add(geoPoint.easting % 1000000);
				calcLats.add((float) latLng.latitude);
				calcLngs.add((float) latLng.longitude);
				calcHemis.add(0);
				refreshCalcTrack();
				computeSegmentDistance();
				showTotalDistance();
			}

		}

		if (coordSystem == 2) {
			UtmCoordinate utmPoint = new UtmCoordinate(latLng.latitude, latLng.longitude);

			if (utmPoint.fromLatLng()) {
				if (!onDistCheck.isChecked()) {
					infoText.setText(String.format("UTM  N:%07d  E:%06d  %02d%s",
							(int) (utmPoint.northing + 0.5),
							(int) (utmPoint.easting + 0.5), utmPoint.zone, utmPoint.hemisphereLetter) +
							System.getProperty("line.separator") +
							String.format("%s:%06f   %s:%06f", getResources().getString(R.string.Lat),
									latLng.latitude, getResources().getString(R.string.Lng), latLng.longitude));
				} else {
					// The rounded UTM values and the hemisphere go into the measurement, and a
					// failed conversion adds nothing.
					calcX.add((int) (utmPoint.northing + 0.5));
					calcZ.add(utmPoint.zone);
					calcY.add((int) (utmPoint.easting + 0.5));
					calcLats.add((float) latLng.latitude);
					calcLngs.add((float) latLng.longitude);
					calcHemis.add(utmPoint.hemisphere);
					refreshCalcTrack();
					computeSegmentDistance();
					showTotalDistance();
				}
			}

			// The tap marker is replaced even when the conversion fails.
			if (currentMarker != null) {
				currentMarker.remove();
			}

			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(latLng);
			markerOptions.title(String.format("UTM  N:%07d    E:%06d  %02d%s  ", (int) (utmPoint.northing + 0.5),
					(int) (utmPoint.easting + 0.5), utmPoint.zone, utmPoint.hemisphereLetter));
			markerOptions.snippet(String.format("%s:%06f   %s:%06f", getResources().getString(R.string.Lat), latLng.latitude,
					getResources().getString(R.string.Lng), latLng.longitude));
			Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.curr_place);
			if (bm != null) {
				bm = Bitmap.createScaledBitmap(bm, (int) (bm.getWidth() * 1.25), (int) (bm.getHeight() * 1.25), true);
				markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bm));
			}
			markerOptions.alpha(0.6f);

			currentMarker = googleMap.addMarker(markerOptions);

			// In distance mode the info window stays closed, so the total in infoText is what the
			// user sees.
			if (!onDistCheck.isChecked()) {
				currentMarker.showInfoWindow();
				(new Handler()).postDelayed(hideMarkerRunnable, 2000);
			}
		}
	}

	/**
	 * Hides only the info window of whichever marker is current when it runs.
	 */
	Runnable hideMarkerRunnable = new Runnable() {
		@Override
		public void run() {
			if (currentMarker  != null) currentMarker .hideInfoWindow();
		}

	};

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
	}

	@Override
	public void deactivate() {
	}


	/**
	 * Removes the newest point from every calc list at the same index and always keeps the first
	 * point. angle_calc keeps the last computed direction.
	 */
	private void deleteLastPoint() {
		if (calcLats.size() > 1) {
			int lastIndex = calcLats.size() - 1;
			calcX.remove(lastIndex);
			calcZ.remove(lastIndex);
			calcY.remove(lastIndex);
			calcLats.remove(lastIndex);
			calcLngs.remove(lastIndex);
			calcHemis.remove(lastIndex);
			calcDists.remove(lastIndex);
			refreshCalcTrack();
			showTotalDistance();
		}
	}

	/**
	 * Starts a new measurement with empty lists that stay aligned by index.
	 */
	private void resetCalcLists() {
		calcX = new ArrayList<>();
		calcZ = new ArrayList<>();
		calcY = new ArrayList<>();
		calcLats = new ArrayList<>();
		calcLngs = new ArrayList<>();
		calcHemis = new ArrayList<>();
		calcDists = new ArrayList<>();
		calcX.clear();
		calcZ.clear();
		calcY.clear();
		calcLats.clear();
		calcLngs.clear();
		calcHemis.clear();
		calcDists.clear();
	}

	/**
	 * gridPitchKm may only be 1 or 2; other values draw nothing. For a 20000 m extent the grid has
	 * gridRange + 1 lines each way: 41 at 1 km and 21 at 2 km. Lines start at the fire point's X/Y
	 * rounded to the nearest kilometre and run in the quadrant that the direction heading falls in.
	 * The heading thresholds (8, 23, 38, 53) assume a 60-division dial.
	 */
	private void drawGridLines(int heading, int gridSize, String xStr, String nzStr, String yStr,
									int hemiType, int coordMode, int gridPitchKm, int mapMode, GoogleMap map) {
		if (gridPitchKm == 0 || gridPitchKm > 2) return;

		// The line interval in metres, either 1000 or 2000.
		final int currentGridInterval = 1000 * gridPitchKm;
		final int colorDark = Color.argb(160, 0, 0, 0);
		final int colorLight = Color.argb(120, 240, 240, 240);
		// The number of steps across twice the extent: 20000*2/1000 = 40 or 20000*2/2000 = 20.
		// Either way the grid spans 40 km.
		final int gridRange = gridSize * 2 / currentGridInterval;
		// Each row holds two segments, [0] to [1] and [2] to [3].
		LatLng[][] gridLines = new LatLng[gridRange + 1][4];
		int gridPointX, gridPointY;

		try {
			// The FP X, zone and Y come from the stored strings. An empty or non-numeric value
			// throws, and only a toast is shown.
			int fpX = Integer.parseInt(xStr);
			int fpNz = Integer.parseInt(nzStr);
			int fpY = Integer.parseInt(yStr);

			// Rounds to the nearest kilometre; for example, 5432600 gives (5432600+500)/1000 =
			// 5433.
			double rounding = 500.0;
			int gridCenterX_km = (int) ((fpX + rounding) / 1000.0);
			int gridCenterY_km = (int) ((fpY + rounding) / 1000.0);
			if (gridPitchKm == 2) {
				// A 2 km grid starts on an even kilometre.
				if ((gridCenterX_km % 2) == 1) {
					gridCenterX_km -= 1;
				}
				if ((gridCenterY_km % 2) == 1) {
					gridCenterY_km -= 1;
				}
			}

			gridPointX = gridCenterX_km * 1000;
			gridPointY = gridCenterY_km * 1000;

			// For headings 8 to 22, X runs 20 km on each side of the point. Y runs from one
			// interval below it to 40 km beyond that, so with a 1 km pitch from Y-1000 to Y+39000.
			if (heading >= 8 && heading < 23) {
				final int gridPointX0 = gridPointX;

				gridPointX = gridPointX0 + (gridRange / 2 * currentGridInterval);
				gridPointY -= currentGridInterval;
				for (int i = 0; i < gridRange + 1; i++) {
					gridLines[i][0] = toLatLng(coordMode, gridPointX - (i * currentGridInterval), fpNz,
							gridPointY, hemiType);
					gridLines[i][1] = toLatLng(coordMode, gridPointX - (i * currentGridInterval),
							fpNz, gridPointY + (gridRange * currentGridInterval), hemiType);
					gridLines[i][2] = toLatLng(coordMode, gridPointX, fpNz, gridPointY + (i * currentGridInterval), hemiType);
					gridLines[i][3] = toLatLng(coordMode, gridPointX - (gridRange * currentGridInterval), fpNz,
							gridPointY + (i * currentGridInterval), hemiType);
				}
			}

			// For headings 23 to 37, Y runs 20 km on each side, and X runs from one interval above
			// the point down 40 km.
			if (heading >= 23 && heading < 38) {
				final int gridPointX1 = gridPointX + currentGridInterval;
				final int gridPointY1 = gridPointY + (gridRange / 2 * currentGridInterval);

				for (int i = 0; i < gridRange + 1; i++) {
					gridLines[i][0] = toLatLng(coordMode, gridPointX1, fpNz, gridPointY1 - (i * currentGridInterval),
							hemiType);
					gridLines[i][1] = toLatLng(coordMode, gridPointX1 - (gridRange * currentGridInterval), fpNz,
							gridPointY1 - (i * currentGridInterval), hemiType);
					gridLines[i][2] = toLatLng(coordMode, gridPointX1 - (i * currentGridInterval), fpNz,
							gridPointY1, hemiType);
					gridLines[i][3] = toLatLng(coordMode, gridPointX1 - (i * currentGridInterval), fpNz,
							gridPointY1 - (gridRange * currentGridInterval), hemiType);
				}
			}

			// For headings 38 to 53 inclusive, X runs 20 km on each side, and Y runs from one
			// interval above the point down 40 km.
			if (heading >= 38 && heading <= 53) {
				final int gridPointX2 = gridPointX;
				gridPointX = gridPointX2 - (gridRange / 2 * currentGridInterval);
				gridPointY += currentGridInterval;
				for (int i = 0; i < gridRange + 1; i++) {
					gridLines[i][0] = toLatLng(coordMode, gridPointX + (i * currentGridInterval), fpNz,
							gridPointY, hemiType);
					gridLines[i][1] = toLatLng(coordMode, gridPointX + (i * currentGridInterval),
							fpNz, gridPointY - (gridRange * currentGridInterval), hemiType);
					gridLines[i][2] = toLatLng(coordMode, gridPointX, fpNz, gridPointY - (i * currentGridInterval), hemiType);
					gridLines[i][3] = toLatLng(coordMode, gridPointX + (gridRange * currentGridInterval), fpNz,
							gridPointY - (i * currentGridInterval), hemiType);
				}
			}
			// north
			if (heading > 53 || heading < 8) {
				// All remaining headings, including -1, land here: X runs from the point up 40 km,
				// and Y runs 20 km on each side.
				gridPointY = gridPointY - ((gridRange / 2) * currentGridInterval);
				for (int i = 0; i < gridRange + 1; i++) {
					gridLines[i][0] = toLatLng(coordMode, gridPointX, fpNz, gridPointY + (i * currentGridInterval), hemiType);
					gridLines[i][1] = toLatLng(coordMode, gridPointX + (gridRange * currentGridInterval), fpNz,
							gridPointY + (i * currentGridInterval), hemiType);

					gridLines[i][2] = toLatLng(coordMode, gridPointX + (i * currentGridInterval), fpNz, gridPointY, hemiType);
					gridLines[i][3] = toLatLng(coordMode, gridPointX + (i * currentGridInterval), fpNz,
							gridPointY + (gridRange * currentGridInterval), hemiType);
				}
			}

			// Grid lines are 2 px wide when either screen side is above 2000 px, and 1 px
			// otherwise.
			int strokeWidth = (screenWidth > 2000 || screenHeight > 2000) ? 2 : 1;

			for (int i = 0; i < gridRange + 1; i++) {
				// Lines are dark on terrain (0) and normal (3) maps, and light on satellite and
				// hybrid maps.
				if (mapMode == 0 || mapMode == 3) {
					map.addPolyline(new PolylineOptions().add(gridLines[i][0], gridLines[i][1]).width(strokeWidth)
							.color(colorDark));
					map.addPolyline(new PolylineOptions().add(gridLines[i][2], gridLines[i][3]).width(strokeWidth)
							.color(colorDark));
				}else {
					map.addPolyline(new PolylineOptions().add(gridLines[i][0], gridLines[i][1]).width(strokeWidth)
							.color(colorLight));
					map.addPolyline(new PolylineOptions().add(gridLines[i][2], gridLines[i][3]).width(strokeWidth)
							.color(Color.argb(160, 240, 240, 240)));
				}
			}
		} catch (Exception e) {
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		}
	}

	private void showTotalDistance() {
		int TotalDistance = 0;
		// Sums calcDists in metres. The first negative entry stops the sum and shows its error
		// text: -3 shows the third FaultCod string, and a code outside the array shows Map Error.
		if (calcLats.size() > 1) {
			for (int i = 0; i < calcLats.size(); i++) {

				if (calcDists.get(i) < 0) {
					String[] ValError = getResources().getStringArray(R.array.FaultCod);
					int errorCode = 0;
					errorCode = calcDists.get(i) * -1;
					if (errorCode > 0 && errorCode <= ValError.length) {
						infoText.setText(ValError[errorCode - 1]);
					} else {
						infoText.setText("Map Error");
					}
					return;
				} else
					TotalDistance = TotalDistance + calcDists.get(i);

			}
		}

		// Needs at least two points. For example, [0, 1200, 850] shows 2.050 km, and an angle_calc
		// of 4530 shows as 45-30.
		if (calcDists.size() > 1) {
			infoText.setText(String.format("%s %.3fkm, %s %02d-%02d",
					getString(R.string.distanse), ((float) (TotalDistance)) / 1000f,
					getString(R.string.DU), angle_calc / 100, angle_calc % 100));

		}
	}

	private void drawCalcTrack() {
		// The previous line is removed first so that only one exists. With fewer than two points
		// nothing is redrawn.
		if (trackPolyline != null) trackPolyline.remove();
		if (calcLats.size() > 1) {
			LatLng flPoints[] = new LatLng[calcLats.size()];
			int index = 0;
			for (int i = 0; i < calcLats.size(); i++) {
				if (calcLats.get(i) != 0 && calcLngs.get(i) != 0) {
					LatLng latLngPoint = new LatLng(calcLats.get(i), calcLngs.get(i));
					flPoints[index] = latLngPoint;
					index++;
				}
			}

			// The track is light over satellite and hybrid maps and dark elsewhere.
			if (mapType == 1 || mapType == 2) {
				trackPolyline = googleMap
						.addPolyline(new PolylineOptions().add(flPoints).width(6).color(Color.argb(140, 250, 250, 250)));
			} else {
				trackPolyline = googleMap
						.addPolyline(new PolylineOptions().add(flPoints).width(6).color(Color.argb(100, 20, 20, 20)));

			}
		}
	}

	private void resetTrackState() {
		// Only the Google service keeps a track line here. Turning distance mode off keeps the
		// line when keep-line is ticked, and turning it on always clears any old line.
		if (!onDistCheck.isChecked()) {
			if (mapService == 0 && trackPolyline != null && !keepLineCheck.isChecked()) {
				trackPolyline.remove();
				trackPolyline = null;
			}
		} else {
			if (mapService == 0 && trackPolyline != null) {
				trackPolyline.remove();
				trackPolyline = null;
			}
		}
		// Resets the total and then replaces the calc lists.
		trackDistance = 0;
		resetCalcLists();
	}

	private void computeSegmentDistance() {

		// Solves from the newest point to the one before it. The first point only gets a 0
		// distance, so calcDists stays aligned with calcLats.
		if (calcLats.size() > 1) {

			GeoInverse tp_Inv = new GeoInverse(calcX.get(calcLats.size() - 1), calcZ.get(calcLats.size() - 1),
					calcY.get(calcLats.size() - 1), 0, calcX.get(calcLats.size() - 2), calcZ.get(calcLats.size() - 2),
					calcY.get(calcLats.size() - 2), 0);
			// The solver gets the same dial size that the display uses.
			tp_Inv.sectorCount = bduDivisions;
			tp_Inv.solve();

			if (tp_Inv.isComputed()) {
				calcDists.add(tp_Inv.distance);
				if (calcLats.size() > 1) {

					// Adds half of bduDivisions*100 and wraps at the full value. On 60 divisions a
					// sectorIndex of 1500 gives 4500, and 4000 gives 7000, which passes 6000, so
					// 4000-3000 = 1000 is used instead.
					int ANG = tp_Inv.sectorIndex + (bduDivisions * 50);

					if (ANG >= (bduDivisions * 100)) ANG = tp_Inv.sectorIndex - (bduDivisions * 50);

					angle_calc = ANG;
				}
			} else {
				// A failed solve stores the negated status so that showTotalDistance can find the
				// error. A status within the FaultCod array also shows an image toast.
				calcDists.add(tp_Inv.status * -1);
				String[] ValError = getResources().getStringArray(R.array.FaultCod);
				if (tp_Inv.status > 0 && tp_Inv.status <= ValError.length)
					new ImageToast(this, (ViewGroup) findViewById(R.id.ImgToast),
							ValError[tp_Inv.status - 1], 3).showToast();
			}
		} else {
			calcDists.add(0);
		}
	}

	/**
	 * Turns a grid point into a map position. A zone of 0 or less, or a failed UTM conversion,
	 * returns (0, 0).
	 */
	private LatLng toLatLng(int coordSystem, int x, int nz, int y, int hemi) {
		float lat = 0;
		float lng = 0;
		// Sk 42

		if (nz > 0 && coordSystem < 2) {
			boolean sk42 = false;
			if (coordSystem == 1) sk42 = true;
			GaussKrugerConverter gkp = new GaussKrugerConverter(x, nz, y, sk42, offsetX, offsetY);
			gkp.convert();

			if (coordSystem == 0) {
				lat = (float) gkp.latitude;
				lng = (float) gkp.longitude;
			} else {
				Sk42ToWgsConverter wgsPoint = new Sk42ToWgsConverter(gkp.latitude, gkp.longitude);
				wgsPoint.convertToWgs();
				lat = (float) wgsPoint.wgsLatitude;
				lng = (float) wgsPoint.wgsLongitude;
			}
		}

		// Utm

		if (nz > 0 && coordSystem == 2) {
			UtmCoordinate utmPoint = new UtmCoordinate(x, y, nz, hemi);
			if (utmPoint.toLatLng()) {
				lat = (float) utmPoint.latitude;
				lng = (float) utmPoint.longitude;
			}
		}
		return new LatLng(lat, lng);
	}

}
