package app.navmap;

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
import android.widget.TextView;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;

import caltaro.note_2s4.R;

/**
 * Dialog that takes a typed WGS84 latitude/longitude and moves the offline map there. Like
 * coords.ui.WgsConvertDialog it shows a separate inner Dialog, not itself.
 */
public class MapPointDialog extends Dialog implements android.view.View.OnClickListener {

    ImageView exitButton, saveButton, convertButton;
    EditText latInput;
    EditText lngInput;
    TextView resultView;
    Dialog dialog;
    Context context;
    final int overlayColor = Color.argb(120, 230, 230, 230);
    boolean portrait;
    int screenWidth;
    MapView mapView;
    MapController mapController;

    public MapPointDialog(Context context, boolean portrait, int screenWidth) {
        super(context);
        this.context = context;
        this.portrait = portrait;
        this.screenWidth = screenWidth;
    }

    public void attachMap(MapView view, MapController controller) {
        mapView = view;
        mapController = controller;
    }

    void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
    }

    public void open() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.LTGRAY));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(true);

        View view = getLayoutInflater().inflate(R.layout.dialog_wgs_to_krd, null);
        dialog.setContentView(view);
        if (portrait) {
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
     * Flashes the field red on the main thread, then restores the normal background after 350 ms.
     */
    void highlightInvalid(final EditText target) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.setBackgroundColor(Color.argb(80, 255, 0, 0));
            }
        });
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                target.setBackgroundColor(overlayColor);
            }
        }, 350);
    }

    // Centres the map on the typed point; false (and the bad field flashed) when a field is wrong
    boolean moveMap() {
        resultView.setText("");
        String latText = latInput.getText().toString().trim();
        String lngText = lngInput.getText().toString().trim();
        EditText invalidField = latInput;
        if (!latText.isEmpty() && !latText.equals("-") && !latText.equals("+")) {
            double lat = Double.parseDouble(latText);
            if (lat <= 90 && lat >= -90) {
                invalidField = lngInput;
                if (!lngText.isEmpty() && !lngText.equals("-") && !lngText.equals("+")) {
                    double lng = Double.parseDouble(lngText);
                    if (lng <= 180 && lng >= -180) {
                        mapController.setCenter(new GeoPoint(lat, lng));
                        mapView.invalidate();
                        resultView.setText(String.format("WGS84\n%s:%06f   %s:%06f", context.getString(R.string.Lat), lat,
                                context.getString(R.string.Lng), lng));
                        return true;
                    }
                }
            }
        }
        highlightInvalid(invalidField);
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wgs_Convert:
                moveMap();
                break;
            case R.id.wgs_Save:
                if (!moveMap()) {
                    break;
                }
            case R.id.wgs_Exit:
                dialog.hide();
                hideKeyboard();
                break;
        }
    }
}
