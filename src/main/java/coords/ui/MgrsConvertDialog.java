/*
 * Collects an MGRS reference in five fields, converts it through TorsaTro.parseMgrs and can copy
 * the resulting UTM values into four caller-supplied widgets. setTargets must run before Save is
 * pressed, since Save writes to those targets; showDialog builds a separate inner Dialog each time
 * and resets the converted flag. FieldWatcher instances chain the fields so that a complete entry
 * moves focus onward, and flashField signals rejected input. Convert stores the parsed result and
 * sets converted, which Save requires.
 */
package coords.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;

import torsatro.TorsaTro;

import caltaro.note_2s4.R;

public class MgrsConvertDialog extends Dialog implements View.OnClickListener 
{
	 Context context;
	 Dialog innerDialog;
	 /**
	  * wideLayout makes the dialog 90% of screenWidth wide, otherwise it gets 75%.
	  */
	 boolean wideLayout;
	 final int idleColor = Color.argb(120, 230, 230, 230);
	 /**
	  * True only after a Convert click produced a non-null result; each Convert click and each
	  * showDialog reset it.
	  */
	 boolean converted;
	 EditText zone1Input, zone2Input, squareInput, eastInput, northInput;
	 TextView resultText;
	 ImageView exitButton, saveButton, convertButton;
	 int gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
	 int 	screenWidth = 0;
	 public CoordinateResult result;
    EditText northingTarget, eastingTarget, zoneTarget;
    Spinner hemisphereTarget;
	 
	public MgrsConvertDialog(Context _context, boolean wideLayout_, int screenWidth_)
    {
            super(_context);
			context = _context;
			wideLayout = wideLayout_;
			screenWidth = screenWidth_;
   }
	
	public void setTargets(EditText n_ed, EditText e_ed, EditText zone_ed, Spinner hem_sp)
    {
	 northingTarget = n_ed;
    eastingTarget = e_ed;
    zoneTarget = zone_ed;
    hemisphereTarget = hem_sp;
    }
	
	/**
	 * Checks one field as it is typed and moves focus to next once the text reaches minLength,
	 * with step choosing the rules. The setText calls inside afterTextChanged fire this watcher
	 * again on the edited text, which the rules below allow for.
	 */
	class FieldWatcher implements TextWatcher 
	{
		final EditText current, next;
		int minLength, step;
	    public FieldWatcher(int st, int min, EditText cur, EditText nxt)
	    {
	    	minLength = min;
	    	step = st;
	    	current = cur;
	    	next = nxt;
	    }
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	    public void onTextChanged(CharSequence s, int start, int before, int count) {}
	    public void afterTextChanged(Editable s) 
	    { 
	    	 
	    	try
	    	{
	    	int zoneNum = 0;
	    	switch(step)
	    	{
	    	case 1:
	    		// Step 1, the zone number: at two digits, "61" or "00" flash the field and are cut
	    		// back to "6" or "0", and the re-run on that shorter text stops at this length
	    		// check; non-numeric text only flashes.
	    		if (s.toString().length() < minLength) return;
	    		try
	    		{
	    		zoneNum = Integer.parseInt(s.toString());
		    		if (zoneNum > 60 || s.toString().equals("00"))
		    		{
		    			flashField( current);
		    		    current.setText( current.getText().toString().substring(0,  minLength -1));
		    		    current.setSelection(current.getText().length()); 
		    			return;
		    		}
	    		}
	    		catch(Exception ex) 
	    		{
					flashField( current);
	    		   return;
	    		}
	    		next.requestFocus();
	    		return;
	    	case 2:
	    		if (s.toString().length() < minLength) return;
	    		try
	    		{
	    		if (s.toString().toUpperCase().contains("A")  || s.toString().toUpperCase().contains("B") || 
	    				 s.toString().toUpperCase().contains("I") || s.toString().toUpperCase().contains("O")) 
    			{
					flashField( current);
	    			 current.setText("");
	    			 return;
    			}
	    		}
	    		catch(Exception ex) 
	    		{
					flashField( current);
	    		   return;
	    		}
	    		next.requestFocus();
	    		return;
	    	case 3:
	    		// Step 3 upper-cases the text and drops I, then O, one letter per pass: "oi"
	    		// becomes "O" on the first pass and "" on the re-run. Focus moves on only once
	    		// minLength characters remain.
	    		if (s.toString().toUpperCase().contains("I"))
	    		{
					flashField( current);
	    			String str = s.toString().toUpperCase();
	    			str= str.replace("I", "")	;
	    			current.setText(str);
	    			current.setSelection(current.getText().length()); 
	    			return;
	    		}
	    		if (s.toString().toUpperCase().contains("O"))
	    		{
					flashField( current);
	    			String str = s.toString().toUpperCase();
	    			str= str.replace("O", "")	;
	    			current.setText(str);
	    			current.setSelection(current.getText().length()); 
	    			return;
	    		}
	    		if (s.toString().length() < minLength) return;
					next.requestFocus();
					return;
	    	case 4:
	    		// Step 4, the easting, moves to the northing field after five characters; the
	    		// northing field itself has no watcher.
	    		if (s.toString().length() < minLength) return;
	    		next.requestFocus();
				return;
	    	}
	    	}
	    		catch(Exception ex)
	    		{
					flashField( current);
	    			return;
	    		}
	    }
	};
	 
	 public void showDialog() 
	 {
		converted = false;
		innerDialog = new Dialog(context);
		 View v;
		 innerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
 		innerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.LTGRAY));
 		innerDialog.getWindow().setGravity(gravity);
 		innerDialog.setCanceledOnTouchOutside(true);
		  
 		v = getLayoutInflater().inflate(R.layout.dialog_converting_utm_mgrs, null);
 		innerDialog.setContentView(v);
 		
 		if (wideLayout)	v.getLayoutParams().width = (int)(0.9 * screenWidth);
 		else v.getLayoutParams().width = (int)(0.75 * screenWidth);
 		
 		zone1Input = (EditText)v.findViewById(R.id.mgrs_z1);
 		zone2Input = (EditText)v.findViewById(R.id.mgrs_z2);
 		squareInput = (EditText)v.findViewById(R.id.mgrs_SquareID);
 		northInput = (EditText)v.findViewById(R.id.mgrs_N);
 		eastInput = (EditText)v.findViewById(R.id.mgrs_E);
 		resultText = (TextView)v.findViewById(R.id.mgrs_Rez);
 		
 		zone1Input.setBackgroundColor(idleColor);
 		zone2Input.setBackgroundColor(idleColor);
 		squareInput.setBackgroundColor(idleColor);
 		eastInput.setBackgroundColor(idleColor);
 		northInput.setBackgroundColor(idleColor);
 		resultText.setText("");
 		resultText.setTextColor(Color.BLUE);
		resultText.setVisibility(View.INVISIBLE);
		
		 
		 
		 exitButton = (ImageView)v.findViewById(R.id.mgrs_Exit);
		 exitButton.setOnClickListener(this);
		 convertButton = (ImageView)v.findViewById(R.id.mgrs_Convert);
		 convertButton.setOnClickListener(this);
		 saveButton = (ImageView)v.findViewById(R.id.mgrs_Save);
		 saveButton.setOnClickListener(this);

		 // Chain: zone digits (2) to letter (1) to square (2) to easting (5) to northing; the
		 // en-US IME hint steers the keyboard for the letter fields.
		 zone1Input.addTextChangedListener(new FieldWatcher( 1, 2, zone1Input, zone2Input));
		 zone2Input.addTextChangedListener(new FieldWatcher( 2, 1, zone2Input, squareInput));
		 zone2Input.setImeHintLocales(new LocaleList(new Locale("en", "US")));
		 squareInput.addTextChangedListener(new FieldWatcher(3, 2, squareInput, eastInput));
		 squareInput.setImeHintLocales(new LocaleList(new Locale("en", "US")));
		 eastInput.addTextChangedListener(new FieldWatcher( 4, 5, eastInput, northInput));
		 
		 innerDialog.show();
	 }
	 
    // briefly tints the field red, then restores the idle color
    void flashField(final EditText field)
    {
		// Both steps go through the main looper, so the method can be called from any thread; the
		// idle color returns 350 ms after the red tint is posted.
		new Handler(Looper.getMainLooper()).post(new Runnable() 
	    {
			@Override
			public void run() 
			{
			if (field!=null) field.setBackgroundColor(Color.argb(80, 255,0,0));
			}
	    });
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() 
	    {
			@Override
			public void run() 
			{
				if (field!=null) field.setBackgroundColor(idleColor);
			}
	    }, 350);
    } 
    
	 @Override
	 public void	 onClick(View v)
	 {
		 	String coords = "";
		 	switch(v.getId())
			 {
			 case R.id.mgrs_Exit:
				 innerDialog.dismiss();
				 break;
			 case R.id.mgrs_Save:
				 // Save does nothing until a successful Convert; the spinner index is
				 // result.hemisphere, so its entries must be ordered to match 0 and 1.
				 if (converted == false ) return;
		        if (result == null) return;
		        northingTarget.setText(result.northingText);
		       	eastingTarget.setText(result.eastingText);
                zoneTarget.setText(result.zoneText);
                hemisphereTarget.setSelection(result.hemisphere);
                innerDialog.dismiss();
				 break;
			 case R.id.mgrs_Convert:
				 converted = false;
				if (zone1Input.getText().toString().length() == 0) { flashField( zone1Input); return;}
				// A single zone digit returns silently, without the flash an empty field gets.
				if (zone1Input .getText().toString().length()==1) return;
				coords += zone1Input .getText().toString();
				
				if (zone2Input.getText().toString().length() <1 ) { flashField( zone2Input); return;}
				coords += zone2Input.getText().toString();
				if (squareInput.getText().toString().length() < 2 ) {flashField( squareInput); return;}
				coords += squareInput.getText().toString();
	  		  
				//Similar lenghth check
				if (eastInput.getText().toString().length() != northInput.getText().toString().length())
				{
	  		     // Of two unequal coordinate lengths, the shorter field is flashed; equal lengths,
	  		     // including both empty, pass on.
	  		     if (eastInput.getText().toString().length() < northInput.getText().toString().length())
	  		    	 {flashField( eastInput);	return;}
	  		  }
	  		  
	  		  	//Similar lenghth check
	  		  if (eastInput.getText().toString().length() != northInput.getText().toString().length())
	  		   if (northInput.getText().toString().length() < eastInput.getText().toString().length())
	  		   {
	  			 flashField(northInput);return;
	  		   }
	   		 
	  		   // Example: zone "33", letter "u", square "xp", easting "123" and northing "456"
	  		   // give "33UXP123456" after upper-casing.
	  		   coords += eastInput.getText().toString();
	  		   coords += northInput.getText().toString();	
	  		   coords = coords.toUpperCase();
	  		   
	  		   // A null result shows "Error" and leaves converted false, so Save stays blocked.
	  		   result = TorsaTro.parseMgrs(coords);
	  		   
 	  		   if (result!=null)
	  		   {
	  			   converted = true;
	  			   String txt = "UTM   E:" +result.eastingText + " " + result.zoneText + result.hemisphereText + "   N:" + result.northingText;
	  		        resultText.setText(txt);
	  		   }
	  		   else
	  		   {
	  		
	  		   		resultText.setText("Error");
	  			   }
	  		 
	  		 	resultText.setVisibility(View.VISIBLE);
				 break;
			 }
			 return;
	 }


}
