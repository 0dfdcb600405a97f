/*
 * A dialog that takes a WGS84 latitude and longitude, converts them to CK-42 or UTM as chosen by
 * the stored "SysKrd" preference, and shows the result. On Save it copies the last result into the
 * fields given to bindOutputs. showDialog builds a separate inner Dialog each time, and all views
 * and dismissal go through that inner dialog. The outer instance serves only as the click listener
 * and the source of the layout inflater. bindOutputs must be called before Save is pressed.
 */
package coords.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import caltaro.note_2s4.R;

public class WgsConvertDialog extends Dialog implements android.view.View.OnClickListener {

    ImageView exitButton, saveButton, convertButton;
    protected EditText latInput;
    protected EditText lngInput;
    protected TextView resultView;
    EditText xOutput, zoneOutput, yOutput;
    protected Dialog dialog;
    /**
     * These values hold the last successful conversion for Save to copy out. hemisphere doubles as
     * the spinner index.
     */
    int coordSystem, zoneValue, xValue, yValue, hemisphere;
    int offsetX, offsetY;
    protected Context context;
    int gravity = Gravity.CENTER;
    /**
     * The input background is semi-transparent grey, and highlightInvalid restores it after its
     * red flash.
     */
    final int overlayColor = Color.argb(120, 230, 230, 230);
    boolean wideLayout;
    Spinner systemSpinner;
    int screenWidth;

    public WgsConvertDialog(Context context, boolean isWideScreen, int screenW) {
        super(context);
        this.context = context;
        wideLayout = isWideScreen;
        screenWidth = screenW;
    }

    protected void hideKeyboard() {

        // When nothing in the dialog has focus, a new detached View stands in so the window token
        // call still has an object.
        View focus = dialog.getCurrentFocus();
        if (focus == null) {
            focus = new View(context);
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    public void showDialog() {

        // Preferences are read every time the dialog opens: 1, the default, selects CK-42 and 2
        // selects UTM. The dX and dY offsets are passed into the CK-42 conversion.
        coordSystem = context.getSharedPreferences(context.getResources().getString(R.string.Pref_FileName), Context.MODE_PRIVATE)
                .getInt("SysKrd", 1);
        offsetX = context.getSharedPreferences(context.getResources().getString(R.string.Pref_FileName), Context.MODE_PRIVATE)
                .getInt("dX", 0);
        offsetY = context.getSharedPreferences(context.getResources().getString(R.string.Pref_FileName), Context.MODE_PRIVATE)
                .getInt("dY", 0);

        // A new inner dialog is built per call, and the input and result fields are rebound to its
        // freshly inflated views.
        dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.LTGRAY));

        dialog.getWindow().setGravity(gravity);
        dialog.setCanceledOnTouchOutside(true);
        if (coordSystem == 1) {
            dialog.setTitle("WGS84 -> CK-42");
        }

        if (coordSystem == 2) {
            dialog.setTitle("WGS84 -> UTM");
        }

        // The layout is inflated with no parent, so its layout params exist only after
        // setContentView. That is why the width is set afterwards.
        View view = getLayoutInflater().inflate(R.layout.dialog_wgs_to_krd, null);

        dialog.setContentView(view);

        // With a 1080-pixel screen the width becomes 648 in wide layout and 540 otherwise.
        if (wideLayout) {
            view.getLayoutParams().width = (int) (screenWidth * 0.6);
        } else {
            view.getLayoutParams().width = (int) (screenWidth * 0.5);
        }
        latInput = (EditText) view.findViewById(R.id.wgs_Lat);
        lngInput = (EditText) view.findViewById(R.id.wgs_Lng);
        latInput.setBackgroundColor(overlayColor);
        lngInput.setBackgroundColor(overlayColor);

        exitButton = (ImageView) view.findViewById(R.id.wgs_Exit);
        exitButton.setOnClickListener(this);

        saveButton = (ImageView) view.findViewById(R.id.wgs_Save);
        saveButton.setOnClickListener(this);

        convertButton = (ImageView) view.findViewById(R.id.wgs_Convert);
        convertButton.setOnClickListener(this);

        resultView = (TextView) view.findViewById(R.id.wgs_Rez);
        resultView.setText("");
        dialog.show();
    }

    /**
     * Flashes the field red and restores it 350 ms later. Both steps are posted to the main
     * looper, so the red always comes first, and a null target does nothing.
     */
    protected void highlightInvalid(final EditText target) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                if (target != null) {
                    target.setBackgroundColor(Color.argb(80, 255, 0, 0));
                }
            }
        });
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                if (target != null) {
                    target.setBackgroundColor(overlayColor);
                }
            }
        }, 350);
    }

    /**
     * Save writes into these views, so they must be bound before that button is used.
     */
    public void bindOutputs(EditText northing, EditText zone, EditText easting, Spinner spinner) {
        xOutput = northing;
        zoneOutput = zone;
        yOutput = easting;
        systemSpinner = spinner;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.wgs_Convert:

                resultView.setText("");
                // The results are reset first, so a Save after a failed conversion writes zeros
                // rather than an older result.
                zoneValue = yValue = xValue = hemisphere = 0;

                // The highlight targets latitude unless latitude passes its checks and longitude
                // then fails.
                EditText invalidField = latInput;
                // A lone sign would make Float.parseFloat throw, so empty, "-" and "+" are
                // rejected up front; other text that does not parse (".") is taken as NaN, which
                // fails the range checks below.
                if (!latInput.getText().toString().trim().isEmpty()
                        && !latInput.getText().toString().trim().equals("-") &&
                        !latInput.getText().toString().trim().equals("+")) {
                    float lat = Float.NaN;
                    try {
                        lat = Float.parseFloat(latInput.getText().toString().trim());
                    } catch (NumberFormatException e) {
                    }
                    // A NaN from unparseable text fails both comparisons, so it is highlighted as
                    // invalid.
                    if ((lat <= 90) && (lat >= -90)) {
                        if ((!lngInput.getText().toString().trim().isEmpty())
                                && !lngInput.getText().toString().trim().equals("-") &&
                                !lngInput.getText().toString().trim().equals("+")) {
                            float lng = Float.NaN;
                            try {
                                lng = Float.parseFloat(lngInput.getText().toString().trim());
                            } catch (NumberFormatException e) {
                            }
                            // Longitude accepts -180..360; negative values are shifted by 360
                            // below for CK-42, so -30 becomes 330; UTM takes it as -180..180.
                            if ((lng <= 360) && (lng >= -180)) {

                                double longitude = lng;
                                if (lng < 0) {
                                    longitude += 360;
                                }

                                // Any coordSystem below 2 goes through GeoConverter. The boolean
                                // passed is true only when coordSystem is 0.
                                if (coordSystem < 2) {

                                    final GeoConverter converter = new GeoConverter(lat, longitude, coordSystem != 1,
                                            offsetX, offsetY);
                                    converter.computeCoordinates();
                                    xValue = converter.northing;
                                    // The remainder keeps the last six digits for display and
                                    // saving: 7412345 becomes 412345, and the zone is shown
                                    // separately.
                                    yValue = converter.easting % 1000000;
                                    zoneValue = converter.zone;
                                    resultView.setText(String.format("CK-42\nX:%07d Y: %02d %06d", xValue, converter.zone,
                                            converter.easting % 1000000));

                                }

                                if (coordSystem == 2) {
                                    // Values above 180 are folded back, so an input of −30, stored
                                    // as 330 above, is passed as −30 again.
                                    UtmCoordinate utm = new UtmCoordinate(lat, longitude > 180 ? longitude - 360 : longitude);
                                    if (utm.fromLatLng()) {
                                        // Adding 0.5 before truncating rounds non-negative values
                                        // to the nearest metre, so 5512345.6 gives 5512346.
                                        resultView.setText(String.format("UTM\nN:%07d  E:%06d  %02d%s", (int) (utm.northing + 0.5),
                                                (int) (utm.easting + 0.5), utm.zone, utm.hemisphereLetter));

                                        xValue = (int) (utm.northing + 0.5);
                                        yValue = (int) (utm.easting + 0.5);
                                        zoneValue = utm.zone;
                                        hemisphere = utm.hemisphere;

                                    }
                                }

                                // Returning here skips the highlight, which only the failure paths
                                // reach.
                                return;
                            } else {
                                invalidField = lngInput;
                            }
                        } else {
                            invalidField = lngInput;
                        }
                    }
                }

                // Each failure path ends here, whether the cause is an empty field, a lone sign,
                // unparseable text or an out-of-range value.
                highlightInvalid(invalidField);
                break;

            case R.id.wgs_Save:

                // Zero padding fixes the widths: an easting of 5 is written as "000005".
                xOutput.setText(String.format("%07d", xValue));
                zoneOutput.setText(String.format("%02d", zoneValue));
                yOutput.setText(String.format("%06d", yValue));
                // There is no break here, so Save falls through to the Exit case and saving also
                // closes the dialog.
                systemSpinner.setSelection(hemisphere);

            case R.id.wgs_Exit:
                // showDialog creates a new inner dialog each time, so this one is dismissed; the
                // keyboard is hidden first, while the dialog's window still has its token.
                hideKeyboard();
                dialog.dismiss();
                break;

        }
    }

}
