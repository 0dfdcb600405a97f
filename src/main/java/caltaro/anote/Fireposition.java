/*
 * Runs a two-page screen: one page edits a firing-position form and keeps up to 40 named entries,
 * the other keeps named focus points in the Room database. Each entry is spread across twenty
 * parallel lists sharing one index, which persistFpLists and loadFpLists mirror into
 * SharedPreferences under indexed keys. saveAndConvertFp stores the current form under fixed keys
 * and converts its coordinates to latitude and longitude. An angle is typed or computed in a
 * dialog from a target point through RouteCalculator2 and aimCorrection, and kept in otnValue as
 * hundredths. loadSettings, posted after the form page is built, sets bduMax and fills the form.
 */
package caltaro.anote;

import ForRoomDB.AppRoomDB;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import entity.CoordinateItem;

import caltaro.note_2s4.R;

import app.common.EditXY;
import app.common.RouteCalculator2;
import app.common.TextFieldUtils;

import pages.FpPagerAdapter;

import coords.ui.AutoFocusWatcher;
import coords.ui.CoordinateInput;
import coords.ui.FocusPointAdapter;
import coords.ui.GaussKrugerConverter;
import coords.ui.ImageToast;
import coords.ui.Sk42ToWgsConverter;
import coords.ui.UtmCoordinate;
import coords.ui.WgsConvertDialog;

/**
 * The activity is its own listener for the gun switch, for every button routed through onClick and
 * for the focus-point spinner in the angle dialog, so each callback first tells its source apart
 * by view id before acting.
 */
public class Fireposition extends Activity implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Set only by loadSettings: 60 when the PrefBDU preference is 1, otherwise 64, and 0 until
     * then. Angles wrap at bduMax * 100 hundredths, so the largest angle accepted anywhere in this
     * class is 5999 or 6399.
     */
    int bduMax; //максимальное значение БДУ для всех орудий

    /**
     * Adds half a turn to a, subtracts b and wraps the result into 0 to bo * 100 - 1; a and b are
     * in hundredths, bo in whole units. With bo 60, a 1500 and b 4000: q is 1500 + 3000 = 4500, b
     * is below q, so r is 500. With bo 60, a 4000 and b 1000: q is 7000, wrapped to 1000; b equals
     * q, so r becomes 1000 + 5000 = 6000, which the last wrap turns into 0.
     */
    public static int aimCorrection(int a, int b, int bo) {
        // bo / 2 is integer division, so half a turn is 3000 for bo 60 and 3200 for bo 64; the
        // check below keeps q under one full turn.
        int q = a + (bo / 2 * 100);
        if (q >= bo * 100) q -= bo * 100;
        int r;
        // When b is not below q a plain subtraction would go negative, so a full turn is added in
        // the same step instead of wrapping afterwards.
        if (b >= q) {
            r = q + ((bo * 100) - b);
        } else {
            r = q - b;
        }
        // Only b == q can give exactly one full turn in the branch above; this step maps that case
        // to 0.
        r = r >= bo * 100 ? r - bo * 100 : r;
        return r;
    }

    /**
     * Empties every text field of the form page, the two angle fields included, and turns the gun
     * switch off; the hemisphere spinner and the stored entry lists are left as they are. If the
     * switch was on, setChecked(false) calls onCheckedChanged, which swaps the layouts and commits
     * FP_Art as 0.
     */
    private void clearInputs() {
        editX.setText("");
        editNZ.setText("");
        editY.setText("");
        editH.setText("");
        editOn.setText("");
        editCanones.setText("");
        editFront.setText("");
        editTz.setText("");
        editTzReact.setText("");
        editOtklV.setText("");
        stateText.setText("");
        editDov.setText("");
        editName.setText("");
        otnBduField.setText("");
        otnMduField.setText("");
        gunSwitch.setChecked(false);

    }

    /**
     * Called only from a task given to AppRoomDB.databaseWriteExecutor, so the Room delete runs
     * off the main thread.
     */
    private void deleteFocusPoint(CoordinateItem item){
        App_Application.getDatabase().coordinateItemDao().delete(item);
    }
    /**
     * Called only from a task given to AppRoomDB.databaseWriteExecutor, so the Room insert runs
     * off the main thread.
     */
    private void insertFocusPoint(CoordinateItem item){
        App_Application.getDatabase().coordinateItemDao().insert(item);
    }



    /**
     * Computes range and bearing from the firing position (X, Y, with its zone passed in the H
     * parameter, which the caller fills from the zone field) to the target (txX, txY, zone tz)
     * and, on success, turns the bearing into the angle shown in the two angle fields and kept in
     * otnValue. It returns true when the dialog may close and false to keep it open: empty
     * coordinates, identical points and an error code with a matching message return false.
     */
    private boolean calcAimDistance(String txX, String txY, String tz, String X, String Y, String H, String On )
    {
        int aim = 0;


        // Only the four coordinates are checked; the two zones go to the calculator as they are,
        // even when empty.
        if( txX==null)return false;
        if( txX!=null ) if(txX.isEmpty())return false;
        if( txY==null)return false;
        if( txY!=null ) if(txY.isEmpty())return false;
        if( X==null)return false;
        if( X!=null ) if(X.isEmpty())return false;
        if( Y==null)return false;
        if( Y!=null ) if(Y.isEmpty())return false;


        RouteCalculator2 rc = new RouteCalculator2();
        // sectorCount gets bduMax, the same value aimCorrection wraps with below; both heights are
        // fixed at "0".
        rc.sectorCount = bduMax;rc.x1Input = X; rc.zone1Input = H; rc.y1Input = Y; rc.height1Input = "0";
        rc.x2Input = txX; rc.zone2Input = tz; rc.y2Input = txY; rc.height2Input = "0";

        // The points are compared as text, so the same number written with and without a leading
        // zero counts as two different points and goes on to the calculator.
        if( txX.equals(X) && txY.equals(Y) ){
            new ImageToast(
                    activity,
                    findViewById(R.id.ImgToast),
                    getResources().getString(R.string.CoordinatesMatch),
                    3)
                    .showToast();
            return false;
        }


        rc.calcMode = sysKrd;
        // Zero means success; any other value is used as a 1-based index into the FaultCod string
        // array below.
        int errorCode = rc.calculate();
        if(errorCode == 0) {
            // A range outside 300 to 2500 only raises a toast with the value; the method goes on
            // and still fills the angle fields.
            if( rc.distanceValue < 300 || rc.distanceValue > 2500) {
                new ImageToast(
                        activity,
                        findViewById(R.id.ImgToast),
                        getResources().getString(R.string.AimingDistance) + " " + rc.distanceValue,
                        3)
                        .showToast();
            }
            // The angle fields are emptied first so that a negative result from aimCorrection
            // leaves them blank.
            otnBduField.setText("");
            otnMduField.setText("");
            // On is a whole number of divisions, so multiplying by 100 puts it in the same
            // hundredths unit as rc.bearingSeconds. Integer.parseInt throws on an empty or non-numeric
            // On; the button handler checks only for emptiness.
            aim = aimCorrection(Integer.parseInt(On) * 100, rc.bearingSeconds, bduMax);
            // For inputs in range the result lies in 0 to bduMax * 100 - 1 and is split into whole
            // units and two-digit hundredths: 1205 shows as "12" and "05".
            if (aim >= 0) {
                otnBduField.setText("" + aim / 100);
                otnMduField.setText(String.format("%02d" , aim % 100));
                otnValue = aim;
                // Persists the angle together with lastOtnX, lastOtnY and lastOtnNz, which the
                // dialog's positive button sets just before calling this method.
                saveOtnPrefs();
            } else {
                new ImageToast(
                        activity,
                        findViewById(R.id.ImgToast),
                        getResources().getString(R.string.AimingDistance),
                        3)
                        .showToast();
            }
        }
        else{
            // An error code above the array length shows no message and falls through to return
            // true, which closes the dialog.
            String[]t = getResources().getStringArray(R.array.FaultCod);
            if(errorCode<=t.length) {
                new ImageToast(
                        this,
                        findViewById(R.id.ImgToast),
                        t[errorCode-1],
                        3)
                        .showToast();
                return false;
            }
        }
        return true;
    }

    /**
     * Asks before clearing; only the positive button acts, calling clearAllFps, which empties the
     * form and removes the stored entry whose name matches the form's name. resetForm has already
     * reset the preference keys before this dialog appears, whichever button is pressed.
     */
    private void showClearDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.AreYouSure));
        builder.setMessage(getResources().getString(R.string.DataWillBeRemoved));
        builder.setIcon(R.drawable.my_error);
        builder.setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.Clear), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearAllFps();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Confirms removal of the entry at selectedIndex, naming it in the message. The positive
     * handler reads selectedIndex when pressed, removes that index from every parallel list and
     * rewrites the stored lists; the form itself is not touched.
     */
    private void showDeleteDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.AreYouSure));
        builder.setMessage(fpNames.get(selectedIndex)+"\n"+getResources().getString(R.string.DataWillBeRemoved));
        builder.setIcon(R.drawable.my_error);
        builder.setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.Clear), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeFpAt(selectedIndex);
                persistFpLists();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Turns the two angle fields into otnValue as whole units * 100 + hundredths: "12" and "5"
     * give 1205. A blank field beside a filled one counts as zero and is filled in on screen; both
     * blank sets otnValue to -1, meaning no angle. A whole part of bduMax or more, or hundredths
     * outside 0 to 99, clears and highlights that field and returns with otnValue unchanged, so
     * callers then store the previous value.
     */
    private void validateOtn(){
        String bd = otnBduField.getText().toString();
        String md = otnMduField.getText().toString();
        if ((bd != null && !bd.trim().isEmpty()) || (md != null && !md.trim().isEmpty())) {
            if (bd.trim().isEmpty() && !md.trim().isEmpty()) otnBduField.setText("0");
            if (!bd.trim().isEmpty() && md.trim().isEmpty()) otnMduField.setText("00");
            // parseInt receives the untrimmed text, so text with surrounding spaces or non-digit
            // characters throws NumberFormatException here.
            int r1 = !bd.trim().isEmpty() ? Integer.parseInt(bd) : 0;
            int r2 = !md.trim().isEmpty() ? Integer.parseInt(md) : 0;
            // With bduMax still 0, before loadSettings has run, every value fails this check.
            if (r1 >= bduMax) {
                otnBduField.setText("");
                TextFieldUtils.highlightField(otnBduField, (colorScheme == 0 ? Color.argb(120, 230, 230, 230) : 0));
                return;
            }
            if (r2 > 99 || r2 < 0) {
                otnMduField.setText("");
                TextFieldUtils.highlightField(otnMduField, (colorScheme == 0 ? Color.argb(120, 230, 230, 230) : 0));
                return;
            }
            otnValue = r1 * 100 + r2;
        } else {
            otnValue = -1;
            TextFieldUtils.highlightField(otnBduField, (colorScheme == 0 ? Color.argb(120, 230, 230, 230) : 0));
        }
    }
    /**
     * Empties FireTrgText and zeroes four counters in the shared preference file, each with its
     * own synchronous commit. Within this class these keys are only written, never read.
     */
    private void resetPrefs()
    {
        SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.Pref_FileName), MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        if(e == null)return;
        e.putString("FireTrgText", ""); e.commit();

        e.putInt("CorrNum", 0); e.commit();
        e.putInt("CurKNP", 0); e.commit();
        e.putInt("CurTrg", 0); e.commit();
        e.putInt("TrgLocalized", 0); e.commit();
    }
    /**
     * Copies a focus point into the page-1 form so it can be edited and saved again; a zone of 0
     * or less shows as an empty field. A null item, as when no point was picked, changes nothing,
     * and the hemisphere spinner is not touched.
     */
    private void fillFocusFields(CoordinateItem item){
        if(item != null) {
            focusName.setText(item.name);
            focusX.setText("" + item.x);
            focusY.setText("" + item.y);
            focusNZ.setText("" + (item.zone > 0 ? item.zone : ""));
        }
    }

    /**
     * The delete runs on the Room write executor, while the reload is posted to the main thread
     * 750 ms later and does not wait for the delete; the list shows the deletion only if the write
     * has finished by then.
     */
    private void deleteFocusPointAsync(CoordinateItem item)
    {
        AppRoomDB.databaseWriteExecutor.execute(() -> deleteFocusPoint(item));

        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        new FocusPointLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                },750);
    }
    /**
     * Validates the page-1 form, inserts a new CoordinateItem and reloads the list. Checks run in
     * order and stop at the first failure with a highlight: an empty name, a zone above 60, then X
     * and Y, which must both be filled.
     */
    private void saveFocusPointForm() {
            if (focusName.getText().toString().trim().isEmpty()) {
                TextFieldUtils.highlightField(focusName, (colorScheme == 0 ? Color.argb(120, 230, 230, 230) : 0));
                return;
            }
            if(!focusNZ.getText().toString().isEmpty()) {
                // Only the upper bound is checked; a zone of 0 passes and is stored as 0.
                if (Integer.parseInt(focusNZ.getText().toString()) > 60) {
                    TextFieldUtils.highlightField(focusNZ, (colorScheme == 0 ? Color.argb(120, 230, 230, 230) : 0));
                    return;
                }
            }
            if (focusX.getText().toString().isEmpty() && !focusY.getText().toString().isEmpty()) {
                TextFieldUtils.highlightField(focusX, (colorScheme == 0 ? Color.argb(120, 230, 230, 230) : 0));
                return;
            }
            if (focusY.getText().toString().isEmpty() && !focusX.getText().toString().isEmpty()) {
                TextFieldUtils.highlightField(focusY, (colorScheme == 0 ? Color.argb(120, 230, 230, 230) : 0));
                return;
            }
            if (focusY.getText().toString().isEmpty() && focusX.getText().toString().isEmpty()) {
                TextFieldUtils.highlightField(focusX, (colorScheme == 0 ? Color.argb(120, 230, 230, 230) : 0));
                TextFieldUtils.highlightField(focusY, (colorScheme == 0 ? Color.argb(120, 230, 230, 230) : 0));
                return;
            }

            // The name is trimmed here. item.zone keeps the value given by CoordinateItem when the
            // zone is left empty.
            CoordinateItem item = new CoordinateItem(focusName.getText().toString().trim());
            // X and Y go through Integer.parseInt, so anything that is not a plain integer throws
            // here.
            item.x = Integer.parseInt(focusX.getText().toString());
            item.y = Integer.parseInt(focusY.getText().toString());
            if(!focusNZ.getText().toString().isEmpty()) item.zone = Integer.parseInt(focusNZ.getText().toString());

            // The insert is queued on the write executor, and the toast appears without waiting
            // for it to finish.
            AppRoomDB.databaseWriteExecutor.execute(() -> insertFocusPoint(item));
            new ImageToast(
                    Fireposition.this,
                    findViewById(R.id.ImgToast),
                    getResources().getString(R.string.Saved),
                    6)
                    .showToast();
            // Hides the soft keyboard from whichever view holds focus; with no focused view the
            // keyboard is left as it is.
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            // Two reloads follow: the immediate one at the end may read the table before the
            // insert is written, and this one reads it again 750 ms later.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            new FocusPointLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }, 750);
            new FocusPointLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Runs only from the clear dialog's positive button. It removes the entry whose name equals
     * the trimmed form name, empties the form, saves the empty form as the current one and
     * rewrites the stored lists. foundFlag is not reset here; resetForm sets it to false before
     * the dialog opens, so it turns true only on a match in this loop.
     */
    private void clearAllFps(){
        int found_index = 0;
        // The loop does not stop at a match, so with duplicate names the last one is removed.
        for(int i=0; i<fpNames.size(); i++) {
            if(fpNames.get(i).equals(editName.getText().toString().trim())){
                foundFlag = true;
                found_index = i;
            }
        }
        if(foundFlag) removeFpAt(found_index);
        // The coordinates are zeroed before saveAndConvertFp, which zeroes them again and converts
        // nothing, since the X field is now empty.
        lngValue = 0f;
        latValue = 0f;
        clearInputs();
        saveAndConvertFp();
        persistFpLists();
    }
    /**
     * Removes index idx from all twenty parallel lists in one step, which keeps them the same
     * length; a new list must be added here, in saveFpForm, loadFpLists, persistFpLists and
     * initLists. The adapter is told to redraw, but the change reaches preferences only when the
     * caller runs persistFpLists.
     */
    private void removeFpAt(int idx){
        fpNames.remove(idx);
        fpX.remove(idx);
        fpNZ.remove(idx);
        fpY.remove(idx);
        fpHemi.remove(idx);
        fpH.remove(idx);
        fpF.remove(idx);
        fpOn.remove(idx);
        fpGuns.remove(idx);
        fpTz.remove(idx);
        fpTzr.remove(idx);
        fpDv.remove(idx);
        fpDov.remove(idx);
        fpLat.remove(idx);
        fpLng.remove(idx);
        fpArt.remove(idx);
        fpOtn.remove(idx);
        fpXOtn.remove(idx);
        fpZOtn.remove(idx);
        fpYOtn.remove(idx);
        fpAdapter.notifyDataSetChanged();
    }
    /**
     * Writes the last target coordinates and otnValue, which loadSettings reads back to restore
     * the dialog values and the angle fields on the next start.
     */
    private void saveOtnPrefs(){
        SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.Pref_FileName), MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor e = prefs.edit();
            e.putString("LastOTN_X", lastOtnX).commit();
            e.putString("LastOTN_Y", lastOtnY).commit();
            e.putString("LastOTN_NZ", lastOtnNz).commit();
            e.putInt("FP_OTN", otnValue).commit();
        }
    }
    /**
     * Reads the angle fields once more through validateOtn before storing otnValue and artMode, so
     * an angle typed but never saved into an entry is kept; an invalid field leaves the previous
     * otnValue to be stored.
     */
    private void savePrefsOnDestroy(){
        SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.Pref_FileName), MODE_PRIVATE);
        if(prefs == null)return;
        validateOtn();
        SharedPreferences.Editor e = prefs.edit();
        e.putInt("FP_OTN", otnValue).commit();
        e.putInt("FP_Art", artMode).commit();
    }

    /**
     * Views of page 0 are bound in MakeContentFPs and those of page 1 in MakeContentFocusPoints;
     * each stays null until its method has run.
     */
    EditXY editX;
    EditXY editY;
    ImageView focusSave;
    EditText focusNZ;
    EditText editNZ;
    EditText editName;
    boolean portrait;
    EditText editDov;
    EditText editTzReact;
    EditText editTz;
    EditText editCanones;
    EditText editOtklV;
    EditText editFront;
    /**
     * Fields of the angle dialog, created anew each time showCalcOtnDialog runs, so they refer to
     * the latest dialog; onItemSelected writes into them.
     */
    EditText dialogX;
    EditText dialogNZ;
    EditText dialogY;
    EditText editH;
    EditText otnBduField;
    EditText otnMduField;
    EditXY focusX;
    EditXY focusY;
    EditText focusName;
    EditText editOn;
    Spinner focusHemi;
    Spinner hemiSpinner;
    TextView stateText;
    TextView ringText;
    TextView dialogResult;
    EditText editMdu;
    Switch gunSwitch;

    /**
     * 0 while the gun switch is off and 1 while it is on; stored per entry in fpArt and for the
     * current form under FP_Art.
     */
    int artMode;
    /**
     * Angle in hundredths, whole units * 100 + hundredths, with -1 meaning no angle; written by
     * validateOtn, calcAimDistance, loadSettings and both entry loaders.
     */
    int otnValue = -1;
    /**
     * 0 or 1, read from PrefColor; picks the palette in applyColorTheme and applyFocusColors and
     * the highlight colour given to TextFieldUtils.highlightField.
     */
    int colorScheme;
    /**
     * Coordinate system from SysKrd, default 1: 0 and 1 convert through GaussKrugerConverter, 1
     * adding a Sk42ToWgsConverter step, and 2 uses UtmCoordinate and shows the hemisphere
     * spinners.
     */
    int sysKrd;

    /**
     * One list object for the whole life of page 1: it is handed to FocusPointAdapter when
     * created, and FocusPointLoader clears and refills it in place rather than replacing it.
     */
    List<CoordinateItem> focusPoints;
    /**
     * Set when the focus list's context menu opens on an item and cleared by its cancel item; the
     * delete and load actions use it.
     */
    CoordinateItem selectedFocus;
    FocusPointAdapter focusAdapter;

    /**
     * Twenty parallel lists, one per field, where index i across all of them is the i-th saved
     * entry. Apart from initLists, which replaces them all, only removeFpAt, saveFpForm and
     * loadFpLists change their length, and each changes all twenty together.
     */
    ArrayList<String> fpNames;
    ArrayList<String> fpX;
    ArrayList<String> fpNZ;
    ArrayList<String> fpY;
    ArrayList<Integer> fpHemi;
    ArrayList<String> fpH;
    ArrayList<String> fpF;
    ArrayList<String> fpOn;
    ArrayList<String> fpGuns;
    ArrayList<String> fpTz;
    ArrayList<String> fpTzr;
    ArrayList<String> fpDv;
    ArrayList<String> fpDov;
    /**
     * Latitude and longitude found by saveAndConvertFp when the entry was saved; 0 when no
     * conversion took place.
     */
    ArrayList<Float> fpLat;
    ArrayList<Float> fpLng;
    ArrayList<Integer> fpArt;
    /**
     * Angle per entry in the same hundredths form as otnValue, -1 for none.
     */
    ArrayList<Integer> fpOtn;
    /**
     * Target coordinates last typed in the angle dialog for each entry; loading the entry puts
     * them back into lastOtnX, lastOtnY and lastOtnNz.
     */
    ArrayList<String> fpZOtn;
    ArrayList<String> fpXOtn;
    ArrayList<String> fpYOtn;

    /**
     * keepCount mirrors the Keep_FP entry count; screenW and screenH are the display size in
     * pixels, read once in onCreate.
     */
    int keepCount, screenW, screenH;
    /**
     * Set by the name searches in saveFpForm and clearAllFps; true means an entry with the form's
     * name exists in the lists.
     */
    boolean foundFlag;
    /**
     * Target coordinates of the last angle calculation, saved under LastOTN_X, LastOTN_Y and
     * LastOTN_NZ and used to prefill the dialog.
     */
    String lastOtnX, lastOtnY, lastOtnNz;
    FpListAdapter fpAdapter = null;
    /**
     * Set to this in onCreate and used as context and listener by code that runs later, such as
     * the page builders and the dialogs.
     */
    Fireposition activity;
    SharedPreferences prefs = null;
    LinearLayout layoutMain, focusLayout;
    ViewPager viewPager;
    FpPagerAdapter pagerAdapter;
    TabLayout tabLayout;
    Button calcOtnButton, setCurrButton, clearButton, calcButton;
    ListView fpListView, focusList;

    /**
     * offsetX and offsetY come from the dX and dY preferences and are passed to
     * GaussKrugerConverter; selectedIndex is the fire-position row under the last context menu, or
     * -1.
     */
    int offsetX = 0, offsetY = 0, selectedIndex = -1;
    /**
     * Result of the last conversion in saveAndConvertFp, copied into fpLat and fpLng when
     * saveFpForm stores the entry.
     */
    private float latValue, lngValue;
    /**
     * Title of the focus-list context menu; it keeps the last picked point's name, so a long press
     * on the header shows that name again.
     */
    String focusHeaderTitle = "";
    /**
     * View id given to the dialog's focus-point spinner so onItemSelected can tell it apart from
     * other spinners reporting to this activity.
     */
    final int spinnerId = 146797654;

    /**
     * Opens the WGS conversion dialog with its outputs bound to this form's X, zone, Y and
     * hemisphere controls. Its orientation flag uses a strict screenW < screenH, unlike portrait,
     * so a square display counts as landscape here.
     */
    public void showWgsDialog(){
        WgsConvertDialog dialog = new WgsConvertDialog(activity, screenW < screenH, screenW);
        dialog.bindOutputs(editX, editNZ, editY, hemiSpinner);
        dialog.showDialog();
    }
    /**
     * Binds and lays out page 0 inside the given view, sets its listeners and entry list, and
     * loads the stored entries. The lists are recreated here before the adapter is built, and
     * loadFpLists then fills those same list objects. Form values, bduMax and colours come from
     * loadSettings and applyColorTheme, posted to run after this method, and any GPS extras in the
     * intent arrive a second later still.
     */
    public void MakeContentFPs(View view) {
        layoutMain = (LinearLayout)view.findViewById(R.id.fp_ML);
        editX = (EditXY) view.findViewById(R.id.fp_X);
        editNZ = (EditText) view.findViewById(R.id.fp_NZ);
        editY = (EditXY) view.findViewById(R.id.fp_Y);
        editH = (EditText) view.findViewById(R.id.fp_H);
        editOn = (EditText) view.findViewById(R.id.fp_ON);
        editMdu = (EditText) view.findViewById(R.id.fp_mdu);
        editCanones = (EditText) view.findViewById(R.id.fp_Canones);
        editFront = (EditText) view.findViewById(R.id.fp_Front);
        editTz = (EditText) view.findViewById(R.id.fp_TZ);
        editTzReact = (EditText) view.findViewById(R.id.fp_Tzreact);
        editOtklV = (EditText) view.findViewById(R.id.fp_OtklV);
        stateText = (TextView) view.findViewById(R.id.fp_state);

        // These helpers chain the fields in typing order: X, zone, Y and height, then Tz, Tzreact
        // and OtklV.
        editX.setFocusTarget(7, editNZ);
        editNZ.addTextChangedListener(
                new TextFieldUtils.AutoAdvanceWatcher(editNZ, editY, 2));
        editY.setFocusTarget(6, editH);
        editTz.addTextChangedListener(new TextFieldUtils.AutoAdvanceWatcher(editTz, editTzReact, 3));
        editTzReact.addTextChangedListener(new TextFieldUtils.AutoAdvanceWatcher(editTzReact, editOtklV, 3));
        ringText = (TextView) view.findViewById(R.id.fp_Ring);
        ringText.setEnabled(false);
        // editMdu always shows "00" and cannot be edited.
        editMdu.setText("00");
        editMdu.setEnabled(false);
        stateText.setText("");
        editDov = (EditText) view.findViewById(R.id.fp_Dov);
        ArrayAdapter<CharSequence> hemiAdapter = ArrayAdapter.createFromResource(this,
                R.array.HemiS, android.R.layout.simple_spinner_item);
        hemiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        hemiSpinner = (Spinner) view.findViewById(R.id.fp_hemi);
        hemiSpinner.setAdapter(hemiAdapter);
        hemiSpinner.setSelection(0);
        editName = (EditText) view.findViewById(R.id.fp_name);
        calcButton = (Button) view.findViewById(R.id.fp_BtCalculate);
        clearButton = (Button) view.findViewById(R.id.fp_BtClear);
        setCurrButton = (Button) view.findViewById(R.id.fp_btSetCurr);
        // Each of the three buttons gets a third of 97% of the width: on a 1080-pixel screen
        // (int)(1047.6) is 1047, and 1047 / 3 gives 349 pixels.
        setCurrButton.getLayoutParams().width = (int) (screenW * 0.97) / 3;
        clearButton.getLayoutParams().width = (int) (screenW * 0.97) / 3;
        calcButton.getLayoutParams().width = (int) (screenW * 0.97) / 3;
        calcButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        setCurrButton.setOnClickListener(this);

        // Replaces the lists created in onCreate with new empty ones, so the adapter below and
        // loadFpLists work on the same objects.
        initLists();

        fpListView = (ListView) view.findViewById(R.id.listFPs);
        // The adapter is given fifteen of the twenty lists; latitude, longitude and the three
        // target-coordinate lists are not passed to it.
        fpAdapter = new FpListAdapter(this, fpNames, fpX, fpNZ,
                fpY, fpHemi, fpH, fpOn,
                fpGuns, fpF, fpTz, fpTzr, fpDv, fpDov,
                fpArt, fpOtn, colorScheme, 40, sysKrd);
        fpListView.setAdapter(fpAdapter);
        // colorScheme and sysKrd still hold the values read in onCreate at this point, since
        // loadSettings has not run yet.
        fpAdapter.colorScheme = colorScheme;
        fpAdapter.coordSystem = sysKrd;
        fpAdapter.notifyDataSetChanged();
        foundFlag = false;
        // The switch chooses between the Layot_GunsFront block and the Layot_OTN block;
        // onCheckedChanged swaps their visibility and sets artMode.
        gunSwitch = view.findViewById(R.id.switch_FP_Gun);
        gunSwitch.setShowText(true);
        gunSwitch.setTextOff(getResources().getText(R.string.Div_Batr));
        gunSwitch.setTextOn(getResources().getText(R.string.Div_Canone));
        gunSwitch.setText("");
        gunSwitch.setThumbDrawable(new ColorDrawable(Color.GRAY));
        gunSwitch.setOnCheckedChangeListener(this);
        gunSwitch.setChecked(false);

        otnBduField = view.findViewById(R.id.fp_OTNbdu);
        otnMduField = view.findViewById(R.id.fp_OTNmdu);
        otnBduField.addTextChangedListener(new AutoFocusWatcher(otnBduField, otnMduField, 2));
        otnMduField.addTextChangedListener(new AutoFocusWatcher(otnMduField, editTz, 2));

        LinearLayout layoutGunFront = view.findViewById(R.id.Layot_GunsFront);
        // Starts in the switch-off layout, matching setChecked(false); loadSettings later turns
        // the switch on when the stored artMode is not 0.
        layoutGunFront.setVisibility(View.VISIBLE);
        LinearLayout layoutOtn = view.findViewById(R.id.Layot_OTN);
        layoutOtn.setVisibility(View.GONE);
        gunSwitch.setChecked(false);
        calcOtnButton = view.findViewById(R.id.fp_btCalcOTN);
        calcOtnButton.setOnClickListener(this);

        // Empty until loadSettings restores them from the LastOTN keys.
        lastOtnNz = "";
        lastOtnY = "";
        lastOtnX = "";

        // Portrait here means width not above height. In portrait X and Y take 30% and height 15%
        // of the width, in landscape 20% and 10%: on a 1080-pixel portrait screen X gets 324
        // pixels and height 162.
        boolean p = screenW <= screenH;
        if(p) {
            editX.getLayoutParams().width = (int) (screenW * 0.3);
            editY.getLayoutParams().width = (int) (screenW * 0.3);
            editH.getLayoutParams().width = (int) (screenW * 0.15);
        }
        else{
            editX.getLayoutParams().width = (int) (screenW * 0.2);
            editY.getLayoutParams().width = (int) (screenW * 0.2);
            editH.getLayoutParams().width = (int) (screenW * 0.1);
        }
        double narrowRatio = p ? 0.15 : 0.1;
        editFront.getLayoutParams().width = (int)(screenW * narrowRatio);
        editTz.getLayoutParams().width = (int)(screenW * narrowRatio);
        editTzReact.getLayoutParams().width = (int)(screenW * narrowRatio);

        // On large screens calcOtnButton's height is set twice, and the later 0.7 factor is the
        // one that holds.
        if(MainActivity.isLargeScreen){
            setCurrButton.getLayoutParams().height = MainActivity.buttonHeight;
            setCurrButton.setTextSize(MainActivity.textSize);
            clearButton.getLayoutParams().height = MainActivity.buttonHeight;
            clearButton.setTextSize(MainActivity.textSize);
            calcButton.getLayoutParams().height = MainActivity.buttonHeight;
            calcButton.setTextSize(MainActivity.textSize);
            calcOtnButton.getLayoutParams().height = (int)(MainActivity.buttonHeight * 0.6);
            gunSwitch.getLayoutParams().height = (int) (MainActivity.buttonHeight * 0.6);
            calcOtnButton.getLayoutParams().height = (int)(MainActivity.buttonHeight * 0.7);

        }
        else{
            gunSwitch.getLayoutParams().height = (int) (MainActivity.buttonHeight * 1.25);
            calcOtnButton.getLayoutParams().height = (int)(MainActivity.buttonHeight * 0.75);

        }

        ImageView fpSave = (ImageView)view.findViewById(R.id.fpSave);
        fpSave.getLayoutParams().width = (int)(MainActivity.buttonHeight * 0.75);
        fpSave.getLayoutParams().height = (int)(MainActivity.buttonHeight * 0.75);
        // The click goes to onClick, where fpSave saves the form in the same way as the calculate
        // button.
        fpSave.setOnClickListener(activity);

        // The long-press menu on the entries is built in onCreateContextMenu and handled in
        // onContextItemSelected while page 0 is current.
        registerForContextMenu(fpListView);

        loadFpLists();

        // Posted, not called, so loadSettings and applyColorTheme run after this method returns;
        // the 5 ms delay puts them before the 1000 ms GPS task below, which therefore overwrites
        // the stored coordinates.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        loadSettings();
                        applyColorTheme();
                    }
                }, 5);

        Button btnWgs = view.findViewById(R.id.fp_WGS);
        btnWgs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWgsDialog();
            }
        });
        // Unlike the clear button, this icon only empties the fields: no dialog, no preference
        // reset and no change to the stored entries.
        ImageView fpClear = (ImageView)view.findViewById(R.id.fpClear);
        fpClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearInputs();
            }
        });
        // When the intent brings GPS coordinates, they are written one second later and shown in
        // red; each extra is applied only if present, so a missing height keeps the value restored
        // by loadSettings.
        if(getIntent().getStringExtra("X_gps")!=null &&
                !getIntent().getStringExtra("X_gps").isEmpty()){
            final Handler h = new Handler();
            h.postDelayed(new Runnable(){public void run(){
                if(getIntent().getStringExtra("X_gps")!=null) {editX.setText(""+getIntent().getStringExtra("X_gps")); editX.setTextColor(Color.RED);}
                if(getIntent().getStringExtra("NZ_gps")!=null) {editNZ.setText(""+getIntent().getStringExtra("NZ_gps")); editNZ.setTextColor(Color.RED);}
                if(getIntent().getStringExtra("Y_gps")!=null) {editY.setText(""+getIntent().getStringExtra("Y_gps")); editY.setTextColor(Color.RED);}
                if(getIntent().getStringExtra("H_gps")!=null) {editH.setText(""+getIntent().getStringExtra("H_gps")); editH.setTextColor(Color.RED);}
            }}, 1000);
        }
    }



    /**
     * Binds and lays out page 1, builds its list with a count header and starts the first load of
     * focus points from the database. sysKrd and colorScheme here are the values read in onCreate.
     */
    public void MakeContentFocusPoints(View view){
        focusLayout = (LinearLayout)view.findViewById(R.id.focus_ML);

        focusName = (EditText)view.findViewById(R.id.focus_name);
        focusHemi = view.findViewById(R.id.focus_hemi);
        focusX = (EditXY)view.findViewById(R.id.focus_X);
        focusNZ = (EditText)view.findViewById(R.id.focus_NZ);
        focusY = (EditXY)view.findViewById(R.id.focus_Y);
        focusX.setFocusTarget(7, focusNZ);
        focusNZ.addTextChangedListener(new TextFieldUtils.AutoAdvanceWatcher(focusNZ, focusY, 2));

        focusSave = view.findViewById(R.id.focus_Save);
        focusSave.getLayoutParams().width = (int)(MainActivity.buttonHeight * 0.75);
        focusSave.getLayoutParams().height = (int)(MainActivity.buttonHeight * 0.75);
        focusSave.setOnClickListener(activity);

        // On this page portrait is true when the width does not exceed the height, and it selects
        // the 0.3 width ratio.
        if(portrait){
            focusX.getLayoutParams().width = (int)(screenW * 0.3);
            focusY.getLayoutParams().width = (int)(screenW * 0.3);
        } else{
            focusX.getLayoutParams().width = (int)(screenW * 0.2);
            focusY.getLayoutParams().width = (int)(screenW * 0.2);
        }

        ArrayAdapter<CharSequence> hemiAdapter = ArrayAdapter.createFromResource(this,
                R.array.HemiS, android.R.layout.simple_spinner_item);
        hemiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        focusHemi.setAdapter(hemiAdapter);
        focusHemi.setSelection(0);
        // The hemisphere is used only by the UTM conversion, sysKrd 2, so the spinner is hidden
        // for the other systems.
        if(sysKrd < 2) focusHemi.setVisibility(View.GONE);
        else focusHemi.setVisibility(View.VISIBLE);

        applyFocusColors();
        // Created empty here; FocusPointLoader fills this same object later.
        focusPoints = new ArrayList<>();

        focusList = view.findViewById(R.id.focus_FocusList);
        focusAdapter = new FocusPointAdapter(this, sysKrd, colorScheme, focusPoints);
        // The header is added before setAdapter, so ListView wraps the adapter in a
        // HeaderViewListAdapter, which updateFocusHeader casts getAdapter() to.
        TextView headerText = new TextView(this);
        focusList.addHeaderView(headerText);
        focusList.setAdapter(focusAdapter);
        focusAdapter.notifyDataSetChanged();

        updateFocusHeader();
        registerForContextMenu(focusList);
        new FocusPointLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Both menus share item ids: 0 deletes, 1 loads into the form, 2 cancels; the current pager
     * page decides whether they act on fire-position entries or on focus points.
     */
    @Override
    public boolean onContextItemSelected(MenuItem mi) {
        if(viewPager.getCurrentItem() == 0) {
            if (mi.getItemId() == 0) {
                if (selectedIndex >= 0 && selectedIndex < fpNames.size()) {
                    // Deleting the entry whose name is in the form goes through resetForm and its
                    // clear dialog, which also empties the form; any other entry is removed after
                    // its own confirm dialog.
                    if(!editName.getText().toString().trim().equals(fpNames.get(selectedIndex))) {
                        showDeleteDialog();
                    }
                    else resetForm();

                }
            }
            if (mi.getItemId() == 1) {
                if (selectedIndex >= 0 && selectedIndex < fpNames.size()) {
                    // Copies every stored field of the entry into the form and the shared state,
                    // resets the preference keys and saves the loaded form as the current one;
                    // saveAndConvertFp also recomputes latValue and lngValue from the loaded
                    // coordinates, replacing the copied values.
                    editName.setText(fpNames.get(selectedIndex));
                    editX.setText(fpX.get(selectedIndex));
                    editY.setText(fpY.get(selectedIndex));
                    editNZ.setText(fpNZ.get(selectedIndex));
                    editH.setText(fpH.get(selectedIndex));
                    editFront.setText(fpF.get(selectedIndex));
                    editOn.setText(fpOn.get(selectedIndex));
                    editCanones.setText(fpGuns.get(selectedIndex));
                    editTz.setText(fpTz.get(selectedIndex));
                    editTzReact.setText(fpTzr.get(selectedIndex));
                    editOtklV.setText(fpDv.get(selectedIndex));
                    editDov.setText(fpDov.get(selectedIndex));
                    hemiSpinner.setSelection(fpHemi.get(selectedIndex));
                    latValue = fpLat.get(selectedIndex);
                    lngValue = fpLng.get(selectedIndex);
                    stateText.setText("");
                    lastOtnX = fpXOtn.get(selectedIndex);
                    lastOtnY = fpYOtn.get(selectedIndex);
                    lastOtnNz = fpZOtn.get(selectedIndex);
                    otnValue = fpOtn.get(selectedIndex);
                    artMode = fpArt.get(selectedIndex);
                    resetPrefs();
                    saveAndConvertFp();
                    // Empties the angle fields, which still hold the previous entry's angle; the
                    // gun branch below fills them only when this entry has an angle.
                    if (otnBduField != null && otnMduField != null) {
                        otnBduField.setText("");
                        otnMduField.setText("");
                    }

                    // setChecked fires onCheckedChanged only when the state actually changes; that
                    // call swaps the layouts and commits FP_Art.
                    if (artMode == 0) {
                        gunSwitch.setChecked(false);
                    } else {
                        gunSwitch.setChecked(true);
                        otnValue = fpOtn.get(selectedIndex);
                        // The angle is shown only if it lies in 0 to bduMax * 100 - 1: with bduMax
                        // 60, 1205 shows as "12" and "05", while -1 leaves both fields blank.
                        if (otnValue >= 0 && otnValue < bduMax * 100) {
                            if (otnBduField != null && otnMduField != null) {
                                otnBduField.setText("" + otnValue / 100);
                                otnMduField.setText(String.format("%02d", otnValue % 100));
                            }
                        }
                    }

                    foundFlag = false;
                }
            }
            if (mi.getItemId() == 2) {
                selectedIndex = -1;
            }
        }
        if(viewPager.getCurrentItem() == 1) {
            if(mi.getItemId() == 0) {
                // selectedFocus may still be the point from an earlier menu, or null if the menu
                // opened on the header before any item was picked.
                deleteFocusPointAsync(selectedFocus);
            }
            if(mi.getItemId() == 1) {
                fillFocusFields(selectedFocus);
            }
            if(mi.getItemId() == 2) {
                focusHeaderTitle = ""; selectedFocus = null;
            }
        }
        return true;
    }

    /**
     * Appends the stored entries to the lists index by index, reading at most 40 even if Keep_FP
     * says more. Missing keys give empty strings, 0, or -1 for the angle, so all twenty lists grow
     * together. It appends rather than replaces, so calling it on lists that already hold entries
     * would duplicate them.
     */
    void loadFpLists()
    {
        prefs = getSharedPreferences(getResources().getString(R.string.Pref_FileName), MODE_PRIVATE);
        if(prefs == null) return;
        keepCount = prefs.getInt("Keep_FP", 0);
        for(int i=0; i<keepCount && i < 40; i++) {
            fpNames.add(prefs.getString(String.format("FP_Name%d", i), ""));
            fpX.add(prefs.getString(String.format("FP_X%d", i), ""));
            fpNZ.add(prefs.getString(String.format("FP_Z%d", i), ""));
            fpY.add(prefs.getString(String.format("FP_Y%d", i), ""));
            fpHemi.add(prefs.getInt(String.format("FP_Hemi%d", i), 0));
            fpH.add(prefs.getString(String.format("FP_H%d", i), ""));
            fpF.add(prefs.getString(String.format("FP_F%d", i), ""));
            fpOn.add(prefs.getString(String.format("FP_ON%d", i), ""));
            fpGuns.add(prefs.getString(String.format("FP_Guns%d", i), ""));
            fpTz.add(prefs.getString(String.format("FP_TZ%d", i), ""));
            fpTzr.add(prefs.getString(String.format("FP_TZR%d", i), ""));
            fpDv.add(prefs.getString(String.format("FP_dV%d", i), ""));
            fpDov.add(prefs.getString(String.format("FP_Dov%d", i), ""));
            fpLat.add(prefs.getFloat(String.format("FP_Lat%d", i), 0f));
            fpLng.add(prefs.getFloat(String.format("FP_Lng%d", i), 0f));
            fpXOtn.add(prefs.getString(String.format("FP_X_OTN%d", i), ""));
            fpZOtn.add(prefs.getString(String.format("FP_Z_OTN%d", i), ""));
            fpYOtn.add(prefs.getString(String.format("FP_Y_OTN%d", i), ""));
            fpArt.add(prefs.getInt(String.format("FP_Art%d", i), 0));
            fpOtn.add(prefs.getInt(String.format("FP_OTN%d", i), -1));
        }
        // dX and dY are offsets passed to the Gauss-Krüger conversion in saveAndConvertFp.
        offsetX = prefs.getInt("dX", 0);
        offsetY = prefs.getInt("dY", 0);
    }
    /**
     * Sets bduMax, the ring label and colorScheme from preferences, refills the form from the keys
     * saveAndConvertFp writes, and restores artMode, otnValue and the last target coordinates. The
     * switch, the angle fields and the hemisphere visibility are updated in a task posted to the
     * main looper, after these values are in place.
     */
    void loadSettings()
    {
        prefs = getSharedPreferences(getResources().getString(R.string.Pref_FileName), MODE_PRIVATE);
        // sysKrd is read again here; the label shows UTM only for 2 and SK42 for any other value.
        sysKrd = prefs.getInt("SysKrd", 1);
        String tc = getResources().getString(R.string.SK42);
        if(sysKrd == 2) tc = getResources().getString(R.string.UTM);
        int q = prefs.getInt(getResources().getString(R.string.PrefBDU), 0);
        // PrefBDU 1 gives 60; any other value, the default 0 included, gives 64.
        if(q == 1) {bduMax = 60;
            ringText.setText(tc + "  " + getResources().getString(R.string.Mil6000));
        } else {bduMax = 64;
            ringText.setText(tc + "  " + getResources().getString(R.string.Mil6400));
        }

        colorScheme = prefs.getInt(getResources().getString(R.string.PrefColor), 0);
        editX.setText(prefs.getString("FP_X", ""));
        editNZ.setText(prefs.getString("FP_NZ", ""));
        editY.setText(prefs.getString("FP_Y", ""));
        editH.setText(prefs.getString("FP_H", ""));
        editOn.setText(prefs.getString("FP_ON", ""));
        editCanones.setText(prefs.getString("FP_CANONES", ""));
        editFront.setText(prefs.getString("FP_F", ""));
        editTz.setText(prefs.getString("FP_TZ", ""));
        editTzReact.setText(prefs.getString("FP_TZR", ""));
        editOtklV.setText(prefs.getString("FP_OTKLV", ""));
        editName.setText(prefs.getString("FP_NAME", ""));
        editDov.setText(prefs.getString("FP_DOV", ""));
        // Only positions 0 and 1 are restored; a larger stored value leaves the spinner where it
        // was.
        if(prefs.getInt("FP_Hemi", 0) <= 1) hemiSpinner.setSelection(prefs.getInt("FP_Hemi", 0));
        artMode = prefs.getInt("FP_Art", 0);
        otnValue = prefs.getInt("FP_OTN", -1);
        lastOtnX = prefs.getString("LastOTN_X", "");
        lastOtnY = prefs.getString("LastOTN_Y", "");
        lastOtnNz = prefs.getString("LastOTN_NZ", "");
        final Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable(){
            @Override
            public void run()
            {
                gunSwitch.setChecked(artMode != 0);
                if (artMode != 0) {
                    if (otnValue >= 0 && otnValue < bduMax * 100) {
                        if(otnBduField != null && otnMduField != null) {
                            otnBduField.setText("" + otnValue / 100);
                            otnMduField.setText(String.format("%02d", otnValue % 100));
                        }
                    }
                }
                if(sysKrd < 2) hemiSpinner.setVisibility(View.GONE);
                else hemiSpinner.setVisibility(View.VISIBLE);
            }
        });
    }
    /**
     * Loads the first entry whose check state is 1 into the form, in the same way as the context
     * menu's load item, then clears all checks in the adapter and on the visible checkboxes. With
     * nothing checked the method does nothing.
     */
    public void loadCheckedFp()
    {
        for(int i=0; i<fpListView.getCount(); i++) {
            if(fpAdapter.checkStates.get(i) == 1)
            {
                editName.setText(fpNames.get(i));
                editX.setText(fpX.get(i));
                editY.setText(fpY.get(i));
                editNZ.setText(fpNZ.get(i));
                editH.setText(fpH.get(i));
                editFront.setText(fpF.get(i));
                editOn.setText(fpOn.get(i));
                editCanones.setText(fpGuns.get(i));
                editTz.setText(fpTz.get(i));
                editTzReact.setText(fpTzr.get(i));
                editOtklV.setText(fpDv.get(i));
                editDov.setText(fpDov.get(i));
                hemiSpinner.setSelection(fpHemi.get(i));
                latValue = fpLat.get(i);
                lngValue = fpLng.get(i);
                stateText.setText("");
                lastOtnX = fpXOtn.get(i);
                lastOtnY = fpYOtn.get(i);
                lastOtnNz = fpZOtn.get(i);
                otnValue = fpOtn.get(i);
                artMode = fpArt.get(i);
                resetPrefs();
                saveAndConvertFp();
                if (otnBduField != null && otnMduField != null) {
                    otnBduField.setText("");
                    otnMduField.setText("");
                }

                if (artMode == 0) {
                    gunSwitch.setChecked(false);
                } else {
                    gunSwitch.setChecked(true);
                    otnValue = fpOtn.get(i);
                    if (otnValue >= 0 && otnValue < bduMax * 100) {
                        if (otnBduField != null && otnMduField != null) {
                            otnBduField.setText("" + otnValue / 100);
                            otnMduField.setText(String.format("%02d", otnValue % 100));
                        }
                    }
                }

                // clearChecks resets the adapter's state; the loop also unticks the checkbox views
                // on screen, since getChildCount covers only the rows that currently have views.
                fpAdapter.clearChecks();
                fpAdapter.notifyDataSetChanged();
                for(int l=0; l<fpListView.getChildCount(); l++) {
                    View v = fpListView.getChildAt(l);
                    CheckBox chx = v.findViewById(R.id.fp_chBox);
                    if(chx.isChecked()) chx.setChecked(false);
                }
                break;
            }
        }
    }
    /**
     * The preference keys are reset and foundFlag cleared before the dialog opens, so pressing
     * Cancel still leaves them reset.
     */
    public void resetForm()
    {
        resetPrefs();
        foundFlag = false;
        showClearDialog();
    }
    /**
     * Validates the form, saves it as the current form, then updates the entry with the same name
     * or appends a new one and writes all lists to preferences. Checks stop at the first failure,
     * put a message in stateText and highlight the field: X missing or just "-", Y missing, zone
     * above 60, On above bduMax, a gun count of 0, then a missing name.
     */
    public void saveFpForm()
    {
        stateText.setText("");
        if(editX.getText().toString().trim().length() < 1)
        {
            stateText.setText(getResources().getString(R.string.SelectX));
            TextFieldUtils.highlightField(editX, (colorScheme == 0 ? Color.argb(120, 230, 230, 230) : 0));
            return;
        }
        if(editX.getText().toString().equals("-"))
        {
            stateText.setText(getResources().getString(R.string.SelectX));
            TextFieldUtils.highlightField(editX, (colorScheme == 0 ? Color.argb(120, 230, 230, 230) : 0));
            return;
        }
        if(editY.getText().toString().trim().length() < 1)
        {
            stateText.setText(getResources().getString(R.string.SelectY));
            TextFieldUtils.highlightField(editY, (colorScheme == 0 ? Color.argb(120, 230, 230, 230) : 0));
            return;
        }
        if(editNZ.getText().toString().trim().length() > 0 &&
                Integer.parseInt(editNZ.getText().toString().trim()) > 60)
        {
            stateText.setText(getResources().getString(R.string.SelectNZ));
            TextFieldUtils.highlightField(editNZ, (colorScheme == 0 ? Color.argb(120, 230, 230, 230) : 0));
            return;
        }
        if(editOn.getText().toString().trim().length() > 0 &&
                Integer.parseInt(editOn.getText().toString().trim()) > bduMax)
        {
            stateText.setText(getResources().getString(R.string.SelectON));
            TextFieldUtils.highlightField(editOn, (colorScheme == 0 ? Color.argb(120, 230, 230, 230) : 0));
            return;
        }
        if(editCanones.getText().toString().trim().length() > 0 &&
                Integer.parseInt(editCanones.getText().toString().trim()) == 0)
        {
            stateText.setText(getResources().getString(R.string.SelectPositivNum));
            TextFieldUtils.highlightField(editCanones, (colorScheme == 0 ? Color.argb(120, 230, 230, 230) : 0));
            return;
        }
        if(editName.getText().toString().trim().length() < 1)
        {
            stateText.setText(getResources().getString(R.string.SelectName));
            TextFieldUtils.highlightField(editName, (colorScheme == 0 ? Color.argb(120, 230, 230, 230) : 0));
            return;
        }
        // Spaces in the name become underscores and the form shows the new name, so "A 1" is saved
        // and matched as "A_1".
        String s = editName.getText().toString().trim();
        s = s.replace(" ", "_");
        editName.setText(s);
        // The current form is saved before the size check, so it is stored even when the entry
        // list is full.
        saveAndConvertFp();
        // At 40 entries the method returns here: neither a new entry nor a change to an existing
        // one reaches the lists.
        if(fpListView.getCount() >= 40) return;
        foundFlag = false;
        int found_index = 0;
        // As in clearAllFps, the loop runs to the end, so with duplicate names the last match is
        // the one updated.
        for(int i=0; i<fpNames.size(); i++) {
            if(fpNames.get(i).equals(editName.getText().toString().trim())){
                foundFlag = true;
                found_index = i;
            }
        }
        if(foundFlag)
        {
            fpNames.set(found_index, editName.getText().toString().trim());
            fpX.set(found_index, editX.getText().toString().trim());
            fpNZ.set(found_index, editNZ.getText().toString().trim());
            fpY.set(found_index, editY.getText().toString().trim());
            fpHemi.set(found_index, hemiSpinner.getSelectedItemPosition());
            fpH.set(found_index, editH.getText().toString().trim());
            fpF.set(found_index, editFront.getText().toString().trim());
            fpOn.set(found_index, editOn.getText().toString().trim());
            fpGuns.set(found_index, editCanones.getText().toString().trim());
            fpTz.set(found_index, editTz.getText().toString().trim());
            fpTzr.set(found_index, editTzReact.getText().toString().trim());
            fpDv.set(found_index, editOtklV.getText().toString().trim());
            fpDov.set(found_index, editDov.getText().toString().trim());
            fpLat.set(found_index, latValue);
            fpLng.set(found_index, lngValue);
            fpXOtn.set(found_index, lastOtnX);
            fpYOtn.set(found_index, lastOtnY);
            fpZOtn.set(found_index, lastOtnNz);
            // The stored mode comes from the switch at this moment, not from the artMode field.
            fpArt.set(found_index, gunSwitch.isChecked() ? 1 : 0);
            // validateOtn runs just before fpOtn is written so the typed angle is used; if it
            // rejects a field, the previous otnValue is stored instead.
            validateOtn();
            fpOtn.set(found_index, otnValue);
        }

        if(!foundFlag)
        {
            fpNames.add(editName.getText().toString().trim());
            fpX.add(editX.getText().toString().trim());
            fpNZ.add(editNZ.getText().toString().trim());
            fpY.add(editY.getText().toString().trim());
            fpHemi.add(hemiSpinner.getSelectedItemPosition());
            fpH.add(editH.getText().toString().trim());
            fpF.add(editFront.getText().toString().trim());
            fpOn.add(editOn.getText().toString().trim());
            fpGuns.add(editCanones.getText().toString().trim());
            fpTz.add(editTz.getText().toString().trim());
            fpTzr.add(editTzReact.getText().toString().trim());
            fpDv.add(editOtklV.getText().toString().trim());
            fpDov.add(editDov.getText().toString().trim());
            fpLat.add(latValue);
            fpLng.add(lngValue);
            fpXOtn.add(lastOtnX);
            fpYOtn.add(lastOtnY);
            fpZOtn.add(lastOtnNz);
            fpArt.add(gunSwitch.isChecked() ? 1 : 0);
            validateOtn();
            fpOtn.add(otnValue);
        }
        // Rewrites every entry in preferences, then clears the checks in the adapter and on the
        // visible rows.
        persistFpLists();
        fpAdapter.clearChecks();
        fpAdapter.notifyDataSetChanged();
        for(int l=0; l<fpListView.getChildCount(); l++) {
            View v = fpListView.getChildAt(l);
            CheckBox chx = v.findViewById(R.id.fp_chBox);
            if(chx.isChecked()) chx.setChecked(false);
        }
        stateText.setText("");
        resetPrefs();
        new ImageToast(
                Fireposition.this,
                findViewById(R.id.ImgToast),
                getResources().getString(R.string.Saved),
                6)
                .showToast();
    }
    /**
     * Reads gunSwitch itself rather than the b argument; both give the same state, since this
     * listener is set only on gunSwitch. Off shows the guns/front block and hides the angle block,
     * on does the opposite, and artMode follows and is committed to FP_Art at once.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        prefs = getSharedPreferences(getResources().getString(R.string.Pref_FileName), MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        if(gunSwitch.isChecked() == false) {
            LinearLayout layoutGunFront = findViewById(R.id.Layot_GunsFront);
            layoutGunFront.setVisibility(View.VISIBLE);
            LinearLayout layoutOtn = findViewById(R.id.Layot_OTN);
            layoutOtn.setVisibility(View.GONE);
            artMode = 0;
        }
        else {
            LinearLayout layoutGunFront = findViewById(R.id.Layot_GunsFront);
            layoutGunFront.setVisibility(View.GONE);
            LinearLayout layoutOtn = findViewById(R.id.Layot_OTN);
            layoutOtn.setVisibility(View.VISIBLE);
            artMode = 1;
        }
        e.putInt("FP_Art", artMode).commit();
    }


    /**
     * Builds the target-point dialog in code: an optional spinner of focus points, X, Y and zone
     * fields, and a result line. It prefills the fields from the last calculation and stays open
     * until calcAimDistance returns true.
     */
    void showCalcOtnDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.KrdOfFocusPoint));

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;

        Spinner spinner = new Spinner(this);
        // The spinner appears only when focus points are loaded; its first item is a label, so
        // item i stands for focusPoints[i - 1].
        if(focusPoints!=null && focusPoints.size() > 0) {
            ArrayList<String> l = new ArrayList<>();
            l.add(activity.getResources().getString(R.string.FocusPoints));
            for (int i = 0; i < focusPoints.size(); i++) {
                l.add(focusPoints.get(i).name);
            }

            spinner.setId(spinnerId);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_dropdown_item, l);
            spinner.setAdapter(adapter);
            spinner.setSelection(0);
            linearLayout.addView(spinner);
            // Selecting an item calls onItemSelected, which fills the fields and previews range
            // and bearing; a call with position 0 changes nothing there.
            spinner.setOnItemSelectedListener(activity);
        }



        LinearLayout ln1 = new LinearLayout(this);
        ln1.setOrientation(LinearLayout.HORIZONTAL);
        TextView label = new TextView(this);
        label.setText(getResources().getString(R.string.lab_X));
        label.setWidth((int)(screenWidth * 0.15));
        label.setGravity(Gravity.CENTER);
        dialogX = new EditText(this);
        dialogX.setInputType(InputType.TYPE_CLASS_NUMBER);
        // X accepts up to 8 digits, Y up to 6 and the zone up to 2.
        dialogX.setFilters(new InputFilter[]{(new InputFilter.LengthFilter(8))});
        dialogX.setBackgroundColor((Color.rgb(245,255,255)));
        dialogX.setWidth((int)(screenWidth * 0.6));
        dialogX.setGravity(Gravity.CENTER);
        ln1.addView(label);
        ln1.addView(dialogX);

        LinearLayout ln3 = new LinearLayout(this);
        ln3.setOrientation(LinearLayout.HORIZONTAL);
        TextView label2 = new TextView(this);
        label2.setText(getResources().getString(R.string.lab_Y));
        label2.setWidth((int)(screenWidth * 0.15));
        label2.setGravity(Gravity.CENTER);
        dialogY = new EditText(this);
        dialogY.setInputType(InputType.TYPE_CLASS_NUMBER);
        dialogY.setFilters(new InputFilter[]{(new InputFilter.LengthFilter(6))});
        dialogY.setBackgroundColor((Color.rgb(245,255,255)));
        dialogY.setWidth((int)(screenWidth * 0.6));
        dialogY.setGravity(Gravity.CENTER);
        ln3.addView(label2);
        ln3.addView(dialogY);

        LinearLayout ln5 = new LinearLayout(this);
        ln5.setOrientation(LinearLayout.HORIZONTAL);
        TextView label3 = new TextView(this);
        label3.setText(getResources().getString(R.string.lab_NZ));
        label3.setWidth((int)(screenWidth * 0.15));
        label3.setGravity(Gravity.CENTER);
        dialogNZ = new EditText(this);
        dialogNZ.setInputType(InputType.TYPE_CLASS_NUMBER);
        dialogNZ.setFilters(new InputFilter[]{(new InputFilter.LengthFilter(2))});
        dialogNZ.setBackgroundColor((Color.rgb(245,255,255)));
        dialogNZ.setWidth((int)(screenWidth * 0.15));
        dialogNZ.setGravity(Gravity.CENTER);
        ln5.addView(label3);
        ln5.addView(dialogNZ);
        dialogX.addTextChangedListener(new AutoFocusWatcher(dialogX, dialogY, 8));
        dialogY.addTextChangedListener(new AutoFocusWatcher(dialogY, dialogNZ, 6));


        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        llp.setMargins(0, 4, 0, 4);

        linearLayout.addView(ln1);
        linearLayout.addView(ln3, llp);
        linearLayout.addView(ln5);
        dialogResult = new TextView(this);
        linearLayout.addView(dialogResult, llp);
        dialogResult.setText("");
        dialogResult.setTextColor(Color.DKGRAY);
        dialogResult.setGravity(Gravity.CENTER);

        builder.setView(linearLayout);
        // Fields are prefilled with the last target, which the dialog, saveOtnPrefs and the entry
        // loaders keep current.
        if(lastOtnX != null && !lastOtnX.isEmpty()) dialogX.setText("" + lastOtnX);
        if(lastOtnY != null && !lastOtnY.isEmpty()) dialogY.setText("" + lastOtnY);
        if(lastOtnNz != null && !lastOtnNz.isEmpty()) dialogNZ.setText("" + lastOtnNz);

        builder.setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.Calculate), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // getButton returns the positive button only after show() has created it, so the real
        // handler is attached after this call.
        AlertDialog dialog = builder.create();
        dialog.show();

        // Replaces the default positive handler so the dialog stays open when the calculation fails
        dialog.getButton(dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                {
                    // The typed target is kept even when the calculation then fails, so the dialog
                    // reopens with it.
                    lastOtnX = dialogX.getText().toString().trim();
                    lastOtnY = dialogY.getText().toString().trim();
                    lastOtnNz = dialogNZ.getText().toString().trim();
                    if(calcAimDistance(dialogX.getText().toString().trim(), dialogY.getText().toString().trim(),  dialogNZ.getText().toString().trim(),
                            editX.getText().toString().trim(), editY.getText().toString().trim(), editNZ.getText().toString().trim(), editOn.getText().toString().trim() ))
                    dialog.dismiss();
                }
            }
        });
    }


    /**
     * Handles only the dialog's focus-point spinner. Choosing a point copies it into the dialog
     * fields and previews range and bearing from the form's position; the text turns red above
     * 2000 m, and a calculator error empties it. Nothing is stored until the positive button is
     * pressed.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if(adapterView.getId() == spinnerId) {
            if (i > 0 && focusPoints!=null && i <= focusPoints.size()) {
                if(dialogX != null) dialogX.setText("" + focusPoints.get(i-1).x);
                if(dialogY != null) dialogY.setText("" + focusPoints.get(i-1).y);
                // A zone of 0 is copied as "0", unlike fillFocusFields, which leaves the field
                // empty.
                if(dialogNZ != null) dialogNZ.setText("" + focusPoints.get(i-1).zone);
                // The preview does not set calcMode, unlike calcAimDistance.
                RouteCalculator2 rc = new RouteCalculator2();
                rc.sectorCount = bduMax;
                rc.x1Input = editX.getText().toString().trim();
                rc.y1Input = editY.getText().toString().trim();
                rc.zone1Input = editNZ.getText().toString().trim();
                rc.height1Input = "0";
                rc.x2Input = dialogX.getText().toString();
                rc.zone2Input = dialogNZ.getText().toString();
                rc.y2Input = dialogY.getText().toString();
                rc.height2Input = "0";
                if(rc.calculate() == 0) {
                    dialogResult.setText(activity.getResources().getString(R.string.AimingDistance) + " " + rc.distanceValue + " m\n" + activity.getResources().getString(R.string.DU) + rc.bearingText);
                    dialogResult.setTextColor((rc.distanceValue <= 2000 ? Color.DKGRAY : Color.RED));
                }
                else {
                    dialogResult.setText("");
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Dispatches by view id; the save icon and the calculate button both save the form, and the
     * angle button opens the dialog only when X, Y and On are all filled, highlighting each empty
     * one.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.fp_BtClear:
                resetForm();
                break;
            case R.id.fpSave:
            case R.id.fp_BtCalculate:
                saveFpForm();
                break;
            case R.id.fp_btCalcOTN:
                if(editX.getText().toString().isEmpty()) TextFieldUtils.highlightField(editX, (colorScheme == 0 ? Color.argb(120, 230, 230, 230) : 0));
                if(editY.getText().toString().isEmpty()) TextFieldUtils.highlightField(editY, (colorScheme == 0 ? Color.argb(120, 230, 230, 230) : 0));
                if(editOn.getText().toString().isEmpty()) TextFieldUtils.highlightField(editOn, (colorScheme == 0 ? Color.argb(120, 230, 230, 230) : 0));


                if(!editX.getText().toString().isEmpty() &&
                        !editY.getText().toString().isEmpty() &&
                        !editOn.getText().toString().isEmpty()){
                    showCalcOtnDialog();
                }
                else{
                    new ImageToast(
                            Fireposition.this,
                            findViewById(R.id.ImgToast),
                            getResources().getString(R.string.SpecifyAllDataForCalculation),
                            3)
                            .showToast();
                }
                break;
            case R.id.fp_btSetCurr:
                loadCheckedFp();
                break;
            case R.id.focus_Save:
                saveFocusPointForm();
                break;
            default:
                break;
        }
    }

    /**
     * Records which row was long-pressed before the menu is shown, so onContextItemSelected can
     * act on it; fire-list positions map straight to list indices.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo)menuInfo;
        if(v.getId() == R.id.focus_FocusList)
        {
            // Position 0 is the list header, so items start at 1
            if(focusPoints!=null && acmi.position > 0 && focusPoints.size() > acmi.position-1) {
                focusHeaderTitle = focusPoints.get(acmi.position - 1).name;
                selectedFocus = (CoordinateItem) focusAdapter.getItem(acmi.position - 1);
            }
            menu.setHeaderTitle(Html.fromHtml( String.format("<font color='#0000ff'>%s</font>", focusHeaderTitle) ));
            menu.add(0, 0, 0, activity.getResources().getString(R.string.Delete));
            menu.add(0, 1, 0, activity.getResources().getString(R.string.Correct));
            menu.add(0, 2, 0, activity.getResources().getString(R.string.Cancel));

        }
        if(v.getId() == R.id.listFPs)
        {
            // If the position is out of range, selectedIndex keeps its previous value and the menu
            // title uses that entry's name.
            if(fpNames!=null && fpNames.size() > acmi.position) {
                selectedIndex = acmi.position;
            }
            menu.setHeaderTitle(Html.fromHtml( String.format("<font color='#0000ff'>%s</font>", fpNames.get(selectedIndex)) ));
            menu.add(0, 0, 0, activity.getResources().getString(R.string.Delete));
            menu.add(0, 1, 0, activity.getResources().getString(R.string.FP_1)+" / "+activity.getResources().getString(R.string.Correct));
            menu.add(0, 2, 0, activity.getResources().getString(R.string.Cancel));
        }
    }
    /**
     * Sets up a full-screen window without a title, records the display size and orientation,
     * reads the coordinate system and colour scheme, and attaches the two-page adapter 100 ms
     * later. requestWindowFeature must be called before setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_fps);
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenW = size.x; screenH = size.y;
        portrait = screenW <= screenH;
        initLists();
        activity = this;
        // The pages' list adapters and the focus hemisphere are built before loadSettings runs,
        // so they take the coordinate system and colour scheme from here.
        prefs = getSharedPreferences(getResources().getString(R.string.Pref_FileName), MODE_PRIVATE);
        sysKrd = prefs.getInt("SysKrd", 1);
        colorScheme = prefs.getInt(getResources().getString(R.string.PrefColor), 0);
        viewPager = this.findViewById(R.id.fp_viewpager);
        // With two pages, a limit of 2 keeps both pages' views alive, so the fields of both stay
        // bound while the other page is shown.
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = new FpPagerAdapter(this.getApplicationContext(),2, this);

        tabLayout = this.findViewById(R.id.fp_tabs);

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setAdapter(pagerAdapter);
                tabLayout.setupWithViewPager(viewPager);
            }
        }, 100);
    }

    /**
     * Returns true without adding items, so the options menu has no entries.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Runs after super.onDestroy but still reads the form's views through the fields that hold
     * them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        savePrefsOnDestroy();
    }

    /**
     * Creates all twenty lists afresh; anything still holding the old list objects keeps the old
     * contents. The clear calls act on the new, already empty lists.
     */
    void initLists()
    {
        fpNames = new ArrayList<>();
        fpX = new ArrayList<>();
        fpNZ = new ArrayList<>();
        fpY = new ArrayList<>();
        fpH = new ArrayList<>();
        fpF = new ArrayList<>();
        fpOn =  new ArrayList<>();
        fpTz =  new ArrayList<>();
        fpTzr =  new ArrayList<>();
        fpDv =  new ArrayList<>();
        fpGuns =  new ArrayList<>();
        fpHemi =  new ArrayList<>();
        fpLat = new ArrayList<>();
        fpLng = new ArrayList<>();
        fpDov = new ArrayList<>();
        fpNames.clear();
        fpX.clear();
        fpNZ.clear();
        fpY.clear();
        fpH.clear();
        fpF.clear();
        fpOn.clear();
        fpTz.clear();
        fpTzr.clear();
        fpDv.clear();
        fpGuns.clear();
        fpHemi.clear();
        fpLat.clear();
        fpLng.clear();
        fpDov.clear();
        fpXOtn = new ArrayList<>();
        fpZOtn = new ArrayList<>();
        fpYOtn = new ArrayList<>();
        fpArt = new ArrayList<>();
        fpOtn = new ArrayList<>();
    }

    /**
     * Scheme 0 tints the tabs, page, list and fields and uses blue text; scheme 1 uses black text
     * on a transparent page but leaves the field backgrounds as they were. Any other value changes
     * only the three colours set after the switch.
     */
    private void applyColorTheme(){
        switch (colorScheme)
        {
            case 0:
                tabLayout.setBackgroundColor(Color.argb(200, 180, 180, 120));
                layoutMain.setBackgroundColor(Color.argb(120, 180, 180, 120));
                editX.setBackgroundColor(Color.argb(120, 230, 230, 230));
                editNZ.setBackgroundColor(Color.argb(120, 230, 230, 230));
                editY.setBackgroundColor(Color.argb(120, 230, 230, 230));
                editH. setBackgroundColor(Color.argb(120, 230, 230, 230));
                editOn. setBackgroundColor(Color.argb(120, 230, 230, 230));
                editMdu. setBackgroundColor(Color.argb(120, 230, 230, 230));
                editCanones. setBackgroundColor(Color.argb(120, 230, 230, 230));
                editTz. setBackgroundColor(Color.argb(120, 230, 230, 230));
                editTzReact. setBackgroundColor(Color.argb(120, 230, 230, 230));
                editOtklV. setBackgroundColor(Color.argb(120, 230, 230, 230));
                editFront.setBackgroundColor(Color.argb(120, 230, 230, 230));
                editDov.setBackgroundColor(Color.argb(120, 230, 230, 230));
                editX.setTextColor(Color.BLUE);
                editNZ.setTextColor(Color.BLUE);
                editY.setTextColor(Color.BLUE);
                editH. setTextColor(Color.BLUE);
                editOn. setTextColor(Color.BLUE);
                editCanones. setTextColor(Color.BLUE);
                editTz. setTextColor(Color.BLUE);
                editTzReact. setTextColor(Color.BLUE);
                editOtklV. setTextColor(Color.BLUE);
                editFront. setTextColor(Color.BLUE);
                editDov. setTextColor(Color.BLUE);
                editName. setBackgroundColor(Color.argb(120, 230, 230, 230));
                editName. setTextColor(Color.BLUE);
                fpListView.setBackgroundColor(Color.argb(120, 180, 180, 120));
                otnMduField.setTextColor(Color.BLUE);
                otnBduField.setTextColor(Color.BLUE);
                otnMduField.setBackgroundColor(Color.argb(120, 230, 230, 230));
                otnBduField.setBackgroundColor(Color.argb(120, 230, 230, 230));
                break;
            case 1:
                tabLayout.setBackgroundColor(Color.LTGRAY );
                layoutMain.setBackgroundColor( Color.TRANSPARENT);
                editX.setTextColor(Color.BLACK);
                editNZ.setTextColor(Color.BLACK);
                editY.setTextColor(Color.BLACK);
                editH. setTextColor(Color.BLACK);
                editOn. setTextColor(Color.BLACK);
                editCanones. setTextColor(Color.BLACK);
                editTz. setTextColor(Color.BLACK);
                editTzReact. setTextColor(Color.BLACK);
                editOtklV. setTextColor(Color.BLACK);
                editFront. setTextColor(Color.BLACK);
                editDov. setTextColor(Color.BLACK);
                editName. setTextColor(Color.BLACK);
                otnMduField.setTextColor(Color.BLACK);
                otnBduField.setTextColor(Color.BLACK);
                break;
            default: break;
        }

        stateText.setTextColor(Color.RED);
        ringText.setTextColor(Color.GRAY);
        editMdu.setTextColor(Color.GRAY);
    }
    /**
     * Colours page 1; both schemes use blue text, and scheme 1 only clears the page background. It
     * also sets stateText, ringText and editMdu, which are null until MakeContentFPs has run.
     */
    private void applyFocusColors(){
        switch (colorScheme)
        {
            case 0:
                focusLayout.setBackgroundColor(Color.argb(120, 180, 180, 120));
                focusName.setBackgroundColor(Color.argb(120, 230, 230, 230));
                focusX.setBackgroundColor(Color.argb(120, 230, 230, 230));
                focusNZ.setBackgroundColor(Color.argb(120, 230, 230, 230));
                focusY.setBackgroundColor(Color.argb(120, 230, 230, 230));
                focusNZ.setBackgroundColor(Color.argb(120, 230, 230, 230));

                focusName. setTextColor(Color.BLUE);
                focusX.setTextColor(Color.BLUE);
                focusNZ.setTextColor(Color.BLUE);
                focusY.setTextColor(Color.BLUE);
                focusNZ.setTextColor(Color.BLUE);
                break;
            case 1:
                focusLayout.setBackgroundColor(Color.TRANSPARENT);

                focusName. setTextColor(Color.BLUE);
                focusX.setTextColor(Color.BLUE);
                focusNZ.setTextColor(Color.BLUE);
                focusY.setTextColor(Color.BLUE);
                focusNZ.setTextColor(Color.BLUE);
                break;
            default: break;
        }
        stateText.setTextColor(Color.RED);
        ringText.setTextColor(Color.GRAY);
        editMdu.setTextColor(Color.GRAY);
    }

    /**
     * Position 0 of the wrapped adapter is the header TextView, so getView(0, ...) returns it, and
     * its text becomes the FocusPoints label followed by the current count, such as " - 3". The
     * font is loaded from assets on each call.
     */
    private void updateFocusHeader()
    {
        if(focusList == null) return;
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) focusList.getAdapter();
        TextView headerText = (TextView) adapter.getView(0, null, null);
        headerText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-BoldItalic.ttf"));
        if(focusPoints!=null && !focusPoints.isEmpty()) headerText.setText(String.format("  %s - %d", getResources().getString(R.string.FocusPoints), focusPoints.size()));
        else headerText.setText(String.format("  %s - 0", getResources().getString(R.string.FocusPoints)));
    }
    /**
     * Reads all focus points on the thread pool and swaps them into focusPoints on the main
     * thread. A new instance is made for each load because an AsyncTask runs only once, and
     * failures in either step are only logged, leaving the shown list as it was.
     */
    private class FocusPointLoader extends AsyncTask<Void, Integer, Void>
    {
        List<CoordinateItem> l;
        @Override
        protected Void doInBackground(Void... voids) {
            try
            {
                l = App_Application.getDatabase().coordinateItemDao().getAll();
                if( l != null && focusPoints != null) {
                    // String.compareTo orders by character code, so capitals sort first: "Zeta"
                    // comes before "alpha".
                    Collections.sort(l, new Comparator<CoordinateItem>() {
                        @Override
                        public int compare(CoordinateItem g1, CoordinateItem g2) {
                            return g1.name.compareTo(g2.name);
                        }
                    });
                }
            }
            catch (Exception b) {
            Log.e("M1", b.toString());}
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // Clears and refills the same focusPoints object; the header count is refreshed
                // 750 ms later.
                if (l != null && focusPoints != null && focusAdapter!=null ) {
                    focusPoints.clear();
                    focusPoints.addAll(l);
                    focusAdapter.notifyDataSetChanged();
                    final Handler uiHandler = new Handler(Looper.getMainLooper());
                    uiHandler.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    updateFocusHeader();

                                }
                            }, 750);
                }
            }
            catch (Exception c)
            {
                Log.e("Err", c.toString());
            }
        }
    }
    /**
     * Saves the form under fixed keys as the current fire position, converts its X, zone and Y to
     * latitude and longitude, and stores those with the angle, artMode and last target. Conversion
     * needs input that CoordinateInput accepts and a zone above 0: sysKrd 0 uses the Gauss-Krüger
     * result, 1 also passes it through Sk42ToWgsConverter, 2 uses UtmCoordinate with the
     * hemisphere position. In all other cases latValue and lngValue stay 0.
     */
    void saveAndConvertFp(){
        prefs = getSharedPreferences(getResources().getString(R.string.Pref_FileName), MODE_PRIVATE);
        if(prefs == null) return;
        SharedPreferences.Editor e = prefs.edit();
        if(e != null) {
            e.putString("FP_X", editX.getText().toString().trim());
            e.commit();
            e.putString("FP_NZ", editNZ.getText().toString().trim());
            e.commit();
            e.putString("FP_Y", editY.getText().toString().trim());
            e.commit();
            e.putString("FP_H", editH.getText().toString().trim());
            e.commit();
            e.putString("FP_ON", editOn.getText().toString().trim());
            e.commit();
            e.putString("FP_CANONES", editCanones.getText().toString().trim());
            e.commit();
            e.putString("FP_F", editFront.getText().toString().trim());
            e.commit();
            e.putString("FP_TZ", editTz.getText().toString().trim());
            e.commit();
            e.putString("FP_TZR", editTzReact.getText().toString().trim()).commit();
            e.putString("FP_OTKLV", editOtklV.getText().toString().trim());
            e.commit();
            // FP_DOV and FP_NAME are stored untrimmed, unlike the other form fields.
            e.putString("FP_DOV", editDov.getText().toString());
            e.commit();
            e.putInt("FP_Hemi", hemiSpinner.getSelectedItemPosition());
            e.commit();
            e.putString("FP_NAME", editName.getText().toString());
            e.commit();
        }
        lngValue = 0f;
        latValue = 0f;

        if (editX.getText().toString().length() > 0) {
            CoordinateInput parsed = new CoordinateInput(this,
                    editX.getText().toString().trim(), editNZ.getText().toString().trim(),
                    editY.getText().toString().trim(), "");
            if (parsed.validate()) {
                if (parsed.zone > 0 && sysKrd < 2) {
                    // Passes whether sysKrd is 1 as a flag, together with offsetX and offsetY from
                    // the dX and dY preferences.
                    GaussKrugerConverter gauss = new GaussKrugerConverter(parsed.x, parsed.zone, parsed.y, sysKrd == 1, offsetX, offsetY);
                    gauss.convert();
                    if (sysKrd == 0) {
                        latValue = (float) gauss.latitude;
                        lngValue = (float) gauss.longitude;
                    } else {
                        Sk42ToWgsConverter wgs = new Sk42ToWgsConverter(gauss.latitude, gauss.longitude);
                        wgs.convertToWgs();
                        latValue = (float) wgs.wgsLatitude;
                        lngValue = (float) wgs.wgsLongitude;
                    }
                }
                if (parsed.zone > 0 && sysKrd == 2) {
                    UtmCoordinate utm = new UtmCoordinate(parsed.x, parsed.y, parsed.zone, hemiSpinner.getSelectedItemPosition());
                    // toLatLng's result decides whether its coordinates are used; on false both
                    // values stay 0.
                    if (utm.toLatLng()) {
                        latValue = (float) utm.latitude;
                        lngValue = (float) utm.longitude;
                    }
                }
            }
        }
        e.putFloat("Lat_FP", latValue); e.commit();
        e.putFloat("Lng_FP", lngValue); e.commit();

        e.putInt("FP_OTN", otnValue).commit();
        e.putInt("FP_Art", artMode).commit();
        e.putString("LastOTN_X", lastOtnX).commit();
        e.putString("LastOTN_Y", lastOtnY).commit();
        e.putString("LastOTN_NZ", lastOtnNz).commit();
    }
    /**
     * Writes the entry count to Keep_FP and then each entry, at most 40, under keys suffixed with
     * its index. Keys of removed higher indices stay in the file but are not read, since
     * loadFpLists stops at Keep_FP. Callers must run it after any change to the lists, as nothing
     * else saves them.
     */
    void persistFpLists()
    {
        prefs = getSharedPreferences(getResources().getString(R.string.Pref_FileName), MODE_PRIVATE);
        if(prefs == null) return;
        SharedPreferences.Editor e = prefs.edit();
        if(e != null) {
            e.putInt("Keep_FP", fpNames.size());
            e.commit();
            // keepCount is read back from the file just committed, so it equals fpNames.size().
            keepCount = prefs.getInt("Keep_FP", 0);
            for (int i = 0; i < fpNames.size() && i < 40; i++) {
                e.putString(String.format("FP_Name%d", i), fpNames.get(i));
                e.commit();
                e.putString(String.format("FP_X%d", i), fpX.get(i));
                e.commit();
                e.putString(String.format("FP_Z%d", i), fpNZ.get(i));
                e.commit();
                e.putString(String.format("FP_Y%d", i), fpY.get(i));
                e.commit();
                e.putString(String.format("FP_H%d", i), fpH.get(i));
                e.commit();
                e.putString(String.format("FP_F%d", i), fpF.get(i));
                e.commit();
                e.putString(String.format("FP_ON%d", i), fpOn.get(i));
                e.commit();
                e.putString(String.format("FP_Guns%d", i), fpGuns.get(i));
                e.commit();
                e.putString(String.format("FP_TZ%d", i), fpTz.get(i));
                e.commit();
                e.putString(String.format("FP_TZR%d", i), fpTzr.get(i)).commit();
                e.putString(String.format("FP_dV%d", i), fpDv.get(i));
                e.commit();
                e.putString(String.format("FP_Dov%d", i), fpDov.get(i));
                e.commit();
                e.putInt(String.format("FP_Hemi%d", i), fpHemi.get(i));
                e.commit();
                e.putFloat(String.format("FP_Lat%d", i), fpLat.get(i));
                e.commit();
                e.putFloat(String.format("FP_Lng%d", i), fpLng.get(i));
                e.commit();
                e.putInt(String.format("FP_Art%d", i), fpArt.get(i));
                e.commit();
                e.putInt(String.format("FP_OTN%d", i), fpOtn.get(i));
                e.commit();
                e.putString(String.format("FP_X_OTN%d", i), fpXOtn.get(i));
                e.commit();
                e.putString(String.format("FP_Z_OTN%d", i), fpZOtn.get(i));
                e.commit();
                e.putString(String.format("FP_Y_OTN%d", i), fpYOtn.get(i));
                e.commit();
            }
        }
    }
}
