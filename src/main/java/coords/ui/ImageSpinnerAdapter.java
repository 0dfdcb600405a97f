/*
 * Supplies spinner rows in one of two modes chosen by the constructor. In icon mode each row shows
 * a drawable from the values list, captioned by position when the device locale is Russian. In
 * colour mode each row's background is filled from the static colors array and the image and text
 * are hidden. getView and getDropDownView both build rows through createView, and getCount follows
 * the same mode flag.
 */
package coords.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import caltaro.note_2s4.R;

public class ImageSpinnerAdapter extends ArrayAdapter<Integer> {
    ArrayList<Integer> icons;
    Context context;
    LayoutInflater inflater;
    /**
     * colors is static, so the colour-mode constructor replaces the array for every instance of
     * this adapter.
     */
    public static int[] colors;
    boolean useColors = false;

    /**
     * Captions are indexed by spinner position. Position 0 gets an empty caption, and positions
     * past the end get empty text.
     */
    private String[] unitNames = new String[]{"", "кнп", "бмп", "батр", "танк", "сао", "рсзо", "мин."};

    public ImageSpinnerAdapter(Context context, int textViewId, ArrayList<Integer> values) {
        super(context, textViewId, values);
        icons = values;
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        useColors = false;

    }

    public ImageSpinnerAdapter(Context context, int textViewId, int[] data, boolean isSymbols) {
        // No list is passed to ArrayAdapter here, so its own data stays empty and getCount
        // supplies the row count from colors instead.
        super(context, textViewId);
        colors = data;
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        useColors = isSymbols;
    }

    public View createView(int position, View recycledView, ViewGroup parent) {

        View view;
        // A new row is inflated on every call; recycledView is not reused.
        view = inflater.inflate(R.layout.img_spinner_item, parent, false);

        ImageView imgIcon = (ImageView) view
                .findViewById(R.id.image_ImgSpinner);
        TextView subText = (TextView) view.findViewById(R.id.txt_ImgSpinner);

        if (!useColors) {
            imgIcon.setImageResource(icons.get(position));
            // Resources.getSystem() gives the device-wide configuration rather than the app's own
            // resources.
            Locale locale = Resources.getSystem().getConfiguration().locale;
            // The first two characters of the locale string are compared, so "ru_RU" gives "ru"
            // and matches.
            boolean ruLang = locale.toString().substring(0, 2).equals("ru");
            if (ruLang && position < unitNames.length) {
                subText.setText(unitNames[position]);
            } else {
                subText.setText("");
            }
        } else {
            // A position past the end of colors keeps the layout's default background.
            if (position < colors.length) {
                view.findViewById(R.id.cnt_ImgSpinner).setBackgroundColor(colors[position]);
            }
            imgIcon.setVisibility(View.INVISIBLE);
            subText.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    @Override
    public int getCount() {

        // In colour mode the count is the length of the static array; in icon mode it is the size
        // of the list given to the first constructor.
        return useColors ? colors.length : icons.size();
    }

    @Override
    public View getDropDownView(int position, View recycledView, ViewGroup parent) {
        return createView(position, recycledView, parent);
    }

    @Override
    public View getView(int position, View recycledView, ViewGroup parent) {
        return createView(position, recycledView, parent);
    }
}
