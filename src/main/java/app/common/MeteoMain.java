/*
 * Turns a few input readings into a table of 19 rows plus a ground row, and lets the user type,
 * recompute, clear and store that table on the second page of a two-page ViewFlipper. Each row
 * holds an integer temperature code, a direction in sixtieths of a turn and a speed. CalculateMSR
 * runs validateInputs and then calculateProfile, which builds a synthetic profile from one surface
 * wind or fall reading. UpdateMSR runs validateInputs and then runMsrCalculation, which parses the
 * typed table, rebuilds a kelvin and radian profile, shifts it for a height difference, corrects
 * it and re-encodes it; both paths end in refreshMsrDisplay, so the int arrays temperatures,
 * dirUnits and speeds carry results to the screen. The three string lists mirror the table fields
 * and are the only table data loadPrefs and savePrefs move to and from SharedPreferences, while
 * nested TextWatchers keep the two pressure fields and the degree and two-part mils direction
 * fields in step.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;

import caltaro.anote.MainActivity;
import caltaro.note_2s4.R;

/**
 * One instance is the touch listener for the main layout (swipes between pages), the click
 * listener for the four unit radio buttons and the item listener for the type spinner, all
 * registered in onCreate.
 */
public class MeteoMain extends Activity implements View.OnTouchListener, View.OnClickListener,
		AdapterView.OnItemSelectedListener {
	
//	==============================================================================
//	================== Zone de définitions ===============	
		
	EditText  msr02Ss, msr02Tt, msr02Yy, msr04Ss, msr04Tt, msr04Yy,
	  msr08Ss, msr08Tt, msr08Yy, msr10Ss, msr10Tt, msr10Yy,
	  msr120Ss, msr120Tt, msr120Yy, msr12Ss, msr12Tt, msr12Yy,
	  msr14Ss, msr14Tt, msr14Yy, msr16Ss, msr16Tt, msr16Yy,
	  msr18Ss, msr18Tt, msr18Yy, msr20Ss, msr20Tt, msr20Yy,
	  msr22Ss, msr22Tt, msr22Yy, msr24Ss, msr24Tt, msr24Yy,
	  msr26Ss, msr26Tt, msr26Yy, msr30Ss, msr30Tt, msr30Yy,
	  msr300Ss, msr300Tt, msr300Yy, msr40Ss, msr40Tt, msr40Yy,
	  msr50Ss, msr50Tt, msr50Yy, msr60Ss, msr60Tt, msr60Yy,
	  msr80Ss, msr80Tt, msr80Yy, msrHeight, msrPressure, msrTemperature, mpPar1, mpPar2,
	  postHeight, postPressure, postPascal, postTemperature, milsBdu, milsMdu;

	/**
	 * Position 0 means wind input and any other position fall input, both in validateInputs and in
	 * onItemSelected.
	 */
	Spinner typeSpinner;

	/**
	 * windGradRadio and windMilsRadio choose whether mpPar1 or the two mils fields are editable;
	 * mmHgRadio and paRadio do the same for postPressure and postPascal. windGradRadio's label
	 * switches between wind and fall direction text with the spinner.
	 */
	RadioButton windGradRadio, paRadio, windMilsRadio, mmHgRadio;

	/**
	 * mpState shows validation messages and is coloured red by applyTheme; msrTime shows the day,
	 * hour and tens-of-minutes stamp written by refreshMsrDisplay.
	 */
	TextView labelMain, msrTime, mpState, mpLabPar2;

    ScrollView msrScroll, mpScroll;

	/**
	 * Theme index stored in preferences: 0 gives tinted backgrounds with blue text, 1 transparent
	 * backgrounds with black text, and applyTheme only colours mpState for any other value.
	 */
	int color;
	LinearLayout mainLayout;
	
	/**
	 * Reassigned by every loadPrefs and savePrefs call.
	 */
	SharedPreferences prefs = null;	
		
	// radians to hundreds of mils (60 per full turn)
	final double RadtoMN = 9.549296585514;
	
	/**
	 * Rebuilt from levelNames by initLists.
	 */
	ArrayList<String>levelLabels=null;
	
	/**
	 * Text of the Tt, Yy and Ss column of each of the 19 rows, in levelNames order. initLists
	 * gives each list 19 entries, and every set() and get() on them relies on that size.
	 */
	ArrayList<String>ttValues=null;
	ArrayList<String>yyValues=null;
	ArrayList<String>ssValues=null;
	
	int screenWidth;
	int screenHeight;
	
	/**
	 * Row order shared by the lists, displayLists, readInputsToLists and refreshMsrDisplay. Labels
	 * repeat ("12" and "30" appear twice), so rows are identified by position, not by label.
	 */
	String[] levelNames = 
		{ "02", "04", "08", "12", "16", 
		  "20", "24", "30", "40", "50",
		  "60", "80", "10", "12", "14",
		  "18", "22", "26", "30"};
		
	/**
	 * Top height of each of the 20 level layers, used only as weights in the running means and in
	 * their inverse: the mean up to level i weights level i by (h[i]-h[i-1])/h[i] and the mean
	 * below by h[i-1]/h[i]. Because h[0] is 0, the ground value never enters level 1's mean.
	 */
	double[] baseHeights = 
		{ 0, 200, 400, 800, 1200, 1600, 2000, 
		  2400, 3000, 4000, 5000, 6000, 8000, 
		  10000, 12000, 14000, 18000, 22000, 26000, 30000 };

	/**
	 * Height at which each of the 20 levels is compared with the standard temperature curve, and
	 * the scale for the height shift and the low-level wind blend. It must keep rising, because
	 * the searches for k and k3 stop at the first entry at or above a target.
	 */
	double[] altitudes = 
		{ 0, 100, 300, 600, 1000, 1400, 1800,
		  2200, 2700, 3500, 4500, 5500, 7000,
		  9000, 11000, 13000, 16000, 20000, 24000, 28000};

	/**
	 * validateInputs zeroes and then fills these, except msrHeightValue, which readMsrInputs sets.
	 * isFallMode is 1 when the spinner is off position 0; validateInputs fills fallDirection and
	 * fallDistance only in that mode and windDirection and windSpeed only otherwise.
	 */
	int isFallMode,
		windDirection,
		windSpeed,
		height,
		pressure,
		temperature,
		msrHeightValue,
		fallDirection,
		fallDistance;
	
	/**
	 * Child 0 is the post page and child 1 the msr table, in the order onCreate adds them.
	 */
	ViewFlipper flipper;
	/**
	 * X position of the last ACTION_DOWN, compared with the ACTION_UP position to pick the swipe
	 * direction.
	 */
	float touchX1;
	
	/**
	 * These arrays are 24 long and are allocated in onCreate. levelTemperatures holds the
	 * level temperatures, in kelvin during the profile stages.
	 */
	double[]levelTemperatures, angles, magnitudes;
	
	/**
	 * Encoded values. readMsrInputs stores table row r at index r; the calculators write level i
	 * at index i for i from 1 to 19, and refreshMsrDisplay shows index i+1 in row i with
	 * temperatures[0] as the ground code. Negative temperatures are stored as abs + 50, so -3
	 * becomes 53, and the calculators keep dirUnits between 0 and 59.
	 */
	int[] temperatures,
		  dirUnits, 
		  speeds;
	/**
	 * Set from pressure by calculateProfile and interpolateProfile: pressure - 750 when that is
	 * not negative, otherwise its absolute value plus 500. So 760 gives 10 and 740 gives 510,
	 * shown with three digits by refreshMsrDisplay.
	 */
	int levelOffset;

	/**
	 * When positive, calculateProfile uses it as the fall-mode base speed instead of fallDistance
	 * / 18.
	 */
	double estimatedSpeed;
	
	Context context;
	
	/**
	 * At most one watcher of each kind is attached at a time. updatePressureInputs and
	 * updateWindInputs remove the old instance before adding a new one, and they detach the
	 * watchers of the disabled side, which keeps the paired watchers from feeding each other in a
	 * loop.
	 */
	MmHgToPascalWatcher  mmHgWatcher;
	PascalToMmHgWatcher  pascalWatcher;
	DegreesToMilsWatcher degreesWatcher;
	MilsHundredsWatcher  milsHundredsWatcher;
	MilsUnitWatcher      milsUnitsWatcher;
	
	/**
	 * Builds a synthetic 24-point profile from one surface reading and rounds it into
	 * levelTemperatures (kelvin), angles (sixtieths of a turn here, not radians) and magnitudes.
	 * It then averages the profile onto the 20 levels and encodes temperatures, dirUnits and
	 * speeds before refreshing the table. It reads the fields set by validateInputs, so
	 * CalculateMSR calls validateInputs first.
	 */
	private void calculateProfile() {
		
		// Heights of the 24 profile points; only the first 15 are computed, and points 15 to 23
		// copy point 14.
		double[]profileAltitudes={0, 25, 75, 150, 300, 500, 700, 900, 1100, 1400, 1800, 2200, 2700, 3500,
									 4500, 5500, 7000, 9000, 11000, 13000, 16000, 20000, 24000, 28000};
		// For profile points 1 to 14: a direction shift in sixtieths of a turn (0.10472 rad each)
		// and a factor applied to the surface speed.
		double[]verticalSpeedInfluence={0.2, 0.3, 1.4, 2.7, 3, 3.2, 3.4, 3.7, 4.4, 5.2, 5.5, 5.8, 6.2, 6.2};
		double[]horizontalWindSpeed={1.24, 1.4, 1.6, 2.1, 2.1, 2.15, 2.2, 2.3, 2.4, 2.5, 2.6, 2.6, 2.7, 2.9};
		// Surface temperatures at 5-degree steps and the departure added at each; the first
		// temperature step interpolates between them.
		double[]standardTemperatures={-10, -5, 0, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50};
		double[]tempDeviations={0.1, 0.2, 0.3, 0.5, 0.6, 0.9, 1.3, 1.8, 2.4, 3.3, 4.4, 5.8, 7.4};
		
		double[]calculatedWindDirections=new double[24];  //calculated wind direction
		double[]calculatedWindSpeeds=new double[24];  //calculated wind speeds
		double[]calculatedTemperatures=new double[24]; //calculated temperatures
		
		double baseWindSpeed;
		
		double baseWindDirection;
		// Wind mode converts the entered direction from degrees to radians. Fall mode reverses the
		// fall direction by adding π, wraps it below 2π and estimates a speed. A fallDirection of
		// 90 gives 4.712 rad, and a fallDistance of 360 gives 20 when estimatedSpeed is 0.
		if (isFallMode==0) {
			baseWindDirection=0.017453292519943295*windDirection;
			baseWindSpeed=windSpeed;
		}
		else {
			baseWindDirection=(0.017453292519943295*fallDirection)+Math.PI;
		    if (baseWindDirection>=2*Math.PI) 
				baseWindDirection-=2*Math.PI;
			baseWindSpeed=(estimatedSpeed>0)?   estimatedSpeed : fallDistance/18.0;
		}
		
		//	==============================================================================
		//    ================== Calculate wind direction and speeds by altitude ===========
		
		calculatedWindDirections[0]=baseWindDirection;
		calculatedWindSpeeds[0]=baseWindSpeed;
		// Points 1 to 14 turn by a fixed shift from the surface direction and scale the surface
		// speed, so a surface speed of 10 gives 12.4 at point 1 and 29 at point 14. Directions are
		// not wrapped here; the rounding step below wraps them once.
		for(int i = 0; i <= 13; i++) {
		    calculatedWindDirections[i+1]=baseWindDirection+(0.10472*verticalSpeedInfluence[i]);
		    calculatedWindSpeeds[i+1]=calculatedWindSpeeds[0]*horizontalWindSpeed[i];
		}
		for(int i = 15; i < 24; i++) {
		    calculatedWindDirections[i]=calculatedWindDirections[14];   // force winds constant up to 28000 m
		    calculatedWindSpeeds[i] = calculatedWindSpeeds[14];
		}
		
		//	=============================================================================
		//  ================== Calculate temperatures by altitude ==========================
		
		double interTemp = 0;
		// Departure added to the entered temperature: 0 at or below -10, 7.4 at 50 and above, and
		// in between a lerp inside the 5-degree step that holds it, at 0.2 per degree. For 12 the
		// step 10..15 gives lerp(0.6, 0.9, 0.4) = 0.72, so kelvinTemperature is 12 + 0.72 + 273.15
		// = 285.87.
		if (temperature>=50)  
			interTemp = 7.4;  //set departure to max value, departure taken from table
		if ((temperature>-10) && (temperature<50)) {  
			// interpolate temperature departure
			for(int ik=0;ik<13;ik++) {
				if ( (standardTemperatures[ik]<temperature) 
				  && (standardTemperatures[ik+1]>=temperature) ) {
					interTemp=lerp(tempDeviations[ik],tempDeviations[ik+1], 
						           0.2 * (temperature - standardTemperatures[ik]));
					break;
				}   
			}
		}
		double kelvinTemperature=temperature+interTemp+273.15;  // get temperature in Kelvins, sea lvl
	
		
		// Resultant Temperature by altitude
		double[] [] parameters = {
			{-0.19146, 0.00061898,  -7.2126e-8, -3.691e-12,  3.9674e-16},  //D00									
			{0.9554,  -6.63E-05,     4.1027E-9, -4.3461E-13,          0}, //D01
			{-0.0034173, 2.4886E-06, -2.7929E-10, 0,                  0}, //D02
			{9.1662E-06,-4.4390E-09,      0,      0,                   0}, //D03
			{-2.5093E-06,     0,      0,      0,                   0}};  //D04
	
		// first column: altitude, first row: temperature differential
		int[] [] Change = {
			{    0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 20, 30, 40, 50 },
			{  200, 1, 2, 3, 4, 5, 6, 7, 8, 8,  9, 20, 29, 39, 49 },
			{  400, 1, 2, 3, 4, 5, 6, 6, 7, 8,  9, 19, 29, 38, 48 },
			{  800, 1, 2, 3, 4, 5, 6, 6, 7, 7,  8, 18, 28, 37, 46 },
			{ 1200, 1, 2, 3, 4, 4, 5, 5, 6, 7,  8, 17, 26, 35, 44 },
			{ 1600, 1, 2, 3, 3, 4, 4, 5, 6, 7,  7, 17, 25, 34, 42 },
			{ 2000, 1, 2, 3, 3, 4, 4, 5, 6, 6,  7, 16, 24, 32, 40 },
			{ 2400, 1, 2, 2, 3, 4, 4, 5, 5, 6,  7, 15, 23, 31, 38 },
			{ 3000, 1, 2, 2, 3, 4, 4, 4, 5, 5,  6, 15, 22, 30, 37 },
			{ 4000, 1, 2, 2, 3, 4, 4, 4, 4, 5,  6, 14, 20, 27, 34 }};
	
		// Standard temperature at profile points 1 to 14; index 0 stays 0 and is not read.
		double[]standardTemperatures1 = new double[15];
		double[]tempDepartures = new double[15];
		int index;
		for(int i = 1; i < 15; i++) {
			standardTemperatures1[i]=288.9-0.006328 * profileAltitudes[i]; //calculates standard temperatures by altitude
		}	
		// The sign of dt picks the method for every point. Zero copies the standard curve, a
		// positive dt adds a fitted polynomial in dt and height, and a negative dt reads the
		// Change table. With 285.87 K, dt is -3.03.
		double dt = kelvinTemperature-288.9;  //differential between observed and standard sea level temps
		for(int i = 1; i < 15; i++) {
			if (dt==0) { 
				calculatedTemperatures[i]=standardTemperatures1[i];   //if no diff., then use baseline (standard temperatures)
				continue;
			}
			if (dt>0) {   //if differential is positive	
				tempDepartures[i]=0;
				// The departure is the sum over k and j of parameters[k][j] times dt^k times
				// height^j, so row k of parameters holds the dt^k terms and column j the height^j
				// terms. The result is then forced positive to match the positive dt.
				for(int j = 0; j < 5; j++) {
					for(int k = 0; k < 5; k++) {
						tempDepartures[i] += parameters[k] [j] * Math.pow(dt, k) * Math.pow(profileAltitudes[i], j);
					}
				}
				if (tempDepartures[i]>0 && dt<0) 
					tempDepartures[i]=tempDepartures[i]*-1;
				if (tempDepartures[i]<0 && dt>0) 
					tempDepartures[i]=tempDepartures[i]*-1;
				calculatedTemperatures[i] = standardTemperatures1[i] + tempDepartures[i]; //output results
			}
			else {   //if differential is negative
	
				// locate the departure columns bracketing |dt|
				for(index = 2; index < Change[0].length-1 && !(Math.abs(dt) <= Change[0] [index]); index++) {}
				// locate the altitude rows bracketing the height
				int last, next;
				// The column search above leaves index at the first header, from column 2 on, that
				// is at least |dt|, capped at 14; an |dt| of 9.5 gives index 10 (header 10). Here
				// last and next bracket the height among rows 1 to 9. Heights of 200 or less use
				// row 1 alone and heights above 4000 use row 9 alone. For 1400, last is 4 (1200)
				// and next is 5 (1600).
				if (profileAltitudes[i]>200 && profileAltitudes[i]<=4000) {
					next = 2;
					while (true) {
						if (next >= 10) {
							last = 1;
							break;
						}
						last = next - 1;
						if ((profileAltitudes[i] > Change[last] [0]) && (profileAltitudes[i] <= Change[next] [0])) {
							break;
						}
						next++;
					}
				}
				else {
					last = (profileAltitudes[i] > 4000) ? 9 : 1;
					next = last;
				}
				// Each row is interpolated between the two bracketing columns at |dt|, then the
				// two rows are interpolated by height. In the example, row 4 gives 7 + (8-7)·0.5 =
				// 7.5 and row 5 gives 7, so at 1400 the departure is 7.25 and the point becomes
				// 280.04 - 7.25 = 272.79 K.
				double lowDepart = interpolate(Change[last] [index-1], Change[last] [index],
						Change[0] [index-1], Change[0] [index], Math.abs(dt));
				double highDepart = interpolate(Change[next] [index-1], Change[next] [index],
						Change[0] [index-1], Change[0] [index], Math.abs(dt));
				if (last != next) {  //interpolate height box if necessary
					lowDepart = interpolate(lowDepart, highDepart, Change[last] [0], Change[next] [0], profileAltitudes[i]);
				}
		        calculatedTemperatures[i]=standardTemperatures1[i]-lowDepart;   //output results
		        continue;
			}
		}
		/////////////////////// End of negative lapses section /////////		
	
		calculatedTemperatures[0]=kelvinTemperature;			
		for(int i = 15; i < 24; i++)
			{
			calculatedTemperatures[i]=calculatedTemperatures[14];   // force temperatures constant up to 28000 m
			}
		
		//	=============================================================================
		//    ================== Round off and export wind parameters  ===========
		
		for(int i = 0; i < 24; i++)
		{
			// This rounds the kelvin temperatures into levelTemperatures.
			levelTemperatures[i] = (int)(calculatedTemperatures[i]+0.5);
			// Directions go from radians to sixtieths of a turn, rounded half up, so π/2 becomes
			// 15. A result of 60 or more, a full turn plus the shift of the upper points, is
			// wrapped once.
			angles[i] = (int)(calculatedWindDirections[i]*RadtoMN+0.5);
			if (angles[i]  >= 60) 
				angles[i] = angles[i] -60;
			magnitudes[i] = (int)(calculatedWindSpeeds[i]+0.5);
		}
	
		/////////////////////// Planetary Boundary Layer corrections here  ////////	
		
		double[]dress1=new double[20];   //temperature by level
		double[]levelDirections=new double[20];  //wind direction by level
		double[]heas1=new double[20];  //wind speed by level
		double[]dress2=new double[20];   //u component of the wind
		double[]heas2=new double[20];  //v component
		double[]dress3=new double[20];	//u component of the wind, after the PBL correction
		double[]heas3=new double[20];  //v component
		double[]Mq1=new double[20];	//magnitude of the wind profile after the PBL correction
		double[]coswk=new double[20];
		double[]wk=new double[20];
		double[]winddir=new double[20];  //direction of the winds profile after the PBL correction
		double[]presistc=new double[20];  //corrected temperature departure
				
		int offset = (pressure-750);  //determine Planetary Boundary Layer offset
		levelOffset = offset;  //record offset for later
		
		if (offset<0) {
			levelOffset=Math.abs(offset) + 500;
		}
		  
		// The 24 profile points fold onto 20 levels. Level 0 is the surface, and levels 1 to 3
		// take points 3, 4 and 6. Level 4 averages the temperatures of points 7 and 8 and the
		// speeds of points 7 and 6, and points 9 to 23 fill levels 5 to 19 in order. Points 1, 2
		// and 5 are not used.
		dress1[0]=calculatedTemperatures[0];
		levelDirections[0]=calculatedWindDirections[0];
		heas1[0]=calculatedWindSpeeds[0];
		
		dress1[1]=calculatedTemperatures[3];
		levelDirections[1]=calculatedWindDirections[3];
		heas1[1]=calculatedWindSpeeds[3];
		
		dress1[2]=calculatedTemperatures[4];
		levelDirections[2]=calculatedWindDirections[4];
		heas1[2]=calculatedWindSpeeds[4];
		
		dress1[3]=calculatedTemperatures[6];
		levelDirections[3]=calculatedWindDirections[6];
		heas1[3]=calculatedWindSpeeds[6];
		
		dress1[4]=(calculatedTemperatures[7]+calculatedTemperatures[8])/2;
		levelDirections[4]=calculatedWindDirections[7];
		heas1[4]=(calculatedWindSpeeds[7]+heas1[3])/2;
		
		int pX=5;
		for(int i = 9; i < 24; i++)
		{
			dress1[pX]=calculatedTemperatures[i];
			levelDirections[pX]=calculatedWindDirections[i];
			heas1[pX]=calculatedWindSpeeds[i];
			pX=pX+1;
		}
		// presistc[0] holds the surface kelvin value, but baseHeights[0] is 0, so its weight in
		// level 1 is zero and presistc[1] is just level 1's own departure.
		presistc[0]=dress1[0];
		
		for(int i = 1; i < 10; i++)  // interpolation at first steps to adjust departures to ground level
		{		
		// Each level's departure from the standard curve is folded into a running mean weighted by
		// layer thickness. With departures of 2 at level 1 (0..200) and 4 at level 2 (200..400),
		// presistc[2] is 4·200/400 + 2·200/400 = 3. The mean is rounded, and negative values are
		// encoded as abs + 50, so -3 becomes 53.
		if (altitudes [i]<=9300) {
			double altIntDepart = dress1[i]-288.9+0.006328*altitudes[i];
			presistc[i]=altIntDepart*(baseHeights[i]-baseHeights[i-1])/baseHeights[i]+presistc[i-1]*baseHeights[i-1]/baseHeights[i];
			temperatures[i]=(int)Math.round(presistc[i]);
			if (temperatures[i] <0)
				temperatures[i]=Math.abs(temperatures[i])+50;
		}
		else if (altitudes[i]>=12000) {
			double altIntDepart = dress1[i]-221.5;
			presistc[i]=altIntDepart*(baseHeights[i]-baseHeights[i-1])/baseHeights[i]+presistc[i-1]*baseHeights[i-1]/baseHeights[i];   // Tropopause constant temperature
			temperatures[i]=(int)Math.round(presistc[i]);
			if (temperatures[i] <0)
				temperatures[i]=Math.abs(temperatures[i])+50;
		}
		else {
			double altIntDepart = dress1[i]-288.9+0.006328*altitudes[i]-1.172E-6*(altitudes[i]-9300)*(altitudes[i]-9300); 	//inversion by altitude
			presistc[i]=altIntDepart*(baseHeights[i]-baseHeights[i-1])/baseHeights[i]+presistc[i-1]*baseHeights[i-1]/baseHeights[i];
			temperatures[i]=(int)Math.round(presistc[i]);
			if (temperatures[i] <0)
				temperatures[i]=Math.abs(temperatures[i])+50;
		}
		}
	
		for(int i = 10; i < 20; i++)
			temperatures[i]=temperatures[9];  //force constant temperature at the upper levels
		
		temperatures[0]=(int)dt;  //sea level departure from standard temperature
		// The cast above truncates toward zero, so a dt of -3.03 is stored as -3 and then encoded
		// as 53.
		if (temperatures[0] <0)
			temperatures[0]=Math.abs(temperatures[0])+50;
			
		//////////////  Averages the wind components over the layers
		
		dress3[0]=dress2[0]=-heas1[0]*Math.cos(levelDirections[0]);
		// Winds are split into components u = -speed·cos(direction) and v = -speed·sin(direction)
		// and averaged with the same thickness weights as the temperatures. The surface components
		// seed the running means but get zero weight at level 1.
		heas3[0]=heas2[0]=-heas1[0]*Math.sin(levelDirections[0]);
		
		for(int i = 1; i < 20; i++)
		{
		dress2[i]=-heas1[i]*Math.cos(levelDirections[i]);
		heas2[i]=-heas1[i]*Math.sin(levelDirections[i]);
		dress3[i]=dress2[i]*(baseHeights[i]-baseHeights[i-1])/baseHeights[i]+dress3[i-1]*baseHeights[i-1]/baseHeights[i];
		heas3[i]=heas2[i]*(baseHeights[i]-baseHeights[i-1])/baseHeights[i]+heas3[i-1]*baseHeights[i-1]/baseHeights[i];
		// The mean components are turned back into a speed and a direction. wk is the angle whose
		// cosine is |u|/speed, and the signs of u and v pick the quadrant. A direction of 0 gives
		// u < 0 and v = 0 and returns 0; π gives u > 0 and v just below 0 and returns π - 0.
		// Rounding then maps the result to sixtieths of a turn and wraps 60 to 0.
		Mq1[i]=(Math.sqrt(dress3[i]*dress3[i]+heas3[i]*heas3[i]));
		speeds[i] = (int)(Mq1[i]+0.5);
		// A zero mean speed has no direction, and dividing by it would give NaN, so the direction
		// is set to 0.
		if (Mq1[i]==0) {
			winddir[i]=0;
		}
		else {
			coswk[i]=Math.abs(dress3[i]/Mq1[i]);
			
			wk[i]=Math.acos(coswk[i]);
		
			if ((dress3[i] <0) && (heas3[i] <= 0))
				winddir[i]=wk[i];   // northeast quadrant
			if ((dress3[i] >= 0) && (heas3[i] <0))
				winddir[i]=Math.PI - wk[i] ;   //southeast
			if ((dress3[i] <= 0) && (heas3[i] >0)) 
				winddir[i]=2*Math.PI - wk[i] ;   //northwest
			if ((dress3[i] > 0) && (heas3[i] >= 0)) 
				winddir[i] = wk[i] + Math.PI ;   //southwest
			if (winddir[i] >2*Math.PI)
				winddir[i] = winddir[i] - 2*Math.PI;
		}
		dirUnits[i] =  (int)(winddir[i]*RadtoMN+0.5);
		if (dirUnits[i] >= 60) 
			dirUnits[i]= dirUnits[i]-60;	
	}		
		
		// Copies the encoded arrays into the lists and fields; the rounded levelTemperatures,
		// angles and magnitudes are kept but not shown.
		refreshMsrDisplay();
	} 
	
	/////////////////////// End of PBL Profiling here  ////////	
	
	private double interpolate(double v1, double v2, double v3, double v4, double v5)
	{
		// Interpolates linearly from v1 at v3 to v2 at v4 and evaluates the line at v5. The three
		// tests overlap, and the last one that matches sets the result. The span |v1| + |v2| from
		// v1 applies when the product is negative, or when it is zero and neither value is
		// negative; otherwise the usual v1 + (v2 - v1)·t applies. interpolate(7, 8, 9, 10, 9.5)
		// gives 7.5, and equal v3 and v4 divide by zero and give NaN or infinity.
		double result = 0;
			if ((v1>=0) && (v2>=0)) {
				result=(v2-v1)*(v5-v3)/(v4-v3)+v1;
			}
			if (((v1 *v2) <0) || ((v1*v2)==0)) {
				result=(Math.abs(v1)+Math.abs(v2))*((v5-v3)/(v4-v3))+v1;
			}
			if (((v1*v2)>=0) && ((v1 <0) || (v2 <0))) {
				result = v1+(v2-v1)*((v5-v3)/(v4-v3));
			}
		return result;
	}
	
    /**
     * Stores the default display's size in pixels; onCreate uses screenWidth to size the radio
     * groups, the spinner and the second label.
     */
    private void readScreenSize(){
		Point sSize;
		sSize = new Point();
		getWindowManager().getDefaultDisplay().getSize(sSize);
		screenWidth = sSize.x;
		screenHeight = sSize.y;
   }
    
   /**
    * Copies list index i into row i of the three columns in levelNames order, so index 13 goes to
    * the msr120 fields and index 18 to the msr300 fields. Each list must hold 19 entries or get
    * throws.
    */
   private void displayLists() {
 	   
	   msr02Tt.setText(ttValues.get(0));
	   msr04Tt.setText(ttValues.get(1));
	   msr08Tt.setText(ttValues.get(2));
	   msr12Tt.setText(ttValues.get(3));
	   msr16Tt.setText(ttValues.get(4));
	   msr20Tt.setText(ttValues.get(5));
	   msr24Tt.setText(ttValues.get(6));
	   msr30Tt.setText(ttValues.get(7));
	   msr40Tt.setText(ttValues.get(8));
	   msr50Tt.setText(ttValues.get(9));
	   msr60Tt.setText(ttValues.get(10));
	   msr80Tt.setText(ttValues.get(11));
	   msr10Tt.setText(ttValues.get(12));
	   msr120Tt.setText(ttValues.get(13));
	   msr14Tt.setText(ttValues.get(14));
	   msr18Tt.setText(ttValues.get(15));
	   msr22Tt.setText(ttValues.get(16));
	   msr26Tt.setText(ttValues.get(17));
	   msr300Tt.setText(ttValues.get(18));
	   
	   msr02Yy.setText(yyValues.get(0));
	   msr04Yy.setText(yyValues.get(1));
	   msr08Yy.setText(yyValues.get(2));
	   msr12Yy.setText(yyValues.get(3));
	   msr16Yy.setText(yyValues.get(4));
	   msr20Yy.setText(yyValues.get(5));
	   msr24Yy.setText(yyValues.get(6));
	   msr30Yy.setText(yyValues.get(7));
	   msr40Yy.setText(yyValues.get(8));
	   msr50Yy.setText(yyValues.get(9));
	   msr60Yy.setText(yyValues.get(10));
	   msr80Yy.setText(yyValues.get(11));
	   msr10Yy.setText(yyValues.get(12));
	   msr120Yy.setText(yyValues.get(13));
	   msr14Yy.setText(yyValues.get(14));
	   msr18Yy.setText(yyValues.get(15));
	   msr22Yy.setText(yyValues.get(16));
	   msr26Yy.setText(yyValues.get(17));
	   msr300Yy.setText(yyValues.get(18));
	   
	   msr02Ss.setText(ssValues.get(0));
	   msr04Ss.setText(ssValues.get(1));
	   msr08Ss.setText(ssValues.get(2));
	   msr12Ss.setText(ssValues.get(3));
	   msr16Ss.setText(ssValues.get(4));
	   msr20Ss.setText(ssValues.get(5));
	   msr24Ss.setText(ssValues.get(6));
	   msr30Ss.setText(ssValues.get(7));
	   msr40Ss.setText(ssValues.get(8));
	   msr50Ss.setText(ssValues.get(9));
	   msr60Ss.setText(ssValues.get(10));
	   msr80Ss.setText(ssValues.get(11));
	   msr10Ss.setText(ssValues.get(12));
	   msr120Ss.setText(ssValues.get(13));
	   msr14Ss.setText(ssValues.get(14));
	   msr18Ss.setText(ssValues.get(15));
	   msr22Ss.setText(ssValues.get(16));
	   msr26Ss.setText(ssValues.get(17));
	   msr300Ss.setText(ssValues.get(18));
	   
   } 
   
   /**
    * Restores the theme index, the 57 row strings and the header fields from the preferences file
    * named in resources, opened in private mode (0). A missing key reads as "", and a missing
    * color as 0. initLists runs first because set() on an empty list would throw. Only the lists
    * are filled, not the row fields, so onCreate calls displayLists next.
    */
   private void loadPrefs() {
		String FileName = getResources().getString(R.string.Pref_FileName);
        prefs = getSharedPreferences(FileName, 0);
        if(prefs == null)  return;
		String PrefColor = getResources().getString(R.string.PrefColor);
		color = prefs.getInt(PrefColor, 0);
		initLists();
		for(int x=0;x<19;x++)  {
			ttValues.set(x, prefs.getString(String.format("TT%d",x), ""));
			yyValues.set(x, prefs.getString(String.format("YY%d",x), ""));
			ssValues.set(x, prefs.getString(String.format("SS%d",x), ""));
		}
		// Header fields are written straight to the views, and postHeight is restored from the
		// FP_H key.
		msrTime.setText(prefs.getString("MSR_TIME", ""));
		msrHeight.setText(prefs.getString("MSR_HHHH", ""));
		msrPressure.setText(prefs.getString("MSR_PPP", ""));
		msrTemperature.setText(prefs.getString("MSR_TTT", ""));
		postHeight.setText(prefs.getString("FP_H", ""));
	} 
   
   /**
    * Writes the theme index, the four header fields and the three lists under the keys TT0 to
    * SS18. Row values come from the lists, not the fields, so callers refresh the lists first:
    * onDestroy and onSaveMSR call readInputsToLists, and onClearMSR empties the lists. Each commit
    * writes synchronously.
    */
   private void savePrefs() {
	   	String FileName = getResources().getString(R.string.Pref_FileName);
        prefs = getSharedPreferences(FileName, 0);
        if(prefs != null)
        {
        	SharedPreferences.Editor ed = prefs.edit();
        	ed.putInt(getResources().getString(R.string.PrefColor), color);
        	ed.commit();
        	
        	ed.putString("MSR_TIME", msrTime.getText().toString().trim());
        	ed.commit();
        	ed.putString("MSR_HHHH", msrHeight.getText().toString().trim());
        	ed.commit();
        	ed.putString("MSR_PPP", msrPressure.getText().toString().trim());
        	ed.commit();
        	ed.putString("MSR_TTT", msrTemperature.getText().toString().trim());
         	ed.commit();
	
            for(int x=0;x<19;x++)  {
            	ed.putString(String.format("TT%d",x), ttValues.get(x));
         		ed.commit();
	        	ed.putString(String.format("YY%d",x), yyValues.get(x));
		        ed.commit();
		        ed.putString(String.format("SS%d",x), ssValues.get(x));
		        ed.commit();
            }
   	    }
   }
   
   /**
    * Blends linearly: an amount of 0 gives value1, 1 gives value2, and 0.4 between 0.6 and 0.9
    * gives 0.72. Amounts outside 0..1 extrapolate.
    */
   double lerp (double value1, double value2, double amount){
       return value1 + (value2 - value1) * amount;
   }
   
    /**
     * Validates the input page, builds the synthetic profile and switches to the table page. When
     * a check fails the page stays and the failing field keeps focus. The View parameter is not
     * read.
     */
    public void CalculateMSR(View view) {
    	if(validateInputs()) {
			calculateProfile();
			flipper.setDisplayedChild(1);
		}
	}

    /**
     * Like CalculateMSR, but recomputes from the values typed in the table. When the table is
     * incomplete, runMsrCalculation shows a message on mpState and the flipper still turns to the
     * table page.
     */
    public void UpdateMSR(View view) {
		if(validateInputs()) {
			runMsrCalculation();
			flipper.setDisplayedChild(1);
		}
	}
    
    /**
     * Rebuilds all four lists with 19 entries each: row labels from levelNames and empty strings
     * for the values.
     */
    void initLists() {
	 levelLabels.clear();
	 ttValues.clear();
	 yyValues.clear();
	 ssValues.clear();
	 for(int i=0;i<19;i++) {
		levelLabels.add(levelNames[i]);
		ttValues.add("");
		yyValues.add("");
		ssValues.add("");
	 }  
 }
   
 /**
  * Copies the trimmed text of every row field into the lists at the indices displayLists uses, so
  * the two methods mirror each other.
  */
 void readInputsToLists() {
	 ttValues.set(0,msr02Tt.getText().toString().trim());
	 ttValues.set(1,msr04Tt.getText().toString().trim());
	 ttValues.set(2,msr08Tt.getText().toString().trim());
	 ttValues.set(3,msr12Tt.getText().toString().trim());
	 ttValues.set(4,msr16Tt.getText().toString().trim());
	 ttValues.set(5,msr20Tt.getText().toString().trim());
	 ttValues.set(6,msr24Tt.getText().toString().trim());
	 ttValues.set(7,msr30Tt.getText().toString().trim());
	 ttValues.set(8,msr40Tt.getText().toString().trim());
	 ttValues.set(9,msr50Tt.getText().toString().trim());
	 ttValues.set(10,msr60Tt.getText().toString().trim());
	 ttValues.set(11,msr80Tt.getText().toString().trim());
	 ttValues.set(12,msr10Tt.getText().toString().trim());
	 ttValues.set(13,msr120Tt.getText().toString().trim());
	 ttValues.set(14,msr14Tt.getText().toString().trim());
	 ttValues.set(15,msr18Tt.getText().toString().trim());
	 ttValues.set(16,msr22Tt.getText().toString().trim());
	 ttValues.set(17,msr26Tt.getText().toString().trim());
	 ttValues.set(18,msr300Tt.getText().toString().trim());
	 
	 yyValues.set(0,msr02Yy.getText().toString().trim());
	 yyValues.set(1,msr04Yy.getText().toString().trim());
	 yyValues.set(2,msr08Yy.getText().toString().trim());
	 yyValues.set(3,msr12Yy.getText().toString().trim());
	 yyValues.set(4,msr16Yy.getText().toString().trim());
	 yyValues.set(5,msr20Yy.getText().toString().trim());
	 yyValues.set(6,msr24Yy.getText().toString().trim());
	 yyValues.set(7,msr30Yy.getText().toString().trim());
	 yyValues.set(8,msr40Yy.getText().toString().trim());
	 yyValues.set(9,msr50Yy.getText().toString().trim());
	 yyValues.set(10,msr60Yy.getText().toString().trim());
	 yyValues.set(11,msr80Yy.getText().toString().trim());
	 yyValues.set(12,msr10Yy.getText().toString().trim());
	 yyValues.set(13,msr120Yy.getText().toString().trim());
	 yyValues.set(14,msr14Yy.getText().toString().trim());
	 yyValues.set(15,msr18Yy.getText().toString().trim());
	 yyValues.set(16,msr22Yy.getText().toString().trim());
	 yyValues.set(17,msr26Yy.getText().toString().trim());
	 yyValues.set(18,msr300Yy.getText().toString().trim());
	 
	 ssValues.set(0,msr02Ss.getText().toString().trim());
	 ssValues.set(1,msr04Ss.getText().toString().trim());
	 ssValues.set(2,msr08Ss.getText().toString().trim());
	 ssValues.set(3,msr12Ss.getText().toString().trim());
	 ssValues.set(4,msr16Ss.getText().toString().trim());
	 ssValues.set(5,msr20Ss.getText().toString().trim());
	 ssValues.set(6,msr24Ss.getText().toString().trim());
	 ssValues.set(7,msr30Ss.getText().toString().trim());
	 ssValues.set(8,msr40Ss.getText().toString().trim());
	 ssValues.set(9,msr50Ss.getText().toString().trim());
	 ssValues.set(10,msr60Ss.getText().toString().trim());
	 ssValues.set(11,msr80Ss.getText().toString().trim());
	 ssValues.set(12,msr10Ss.getText().toString().trim());
	 ssValues.set(13,msr120Ss.getText().toString().trim());
	 ssValues.set(14,msr14Ss.getText().toString().trim());
	 ssValues.set(15,msr18Ss.getText().toString().trim());
	 ssValues.set(16,msr22Ss.getText().toString().trim());
	 ssValues.set(17,msr26Ss.getText().toString().trim());
	 ssValues.set(18,msr300Ss.getText().toString().trim());
	 
}

//	====================
// Converts the interpolated profile back into level departures, speeds and directions
void computeLevels() {

	// Expects levelTemperatures in kelvin and angles in radians, as interpolateProfile,
	// correctTemperatures and interpolateAngles leave them; after calculateProfile, angles hold
	// sixtieths of a turn instead. Only levels 0 to 19 are read, and speeds[0] and dirUnits[0] are
	// not written.
	double[] u1 = new double[20];        // u component
	double[] v1 = new double[20];        // v component
	double[] tempDepart = new double[20];
	double[] u2 = new double[20];        // layer-averaged u component
	double[] v2 = new double[20];        // layer-averaged v component
	double[] magnitude = new double[20];
	double[] coswk = new double[20];
	double[] wk = new double[20];
	double[] winddir = new double[20];
	double[] meanDepart = new double[20];

	// The ground code is the truncated departure from 288.9 K: 283.15 K gives -5.75, which
	// truncates to -5 and is encoded as 55.
	temperatures[0] = (int)(levelTemperatures[0]-288.9);
	if (temperatures[0] < 0)
		temperatures[0] = Math.abs(temperatures[0])+50;

	// Uses the same altitude bands and thickness-weighted running mean as calculateProfile. Below
	// 9300 the departure is taken from the linear standard curve, from 12000 on from 221.5, and in
	// between the curve gets an extra quadratic term. meanDepart[0] stays 0 and carries zero
	// weight.
	for(int i = 1; i < 20; i++) {
		if (altitudes[i]<=9300) {
			tempDepart[i] = levelTemperatures[i]-288.9+altitudes[i]*0.006328;
		}
		else if (altitudes[i]>=12000) {
			tempDepart[i] = levelTemperatures[i]-221.5;
		}
		else {
			tempDepart[i] = levelTemperatures[i]-288.9+0.006328*altitudes[i]-(altitudes[i]-9300)*1.172E-6*(altitudes[i]-9300);
		}
		meanDepart[i] = tempDepart[i]*(baseHeights[i]-baseHeights[i-1])/baseHeights[i]+meanDepart[i-1]*baseHeights[i-1]/baseHeights[i];
		temperatures[i] = (int)Math.round(meanDepart[i]);
		if (temperatures[i] < 0)
			temperatures[i] = Math.abs(temperatures[i])+50;
	}

	// Winds are averaged as components with the same weights, then turned back into speed and
	// direction by the quadrant rules of calculateProfile. u2[0] and v2[0] are 0, so level 1 keeps
	// its own wind.
	for(int i = 1; i < 20; i++) {
		u1[i] = -magnitudes[i]*Math.cos(angles[i]);
		v1[i] = -magnitudes[i]*Math.sin(angles[i]);
		u2[i] = u1[i]*(baseHeights[i]-baseHeights[i-1])/baseHeights[i]+u2[i-1]*baseHeights[i-1]/baseHeights[i];
		v2[i] = v1[i]*(baseHeights[i]-baseHeights[i-1])/baseHeights[i]+v2[i-1]*baseHeights[i-1]/baseHeights[i];
		magnitude[i] = Math.sqrt(u2[i]*u2[i]+v2[i]*v2[i]);
		speeds[i] = (int)(magnitude[i]+0.5);
		if (magnitude[i]==0) {
			winddir[i] = 0;
		}
		else {
			coswk[i] = Math.abs(u2[i]/magnitude[i]);
			wk[i] = Math.acos(coswk[i]);
			if ((u2[i] <0) && (v2[i] <= 0))
				winddir[i] = wk[i];
			if ((u2[i] >= 0) && (v2[i] <0))
				winddir[i] = Math.PI-wk[i];
			if ((u2[i] <= 0) && (v2[i] >0))
				winddir[i] = 2*Math.PI-wk[i];
			if ((u2[i] > 0) && (v2[i] >= 0))
				winddir[i] = wk[i]+Math.PI;
			if (winddir[i] >2*Math.PI)
				winddir[i] = winddir[i]-2*Math.PI;
		}
		dirUnits[i] = (int)(winddir[i]*RadtoMN+0.5);
		if (dirUnits[i] >= 60)
			dirUnits[i] = dirUnits[i]-60;
	}
}

/**
 * Empties the lists and the header fields, pushes the empty lists into the row fields and saves at
 * once, so the cleared table also replaces the stored one. Fields on the input page keep their
 * values.
 */
public void onClearMSR(View view)
{
	for(int i=0;i<19;i++) {
		ttValues.set(i,"");
		yyValues.set(i,"");
		ssValues.set(i,"");
	}	
	msrHeight.setText("");
	msrPressure.setText("");
	msrTemperature.setText("");
	msrTime.setText("");
	mpState.setText("");
	displayLists();
	savePrefs();
}	

// ========== interpolation des profils synthetises aux mesures OGM ===========
// =============================================================================
boolean interpolateProfile() {
	
	// Turns the encoded table into levelTemperatures in kelvin, angles in radians and magnitudes
	// as speeds for levels 0 to 19. It undoes the abs + 50 code and the thickness-weighted means
	// and then adds back the standard curve. When the entered height and the table height differ
	// by 200 or more, it resamples every level at its altitude plus that difference. It reads the
	// arrays filled by readMsrInputs and the fields set by validateInputs, and it always returns
	// true.
	double[]pinGO=new double[20];
	
    int k;
	
	// All 24 entries are zeroed, so entries 20 to 23 hold 0 after the 20-level work below.
	for(int i=0; i<24; i++) {
		levelTemperatures[i]=0;
		angles[i]=0;
		magnitudes[i]=0;
	}
	
	// All three branches give temperature - 15, so an entered 8 makes the ground value -7.
	if ((temperature)>=15) {
		levelTemperatures[0]=(temperature)-15;
	}
	if (((temperature)>=0) && ((temperature) < 15)) {
		levelTemperatures[0]=-(15-(temperature));
	}
	if ((temperature) < 0) {
		levelTemperatures[0]=-(Math.abs((temperature))+15);
	}
	
	// Decodes the abs + 50 encoding. A code of 50 or more is negative, unless it is within 25 of
	// the previous level's value. That test uses the previous entry in levelTemperatures, so the
	// order of this loop matters.
	for(int i=1; i<20; i++) {
		// Level i takes the code of table row i-1, because row r sits at index r and level 0 is
		// the ground. At this point levelTemperatures[i] is still 0 from the loop above, so a code
		// of 53 fails the 25 test (|0 - 53| = 53) and becomes 50 - 53 = -3.
		if (temperatures[i - 1] < 50) {
			levelTemperatures[i]=(temperatures[i - 1]);
		}
		else {
			if ((int)Math.abs(Math.abs(levelTemperatures[i])-temperatures[i-1]) <= 25) {
				levelTemperatures[i] = -temperatures [i-1];	
			}
			else {
				levelTemperatures[i] = 50 - temperatures[i-1];	
			}
		}
		
	}
	
	pinGO [0]=levelTemperatures[0];
	// interpolation horizontale
	for(int i=1; i<20; i++) {
		// Undoes the running mean: the layer value is (mean_i·h_i - mean_(i-1)·h_(i-1)) / (h_i -
		// h_(i-1)). Means of 2 up to 200 and 3 up to 400 give 4 for the second layer. Because h[0]
		// is 0, the first layer keeps its mean.
		pinGO[i]=(levelTemperatures[i]*baseHeights[i]-levelTemperatures[i-1]*baseHeights[i-1])/(baseHeights[i]-baseHeights[i-1]);
		
	}

	// interpolation verticale
	for(int i=0; i<20; i++) {
		// Adds the standard curve back by altitude band, the inverse of the departures taken in
		// computeLevels, so each value becomes an absolute temperature in kelvin; the ground gets
		// (temperature - 15) + 288.9.
		if (altitudes[i]<=9300) {
			levelTemperatures[i] = pinGO[i]+288.9-0.006328*altitudes[i];
		}
		else if (altitudes[i]>=12000) {
			levelTemperatures[i] = pinGO[i]+221.5;
		}
		else {
			levelTemperatures[i] = pinGO[i]+288.9-0.006328*altitudes[i]+(altitudes[i]-9300)*(altitudes[i]-9300)*1.172E-6;
		}
	}
	
	double[]u1=new double[20],
			 v1=new double[20],
			 u2=new double[20],
			 v2=new double[20],
			 sina=new double[20];
	
//==============================================================================
// ============== Interpolation of magnitudes and directions  ===================	
		
	for(int i=1; i<20; i++) {		
		// Level i takes the speed and direction of row i-1, with the direction converted from
		// sixtieths of a turn to radians (15 gives 1.571). v2 holds the speed only until the
		// component step overwrites it.
		v2[i]=speeds[i - 1];
		sina[i]=0.10472*dirUnits[i - 1];
	}	
		// The ground has no row, so it gets two thirds of level 1's speed and a direction one
		// sixtieth of a turn lower, wrapped into 0..2π. A level 1 speed of 15 and direction of 0
		// give 10 and 6.18 rad.
		v2[0]=v2[1]/1.5;
		sina[0]=sina[1]-0.10472;
		
		if (sina[0]<0) 
			sina[0]=sina[0]+Math.PI*2;
	
	// Speed and direction become components with the same sign convention as calculateProfile.
	for(int i=0; i<20; i++) {		
		u1[i]=-v2[i]*Math.cos(sina[i]);
		v1[i]=-v2[i]*Math.sin(sina[i]);
	}	
			
	// The ground components are copied unchanged, and for the levels the inverse of the running
	// mean, as used for the temperatures, recovers per-layer components.
	u2[0]=u1[0];
	v2[0]=v1[0];	

	// interpolation horizontale
	for(int i=1; i<20; i++) {
		
		u2[i]=(u1[i]*baseHeights[i]-u1[i-1]*baseHeights[i-1])/(baseHeights[i]-baseHeights[i-1]);
		v2[i]=(v1[i]*baseHeights[i]-v1[i-1]*baseHeights[i-1])/(baseHeights[i]-baseHeights[i-1]);
	}
	
	// u3 and v3 receive the components after any height shift.
	double[]u3=new double[20],
			v3=new double[20],
			coswk=new double[20],
			wk=new double[20];

    //interpolation verticale	
		
	double diffA = height - msrHeightValue;

// Adjust profile to false height
		if ((Math.abs(diffA)>=200) && (height < msrHeightValue)) {
		  // first level above the height difference
		  for(k=0; k<20 && !(altitudes[k]+diffA>0); k++) {}
		  // When the entered height is at least 200 below the table height, diffA is negative and
		  // each level is read at its altitude plus diffA. k, found above, is the first level
		  // whose altitude exceeds |diffA|. Levels below k would read under the table's lowest
		  // point, so they are extrapolated down from level k at 0.006328 per unit of height. With
		  // a height of 100 and a table height of 600, diffA is -500 and k is 3.
		  for(int i=0; i<=k-1; i++) {
			  pinGO[i] = levelTemperatures[k]+(altitudes[k]-altitudes[i])*0.006328;
		  }
		  for(int i=k; i<20; i++) {
			  int k3;
			  // k3 is the first level at or above the target altitudes[i] + diffA. An exact hit
			  // copies that level; otherwise the value is interpolated between k3-1 and k3. For
			  // level 3 in the example the target is 100, which hits level 1 exactly.
			  for(k3=0; k3<20; k3++) {
				 if (altitudes[k3]-altitudes[i]-diffA>=0) {
		  			break;
		  		 }
			  }
			  if ((altitudes[k3]-altitudes[i]-diffA)==0) {
						pinGO[i] =levelTemperatures[k3];
				 }
				 else {
						pinGO[i] =(levelTemperatures[k3]-levelTemperatures[k3-1])/(altitudes[k3]-altitudes[k3-1])*
							(altitudes[i]+diffA-altitudes[k3-1])+levelTemperatures[k3-1];
			  }
		  }
		  // The shifted values replace levelTemperatures only after every level is done, because
		  // the interpolation above reads the unshifted levels.
		  for (k=0; k<20; k++) {
				levelTemperatures[k] = pinGO[k];
		  }		
	}	
		
// Adjust profile to raised height
		 
		if ((Math.abs(diffA)>=200) && (height > msrHeightValue)) { 	
		// For a raised height diffA is positive and each level is read higher up. While the target
		// stays within altitudes[19] it is found as above; beyond that a level repeats the one
		// below. With a height of 600 and a table height of 100, level 0 reads 500, two thirds of
		// the way from level 2 (300) to level 3 (600).
		for(int i=0; i<20; i++) {
			if ((altitudes[19]-altitudes[i]-diffA)>=0) {
				int k3;
				for(k3=0; k3<20; k3++) {
					if ((altitudes[k3]-altitudes[i]-diffA)>=0) {
		  				break;
		  			}
				}
				if ((altitudes[k3]-altitudes[i]-diffA)==0) {
					pinGO[i] =levelTemperatures[k3];
				}
				else {
					pinGO[i] =(levelTemperatures[k3]-levelTemperatures[k3-1])/(altitudes[k3]-altitudes[k3-1])*
							(altitudes[i]+diffA-altitudes[k3-1])+levelTemperatures[k3-1];
				}
			}
			else {
				pinGO[i]=pinGO[i-1];
			}	
		}
		for (k=0; k<20; k++) {
				levelTemperatures[k]=pinGO[k];
		}		
}	

//Adjust speeds and direction components to false height

		
		if ((Math.abs(diffA)>=200) && (height< msrHeightValue)) {
			// Winds follow the same rules as the temperatures, with u and v interpolated
			// separately so directions blend through their components. Levels below k are not
			// written and keep zero components, which gives them speed 0 and angle 0 below.
			for(k=0; k<20 && !(altitudes[k]+diffA>0); k++) {}
		 for(int i=k; i<20; i++) {
			    int k3;
			    for(k3=0; k3<20; k3++) {
					if ((altitudes[k3]-altitudes[i]-diffA)>=0) {
		  			break;
		  			}
				}
			if ((altitudes[k3]-altitudes[i]-diffA)==0) {
				u3 [i]=u2[k3];
				v3 [i]=v2[k3];
			}
			else {
			    u3[i]=(u2[k3]-u2[k3-1])/(altitudes[k3]-altitudes[k3-1])*
							(altitudes[i]+diffA-altitudes[k3-1])+u2[k3-1];
				v3[i]=(v2[k3]-v2[k3-1])/(altitudes[k3]-altitudes[k3-1])*
							(altitudes[i]+diffA-altitudes[k3-1])+v2[k3-1];		
			}				
		}
} 
		
// Adjust speeds and direction components to raised height
		
		if ((Math.abs(diffA)>=200) && (height > msrHeightValue)) {
			// Raised-height winds use the same target search as the temperatures, and levels past
			// the top of the table repeat the level below.
			for(int i=0; i<20; i++) {
				if ((altitudes[19]-altitudes[i]-diffA)>=0) {
					int k3;
					for(k3=0; k3<20; k3++) {
						if ((altitudes[k3]-altitudes[i]-diffA)>=0) {
		  					break;
		  				}
					}
				if ((altitudes[k3]-altitudes[i]-diffA)==0) {
					u3[i]=u2[k3];
					v3[i]=v2[k3];
				}
				else {
					u3[i]= (u2[k3]-u2[k3-1])/(altitudes[k3]-altitudes[k3-1])*
							(altitudes[i]+diffA-altitudes[k3-1])+u2[k3-1];
					v3[i] =(v2[k3]-v2[k3-1])/(altitudes[k3]-altitudes[k3-1])*
							(altitudes[i]+diffA-altitudes[k3-1])+v2[k3-1];
				}
					continue;
				}
				u3 [i]=u3[i-1];
				v3[i]=v3[i-1];
		}
}

		// A difference under 200 in either direction leaves the winds unshifted; the temperatures
		// above are left unshifted in that case too.
		if (Math.abs(diffA)<200) {
			for(int i=0; i<20; i++) {
				u3[i]=u2[i];
				v3[i]=v2[i];
			}		
		}		

		// Components become a speed and a radian direction by the quadrant rules used elsewhere,
		// without rounding. Only levels 0 to 19 are written, so magnitudes and angles 20 to 23
		// stay 0.
		for(int i=0; i<20; i++) {
		
			magnitudes[i] = Math.sqrt(u3[i]*u3[i]+v3[i]*v3[i]);
	        if (magnitudes[i]==0) {
				angles[i]=0;
				
			}
			else {
				coswk[i]=Math.abs(u3[i]/magnitudes[i]);
			
				wk[i]=Math.acos(coswk[i]);
			
				if ((u3[i] <0) && (v3[i] <= 0))
					angles[i]=wk[i];   // northeast quadrant
				if ((u3[i] >= 0) && (v3[i] <0))
					angles[i]=Math.PI-wk[i] ;   //southeast
				if ((u3[i] <= 0) && (v3[i] >0)) 
					angles[i]=2*Math.PI-wk[i] ;   //northwest
				if ((u3[i] > 0) && (v3[i] >= 0)) 
					angles[i] = wk[i] + Math.PI ;   //southwest
				if (angles[i] >2*Math.PI)
					angles[i] = angles[i] - 2*Math.PI;
			}	
		}	
		// Same pressure offset rule as calculateProfile, stored for refreshMsrDisplay.
		int offset = (pressure-750);
		levelOffset = offset;
		if (offset<0) {
			levelOffset=Math.abs(offset)+ 500;
		}	
		
// fin des interpolation liees aux mesures OGM
// ==========================================================================		
		
		return true;		
}

//==============================================================================



boolean validateInputs()
{
	// Parses the input page from top to bottom and stops at the first missing or out-of-range
	// value. It shows that field's message on mpState, gives the field focus and returns false.
	// Every value it parses is reset first, so an earlier call leaves nothing behind. Text that is
	// not an integer makes Integer.parseInt throw NumberFormatException, which this method does
	// not catch.
	mpState.setText("");
	isFallMode=0;
	height = 0;
	pressure = 0;
	temperature = 0;
	windDirection = 0;
	windSpeed = 0;
	fallDirection = 0;
	fallDistance = 0;

	// An empty height, or a lone minus sign, counts as 0 and is written back to the field.
	String tmpStr = postHeight.getText().toString().trim();
	if (tmpStr.length() == 0 || tmpStr.equals("-"))	{
		postHeight.setText("0");
		height = 0;
	}
	else {
		height = Integer.parseInt(tmpStr);
	}
	
	View vv = null;
	tmpStr = postTemperature.getText().toString().trim();
	// The temperature is required, and a lone minus sign counts as missing.
	if (tmpStr.length() == 0 || tmpStr.equals("-"))	{
		mpState.setText(getResources().getString(R.string.SelTmp));
		vv = postTemperature;
	}
	else {
		temperature = Integer.parseInt(tmpStr);
		tmpStr = postPressure.getText().toString().trim();
		if (tmpStr.length() == 0) {
			mpState.setText(getResources().getString(R.string.SelPress));
			vv = postPressure;
		}
		else {
			pressure = Integer.parseInt(tmpStr);
			// Pressure must be between 500 and 850 inclusive, so 750 passes and 480 gets the same
			// message as an empty field.
			if ((pressure < 500) || (pressure > 850)) {
				mpState.setText(getResources().getString(R.string.SelPress));
				vv = postPressure;
			}
			else {
				int typeMP = typeSpinner.getSelectedItemPosition();
				// Spinner position 0 asks for a wind direction of at most 360 and then a wind
				// speed. Any other position sets fall mode and asks for a fall direction and a
				// fall distance, with no range check.
				if (typeMP == 0) {
					tmpStr = mpPar1.getText().toString().trim();
					if (tmpStr.length() == 0)	{
						mpState.setText(getResources().getString(R.string.SelWDir));
						vv = mpPar1;
					}
					else {
						windDirection = Integer.parseInt(tmpStr);
						if(windDirection > 360)	{
							mpState.setText(getResources().getString(R.string.SelWDir));
							vv = mpPar1;
						}
						else {
							tmpStr = mpPar2.getText().toString().trim();
							if (tmpStr.length() == 0)	{
								mpState.setText(getResources().getString(R.string.SelWSpeed));
								vv = mpPar2;
							}
							else {
								windSpeed = Integer.parseInt(tmpStr);
							}
						}
					}							
				}
				else {
					isFallMode=1;
					tmpStr = mpPar1.getText().toString().trim();
					if (tmpStr.length() == 0)	{
						mpState.setText(getResources().getString(R.string.SelFDir));
						vv = mpPar1;
					}
					else {
						fallDirection = Integer.parseInt(tmpStr);
						tmpStr = mpPar2.getText().toString().trim();
						if (tmpStr.length() == 0) {
							mpState.setText(getResources().getString(R.string.SelFDist));
							vv = mpPar2;
						}
						else {
							fallDistance = Integer.parseInt(tmpStr);
						}
					}						
				}
			}
		}
	}
	// vv is set only by the first failing check, because each later check sits in the else branch
	// of the one before it.
	if(vv != null) {
		vv.requestFocus();
		return false;
	}
	return true;
}

/**
 * Parses the table into temperatures, dirUnits and speeds at index r for row r, reading Tt, Yy and
 * Ss in that order, row by row. Rows 02 to 80 (indices 0 to 11) are required, and the first empty
 * field returns false with the earlier rows already stored. Rows 10 to 300 (indices 12 to 18) may
 * be empty. An empty one takes the text of the row before and also writes it into the field. As in
 * validateInputs, non-numeric text throws from Integer.parseInt.
 */
boolean  readMsrInputs() {
	// An empty table height counts as 0; its difference from the entered height decides whether
	// interpolateProfile shifts the profile.
	msrHeightValue = 0;
	String tmpStr = msrHeight.getText().toString().trim();
	if (tmpStr.length() == 0)	{
			msrHeightValue = 0;
		}
	else {		
		msrHeightValue = Integer.parseInt(tmpStr);
	}
	
	tmpStr = msr02Tt.getText().toString().trim();
	if(tmpStr.length() == 0)
		{
		return false;
		}	
	else 
	{
		temperatures[0] = Integer.parseInt(tmpStr);
		tmpStr = msr02Yy.getText().toString().trim();
	}
	if(tmpStr.length() == 0)
		{ return false;	}
	else {	
		dirUnits[0] = Integer.parseInt(tmpStr);
		tmpStr = msr02Ss.getText().toString().trim();
	}
	if(tmpStr.length() == 0)
		{ return false;	}
	else {	
		speeds[0] = Integer.parseInt(tmpStr);
		tmpStr = msr04Tt.getText().toString().trim();
	}
	if(tmpStr.length() == 0)
		{ return false;	}
	else {	
		temperatures[1] = Integer.parseInt(tmpStr);
		tmpStr = msr04Yy.getText().toString().trim();
	}
	if(tmpStr.length() == 0)
		{ return false;	}
	else {	
		dirUnits[1] = Integer.parseInt(tmpStr);
		tmpStr = msr04Ss.getText().toString().trim();
	}
	if(tmpStr.length() == 0)
		{ return false;	}
	else {	
		speeds[1] = Integer.parseInt(tmpStr);
		tmpStr = msr08Tt.getText().toString().trim();
	}
	if(tmpStr.length() == 0)
		{ return false;	}
	else {	
		temperatures[2] = Integer.parseInt(tmpStr);
		tmpStr = msr08Yy.getText().toString().trim();
	}
	if(tmpStr.length() == 0)
		{ return false;	}
	else {	
		dirUnits[2] = Integer.parseInt(tmpStr);
		tmpStr = msr08Ss.getText().toString().trim();
	}
	if(tmpStr.length() == 0)
		{ return false;	}
	else {	
		speeds[2] = Integer.parseInt(tmpStr);
		tmpStr = msr12Tt.getText().toString().trim();
	}
	if(tmpStr.length() == 0)
		{ return false;	}
	else {	
		temperatures[3] = Integer.parseInt(tmpStr);
		tmpStr = msr12Yy.getText().toString().trim();
	}
	if(tmpStr.length() == 0)
		{ return false;	}
	else {	
		dirUnits[3] = Integer.parseInt(tmpStr);
		tmpStr = msr12Ss.getText().toString().trim();
	}
	if(tmpStr.length() == 0)
		{ return false;	}
	else {	
		speeds[3] = Integer.parseInt(tmpStr);
		tmpStr = msr16Tt.getText().toString().trim();
	}
	if(tmpStr.length() == 0)
		{ return false;	}
	else {	
		temperatures[4] = Integer.parseInt(tmpStr);
		tmpStr = msr16Yy.getText().toString().trim();
	}
	if(tmpStr.length() == 0)
		{ return false;	}
	else {	
		dirUnits[4] = Integer.parseInt(tmpStr);
		tmpStr = msr16Ss.getText().toString().trim();
	}
	if(tmpStr.length() == 0)
		{ return false;	}
	else {	
		speeds[4] = Integer.parseInt(tmpStr);
		tmpStr = msr20Tt.getText().toString().trim();
	}
	if(tmpStr.length() == 0)
		{ return false;	}
	else {	
		temperatures[5] = Integer.parseInt(tmpStr);
		tmpStr = msr20Yy.getText().toString().trim();
	}
	if(tmpStr.length() == 0)
		{ return false;	}
	else {	
		dirUnits[5] = Integer.parseInt(tmpStr);
		tmpStr = msr20Ss.getText().toString().trim();
	}
	if(tmpStr.length() == 0)
		{ return false;	}
	else {	
		speeds[5] = Integer.parseInt(tmpStr);
		tmpStr = msr24Tt.getText().toString().trim();
	}
	if(tmpStr.length() == 0)
		{ return false;	}
	else {	
		temperatures[6] = Integer.parseInt(tmpStr);
		tmpStr = msr24Yy.getText().toString().trim();
	}
	if(tmpStr.length() == 0)
		{ return false;	}
	else {	
		dirUnits[6] = Integer.parseInt(tmpStr);
		tmpStr = msr24Ss.getText().toString().trim();
	}
	if(tmpStr.length() == 0)
		{ return false;	}
	else {	
		speeds[6] = Integer.parseInt(tmpStr);
		tmpStr = msr30Tt.getText().toString().trim();
	}
	if(tmpStr.length() == 0)
		{ return false;	}
	else {	
		temperatures[7] = Integer.parseInt(tmpStr);
		tmpStr = msr30Yy.getText().toString().trim();
	}
	if(tmpStr.length() == 0)
		{ return false;	}
	else {	
		dirUnits[7] = Integer.parseInt(tmpStr);
		tmpStr = msr30Ss.getText().toString().trim();
	}
	if(tmpStr.length() == 0)
		{ return false;	}
	else {	
		speeds[7] = Integer.parseInt(tmpStr);
		tmpStr = msr40Tt.getText().toString().trim();
	}
	if(tmpStr.length() == 0)
		{ return false;	}
	else {	
		temperatures[8] = Integer.parseInt(tmpStr);
		tmpStr = msr40Yy.getText().toString().trim();
	}
	if(tmpStr.length() == 0)
		{ return false;	}
	else {	
		dirUnits[8] = Integer.parseInt(tmpStr);
		tmpStr = msr40Ss.getText().toString().trim();
	}
	if(tmpStr.length() == 0)
		{ return false;	}
	else {	
		speeds[8] = Integer.parseInt(tmpStr);
		tmpStr = msr50Tt.getText().toString().trim();
	}
	if(tmpStr.length() == 0)
		{ return false;	}
	else {	
		temperatures[9] = Integer.parseInt(tmpStr);
		tmpStr = msr50Yy.getText().toString().trim();
	}
	if(tmpStr.length() == 0)
		{ return false;	}
	else {	
		dirUnits[9] = Integer.parseInt(tmpStr);
		tmpStr = msr50Ss.getText().toString().trim();
	}
	if(tmpStr.length() == 0)
		{ return false;	}
	else {	
		speeds[9] = Integer.parseInt(tmpStr);
		tmpStr = msr60Tt.getText().toString().trim();
	}
	if(tmpStr.length() == 0)
			{ return false;	}
		else {	
			temperatures[10] = Integer.parseInt(tmpStr);
			tmpStr = msr60Yy.getText().toString().trim();
		}
		if(tmpStr.length() == 0)
			{ return false;	}
		else {	
			dirUnits[10] = Integer.parseInt(tmpStr);
			tmpStr = msr60Ss.getText().toString().trim();
		}
		if(tmpStr.length() == 0)
			{ return false;	}
		else {	
			speeds[10] = Integer.parseInt(tmpStr);
			tmpStr = msr80Tt.getText().toString().trim();
		}
		if(tmpStr.length() == 0)
			{ return false;	}
		else {	
			temperatures[11] = Integer.parseInt(tmpStr);
			tmpStr = msr80Yy.getText().toString().trim();
		}
		if(tmpStr.length() == 0)
			{ return false;	}
		else {	
			dirUnits[11] = Integer.parseInt(tmpStr);
			tmpStr = msr80Ss.getText().toString().trim();
		}
		if(tmpStr.length() == 0)
			{ return false;	}
		else {	
			speeds[11] = Integer.parseInt(tmpStr);
		}
		
		// empty upper levels take the values of the level below
		String tmpStr80Tt = msr80Tt.getText().toString().trim();
		String tmpStr80Yy = msr80Yy.getText().toString().trim();
		String tmpStr80Ss = msr80Ss.getText().toString().trim();
	
			// Row 80 is required above, so the copy chain starts from text that is present: 80
			// feeds 10, 10 feeds 120, and so on up to 300. If row 80 reads 05 in Tt and row 10 is
			// empty, row 10 shows and stores 05.
			tmpStr = msr10Tt.getText().toString().trim();
			if(tmpStr.length() == 0)
				{ 
					tmpStr=tmpStr80Tt;
					msr10Tt.setText(tmpStr80Tt);
				}
			temperatures[12] = Integer.parseInt(tmpStr);
			String tmpStr10Tt = msr10Tt.getText().toString().trim();
			tmpStr = msr10Yy.getText().toString().trim();
			if(tmpStr.length() == 0)
				{ 
					tmpStr=tmpStr80Yy;
					msr10Yy.setText(tmpStr80Yy);
				}
			dirUnits[12] = Integer.parseInt(tmpStr);
			String tmpStr10Yy = msr10Yy.getText().toString().trim();
			tmpStr = msr10Ss.getText().toString().trim();
			if(tmpStr.length() == 0)
				{ 
					tmpStr=tmpStr80Ss;
					msr10Ss.setText(tmpStr80Ss);
				}
			speeds[12] = Integer.parseInt(tmpStr);
			String tmpStr10Ss = msr10Ss.getText().toString().trim();
			tmpStr = msr120Tt.getText().toString().trim();
			
			if(tmpStr.length() == 0)
				{ 
				tmpStr=tmpStr10Tt;
				msr120Tt.setText(tmpStr10Tt);
				}
			temperatures[13] = Integer.parseInt(tmpStr);
			String tmpStr120Tt = msr120Tt.getText().toString().trim();
	        tmpStr=msr120Yy.getText().toString().trim();
			if(tmpStr.length() == 0)
				{ 
					tmpStr=tmpStr10Yy;
					msr120Yy.setText(tmpStr10Yy);
				}
			dirUnits[13] = Integer.parseInt(tmpStr);
			String tmpStr120Yy = msr120Yy.getText().toString().trim();
			tmpStr = msr120Ss.getText().toString().trim();
			if(tmpStr.length() == 0)
				{ 
					tmpStr= tmpStr10Ss;
					msr120Ss.setText(tmpStr10Ss);
				}
			speeds[13] = Integer.parseInt(tmpStr);
			String tmpStr120Ss = msr120Ss.getText().toString().trim();
			tmpStr = msr14Tt.getText().toString().trim();
			if(tmpStr.length() == 0)
				{ 
				tmpStr= tmpStr120Tt;
				msr14Tt.setText(tmpStr120Tt);
				}
			temperatures[14] = Integer.parseInt(tmpStr);
			String tmpStr14Tt = msr14Tt.getText().toString().trim();
			tmpStr = msr14Yy.getText().toString().trim();
			if(tmpStr.length() == 0)
				{ 
				tmpStr= tmpStr120Yy;
				msr14Yy.setText(tmpStr120Yy);
				}
			dirUnits[14] = Integer.parseInt(tmpStr);
			String tmpStr14Yy = msr14Yy.getText().toString().trim();
			tmpStr = msr14Ss.getText().toString().trim();
			if(tmpStr.length() == 0)
				{ 
				tmpStr= tmpStr120Ss;
				msr14Ss.setText(tmpStr120Ss);
				}
			speeds[14] = Integer.parseInt(tmpStr);
			String tmpStr14Ss = msr14Ss.getText().toString().trim();
			tmpStr = msr18Tt.getText().toString().trim();
				if(tmpStr.length() == 0)
				{ 
				tmpStr= tmpStr14Tt;
				msr18Tt.setText(tmpStr14Tt);
				}
			temperatures[15] = Integer.parseInt(tmpStr);
			String tmpStr18Tt = msr18Tt.getText().toString().trim();
			tmpStr = msr18Yy.getText().toString().trim();
			if(tmpStr.length() == 0)
				{ 
				tmpStr= tmpStr14Yy;
				msr18Yy.setText(tmpStr14Yy);
				}
			dirUnits[15] = Integer.parseInt(tmpStr);
			String tmpStr18Yy = msr18Yy.getText().toString().trim();
			tmpStr = msr18Ss.getText().toString().trim();
			if(tmpStr.length() == 0)
				{ 
				tmpStr= tmpStr14Ss;
				msr18Ss.setText(tmpStr14Ss);
				}
			speeds[15] = Integer.parseInt(tmpStr);
			String tmpStr18Ss = msr18Ss.getText().toString().trim();
			tmpStr = msr22Tt.getText().toString().trim();
			if(tmpStr.length() == 0)
				{ 
				tmpStr= tmpStr18Tt;
				msr22Tt.setText(tmpStr18Tt);
				}
			temperatures[16] = Integer.parseInt(tmpStr);
			String tmpStr22Tt = msr22Tt.getText().toString().trim();
			tmpStr = msr22Yy.getText().toString().trim();
			if(tmpStr.length() == 0)
				{ 
				tmpStr= tmpStr18Yy;
				msr22Yy.setText(tmpStr18Yy);
				}
			dirUnits[16] = Integer.parseInt(tmpStr);
			String tmpStr22Yy = msr22Yy.getText().toString().trim();
			tmpStr = msr22Ss.getText().toString().trim();
			if(tmpStr.length() == 0)
				{ 
				tmpStr= tmpStr18Ss;
				msr22Ss.setText(tmpStr18Ss);
				}
			speeds[16] = Integer.parseInt(tmpStr);
			String tmpStr22Ss = msr22Ss.getText().toString().trim();
			tmpStr = msr26Tt.getText().toString().trim();
			if(tmpStr.length() == 0)
				{ 
				tmpStr= tmpStr22Tt;
				msr26Tt.setText(tmpStr22Tt);
				}
			temperatures[17] = Integer.parseInt(tmpStr);
			String tmpStr26Tt = msr26Tt.getText().toString().trim();
			tmpStr = msr26Yy.getText().toString().trim();
			if(tmpStr.length() == 0)
				{ 
				tmpStr= tmpStr22Yy;
				msr26Yy.setText(tmpStr22Yy);
				}
			dirUnits[17] = Integer.parseInt(tmpStr);
			String tmpStr26Yy = msr26Yy.getText().toString().trim();
			tmpStr = msr26Ss.getText().toString().trim();
			if(tmpStr.length() == 0)
				{ 
				tmpStr= tmpStr22Ss;
				msr26Ss.setText(tmpStr22Ss);
				}
			speeds[17] = Integer.parseInt(tmpStr);
			String tmpStr26Ss = msr26Ss.getText().toString().trim();
			tmpStr = msr300Tt.getText().toString().trim();
			if(tmpStr.length() == 0)
				{ 
				tmpStr= tmpStr26Tt;
				msr300Tt.setText(tmpStr26Tt);
				}
		temperatures[18] = Integer.parseInt(tmpStr);
		tmpStr = msr300Yy.getText().toString().trim();
		if(tmpStr.length() == 0)
			{ 
				tmpStr= tmpStr26Yy;
				msr300Yy.setText(tmpStr26Yy);
			}
		dirUnits[18] = Integer.parseInt(tmpStr);
		tmpStr = msr300Ss.getText().toString().trim();
		if(tmpStr.length() == 0)
			{ 
			tmpStr= tmpStr26Ss;
			msr300Ss.setText(tmpStr26Ss);
			}
		speeds[18] = Integer.parseInt(tmpStr);
		
	// Reaching this point means every required field was present.
	return true;
}

//===============================================================

void applyTheme(int color) {		
	// mpState is red in every theme. Color 0 gives the panes a translucent tint, every input field
	// a translucent light grey and blue text. Color 1 makes the panes transparent, gives the
	// header and input-page fields an opaque light grey and black text, and changes only the text
	// colour of the row fields. Any other value changes nothing beyond mpState.
	mpState.setTextColor(Color.RED);
	if(color==0)  {
		mainLayout.setBackgroundColor(Color.argb(120,180,180,120));
		mpScroll.setBackgroundColor(Color.argb(120,180,180,120));
	    msrScroll.setBackgroundColor(Color.argb(120,180,180,120));
	    mpPar1.setBackgroundColor(Color.argb(120,230,230,230));
	    mpPar2.setBackgroundColor(Color.argb(120,230,230,230));
	    msrHeight.setBackgroundColor(Color.argb(120,230,230,230));
	    msrPressure.setBackgroundColor(Color.argb(120,230,230,230));
	    msrTemperature.setBackgroundColor(Color.argb(120,230,230,230));
	    postHeight.setBackgroundColor(Color.argb(120,230,230,230));
	    postPressure.setBackgroundColor(Color.argb(120,230,230,230));
	    postPascal.setBackgroundColor(Color.argb(120,230,230,230));
	    postTemperature.setBackgroundColor(Color.argb(120,230,230,230));
	    milsBdu.setBackgroundColor(Color.argb(120,230,230,230));
	    milsMdu.setBackgroundColor(Color.argb(120,230,230,230));
	    
	    msr02Tt.setBackgroundColor(Color.argb(120,230,230,230));
		msr04Tt.setBackgroundColor(Color.argb(120,230,230,230));
	    msr08Tt.setBackgroundColor(Color.argb(120,230,230,230));
	    msr12Tt.setBackgroundColor(Color.argb(120,230,230,230));
		msr16Tt.setBackgroundColor(Color.argb(120,230,230,230));
	    msr20Tt.setBackgroundColor(Color.argb(120,230,230,230));
	    msr24Tt.setBackgroundColor(Color.argb(120,230,230,230));
		msr30Tt.setBackgroundColor(Color.argb(120,230,230,230));
	    msr40Tt.setBackgroundColor(Color.argb(120,230,230,230));
	    msr50Tt.setBackgroundColor(Color.argb(120,230,230,230));
		msr60Tt.setBackgroundColor(Color.argb(120,230,230,230));
	    msr80Tt.setBackgroundColor(Color.argb(120,230,230,230));
	    msr10Tt.setBackgroundColor(Color.argb(120,230,230,230));
		msr120Tt.setBackgroundColor(Color.argb(120,230,230,230));
	    msr14Tt.setBackgroundColor(Color.argb(120,230,230,230));
	    msr18Tt.setBackgroundColor(Color.argb(120,230,230,230));
		msr22Tt.setBackgroundColor(Color.argb(120,230,230,230));
	    msr26Tt.setBackgroundColor(Color.argb(120,230,230,230));
	    msr300Tt.setBackgroundColor(Color.argb(120,230,230,230));
		
		msr02Yy.setBackgroundColor(Color.argb(120,230,230,230));
		msr04Yy.setBackgroundColor(Color.argb(120,230,230,230));
	    msr08Yy.setBackgroundColor(Color.argb(120,230,230,230));
	    msr12Yy.setBackgroundColor(Color.argb(120,230,230,230));
		msr16Yy.setBackgroundColor(Color.argb(120,230,230,230));
	    msr20Yy.setBackgroundColor(Color.argb(120,230,230,230));
	    msr24Yy.setBackgroundColor(Color.argb(120,230,230,230));
		msr30Yy.setBackgroundColor(Color.argb(120,230,230,230));
	    msr40Yy.setBackgroundColor(Color.argb(120,230,230,230));
	    msr50Yy.setBackgroundColor(Color.argb(120,230,230,230));
		msr60Yy.setBackgroundColor(Color.argb(120,230,230,230));
	    msr80Yy.setBackgroundColor(Color.argb(120,230,230,230));
	    msr10Yy.setBackgroundColor(Color.argb(120,230,230,230));
		msr120Yy.setBackgroundColor(Color.argb(120,230,230,230));
	    msr14Yy.setBackgroundColor(Color.argb(120,230,230,230));
	    msr18Yy.setBackgroundColor(Color.argb(120,230,230,230));
		msr22Yy.setBackgroundColor(Color.argb(120,230,230,230));
	    msr26Yy.setBackgroundColor(Color.argb(120,230,230,230));
	    msr300Yy.setBackgroundColor(Color.argb(120,230,230,230));
		
		msr02Ss.setBackgroundColor(Color.argb(120,230,230,230));
		msr04Ss.setBackgroundColor(Color.argb(120,230,230,230));
	    msr08Ss.setBackgroundColor(Color.argb(120,230,230,230));
	    msr12Ss.setBackgroundColor(Color.argb(120,230,230,230));
		msr16Ss.setBackgroundColor(Color.argb(120,230,230,230));
	    msr20Ss.setBackgroundColor(Color.argb(120,230,230,230));
	    msr24Ss.setBackgroundColor(Color.argb(120,230,230,230));
		msr30Ss.setBackgroundColor(Color.argb(120,230,230,230));
	    msr40Ss.setBackgroundColor(Color.argb(120,230,230,230));
	    msr50Ss.setBackgroundColor(Color.argb(120,230,230,230));
		msr60Ss.setBackgroundColor(Color.argb(120,230,230,230));
	    msr80Ss.setBackgroundColor(Color.argb(120,230,230,230));
	    msr10Ss.setBackgroundColor(Color.argb(120,230,230,230));
		msr120Ss.setBackgroundColor(Color.argb(120,230,230,230));
	    msr14Ss.setBackgroundColor(Color.argb(120,230,230,230));
	    msr18Ss.setBackgroundColor(Color.argb(120,230,230,230));
		msr22Ss.setBackgroundColor(Color.argb(120,230,230,230));
	    msr26Ss.setBackgroundColor(Color.argb(120,230,230,230));
	    msr300Ss.setBackgroundColor(Color.argb(120,230,230,230));
				
		mpPar1.setTextColor(Color.BLUE);
		mpPar2.setTextColor(Color.BLUE);
		msrHeight.setTextColor(Color.BLUE);
		msrPressure.setTextColor(Color.BLUE);
		msrTemperature.setTextColor(Color.BLUE);
		msrTime.setTextColor(Color.BLUE);
		postHeight.setTextColor(Color.BLUE);
		postPressure.setTextColor(Color.BLUE);
		postTemperature.setTextColor(Color.BLUE);
		postPascal.setTextColor(Color.BLUE);
		milsBdu.setTextColor(Color.BLUE);
		milsMdu.setTextColor(Color.BLUE);
	    
	    msr02Tt.setTextColor(Color.BLUE);
		msr04Tt.setTextColor(Color.BLUE);
	    msr08Tt.setTextColor(Color.BLUE);
	    msr12Tt.setTextColor(Color.BLUE);
		msr16Tt.setTextColor(Color.BLUE);
	    msr20Tt.setTextColor(Color.BLUE);
	    msr24Tt.setTextColor(Color.BLUE);
		msr30Tt.setTextColor(Color.BLUE);
	    msr40Tt.setTextColor(Color.BLUE);
	    msr50Tt.setTextColor(Color.BLUE);
		msr60Tt.setTextColor(Color.BLUE);
	    msr80Tt.setTextColor(Color.BLUE);
	    msr10Tt.setTextColor(Color.BLUE);
		msr120Tt.setTextColor(Color.BLUE);
	    msr14Tt.setTextColor(Color.BLUE);
	    msr18Tt.setTextColor(Color.BLUE);
		msr22Tt.setTextColor(Color.BLUE);
	    msr26Tt.setTextColor(Color.BLUE);
	    msr300Tt.setTextColor(Color.BLUE);
		
		msr02Yy.setTextColor(Color.BLUE);
		msr04Yy.setTextColor(Color.BLUE);
	    msr08Yy.setTextColor(Color.BLUE);
	    msr12Yy.setTextColor(Color.BLUE);
		msr16Yy.setTextColor(Color.BLUE);
	    msr20Yy.setTextColor(Color.BLUE);
	    msr24Yy.setTextColor(Color.BLUE);
		msr30Yy.setTextColor(Color.BLUE);
	    msr40Yy.setTextColor(Color.BLUE);
	    msr50Yy.setTextColor(Color.BLUE);
		msr60Yy.setTextColor(Color.BLUE);
	    msr80Yy.setTextColor(Color.BLUE);
	    msr10Yy.setTextColor(Color.BLUE);
		msr120Yy.setTextColor(Color.BLUE);
	    msr14Yy.setTextColor(Color.BLUE);
	    msr18Yy.setTextColor(Color.BLUE);
		msr22Yy.setTextColor(Color.BLUE);
	    msr26Yy.setTextColor(Color.BLUE);
	    msr300Yy.setTextColor(Color.BLUE);
		
		msr02Ss.setTextColor(Color.BLUE);
		msr04Ss.setTextColor(Color.BLUE);
	    msr08Ss.setTextColor(Color.BLUE);
	    msr12Ss.setTextColor(Color.BLUE);
		msr16Ss.setTextColor(Color.BLUE);
	    msr20Ss.setTextColor(Color.BLUE);
	    msr24Ss.setTextColor(Color.BLUE);
		msr30Ss.setTextColor(Color.BLUE);
	    msr40Ss.setTextColor(Color.BLUE);
	    msr50Ss.setTextColor(Color.BLUE);
		msr60Ss.setTextColor(Color.BLUE);
	    msr80Ss.setTextColor(Color.BLUE);
	    msr10Ss.setTextColor(Color.BLUE);
		msr120Ss.setTextColor(Color.BLUE);
	    msr14Ss.setTextColor(Color.BLUE);
	    msr18Ss.setTextColor(Color.BLUE);
		msr22Ss.setTextColor(Color.BLUE);
	    msr26Ss.setTextColor(Color.BLUE);
	    msr300Ss.setTextColor(Color.BLUE);
	    }
		
		if(color==1)  {
			mainLayout.setBackgroundColor(Color.TRANSPARENT);
			mpScroll.setBackgroundColor(Color.TRANSPARENT);
		    msrScroll.setBackgroundColor(Color.TRANSPARENT);
		    mpPar1.setBackgroundColor(Color.rgb(240,240,240));
		    mpPar2.setBackgroundColor(Color.rgb(240,240,240));
		    msrHeight.setBackgroundColor(Color.rgb(240,240,240));
		    msrPressure.setBackgroundColor(Color.rgb(240,240,240));
		    msrTemperature.setBackgroundColor(Color.rgb(240,240,240));
		    postHeight.setBackgroundColor(Color.rgb(240,240,240));
		    postPressure.setBackgroundColor(Color.rgb(240,240,240));
		    postPascal.setBackgroundColor(Color.rgb(240,240,240));
		    postPascal.setTextColor(Color.BLACK);
		    milsBdu.setBackgroundColor(Color.rgb(240,240,240));
		    milsMdu.setBackgroundColor(Color.rgb(240,240,240));
		    milsBdu.setTextColor(Color.BLACK);
		    milsMdu.setTextColor(Color.BLACK);
		    postTemperature.setBackgroundColor(Color.rgb(240,240,240));
		  
		    mpPar1.setTextColor(Color.BLACK);
			mpPar2.setTextColor(Color.BLACK);
			msrHeight.setTextColor(Color.BLACK);
			msrPressure.setTextColor(Color.BLACK);
			msrTemperature.setTextColor(Color.BLACK);
			msrTime.setTextColor(Color.BLACK);
			postHeight.setTextColor(Color.BLACK);
			postPressure.setTextColor(Color.BLACK);
			postTemperature.setTextColor(Color.BLACK);
		    
		    msr02Tt.setTextColor(Color.BLACK);
			msr04Tt.setTextColor(Color.BLACK);
		    msr08Tt.setTextColor(Color.BLACK);
		    msr12Tt.setTextColor(Color.BLACK);
			msr16Tt.setTextColor(Color.BLACK);
		    msr20Tt.setTextColor(Color.BLACK);
		    msr24Tt.setTextColor(Color.BLACK);
			msr30Tt.setTextColor(Color.BLACK);
		    msr40Tt.setTextColor(Color.BLACK);
		    msr50Tt.setTextColor(Color.BLACK);
			msr60Tt.setTextColor(Color.BLACK);
		    msr80Tt.setTextColor(Color.BLACK);
		    msr10Tt.setTextColor(Color.BLACK);
			msr120Tt.setTextColor(Color.BLACK);
		    msr14Tt.setTextColor(Color.BLACK);
		    msr18Tt.setTextColor(Color.BLACK);
			msr22Tt.setTextColor(Color.BLACK);
		    msr26Tt.setTextColor(Color.BLACK);
		    msr300Tt.setTextColor(Color.BLACK);
			
			msr02Yy.setTextColor(Color.BLACK);
			msr04Yy.setTextColor(Color.BLACK);
		    msr08Yy.setTextColor(Color.BLACK);
		    msr12Yy.setTextColor(Color.BLACK);
			msr16Yy.setTextColor(Color.BLACK);
		    msr20Yy.setTextColor(Color.BLACK);
		    msr24Yy.setTextColor(Color.BLACK);
			msr30Yy.setTextColor(Color.BLACK);
		    msr40Yy.setTextColor(Color.BLACK);
		    msr50Yy.setTextColor(Color.BLACK);
			msr60Yy.setTextColor(Color.BLACK);
		    msr80Yy.setTextColor(Color.BLACK);
		    msr10Yy.setTextColor(Color.BLACK);
			msr120Yy.setTextColor(Color.BLACK);
		    msr14Yy.setTextColor(Color.BLACK);
		    msr18Yy.setTextColor(Color.BLACK);
			msr22Yy.setTextColor(Color.BLACK);
		    msr26Yy.setTextColor(Color.BLACK);
		    msr300Yy.setTextColor(Color.BLACK);
			
			msr02Ss.setTextColor(Color.BLACK);
			msr04Ss.setTextColor(Color.BLACK);
		    msr08Ss.setTextColor(Color.BLACK);
		    msr12Ss.setTextColor(Color.BLACK);
			msr16Ss.setTextColor(Color.BLACK);
		    msr20Ss.setTextColor(Color.BLACK);
		    msr24Ss.setTextColor(Color.BLACK);
			msr30Ss.setTextColor(Color.BLACK);
		    msr40Ss.setTextColor(Color.BLACK);
		    msr50Ss.setTextColor(Color.BLACK);
			msr60Ss.setTextColor(Color.BLACK);
		    msr80Ss.setTextColor(Color.BLACK);
		    msr10Ss.setTextColor(Color.BLACK);
			msr120Ss.setTextColor(Color.BLACK);
		    msr14Ss.setTextColor(Color.BLACK);
		    msr18Ss.setTextColor(Color.BLACK);
			msr22Ss.setTextColor(Color.BLACK);
		    msr26Ss.setTextColor(Color.BLACK);
		    msr300Ss.setTextColor(Color.BLACK);
		    }
}


/**
 * Makes only the selected unit's field editable and listens on it. Each call replaces the watcher
 * on that field and removes the watcher on the other field.
 */
void updatePressureInputs() {
	// Only the checked unit's field stays enabled, with a fresh watcher that writes the converted
	// value into the other field. The other field's watcher is removed, so those writes do not
	// convert back.
	if (mmHgRadio.isChecked() ) {
		postPressure.setEnabled(true);
		postPascal.setEnabled(false);
		postPressure.removeTextChangedListener(mmHgWatcher);
		mmHgWatcher = new MmHgToPascalWatcher(postPressure);
		postPressure.addTextChangedListener(mmHgWatcher);
		if(pascalWatcher != null) {
			postPascal.removeTextChangedListener(pascalWatcher);
		}
	}
	if (paRadio.isChecked()) {
		postPressure.setEnabled(false);
		postPascal.setEnabled(true);
		postPascal.removeTextChangedListener(pascalWatcher);
		pascalWatcher = new PascalToMmHgWatcher(postPascal);
		postPascal.addTextChangedListener(pascalWatcher);
		if(mmHgWatcher != null) {
			postPressure.removeTextChangedListener(mmHgWatcher);
		}
	}
}

/**
 * Degrees mode enables mpPar1 and watches it to fill the two mils fields. Mils mode enables the
 * two mils fields and watches both to fill mpPar1. Each switch removes the watchers of the side
 * being disabled, so writes from one side do not trigger the other.
 */
void updateWindInputs() {
	if (windGradRadio.isChecked()) {
		mpPar1.setEnabled(true);
		milsBdu.setEnabled(false);
		milsMdu.setEnabled(false);
		mpPar1.removeTextChangedListener(degreesWatcher);
		degreesWatcher = new DegreesToMilsWatcher();
		mpPar1.addTextChangedListener(degreesWatcher);
		
		if(milsHundredsWatcher != null) {
			milsBdu.removeTextChangedListener(milsHundredsWatcher);
		}
		if(milsUnitsWatcher != null) {
			milsMdu.removeTextChangedListener(milsUnitsWatcher);
		}
	}
	if (windMilsRadio.isChecked()) {
		mpPar1.setEnabled(false);
		milsBdu.setEnabled(true);
		milsMdu.setEnabled(true);
		if(degreesWatcher != null) {		
			mpPar1.removeTextChangedListener(degreesWatcher);
		}
		milsBdu.removeTextChangedListener(milsHundredsWatcher);
		milsMdu.removeTextChangedListener(milsUnitsWatcher);
		milsHundredsWatcher = new MilsHundredsWatcher();
		milsBdu.addTextChangedListener(milsHundredsWatcher);
		milsUnitsWatcher = new MilsUnitWatcher();
		milsMdu.addTextChangedListener(milsUnitsWatcher);
	}	
}  

/**
 * Order matters. readMsrInputs fills the encoded arrays, interpolateProfile rebuilds the kelvin
 * and radian profile, correctTemperatures adjusts levels 1 to 11 to the entered temperature,
 * interpolateAngles blends the lowest levels toward the entered wind, and computeLevels re-encodes
 * before the display refresh. The three middle steps read temperature, windDirection, windSpeed,
 * height and pressure, so validateInputs must run first.
 */
void runMsrCalculation() {
	if(!readMsrInputs()) {
		mpState.setText(getResources().getString(R.string.NoData));
		return;
	}
	interpolateProfile();
	correctTemperatures();
	interpolateAngles();
	computeLevels();
	refreshMsrDisplay();
}

/**
 * Shifts levels 1 to 11 by a fitted departure that depends on the gap between the entered
 * temperature and the current ground value, and gives it the gap's sign. It also resets the ground
 * to the entered temperature in kelvin. Levels 12 and above are left unchanged.
 */
void correctTemperatures() {
	
	double[] departures=new double[12];
	// Same layout as in calculateProfile: row k holds the terms in |gap|^k and column j the terms
	// in altitude^j.
	double[][] parameters = {
			{0.55657,  -0.0023203,  2.3503e-6, -7.8862e-10, 8.2716e-14},
			{0.27217,  -0.00068239, 2.8005e-7, -2.9589e-11,         0},	
			{0.083877, -2.7314e-5,  1.1315e-9,           0,         0},	
			{-.0035243, 5.0983e-7,  0,                   0,         0},	
			{0.00012068, 0,         0,                   0,         0}};
	
  	// The gap is taken before the next line overwrites levelTemperatures[0]. A gap of exactly 0
  	// returns with levels 1 to 11 untouched.
  	double constantTemperature =(temperature+273) - levelTemperatures[0];
	levelTemperatures[0]=temperature+273.15;  //use second iteration sea levels kelvins temperature
	if (constantTemperature==0)  //no correction at sea level
		return;
	// A gap of up to 10 evaluates the polynomial once at |gap|. Its sign is then forced to match
	// the gap, so a positive gap warms the levels and a negative one cools them.
	if (Math.abs(constantTemperature)<=10) {
		 for(int i=1; i<12; i++) {
			 departures[i]=0;
			for(int j = 0; j < 5; j++) {
				for(int k = 0; k < 5; k++) {
					departures[i] += parameters[k] [j] * Math.pow(Math.abs(constantTemperature), k) * Math.pow(altitudes [i], j);
					}
				}
			if ((departures[i]>0) && (constantTemperature<0))
			  departures[i]=departures[i]*-1;
			if ((departures[i]<0) && (constantTemperature>0))
	          departures[i]=departures[i]*-1;
			levelTemperatures[i]=levelTemperatures[i]+departures[i]; //output results
		 	} 
	}
		else {  // temperature deltas larger than 10
			// A larger gap evaluates the polynomial several times and adds the results: once at
			// 10, then floor(|gap|/10) more times at the remainder. A gap of 23 gives step 2.3, ii
			// of 2 and evaluations at 10, 3 and 3; a gap of 20 gives 10, 0 and 0.
			double step=Math.abs(constantTemperature) / 10;
			double stepWhole=Math.floor(step);
			double deltaNumerator = 0;
			int ii = (int)stepWhole;
			for (int i=1;i<12;i++) {
				departures[i]=0;
				for (int j=0;j<ii+1;j++) {
					if (j==0) 
						deltaNumerator=10.0;
					else
						deltaNumerator=(Math.abs(constantTemperature) - stepWhole*10);
					for(int an = 0; an < 5; an++) {
						for(int ve = 0; ve < 5; ve++) {
							departures[i] += parameters[ve] [an] * Math.pow(Math.abs(deltaNumerator), ve) * Math.pow(altitudes [i], an);
						}
					}	
				}	
				if ((departures[i]>0) && (constantTemperature<0))
					departures[i]=departures[i]*-1;
				if ((departures[i]<0) && (constantTemperature>0))
	                departures[i]=departures[i]*-1;
				levelTemperatures[i] = levelTemperatures[i]+departures[i]; //output results
			}	
		}
	}

// ========== interpolation of angles and  directions ===========
// =============================================================================

void interpolateAngles(){
	        // Sets the ground wind to the entered direction and speed, then blends levels 1 to 3
	        // (altitudes below 700) between it and level 4. When the two directions are more than
	        // π apart, 2π is added to the smaller so the blend goes the short way round. 350°
	        // (6.109 rad) and 10° (0.175 rad) make level 4 6.458 and level 1, at 100, 6.144.
	        angles [0]=0.017453292519943295*windDirection;
	       magnitudes[0]=windSpeed;
	        if (Math.abs(angles [4]-angles [0])>Math.PI) {
	           if (angles [4]>angles [0]) {
	                angles [0]=angles [0]+2*Math.PI;
	            }
	            else {
	                angles [4]=angles [4]+2*Math.PI;
	            }
	        }
	        for(int i = 1; i < 20; i++) { 
				if (altitudes [i]>=700)
					break;
	            // Speeds are blended over 700 units of height and directions over the 1000 between
	            // levels 0 and 4. A ground speed of 5 and a level 4 speed of 12 give 6 at 100.
	            magnitudes [i]=magnitudes [0] + (magnitudes [4]-magnitudes [0])/700*(altitudes [i]-altitudes [0]);
	            // With a ground speed of 0 the levels copy level 4's direction instead of
	            // blending.
	            if (windSpeed==0) {
	                angles [i]=angles [4];
	            }
	            else {
	                angles [i]=angles [0] + (angles [4]-angles [0])/(altitudes [4]-altitudes [0])*(altitudes [i]-altitudes [0]);
	                // Only the blended levels are wrapped. Level 4 may stay above 2π, and
	                // computeLevels only passes it to cos and sin, which give the same components.
	                if (angles [i]>2*Math.PI) {
	                    angles [i]=angles [i]-2*Math.PI;
	                }
	            }
	        }
}

void refreshMsrDisplay() {
	// Stamps the table with the current local time as day of month, hour and tens of minutes, so
	// the 5th at 14:37 gives "05143".
	Time t = new Time(Time.getCurrentTimezone());
	t.setToNow();
	msrTime.setText(String.format("%02d%02d%01d", t.monthDay, t.hour, t.minute/10));
	// Header values are zero-padded: a height of 120 shows as 0120, a pressure offset of 10 as 010
	// and a ground code of 53 as 53.
	msrHeight.setText(String.format("%04d", height));
	msrPressure.setText(String.format("%03d", levelOffset));
	msrTemperature.setText(String.format("%02d", temperatures[0]));
	// Row i shows index i+1 because index 0 is the ground. Values are zero-padded to two digits,
	// then displayLists copies them into the fields.
	for(int i=0; i<19; i++) {
		ttValues.set(i, String.format("%02d", temperatures[i+1]));
		yyValues.set(i, String.format("%02d", dirUnits[i+1]));
		ssValues.set(i, String.format("%02d", speeds[i+1]));
	}
	displayLists();
}	

/**
 * Builds both pages, with the wiring in an order later steps depend on. The level arrays exist
 * before any calculation, the lists exist before initLists and loadPrefs, and the msr header
 * fields are found before loadPrefs writes into them. The radio defaults are applied through
 * updatePressureInputs and updateWindInputs. The theme is applied after loadPrefs so the stored
 * index replaces the default 0.
 */
@Override
protected void onCreate(Bundle savedInstanceState) 
{	
	super.onCreate(savedInstanceState);
	setContentView(R.layout.meteo_main);
	context=this;
    setTitle(getString(R.string.app_name));
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	
	// The profile arrays hold 24 entries because calculateProfile fills all 24 profile points; the
	// encoded arrays hold 20, the ground plus 19 rows.
	levelTemperatures=new double[24];
	angles=new double[24];
	magnitudes=new double[24];
	temperatures=new int[20];
	dirUnits=new int[20];
	speeds=new int[20];
	
 	labelMain=(TextView)findViewById(R.id.label_main);
    mainLayout = (LinearLayout)(findViewById(R.id.main_layout));
    mainLayout.setOnTouchListener(this);
    flipper = (ViewFlipper)findViewById(R.id.flipper);
	LayoutInflater inflater=(LayoutInflater)
	  getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	 // The post page is added first and becomes child 0; the msr table becomes child 1, which
	 // CalculateMSR and UpdateMSR show.
	 flipper.addView(inflater.inflate(R.layout.post, null));
	 flipper.addView(inflater.inflate(R.layout.msr, null));
		     	
	mpLabPar2=(TextView)findViewById(R.id.mp_LabPar2);
	mpPar1=(EditText)findViewById(R.id.mp_par1);
	mpPar2=(EditText)findViewById(R.id.mp_par2);
	
	ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
			this, R.array.TypeMP, android.R.layout.simple_spinner_item);
	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	typeSpinner=(Spinner)findViewById(R.id.typeMP);
	typeSpinner.setAdapter(adapter);
	typeSpinner.setOnItemSelectedListener(this);
	
	mpScroll=(ScrollView)findViewById(R.id.mp_sw);
	
	postHeight=(EditText)findViewById(R.id.post_H);
	postPressure=(EditText)findViewById(R.id.post_P);
	postTemperature=(EditText)findViewById(R.id.post_T);
	mpState=(TextView)findViewById(R.id.mp_State);
	mpState.setText("");
	
	msrScroll=(ScrollView)findViewById(R.id.msr_sw);
	msrHeight=(EditText)findViewById(R.id.msr_hhhh);
	msrPressure=(EditText)findViewById(R.id.msr_ppp);
	msrTemperature=(EditText)findViewById(R.id.msr_tt);
	msrTime=(TextView)findViewById(R.id.msr_time);
	msrTime.setText("");
	
	levelLabels = new ArrayList<String>();
	ttValues =new ArrayList<String>();
	yyValues =new ArrayList<String>();
	ssValues =new ArrayList<String>();

	msr02Tt=(EditText)findViewById(R.id.msr02tt);
	msr04Tt=(EditText)findViewById(R.id.msr04tt);
    msr08Tt=(EditText)findViewById(R.id.msr08tt);
    msr12Tt=(EditText)findViewById(R.id.msr12tt);
	msr16Tt=(EditText)findViewById(R.id.msr16tt);
    msr20Tt=(EditText)findViewById(R.id.msr20tt);
    msr24Tt=(EditText)findViewById(R.id.msr24tt);
	msr30Tt=(EditText)findViewById(R.id.msr30tt);
    msr40Tt=(EditText)findViewById(R.id.msr40tt);
    msr50Tt=(EditText)findViewById(R.id.msr50tt);
    msr60Tt=(EditText)findViewById(R.id.msr60tt);
    msr80Tt=(EditText)findViewById(R.id.msr80tt);
    msr10Tt=(EditText)findViewById(R.id.msr10tt);
	msr120Tt=(EditText)findViewById(R.id.msr120tt);
    msr14Tt=(EditText)findViewById(R.id.msr14tt);
    msr18Tt=(EditText)findViewById(R.id.msr18tt);
	msr22Tt=(EditText)findViewById(R.id.msr22tt);
    msr26Tt=(EditText)findViewById(R.id.msr26tt);
    msr300Tt=(EditText)findViewById(R.id.msr300tt);
	
	msr02Yy=(EditText)findViewById(R.id.msr02yy);
	msr04Yy=(EditText)findViewById(R.id.msr04yy);
    msr08Yy=(EditText)findViewById(R.id.msr08yy);
    msr12Yy=(EditText)findViewById(R.id.msr12yy);
	msr16Yy=(EditText)findViewById(R.id.msr16yy);
    msr20Yy=(EditText)findViewById(R.id.msr20yy);
    msr24Yy=(EditText)findViewById(R.id.msr24yy);
	msr30Yy=(EditText)findViewById(R.id.msr30yy);
    msr40Yy=(EditText)findViewById(R.id.msr40yy);
    msr50Yy=(EditText)findViewById(R.id.msr50yy);
    msr60Yy=(EditText)findViewById(R.id.msr60yy);
    msr80Yy=(EditText)findViewById(R.id.msr80yy);
    msr10Yy=(EditText)findViewById(R.id.msr10yy);
	msr120Yy=(EditText)findViewById(R.id.msr120yy);
    msr14Yy=(EditText)findViewById(R.id.msr14yy);
    msr18Yy=(EditText)findViewById(R.id.msr18yy);
	msr22Yy=(EditText)findViewById(R.id.msr22yy);
    msr26Yy=(EditText)findViewById(R.id.msr26yy);
    msr300Yy=(EditText)findViewById(R.id.msr300yy);
	
	msr02Ss=(EditText)findViewById(R.id.msr02ss);
	msr04Ss=(EditText)findViewById(R.id.msr04ss);
    msr08Ss=(EditText)findViewById(R.id.msr08ss);
    msr12Ss=(EditText)findViewById(R.id.msr12ss);
	msr16Ss=(EditText)findViewById(R.id.msr16ss);
    msr20Ss=(EditText)findViewById(R.id.msr20ss);
    msr24Ss=(EditText)findViewById(R.id.msr24ss);
	msr30Ss=(EditText)findViewById(R.id.msr30ss);
    msr40Ss=(EditText)findViewById(R.id.msr40ss);
    msr50Ss=(EditText)findViewById(R.id.msr50ss);
    msr60Ss=(EditText)findViewById(R.id.msr60ss);
    msr80Ss=(EditText)findViewById(R.id.msr80ss);
    msr10Ss=(EditText)findViewById(R.id.msr10ss);
	msr120Ss=(EditText)findViewById(R.id.msr120ss);
    msr14Ss=(EditText)findViewById(R.id.msr14ss);
    msr18Ss=(EditText)findViewById(R.id.msr18ss);
	msr22Ss=(EditText)findViewById(R.id.msr22ss);
    msr26Ss=(EditText)findViewById(R.id.msr26ss);
    msr300Ss=(EditText)findViewById(R.id.msr300ss);
    
	// Default theme; loadPrefs overwrites it with the stored value, or with 0 when none is stored.
	color=0;
	
	initLists();
	loadPrefs();
	
	// loadPrefs filled only the lists, so they are copied into the row fields here.
	displayLists();
	readScreenSize();
	
	
	RadioGroup radios1Group= ((RadioGroup) findViewById(R.id.radioGroup1));
	mmHgRadio = (RadioButton)findViewById(R.id.isMMHg);
	mmHgRadio.setOnClickListener(this);
	paRadio = (RadioButton)findViewById(R.id.isPa);
	paRadio.setOnClickListener(this);
	// postPascal must be found before updatePressureInputs, which enables or disables it.
	postPascal =(EditText)findViewById(R.id.post_Pascal);
	mmHgRadio.setChecked(true);
	// Checking a radio in code fires no click, so the update is called directly to apply the
	// default.
	updatePressureInputs();
	
	windGradRadio = (RadioButton)findViewById(R.id.mp_isWindGrad);
	windGradRadio.setOnClickListener(this);
	windMilsRadio = (RadioButton)findViewById(R.id.mp_isWindMils);
	windMilsRadio.setOnClickListener(this);
	milsBdu = (EditText)findViewById(R.id.WindMils_bdu);
	milsMdu = (EditText)findViewById(R.id.WindMils_mdu);
	windGradRadio.setChecked(true);
	// Same as for the pressure radios: milsBdu and milsMdu are found first because
	// updateWindInputs enables or disables them.
	updateWindInputs();
	
	
	View rg1 = (RadioGroup)findViewById(R.id.radioGroup1);
	View rg2 = (RadioGroup)findViewById(R.id.radioGroup2);
	// In portrait the radio groups, the spinner and the second label take 66 percent of the screen
	// width, and otherwise a third. A width of 1080 pixels gives 712; a width of 1920 gives 640
	// for the groups and 633 for the others.
	if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT ) {
		rg1.getLayoutParams().width = (int) (screenWidth*0.66);
		rg2.getLayoutParams().width = (int) (screenWidth*0.66);
		typeSpinner.getLayoutParams().width = (int) (screenWidth*0.66);
		mpLabPar2.getLayoutParams().width=(int) (screenWidth*0.66);
	}
	else	{
		rg1.getLayoutParams().width = (int) (screenWidth/3);
		rg2.getLayoutParams().width = (int) (screenWidth/3);
		typeSpinner.getLayoutParams().width = (int) (screenWidth*0.33);
		mpLabPar2.getLayoutParams().width=(int) (screenWidth*0.33);
	}
	applyTheme(color);
	
	// On large screens the four buttons take their height and text size from MainActivity's static
	// fields.
	if(MainActivity.isLargeScreen) {
		((Button)findViewById(R.id.mp_calculate)).getLayoutParams().height = 
				MainActivity.buttonHeight;
		((Button)findViewById(R.id.mp_calculate)).setTextSize(MainActivity.textSize);

		((Button)findViewById(R.id.mp_update)).getLayoutParams().height = 
				MainActivity.buttonHeight;
		((Button)findViewById(R.id.mp_update)).setTextSize(MainActivity.textSize);
		
		((Button)findViewById(R.id.post_Save)).getLayoutParams().height = 
			MainActivity.buttonHeight;
		((Button)findViewById(R.id.post_Save)).setTextSize(MainActivity.textSize);
	
		((Button)findViewById(R.id.post_Del)).getLayoutParams().height = 
			MainActivity.buttonHeight;
		((Button)findViewById(R.id.post_Del)).setTextSize(MainActivity.textSize);
	}	
}

/**
 * Returns true without adding any items.
 */
@Override
public boolean onCreateOptionsMenu(Menu menu) {
  return true;
} 

/**
 * Copies the row fields into the lists before saving, so table edits that were never saved are
 * kept; savePrefs reads the header fields directly.
 */
@Override
protected void onDestroy(){
	super.onDestroy();
	readInputsToLists();
	savePrefs();
}
/**
 * A spinner change relabels the direction and second fields for wind or fall input and clears all
 * four direction and speed fields, so a value typed in one mode is not reused in the other.
 */
@Override
public void onItemSelected(AdapterView<?> parent, View view, int position,
		long id) {
	Spinner spinner = (Spinner) parent;
	if(spinner.getId() == R.id.typeMP) {
		if(position == 0)	{
			windGradRadio.setText(getResources().getString(R.string.WindDirection));
			mpLabPar2.setText(getResources().getString(R.string.WindSpeed));
		}
		else {
			windGradRadio.setText(getResources().getString(R.string.FallDirection));
			mpLabPar2.setText(getResources().getString(R.string.FallDist));
		}
		milsBdu.setText("");
		milsMdu.setText("");
		mpPar1.setText("");
		mpPar2.setText("");
	}
}

@Override
public void onNothingSelected(AdapterView<?> parent) {
}

/**
 * Same save path as onDestroy, with no recalculation.
 */
public void onSaveMSR(View view) {
	readInputsToLists();
	savePrefs();
}

	
	@Override
	public boolean onTouch(View v, MotionEvent touchevent) {
			// Only the start and end x of a touch are compared, so any horizontal difference
			// counts as a swipe: moving left shows the next page, moving right the previous one,
			// and no movement leaves the page. With two children, showNext and showPrevious both
			// wrap, so either swipe toggles the page.
			switch (touchevent.getAction()) {
                // remember the x coordinate where the touch started
        		case MotionEvent.ACTION_DOWN: {
					touchX1 = touchevent.getX();
					break;
                }
                case MotionEvent.ACTION_UP: {
					float touchX2 = touchevent.getX();
                    if (touchX1 > touchX2) {
						flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.go_next_in));
						flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.go_next_out));
						flipper.showNext();
                    } else if (touchX1 < touchX2) {
						flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.go_prev_in));
						flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.go_prev_out));
						flipper.showPrevious();
                    }
                    break;
                }
            }
			// The title follows the page on every touch event: child 0 shows the bulletin string
			// and child 1 the post string.
			if(flipper.getDisplayedChild()==0) {
				labelMain.setText(getResources().getString(R.string.bulletin));
			}	
			else {
				labelMain.setText(getResources().getString(R.string.post));
			}
            // Returning true consumes the event, which keeps the layout receiving the ACTION_UP of
            // the same gesture.
            return true;
    }

/**
 * Recomputes the degree field from both mils fields whenever the units field changes. It is
 * attached only in mils mode, when DegreesToMilsWatcher is detached, so writing mpPar1 does not
 * convert back.
 */
private class MilsUnitWatcher  implements TextWatcher	{
	@Override
	public void afterTextChanged(Editable s) {
		// Text that does not parse is swallowed by the catch and leaves the other fields as they
		// were.
		try {
			int mduInt = 0;
			if(s.toString().length() > 0)	{
				mduInt = Integer.parseInt(s.toString().trim());
			}
			int buInt = 0;
			if(milsBdu.getText().toString().length() > 0)	{
				buInt = Integer.parseInt(milsBdu.getText().toString().trim());
			}
			// A hundreds value above 60 only shows a message; the degrees are still written.
			if(buInt > 60) {
				mpState.setText(getResources().getString(R.string.SelWDir));
			}
			// Hundreds and units combine into mils and convert at 6000 per turn, rounded with
			// 0.49: 15 and 00 give 1500 mils and 90 degrees, and 07 and 50 give 45.
			float degMds = (mduInt+buInt*100)*360.0F/6000.0F;
			String tmpStr=String.format("%d", (int)(degMds+0.49));
			mpPar1.setText(tmpStr);
			// Two typed digits move focus to the speed field.
			if(s.toString().length() >= 2) {
						mpPar2.requestFocus();
					}
		}
		catch(Exception e){}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
}

/**
 * Mirror of MilsUnitWatcher for the hundreds field; two typed digits move focus to the units
 * field.
 */
private class MilsHundredsWatcher  implements TextWatcher	{
	@Override
	public void afterTextChanged(Editable s) {
	try {
			int buInt = 0;
			if(s.toString().length() > 0)	{
				buInt = Integer.parseInt(s.toString().trim());
			}
			// 60 hundreds is a full turn, so the field is rewritten as 0. That write runs this
			// watcher again with 0 before the outer call continues with buInt set to 0.
			if(buInt == 60)	{
				milsBdu.setText("0");
				buInt = 0;
			}
			if(buInt > 60) {
				mpState.setText(getResources().getString(R.string.SelWDir));
			}
			int mduInt = 0;
			if(milsMdu.getText().toString().length() > 0)	{
				mduInt = Integer.parseInt(milsMdu.getText().toString().trim());
			}
			float degMds = (mduInt+buInt*100)*360.0F/6000.0F;
			String tmpStr=String.format("%d", (int)(degMds+0.49));
			mpPar1.setText(tmpStr);
			if(s.toString().length() >= 2) {
						milsMdu.requestFocus();
					}
	}
	catch(Exception e){}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
}

/**
 * Fills the two mils fields from the degree field; it is attached only in degrees mode, when the
 * mils watchers are detached.
 */
private class DegreesToMilsWatcher  implements TextWatcher	{
	@Override
	public void afterTextChanged(Editable s) {
		try {
			// Clearing the degrees clears both mils fields.
			if(s.toString().isEmpty()){
				milsBdu.setText("");
				milsMdu.setText("");
				return;
			}
			int degInt = Integer.parseInt(s.toString().trim());
			// 360 is rewritten as 0, and that write runs this watcher again with 0.
			if(degInt == 360)	{
				mpPar1.setText("0");
				degInt = 0;
			}
			// Degrees become mils at 6000 per turn, rounded half up and split into two-digit
			// hundreds and units: 45 gives 750, shown as 07 and 50.
			int milsInt=(int)(degInt*6000.0F/360.0F+0.5);
			milsBdu.setText(String.format("%02d", milsInt/100));
			milsMdu.setText(String.format("%02d", milsInt%100));
			// Above 360 the mils are still written and only a message is shown; otherwise three
			// typed characters move focus to the speed field.
			if(degInt > 360) {
				mpState.setText(getResources().getString(R.string.SelWDir));
			}
			else {
				if(s.toString().length() >= 3) {
				mpPar2.requestFocus();
				}
			}
		}
		catch(Exception e){}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
	
/**
 * Writes the converted value of postPressure into postPascal while the mmHgRadio side is selected.
 */
private class MmHgToPascalWatcher  implements TextWatcher	{
	private EditText target; 
		
	public MmHgToPascalWatcher(EditText view) {
		this.target = view;
}

	@Override
	public void afterTextChanged(Editable s) {
		try {
			// An empty field empties the other. Text that is not an integer, decimals included, is
			// swallowed by the catch.
			if(s.toString().isEmpty())	{
				postPascal.setText("");
				return;
			}
			int pr = Integer.parseInt(s.toString().trim());
			// 750 gives 999.92, formatted to two decimals in a field 8 wide, so it carries two
			// leading spaces.
			float pa = pr * 1.3332237F;
			String prP = String.format("%8.2f", pa);
			postPascal.setText(prP);
		}
		catch(Exception e){}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
}

/**
 * Writes the converted value of postPascal into postPressure while the paRadio side is selected.
 */
private class PascalToMmHgWatcher  implements TextWatcher	{
	private EditText target; 
		
	public PascalToMmHgWatcher(EditText view) {
		this.target = view;
}

	@Override
	public void afterTextChanged(Editable s) {
		try {
			if(s.toString().isEmpty())	{
				postPressure.setText("");
				return;
			}
			// Decimals are accepted, so the padded text written by MmHgToPascalWatcher still
			// parses after trimming; 1000 gives 750.06 and shows as 750.
			float prP = Float.parseFloat(s.toString().trim());
			// The result is rounded to whole mm Hg.
			float pr = prP / 1.3332237F;
			String prR = String.format("%d", (int) (pr + 0.5F));
			postPressure.setText(prR);
		}
		catch(Exception e){}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
}

@Override
public void onClick(View v) {
	// Both radios of a pair lead to the same update, which reads whichever radio is now checked.
	switch(v.getId()) {
	  case R.id.isMMHg:
	  case R.id.isPa:
	    updatePressureInputs();
	    break;
	  case R.id.mp_isWindGrad:
	  case R.id.mp_isWindMils:
	    updateWindInputs();
	    break;
	  default:
	    break;
	}
}
}
