/*
 * Runs a three-page screen where the user enters named KNP points and front line points by grid
 * coordinates, keeps them in preferences and draws them with the stored targets and FP points on
 * one map provider chosen by mapService (0 or default Google, 3 Mapbox proxy, 4 offline osmdroid).
 * onCreate fills the parallel lists from preferences before it inflates views, because the list
 * adapters and the Mapbox fragment are handed those same lists. Each KNP or front line entry is
 * spread across several ArrayLists that share one index, so every add, edit and delete touches all
 * of them at that index and then calls savePreferences. A tap on the Google map converts the point
 * to the active coordinate system and fills both input rows. After a save or clear, the refresh
 * step that runs depends on mapService.
 */
package app.common;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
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

import app.navmap.MapOverlayController;
import coords.ui.GaussKrugerConverter;
import coords.ui.GeoConverter;
import coords.ui.LabelBitmapMaker;
import coords.ui.Sk42ToWgsConverter;
import coords.ui.UtmCoordinate;

import mapbox.proxy.ProxyMapBox;

import torsatro.TorsaTro;

import caltaro.anote.MainActivity;
import caltaro.note_2s4.R;

import org.osmdroid.config.Configuration;
import org.osmdroid.views.MapView;

/**
 * Acts as the touch listener for swipes between flipper pages and as the Google map's click and
 * ready callback. Most state is kept in package or public fields so that adapters and helpers can
 * read it directly.
 */
public class KnpActivity extends FragmentActivity implements View.OnTouchListener, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, OnMapReadyCallback
{
	/**
	 * Read from "ShowTrgSize". When true, a target with both a width and a height also gets the
	 * rectangle drawn by drawFpSector.
	 */
	public boolean showTrgSize;
	/**
	 * Read from "dX" and "dY". Passed to GeoConverter and GaussKrugerConverter on each conversion,
	 * and to the Mapbox fragment only when coordSystem is 1.
	 */
	public int offsetX=0,offsetY=0;

	/**
	 * Number of sectors in a full turn: 60 when the PrefBDU preference is 1, otherwise 64. A
	 * sector number n maps to the bearing n*360/sectorCount degrees.
	 */
	public int sectorCount;
	
	/**
	 * Radius in metres of the outer red circle, and the length of the azimuth lines around the
	 * main FP. It is also printed in distanceText.
	 */
	public final int rangeLimitA=19690;
	/**
	 * Radius in metres of the inner magenta circle. It is printed in distanceMinText.
	 */
	public final int rangeLimitB=9507;
	/**
	 * fpHemi comes from "FP_Hemi" and is passed to the grid drawing for UTM conversion. fpDov
	 * comes from "FP_DOV", defaults to 0 and is passed to drawAzimuthLines.
	 */
	public int fpHemi,fpDov=0;
	/**
	 * Raw grid strings of the main FP. They stay empty when "FP_X" is empty. The grid drawing
	 * parses them, and loadPreferences compares them against kept FP entries to skip duplicates.
	 */
	public String fpXValue,fpNzValue,fpYValue;
	/**
	 * pointCount is the target count read from the "Points" key. keepFpCount is the "Keep_FP"
	 * count, and it is read only when showAllFp is on.
	 */
	int pointCount,keepFpCount;
	/**
	 * Sector number of the main FP. It is -1 when an FP is saved without "FP_ON" and stays 0 when
	 * no FP is saved. Drawing checks it lies in 0..sectorCount−1 before drawing sectors.
	 */
	public int fpHeading;
	String fpSavedText;
	public String fpName;
	
	public boolean showAllFp;		//Если true то показывать все ОП их массив FP и рисовать метки все ОП.
	int bduPref;
	public boolean showTrgNum;		// Показывать номер цели	
	
	SharedPreferences prefs=null;
	/**
	 * Target data, one row per index nP, filled by loadPreferences from the keys Name%d, N%d, X%d,
	 * Z%d, Y%d, F%d and G%d. Width and height are kept as strings; an empty one means no size.
	 */
	public ArrayList<String> fpNames,pointNames,pointLabels,pointX,pointZ,pointY,pointAltitudes,pointWidths, pointHeights;
	/**
	 * fpLats and fpLngs hold the kept FP positions that remain after the main FP is filtered out.
	 * pointLats and pointLngs hold target positions, where 0 means the point is not drawn.
	 */
	public ArrayList<Float>  fpLats, fpLngs, pointLats, pointLngs;
	/**
	 * Kept-FP sector number and value, each aligned with fpLats. A missing sector is stored as
	 * 1000 and a missing value as -1, and either one fails the checks in addTargetMarker, so no
	 * sector is drawn.
	 */
	public ArrayList<Integer> fpSectorOn, fpSectorDovs, pointHemis, pointImages;
	ArrayList<String> fpXs,fpYs;
	/**
	 * Holds at most one entry, the main FP, labelled with the FP_1 string. redrawMapOverlays
	 * matches that label to choose marker kind 1.
	 */
	public ArrayList<String> fpLabels;
	public ArrayList<Float> fpLatList,fpLngList;
	ArrayList<Integer> pointSectorList;
	
	/**
	 * Null until onMapReady and used only when mapService is 0. drawTrackLine and KNP_Save check
	 * it before drawing.
	 */
	private GoogleMap googleMap;
	ProxyMapBox mapBoxFragment;
	/**
	 * mapType 1 selects satellite, 2 hybrid, 3 normal and anything else terrain. coordSystem 0 is
	 * WGS84, 1 is SK42 and 2 is UTM. mapGrid 1 or 2 gives the grid step in kilometres, and 0 turns
	 * the grid off.
	 */
	public int mapType,coordSystem,mapGrid;
	/**
	 * colorScheme 0 gives tinted panels and 1 gives transparent ones. mapService 3 is Mapbox and 4
	 * is offline; any other value builds the Google map page.
	 */
	int colorScheme,mapService;
	
	MapOverlayController offlineMapView;
	
	LinearLayout mainLayout;
	
	/**
	 * Holds three pages in addView order: 0 is the KNP entry page, 1 is the map page and 2 is the
	 * front line page. onTouch sets its hint texts and Mapbox visibility by these indexes.
	 */
	ViewFlipper pager;
	/**
	 * X position saved on ACTION_DOWN and compared with the ACTION_UP position to tell the swipe
	 * direction.
	 */
	float touchStartX;	
	
	LinearLayout knpLayout;
	EditText knpNameField,knpHField;
	public EditText knpXField,knpNzField,knpYField;
	Button knpClearButton,knpCorrectButton,knpCalcButton;
	TextView statusText;
	TextView trg0State;
	public TextView hintText;
	ListView knpList;
	
	LinearLayout knpPanel;
	public Spinner knpHemiSpinner;
	
	TextView distanceText;
	TextView distanceMinText;
	public TextView coordText;
	
	public int screenWidth,screenHeight;

	boolean isPortrait;
	
	public int spareCounter;
	/**
	 * Set by onClickCorrect. When it is true, KNP_Save overwrites the first ticked row instead of
	 * appending a new one.
	 */
	boolean editingKnp;
	
	/**
	 * Count read from "Keep_KNP". addKnpMarkers uses it to read marker positions back from
	 * preferences.
	 */
	int knpCount;
	/**
	 * Parallel KNP lists that must stay the same length and in the same order. knpMarkers holds
	 * Google markers in that same order, so index i in every list refers to one point.
	 */
	ArrayList<String> knpNamesList,knpXs,knpYs,knpZs,knpHs;
	ArrayList<Float> knpLats,knpLngs;
	ArrayList<Marker> knpMarkers;
	ArrayList<Integer> knpHemis;
	KnpListAdapter knpAdapter;
	
	/**
	 * Boxed so that null can mean no FP is saved. onCreate passes 0 to Mapbox in that case.
	 */
	Float fpLat,fpLng;

	/**
	 * Set by redrawMapOverlays and read by onMapReady to place the camera. firstPointIndex of -1
	 * means nothing visible was found.
	 */
	LatLng firstLatLng;
	int firstPointIndex;
	float firstLat, firstLng;
	
	public int visibleTargetCount;
	
	/**
	 * The single front line polyline on the Google map. drawTrackLine removes it before adding a
	 * new one, so no stale copy stays on the map.
	 */
	Polyline trackLine;
    
	// Front Line
	LinearLayout flRow;
	public EditText flXField,flNzField,flYField;
	Button flClearButton,flCorrectButton,flSaveButton;
	public Spinner flHemiSpinner;
	ListView flList;
	/**
	 * Set by FL_Correct. When it is true, FL_Save overwrites the first ticked front line row
	 * instead of appending.
	 */
	boolean flEditing;
	/**
	 * Parallel front line lists sharing one index. A row saved without a zone keeps lat and lng at
	 * 0, and drawTrackLine skips such rows.
	 */
	ArrayList<String> flXs,flZs,flYs;
	public ArrayList<Float> flLats,flLngs;
	ArrayList<Integer> flHemis;
	FrontlineAdapter flAdapter;

	/**
	 * Limit on front line rows, applied both when loading from preferences and in FL_Save.
	 */
	final int maxFlPoints=50;
	
	Marker currentMarker;		//текущий маркер координат
	
	/**
	 * Draws a square grid of numLines+1 lines each way, 1 km or 2 km apart, around the fire
	 * position. Only mapGrid 1 or 2 draws anything. The four heading ranges orient the square by
	 * sector direction. Any parse or conversion error is caught and shown as a toast, and the grid
	 * is then left undrawn.
	 */
	private void drawCoordinateGrid(int heading, int radius, String fpX, String fpNZ, String fpY, 
			int fpHemi, int mapSys, int mapGrid, int mapType, GoogleMap googleMap) 
	{
		if (mapGrid != 0 && mapGrid<=2)
		{
			
			int startMeterX,startMeterY;
			// Example: grid 1 gives a 1000 m step, and a radius of 20000 gives numLines =
			// 40000/1000 = 40, so 41 lines are drawn each way.
			int stepMeters = mapGrid*1000;	//текущий шаг в метрах
			
			int numLines = (radius * 2)/stepMeters;
			// Row i holds two segments: entries 0 and 1 are one line, and entries 2 and 3 are the
			// line that crosses it.
			LatLng[][] lineEndPoints = new LatLng[numLines + 1][4];

			
			try 
			{
				int originX = Integer.parseInt(fpX);
				int zoneNum = Integer.parseInt(fpNZ);
				int originY = Integer.parseInt(fpY);
				
				// 1. Рассчитываем смещение для начала сетки (округляем до км)
				int startOffsetX = ((originX+500) / 1000 );
				// Rounds to the nearest kilometre. Example: 5432678 gives (5432678+500)/1000 =
				// 5433, so the grid starts at 5433000.
				int startOffsetY = ((originY+500) / 1000 );
		
				// With a 2 km step an odd kilometre index is moved down by one, so the lines fall
				// on even kilometres. Example: 5433 becomes 5432.
				if (mapGrid == 2)
				{
					if(startOffsetX % 2 == 1) startOffsetX--;
					if(startOffsetY % 2 == 1) startOffsetY--;
				}
				startMeterX=startOffsetX*1000;
				startMeterY=startOffsetY*1000;
				
				
				
				// Only the first block sets lineEndPoints. If heading matches none of the ranges,
				// the entries stay null and the drawing loop below hands null points to the map.
				if (heading > 53 || heading < 8)
				{
					// Moves the start half the square back along Y so that the square is centred
					// on the FP. Example: 40 lines at 1000 m starts 20000 m below the rounded Y.
					int startY=startMeterY - (numLines/2)*stepMeters;
					for (int i = 0; i <  numLines+1; i++)
					{
						int y = startY + i * stepMeters;
						lineEndPoints[i][0] = toLatLng(coordSystem, startMeterX, zoneNum, y, fpHemi); // Начало
						lineEndPoints[i][1] = toLatLng(coordSystem, startMeterX + numLines*stepMeters, zoneNum, y, fpHemi); // Конец
					}
					for (int i = 0; i < numLines+1; i++)
					{
						int x = startMeterX + i * stepMeters;
						lineEndPoints[i][2] = toLatLng(coordSystem, x, zoneNum, startY, fpHemi); // Начало
						lineEndPoints[i][3] = toLatLng(coordSystem, x, zoneNum, startY + numLines*stepMeters, fpHemi); // Конец
					}
				}
				
				if (heading >= 8 && heading < 23 )
				{
					// In this heading range the square is mirrored: X runs downward from half a
					// square above the origin, and Y starts one step before the origin.
					int startX=startMeterX+(numLines/2)*stepMeters;
					int startY=startMeterY-stepMeters;
					for (int i = 0; i <  numLines+1; i++)
					{
						int x = startX - i * stepMeters;
						lineEndPoints[i][0] = toLatLng(coordSystem, x, zoneNum, startY, fpHemi); // Начало
						lineEndPoints[i][1] = toLatLng(coordSystem, x, zoneNum, startY + numLines*stepMeters, fpHemi); // Конец
					}
					for (int i = 0; i < numLines+1; i++)
					{
						int y = startY + i * stepMeters;
						lineEndPoints[i][2] = toLatLng(coordSystem, startX, zoneNum, y, fpHemi); // Начало
						lineEndPoints[i][3] = toLatLng(coordSystem, startX - numLines*stepMeters, zoneNum, y, fpHemi); // Конец
					}
				}
				
				if (heading >= 23 && heading < 38 )
				{
					// The third orientation starts one step past the origin in X and half a square
					// up in Y, and both coordinates decrease from there.
					int startX=startMeterX+stepMeters;
					int startY=startMeterY+(numLines/2)*stepMeters;
					for (int i = 0; i <  numLines+1; i++)
					{
						int y = startY - i * stepMeters;
						lineEndPoints[i][0] = toLatLng(coordSystem, startX, zoneNum, y, fpHemi); // Начало
						lineEndPoints[i][1] = toLatLng(coordSystem, startX - numLines*stepMeters, zoneNum, y, fpHemi); // Конец
					}
					for (int i = 0; i < numLines+1; i++)
					{
						int x = startX - i * stepMeters;
						lineEndPoints[i][2] = toLatLng(coordSystem, x, zoneNum, startY, fpHemi); // Начало
						lineEndPoints[i][3] = toLatLng(coordSystem, x, zoneNum, startY - numLines*stepMeters, fpHemi); // Конец
					}
				}

				if (heading >= 38 && heading <= 53 )
				{
					// The fourth orientation starts half a square back in X and one step past in
					// Y. X increases and Y decreases from there.
					int startX=startMeterX-(numLines/2)*stepMeters;	
					int startY=startMeterY+stepMeters;
					
					for (int i = 0; i <  numLines+1; i++)
					{
						int x = startX + i * stepMeters;
						lineEndPoints[i][0] = toLatLng(coordSystem, x, zoneNum, startY, fpHemi); // Начало
						lineEndPoints[i][1] = toLatLng(coordSystem, x, zoneNum, startY-numLines*stepMeters, fpHemi); // Конец
					}
					for (int i = 0; i < numLines+1; i++)
					{
						int y = startY - i * stepMeters;
						lineEndPoints[i][2] = toLatLng(coordSystem, startX, zoneNum, y, fpHemi); // Начало
						lineEndPoints[i][3] = toLatLng(coordSystem, startX+numLines*stepMeters, zoneNum, y, fpHemi); // Конец
					}
				}

				// Lines are 2 px wide on screens above 2000 px in either dimension, and 1 px
				// otherwise.
				int lineWidth=1;
				if(screenWidth>2000 || screenHeight>2000) lineWidth=2;
				
				for (int i = 0; i <= numLines; i++) 
				{
					// Terrain (0) and normal (3) maps get dark lines; satellite and hybrid get
					// light lines, so the grid stays readable.
					if(mapType==0 || mapType==3)
					{
						googleMap.addPolyline(new PolylineOptions().add(lineEndPoints[i][0], lineEndPoints[i][1]).width(lineWidth).color(Color.argb(160, 0, 0, 0)));
						googleMap.addPolyline(new PolylineOptions().add(lineEndPoints[i][2], lineEndPoints[i][3]).width(lineWidth).color(Color.argb(160, 0, 0, 0)));
					}
					else
					{
						googleMap.addPolyline(new PolylineOptions().add(lineEndPoints[i][0], lineEndPoints[i][1]).width(lineWidth).color(Color.argb(120, 240, 240, 240)));
						googleMap.addPolyline(new PolylineOptions().add(lineEndPoints[i][2], lineEndPoints[i][3]).width(lineWidth).color(Color.argb(160, 240, 240, 240)));
					}
				}
				
			} catch (Exception e) 
			{
			   Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
			}
		}
	}

	
	
	/**
	 * Draws a rectangle of the target's width and height, centred on the target and turned so its
	 * height runs along the FP sector bearing. Example: 60 by 80 gives radius 50 and a half angle
	 * of 36.87°. The chord between the corners at heading ±36.87° is 2·50·sin 36.87° = 60, the
	 * width, and the side chord is 80, the height.
	 */
	private void drawFpSector(int i)
	{
		int width=0,height=0;
		// An empty width or height leaves the value at 0, and the check below then skips drawing.
		if(pointWidths.get(i).trim().length()>0) width=Integer.parseInt(pointWidths.get(i).trim());
		if(pointHeights.get(i).trim().length()>0) height=Integer.parseInt(pointHeights.get(i).trim());
		
		if(width!=0 && height!=0)
		{
			
			
			LatLng center = new LatLng(pointLats.get(i), pointLngs.get(i));
			try
			{
				// Half the diagonal, so all four corners lie on one circle around the target. The
				// integer cast drops the fraction before the halving.
				int radius=(int) (Math.sqrt(width*width+height*height))/2; // Радиус сектора
				double halfAngle =	Math.atan((float)width/height);
				halfAngle=(halfAngle/(2*Math.PI)*360);	
				// Sector number mapped to a bearing. Example: fpHeading 16 of 64 sectors gives 90°,
				// so the span runs from 90−36.87 to 90+36.87.
				double angleStart = (float)(fpHeading * 360) / sectorCount - halfAngle; // Начало сектора
				if (angleStart < 0) angleStart += 360;
				double angleEnd = (float)(fpHeading * 360) / sectorCount + halfAngle;    // Конец сектора
				if (angleEnd >= 360) angleEnd -= 360;

				LatLng p1 = SphericalUtil.computeOffset(center, radius, angleStart);
				LatLng p2 = SphericalUtil.computeOffset(center, radius, angleEnd);
				
				// Back corners are found from the opposite bearing, half a turn of sectors away.
				// Example: fpHeading 16 of 64 gives −16·360/64 − 36.87 = −126.87, which wraps to
				// 233.13.
				angleStart = (float)((fpHeading-(sectorCount/2)) * 360) / sectorCount - halfAngle; // Начало сектора
				if (angleStart < 0) 
				{
					angleStart += 360;
				}
						
				LatLng p3 = SphericalUtil.computeOffset(center, radius, angleStart);
				angleEnd =	(float)((fpHeading-(sectorCount/2)) * 360) / sectorCount + halfAngle;    // Конец сектора
				if (angleEnd > 360) angleEnd -= 360;
				else if(angleEnd<0)
				{
					angleEnd += 360;
				}
				
				LatLng p4 = SphericalUtil.computeOffset(center, radius, angleEnd);

		        // Fill is lighter on satellite and hybrid maps (alpha 64) than on other map types
		        // (alpha 100).
		        if(mapType == 1 || mapType == 2 )
		        {
					googleMap.addPolygon(new PolygonOptions()
			                .add(p1, p2, p3, p4, p1)
			                .strokeColor(Color.WHITE)
			                .strokeWidth(2)
			                .fillColor(Color.argb(64, 220, 220, 220)));						                	
		        }
		        else
		        {
					googleMap.addPolygon(new PolygonOptions()
			                .add(p1, p2, p3, p4, p1)
			                .strokeColor(Color.WHITE)
			                .strokeWidth(2)
			                .fillColor(Color.argb(100, 220, 220, 220)));
		        }
			}
			catch (Exception e)
			{
				Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	/**
	 * Converts a tapped map point to the active coordinate system, writes it into both the KNP and
	 * the front line input rows, turns them red and puts a single marker at the point. The
	 * previous marker is removed first, so only one tap marker exists at a time.
	 */
	private void updateCoordinateText(LatLng latLng) 
	{
		String sysName = "";
        
    	if(coordSystem==0) sysName = getResources().getString(R.string.WGS84);
    	if(coordSystem==1) sysName = getResources().getString(R.string.SK42_short);
    	if(coordSystem==2) sysName = getResources().getString(R.string.UTM);
		
        if(coordSystem<2)
        {
        	boolean wgs84=coordSystem!=1;
        	
        	double lng = latLng.longitude;
            // Negative longitudes are shifted into 0..360 before the conversion. Example: −10
            // becomes 350.
            if (lng < 0) lng += 360.0;
            GeoConverter c = new GeoConverter(latLng.latitude, lng, wgs84, offsetX, offsetY);
            c.computeCoordinates();
            // Only the last six digits of the easting are shown, because the zone is printed on
            // its own. Example: 7612345 shows as 612345 with zone printed separately.
            coordText.setText(String.format("%s  X:%07d Y: %02d %06d",sysName,c.northing,c.zone,c.easting % 1000000));
            knpXField.setText(String.format("%07d", c.northing));
            knpNzField.setText(String.format("%02d", c.zone));
            knpYField.setText(String.format("%06d", c.easting % 1000000));
            this.flXField.setText(String.format("%07d", c.northing));
            flNzField.setText(String.format("%02d", c.zone));
            flYField.setText(String.format("%06d", c.easting % 1000000));
            
            highlightCoordinates();
            
            // Обновляем маркер координат
            if (currentMarker != null) 
            {
                currentMarker.remove();
            }

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.title(String.format("%s%07d  %s %02d %06d",getResources().getString(R.string.lab_X),c.northing,getResources().getString(R.string.lab_Y),c.zone,c.easting % 1000000));
            markerOptions.snippet(String.format("%s:%06f   %s:%06f",getResources().getString(R.string.Lat),c.sk42Latitude,getResources().getString(R.string.Lng),c.sk42Longitude));
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.curr_place));
            markerOptions.alpha(0.6f);

            currentMarker = googleMap.addMarker(markerOptions);
        }
        if(coordSystem==2)
        {
            // UTM для выбранной точки
            UtmCoordinate UTM = new UtmCoordinate(latLng.latitude,latLng.longitude);
            if (UTM.fromLatLng()) 
            {
                // Display values are rounded by adding 0.5, while the input fields truncate.
                // Example: a northing of 5432100.7 shows 5432101 but the field gets 5432100.
                coordText.setText(String.format("UTM  N:%07d  E:%06d  %02d%s  ", (int)(UTM.northing + 0.5), (int)(UTM.easting + 0.5) ,  UTM.zone, UTM.hemisphereLetter));
                
                knpXField.setText(String.format("%07d", (int)(UTM.northing)));
                knpNzField.setText(String.format("%02d", UTM.zone));
                knpYField.setText(String.format("%06d", (int)(UTM.easting)));
                // The hemisphere spinner is set only for UTM, since it is hidden in the other
                // systems.
                knpHemiSpinner.setSelection(UTM.hemisphere);
                
                this.flXField.setText(String.format("%07d", (int)UTM.northing));
                flNzField.setText(String.format("%02d",  UTM.zone));
                flYField.setText(String.format("%06d", (int)(UTM.easting)));
                flHemiSpinner.setSelection(UTM.hemisphere);
                
                highlightCoordinates();
            }
        // Обновляем маркер координат
            if (currentMarker != null) 
            {
                currentMarker.remove();
            }

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.title(String.format("UTM  N:%07d    E:%06d  %02d%s  ", (int)(UTM.northing + 0.5), (int)(UTM.easting + 0.5) ,  UTM.zone, UTM.hemisphereLetter));
            markerOptions.snippet(String.format("%s:%06f   %s:%06f",getResources().getString(R.string.Lat),latLng.latitude,getResources().getString(R.string.Lng),latLng.longitude));
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.curr_place));
            markerOptions.alpha(0.6f);

            currentMarker = googleMap.addMarker(markerOptions);
        }
    }
	
	/**
	 * Scheme 0 gives tinted panels with blue text on light fields. Scheme 1 gives transparent
	 * panels with black text and leaves field backgrounds as they are. Saves, clears and corrects
	 * call this to undo the red set by highlightCoordinates or highlightField. The status text is
	 * red for every scheme.
	 */
	private void applyColorScheme() 
	{
		if(colorScheme == 0)
		{
			knpPanel.setBackgroundColor(Color.argb(120,180,180,120));
			knpNameField.setBackgroundColor(Color.argb(120,230,230,230));
			
			knpXField.setBackgroundColor(Color.argb(120,230,230,230));
			knpNzField.setBackgroundColor(Color.argb(120,230,230,230));
			knpYField.setBackgroundColor(Color.argb(120,230,230,230));
			knpHField.setBackgroundColor(Color.argb(120,230,230,230));

			knpNameField.setTextColor(Color.BLUE);
			
			knpXField.setTextColor(Color.BLUE);
			knpNzField.setTextColor(Color.BLUE);
			knpYField.setTextColor(Color.BLUE);
			knpHField.setTextColor(Color.BLUE);
			// панель фронта
			flRow.setBackgroundColor(Color.argb(120, 180, 180, 120));
			this.flXField.setTextColor(Color.BLUE);
			flNzField.setTextColor(Color.BLUE);
			flYField.setTextColor(Color.BLUE);
			
			this.flXField.setBackgroundColor(Color.argb(120,230,230,230));
			flNzField.setBackgroundColor(Color.argb(120,230,230,230));
			flYField.setBackgroundColor(Color.argb(120,230,230,230));
			
		}
		else if(colorScheme == 1)
		{
			knpPanel.setBackgroundColor(Color.TRANSPARENT);
			
			knpNameField.setTextColor(Color.BLACK);			
			knpXField.setTextColor(Color.BLACK);
			knpNzField.setTextColor(Color.BLACK);
			knpYField.setTextColor(Color.BLACK);
			knpHField.setTextColor(Color.BLACK);
			// панель фронта
			flRow.setBackgroundColor(Color.TRANSPARENT);
			this.flXField.setTextColor(Color.BLACK);
			flNzField.setTextColor(Color.BLACK);
			flYField.setTextColor(Color.BLACK);
		}
		statusText.setTextColor(Color.RED);
	}
	
	/**
	 * Positions are read from the "Lat_KNP%d" and "Lng_KNP%d" preferences, and titles are 1-based.
	 * Markers are appended in index order, so knpMarkers.get(i) matches knpNamesList.get(i);
	 * KNP_Clear and KNP_Save rely on that.
	 */
	private void addKnpMarkers() 
	{
		for(int i=0;i<knpCount;i++) 
		{
			LatLng location = new LatLng(prefs.getFloat(String.format("Lat_KNP%d", i),0),prefs.getFloat(String.format("Lng_KNP%d", i),0));
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(location);

			markerOptions.title(String.format("%d", i + 1));
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.knp_marker));
			markerOptions.snippet(knpNamesList.get(i));
			markerOptions.alpha(0.75f);
			Marker marker = googleMap.addMarker(markerOptions);
			knpMarkers.add(marker);
		}
	}
	
	/**
	 * Grid to WGS84 lat and lng. For SK42 (mapSys 1) the Gauss–Kruger result is shifted to WGS84
	 * by Sk42ToWgsConverter. A zone of 0 or less, or a failed UTM conversion, returns (0,0).
	 */
	private LatLng toLatLng(int mapSys, int x, int numZone, int y, int hemi) 
	{
		float dIzm_LatDec=0,dIzm_LonDec=0;
		
		if (numZone > 0 && mapSys < 2) 
		{	
			GaussKrugerConverter c = new GaussKrugerConverter(x, numZone, y, mapSys==1, offsetX, offsetY);
	       	c.convert();
	       	if(mapSys==0)
	       	{
				dIzm_LatDec = (float) c.latitude;
				dIzm_LonDec = (float) c.longitude;
	       	}
	       	else
	       	{
	       		Sk42ToWgsConverter cWGS = new Sk42ToWgsConverter(c.latitude, c.longitude);
	       		cWGS.convertToWgs();
	       		dIzm_LatDec = (float) cWGS.wgsLatitude;
	       		dIzm_LonDec = (float) cWGS.wgsLongitude;
	       	}
		}
			
		if (numZone > 0 && mapSys==2) 
		{
			UtmCoordinate utm = new UtmCoordinate(x, y, numZone, hemi);
	            
	        if (utm.toLatLng()) 
	        {
	        	dIzm_LatDec = (float) utm.latitude;
	    	    dIzm_LonDec = (float) utm.longitude;
	        }
		}
	    	    
		return new LatLng(dIzm_LatDec,dIzm_LonDec);
		
	}


    /**
     * Builds the polyline from front line rows whose lat and lng are both non-zero, and trims the
     * array to the rows kept. Example: 3 rows with the middle one at 0 give a 2-point line. It
     * does nothing before the map is ready.
     */
    private void drawTrackLine()
	{
        float lat;
        float lng;
		if (googleMap == null) return; // the map is not ready (yet)
		if (trackLine != null) trackLine.remove();
		
		if (flLats.size() > 1) 
		{
			LatLng[] points = new LatLng[flLats.size()];
			int idx = 0;
			for (int i = 0; i < flLats.size(); i++) 
			{
				if (flLats.get(i) != 0 && flLngs.get(i) != 0) 
				{
					lat = flLats.get(i);
					lng = flLngs.get(i);
					points[idx++] = new LatLng(lat, lng);
				}
			}
			points = Arrays.copyOf(points, idx);
			
			// The line is light on satellite and hybrid maps and dark on the others, with a width
			// of 6 px.
			if(mapType==1 || mapType==2 )
			{
				trackLine = googleMap.addPolyline(new PolylineOptions()
				        .add(points)
				        .width(6)
				        .color(Color.argb(140, 250, 250, 250)));
			}
			else
			{
				trackLine = googleMap.addPolyline(new PolylineOptions()
				        .add(points)
				        .width(6)
				        .color(Color.argb(100, 20, 20, 20)));
			}
		}
	}
	
	    
	/**
	 * Adds one marker and any shapes for its kind: 0 is a target from the point lists at index, 1
	 * is the main FP, 2 is another fpLabels entry, and 3 is a kept FP at index. Kinds 1 and 2 pass
	 * 0 as index. Kinds 1 and 3 may also add circles, sector lines and the grid.
	 */
	private void addTargetMarker(LatLng location, String title,String snippet, int kind, int index) 
	{
		// Circle and line strokes are 3 px on screens above 1300 px in either dimension, and 2 px
		// otherwise.
		float strokeWidth=2;
		if(screenWidth>1300 || screenHeight>1300) 
			strokeWidth=3;

		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(location);
		
		markerOptions.title(title);
		markerOptions.snippet(snippet);

		if (kind==0) 
		{
			if(showTrgNum)
			{
				// With numbering on, the marker shows a bitmap built from the label and image id,
				// scaled to 60%. It falls back to marker1 if no bitmap is produced.
				LabelBitmapMaker labelBitmapMaker = new LabelBitmapMaker(this, pointLabels.get(index), pointImages.get(index));

				Bitmap bitmapLabel = labelBitmapMaker.createBitmap();
				if (bitmapLabel != null) 
				{
					Bitmap resizedBitmapLabel = Bitmap.createScaledBitmap(
							bitmapLabel, (int) (bitmapLabel.getWidth() * 0.6 ), (int) (bitmapLabel.getHeight() * 0.6 ), true);

					markerOptions.icon(BitmapDescriptorFactory.fromBitmap(resizedBitmapLabel));
				}
				else 
				{
					markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker1));
				}
			}
			else
			{
				// Image ids 1 to 7 pick the matching icon, and any other id uses redmarker.
				switch (pointImages.get(index)) 
				{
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
					break;
				}
				markerOptions.alpha(0.75f);
			}
			
		}
		
	    // The size is appended only when both width and height are non-empty. The sector polygon
	    // is drawn only with a valid fpHeading in the range 0..sectorCount−1.
	    if (kind==0 && pointWidths.get(index).trim().length()>0 && pointHeights.get(index).trim().length()>0) 
	    {
	    	// Example: a snippet "Bridge" with size 60 and 80 becomes "Bridge  60x80".
	    	markerOptions.snippet(snippet + "  " + pointWidths.get(index)+ "x" + pointHeights.get(index));
	    	
	    	if(showTrgSize)
	    		if (fpHeading < sectorCount && fpHeading >= 0)
	    		{
	    			drawFpSector(index);	            	
	    		}
	    }
	    else
	    {
		    markerOptions.snippet(snippet);
	    }
			
	    
	    if (kind == 1) 
	    {
	    	if(screenWidth>1300 || screenHeight>1300)
	    		markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.fp_marker2));
	        else
	        	markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.fp_marker));
	        // Rotates the marker to the sector bearing. Example: fpHeading 32 of 64 gives 180°.
	        markerOptions.rotation((int)((float)fpHeading / sectorCount *360));
	        
	        // The two range circles are centred on the main FP and are followed by the azimuth
	        // lines and the grid, which use the same radius of 20000 m. This means they are drawn
	        // once for each kind 1 marker.
	        googleMap.addCircle(new CircleOptions()
	                .center(new LatLng(location.latitude, location.longitude))
	                .radius(rangeLimitA)
	                .strokeColor(Color.argb(200, 255, 0, 0))
	                .strokeWidth(strokeWidth));

	        googleMap.addCircle(new CircleOptions()
	                .center(new LatLng(location.latitude, location.longitude))
	                .radius(rangeLimitB)
	                .strokeColor(Color.argb(200, 255, 0, 255))
	                .strokeWidth(strokeWidth));
	        
	        distanceText.setText(String.format("%d", rangeLimitA));
			distanceMinText.setText(String.format("%d", rangeLimitB));
			
			MapMainActivity.drawAzimuthLines(googleMap, sectorCount, rangeLimitA, fpDov, fpHeading, location, strokeWidth, true);
			
			drawCoordinateGrid(fpHeading, 20000, fpXValue , fpNzValue , fpYValue , fpHemi , coordSystem , mapGrid , mapType , googleMap);
		}
	    // Настройка отдельных маркеров ОП
	    
	    if (kind == 2) 
	    {
	    	if(screenWidth>1300 || screenHeight>1300)
	    		markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.knp_marker2));
	        else
	        	markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.knp_marker));
	    }
		
	    // Настройка маркеров вспомогательных ОП
	    if (kind == 3) 
	    {
	        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.fp_marker_add));
	        
	        // The two switches for kept FPs are read from the default shared preferences, not from
	        // the named file that loadPreferences reads.
	        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ShowRangeAllFP", false)) 
	        {
	        	float rangeStrokeWidth=1.5f;
	    		if(screenWidth>1300 || screenHeight>1300) 
	    			rangeStrokeWidth=2;

	            googleMap.addCircle(new CircleOptions()
	                    .center(new LatLng(location.latitude, location.longitude))
	                    .radius(rangeLimitA)
	                    .strokeColor(Color.argb(160, 255, 0, 0))
	                    .strokeWidth(rangeStrokeWidth));

	            googleMap.addCircle(new CircleOptions()
	                    .center(new LatLng(location.latitude, location.longitude))
	                    .radius(rangeLimitB)
	                    .strokeColor(Color.argb(160, 255, 0, 255))
	                    .strokeWidth(rangeStrokeWidth));
	        }

	        // Если включено показывать сектора для всех ОП, то рисуем сектора
	       if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ShowSectorAllFP", false)) 
	       {
	            // The 1000 and -1 placeholders for a missing kept-FP sector fail this test, so the
	            // sector lines and marker rotation are drawn only when both values are stored.
	            if (fpHeading < sectorCount && fpSectorOn.get(index)>=0 && fpSectorOn.get(index) <= sectorCount && fpSectorDovs.get(index)>0 ) 
	            {
	                MapMainActivity.drawAzimuthLines(
	                		googleMap,
	                		sectorCount,
	                		rangeLimitA,
	                		fpSectorDovs.get(index),
	                		fpSectorOn.get(index),
	                		location,
	                		strokeWidth,
	                		false
	                );
	                markerOptions.rotation((int)((float)fpSectorOn.get(index)/sectorCount*360));
	            }
	        }
	    }
	    
	    // The marker is added last, after the snippet, icon and rotation are set, since later
	    // options would not reach a marker that is already on the map.
	    googleMap.addMarker(markerOptions);
	}
    
	/**
	 * Removes the ticked front line rows, persists the change and redraws the line on the active
	 * map. The walk goes from the last row down, so removing row i does not shift rows still to be
	 * checked. Example: with rows 1 and 3 of 4 ticked, row 3 goes first, then row 1.
	 */
	public void FL_Clear(View view) 
	{


    int size = flList.getCount();
    if (size < 1) return;

    boolean anyChecked = false;

    // Удаление с конца к началу
    for (int i = size - 1; i >= 0 ; i--) 
    {
        if (flAdapter.checked.get(i) == 1) 
        {
            // Удаляем отмеченные элементы
            flXs.remove(i);
            flZs.remove(i);
            flYs.remove(i);
            flLats.remove(i);
            flLngs.remove(i);
            flHemis.remove(i);
            anyChecked = true;
        }
    }
	
    if(anyChecked)
    {
        flAdapter.notifyDataSetChanged();
        flAdapter.reset();  // Обновляем массив отметок
        
	    // Only the row views now on screen are walked to untick their boxes, because getChildCount
	    // counts visible children.
	    for (int i = 0; i < flList.getChildCount(); i++) 
	    {
	        View listItem = flList.getChildAt(i);
	        CheckBox CheckBoxFrL = (CheckBox) listItem.findViewById(R.id.FL_checkBox);
	        if  (CheckBoxFrL.isChecked()) CheckBoxFrL.setChecked(false);
	    }
	    	    
	    savePreferences();  // Сохраняем изменения
    }
    clearFlInputs();
	applyColorScheme();  // Применяем цвет после очистки
	statusText.setText("");  // Сбрасываем статус
	flEditing = false;  // Флаг редактирования выключен
 
	// Only the active map service is refreshed. Google redraws the polyline from the lists, and
	// Mapbox receives the lists again.
	if (mapService == 0) //GOOGLE MAP
	{
		if (currentMarker != null) 
		{
			currentMarker.remove();
		}
		drawTrackLine();
	}
	else
	if (mapService == 4) //offline OSM
	{
		if (offlineMapView != null) offlineMapView.redrawRoute();
	}
	else
	if (mapService == 3)	//mapbox
	{
		if (mapBoxFragment != null) 
		{
			mapBoxFragment.setFrontLine(flLats, flLngs);
			mapBoxFragment.refreshFrontLine();
		}
	}
    
	}

	/**
	 * Loads the first ticked front line row into the inputs and sets flEditing, so that the next
	 * FL_Save overwrites that row. Any later ticked rows are ignored.
	 */
	public void FL_Correct(View view) 
	{
	   for(int i=0;i<flList.getCount();i++) 
	   {
	   	  if(flAdapter.checked.get(i)==1) // Если пункт должен быть откорректирован
	   	  {
	   		flXField.setText(flXs.get(i));
	   		flYField.setText(flYs.get(i));
	   		flNzField.setText(flZs.get(i));
	   		flHemiSpinner.setSelection(flHemis.get(i));
	   		flEditing=true;
	   		applyColorScheme();
	   		break;
	   	  }
	   }
    }

	public void FL_Save(View view) 
	{
        // When 50 rows already exist, the save stops without any message.
        if(flList.getCount()>=maxFlPoints) return;
        
		if(flXField.getText().toString().trim().length()<1)
		{
			statusText.setText(getResources().getString(R.string.SelectX));//"Выберите X ");
			TextFieldUtils.highlightField(flXField,colorScheme==0? Color.argb(120,230,230,230) : 0);
			return;
		}
		else
		{
			if(flXField.getText().toString().trim().equals("-")) 
			{
				statusText.setText(getResources().getString(R.string.SelectX));
				TextFieldUtils.highlightField(flXField,colorScheme==0? Color.argb(120,230,230,230) : 0);
				return;
			}
			// An X above 100000000 is cut to its last eight digits and made negative. Example:
			// 100005000 gives 5000 and then −5000, which is written back to the field.
			int x=Integer.parseInt(flXField.getText().toString().trim());
			if(x>100000000)
			{
				x=x%100000000;
				x=x*(-1);
				flXField.setText(String.format("%d", x));
			}
		}

		if(flYField.getText().toString().trim().length()<1)
		{
			statusText.setText(getResources().getString(R.string.SelectY));//"Выберите Y ");
			TextFieldUtils.highlightField(flYField,colorScheme==0? Color.argb(120,230,230,230) : 0);
			return;
		}

		int numZone=0;
		if(flNzField.getText().toString().trim().length()>0)
		{
			// A zone of 0 or above 60 is rejected. A zone is optional; without one, no conversion
			// runs and lat and lng stay 0.
			if(Integer.parseInt(flNzField.getText().toString().trim())>60 || Integer.parseInt(flNzField.getText().toString().trim())==0) 
			{
				statusText.setText(getResources().getString(R.string.SelectNZ));//"Выберите номер зоны ");
				TextFieldUtils.highlightField(flNzField,colorScheme==0? Color.argb(120,230,230,230) : 0);
				return;
			}
			numZone=Integer.parseInt(flNzField.getText().toString().trim());		
			// A one-digit zone is rewritten with a leading zero, for example 7 becomes "07", so it
			// is saved as typed.
			if(numZone<10 && numZone>0) flNzField.setText(String.format("%02d", numZone));
		}

		float dIzm_LatDec=0,dIzm_LonDec=0;
			
		int Y=Integer.parseInt(flYField.getText().toString().trim());
		int X=Integer.parseInt(flXField.getText().toString().trim());
			
		if(numZone>0 && coordSystem<2) 
		{
			GaussKrugerConverter c = new GaussKrugerConverter(X, numZone, Y, coordSystem==1, offsetX, offsetY);
	        c.convert();
	        if(coordSystem==0)
	        {
				dIzm_LatDec = (float) c.latitude;
				dIzm_LonDec =  (float) c.longitude;
	        }
	        else
	        {
	       		Sk42ToWgsConverter cWGS = new Sk42ToWgsConverter(c.latitude, c.longitude);
	       		cWGS.convertToWgs();
	       		dIzm_LatDec = (float) cWGS.wgsLatitude;
	       		dIzm_LonDec = (float) cWGS.wgsLongitude;
	       	}
		}
			
		if(numZone>0 && coordSystem==2) 
		{
			// For UTM the hemisphere spinner index is passed with the grid values, and the
			// returned array holds lat then lng.
			float[] latLonArrOP = TorsaTro.utmToLatLng(X, Y, numZone, flHemiSpinner.getSelectedItemPosition());
            dIzm_LatDec = latLonArrOP[0];
            dIzm_LonDec = latLonArrOP[1];		
		}
		if(!flEditing)
		{
            // Добавляем текущий пункт 
			flXs.add(flXField.getText().toString());
			flZs.add(flNzField.getText().toString());
			flYs.add(flYField.getText().toString());
			flHemis.add(flHemiSpinner.getSelectedItemPosition());
			flLats.add(dIzm_LatDec);
			flLngs.add(dIzm_LonDec);
		}

		// An edit overwrites the first ticked row in all six lists, at the same index, so the
		// lists stay aligned.
		if(flEditing)
		{
			//Ищем в сохраненном списке 
			for(int i=0;i<flList.getCount();i++) 
			{
			   	  if(flAdapter.checked.get(i)==1) // Если пункт был откорректирован
			   	  {
			   		flXs.set(i,flXField.getText().toString());
			   		flZs.set(i,flNzField.getText().toString());
			   		flYs.set(i,flYField.getText().toString());
			   		flHemis.set(i,flHemiSpinner.getSelectedItemPosition());
			   		
			   		flLats.set(i, dIzm_LatDec);
					flLngs.set(i, dIzm_LonDec);  						   		
			   		break;
			   	  }
				
			}
		}
		
		clearFlInputs();
		applyColorScheme();
		flEditing=false;

		// The selection and inputs are reset and the row boxes unticked before saving, so the next
		// Save appends unless Correct is used again.
		flAdapter.reset();
		flAdapter.notifyDataSetChanged();
	    for(int i=0;i<flList.getChildCount();i++) 
	    {
	        View listItem = flList.getChildAt(i);
	        CheckBox CheckBoxFrL = (CheckBox) listItem.findViewById(R.id.FL_checkBox);
	        CheckBoxFrL.setChecked(false);
	    }
	    savePreferences();
	    if(mapService==0)
	    {
	    	if(currentMarker!=null) currentMarker.remove();
	    	drawTrackLine();
	    }
	    else				//mapbox
	    if(mapService==3) 
	    {
			if(mapBoxFragment!=null) 
			{
				mapBoxFragment.setFrontLine(flLats, flLngs);	
				mapBoxFragment.refreshFrontLine();
			}
	    }
	    else	//offline
	    if(mapService==4) 
	    {
			if(offlineMapView!=null) 
			{
				offlineMapView.redrawRoute();
			}
	    }
	
	}

	/**
	 * Deletes the ticked KNP rows from last to first, so indexes of rows not yet checked stay
	 * valid. Google markers and Mapbox points are removed along with each row, then the lists are
	 * persisted and the inputs cleared.
	 */
	public void KNP_Clear(View view) 
	{
        int size = knpList.getCount();
        if (size < 1) return;

    boolean anyChecked = false;

    // Обратный проход для безопасного удаления
    for (int i = size - 1; i >= 0; i--) 
    {
        if (knpAdapter.selected.get(i) == 1) 
        {
            // Mapbox removes a point by name, so this call must come before the name is removed
            // from knpNamesList.
            if (mapService == 3 && mapBoxFragment != null) 
            {
                mapBoxFragment.removeKnp(knpNamesList.get(i));
            }

            // Удаляем из всех массивов
            knpNamesList.remove(i);
            knpXs.remove(i);
            knpZs.remove(i);
            knpYs.remove(i);
            knpHs.remove(i);
            knpLats.remove(i);
            knpLngs.remove(i);
            knpHemis.remove(i);
           // Google markers are removed by the same index, since knpMarkers is kept in list order.
           // The size check skips rows that have no marker.
           if(mapService==0)
           {
        	   if (knpMarkers != null) 
        	   {
        	            if (i < knpMarkers.size()) 
        	            {
        	                knpMarkers.get(i).remove();
        	                knpMarkers.remove(i);
        	            }
        	   }
            }

            anyChecked = true;

        }
    }

    // Обновляем только если были изменения
    if (anyChecked) 
    {
        knpAdapter.notifyDataSetChanged();
        knpAdapter.resetSelection();

        for (int i = 0; i < knpList.getChildCount(); i++) 
        {
        	CheckBox cb = (CheckBox) knpList.getChildAt(i).findViewById(R.id.knpL_checkBox);
        	if  (cb.isChecked()) cb.setChecked(false);        	
        }
        savePreferences();
    }


		clearKnpInputs();
		applyColorScheme();
		statusText.setText("");
		editingKnp = false;
		
		// Offline maps reload their checkpoints 250 ms later through a Handler instead of right
		// away.
		if(mapService==4) 
		if(offlineMapView!=null)
		{
			final Handler handler = new Handler(); 
		    final Runnable r = new Runnable()
		    {
		        public void run() 
		        {
			       offlineMapView.loadAndDrawCheckpoints();
		        }
		    };
		    handler.postDelayed(r, 250);   // Обновление с задержкой
		}
		
	}

	/**
	 * Validates the KNP inputs, appends a new point or overwrites the ticked one, persists the
	 * lists, and then adds or replaces that point's marker on the active map. Checks run in this
	 * order: 200-row limit, non-empty name, name not equal to the FP_1 label, name not already
	 * used, X, Y, zone.
	 */
	public void KNP_Save(View view) 
	{
        if(knpList.getCount()>=200) return;
        
		if(knpNameField.getText().toString().trim().length()<1)
		{
			statusText.setText(getResources().getString(R.string.SelectName));
			TextFieldUtils.highlightField(knpNameField,colorScheme==0? Color.argb(120,230,230,230) : 0);
			return;
		}
		
		if(knpNameField.getText().toString().trim().equals(getResources().getString(R.string.FP_1)))
		{
			statusText.setText(getResources().getString(R.string.SelectNewNameOP));//"Выберите другое имя");
			TextFieldUtils.highlightField(knpNameField,colorScheme==0? Color.argb(120,230,230,230) : 0);
			return;
		}

		// A post unticked after Correct leaves no row to take the edit: it is saved as a new one.
		if(editingKnp && !knpAdapter.selected.contains(1)) editingKnp = false;
		if(!editingKnp)
		{
			// Duplicate names are checked only when adding. An edit may keep its own name.
			for(int i=0;i<knpNamesList.size();i++)
			{
				if (knpNamesList.get(i).equals(knpNameField.getText().toString().trim()))
				{
					statusText.setText(getResources().getString(R.string.SelectNewNameOP));//"Выберите другое имя");
					TextFieldUtils.highlightField(knpNameField,colorScheme==0? Color.argb(120,230,230,230) : 0);
					return;
				}
			}
		}

		if(knpXField.getText().toString().trim().length()<1)
		{
			statusText.setText(getResources().getString(R.string.SelectX));
			TextFieldUtils.highlightField(knpXField,colorScheme==0? Color.argb(120,230,230,230) : 0);
			return;
		}
		else
		{
			if(knpXField.getText().toString().trim().equals("-")) 
			{
				statusText.setText(getResources().getString(R.string.SelectX));//"Выберите X ");
				TextFieldUtils.highlightField(knpXField,colorScheme==0? Color.argb(120,230,230,230) : 0);
				return;
			}
			// As in FL_Save, an X above 100000000 becomes the negated last eight digits. Example:
			// 100005000 becomes −5000.
			int x=Integer.parseInt(knpXField.getText().toString().trim());
			if(x>100000000)
			{
				x=x%100000000;
				x=x*(-1);
				knpXField.setText(String.format("%d", x));
			}
		}

		if(knpYField.getText().toString().trim().length()<1)
		{
			statusText.setText(getResources().getString(R.string.SelectY));
			TextFieldUtils.highlightField(knpYField,colorScheme==0? Color.argb(120,230,230,230) : 0);
			return;
		}

		int numZone=0;
		if(knpNzField.getText().toString().trim().length()>0)
		{
			// A zone of 0 or above 60 is rejected. Without a zone, lat and lng stay 0.
			if(Integer.parseInt(knpNzField.getText().toString().trim())>60 || Integer.parseInt(knpNzField.getText().toString().trim())==0) 
			{
				statusText.setText(getResources().getString(R.string.SelectNZ));//"Выберите номер зоны ");
				TextFieldUtils.highlightField(knpNzField,colorScheme==0? Color.argb(120,230,230,230) : 0);
				return;
			}			
			numZone=Integer.parseInt(knpNzField.getText().toString().trim());		
			if(numZone<10 && numZone>0) knpNzField.setText(String.format("%02d", numZone));
		}
		
		float dIzm_LatDec=0,dIzm_LonDec=0;
			
		int Y=Integer.parseInt(knpYField.getText().toString().trim());
		int X=Integer.parseInt(knpXField.getText().toString().trim());
			
		if(numZone>0 && coordSystem<2) 
		{
			GaussKrugerConverter c = new GaussKrugerConverter(X, numZone, Y, coordSystem==1, offsetX, offsetY);
	        c.convert();
	        if(coordSystem==0)
	        {
				dIzm_LatDec = (float) c.latitude;
				dIzm_LonDec =  (float) c.longitude;
	        }
	        else
	        {
	       		Sk42ToWgsConverter cWGS = new Sk42ToWgsConverter(c.latitude, c.longitude);
	       		cWGS.convertToWgs();
	       		dIzm_LatDec = (float) cWGS.wgsLatitude;
	       		dIzm_LonDec = (float) cWGS.wgsLongitude;
	       	}
		}
			
		if(numZone>0 && coordSystem==2) 
		{
			float[] latLonArrOP = TorsaTro.utmToLatLng(X, Y, numZone, knpHemiSpinner.getSelectedItemPosition());
            dIzm_LatDec = latLonArrOP[0];
            dIzm_LonDec = latLonArrOP[1];		
		}
		
		// A 1-based number of the row written: the new list size when adding, or i+1 when editing.
		// It becomes the marker title, and editingId−1 picks the name back out.
		int editingId = 0;
		if(!editingKnp)
		{
			// New names have spaces replaced by underscores, for example "Hill 3" is stored as
			// "Hill_3".
			String knpName= knpNameField.getText().toString().trim().replace(" ", "_");
			
			knpNamesList.add(knpName);
			knpXs.add(knpXField.getText().toString());
			knpZs.add(knpNzField.getText().toString());
			knpYs.add(knpYField.getText().toString());
			knpHs.add(knpHField.getText().toString());
			knpHemis.add(knpHemiSpinner.getSelectedItemPosition());
			knpLats.add(dIzm_LatDec);				
			knpLngs.add(dIzm_LonDec);				
			
			editingId = knpNamesList.size();
		}

		if(editingKnp)
		{
			//Ищем в сохраненном списке 
			for(int i=0;i<knpNamesList.size();i++)
			{
				if (knpAdapter.selected.get(i)==1) 
				{
					if (mapService == 3 && mapBoxFragment != null) mapBoxFragment.removeKnp(knpNamesList.get(i));
			   		knpNamesList.set(i,knpNameField.getText().toString().trim());
			   		knpXs.set(i,knpXField.getText().toString());
			   		knpZs.set(i,knpNzField.getText().toString());
			   		knpYs.set(i,knpYField.getText().toString());
			   		knpHs.set(i,knpHField.getText().toString());
			   		knpHemis.set(i,knpHemiSpinner.getSelectedItemPosition());
			   		
			   		knpLats.set(i,dIzm_LatDec);
			   		knpLngs.set(i,dIzm_LonDec);
			   		editingId = i+1;
			   		
			   		// The old Google marker is removed here, and the one added below takes its
			   		// slot through knpMarkers.set.
			   		if (mapService == 0 && googleMap != null)
					{
						knpMarkers.get(i).remove();
					}
					break;
				}
			}
		}			

		// The editing flag is captured before it is reset, because the marker code below must know
		// whether to append to knpMarkers or replace an entry in it.
		boolean edited = editingKnp;
		editingKnp = false;
		knpAdapter.resetSelection();
		knpAdapter.notifyDataSetChanged();
	    
        for(int i=0;i<knpList.getChildCount();i++) 
        {
	        View listItem = knpList.getChildAt(i);
	        CheckBox CheckBoxknp = (CheckBox) listItem.findViewById(R.id.knpL_checkBox);
	        if  (CheckBoxknp.isChecked()) CheckBoxknp.setChecked(false);
        }
		        
		applyColorScheme();
		// The status shows the saved message with the current row count, for example "(5)".
		statusText.setText(getResources().getString(R.string.DataSaved)+String.format("  (%d)",knpList.getCount() ));
		savePreferences();
		
		if (mapService == 0 && googleMap != null) //google Map, once it is ready
		{
			if(currentMarker!=null) currentMarker.remove();
			
			LatLng location = new LatLng(dIzm_LatDec,dIzm_LonDec);
		   	MarkerOptions markerOptions = new MarkerOptions();
		   	markerOptions.position(location);
		   		   	
		   	markerOptions.title(String.format("%d", editingId));
		   	markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.knp_marker));
		   	markerOptions.snippet(String.format("%s", knpNamesList.get(editingId-1)));
		   	markerOptions.alpha(0.8f);
		   	Marker marker = googleMap.addMarker(markerOptions);
		   	
		   	if(!edited)
		   	{
		   		knpMarkers.add(marker);
		   	}
		   	else
		   	{
		   		knpMarkers.set(editingId-1, marker);
		   	}
		}
		else
		if (mapService == 3 && mapBoxFragment != null) 
		{
		    mapBoxFragment.addKnp(knpNamesList.get(editingId-1), dIzm_LatDec, dIzm_LonDec);
		}
		else
		if (mapService == 4 && offlineMapView != null)
		{
			final Handler handler = new Handler(); 
		    final Runnable r = new Runnable()
		    {
		        public void run() 
		        {
			       offlineMapView.loadAndDrawCheckpoints();
		        }
		    };

		    handler.postDelayed(r, 250);   // Обновление с задержкой
		}
		
		clearKnpInputs();
	}
	
	/**
	 * A tap only fills the coordinate rows and moves the tap marker. It saves nothing.
	 */
	@Override
	public void onMapClick(LatLng latLng)
	{
		updateCoordinateText(latLng);
	}
	
	@Override
	public void onMapLongClick(LatLng latLng)
	{
		updateCoordinateText(latLng);
	}	
	
	/**
	 * Map-ready callback. The my-location layer needs either location permission; the rest is set
	 * up and drawn in any case. The camera then zooms to the first visible point, or to (30,30)
	 * when there is none.
	 */
	@Override
	public void onMapReady(GoogleMap map) 
	{
		this.googleMap = map;
		
		if(googleMap==null)
		{
			hintText.setText("ERROP : map loading");
		}
		else
		{
			//надо дополнительно проверить наличие permissions
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
				googleMap.setMyLocationEnabled(true);
			{
				// Terrain is set first as the default, and mapType then replaces it for values 1
				// to 3.
				googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
				
				googleMap.setOnMapClickListener(this);
				googleMap.setOnMapLongClickListener(this);
				
				googleMap.setBuildingsEnabled(true);
				googleMap.setIndoorEnabled(true);
				
				UiSettings uiSettings = googleMap.getUiSettings();
		        uiSettings.setZoomControlsEnabled(true);
                uiSettings.setCompassEnabled(true);
                uiSettings.setMapToolbarEnabled(false);

		        if(mapType==1) googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                if(mapType==2) googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		        if(mapType==3) googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				
				redrawMapOverlays();
				if(firstPointIndex >=0) 
				{
					firstLatLng = new LatLng(firstLat, firstLng);
					// The camera jumps to zoom 15 on the first point and then animates out to zoom
					// 12 over 2000 ms.
					googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(firstLatLng, (float) 15.0));
			        googleMap.animateCamera(CameraUpdateFactory.zoomTo(12), 2000, null);
				}
				else
		        {
					firstLatLng = new LatLng(30,30);
					googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(firstLatLng, (float) 10.0));
			        googleMap.animateCamera(CameraUpdateFactory.zoomTo(3), 2000, null);
		        }
				
				// KNP markers are added after redrawMapOverlays because its googleMap.clear()
				// would remove them otherwise.
				addKnpMarkers();				
			}
		}
	}
	
	/**
	 * Also resets the status text and the hemisphere spinner to index 0, so the KNP page starts
	 * empty.
	 */
	void clearKnpInputs()
	{
		knpNameField.setText("");
		knpXField.setText("");
		knpYField.setText("");
		knpNzField.setText("");
		knpHField.setText("");
		statusText.setText("");
		knpHemiSpinner.setSelection(0);
	}

	void clearFlInputs()
	{
		flXField.setText("");
		flYField.setText("");
		flNzField.setText("");
		flHemiSpinner.setSelection(0);
	}	

	/**
	 * Reads the named preferences file into the fields and appends to the lists from
	 * resetAllLists, so it must run after that method and only once per reset. The FP block runs
	 * only when "FP_X" is non-empty.
	 */
	void loadPreferences() 
	{
        prefs = getSharedPreferences(getResources().getString(R.string.Pref_FileName) , MODE_PRIVATE);
        
        bduPref = prefs.getInt(getResources().getString(R.string.PrefBDU), 0);
	    if(bduPref==1)
	    	sectorCount=60;
	    else
	    	sectorCount=64;
		
	    showTrgNum=  prefs.getBoolean("ShowTrgNum", false);
		mapService =  prefs.getInt("MapService", 0);
		mapGrid =  prefs.getInt("MapGrid", 0);
		coordSystem =  prefs.getInt("SysKrd", 1);
		mapType =  prefs.getInt(getResources().getString(R.string.MapPref), 0);
		colorScheme =  prefs.getInt(getResources().getString(R.string.PrefColor), 0);
		
		//Загружаем константы ОП
	    fpSavedText="";
        fpXValue=""; fpNzValue=""; fpYValue="";
        if (prefs.getString("FP_X", "").length()>0) 
        {
        	fpXValue = prefs.getString("FP_X", "");
       		fpNzValue = prefs.getString("FP_NZ", "");
       		fpYValue = prefs.getString("FP_Y", "");
       	    
       		fpXs.add(prefs.getString("FP_X", ""));
       		fpYs.add(prefs.getString("FP_Y", ""));
          		        		        		        		
       		fpLabels.add(getResources().getString(R.string.FP_1));
       		fpLatList.add(prefs.getFloat("Lat_FP", (float) 0.0));
       		fpLngList.add(prefs.getFloat("Lng_FP", (float) 0.0));
       		
       		fpLat = prefs.getFloat("Lat_FP", (float) 0.0);
       		fpLng = prefs.getFloat("Lng_FP", (float) 0.0);
       		       		
       		fpHeading=-1;
       		if (prefs.getString("FP_ON", "").length()>0) 
       			fpHeading = Integer.parseInt(prefs.getString("FP_ON", ""));
       		fpHemi = prefs.getInt("FP_Hemi", 0);
       		fpName = prefs.getString("FP_NAME", "");
       		
       	}

        pointCount=  prefs.getInt(getResources().getString(R.string.Points), 0);
        
        for(int nP=0;nP<pointCount;nP++) 
        {
        	pointNames.add(prefs.getString(String.format("Name%d",nP) , ""));  	// Название точек
		    pointLabels.add(prefs.getString(String.format("N%d",nP) , ""));
		    pointX.add(prefs.getString(String.format("X%d",nP) , ""));  		// Координаты точек
	        pointZ.add(prefs.getString(String.format("Z%d",nP) , ""));  		// Координаты точек
	        pointY.add(prefs.getString(String.format("Y%d",nP) , ""));  		// Координаты точек
	        pointWidths.add(prefs.getString(String.format("F%d",nP) , ""));
	        pointHeights.add(prefs.getString(String.format("G%d",nP) , ""));
	        		        		        
	        pointLats.add(prefs.getFloat(String.format("Lat%d",nP) , 0)); 		// Координаты точек
	        pointLngs.add(prefs.getFloat(String.format("Lng%d",nP) , 0)); 		// Координаты точек
	        pointHemis.add(prefs.getInt(String.format("Hemi%d",nP) , 0));
		    pointImages.add(prefs.getInt(String.format("Img%d",nP) , 0)); 
        }
	    
        fpDov=0;
		String dovText=prefs.getString("FP_DOV", "");
		if(dovText.trim().length()>0) 
		{
			fpDov=Integer.parseInt(dovText);
    	}
		showTrgSize = prefs.getBoolean("ShowTrgSize", false);
		
		showAllFp = prefs.getBoolean("bShowAllFP", false);		//Если true то показывать все ОП их массив FP и рисовать метки все ОП.
		// The kept-FP lists are created anew on each load, unlike the lists that resetAllLists
		// prepares.
		fpNames = new ArrayList<String>();
		fpLats = new ArrayList<Float>();
		fpLngs = new ArrayList<Float>();
		fpSectorOn = new ArrayList<Integer>();			//массив ONi дополнительных ОП
		fpSectorDovs= new ArrayList<Integer>();

		fpNames.clear();
		fpLats.clear();
		fpLngs.clear();
		
		if(showAllFp)
		{
			keepFpCount=prefs.getInt("Keep_FP", 0);	
			for(int i=0;i<keepFpCount;i++)
			{
				// A kept FP is skipped only when both X and Y equal the main FP, so that the main
				// FP is not drawn twice. A row with the same X but a different Y is kept.
				if(!fpXValue.equals(prefs.getString(String.format("FP_X%d" , i) , "")) || !fpYValue.equals(prefs.getString(String.format("FP_Y%d" , i), "")) )
				{
					fpNames.add(prefs.getString(String.format("FP_Name%d" , i) , ""));
					fpLats.add(prefs.getFloat(String.format("FP_Lat%d" , i) , (float )0.0));
					fpLngs.add(prefs.getFloat(String.format("FP_Lng%d" , i) , (float) 0.0));
					
					String sI=prefs.getString(String.format("FP_ON%d" , i), "");
					if(!sI.isEmpty())
					{	
						fpSectorOn.add(Integer.parseInt(sI));
					}
					else
					{
						fpSectorOn.add(1000);
					}						

					sI=prefs.getString(String.format("FP_Dov%d" , i), "");
					if(!sI.isEmpty())
					{	
						fpSectorDovs.add(Integer.parseInt(sI));
					}
					else
					{
						fpSectorDovs.add(-1);
					}						
				}				
			}
		}			
				
			
		offsetX = prefs.getInt("dX", 0);
		offsetY = prefs.getInt("dY", 0);

		//общее количество точек FrontLine, не больше допустимого лимита
		for(int i=0;i<prefs.getInt("FrLine", 0) && i<maxFlPoints;i++)
        {
			flXs.add(prefs.getString(String.format("FL_X%d" , i) , ""));
			flZs.add(prefs.getString(String.format("FL_Z%d" , i) , ""));
			flYs.add(prefs.getString(String.format("FL_Y%d" , i) , ""));
			flLats.add(prefs.getFloat(String.format("FL_Lat%d" , i) , (float) 0.0));
        	flLngs.add(prefs.getFloat(String.format("FL_Lng%d" , i) , (float) 0.0));
			flHemis.add(prefs.getInt(String.format("FL_Hemi%d" , i) , 0));
		}

	}

	/**
	 * Gives every target, FP, KNP and front line list a fresh empty instance. onCreate calls it
	 * before loading, because the loaders only append.
	 */
	void resetAllLists()
	{
		// Инициализация массивов
		fpLabels = new ArrayList<String>();  
		fpXs = new ArrayList<String>();  
		fpYs = new ArrayList<String>();	    
		fpLngList=new ArrayList<Float>();
		fpLatList=new ArrayList<Float>();  
		fpLabels.clear();
        fpXs.clear();
        fpYs.clear();         
        fpLngList.clear();
        fpLatList.clear();  
                
        knpMarkers = new ArrayList<Marker>();  
        knpNamesList= new ArrayList<String>();
        knpXs= new ArrayList<String>();
        knpYs= new ArrayList<String>();
        knpHs= new ArrayList<String>();
        knpZs= new ArrayList<String>();
        knpLngs=new ArrayList<Float>();
        knpLats=new ArrayList<Float>();
        knpHemis=new ArrayList<Integer>();
		knpMarkers.clear();
        knpNamesList.clear();
        knpXs.clear();
        knpYs.clear();
        knpHs.clear();
        knpZs.clear();
        knpLngs.clear();
        knpLats.clear();
        knpHemis.clear();
		
		
		pointNames = new ArrayList<String>();	
        pointX = new ArrayList<String>();  
        pointZ = new ArrayList<String>();          
        pointY = new ArrayList<String>();  
        pointAltitudes = new ArrayList<String>();          
        pointWidths = new ArrayList<String>();  
        pointHeights = new ArrayList<String>(); 
        pointLabels=new ArrayList<String>(); 
		pointLngs=new ArrayList<Float>();
		pointLats=new ArrayList<Float>();
		pointNames.clear();
        pointX.clear();
        pointZ.clear();                  
        pointY.clear(); 
        pointAltitudes.clear();  
        pointWidths.clear(); 
        pointHeights.clear(); 
        pointLabels.clear();         
		pointLngs.clear();
		pointLats.clear();
		
        pointHemis = new ArrayList<Integer>();
        pointHemis.clear();
        pointSectorList = new ArrayList<Integer>();
        pointSectorList.clear();
                
        pointImages=new  ArrayList<Integer>();
        pointImages.clear();

		flXs = new ArrayList<String>();  
		flZs = new ArrayList<String>();  
		flYs = new ArrayList<String>();
		flLats = new ArrayList<Float>();	    
		flLngs=new ArrayList<Float>();
		flHemis = new ArrayList<Integer>();
		flXs.clear();
		flZs.clear();
		flYs.clear();
		flLats.clear();
		flLngs.clear();
		flHemis.clear();		
	}
	
	// Задаём ширину кнопок
	void initButtons() 
	{
		knpLayout = (LinearLayout) findViewById(R.id.knp_L1);	
		
        knpClearButton = (Button) findViewById(R.id.knp_BtClear);
        knpCorrectButton = (Button) findViewById(R.id.bt_knpCorr);
        knpCalcButton = (Button) findViewById(R.id.knp_BtCalculate);
		
        // Each of the three buttons in a row gets 32% of the screen width.
        knpClearButton.getLayoutParams().width = (int) (screenWidth * 0.32); 
        knpCorrectButton.getLayoutParams().width = (int) (screenWidth * 0.32); 
        knpCalcButton.getLayoutParams().width = (int) (screenWidth * 0.32); 
        		
        knpClearButton.invalidate();
        knpCorrectButton.invalidate();
        knpCalcButton.invalidate(); 
        
        knpLayout.invalidate();
        
        // FRONT LINE
        flClearButton = (Button) findViewById(R.id.fl_BtClear);
        flCorrectButton = (Button) findViewById(R.id.fl_btCorr);
        flSaveButton = (Button) findViewById(R.id.fl_BtSave);

        flClearButton.getLayoutParams().width = (int) (screenWidth * 0.32); 
        flCorrectButton.getLayoutParams().width = (int) (screenWidth * 0.32); 
        flSaveButton.getLayoutParams().width = (int) (screenWidth * 0.32); 
        
        
	}

	/**
	 * Clears the map and redraws everything. It also records the first visible point and the
	 * visible count, which the camera setup in onMapReady() relies on.
	 */
	void redrawMapOverlays() 
	{
		int nFp = 0;
		visibleTargetCount = 0;
		firstPointIndex = -1;
	    firstLng=firstLat=0;
		
		// Clearing removes every shape and marker, including the front line, which is drawn again
		// right away.
		googleMap.clear();
		drawTrackLine();
		
	    for (int nP = 0; nP < pointNames.size(); nP++) 
	    {
			if (pointLats.get(nP) != 0   && pointLngs.get(nP) != 0) 
			{
				visibleTargetCount++;

				if (firstPointIndex == -1) 
				{
					firstPointIndex = nP;
					firstLat = pointLats.get(nP);
					firstLng = pointLngs.get(nP);
					
				}
					
				addTargetMarker(new LatLng(pointLats.get(nP), pointLngs.get(nP)),
						pointLabels.get(nP), pointNames.get(nP), 0, nP);
			}
	    }		
		
		//Покажем ОП
		for(int nP=0;nP<fpLabels.size();nP++) 
	    {
   		 if( fpLatList.get(nP) != 0   && fpLngList.get(nP) != 0) 
   		 {
			visibleTargetCount++;

			if (firstPointIndex == -1) 
			{
				// In this loop firstPointIndex takes an FP-list index. onMapReady only tests it
				// for ≥0, so the kind of index does not matter there.
				firstPointIndex = nP;
				firstLat = fpLatList.get(nP);
				firstLng = fpLngList.get(nP);
			}
			int fpKind=2;
			String snippet="";
			// The entry labelled FP_1 is the main FP, drawn as kind 1 with fpName as snippet. Any
			// other label is drawn as kind 2 with no snippet.
			if (fpLabels.get(nP).equals(getResources().getString(R.string.FP_1))) 
			{
				snippet=fpName;
				fpKind=1;
			}	

			addTargetMarker(new LatLng(fpLatList.get(nP), fpLngList.get(nP)), fpLabels.get(nP), snippet, fpKind, 0);
   		 }
	    }
		
		if(showAllFp)
		{
			for(;nFp<fpNames.size();nFp++) 
		    {
	   		 if( fpLats.get(nFp) != 0   && fpLngs.get(nFp) != 0) 
	   		 {
				visibleTargetCount++;

				if (firstPointIndex == -1) 
				{
					firstPointIndex = nFp;
					firstLat = fpLats.get(nFp);
					firstLng = fpLngs.get(nFp);
				}
				addTargetMarker(new LatLng(fpLats.get(nFp), fpLngs.get(nFp)), fpNames.get(nFp), "", 3, nFp);
	   		 }
		    }
			
		}
			

	}
	
	/**
	 * Reloads the KNP lists from the "KNP_*", "Lat_KNP" and "Lng_KNP" keys, up to 200 rows, the
	 * same limit KNP_Save enforces. knpMarkers starts empty and is filled later by addKnpMarkers.
	 */
	void loadKnpPoints() 
	{
		prefs = getSharedPreferences(getResources().getString(R.string.Pref_FileName) , MODE_PRIVATE);
		
		knpMarkers=new ArrayList<Marker>();
		knpNamesList= new ArrayList<String>();
        knpXs= new ArrayList<String>();
        knpYs= new ArrayList<String>();
        knpHs= new ArrayList<String>();
        knpZs= new ArrayList<String>();
        knpLngs=new ArrayList<Float>();
        knpLats=new ArrayList<Float>();
        knpHemis=new ArrayList<Integer>();		
		knpMarkers.clear();
		knpNamesList.clear();
		knpXs.clear();
		knpYs.clear();
		knpHs.clear();
		knpZs.clear();
		knpLngs.clear();
		knpLats.clear();
		knpHemis.clear();
		
		//общее количество Opornik points
		knpCount=prefs.getInt("Keep_KNP", 0);
		for(int i=0;i<knpCount && i<200;i++) 
		{
			knpNamesList.add(prefs.getString(String.format("KNP_NAME%d" , i) , ""));
			knpXs.add(prefs.getString(String.format("KNP_X%d" , i) , ""));
			knpZs.add(prefs.getString(String.format("KNP_Z%d" , i) , ""));
			knpYs.add(prefs.getString(String.format("KNP_Y%d" , i) , ""));
			knpHs.add(prefs.getString(String.format("KNP_H%d" , i) , ""));
			knpLats.add(prefs.getFloat(String.format("Lat_KNP%d" , i) , (float) 0.0));
			knpLngs.add(prefs.getFloat(String.format("Lng_KNP%d" , i) , (float) 0.0));
			knpHemis.add(prefs.getInt(String.format("KNP_Hemi%d" , i) , 0));
		}
	}

	/**
	 * Writes every KNP row and front line row under indexed keys, then the counts "Keep_KNP" and
	 * "FrLine". Keys left from higher indexes after a delete are not removed, but the loaders read
	 * only up to the counts. KNP rows are counted by knpList.getCount(), so the adapter count must
	 * match the list sizes.
	 */
	void savePreferences() 
	{
		prefs = getSharedPreferences(getResources().getString(R.string.Pref_FileName) , MODE_PRIVATE);
		
		if (prefs == null) return;

		SharedPreferences.Editor editor = prefs.edit();
		for(int i=0;i<knpList.getCount();i++) 
		{
			
        	editor.putString(String.format("KNP_NAME%d"  ,  i), knpNamesList.get(i));
        	editor.commit();
        	
        	editor.putString(String.format("KNP_X%d"  ,  i), knpXs.get(i));
        	editor.commit();
        	
        	editor.putString(String.format("KNP_Z%d"  ,  i), knpZs.get(i));
        	editor.commit();
        	
        	editor.putString(String.format("KNP_Y%d"  ,  i), knpYs.get(i));
        	editor.commit();
        	
        	editor.putString(String.format("KNP_H%d"  ,  i), knpHs.get(i));
        	editor.commit();
        	
        	editor.putInt(String.format("KNP_Hemi%d"  ,  i), knpHemis.get(i));
        	editor.commit();
        	
        	editor.putFloat(String.format("Lat_KNP%d"  ,  i), knpLats.get(i));
        	editor.commit();
        	
        	editor.putFloat(String.format("Lng_KNP%d"  ,  i), knpLngs.get(i));
        	editor.commit();
		}
		
		editor.putInt("Keep_KNP", knpList.getCount());
		editor.commit();

		
		for(int i=0;i<flXs.size();i++)
        { 
			editor.putString(String.format("FL_X%d",  i), flXs.get(i));
        	editor.commit();
        	
			editor.putString(String.format("FL_Z%d",  i), flZs.get(i));
        	editor.commit();
        	
			editor.putString(String.format("FL_Y%d" ,  i), flYs.get(i));
        	editor.commit();
        	
			editor.putInt(String.format("FL_Hemi%d",  i), flHemis.get(i));
        	editor.commit();
        	
        	editor.putFloat(String.format("FL_Lat%d",  i), flLats.get(i));
        	editor.commit();
        	
        	editor.putFloat(String.format("FL_Lng%d",  i), flLngs.get(i));
        	editor.commit();
        }
		
		editor.putInt("FrLine", flXs.size());
		editor.commit();
			
	}
	
	@Override
	public void onBackPressed() 
	{
		// Back closes the screen directly, without passing through the Mapbox fragment back stack.
		finish();
	}

	/**
	 * Loads the first ticked KNP row into the inputs and sets editingKnp, so that KNP_Save
	 * overwrites that row.
	 */
	public void onClickCorrect(View view) 
	{
	   for(int i=0;i<knpList.getCount();i++) 
	   {
	   	if(knpAdapter.selected.get(i)==1) // Если пункт должен быть откорректирован
	   	{
	   		knpNameField.setText(knpNamesList.get(i));
	   		knpXField.setText(knpXs.get(i));
	   		knpYField.setText(knpYs.get(i));
	   		knpNzField.setText(knpZs.get(i));
	   		knpHField.setText(knpHs.get(i));
	   		knpHemiSpinner.setSelection(knpHemis.get(i));
	   		editingKnp=true;
	   		applyColorScheme();
	   		break;
	   	}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    
	    setTitle(getString(R.string.lab_trg1));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	    // The screen size is read right after portrait is requested. isPortrait below is derived
	    // from that size, not from the request.
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth=size.x;  screenHeight=size.y;
 
        try 
        {
    	    // Lists are prepared and loaded before setContentView, because the adapters and the
    	    // Mapbox fragment below are handed these same list objects.
    	    resetAllLists();
    		loadPreferences();
    		loadKnpPoints();    		

		    setContentView(R.layout.main_trg);

		    pager = (ViewFlipper) findViewById(R.id.trg0_flipper);
        	LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        	// Добавляем первую страницу (KNP.xml)
        	pager.addView(inflater.inflate(R.layout.activity_knp, null));		    
    	        	
	    	mainLayout = (LinearLayout) findViewById(R.id.trg0_main_layout);
			mainLayout.setOnTouchListener(this);
			
		    hintText = (TextView) findViewById(R.id.trg0_hint);
            hintText.setText("");
            
			trg0State=(TextView) findViewById(R.id.trg0_state);
			trg0State.setText("");
			statusText = (TextView) findViewById(R.id.knp_state);
			statusText.setText("");
		
			knpPanel=(LinearLayout) findViewById(R.id.knp_sw);

			knpNameField = (EditText) findViewById(R.id.knp_name);
			knpXField = (EditText) findViewById(R.id.knp_X1);
			knpNzField = (EditText) findViewById(R.id.knp_NZ1);
			knpYField = (EditText) findViewById(R.id.knp_Y1);
			knpHField = (EditText) findViewById(R.id.knp_H1);
			
			// The auto-advance lengths 7, 2 and 6 match the %07d, %02d and %06d formats that map
			// taps write into these fields.
			knpXField.addTextChangedListener(new TextFieldUtils.AutoAdvanceWatcher(knpXField, knpNzField, 7));
			knpNzField.addTextChangedListener(new TextFieldUtils.AutoAdvanceWatcher(knpNzField, knpYField, 2));
			knpYField.addTextChangedListener(new TextFieldUtils.AutoAdvanceWatcher(knpYField, knpHField, 6));
				
			ArrayAdapter<CharSequence> adapterHemis = ArrayAdapter.createFromResource(this, R.array.HemiS, android.R.layout.simple_spinner_item);
			adapterHemis.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			knpHemiSpinner = (Spinner) findViewById(R.id.knp_hemi1);
			knpHemiSpinner.setAdapter(adapterHemis);
			knpHemiSpinner.setSelection(0);
			
            knpList = (ListView) findViewById(R.id.knp_list);
			knpAdapter = new KnpListAdapter(this,
					knpNamesList, knpXs, knpZs, knpYs, knpHs, knpHemis, colorScheme, 200, coordSystem);
			knpList.setAdapter(knpAdapter);
			knpAdapter.displayMode = colorScheme;
			knpAdapter.notifyDataSetChanged();
			
			// The hemisphere choice matters only for UTM, so the spinner is hidden for WGS84 and
			// SK42.
			if (coordSystem < 2) 
			{
				knpHemiSpinner.setVisibility(View.GONE);
			}
			else 
			{
				knpHemiSpinner.setVisibility(View.VISIBLE);
			}
		
			switch (mapService) 
			{
				case 3://mapbox	    		
					pager.addView(inflater.inflate(R.layout.content_mapbox_2, null));
					coordText = (TextView) findViewById(R.id.mapMB2_lab);
					distanceText = (TextView) findViewById(R.id.mapMB2_Dal1);
					distanceMinText = (TextView) findViewById(R.id.mapMB2_DalMin);
					
					mapBoxFragment = new ProxyMapBox();
					// The fragment gets the KNP input views, so it can write picked coordinates
					// into them.
					mapBoxFragment.setInputFields(knpXField, knpNzField, knpYField, knpHemiSpinner);			//указываю обьекты управления основного окна
					// Offsets are sent to Mapbox only for SK42.
					if(coordSystem==1)	mapBoxFragment.setOffsets(offsetX, offsetY);

					mapBoxFragment.setDisplayOptions(sectorCount, coordSystem, MainActivity.isLargeScreen,  coordText, showTrgNum, showAllFp, showTrgSize, mapGrid, mapType);
					mapBoxFragment.setFirePosition(fpName,
							(fpLat != null) ? fpLat.doubleValue() : 0,
							(fpLng != null) ? fpLng.doubleValue() : 0,
							fpHeading, fpDov, rangeLimitA, rangeLimitB, fpNames, fpLats, fpLngs, fpSectorOn, fpSectorDovs);
					mapBoxFragment.setKnpPoints(knpNamesList, knpXs, knpYs, knpZs, knpHemis, knpLats, knpLngs);
					mapBoxFragment.setFrontLine(flLats, flLngs);
					mapBoxFragment.setTargets(
							pointNames, pointLabels, pointX, pointZ, pointY,
							null, null,
							pointWidths, pointHeights,
							pointLats, pointLngs, pointHemis, pointImages
					);
					// The fragment is put on the back stack, but onBackPressed calls finish
					// directly.
					getSupportFragmentManager().beginTransaction()
						.add(R.id.fr_MapBox2, mapBoxFragment)
						.addToBackStack(null)
						.commit();
					break;
				case 4: //OSM Offline
					// osmdroid's base path is set before the offline map view is inflated.
					Configuration.getInstance().setOsmdroidBasePath(new File(MainActivity.storageDir + "/OffLineMaps"));	
					
					pager.addView(inflater.inflate(R.layout.content_offline_atlas, null));	

					ImageButton btAtlasDel=(ImageButton) findViewById(R.id.OffAtlasBtDelete);
					btAtlasDel.setVisibility(View.INVISIBLE);
					
					CheckBox ckbDis=(CheckBox) findViewById(R.id.OffAtlasOnDist);
					ckbDis.setVisibility(View.INVISIBLE);
					
					distanceText = (TextView) findViewById(R.id.OffAtlas_Dal1);
					distanceMinText = (TextView) findViewById(R.id.OffAtlas_DalMin);			
					coordText = (TextView) findViewById(R.id.OffAtlas_lab);
					
					offlineMapView = new MapOverlayController(this, 1);
					
					offlineMapView.setMapView((MapView) findViewById(R.id.OffAtlasMapView));
					offlineMapView.setCoordinateView(coordText, coordSystem);					
					String mapRoot=MainActivity.storageDir + "/OffLineMaps";
					String mapFolder = PreferenceManager.getDefaultSharedPreferences(this).getString("SelectedAtlasFolder", "");
					// The offline map uses the saved atlas folder when "MapFolder" is not "0" and
					// a folder name is stored; otherwise it uses OffLineMaps under the storage
					// directory.
					if (!PreferenceManager.getDefaultSharedPreferences(this).getString("MapFolder", "0").equals("0") && !mapFolder.isEmpty()) mapRoot = mapFolder;
					offlineMapView.setTileDirectory(mapRoot );
					
					String sSelectedAtlas=PreferenceManager.getDefaultSharedPreferences(this).getString("Atlas", "");			
					if(!sSelectedAtlas.isEmpty()) 
					{
						if(offlineMapView.openTileArchive(mapRoot+"/"+ sSelectedAtlas)) 
						{
							// Drawing, centring and the touch overlay start 1200 ms after the
							// archive opens, and only if it opened.
							new Handler(Looper.getMainLooper()).postDelayed(new Runnable() 
							{
								@Override
								public void run() 
								{
									offlineMapView.drawAll();
									offlineMapView.centerOnFocus();
									offlineMapView.addTouchOverlay();
								}
							}, 1200);
						}
					}					
					offlineMapView.setTileSpinner((Spinner) findViewById(R.id.OffAtlas_SelectMaps));				
					break;
				default: //google Maps
					pager.addView(inflater.inflate(R.layout.map_2g, null));
					distanceText = (TextView) findViewById(R.id.trgG_Dal1);
					distanceMinText = (TextView) findViewById(R.id.trgG_DalMin);
						
				    coordText = (TextView) findViewById(R.id.mapG_trg_hint);

					// Without Play services the map is never requested, so onMapReady does not run
					// and googleMap stays null. Google drawing calls check for that.
					int googlePlayExist= GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
			    	if (googlePlayExist != ConnectionResult.SUCCESS) 
			    	{
			    	   if (GooglePlayServicesUtil.isUserRecoverableError(googlePlayExist)) 
			    	   {
			    	         GooglePlayServicesUtil.getErrorDialog(googlePlayExist, this, 9757).show();
			    	   }
			    	}
			    	else 
			    	{
			            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map2_G);
			    		mapFragment.getMapAsync(this);  // Ожидать готовность карты
			    	}
					break;
			}

			// Добавляем третью страницу (фронт ЛБД списка или редактирования)
			pager.addView(inflater.inflate(R.layout.frontline_list, null));

		    // The KNP page is shown first, which matches the page-0 hint set later in onCreate.
		    pager.setDisplayedChild(0); //текущими будут основные координаты
		    // Сохраняем LinearLayout для фронта

			flRow=(LinearLayout) findViewById(R.id.fl_sw);
			
		    this.flXField = (EditText) findViewById(R.id.fl_X1);
		    flNzField = (EditText) findViewById(R.id.fl_NZ1);
			this.flYField = (EditText) findViewById(R.id.fl_Y1);
				
			flHemiSpinner = (Spinner) findViewById(R.id.fl_hemi1);
			// The front line spinner reuses the KNP hemisphere adapter.
			flHemiSpinner.setAdapter(adapterHemis);
			flHemiSpinner.setSelection(0);
			
			if (coordSystem < 2) 	{flHemiSpinner.setVisibility(View.GONE);} else {flHemiSpinner.setVisibility(View.VISIBLE);}	
				    
            // The front line row has no height field, so the Y field gets no auto-advance watcher.
            this.flXField.addTextChangedListener(new TextFieldUtils.AutoAdvanceWatcher(this.flXField, this.flNzField, 7));
            this.flNzField.addTextChangedListener(new TextFieldUtils.AutoAdvanceWatcher(this.flNzField, this.flYField, 2));

            flAdapter = new FrontlineAdapter(this, flXs, flZs, flYs, flHemis, colorScheme,maxFlPoints,coordSystem);
            flList = (ListView) findViewById(R.id.fl_list);
            flList.setAdapter(flAdapter);
            flAdapter.theme=colorScheme;
            flAdapter.notifyDataSetChanged();
		
		    // Mapbox also gets the front line input fields, so it can fill them.
		    if(mapService==3) mapBoxFragment.setFrontLineFields(flXField, flNzField, flYField);			//указываю обьекты управления основного окна
		    
			distanceText.setText("");
			distanceMinText.setText("");
			// The coordinate label takes 93% of the width, and each distance label takes 7%.
			coordText.setWidth((int)(screenWidth*0.93));
			coordText.setText("");
			hintText.setTextSize(11);
			distanceText.setTextColor(Color.RED);
		    distanceText.setWidth((int)(screenWidth*0.07));
			distanceMinText.setTextColor(Color.rgb(255, 0, 255)); 
			distanceMinText.setWidth((int)(screenWidth*0.07));
			distanceText.setText(String.format("%d", rangeLimitA));
			distanceMinText.setText(String.format("%d", rangeLimitB));

		    initButtons();
		    
			clearKnpInputs();
			editingKnp = false;
			
			hintText.setText(getResources().getString(R.string.FrontLine)+"      " + getResources().getString(R.string.Map) );
	        applyColorScheme();
	        editingKnp = false;	       
			flEditing=false;
	        
		} catch (Exception e) {
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		}

		// X and Y fields take 30% of the width in portrait and 20% otherwise. This code runs after
		// the try block, so it needs those fields to have been found.
		isPortrait = screenWidth <= screenHeight;
        
        if(isPortrait)
        {
			knpXField.getLayoutParams().width = (int) (screenWidth * 0.3);
			knpYField.getLayoutParams().width = (int) (screenWidth * 0.3);
			
			flXField.getLayoutParams().width = (int) (screenWidth * 0.3);
			flYField.getLayoutParams().width = (int) (screenWidth * 0.3);
        }
        else
        {
			knpXField.getLayoutParams().width = (int) (screenWidth * 0.2);
			knpYField.getLayoutParams().width = (int) (screenWidth * 0.2);
			
			flXField.getLayoutParams().width = (int) (screenWidth * 0.2);
			flYField.getLayoutParams().width = (int) (screenWidth * 0.2);

        }
        
		// On large screens, buttons, fields and labels take the shared heights and text sizes from
		// MainActivity.
		if(MainActivity.isLargeScreen)
		{
	        ((TextView) findViewById(R.id.knp_lab)).setTextSize(MainActivity.textSize-2);
	        
	        ((Button) findViewById(R.id.fl_BtClear)).getLayoutParams().height = MainActivity.buttonHeight;
	        ((Button) findViewById(R.id.fl_BtClear)).setTextSize(MainActivity.textSize);
	        ((Button) findViewById(R.id.fl_BtSave)).getLayoutParams().height = MainActivity.buttonHeight;
	        ((Button) findViewById(R.id.fl_BtSave)).setTextSize(MainActivity.textSize);
	        ((Button) findViewById(R.id.fl_btCorr)).getLayoutParams().height = MainActivity.buttonHeight;
	        ((Button) findViewById(R.id.fl_btCorr)).setTextSize(MainActivity.textSize);
	        
	        ((Button) findViewById(R.id.knp_BtClear)).getLayoutParams().height = MainActivity.buttonHeight;
	        ((Button) findViewById(R.id.knp_BtClear)).setTextSize(MainActivity.textSize);
	        ((Button) findViewById(R.id.knp_BtCalculate)).getLayoutParams().height = MainActivity.buttonHeight;
	        ((Button) findViewById(R.id.knp_BtCalculate)).setTextSize(MainActivity.textSize);
	        ((Button) findViewById(R.id.bt_knpCorr)).getLayoutParams().height = MainActivity.buttonHeight;
	        ((Button) findViewById(R.id.bt_knpCorr)).setTextSize(MainActivity.textSize);
	        
	        ((TextView) findViewById(R.id.knp_state)).setTextSize(MainActivity.textSize-2);
	        
	        knpNameField.getLayoutParams().height = MainActivity.fieldHeight;  
	        knpNameField.setTextSize(MainActivity.textSize);
	        knpXField.getLayoutParams().height = MainActivity.fieldHeight;  
	        knpXField.setTextSize(MainActivity.textSize);
	        knpYField.getLayoutParams().height = MainActivity.fieldHeight;  
	        knpYField.setTextSize(MainActivity.textSize);
	        knpNzField.getLayoutParams().height = MainActivity.fieldHeight;  
	        knpNzField.setTextSize(MainActivity.textSize);
	        knpHField.getLayoutParams().height = MainActivity.fieldHeight;  
	        knpHField.setTextSize(MainActivity.textSize);
	        
	        ((TextView) findViewById(R.id.frl_lab)).setTextSize(MainActivity.textSize-2);	        
	        flXField.getLayoutParams().height = MainActivity.fieldHeight;  
	        flXField.setTextSize(MainActivity.textSize);
	        flYField.getLayoutParams().height = MainActivity.fieldHeight;   
	        flYField.setTextSize(MainActivity.textSize);
	        flNzField.getLayoutParams().height = MainActivity.fieldHeight;  
	        flNzField.setTextSize(MainActivity.textSize);
		}
		
		// GPS coordinates passed in the intent are put into the KNP fields in red after 700 ms.
		// Each extra is applied only if present, so a partial set fills only its own fields.
		if ( getIntent().getStringExtra("X_gps")!=null && !getIntent().getStringExtra("X_gps").isEmpty())
		{
			final Handler handler = new Handler(); 
		    final Runnable r = new Runnable()
		    {
		    	
		        public void run() 
		        {
		        	if(getIntent().getStringExtra("X_gps")!=null)
		        	{
		        		knpXField.setText(getIntent().getStringExtra("X_gps"));
						knpXField.setTextColor(Color.RED);
		        	}
		        	
		        	if(getIntent().getStringExtra("NZ_gps")!=null)
		        	{
		        		knpNzField.setText(getIntent().getStringExtra("NZ_gps"));
						knpNzField.setTextColor(Color.RED);
		        	}
		        	
		        	if(getIntent().getStringExtra("Y_gps")!=null)
		        	{
		        		knpYField.setText(getIntent().getStringExtra("Y_gps"));
						knpYField.setTextColor(Color.RED);
		        	}
		        	
		        	if(getIntent().getStringExtra("H_gps")!=null)
		        	{
		        		knpHField.setText(getIntent().getStringExtra("H_gps"));
						knpHField.setTextColor(Color.RED);
		        	}
		        }
		    };
		    handler.postDelayed(r, 700);   // Обновление данных с задержкой

		}
	}
	
			
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Returns true without adding items, so the options menu is empty.
		return true;
	}   


	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		// A swipe from right to left shows the next page, and from left to right the previous one.
		// ViewFlipper wraps around, so from page 2 the next page is 0. Equal start and end
		// positions change nothing.
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			touchStartX = event.getX();
			break;

		case MotionEvent.ACTION_UP:
			float touchEndX = event.getX();

			// Свайп справа налево - следующий экран, слева направо - предыдущий
			if (touchStartX > touchEndX) 
			{
				this.pager.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.go_next_in));
				this.pager.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.go_next_out));
				this.pager.showNext();
			} 
			else if (touchStartX < touchEndX) 
			{
				this.pager.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.go_prev_in));
				this.pager.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.go_prev_out));
				this.pager.showPrevious();
			}
			break;
		}
		
		// Each hint names the two neighbouring pages, on the wrap-around order: page 0 sits
		// between the front line page and the map.
		if(this.pager.getDisplayedChild() == 0) 
		{
	        hintText.setText(getResources().getString(R.string.FrontLine)+"      " + getResources().getString(R.string.Map) );
			if(mapService==3) 				// mapbox 
				if (mapBoxFragment != null) mapBoxFragment.setMapVisible(false);
		}
	
		if(this.pager.getDisplayedChild() == 1) 
		{
	        hintText.setText(getResources().getString(R.string.OCP)+"      " +  getResources().getString(R.string.FrontLine));
			// The Mapbox map is made visible only on page 1, where its view is shown, and hidden
			// on the other pages.
			if(mapService==3) 				// mapbox 
				if (mapBoxFragment != null) mapBoxFragment.setMapVisible(true);
		}
		
		if(this.pager.getDisplayedChild() == 2)
		{
	        hintText.setText( getResources().getString(R.string.Map) +  "      " +getResources().getString(R.string.OCP));
			if(mapService==3) 				// mapbox 
				if (mapBoxFragment != null) mapBoxFragment.setMapVisible(false);
		}
		
		
		statusText.setText("");
       
		// Returning true consumes the touch on the main layout.
		return true;
	}

	/**
	 * Marks the tapped coordinates in red in both input rows. applyColorScheme sets the normal
	 * colours back after a save, correct or clear.
	 */
	public void highlightCoordinates() 
	{
		this.knpXField.setTextColor(Color.RED);
		this.knpYField.setTextColor(Color.RED);
		this.knpNzField.setTextColor(Color.RED);
		this.flXField.setTextColor(Color.RED);
		this.flYField.setTextColor(Color.RED);
		this.flNzField.setTextColor(Color.RED);
	}
}
