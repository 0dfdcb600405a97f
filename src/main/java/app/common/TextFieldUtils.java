/*
 * Helpers for EditText input. highlightField briefly flashes a field red, and AutoAdvanceWatcher
 * moves focus on once a field is full.
 */
package app.common;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class TextFieldUtils {



    /**
     * Sets a translucent red background. 200 ms later, on the main thread, it focuses the field
     * and restores defaultColor, which must be a color value because it goes to
     * setBackgroundColor.
     */
    public static void highlightField(final EditText field, int defaultColor) {

        field.setBackgroundColor(Color.argb(120, 250, 0, 0));

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                field.requestFocus();
                field.setBackgroundColor(defaultColor);
            }
        }, 200);
    }

    /**
     * Attach this to currentField. When its text reaches maxLength characters, focus moves to
     * nextField.
     */
    public static class AutoAdvanceWatcher implements TextWatcher {

        private EditText currentField;
        private EditText nextField;

        int maxLength;

        public AutoAdvanceWatcher(EditText currentField, EditText nextField, int maxLength) {

            this.currentField = currentField;
            this.nextField = nextField;
            this.maxLength = maxLength;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {

                // A maxLength of 0 or less turns advancing off. Any exception, such as one from a
                // null nextField, is swallowed so typing can go on.
                if (maxLength > 0) {
                    if (s.toString().length() >= this.maxLength)
                        nextField.requestFocus();
                }
            } catch (Exception ex) {
            }
        }
    }

}
