/*
 * Calculates the azimuth of a luminary chosen in a spinner, for a position and a date and time
 * typed by the user, and shows the result as text and as a drawing. The position is entered in one
 * of three modes picked in a mode spinner. Grid coordinates (X, zone, Y) are turned into latitude
 * and longitude through the Gauss-Kruger, SK42-to-WGS or UTM converters, according to the saved
 * coordinate system. The other two modes take degrees-minutes-seconds or decimal degrees. onCreate
 * binds the views, fills the saved-point lists from shared preferences and pre-fills the date;
 * onItemSelected then shows the field group for the chosen mode and copies a saved point into the
 * grid fields. BtCalculate checks every input, hands the values to SolarTimes and writes the
 * azimuth, in the mil scale chosen in preferences, to a label and to the DrawImg view.
 */
package app.common;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import coords.ui.GaussKrugerConverter;
import coords.ui.Sk42ToWgsConverter;
import coords.ui.UtmCoordinate;

import caltaro.anote.MainActivity;
import caltaro.note_2s4.R;

/**
 * One onItemSelected serves the luminary, mode and point spinners, which are told apart by view
 * id; the luminary spinner reaches the default branch and changes nothing there.
 */
public class AzSvetilo extends Activity implements AdapterView.OnItemSelectedListener {

	/**
	 * Opened in loadSettings from the file named by R.string.Pref_FileName; null until then.
	 */
	SharedPreferences prefs = null;

	/**
	 * Parallel lists of saved points. pointNames holds one extra leading entry, the header label,
	 * so spinner position p maps to index p - 1 of the other four lists; for example position 3
	 * reads pointXList.get(2).
	 */
	ArrayList<String> pointNames = null;
	ArrayList<String> pointXList = null;
	ArrayList<String> pointZList = null;
	ArrayList<String> pointYList = null;
	/**
	 * Hemisphere per saved point, applied as a selection position of hemiSpinner when the point is
	 * picked.
	 */
	ArrayList<Integer> pointHemiList = null;

	ScrollView scrollView;
	TextView stateText;
	EditXY xField, yField;
	EditText nzField;
	EditText ddField, mmField, yearEdit, hourEdit, minuteEdit;
	EditText latDegField, lonDegField, latMinField, latSecField,
			lonMinField, lonSecField;
	LinearLayout topo1Layout, geo1Layout, topo2Layout, geo2Layout,
			blLayout, ld3Layout, ld31Layout,  pointsLayout;
	EditText latDeg3Edit, lonDeg3Edit;

	TextView ringLabel, azResult;
	/**
	 * Height of topo1Layout as inflated, read in onCreate; onItemSelected gives this height to
	 * whichever field group becomes visible and sets the other groups to 0.
	 */
	int defaultHeight;
	Spinner svetiloSpinner, modeSpinner,  hemiSpinner, pointSpinner;
	DrawImg astroImage;

	/**
	 * Grid inputs. BtCalculate resets them to 0 at its start and again after the grid conversion,
	 * so they reach SolarTimes as 0 on every path that gets that far.
	 */
	int xInput, nzInput, yInput;
	int ddInput, monthInput, yearInput, hourInput, minuteInput;
	/**
	 * 60 when the BDU preference is 1, otherwise 64; passed to SolarTimes as its precision.
	 */
	int milUnits;

	int screenWidth;
	int screenHeight;
	/**
	 * Scheme 0, 1 or 2 from the PrefColor preference; for any other value applyColorScheme only
	 * updates the status text and the drawing. DrawImg receives it as its mode.
	 */
	int colorMode;
	/**
	 * True when the screen width does not exceed its height; set once in onCreate.
	 */
	boolean portrait;
	/**
	 * Read from the SysKrd preference with default 1; 0 and 1 go through the Gauss-Kruger
	 * converter, 2 through UTM, which is also the only value that shows the hemisphere spinner.
	 */
	int coordSystem;

	/**
	 * Stores the default display size in pixels; onCreate compares the two values to pick portrait
	 * or landscape field widths.
	 */
	private void readScreenSize() {
		Point point = new Point();
		getWindowManager().getDefaultDisplay().getSize(point);

		screenWidth = point.x;
		screenHeight = point.y;

	}

	/**
	 * Needs ringLabel and pointSpinner already bound and the point lists already created by
	 * clearPointLists, since it writes to all of them. It builds the ring label from the
	 * coordinate-system name and the mil scale, reads the color mode, then appends the header
	 * entry and the saved points before attaching the adapter.
	 */
	private void loadSettings() {
		TextView label;
		StringBuilder builder;
		String number;

		prefs = getSharedPreferences(getResources().getString(
				R.string.Pref_FileName), 0);
		// 0-WGS84, 1- SK42 2 UTM

		coordSystem = prefs.getInt("SysKrd", 1);

		// Stays empty for a coordSystem outside 0 to 2, so the label then shows only the mil
		// scale.
		number = "";
		if (coordSystem == 0)
			number = getResources().getString(R.string.WGS84);

		if (coordSystem == 1)
			number = getResources().getString(R.string.SK42_short);

		if (coordSystem == 2)
			number = getResources().getString(R.string.UTM);

		int BDU = prefs.getInt(getResources().getString(R.string.PrefBDU), 0);

		// The BDU flag picks the scale: 1 gives 60 with the Mil6000 label, any other value gives
		// 64 with Mil6400.
		if (BDU == 1) {
			milUnits = 60;
			builder = new StringBuilder();
			builder.append(number);
			builder.append("  ");
			builder.append(getResources().getString(R.string.Mil6000));
			label = ringLabel;
			label.setText(builder.toString());

		} else {
			milUnits = 64;
			builder = new StringBuilder();
			builder.append(number);
			builder.append("  ");
			builder.append(getResources().getString(R.string.Mil6400));
			label = ringLabel;
			label.setText(builder.toString());

		}
		colorMode = prefs.getInt(getResources().getString(R.string.PrefColor),
				0);

		// The header entry goes in first so that the coordinate lists stay one index behind the
		// spinner positions.
		builder = new StringBuilder();
		builder.append(getString(R.string.OCP));
		builder.append(" / ");
		builder.append(getString(R.string.FP_1));
		pointNames.add(builder.toString());

		// Keep_KNP points are read from indexed keys such as KNP_NAME0, KNP_X0, KNP_Z0, KNP_Y0 and
		// KNP_Hemi0; a missing key yields an empty string or hemisphere 0.
		int length = prefs.getInt("Keep_KNP", 0);
		int index = 0;
		while (index < length) {
			number = prefs.getString(String.format("KNP_NAME%d", index), "");
			pointNames.add(number);
			number = prefs.getString(String.format("KNP_X%d", index), "");
			pointXList.add(number);
			pointZList.add(prefs.getString(String.format("KNP_Z%d", index), ""));
			pointYList.add(prefs.getString(String.format("KNP_Y%d", index), ""));
			pointHemiList.add(prefs.getInt(String.format("KNP_Hemi%d", index),
					0));
			index++;
		}

		// FP points are appended after the KNP points in the same lists, up to Keep_FP of them.
		// index addresses the name key and counter the coordinate keys; both advance once for each
		// point added, so they stay equal.
		length = prefs.getInt("Keep_FP", 0);
		int counter = 0;
		index = 0;
		while (true) {
			if (index >= length)
				break;
			number = prefs
					.getString(String.format("FP_Name%d", index++), "");
			if (number == "")
				break;
			pointNames.add(number);

			pointXList.add(prefs.getString(String.format("FP_X%d", counter),
					""));
			pointZList.add(prefs.getString(String.format("FP_Z%d", counter),
					""));
			pointYList.add(prefs.getString(String.format("FP_Y%d", counter),
					""));
			pointHemiList.add(prefs.getInt(String.format("FP_Hemi%d", counter),
					0));
			counter++;
		}
		// The adapter wraps pointNames itself, so the spinner lists the header followed by every
		// loaded point.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, pointNames);

		pointSpinner.setAdapter(adapter);
		pointSpinner.setOnItemSelectedListener(this);

		// Only the header entry present means no saved point exists, so the selector is disabled.
		if (pointNames.size() == 1)
			pointSpinner.setEnabled(false);
	}

	/**
	 * Colors every input field, the ring label and the result label for the scheme in colorMode.
	 * Scheme 0 also paints the field backgrounds with alpha 120 of 255, so they stay partly
	 * see-through; schemes 1 and 2 change only the scroll view background and the text colors. It
	 * is called in onCreate after all views are bound, and it leaves the drawing inactive.
	 */
	private void applyColorScheme() {
		TextView label;
		int color;

		switch (colorMode) {
		case 0:
			color = Color.argb(120, 180, 180, 120);
			scrollView.setBackgroundColor(color);

			color = Color.argb(120, 230, 230, 230);
			xField.setBackgroundColor(color);
			yField.setBackgroundColor(color);
			nzField.setBackgroundColor(color);
			ddField.setBackgroundColor(color);
			mmField.setBackgroundColor(color);
			yearEdit.setBackgroundColor(color);
			hourEdit.setBackgroundColor(color);
			minuteEdit.setBackgroundColor(color);

			latDegField.setBackgroundColor(color);
			latMinField.setBackgroundColor(color);
			latSecField.setBackgroundColor(color);

			lonDegField.setBackgroundColor(color);
			lonMinField.setBackgroundColor(color);
			lonSecField.setBackgroundColor(color);

			xField.setTextColor(-16777216);
			yField.setTextColor(-16777216);
			nzField.setTextColor(-16777216);
			ddField.setTextColor(-16777216);
			mmField.setTextColor(-16777216);
			yearEdit.setTextColor(-16777216);
			hourEdit.setTextColor(-16777216);
			minuteEdit.setTextColor(-16777216);

			latDegField.setTextColor(-16777216);
			latMinField.setTextColor(-16777216);
			latSecField.setTextColor(-16777216);

			lonDegField.setTextColor(-16777216);
			lonMinField.setTextColor(-16777216);
			lonSecField.setTextColor(-16777216);

			color = Color.argb(120, 230, 230, 230);
			latDeg3Edit.setBackgroundColor(color);
			lonDeg3Edit.setBackgroundColor(color);

			latDeg3Edit.setTextColor(-16777216);
			this.lonDeg3Edit.setTextColor(-16777216);

			label = ringLabel;
			label.setTextColor(-7829368);

			azResult.setTextColor(-16776961);
			break;
		case 1:
			color = Color.argb(130, 0, 0, 255);
			scrollView.setBackgroundColor(color);

			color = -256;
			xField.setTextColor(color);
			yField.setTextColor(color);
			nzField.setTextColor(color);
			ddField.setTextColor(color);
			mmField.setTextColor(color);
			yearEdit.setTextColor(color);
			hourEdit.setTextColor(color);
			minuteEdit.setTextColor(color);

			latDegField.setTextColor(color);
			latMinField.setTextColor(color);
			latSecField.setTextColor(color);

			lonDegField.setTextColor(color);
			lonMinField.setTextColor(color);
			lonSecField.setTextColor(color);
			latDeg3Edit.setTextColor(color);
			this.lonDeg3Edit.setTextColor(color);

			label = ringLabel;
			label.setTextColor(color);

			azResult.setTextColor(color);
			break;
		case 2:
			// transparent background
			scrollView.setBackgroundColor(0);
			xField.setTextColor(-16777216);
			yField.setTextColor(-16777216);
			nzField.setTextColor(-16777216);
			ddField.setTextColor(-16777216);
			mmField.setTextColor(-16777216);
			yearEdit.setTextColor(-16777216);
			hourEdit.setTextColor(-16777216);
			minuteEdit.setTextColor(-16777216);

			latDegField.setTextColor(-16777216);
			latMinField.setTextColor(-16777216);
			latSecField.setTextColor(-16777216);

			lonDegField.setTextColor(-16777216);
			lonMinField.setTextColor(-16777216);
			lonSecField.setTextColor(-16777216);

			latDeg3Edit.setTextColor(-16777216);
			this.lonDeg3Edit.setTextColor(-16777216);

			label = ringLabel;
			label.setTextColor(-7829368);

			azResult.setTextColor(-16776961);
			break;
		default:
			break;
		}

		// Applied for every scheme, including values outside 0 to 2.
		stateText.setTextColor(-65536);

		// BtCalculate sets active to 1 only after a valid result, so until then the drawing is
		// marked inactive in the current scheme.
		this.astroImage.active = 0;
		this.astroImage.mode = colorMode;
		this.astroImage.invalidate();
	}

	/**
	 * Computes the azimuth of the selected luminary for the entered
	 * position, date and time.
	 */
	public void BtCalculate(View v) {
		int latDegrees;
		int latSeconds;
		int lonMinutes;
		int lonSeconds;
        double lat = 0;
		double longitude = 0;

		// Clears any earlier message so that only this run's prompt or fault text is shown.
		stateText.setText("");

		int lonDegrees;
		int latMinutes;

		// Reset here because modes 1 and 2 never set them, so they pass zeros to SolarTimes.
		nzInput = 0;
		yInput = 0;
		xInput = 0;

		// Mode 0, grid coordinates. Each empty field stops the run with a prompt in stateText and
		// focus on that field. Text that Integer.parseInt cannot read throws
		// NumberFormatException, which this method does not catch.
		if (0 == modeSpinner.getSelectedItemPosition()) {
			String s = xField.getText().toString().trim();

			if (s.length() == 0) {
				stateText.setText(getResources().getString(R.string.SelectX));

				xField.requestFocus();
				return;
			}

			xInput = Integer.parseInt(s);
			s = nzField.getText().toString().trim();
			if (s.length() == 0) {
				stateText.setText(getResources().getString(R.string.SelectNZ));

				nzField.requestFocus();
				return;
			}

			nzInput = Integer.parseInt(s);
			// The zone is refused when it is 0 or above 60; both conversions below run only for a
			// positive zone.
			if (nzInput == 0 || nzInput > 60) {
				stateText.setText(getResources().getString(R.string.SelectNZ));

				nzField.requestFocus();
				return;
			}

			s = yField.getText().toString().trim();
			if (s.length() == 0) {
				stateText.setText(getResources().getString(R.string.SelectY));
				yField.requestFocus();
				return;
			}

			yInput = Integer.parseInt(s);
			// WGS84 and SK42 both start from Gauss-Kruger; the sk42 flag is true only for
			// coordinate system 1.
			if (nzInput > 0 && this.coordSystem < 2) {

                boolean sk42 = false;
				if (this.coordSystem == 1)
					sk42 = true;

				GaussKrugerConverter conv = new GaussKrugerConverter(xInput, nzInput, yInput, sk42, 0, 0);
				conv.convert();
                float lat0SK42;
                float lon0SK42;
				// For WGS84 the converter output is used as it is; for SK42 the geodetic result is
				// passed through Sk42ToWgsConverter first. Either way the values are narrowed to
				// float.
				if (this.coordSystem == 0) {
					lon0SK42 = (float) conv.longitude;
					lat0SK42 = (float) conv.latitude;
				} else {

					Sk42ToWgsConverter tmpSK42 = new
                    Sk42ToWgsConverter(conv.latitude, conv.longitude);
					tmpSK42.convertToWgs();
					lon0SK42 = (float) tmpSK42.wgsLongitude;
					lat0SK42 = (float) tmpSK42.wgsLatitude;
				}

				lat = lat0SK42;
				longitude = lon0SK42;
			}

			// UTM takes the hemisphere from hemiSpinner's position. If toLatLng returns false, lat
			// and longitude keep their initial 0.
			if (nzInput > 0 && this.coordSystem == 2) {
                UtmCoordinate tmpUTM = new UtmCoordinate(xInput, yInput, nzInput,
						this.hemiSpinner.getSelectedItemPosition());
				if (tmpUTM.toLatLng()) {
					lat = (float) tmpUTM.latitude;
					longitude = (float) tmpUTM.longitude;
				}
			}

			// Zeroed after use, so gridX, gridZone and gridY below receive 0 from this
			// path.
			nzInput = 0;
			yInput = 0;
			xInput = 0;
		}

		// Mode 1, degrees, minutes and seconds. A lone "-" is refused because it cannot be parsed
		// as a number.
		if (1 == this.modeSpinner.getSelectedItemPosition()) {
			String latText = latDegField.getText().toString()
					.trim();
			if (latText.length() < 1 || latText.equals("-")) {
				stateText.setText(getResources().getString(R.string.SelectLatit));
				latDegField.requestFocus();
				return;

			}

			latDegrees = Integer.parseInt(latText);
			// Latitude degrees are refused only when above 360.
			if (latDegrees > 360) {
				stateText.setText(getResources().getString(R.string.SelectLatit));
				latDegField.requestFocus();
				return;
			}
			String minText = latMinField.getText().toString()
					.trim();
			// An empty minutes field is filled with "00" in the view itself, so the parse below
			// succeeds and the user sees the assumed value; the seconds fields are handled the
			// same way.
			if (minText.length() < 1) {
				latMinField.setText("00");
			}
			latMinutes = Integer.parseInt(latMinField.getText().toString().trim());
			if (latMinutes > 59){
				stateText.setText(getResources().getString(R.string.SelectLatit));

				latMinField.requestFocus();
				return;}
			String secText = latSecField.getText().toString()
					.trim();
			if (secText.length() < 1) {
				latSecField.setText("00");
			}
			latSeconds = Integer.parseInt(latSecField.getText().toString().trim());
			String degText = lonDegField.getText().toString().trim();

			if (degText.length() < 1 || degText.equals("-")) {
				stateText.setText(getResources().getString(R.string.SelectLongit));
				lonDegField.requestFocus();
				return;

			}
			lonDegrees = Integer.parseInt(degText);
			minText = lonMinField.getText().toString().trim();

			if (minText.length() < 1) {
				lonMinField.setText("00");
			}

			lonMinutes = Integer.parseInt(lonMinField.getText().toString().trim());
			if (lonMinutes > 59){
				stateText.setText(getResources().getString(R.string.SelectLongit));
				lonMinField.requestFocus();
				return;}
			secText = lonSecField.getText().toString().trim();

			if (secText.length() < 1) {
				lonSecField.setText("00");
			}
			lonSeconds = Integer.parseInt(lonSecField.getText().toString().trim());
			// The minutes and seconds take the sign typed before the degrees. For example, -55 deg
			// 30 min 0 sec gives -55.5, 55 deg 30 min gives 55.5 and 0 deg 30 min gives 0.5.
			if (!latText.startsWith("-"))
				lat = latDegrees + latMinutes / 60.0 + latSeconds / 3600.0;
			else
				lat = latDegrees - latMinutes / 60.0 - latSeconds / 3600.0;
			if (!degText.startsWith("-"))
				longitude = lonDegrees + lonMinutes / 60.0 + lonSeconds / 3600.0;
			else
				longitude = lonDegrees - lonMinutes / 60.0 - lonSeconds / 3600.0;
		}

		// Mode 2, decimal degrees read with Float.parseFloat, for example "55.75"; unlike the
		// other modes, a refusal here does not move the focus.
		if (modeSpinner.getSelectedItemPosition() == 2) {
			String latText = latDeg3Edit.getText().toString();

			if (latText.length() <= 0 || "-".equals(latDeg3Edit.getText().toString()
					.trim())) {
				stateText.setText(getResources().getString(R.string.SelectLatit));

				return;
			}
			else
				lat = Float.parseFloat(latText);

			String longText = lonDeg3Edit.getText().toString();

			if (longText.length() <= 0 || "-".equals(lonDeg3Edit.getText().toString()
					.trim())) {
				stateText.setText(getResources().getString(R.string.SelectLongit));

				return;
			}
			else
				longitude = Float.parseFloat(longText);}

		// Date and time are checked for every mode, in the order day, month, year, hour, minute,
		// and the first failing field stops the run. Day must be 1 to 31 and month 1 to 12.
		String ddText = ddField.getText().toString().trim();
		if (ddText.length() == 0) {
			stateText.setText(getResources().getString(R.string.SelectDD));
			ddField.requestFocus();
			return;
		}
		ddInput = Integer.parseInt(ddText);

		if (ddInput == 0 || ddInput > 31){

			stateText.setText(getResources().getString(R.string.SelectDD));
			ddField.requestFocus();
			return;
		}
		String mmText = mmField.getText().toString().trim();
		if (mmText.length() == 0) {
			stateText.setText(getResources().getString(R.string.SelectMM));
			mmField.requestFocus();
			return;
		}
		monthInput = Integer.parseInt(mmText);
		if (monthInput == 0 || monthInput > 12){
			stateText.setText(getResources().getString(R.string.SelectMM));
			mmField.requestFocus();
			return;
		}
		String yText = yearEdit.getText().toString().trim();
		if (yText.length() == 0) {
			stateText.setText(getResources().getString(R.string.SelectGGGG));
			yearEdit.requestFocus();
			return;
		}
		yearInput = Integer.parseInt(yText);
		// Years outside 1990 to 2025 get the NoDataGGGG message rather than the empty-field
		// prompt.
		if (yearInput < 1990 || yearInput > 2025) {
			stateText.setText(getResources().getString(R.string.NoDataGGGG));
			yearEdit.requestFocus();
			return;
		}
		String hourText = hourEdit.getText().toString().trim();
		if (hourText.length() == 0) {
			stateText.setText(getResources().getString(R.string.SelectHH));
			hourEdit.requestFocus();
			return;
		}
		hourInput = Integer.parseInt(hourText);
		// Hours above 23 and minutes above 59 are refused.
		if (hourInput > 23) {
			stateText.setText(getResources().getString(R.string.SelectHH));
			hourEdit.requestFocus();
			return;
		}
		String minuteText = minuteEdit.getText().toString().trim();
		if (minuteText.length() == 0) {
			stateText.setText(getResources().getString(R.string.SelectMin));
			minuteEdit.requestFocus();
			return;
		}
		minuteInput = Integer.parseInt(minuteText);

		if (minuteInput > 59){
			stateText.setText(getResources().getString(R.string.SelectMin));
			minuteEdit.requestFocus();
			return; }

		// Inputs are set on SolarTimes fields before compute(); azimuthScaled, gridAzimuthScaled,
		// azimuthText, azimuthDegrees and status are read from it afterwards.
		SolarTimes tmp = new SolarTimes();

		// Spinner position 1 (Polaris) is passed as mode 2 and position 2 (the Moon) as mode 1.
		tmp.mode = svetiloSpinner.getSelectedItemPosition();
		if (tmp.mode == 1)
			tmp.mode = 2;
		else if (tmp.mode == 2)
			tmp.mode = 1;
        tmp.gridX = xInput;
        tmp.gridZone = nzInput;
        tmp.gridY = yInput;
        tmp.latitudeDegrees = lat;
        tmp.longitudeDegrees = longitude;
        tmp.year = yearInput;
        tmp.month = monthInput;
        tmp.day = ddInput;
        tmp.hour = hourInput;
        tmp.minute = minuteInput;
        // The mil scale, 60 or 64, chosen in loadSettings.
        tmp.precision = this.milUnits;
        tmp.context = this;
        tmp.compute();

		// On success the scaled azimuth is split into hundreds and remainder: 1525 prints as "15 -
		// 25" and 705 as "07 - 05", followed by azimuthText.
		if (tmp.isValid()) {
			// The grid-azimuth line is added only for WGS84 and SK42. UTM shows the azimuth alone.
			if (coordSystem < 2) {
				TextView label = azResult;
				StringBuilder builder = new StringBuilder();
				builder.append(getResources().getString(R.string.AzSvetila));
				builder.append(": ");
				builder.append(
				String.format("%02d - %02d, %s",
                tmp.azimuthScaled / 100,
                tmp.azimuthScaled % 100,
                tmp.azimuthText));
				// A second line gives the grid azimuth split the same way.
				builder.append(System
						.getProperty("line.separator"));
				builder.append(getResources().getString(R.string.DU));
				builder.append(
						String.format("%02d - %02d",
                        tmp.gridAzimuthScaled / 100,
                        tmp.gridAzimuthScaled % 100));
				String s = builder.toString();
				label.setText(s);

			} else {
				azResult
						.setText(getResources().getString(R.string.AzSvetila)
								+ ": "
								+
								String.format(
										"%02d - %02d, %s",
                          tmp.azimuthScaled / 100,
                          tmp.azimuthScaled % 100,
                          tmp.azimuthText));}

			// The drawing receives the azimuth in degrees and is marked active before it is
			// redrawn.
			this.astroImage.mode = this.colorMode;
			astroImage.heading = tmp.azimuthDegrees;

			astroImage.active = 1;
			astroImage.invalidate();
		} else {
			// Status k shows entry k - 1 of the FaultCod array, so status 2 shows textArray[1]. A
			// status of 0 or less, or one larger than the array length, leaves stateText empty.
			String[] textArray;
			int fault = tmp.status;
			textArray = getResources().getStringArray(R.array.FaultCod);
			if (fault > 0 && textArray.length >= fault){
				stateText.setText(textArray[fault - 1]);}

			astroImage.active = 0;
			astroImage.heading = -1;
			astroImage.invalidate();
		}
		return;
	}

	/**
	 * Creates fresh empty lists. loadSettings appends to them, so this must run first; otherwise
	 * loadSettings would fail on the null fields.
	 */
	void clearPointLists() {
		pointNames = new ArrayList<>();
		pointXList = new ArrayList<>();
		pointZList = new ArrayList<>();
		pointYList = new ArrayList<>();
		pointHemiList = new ArrayList<>();

		pointNames.clear();
		pointXList.clear();
		pointZList.clear();
		pointYList.clear();
		pointHemiList.clear();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean listSelected;
		setContentView(R.layout.az_svetilo);

		getWindow().setSoftInputMode(2);
		setRequestedOrientation(1);

		setTitle(getString(R.string.lab_trg10));
		scrollView = (ScrollView) findViewById(R.id.trg10_sw);

		ringLabel = (TextView) findViewById(R.id.trg10_Ring);
		stateText = (TextView) findViewById(R.id.trg10_state);
		stateText.setText("");
		pointSpinner = (Spinner) findViewById(R.id.trg10_Selectpoint);
		try {
			clearPointLists();
			loadSettings();

			xField = (EditXY) findViewById(R.id.trg10_X1);
			nzField = (EditText) findViewById(R.id.trg10_NZ1);
			yField = (EditXY) findViewById(R.id.trg10_Y1);
			azResult = (TextView) findViewById(R.id.trg10_az);

			// The grid fields can be pre-filled from the intent extras X_to_Astro, Y_to_Astro and
			// NZ_to_Astro.
			xField.setText(getIntent().getStringExtra("X_to_Astro"));
			yField.setText(getIntent().getStringExtra("Y_to_Astro"));
			nzField.setText(getIntent().getStringExtra("NZ_to_Astro"));

			ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.Svetilo,
					android.R.layout.simple_spinner_item);
			spinnerAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			svetiloSpinner = (Spinner) findViewById(R.id.svetilo);
			svetiloSpinner.setAdapter(spinnerAdapter);
			svetiloSpinner.setOnItemSelectedListener(this);

			latDegField = (EditText) findViewById(R.id.trg10_latDegre);
			latMinField = (EditText) findViewById(R.id.trg10_latMin);
			latSecField = (EditText) findViewById(R.id.trg10_latSek);

			lonDegField = (EditText) findViewById(R.id.trg10_longDegre);
			lonMinField = (EditText) findViewById(R.id.trg10_longMin);
			lonSecField = (EditText) findViewById(R.id.trg10_longSek);

			spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.ModeKrd,
					android.R.layout.simple_spinner_item);
			spinnerAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			modeSpinner = (Spinner) findViewById(R.id.trg10_mode);
			modeSpinner.setAdapter(spinnerAdapter);
			modeSpinner.setOnItemSelectedListener(this);

			hemiSpinner = (Spinner) findViewById(R.id.trg10_hemi);
			spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.HemiS,
					android.R.layout.simple_spinner_item);
			spinnerAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			hemiSpinner.setAdapter(spinnerAdapter);
			hemiSpinner.setSelection(0);

			//гемисфера
			listSelected = false;
			if (this.coordSystem < 2)
				listSelected = true;
			if (listSelected)
				hemiSpinner.setVisibility(View.GONE);
			else
				hemiSpinner.setVisibility(View.VISIBLE);
			ddField = (EditText) findViewById(R.id.trg10_DD);
			mmField = (EditText) findViewById(R.id.trg10_MM);
			yearEdit = (EditText) findViewById(R.id.trg10_GGGG);
			hourEdit = (EditText) findViewById(R.id.trg10_HH);
			minuteEdit = (EditText) findViewById(R.id.trg10_Min);

			azResult.setText("");
			astroImage = (DrawImg) findViewById(R.id.astro_img);
			topo1Layout = (LinearLayout) findViewById(R.id.az_topo1);
			topo2Layout = (LinearLayout) findViewById(R.id.az_topo2);
			geo1Layout = (LinearLayout) findViewById(R.id.az_geo1);
			geo2Layout = (LinearLayout) findViewById(R.id.az_geo2);

			blLayout = (LinearLayout) findViewById(R.id.trg10_BL);
			// The screen starts in grid mode.
			modeSpinner.setSelection(0);

			ld3Layout = (LinearLayout) findViewById(R.id.trg10_LD3);
			ld31Layout = (LinearLayout) findViewById(R.id.trg10_LD31);
			latDeg3Edit = (EditText) findViewById(R.id.trg10_latDegre3);
			lonDeg3Edit = (EditText) findViewById(R.id.trg10_longDegre3);

			pointsLayout = (LinearLayout) findViewById(R.id.trg10_LPoints);

			// Taken from the layout as inflated; onItemSelected gives this height back to the
			// visible group.
			defaultHeight = topo1Layout.getLayoutParams().height;
			// The date fields start at today's local date. Time.month counts from 0, hence the +
			// 1: March is 2 and shows as "3". Hour and minute are left for the user.
			Time time = new Time(Time.getCurrentTimezone());
			time.setToNow();
			yearEdit.setText(String.format("%d", time.year));
			mmField.setText(String.format("%d", time.month + 1));
			ddField.setText(String.format("%d", time.monthDay));

			applyColorScheme();

			readScreenSize();
			// Field widths are fractions of the screen width. On a 1080-pixel portrait screen X
			// and Y get 324 pixels and the zone 162; in landscape they get a fifth, a fifth and a
			// tenth.
			listSelected = true;
			if (screenWidth > screenHeight)
				listSelected = false;
			this.portrait = listSelected;
			if (listSelected) {
				xField.getLayoutParams().width = (int) (0.3 * this.screenWidth);
				yField.getLayoutParams().width = (int) (0.3 * this.screenWidth);
				nzField.getLayoutParams().width = (int) (0.15 * this.screenWidth);
				// On a large portrait screen the luminary spinner takes 0.3 of the width instead
				// of 0.45.
				if (MainActivity.isLargeScreen) {
					svetiloSpinner.getLayoutParams().width =(int) (0.3 * this.screenWidth);
				} else {
					svetiloSpinner.getLayoutParams().width = (int) (0.45 * this.screenWidth);
				}
			} else {
				svetiloSpinner.getLayoutParams().width =(int) (0.2 * this.screenWidth);
				xField.getLayoutParams().width = (int) (0.2 * this.screenWidth);
				yField.getLayoutParams().width = (int) (0.2 * this.screenWidth);
				nzField.getLayoutParams().width = (int) (0.1 * this.screenWidth);

			}
			// Large screens use the text size, field height and button height shared by
			// MainActivity, and the drawing gets half the screen height.
			if (MainActivity.isLargeScreen) {
				((TextView) findViewById(R.id.trg10_lab1)).setTextSize(MainActivity.textSize - 2.0f);
				((TextView) findViewById(R.id.trg10_lab1)).setTextSize(MainActivity.textSize - 2.0f);
				((TextView) findViewById(R.id.trg10_LabGrTime)).setTextSize(MainActivity.textSize - 2.0f);
				((TextView) findViewById(R.id.trg10_LabGrTime)).setTextSize(MainActivity.textSize - 2.0f);
				((TextView) findViewById(R.id.trg10_az)).setTextSize(MainActivity.textSize - 2.0f);
				((TextView) findViewById(R.id.trg10_az)).setTextSize(MainActivity.textSize - 2.0f);

				if (MainActivity.useButtonHeight)
					((Button) findViewById(R.id.trg10_BtCalculate)).getLayoutParams().height = MainActivity.buttonHeight;
				((Button) findViewById(R.id.trg10_BtCalculate)).setTextSize(MainActivity.textSize);
				xField.getLayoutParams().height = MainActivity.fieldHeight;
				yField.getLayoutParams().height = MainActivity.fieldHeight;
				nzField.getLayoutParams().height = MainActivity.fieldHeight;
				latDegField.getLayoutParams().height = MainActivity.fieldHeight;
				latMinField.getLayoutParams().height = MainActivity.fieldHeight;
				latSecField.getLayoutParams().height = MainActivity.fieldHeight;
				lonDegField.getLayoutParams().height = MainActivity.fieldHeight;
				lonSecField.getLayoutParams().height = MainActivity.fieldHeight;
				lonMinField.getLayoutParams().height = MainActivity.fieldHeight;
				lonSecField.getLayoutParams().height = MainActivity.fieldHeight;
				lonSecField.getLayoutParams().height = MainActivity.fieldHeight;
				latDeg3Edit.getLayoutParams().height = MainActivity.fieldHeight;
				lonDeg3Edit.getLayoutParams().height = MainActivity.fieldHeight;

				xField.setTextSize(MainActivity.textSize);
				yField.setTextSize(MainActivity.textSize);
				nzField.setTextSize(MainActivity.textSize);

				latDegField.setTextSize(MainActivity.textSize);
				latMinField.setTextSize(MainActivity.textSize);
				latSecField.setTextSize(MainActivity.textSize);

				lonDegField.setTextSize(MainActivity.textSize);
				lonMinField.setTextSize(MainActivity.textSize);
				lonSecField.setTextSize(MainActivity.textSize);

				lonSecField.setTextSize(MainActivity.textSize);
				lonSecField.setTextSize(MainActivity.textSize);
				latDeg3Edit.setTextSize(MainActivity.textSize);
				lonDeg3Edit.setTextSize(MainActivity.textSize);

				ddField.getLayoutParams().height = MainActivity.fieldHeight;
				mmField.getLayoutParams().height = MainActivity.fieldHeight;
				yearEdit.getLayoutParams().height = MainActivity.fieldHeight;
				hourEdit.getLayoutParams().height = MainActivity.fieldHeight;
				minuteEdit.getLayoutParams().height = MainActivity.fieldHeight;
				ddField.setTextSize(MainActivity.textSize);
				mmField.setTextSize(MainActivity.textSize);
				yearEdit.setTextSize(MainActivity.textSize);
				hourEdit.setTextSize(MainActivity.textSize);
				minuteEdit.setTextSize(MainActivity.textSize);
				astroImage.getLayoutParams().height = (screenHeight / 2);
			}

			// Links the X field to the zone field; the watcher below links the zone field to the Y
			// field.
			xField.setFocusTarget(7, this.nzField);

			nzField.addTextChangedListener(new TextFieldUtils.AutoAdvanceWatcher(
					nzField, yField, 2));
		} catch (Exception e) {
			Log.e("Astro", e.toString());
		}
		return;
	}

	@Override
	public boolean onCreateOptionsMenu(
			Menu menu) {
		return true;
	}

	@Override
	public void onItemSelected(
			AdapterView<?> parent, View view,
			int position, long id) {
		Spinner spinner;
		int number;

		int height;

		spinner = (Spinner) parent;
		number = spinner.getId();
		height = this.defaultHeight;
        switch (number) {
            case R.id.trg10_mode:
                if (position == 0) {
                    // The point selector takes the mode spinner's height rather than
                    // defaultHeight.
                    pointSpinner.getLayoutParams().height = modeSpinner.getLayoutParams().height;
                    pointsLayout.getLayoutParams().height = modeSpinner.getLayoutParams().height;
                    topo1Layout.getLayoutParams().height = height;
                    topo2Layout.getLayoutParams().height = height;

                    geo1Layout.getLayoutParams().height = 0;
                    geo2Layout.getLayoutParams().height = 0;

                    ld3Layout.getLayoutParams().height = 0;
                    ld31Layout.getLayoutParams().height = 0;

                    modeSpinner.setSelection(0);

                }

                if (position == 1) {
                    pointSpinner.getLayoutParams().height = 0;
                    pointsLayout.getLayoutParams().height = 0;

                    topo1Layout.getLayoutParams().height = 0;
                    topo2Layout.getLayoutParams().height = 0;

                    geo1Layout.getLayoutParams().height = height;
                    geo2Layout.getLayoutParams().height = height;

                    ld3Layout.getLayoutParams().height = 0;
                    ld31Layout.getLayoutParams().height = 0;

                    modeSpinner.setSelection(1);
                }

                if (position == 2) {
                    pointSpinner.getLayoutParams().height = 0;
                    pointsLayout.getLayoutParams().height = 0;

                    topo1Layout.getLayoutParams().height = 0;
                    topo2Layout.getLayoutParams().height = 0;

                    geo1Layout.getLayoutParams().height = 0;
                    geo2Layout.getLayoutParams().height = 0;

                    ld3Layout.getLayoutParams().height = height;
                    ld31Layout.getLayoutParams().height = height;

                    modeSpinner.setSelection(2);

                }
                break;
            // A saved point at position p fills the grid fields and the hemisphere from list index
            // p - 1; the header entry at position 0 only clears the status text.
            case R.id.trg10_Selectpoint: {
                if (position == 0) {
                    stateText.setText("");
                } else {
                    xField.setText(this.pointXList
                            .get(position - 1));
                    nzField.setText(this.pointZList
                            .get(position - 1));

                    yField.setText(this.pointYList
                            .get(position - 1));
                    this.hemiSpinner.setSelection(
                            this.pointHemiList.get(position - 1));
                }
            }
            default:
                return;
        }
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
