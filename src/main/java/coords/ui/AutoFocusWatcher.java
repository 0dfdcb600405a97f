/*
 * Moves input focus from the watched text field to the next one once the typed text reaches a
 * minimum length. Only afterTextChanged acts, and it runs after every edit, so focus is requested
 * again whenever the length is at or above the threshold.
 */
package coords.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class AutoFocusWatcher implements TextWatcher {

    private EditText sourceField, nextField;
    /**
     * The threshold defaults to two characters, and the three-argument constructor replaces it.
     */
    int minLength = 2;

    public AutoFocusWatcher(EditText filledField, EditText nextField) {
        this.sourceField = filledField;
        this.nextField = nextField;
    }

    public AutoFocusWatcher(EditText filledField, EditText nextField, int length) {
        this.sourceField = filledField;
        this.nextField = nextField;
        minLength = length;
    }

    @Override
    public void afterTextChanged(Editable editable) {

        try {

            // With minLength 2, typing "3" leaves focus here and "37" moves it on, and so does any
            // longer text. Any exception from requesting focus is swallowed, so the edit itself is
            // not disturbed.
            if (editable.toString().length() >= minLength) {
                nextField.requestFocus();
            }
        } catch (Exception p) {

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                    int after) {
        // un-needed but required from interface.
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                                int count) {
        // un-needed but required from interface.
    }
}
