/*
 * Extends EditText so that after every edit the text is re-set with all but its last five
 * characters in a colour span, with the cursor kept where it was. It can also hand focus to
 * another field once enough characters are present. The watcher removes itself around `setText`,
 * because `setText` fires `afterTextChanged` again and would otherwise recurse.
 */
package app.common;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.EditText;

    public class EditXY extends EditText {
        /**
         * Count of trailing characters left uncoloured; e.g. "1234567" colours "12" and leaves
         * "34567" plain, while five characters or fewer get no span.
         */
        final int highlightLength = 5;
        // The colour of the leading part; a span keeps the typed text exactly as it is.
        final int highlightColor = 0xffff0d8a;
        /**
         * Length at which focus moves to `targetEdit`; 0 turns the hand-off off. Set through
         * `setFocusTarget`.
         */
        int focusThreshold =0;
        EditXY selfView;
        EditText targetEdit;
        TextWatcher watcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
            public void afterTextChanged(Editable s) {
                String sx="";
                String tail;
                // Read before `setText`, which can move the cursor.
                int curPos = selfView.getSelectionStart();
                selfView.removeTextChangedListener(this);
                if(s.toString().length()>highlightLength) {
                    sx=s.toString().substring(0, s.toString().length()-highlightLength);
                    tail = s.toString().substring(sx.length(),s.toString().length());
                    SpannableString coloured = new SpannableString(sx+tail);
                    coloured.setSpan(new ForegroundColorSpan(highlightColor), 0, sx.length(), 0);
                    selfView.setText(coloured) ;
                }
                else {
                    selfView.setText(s.toString());
                }

                // The cursor goes to the end when the text is empty or the saved position lies
                // past it; otherwise it is restored.
                if (s.toString().isEmpty() || curPos>s.toString().length())
                selfView.setSelection(s.toString().length());
                else{
                    selfView.setSelection(curPos);
                }
                selfView.addTextChangedListener(this);

// Fires on every edit while the length is at or above the threshold, not only when it first
// reaches it.
if(targetEdit!=null && focusThreshold >0 &&  focusThreshold <=s.toString().length())
targetEdit.requestFocus();
            }
        };

        public EditXY(Context context, AttributeSet attrs){
            super(context, attrs);
            selfView=this;
            selfView.addTextChangedListener(watcher);
        }

        public void setFocusTarget(int length, EditText editText){
            this.focusThreshold = length;
            this.targetEdit=editText;
        }
    }
