/*
 * Renders a text string into a marker label bitmap with the map utilities' IconGenerator,
 * colouring it from the MainTrg.markerColors table by index.
 */
package coords.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.maps.android.ui.IconGenerator;

import app.common.MainTrg;

public class LabelBitmapMaker {

    Context context;
    String text;
    int backgroundColor, textColor;

    public LabelBitmapMaker(Context context, String text, int color) {

        this.context = context;
        this.text = text;
        textColor = Color.WHITE;
        // An index past the end of the table falls back to red, and createBitmap treats red as
        // "keep the default style".
        backgroundColor = color < MainTrg.markerColors.length ? MainTrg.markerColors[color] : Color.RED;

    }

    public Bitmap createBitmap() {

        IconGenerator labelMaker = new IconGenerator(context);
        labelMaker.setStyle(IconGenerator.STYLE_RED);
        // Red means the IconGenerator's own style colour is kept rather than overridden.
        if (backgroundColor != Color.RED) {
            labelMaker.setColor(backgroundColor);
        }
        return labelMaker.makeIcon(text);
    }
}
