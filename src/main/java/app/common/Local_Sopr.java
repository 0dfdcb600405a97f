/*
 * Lets the user enter two known points and computes a third point from them. Each point has
 * rectangular coordinates, a zone, an optional height, a direction split into bdu and mdu parts,
 * and a signed angle. Each point can be typed in or filled from points saved in shared preferences
 * and listed in two spinners. CalculateClicked checks every field, packs the values into integers
 * and hands them to PathCalculator. It then shows the resulting coordinates, zone, height and
 * hemisphere, plus each source point's direction and distance. initPointSpinners reads the
 * coordinate system, ring size and colour mode, so onCreate must call it before it sets hemisphere
 * visibility and colours. onWriteToList sends a finished result to MainTrg.
 */
package app.common;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import caltaro.anote.MainActivity;
import caltaro.note_2s4.R;

/**
 * The activity is its own OnItemSelectedListener for both point spinners; onItemSelected tells
 * them apart by view id, while the split and hemisphere spinners get no listener.
 */
public class Local_Sopr extends Activity implements OnItemSelectedListener {

	// Ввод данных (Левый уголок)
	EditXY	xLeft;
	/**
	 * CalculateClicked trims each field and reads it with Integer.parseInt, so only an optional
	 * leading minus followed by digits is read as a number.
	 */
	EditText nzLeft, hLeft, bduLeft, mduLeft, ugmLeft, ugm1mdu;
	EditXY	yLeft;

	// Ввод данных (Правый уголок)
	EditXY	xRight;
	/**
	 * The right point's fields go through the same checks as the left ones, in the same order,
	 * with their own error strings.
	 */
	EditText nzRight, hRight, bduRight, mduRight, ugmRight, ugm2mdu;
	EditXY	yRight;

	// Результат
	EditXY	xRez, yRez;
	/**
	 * Result fields are disabled in onCreate, filled only by CalculateClicked, emptied by
	 * clearResults, and read back by onWriteToList.
	 */
	EditText nzRez, hRez;

	// Разрядность Координат левого и правого уголков.
	Spinner splitLeft, splitRight;

	// Спиннеры выбора точек P1 и P2
	Spinner selectP1, selectP2;

	/**
	 * Shows one message at a time: the first failed input check, or a calculator error; it is
	 * emptied at the start of each calculation and when a saved point is picked.
	 */
	TextView stateText;
	/**
	 * After a valid calculation this holds two lines, one per source point, each with a direction
	 * and a distance in metres.
	 */
	TextView fromPointData;
	/**
	 * Holds the coordinate system title followed by the ring label; initPointSpinners sets it from
	 * preferences.
	 */
	TextView ringText;
	ScrollView scrollView;
	// Спиннеры выбора Полушария
	Spinner hemi1, hemi2, hemi3;

	/**
	 * Display size in pixels from MeasureScreen; onCreate uses it once to size the input fields
	 * and buttons.
	 */
	int screenWidth, screenHeight;
	boolean isPortrait;

	// Признак выбора цветовой политики
	int colorMode;

	// Система координат (Гаусса-Крюгера по умолчанию) это 0
	int krdSystem;

	// Единица измерения углов БДУ (1 - по 60-00, иначе по 64-00)
	int bduMode;

	// Предел больших делений угломера (60 или 64)
	int azimuthLimit;

	// Строка для очистки и рабочая строка
	String lastText, tempText;

	/**
	 * Opened in initPointSpinners from the file named by the Pref_FileName string resource.
	 */
	SharedPreferences prefs = null;

	// Структуры для составления спиннеров
	ArrayList<String>	labels = null;
	/**
	 * xList, nzList, yList and hList are parallel lists of stored point values. Entry i belongs to
	 * labels entry i + 1, because labels position 0 is the placeholder, hence the pos - 1 lookups
	 * in onItemSelected.
	 */
	ArrayList<String>	xList = null;
	ArrayList<String>	nzList = null;
	ArrayList<String>	yList = null;
	ArrayList<String>	hList = null;
	/**
	 * Stored hemisphere spinner positions, applied to hemi1 or hemi2 when a saved point is picked.
	 */
	ArrayList<Integer>	hemiList = null;
	// ========================================================
	// Определение свойств устройств
	// ========================================================
	private void MeasureScreen() {
		// getSize fills the point with the display's current width and height, so the result
		// follows the orientation at the time of the call.
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;
	}
	// ============================================================================================================
	// Установить Цветовую политику для всех элементов Экрана
	// ============================================================================================================
	private void InitColors() {
		try {
			// colorMode 0 gives the scroll view and every field a semi-transparent background
			// (alpha 120) with blue text. Mode 1 clears only the scroll view background and uses
			// black input text, leaving results blue. Any other value matches no case, and only
			// the red status colour below is applied.
			switch (colorMode) {
				case 0: // Цветной экран (Бело-голубой)
					scrollView.setBackgroundColor(Color.argb(120, 180, 180, 120));
					xLeft.setBackgroundColor(Color.argb(120, 230, 230, 230));
					nzLeft.setBackgroundColor(Color.argb(120, 230, 230, 230));
					yLeft.setBackgroundColor(Color.argb(120, 230, 230, 230));
					hLeft.setBackgroundColor(Color.argb(120, 230, 230, 230));
					bduLeft.setBackgroundColor(Color.argb(120, 230, 230, 230));
					mduLeft.setBackgroundColor(Color.argb(120, 230, 230, 230));
					ugmLeft.setBackgroundColor(Color.argb(120, 230, 230, 230));
					ugm1mdu.setBackgroundColor(Color.argb(120, 230, 230, 230));

					xRight.setBackgroundColor(Color.argb(120, 230, 230, 230));
					nzRight.setBackgroundColor(Color.argb(120, 230, 230, 230));
					yRight.setBackgroundColor(Color.argb(120, 230, 230, 230));
					hRight.setBackgroundColor(Color.argb(120, 230, 230, 230));
					ugmRight.setBackgroundColor(Color.argb(120, 230, 230, 230));
					ugm2mdu.setBackgroundColor(Color.argb(120, 230, 230, 230));
					bduRight.setBackgroundColor(Color.argb(120, 230, 230, 230));
					mduRight.setBackgroundColor(Color.argb(120, 230, 230, 230));

					xRez.setBackgroundColor(Color.argb(120, 230, 230, 230));
					nzRez.setBackgroundColor(Color.argb(120, 230, 230, 230));
					yRez.setBackgroundColor(Color.argb(120, 230, 230, 230));
					hRez.setBackgroundColor(Color.argb(120, 230, 230, 230));

					xLeft.setTextColor(Color.BLUE);
					nzLeft.setTextColor(Color.BLUE);
					yLeft.setTextColor(Color.BLUE);
					hLeft.setTextColor(Color.BLUE);

					yRight.setTextColor(Color.BLUE);
					hRight.setTextColor(Color.BLUE);
					nzRight.setTextColor(Color.BLUE);
					xRight.setTextColor(Color.BLUE);

					bduLeft.setTextColor(Color.BLUE);
					bduRight.setTextColor(Color.BLUE);
					mduLeft.setTextColor(Color.BLUE);
					mduRight.setTextColor(Color.BLUE);

					xRez.setTextColor(Color.BLUE);
					nzRez.setTextColor(Color.BLUE);
					yRez.setTextColor(Color.BLUE);
					hRez.setTextColor(Color.BLUE);
					ringText.setTextColor(Color.GRAY);
					ugmLeft.setTextColor(Color.BLUE);
					ugm1mdu.setTextColor(Color.BLUE);
					ugmRight.setTextColor(Color.BLUE);
					ugm2mdu.setTextColor(Color.BLUE);

					break;

				case 1: // Монохромный (Бело-черный)
					// Mode 1 sets no field backgrounds, so fields keep whatever background the
					// layout gave them.
					scrollView.setBackgroundColor(Color.TRANSPARENT);
					xLeft.setTextColor(Color.BLACK);
					nzLeft.setTextColor(Color.BLACK);
					yLeft.setTextColor(Color.BLACK);
					hLeft.setTextColor(Color.BLACK);

					yRight.setTextColor(Color.BLACK);
					hRight.setTextColor(Color.BLACK);
					nzRight.setTextColor(Color.BLACK);
					xRight.setTextColor(Color.BLACK);

					bduLeft.setTextColor(Color.BLACK);
					bduRight.setTextColor(Color.BLACK);
					mduLeft.setTextColor(Color.BLACK);
					mduRight.setTextColor(Color.BLACK);

					xRez.setTextColor(Color.BLUE);
					nzRez.setTextColor(Color.BLUE);
					yRez.setTextColor(Color.BLUE);
					hRez.setTextColor(Color.BLUE);
					ringText.setTextColor(Color.GRAY);
					ugmLeft.setTextColor(Color.BLACK);
					ugm1mdu.setTextColor(Color.BLACK);
					ugmRight.setTextColor(Color.BLACK);
					ugm2mdu.setTextColor(Color.BLACK);
					break;


			}

			// Runs after the switch for every colorMode, so error messages are always red.
			stateText.setTextColor(Color.RED);

		} catch (Exception ex) {
			// Any exception from the colour calls is shown as a short toast rather than thrown out
			// of onCreate.
			String err;
			err = ex.toString();
			Toast.makeText(getApplicationContext(), err, Toast.LENGTH_SHORT).show();

		}
	}
	// =================================================================================================
	// Нажатие кнопки РАСЧЕТ РАСПОЛОЖЕНИЯ  (очистка, проверка и преобразования)
	// ===========================================
	// Данные - левый уголок:    x, nz, y, h, азимут (большие + малые деления)
	// Данные - левый угол ПРД:  ugmLeft, ugm1mdu
	// Данные - правый уголок:   x, nz, y, h, азимут (большие + малые деления)
	// Данные - правый угол ПРД: ugmRight, ugm2mdu
	public void CalculateClicked(View view) {
		// Fields are read in a fixed order, left point first and then right, and the method
		// returns at the first bad field with a message and a highlight. After that come the
		// zone-neighbour check and the calculation, so at most one problem is reported per click.
		int xLeftValue, nzLeftValue, yLeftValue, hLeftValue, bduLeftValue, mduLeftValue, ugmLeftValue;
		int xRightValue, nzRightValue, yRightValue, hRightValue, bduRightValue, mduRightValue, ugmRightValue;
		int sign, smallValue;

		// Clearing first means a run that stops on bad input leaves no output from an earlier run
		// on screen.
		clearResults();
		fromPointData.setText("");
		// Очистка полей результата
		clearResults();

		tempText = xLeft.getText().toString().trim();
		if (tempText.length() == 0) {
			stateText.setText(getResources().getString(R.string.SelectX_Left));
			// The colour passed is the field background that InitColors uses for colorMode 0, or
			// transparent for other modes.
			TextFieldUtils.highlightField(xLeft, (colorMode == 0) ? Color.argb(120, 230, 230, 230) : Color.TRANSPARENT);
			return;
		} else if (xLeft.getText().toString().trim().equals("-")) {
			stateText.setText(getResources().getString(R.string.SelectX_Left));
			TextFieldUtils.highlightField(xLeft, (colorMode == 0) ? Color.argb(120, 230, 230, 230) : Color.TRANSPARENT);
			return;
		} else {
			// Inputs above 100000000 become negative coordinates. For example, 100012345 %
			// 100000000 is 12345, which becomes -12345 and is written back into the field.
			xLeftValue = Integer.parseInt(xLeft.getText().toString().trim());
			// Значение больше 100000000 переводится в отрицательную координату
			if (xLeftValue > 100000000) {
				xLeftValue %= 100000000;
				xLeftValue *= -1;
				xLeft.setText(String.format("%d", xLeftValue));
			}
			// The value is read again from the field, so it always matches what is shown; when no
			// rewrite happened this parses the same text as before.
			xLeftValue = Integer.parseInt(xLeft.getText().toString().trim());
		}

		tempText = yLeft.getText().toString();
		// Проверка на пустое значение Y
		if (tempText.length() == 0) {
			stateText.setText(getResources().getString(R.string.SelectY_Left));
			TextFieldUtils.highlightField(yLeft, (colorMode == 0) ? Color.argb(120, 230, 230, 230) : Color.TRANSPARENT);
			return;
		} else {
			yLeftValue = Integer.parseInt(tempText);
		}

		tempText = nzLeft.getText().toString().trim();
		// Проверка nz<=60
		if (tempText.length() == 0) {
			// An empty zone is taken as 0. Only values above 60 are rejected, so 60 itself is
			// accepted.
			nzLeftValue = 0;
		} else {
			nzLeftValue = Integer.parseInt(tempText);
			if (nzLeftValue > 60) {
				stateText.setText(getResources().getString(R.string.SelectNZ_Left));
				TextFieldUtils.highlightField(nzLeft, (colorMode == 0) ? Color.argb(120, 230, 230, 230) : Color.TRANSPARENT);
				return;
			}
		}

		tempText = hLeft.getText().toString().trim();
		// Пустая высота - 9999999
		if (tempText.length() == 0 || tempText.equals("-")) {
			// 9999999 marks a missing height (empty or a lone minus) for the calculator.
			hLeftValue = 9999999;
		} else {
			hLeftValue = Integer.parseInt(tempText);
		}

		tempText = bduLeft.getText().toString().trim();
		// Проверка bdu<azimuthLimit
		if (tempText.length() == 0) {
			bduLeftValue = 0;
		} else {
			bduLeftValue = Integer.parseInt(tempText);
			// With azimuthLimit 60, bdu 59 is accepted and 60 is rejected; with 64 the largest
			// accepted bdu is 63.
			if (bduLeftValue >= azimuthLimit) {
				stateText.setText(getResources().getString(R.string.SelectAzimut));
				bduLeft.requestFocus();
				TextFieldUtils.highlightField(bduLeft, (colorMode == 0) ? Color.argb(120, 230, 230, 230) : Color.TRANSPARENT);
				return;
			}
		}

		tempText = mduLeft.getText().toString().trim();
		// Пустое mdu допустимо только при ненулевом bdu
		if (tempText.length() == 0) {
			// An empty mdu is an error only when bdu is also 0, and an empty bdu already counts as
			// 0. Otherwise "00" is written back and mdu is taken as 0.
			if (bduLeftValue == 0) {
				stateText.setText(getResources().getString(R.string.SelectDir_Left));
				mduLeft.requestFocus();
				TextFieldUtils.highlightField(mduLeft, (colorMode == 0) ? Color.argb(120, 230, 230, 230) : Color.TRANSPARENT);
				return;
			} else {
				mduLeft.setText("00");
				mduLeftValue = 0;
			}
		} else {
			mduLeftValue = Integer.parseInt(tempText);
		}

		// Вычисление азимута в единицах измерений КРД
		int azimutLeftValue = mduLeftValue + bduLeftValue * 100;
		// qLeft is the selected position in the ModeSN split spinner. The azimuth above packs bdu
		// * 100 + mdu, so bdu 12 with mdu 35 gives 1235.
		int qLeft = splitLeft.getSelectedItemPosition();
		int qRight;

		//-----------------------------------------
		// Угол ПРД: ugmLeft (со знаком) и ugm1mdu
		tempText = (ugm1mdu.getText().toString().trim() );
		// An empty small-division field counts as 0, and nothing is written back into it.
		smallValue = 0;
		if (tempText.length() != 0) {
			smallValue = Integer.parseInt(tempText);
		}
		tempText = (ugmLeft.getText().toString().trim() );
		// An empty angle is written back as "0", so the field shows the value that was used.
		if (tempText.isEmpty()) {
			ugmLeft.setText("0");
			tempText = "0";
		}
		sign = 1;
		// replace removes every minus sign, not only the leading one. A lone "-" leaves an empty
		// string, which becomes 0.
		if (tempText.startsWith("-")) {
			sign = -1;
			tempText = tempText.replace("-", "");
			if (tempText.isEmpty())  tempText = "0";
		}
		// Worked example: angle "-3" with small part 20 gives 3 * 100 = 300, then -300, then -300
		// + 20 * -1 = -320. The small part takes the angle's sign, so the packed value is signed
		// as a whole.
		ugmLeftValue = Integer.parseInt(tempText);
		ugmLeftValue *= 100;
		// Умножение на знак перед MDU
		ugmLeftValue *= sign;
		ugmLeftValue += (smallValue * sign);

		// The right point repeats the left-point steps one for one, using the SelectX_R,
		// SelectY_R, SelectNZ_R and SelectDir_R messages.
		tempText = xRight.getText().toString().trim();
		if (tempText.length() == 0) {
			stateText.setText(getResources().getString(R.string.SelectX_R));
			TextFieldUtils.highlightField(xRight, (colorMode == 0) ? Color.argb(120, 230, 230, 230) : Color.TRANSPARENT);
			return;
		} else if (xRight.getText().toString().trim().equals("-")) {
			stateText.setText(getResources().getString(R.string.SelectX_R));
			TextFieldUtils.highlightField(xRight, (colorMode == 0) ? Color.argb(120, 230, 230, 230) : Color.TRANSPARENT);
			return;
		} else {
			xRightValue = Integer.parseInt(xRight.getText().toString().trim());
			// Значение больше 100000000 переводится в отрицательную координату
			if (xRightValue > 100000000) {
				xRightValue %= 100000000;
				xRightValue *= -1;
				xRight.setText(String.format("%d", xRightValue));
			}
			xRightValue = Integer.parseInt(xRight.getText().toString().trim());
		}

		tempText = yRight.getText().toString().trim();
		// Проверка на пустое значение Y
		if (tempText.length() == 0) {
			stateText.setText(getResources().getString(R.string.SelectY_R));
			TextFieldUtils.highlightField(yRight, (colorMode == 0) ? Color.argb(120, 230, 230, 230) : Color.TRANSPARENT);
			return;
		} else {
			yRightValue = Integer.parseInt(tempText);
		}

		tempText = nzRight.getText().toString().trim();
		// Проверка nz<=60
		if (tempText.length() == 0) {
			nzRightValue = 0;
		} else {
			nzRightValue = Integer.parseInt(tempText);
			if (nzRightValue > 60) {
				stateText.setText(getResources().getString(R.string.SelectNZ_R));
				TextFieldUtils.highlightField(nzRight, (colorMode == 0) ? Color.argb(120, 230, 230, 230) : Color.TRANSPARENT);
				return;
			}
		}

		tempText = hRight.getText().toString().trim();
		// Пустая высота - 9999999
		if (tempText.length() == 0 || tempText.equals("-")) {
			// Same missing-height marker as for the left point.
			hRightValue = 9999999;
		} else {
			hRightValue = Integer.parseInt(tempText);
		}

		tempText = bduRight.getText().toString().trim();
		// Проверка bdu<azimuthLimit
		if (tempText.length() == 0) {
			bduRightValue = 0;
		} else {
			bduRightValue = Integer.parseInt(tempText);
			if (bduRightValue >= azimuthLimit) {
				stateText.setText(getResources().getString(R.string.SelectAzimut));
				bduRight.requestFocus();
				TextFieldUtils.highlightField(bduRight, (colorMode == 0) ? Color.argb(120, 230, 230, 230) : Color.TRANSPARENT);
				return;
			}
		}

		// Пустое mdu допустимо только при ненулевом bdu
		tempText = mduRight.getText().toString().trim();
		if (tempText.length() == 0) {
			// Same mdu rule as the left point: an error only when bdu is 0, otherwise "00" is
			// written back.
			if (bduRightValue == 0) {
				stateText.setText(getResources().getString(R.string.SelectDir_R));
				TextFieldUtils.highlightField(mduRight, (colorMode == 0) ? Color.argb(120, 230, 230, 230) : Color.TRANSPARENT);
				return;
			} else {
				mduRight.setText("00");
				mduRightValue = 0;
			}
		} else {
			mduRightValue = Integer.parseInt(tempText);
		}

		// Вычисление азимута в единицах измерений КРД
		int azimuthRightValue = bduRightValue * 100 + mduRightValue;
		// The right azimuth is packed the same way, bdu * 100 + mdu.
		qRight = splitRight.getSelectedItemPosition();

		//-----------------------------------------
		// Угол ПРД: ugmRight (со знаком) и ugm2mdu
		tempText = (ugm2mdu.getText().toString().trim() );
		smallValue = 0;
		if (tempText.length() != 0) {
			smallValue = Integer.parseInt(tempText);
		}
		tempText = (ugmRight.getText().toString().trim() );
		if (tempText.isEmpty()) {
			ugmRight.setText("0");
			tempText = "0";
		}
		sign = 1;
		if (tempText.startsWith("-")) {
			sign = -1;
			tempText = tempText.replace("-", "");
			if (tempText.isEmpty())  tempText = "0";
		}
		ugmRightValue = Integer.parseInt(tempText);
		ugmRightValue *= 100;
		// Умножение на знак перед MDU
		ugmRightValue *= sign;
		// The right angle is packed like the left one, with its small part taking the angle's
		// sign.
		ugmRightValue += (smallValue * sign);

		// Разрешаем, если зоны близки по значению
		if (nzRightValue != nzLeftValue) {
			// Если зоны отличаются больше чем на 1 (обе не меньше 2)...
			if ((Math.abs(nzRightValue - nzLeftValue) > 1 && nzLeftValue >= 2 && nzRightValue >= 2) ||
					// или левая 1, а правая не 60 и не 2...
					(nzLeftValue == 1 && nzRightValue != 60 && nzRightValue != 2) ||
					// или левая 60, а правая не 1 и не 59
					(nzLeftValue == 60 && nzRightValue != 1 && nzRightValue != 59) ||
					// or the same two cases with the right zone 1 or 60
					(nzRightValue == 1 && nzLeftValue != 60 && nzLeftValue != 2) ||
					(nzRightValue == 60 && nzLeftValue != 1 && nzLeftValue != 59)) {
				// Reached only when the zones differ. Zones 5 and 7 differ by 2 and are refused
				// here. Zones 59 and 60, or 1 and 60, pass, because 60 and 1 are treated as
				// neighbours. Zones 1 and 3 are refused by the clause for zone 1.
				stateText.setText(getResources().getString(R.string.SelectNewNZ));
				return;
			}
		}

		PathCalculator calc;
		// The constructor receives the packed values: heights may be the 9999999 missing marker,
		// azimuths are bdu * 100 + mdu, and angles are signed hundreds plus the small part.
		calc = new PathCalculator(xLeftValue, nzLeftValue, yLeftValue, hLeftValue, ugmLeftValue, azimutLeftValue, qLeft,
				xRightValue, nzRightValue, yRightValue, hRightValue, ugmRightValue, azimuthRightValue, qRight);

		// Ring size, coordinate system and hemisphere positions are plain fields rather than
		// constructor arguments, so they have to be assigned before compute() runs to affect it.
		calc.sectors = azimuthLimit;
		calc.mode = krdSystem;
		calc.hemi1 = hemi1.getSelectedItemPosition();
		calc.hemi2 = hemi2.getSelectedItemPosition();

		calc.compute();
		// Если получены правильные вычисления то записать их...
		if (calc.isValid()) {
			// Formatting of X: in a zone with krdSystem below 2, 1234567 is shown as "01234567".
			// With krdSystem 2 it is shown as "1234567". With resultZone 0 or below, five digits
			// are used, e.g. 42 becomes "00042".
			if (calc.resultZone > 0) {
				if (krdSystem < 2) {
					tempText = String.format("%08d", calc.resultX);
				} else {
					tempText = String.format("%07d", calc.resultX);
				}
			} else {
				tempText = String.format("%05d", calc.resultX);
			}
			xRez.setText(tempText);
			
			if (calc.resultZone > 0) {
				// A zone of 0 or below leaves the zone field empty instead of showing "00".
				tempText = String.format("%02d", calc.resultZone);
			} else {
				tempText = "";
			}			
			nzRez.setText(tempText);

			if (calc.resultZone > 0) {
				// Y is padded to six digits when a zone is present and to five otherwise, e.g.
				// 5432 becomes "005432" or "05432".
				tempText = String.format("%06d", calc.resultY);
			} else {
				tempText = String.format("%05d", calc.resultY);
			}
			yRez.setText(tempText);
			
			// When resultHeight is 9999 or more, no height is written, so the field stays empty from
			// clearResults().
			if (calc.resultHeight < 9999) {
				tempText = String.format("%d", calc.resultHeight);
				hRez.setText(tempText);
			}
			// hemi3 changes only for results 0 or 1. Any larger value leaves the reset from
			// clearResults in place.
			if (calc.resultHemi <=1) { hemi3.setSelection(calc.resultHemi); }
			
			// direction1 and direction2 hold packed angles, split as value/100 and value%100. For example,
			// 1235 is shown as "12-35".
			fromPointData.setText(getResources().getString(R.string.LeftPoint) + " - " + getResources().getString(R.string.DU) + 
					String.format("%02d-%02d,  %dм", calc.direction1/100, calc.direction1%100, calc.radius1) + System.getProperty("line.separator") + 
					getResources().getString(R.string.RightPoint) + " - " + getResources().getString(R.string.DU) + 
					String.format("%02d-%02d,  %dм", calc.direction2/100, calc.direction2%100, calc.radius2));
					
		} else {
			 // errorCode n shows FaultCod entry n - 1, e.g. code 1 shows the first entry. Codes
			 // larger than the array length fall back to the text from getError().
			 String[] FaultCod=getResources().getStringArray(R.array.FaultCod);
			 if (calc.errorCode <= FaultCod.length) {
				 stateText.setText(FaultCod[calc.errorCode-1]);
			 } else {
				 stateText.setText( calc.getError());
			 }
		}
	}

	// ========================================================
	// Очистка данных в левом блоке ввода
	// ========================================================
	void clearLeftInputs(){
		// Clears only the coordinates, height and hemisphere. The direction and angle fields keep
		// their text, so a new point can reuse them.
		stateText.setText("");
		xLeft.setText("");
		nzLeft.setText("");
		yLeft.setText("");
		hLeft.setText("");
		hemi1.setSelection(0);
	}

	// ========================================================
	// Очистка данных в правом блоке ввода
	// ========================================================
	void clearRightInputs(){
		// Mirrors clearLeftInputs for the right point, again keeping its direction and angle
		// fields.
		stateText.setText("");
		xRight.setText("");
		nzRight.setText("");
		yRight.setText("");
		hRight.setText("");
		hemi2.setSelection(0);
	}
	void	clearSpinnerLists() {
		// The lists are emptied before refilling, so a repeated initPointSpinners call rebuilds
		// the spinners instead of appending duplicates.
		labels.clear();
		xList.clear();
		nzList.clear();
		yList.clear();
		hList.clear();
		hemiList.clear();
	}
	//============================================
	public void clearResults() {
		// lastText is the empty string written to all four result fields. hemi3 goes back to its
		// first position so no hemisphere from an earlier result stays shown.
		lastText = "";
		stateText.setText("");
		xRez.setText(lastText);
		yRez.setText(lastText);
		nzRez.setText(lastText);
		hRez.setText(lastText);
		hemi3.setSelection(0);
	}
	//========================================================
	// Инициализация спиннеров выбора точек
	// Перечитывает параметры системы,ищет начальные данные (ВЫЗВАТЬ если изменились настройки)
	//========================================================
	void	initPointSpinners(Spinner p1, Spinner p2) {
		int				k;

		prefs = getSharedPreferences(getResources().getString(R.string.Pref_FileName), MODE_PRIVATE);

		// Система координат (Гаусса-Крюгера по умолчанию) это 1
		krdSystem = prefs.getInt("SysKrd", 1);
		// When the preference is missing, krdSystem defaults to 1. Only the value 2 switches the
		// title to UTM, and the same value makes onCreate show the hemisphere spinners and
		// CalculateClicked format X with seven digits.
		String krdTitle=getResources().getString(R.string.SK42_short);
		if(krdSystem == 2) {
			krdTitle = getResources().getString(R.string.UTM);
		}
		// Единица измерения углов БДУ (1 - по 60-00, иначе по 64-00)
		bduMode= prefs.getInt(getResources().getString(R.string.PrefBDU), 0);
		// bduMode 1 selects the 60-00 ring, as on every other screen. Any other value selects 64-00.
		if (bduMode == 1) {
			// azimuthLimit is the exclusive upper bound that CalculateClicked applies to bdu, and
			// it is also passed to the calculator as sectors.
			azimuthLimit=60;
			ringText.setText(krdTitle+ "  " + getResources().getString(R.string.Mil6000));
		} else {
			azimuthLimit=64;
			ringText.setText(krdTitle+ "  " + getResources().getString(R.string.Mil6400));
		}

		// Признак выбора цветовой политики
		colorMode = prefs.getInt(getResources().getString(R.string.PrefColor), 0);

		clearSpinnerLists();

		// Position 0 is a placeholder, so choosing it clears that side's inputs instead of loading
		// a point.
		labels.add(getString(R.string.lab_trg1));
		// Keep_KNP is the number of stored points, and their keys use the suffixes 0 to k - 1.
		// With k = 2 the spinners list three labels; missing strings read as empty and a missing
		// hemisphere as 0.
		k= prefs.getInt("Keep_KNP", 0);

		for (int i=0; i<k; i++)  {
			labels.add ( prefs.getString(String.format("KNP_NAME%d", i), "") );
			xList.add ( prefs.getString(String.format("KNP_X%d", i), "") );
			nzList.add ( prefs.getString(String.format("KNP_Z%d", i), "") );
			yList.add ( prefs.getString(String.format("KNP_Y%d", i), "") );
			hList.add ( prefs.getString(String.format("KNP_H%d", i), "") );
			hemiList.add( prefs.getInt(String.format("KNP_Hemi%d", i), 0) );
		}
		// Both spinners share one adapter over the same labels list, so they always offer the same
		// choices.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, labels);
		p1.setAdapter(adapter);
		p1.setOnItemSelectedListener(this);
		p2.setAdapter(adapter);
		p2.setOnItemSelectedListener(this);

		// With no stored points only the placeholder remains, so both spinners are disabled.
		if (labels.size() == 1) {
			p1.setEnabled(false);
			p2.setEnabled(false);
		}
	}












// =================================================================
// Создание окна
// =================================================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order below matters: initPointSpinners loads krdSystem and colorMode before the
		// hemisphere visibility checks and InitColors use them. InitColors also needs every view
		// it colours to be found first.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.local_sopr);
		this.setTitle(getString(R.string.lab_trg40));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
 
		scrollView = (ScrollView)findViewById(R.id.trg40_sw);

		// The lists must exist before initPointSpinners clears and fills them.
		labels = new ArrayList<String>();
		xList = new ArrayList<String>();
		nzList = new ArrayList<String>();
		yList = new ArrayList<String>();
		hList = new ArrayList<String>();
		hemiList = new ArrayList<Integer>();

		// ringText has to be found before initPointSpinners writes the ring label into it.
		ringText = (TextView)findViewById(R.id.trg40_Ring);
		selectP1 = (Spinner) findViewById(R.id.trg40_SelectP1);
		selectP2 = (Spinner) findViewById(R.id.trg40_SelectP2);
		// Работа с КНП - заполнение labels, x, y, z, h
		initPointSpinners (selectP1, selectP2 );
		// ===========================
		// Загрузка данных для РЕЖИМА РАЗРЯДНОСТИ
		// ===========================
		ArrayAdapter<CharSequence> adapterSplit = ArrayAdapter.createFromResource(this, R.array.ModeSN, android.R.layout.simple_spinner_item);
		adapterSplit.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		splitLeft = (Spinner) findViewById(R.id.trg40_splLeft);
		// Both split spinners share one adapter created from the ModeSN array.
		splitLeft.setAdapter(adapterSplit);

		splitRight = (Spinner) findViewById(R.id.trg40_splRight);
		splitRight.setAdapter(adapterSplit);
		// ===============
		// Поля ввода левой и правой точек
		// ===============
		xLeft = (EditXY)findViewById(R.id.trg40_Xleft);
		// Focus starts on the left X field, the first field CalculateClicked checks.
		xLeft.requestFocus();

		nzLeft = (EditText)findViewById(R.id.trg40_NZleft);
		yLeft = (EditXY)findViewById(R.id.trg40_Yleft);
		hLeft = (EditText)findViewById(R.id.trg40_Hleft);

		bduLeft = (EditText)findViewById(R.id.trg40_bduLeft);
		mduLeft = (EditText)findViewById(R.id.trg40_mduLeft);
		ugmLeft = (EditText)findViewById(R.id.trg40_ugmLeft);
		ugm1mdu = (EditText)findViewById(R.id.trg40_ugm1mdu);


		xRight = (EditXY)findViewById(R.id.trg40_Xright);
		nzRight = (EditText)findViewById(R.id.trg40_NZright);
		yRight = (EditXY)findViewById(R.id.trg40_Yright);
		hRight = (EditText)findViewById(R.id.trg40_Hright);

		bduRight = (EditText)findViewById(R.id.trg40_bduRight);
		mduRight = (EditText)findViewById(R.id.trg40_mduRight);
		ugmRight = (EditText)findViewById(R.id.trg40_ugmRight);
		ugm2mdu = (EditText)findViewById(R.id.trg40_ugm2mdu);

		// ===================
		// Вывод результата
		// ===================
		xRez = (EditXY)findViewById(R.id.trg40_Xrez);
		// Result fields are disabled, so only code writes to them.
		xRez.setEnabled(false);
		nzRez = (EditText)findViewById(R.id.trg40_NZrez);
		nzRez.setEnabled(false);
		yRez = (EditXY)findViewById(R.id.trg40_Yrez);
		yRez.setEnabled(false);
		hRez = (EditText)findViewById(R.id.trg40_Hrez);
		hRez.setEnabled(false);

		stateText = (TextView)findViewById(R.id.trg40_LabState);
		// The status line is a disabled TextView that only shows messages.
		stateText.setEnabled(false);
		// ===================
		// Назначение спиннеров для выбора полушарии
		// ===================
		ArrayAdapter<CharSequence> adapterZone = ArrayAdapter.createFromResource(this, R.array.HemiS, android.R.layout.simple_spinner_item);
		adapterZone.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		hemi1 = (Spinner) findViewById(R.id.trg40_hemi1);
		hemi2 = (Spinner) findViewById(R.id.trg40_hemi2);
		hemi3 = (Spinner) findViewById(R.id.trg40_hemi3);

		// For krdSystem 0 or 1 all three hemisphere spinners are hidden, and for any other value
		// they are shown. Their positions still go to the calculator and to MainTrg either way.
		hemi1.setAdapter(adapterZone);
		hemi1.setSelection(0);
		if (krdSystem  < 2) { hemi1.setVisibility(View.GONE);} else { hemi1.setVisibility(View.VISIBLE);}
		hemi2.setAdapter(adapterZone);
		hemi2.setSelection(0);
		if (krdSystem  < 2) { hemi2.setVisibility(View.GONE);} else { hemi2.setVisibility(View.VISIBLE);}
		hemi3.setAdapter(adapterZone);
		hemi3.setSelection(0);
		if (krdSystem  < 2) { hemi3.setVisibility(View.GONE);} else { hemi3.setVisibility(View.VISIBLE);}

		// Очистка полей результата
		clearResults();

		// Цветовая политика
		InitColors();

		// Looked up here, after clearResults and InitColors, which do not touch it;
		// CalculateClicked fills it later.
		fromPointData= (TextView)findViewById(R.id.trg40_FromPointData);
		fromPointData.setText("");
		// Установим размеры элементов под размеры экрана (p-30% l-20%)
		MeasureScreen();
		// A square display counts as portrait, because only a width strictly greater than the
		// height selects the landscape sizes.
		isPortrait = !(screenWidth > screenHeight);

		if (isPortrait) {
			// Portrait widths are fractions of the display width, e.g. 1080 px gives 324 px
			// coordinate fields, 162 px height fields and 540 px split spinners.
			xLeft.getLayoutParams().width = (int) (screenWidth * 0.30);
			yLeft.getLayoutParams().width = (int) (screenWidth * 0.30);
			xRight.getLayoutParams().width = (int) (screenWidth * 0.30);
			yRight.getLayoutParams().width = (int) (screenWidth * 0.30);
			xRez.getLayoutParams().width = (int) (screenWidth * 0.30);
			yRez.getLayoutParams().width = (int) (screenWidth * 0.30);

			hLeft.getLayoutParams().width = (int) (screenWidth * 0.15);
			hRight.getLayoutParams().width = (int) (screenWidth * 0.15);

			splitLeft.getLayoutParams().width = (int) (screenWidth * 0.50);
			splitRight.getLayoutParams().width = (int) (screenWidth * 0.50);
			Button wayCalc = (Button) findViewById(R.id.trg40_WriteToList);
			wayCalc.getLayoutParams().width = (int) (screenWidth * 0.40);
		} else {
			xLeft.getLayoutParams().width = (int) (screenWidth * 0.20);
			yLeft.getLayoutParams().width = (int) (screenWidth * 0.20);
			xRight.getLayoutParams().width = (int) (screenWidth * 0.20);
			yRight.getLayoutParams().width = (int) (screenWidth * 0.20);
	
			hLeft.getLayoutParams().width = (int) (screenWidth * 0.12);
			hRight.getLayoutParams().width = (int) (screenWidth * 0.12);

			xRez.getLayoutParams().width = (int) (screenWidth * 0.20);
			yRez.getLayoutParams().width = (int) (screenWidth * 0.20);

			splitLeft.getLayoutParams().width = (int) (screenWidth * 0.25);
			splitRight.getLayoutParams().width = (int) (screenWidth * 0.25);

			Button wayCalc = (Button) findViewById(R.id.trg40_WriteToList);
			wayCalc.getLayoutParams().width = (int) (screenWidth * 0.30);			
		}

		// On large screens, heights and text sizes come from static values in MainActivity, and
		// labels use a text size two units smaller.
		if (MainActivity.isLargeScreen) {
			((TextView) findViewById(R.id.trg40_labPoint1)).setTextSize(MainActivity.textSize - 2);
			((TextView) findViewById(R.id.trg40_labP2)).setTextSize(MainActivity.textSize - 2);
			((TextView) findViewById(R.id.trg40_labResult)).setTextSize(MainActivity.textSize - 2);

			((TextView) findViewById(R.id.trg40_FromPointData)).setTextSize(MainActivity.textSize - 2);
			
			((Button) findViewById(R.id.trg40_BtCalculate)).getLayoutParams().height = MainActivity.buttonHeight;
			((Button) findViewById(R.id.trg40_BtCalculate)).setTextSize(MainActivity.textSize);

			((Button) findViewById(R.id.trg40_WriteToList)).getLayoutParams().height = MainActivity.buttonHeight;
			((Button) findViewById(R.id.trg40_WriteToList)).setTextSize(MainActivity.textSize);
			
			xLeft.getLayoutParams().height = MainActivity.fieldHeight;
			yLeft.getLayoutParams().height = MainActivity.fieldHeight;
			nzLeft.getLayoutParams().height = MainActivity.fieldHeight;
			hLeft.getLayoutParams().height = MainActivity.fieldHeight;

			xLeft.setTextSize(MainActivity.textSize);
			yLeft.setTextSize(MainActivity.textSize);
			nzLeft.setTextSize(MainActivity.textSize);
			hLeft.setTextSize(MainActivity.textSize);

			ugmLeft.getLayoutParams().height = MainActivity.fieldHeight;
			ugmLeft.setTextSize(MainActivity.textSize);
			ugm1mdu.getLayoutParams().height = MainActivity.fieldHeight;
			ugm1mdu.setTextSize(MainActivity.textSize);
			
			bduLeft.getLayoutParams().height = MainActivity.fieldHeight;
			bduLeft.setTextSize(MainActivity.textSize);
			mduLeft.getLayoutParams().height = MainActivity.fieldHeight;
			mduLeft.setTextSize(MainActivity.textSize);

			xRight.getLayoutParams().height = MainActivity.fieldHeight;
			yRight.getLayoutParams().height = MainActivity.fieldHeight;
			nzRight.getLayoutParams().height = MainActivity.fieldHeight;
			hRight.getLayoutParams().height = MainActivity.fieldHeight;

			xRight.setTextSize(MainActivity.textSize);
			yRight.setTextSize(MainActivity.textSize);
			nzRight.setTextSize(MainActivity.textSize);
			hRight.setTextSize(MainActivity.textSize);
			
			ugmRight.getLayoutParams().height = MainActivity.fieldHeight;
			ugmRight.setTextSize(MainActivity.textSize);
			ugm2mdu.getLayoutParams().height = MainActivity.fieldHeight;
			ugm2mdu.setTextSize(MainActivity.textSize);	
	
			bduRight.getLayoutParams().height = MainActivity.fieldHeight;
			bduRight.setTextSize(MainActivity.textSize);
			mduRight.getLayoutParams().height = MainActivity.fieldHeight;
			mduRight.setTextSize(MainActivity.textSize);
			
			xRez.getLayoutParams().height = MainActivity.fieldHeight;
			yRez.getLayoutParams().height = MainActivity.fieldHeight;
			nzRez.getLayoutParams().height = MainActivity.fieldHeight;
			hRez.getLayoutParams().height = MainActivity.fieldHeight;

			xRez.setTextSize(MainActivity.textSize);
			yRez.setTextSize(MainActivity.textSize);
			nzRez.setTextSize(MainActivity.textSize);
			hRez.setTextSize(MainActivity.textSize);
		} 

		// Each coordinate block is wired field to field: X on to zone, zone on to Y, Y on to
		// height. The numbers 7, 2 and 6 are passed to the helpers along with the next field.
		xLeft.setFocusTarget(7, nzLeft);
		nzLeft.addTextChangedListener(new TextFieldUtils.AutoAdvanceWatcher(nzLeft, yLeft, 2));
		yLeft.setFocusTarget(6, hLeft);
		
		xRight.setFocusTarget(7, nzRight);
		nzRight.addTextChangedListener(new TextFieldUtils.AutoAdvanceWatcher(nzRight, yRight, 2));
		yRight.setFocusTarget(6, hRight);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}
	// ================================================================================
	// ВЫБОР ТОЧКИ из спиннера (P1 или P2), если 0 - стартовая позиция
	// ================================================================================
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// pos - 1 maps the spinner position to the stored point, because position 0 is the
		// placeholder. After loading a point, focus moves to its bdu field, the next input the
		// point needs.
		Spinner spinner = (Spinner) parent;
		if (spinner.getId() == R.id.trg40_SelectP1) {
			if (pos == 0) {
				clearLeftInputs();
			} else {
				stateText.setText("");
				xLeft.setText(xList.get(pos - 1));
				nzLeft.setText(nzList.get(pos - 1));
				yLeft.setText(yList.get(pos - 1));
				hLeft.setText(hList.get(pos - 1));
				hemi1.setSelection(hemiList.get(pos - 1));
				bduLeft.requestFocus();
			}
		}
		// A separate if rather than else-if; the two ids differ, so at most one branch runs per
		// call.
		if (spinner.getId() == R.id.trg40_SelectP2) {
			if (pos == 0) {
				clearRightInputs();
			} else {
				stateText.setText("");
				xRight.setText(xList.get(pos - 1));
				nzRight.setText(nzList.get(pos - 1));
				yRight.setText(yList.get(pos - 1));
				hRight.setText(hList.get(pos - 1));
				bduRight.requestFocus();
				hemi2.setSelection(hemiList.get(pos - 1));
			}

		}
	}

	/**
	 * Nothing to undo when a spinner loses its selection.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Do nothing.
	}





	// ================================================================================
	// Нажатие кнопки ЗАПИСАТЬ В СПИСОК => передать результат в активити MainTrg
	// ================================================================================
	public void onWriteToList(View view) {
		// MainTrg is started only when both result X and result Y have text, which in practice
		// means after a valid calculation. Zone and height may be empty.
		Intent mainIntent;
		mainIntent = new Intent(this, MainTrg.class);
		// Проверка на непустые значения X и Y результата
		if (xRez.getText().toString().length() > 0 && yRez.getText().toString().length() > 0) {
			mainIntent.putExtra("X_to_List", xRez.getText().toString().trim());
			mainIntent.putExtra("NZ_to_List", nzRez.getText().toString().trim());
			mainIntent.putExtra("Y_to_List", yRez.getText().toString().trim());
			mainIntent.putExtra("H_to_List", hRez.getText().toString().trim());
			// F and G are always sent as empty strings from this screen.
			mainIntent.putExtra("F_to_List", "");
			mainIntent.putExtra("G_to_List", "");
			// The hemisphere goes as the hemi3 spinner position, an int, not as text.
			mainIntent.putExtra("Hemi_to_List", hemi3.getSelectedItemPosition());

			startActivity(mainIntent);
		}
	}

}
