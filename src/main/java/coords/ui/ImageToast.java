/*
 * Shows a short toast built from a custom layout, with the message in black beside an icon picked
 * by a numeric type code. The constructor only stores its arguments. Each showToast call inflates,
 * fills and shows a new view, so one instance can be shown more than once.
 */
package coords.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import caltaro.note_2s4.R;

public class ImageToast {
    ImageView icon;
    int iconType;
    Context context;
    View toastView;
    LayoutInflater inflater;
    ViewGroup parent;
    String message;
    TextView messageView;

    public ImageToast(Context context, ViewGroup parent, String message, int iconType) {
        this.iconType = iconType;
        this.context = context;
        this.parent = parent;
        this.message = message;
    }

    public void showToast() {
        // The inflater is fetched on each call from the stored context, so the view is built only
        // when the toast is actually shown.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent only supplies layout parameters: the layout is not attached to it, so the
        // toast gets the layout itself, which has no parent yet.
        toastView = inflater.inflate(R.layout.toast_image, parent, false);
        messageView = (TextView) toastView.findViewById(R.id.text_in_toast);
        messageView.setText(message);
        messageView.setTextColor(Color.BLACK);
        icon = (ImageView) toastView.findViewById(R.id.imageInToast);
        int iconId;
        // Codes 1 to 8 each map to one drawable. Any other value, including 0 or a negative
        // number, falls back to the launcher icon.
        switch (iconType) {
            case 1:
                iconId = R.drawable.my_add;
                break;
            case 2:
                iconId = R.drawable.my_edit;
                break;
            case 3:
                iconId = R.drawable.my_error;
                break;
            case 4:
                iconId = R.drawable.my_folder;
                break;
            case 5:
                iconId = R.drawable.my_help;
                break;
            case 6:
                iconId = R.drawable.my_save;
                break;
            case 7:
                iconId = R.drawable.my_setting;
                break;
            case 8:
                iconId = R.drawable.my_delete;
                break;
            default:
                iconId = R.drawable.ic_launcher;
                break;
        }

        icon.setImageResource(iconId);
        ((LinearLayout) toastView.findViewById(R.id.ImgToast)).setBackgroundColor(Color.argb(220,240,240,240));

        // The toast is created from the application context, and setView replaces the default
        // toast layout with the inflated one.
        Toast sampleToast = new Toast(context.getApplicationContext());
        sampleToast.setDuration(Toast.LENGTH_SHORT);
        sampleToast.setView(toastView);
        sampleToast.show();
    }
}
