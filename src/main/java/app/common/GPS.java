/*
 * Shows a GPS fix as geographic and SK-42 grid coordinates and passes the grid values to other
 * screens. onCreate loads the colour mode and dX/dY offsets from preferences, makes the result
 * fields read-only and gives them to a GpsLocationListener. Tapping Get checks that the GPS
 * provider is on and that a location permission is held, then registers that listener; onDestroy
 * unregisters it. The three to… methods copy the shown values into Intent extras and open the next
 * screen, but only once X, Y and zone are filled.
 */
package app.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import caltaro.anote.Fireposition;
import caltaro.note_2s4.R;

public class GPS extends Activity
{

    public double 	longitude, latitude;
    EditXY xEdit, yEdit;
    TextView addDataView,
            stateView;
    EditText geoXEdit, geoYEdit,
                xGeo42Edit, yGeo42Edit,
                nzEdit, hEdit;
    ScrollView scrollView;
    Button getButton;
    int colorMode;
    int 	pendingX,
            pendingY,
            pendingZ;
    final int refreshLimit = 60;

    int offsetX=0, offsetY=0;
    SharedPreferences  prefs = null;


    /**
     * Reads the shared preference file named by R.string.Pref_FileName; a key that was never saved
     * yields 0, so the default theme and zero offsets apply. This must run before the views are
     * coloured and the converter is built, since both read the fields it sets.
     */
    void loadPreferences()
    {
       // грузим прфисты
        prefs = getSharedPreferences(	getResources().getString(R.string.Pref_FileName),
                Context.MODE_PRIVATE);
        //---цвет программы---
        colorMode = prefs.getInt(getResources().getString(R.string.PrefColor),
                0);

        offsetX = 			prefs.getInt("dX",0);
        offsetY =			prefs.getInt("dY",0);


    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps);
        setTitle("GPS");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        scrollView = (ScrollView)findViewById(R.id.trg7_sw);

        loadPreferences();

        // The result fields are disabled so the user can read them but cannot type into them.
        xEdit = 		(EditXY) findViewById(R.id.trg7_x);xEdit.setEnabled(false);
        nzEdit =		(EditText) findViewById(R.id.trg7_nz);nzEdit.setEnabled(false);
        yEdit = 		(EditXY) findViewById(R.id.trg7_y);yEdit.setEnabled(false);
        hEdit =			(EditText) findViewById(R.id.trg7_H);hEdit.setEnabled(false);
        stateView = 	(TextView) findViewById(R.id.trg7_state);
        addDataView = 	(TextView) findViewById(R.id.trg7_AddData);addDataView.setText("");
        getButton =		(Button)findViewById(R.id.trg7_Get);

        geoXEdit =		(EditText) findViewById(R.id.trg7_geoX);geoXEdit.setEnabled(false);
        geoYEdit =		(EditText) findViewById(R.id.trg7_geoY);geoYEdit.setEnabled(false);
        xGeo42Edit =	(EditText) findViewById(R.id.trg7_Xgeo42);xGeo42Edit.setEnabled(false);
        yGeo42Edit =	(EditText) findViewById(R.id.trg7_Ygeo42);yGeo42Edit.setEnabled(false);

        // The layout may hold text, so all outputs are blanked before the first status message is
        // shown.
        clearFields();

        stateView.setText(getResources().getString(R.string.warrn1));

        // The converter gets direct references to this screen's views and writes into them itself;
        // the activity never copies values out of it.
        converter =  new GpsLocationListener(geoXEdit,geoYEdit);	       // создаем конвертер в цСК - 42
        converter.sk42LatitudeField 	= 	xGeo42Edit;
        converter.sk42LongitudeField 	= 	yGeo42Edit;
        converter.gridZoneField 	= 	nzEdit;
        converter.xField 		= 	xEdit;
        converter.yField 	= 	yEdit;
        converter.statusView 		=   this.stateView;
        // These int fields are copied by value at this moment, so changing pendingX, pendingY or
        // pendingZ later does not reach the converter; here they still hold their default of 0.
        converter.targetX 			= 	pendingX;
        converter.targetY			= 	pendingY;
        converter.targetZone		= 	pendingZ;
        converter.distanceView		= 	null;
        converter.context			= 	this;
        converter.sectorCount		= 	60;
        // The stored dX/dY offsets from preferences are passed on as the converter's offset
        // values; they are 0 when never saved.
        converter.offsetX		= 	offsetX;
        converter.offsetY		= 	offsetY;
        converter.altitudeField		=	hEdit;
        converter.courseView		= 	addDataView;


        applyTheme();






    }

    /**
     * Mode 0 gives the background and the eight coordinate fields semi-transparent colours (alpha
     * 120 of 255), and mode 1 makes the background fully transparent. Both cases then fall through
     * to the shared blue-text block below the switch.
     */
    private void applyTheme()
    {

        switch(colorMode)
        {
            case 0:
                scrollView.setBackgroundColor(Color.argb(120, 180, 180, 120));

                xEdit.setBackgroundColor(Color.argb(120, 230, 230, 230));
                nzEdit.setBackgroundColor(Color.argb(120, 230, 230, 230));
                yEdit.setBackgroundColor(Color.argb(120, 230, 230, 230));
                hEdit.setBackgroundColor(Color.argb(120, 230, 230, 230));

                geoXEdit.setBackgroundColor(Color.argb(120, 230, 230, 230));
                geoYEdit.setBackgroundColor(Color.argb(120, 230, 230, 230));
                xGeo42Edit.setBackgroundColor(Color.argb(120, 230, 230, 230));
                yGeo42Edit.setBackgroundColor(Color.argb(120, 230, 230, 230));
                break;
            case 1:
                scrollView.setBackgroundColor(Color.TRANSPARENT);
                break;
            default:
                // other themes only color the status line
                stateView.setTextColor(Color.BLUE);
                return;

        }

        // Only modes 0 and 1 reach this point, because the default case returns first.
        yGeo42Edit.setTextColor(Color.BLUE);
        xGeo42Edit.setTextColor(Color.BLUE);

        geoYEdit.setTextColor(Color.BLUE);
        geoXEdit.setTextColor(Color.BLUE);


        xEdit.setTextColor(Color.BLUE);
        nzEdit.setTextColor(Color.BLUE);
        yEdit.setTextColor(Color.BLUE);
        hEdit.setTextColor(Color.BLUE);

        stateView.setTextColor(Color.BLUE);
        stateView.setTextColor(Color.BLUE);

    }

    /**
     * No items are added, so the menu is empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }




    private GpsLocationListener converter = null;// конвертер координат gps
    private LocationManager locationManager = null;


    /**
     * Called from the layout's Get button. Every tap blanks the old readings first, so a failed
     * attempt never leaves an earlier fix on screen.
     */
    public void GetClicked(View view)
    {
        clearFields();


        // The manager is stored in a field so onDestroy can unregister the listener. It is set
        // before the provider check, so it is non-null even after a tap where GPS was off.
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        boolean isEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!isEnabled)
        {
            // If the GPS provider is off, no updates are requested and the warning stays on screen
            // until the next tap.
            stateView.setText(getResources().getString(R.string.warrn2));
            return;
        }

        // Updates start only if fine or coarse location permission is held; with neither, the
        // permission is asked for and the status line stays empty after clearFields.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            return;
        }

        // Updates are requested at intervals of at least 4000 ms and at least 2 metres of
        // movement, and they go straight to the converter.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                4000L, (float)2.0, converter);

        stateView.setText(getResources().getString(R.string.warrn3));
    }

    @Override
    protected void onDestroy()
    {
        // Updates started by GetClicked stop with the screen.
        if (locationManager != null)
            locationManager.removeUpdates(converter);
        // locationManager stays null only if Get was never tapped, so the null check skips removal
        // in that case.
        super.onDestroy();
    }

    /**
     * Besides the text views, this resets longitude and latitude to 0.0; in this class only this
     * method writes those two fields.
     */
    public void clearFields()
    {
        stateView.setText("");

        xEdit.setText("");
        nzEdit.setText("");
        yEdit.setText("");
        hEdit.setText("");

        geoXEdit.setText("");
        geoYEdit.setText("");

        xGeo42Edit.setText("");
        yGeo42Edit.setText("");

        longitude = 0.0;
        latitude = 0.0;

        addDataView.setText("");

    }

    /**
     * Opens AzSvetilo with X, zone and Y but no height. The length check runs before trim, so a
     * field holding only spaces passes the check and is then sent as an empty string.
     */
    public void toAstro(View view)
    {
        Intent it = new Intent (this,AzSvetilo.class);
        if(xEdit.getText().toString().length() >0
                && yEdit.getText().toString().length() >0
                && nzEdit.getText().toString().length() >0)
        {
            it.putExtra("X_to_Astro",xEdit.getText().toString().trim());
            it.putExtra("NZ_to_Astro",nzEdit.getText().toString().trim());
            it.putExtra("Y_to_Astro",yEdit.getText().toString().trim());
            startActivity(it);
        }
    }


    /**
     * Same guard as toAstro, but it also sends the height as H_gps, which may be empty because the
     * height is not checked.
     */
    public void toFP(View view)
    {
        Intent it = new Intent (this,Fireposition.class);
        if(xEdit.getText().toString().length() >0
                && yEdit.getText().toString().length() >0
                && nzEdit.getText().toString().length() >0)
        {
            it.putExtra("X_gps",xEdit.getText().toString().trim());
            it.putExtra("NZ_gps",nzEdit.getText().toString().trim());
            it.putExtra("Y_gps",yEdit.getText().toString().trim());
            it.putExtra("H_gps",hEdit.getText().toString().trim());
            startActivity(it);
        }
    }


    /**
     * Sends the same four extras and keys as toFP, but to KnpActivity, under the same X/Y/zone
     * guard.
     */
    public void toKNP(View view)
    {
        Intent it = new Intent (this,KnpActivity.class);
        if(xEdit.getText().toString().length() >0
                && yEdit.getText().toString().length() >0
                && nzEdit.getText().toString().length() >0)
        {
            it.putExtra("X_gps",xEdit.getText().toString().trim());
            it.putExtra("NZ_gps",nzEdit.getText().toString().trim());
            it.putExtra("Y_gps",yEdit.getText().toString().trim());
            it.putExtra("H_gps",hEdit.getText().toString().trim());
            startActivity(it);
        }
    }

}
