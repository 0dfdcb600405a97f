/*
 * Reuses the inherited WGS84 entry dialog to move an osmdroid map. attachMap must supply the view
 * and controller before a valid point is entered, because moveMap uses both. open shows the
 * dialog, and the Convert and Save buttons call moveMap, which checks the latitude and then the
 * longitude before centring the map.
 */
package app.navmap;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;

import caltaro.note_2s4.R;
import coords.ui.WgsConvertDialog;

/**
 * Dialog that takes a typed WGS84 latitude/longitude and moves the offline map there: the
 * coords.ui.WgsConvertDialog window, whose buttons centre the map instead of converting.
 */
public class MapPointDialog extends WgsConvertDialog {

    MapView mapView;
    MapController mapController;

    public MapPointDialog(Context context, boolean portrait, int screenWidth) {
        super(context, portrait, screenWidth);
    }

    public void attachMap(MapView view, MapController controller) {
        mapView = view;
        mapController = controller;
    }

    public void open() {
        showDialog();
    }

    // Centres the map on the typed point; false (and the bad field flashed) when a field is wrong
    // or does not parse
    boolean moveMap() {
        resultView.setText("");
        String latText = latInput.getText().toString().trim();
        String lngText = lngInput.getText().toString().trim();
        // The field to flash starts as latitude and only becomes longitude once the latitude
        // parses within range, so the first bad field is the one highlighted.
        EditText invalidField = latInput;
        if (!latText.isEmpty() && !latText.equals("-") && !latText.equals("+")) {
            // NaN fails both range comparisons, so text that does not parse falls through to the
            // error path; a lone sign is rejected before parsing.
            double lat = Double.NaN;
            try {
                lat = Double.parseDouble(latText);
            } catch (NumberFormatException e) {
            }
            if (lat <= 90 && lat >= -90) {
                invalidField = lngInput;
                if (!lngText.isEmpty() && !lngText.equals("-") && !lngText.equals("+")) {
                    double lng = Double.NaN;
                    try {
                        lng = Double.parseDouble(lngText);
                    } catch (NumberFormatException e) {
                    }
                    if (lng <= 180 && lng >= -180) {
                        mapController.setCenter(new GeoPoint(lat, lng));
                        mapView.invalidate();
                        // Shows six decimals, e.g. 48.5 and 35 appear as 48.500000 and 35.000000
                        // after the two labels.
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
                // Save falls through to Exit only when moveMap succeeded; on failure the dialog
                // stays open with the bad field flashed.
                if (!moveMap()) {
                    break;
                }
            case R.id.wgs_Exit:
                hideKeyboard();
                dialog.dismiss();
                break;
        }
    }
}
