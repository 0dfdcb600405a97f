/*
 * Estimates the distance to an object of known height from the angle it spans in mils, on a scale
 * of 6000 or 6400 mils per circle. showDialog builds a separate inner Dialog holding two inputs
 * and Clear, Back and Calc buttons. Calc validates the inputs, shows the computed range in the
 * dialog and also copies it into the outputView given to the constructor.
 */
package coords.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.TextFieldUtils;
import caltaro.anote.MainActivity;
import caltaro.note_2s4.R;

public class OpticRangeDialog extends Dialog implements View.OnClickListener 
{
	 Context context;
	 Dialog dialog;
	 TextView outputView;
	 int idleColor = Color.argb(120, 230, 230, 230);
	 EditText milsInput, heightInput;
	 TextView resultText;
	 int 	gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
	 int 	screenWidth = 0,  screenHeight = 0, referenceSize;
	 
	 public OpticRangeDialog(Context _context, int scrW, int scrH, TextView _outputView, int refSize)
    {
            super(_context);
			context = _context;
			outputView = _outputView;
			screenWidth = scrW;
			screenHeight = scrH;
			referenceSize = refSize;
			// Any reference size other than 60 or 64 falls back to 60.
			if (!(referenceSize == 60 || referenceSize == 64 )) referenceSize = 60;
    }
	
	 public void showDialog() 
	 {
		 int left= (int) (screenWidth * 0.05), top = (int) (screenWidth * 0.05);
 		 dialog = new Dialog(context);
		 View v;
		 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 dialog.getWindow().setBackgroundDrawable(new ColorDrawable(MainActivity.accentColor));
 		 dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.LTGRAY));
 		 dialog.getWindow().setGravity(gravity);
 		 dialog.setCanceledOnTouchOutside(true);
		  
 		 v = getLayoutInflater().inflate(R.layout.content_range_by_optic, null);
 		 dialog.setContentView(v);
 		
 		((ImageView)v.findViewById(R.id.WGT_img)).setImageResource(R.mipmap.sight);
 		((ImageView)v.findViewById(R.id.WGT_img)).setAlpha((float)0.66);
 		
 		((ImageView)v.findViewById(R.id.WGT_Clear)).setOnClickListener(this);
 		((ImageView)v.findViewById(R.id.WGT_Clear)).setImageResource(R.mipmap.clear_black);
 		
 		((ImageView)v.findViewById(R.id.WGT_Back)).setOnClickListener(this);
 		((ImageView)v.findViewById(R.id.WGT_Back)).setImageResource(R.drawable.my_cancel);
 		
 		((ImageView)v.findViewById(R.id.WGT_Calc)).setOnClickListener(this);
 		((ImageView)v.findViewById(R.id.WGT_Calc)).setImageResource(R.mipmap.convert);
 		
 		milsInput = ((EditText)v.findViewById(R.id.WGT_mils));
 		heightInput = ((EditText)v.findViewById(R.id.WGT_H));
 		
 		milsInput.setBackgroundColor(idleColor);
 		heightInput.setBackgroundColor(idleColor);
 		
 		resultText = ((TextView)v.findViewById(R.id.WGT_res));
 		
 		resultText.setTextColor(Color.BLUE);
 		
 		TextView lab = (TextView)v.findViewById(R.id.WGT_Label);
 		lab.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf"));
 		// Padding is derived from screenWidth: at 1080 px, left = top = 54, giving 108 px sideways
 		// and 18 px above and below.
 		lab.setPadding(left*2,top/3,left*2,top/3);
 		lab.setTextColor(Color.DKGRAY);
 		 
 		 
 		dialog.show();
	 }
	 
  
	 @Override
	 public void	 onClick(View v)
	 {
		 double coef=0;
		 double mils=0, height=0;
		 double res=0;
		 switch(v.getId())
		 {
		 case R.id.WGT_Clear:
			 milsInput.setText("");
			 heightInput.setText("");
			 resultText.setText("");
			 break;
		 case R.id.WGT_Back:
			 dialog.dismiss();
		 	 break;
		 case R.id.WGT_Calc:
     			// The result is cleared first, so a rejected input leaves it empty while
     			// outputView keeps its previous value.
     			resultText.setText(""); 
    			EditText wrongParam = milsInput;
    			// Empty text or text starting with "." is rejected before parsing; each rejection
    			// highlights the offending field through TextFieldUtils with the idle color and
    			// stops.
    			if (milsInput.getText().toString().trim().isEmpty() || milsInput.getText().toString().trim().startsWith(".")) {TextFieldUtils.highlightField(wrongParam, idleColor); return;}
    			wrongParam = heightInput;
    			if (heightInput.getText().toString().trim().isEmpty() || heightInput.getText().toString().trim().startsWith(".")) {TextFieldUtils.highlightField(wrongParam,idleColor); return;}
    			mils = Double.parseDouble(milsInput.getText().toString().trim());
    			height = Double.parseDouble(heightInput.getText().toString().trim());
    			wrongParam = milsInput;
    			// Mils below 0.02 and heights below 0.01 are rejected the same way.
    			if (mils < 0.02) {TextFieldUtils.highlightField(wrongParam,idleColor); return;}
    		 
    			wrongParam = heightInput;
    			if (height < 0.01) {TextFieldUtils.highlightField(wrongParam,idleColor); return;}
    		 
    			// a full circle holds referenceSize * 100 mils
    			coef = 2.0 * Math.PI;
    			// The mils become radians as 2π·mils/(referenceSize·100), and range = height /
    			// tan(angle). Example with 60: 10 mils and height 2 give 2π·10/6000 ≈ 0.010472
    			// rad, tan ≈ 0.010472, range ≈ 190.98.
    			res = height / Math.tan(coef * mils / (referenceSize * 100)); 
    				// Adding 0.5 before the int cast rounds the positive range to the nearest
    				// whole number, so 190.98 shows as 191.
    				resultText.setText(String.format("%d", (int)(res + 0.5)));
        		 
    			outputView.setText(resultText.getText().toString());
    			break;
		 }
	 }

	
}
