/*
 * Gathers polar measurements (distance, direction, vertical angle) taken from an observation point
 * chosen in a spinner, and turns them into group results shown in six output fields. onCreate
 * creates the lists and the list adapter, and loads the saved points and settings from
 * SharedPreferences. The entry dialog passes each measurement through validateAndAdd into
 * addEntry, which appends to six parallel lists; BtDelClicked removes ticked rows from all six.
 * onCalculate feeds each entry through one reused PolarPoint, collects its x, zone, y and
 * altitude, and hands those lists to GroupTargetCalculator. onWrite forwards the resulting texts
 * to MainTrg.
 */
package app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import coords.ui.AutoFocusWatcher;
import coords.ui.PolarPoint;

import caltaro.anote.MainActivity;
import caltaro.note_2s4.R;

/**
 * The activity is itself the item listener of the observation-point spinner, registered in
 * loadKnpList, so onItemSelected below receives that spinner's selections; every handler assumes
 * onCreate has already found the views and created the lists and adapter.
 */
public class Dif_FGC extends Activity implements OnItemSelectedListener  {
	/**
	 * The five dialog fields after inputG are created again on each showInputDialog call; addEntry
	 * reads them directly, so they must still refer to the dialog that produced the entry being
	 * added.
	 */
	EditText inputNz,inputH,inputF,inputG,dirDegreesInput,dirMinutesInput,distanceInput,ugmDegreesInput,ugmMinutesInput;
	EditXY inputX,inputY;
    Spinner hemiSpinner;
    /**
     * coordSystem, unitSystem, azimuthLimit, colorMode and firePointId are all set in loadKnpList
     * and read later by validation, colour setup, the hemisphere spinner and the calculation.
     */
    int screenWidth,screenHeight,coordSystem,unitSystem,azimuthLimit,firePointId,colorMode;
    boolean portrait;
	ListView listView;  
	/**
	 * Shows the coordinate-system label and the angle-unit label chosen in loadKnpList.
	 */
	TextView ringText;
	Button calcButton;
	Spinner knpSpinner;
	LinearLayout listLayout;
    SharedPreferences prefs=null;
    /**
     * Passed to SummaryListAdapter as its starting row capacity; rows beyond it are handled in
     * addEntry.
     */
    int listCapacity=25;
    // списки
    ArrayList<String> distanceLines=null; // строки исходных данных (дальность) 
    ArrayList<String> directionLines=null; // строки исходных данных (направление)
    ArrayList<String> ugmLines=null; // строки исходных данных (угол места)
    /**
     * Directions are packed as degrees*100+minutes, so 12-34 is stored as 1234; vertical angles
     * use the same packing with the sign applied to both parts.
     */
    ArrayList<Integer> directions=null; // введенные направления
    ArrayList<Integer> distances=null; // введенные дальности   
    ArrayList<Integer> ugmValues=null; // введенные углы места     
    // listview adapter 
    SummaryListAdapter adapter=null;
    // данные о базовых пунктах 
    ArrayList<String> knpNames=null;
    /**
     * These per-point lists are offset by one from knpNames, whose index 0 holds the placeholder
     * prompt, so spinner position p reads index p-1 here.
     */
    ArrayList<String> knpXs=null;
    ArrayList<String> knpYs=null;
    ArrayList<String> knpZs=null;
    ArrayList<String> knpHeights=null;
    ArrayList<Integer> knpHemis=null;  
 
    //-------------------------------------------------------------------------
    private void readScreenSize(){
    	// читает размеры экрана ( в пикселях) 
        Point size=new Point();
        // getSize fills the Point in pixels; onCreate compares width with height to choose between
        // portrait and landscape field widths.
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth=size.x;
        screenHeight=size.y;
    }
    //-------------------------------------------------------------------------
    private void initLists(){
    	// очищает списки
    	distanceLines=new ArrayList<String>();
    	directionLines=new ArrayList<String>();
    	ugmLines=new ArrayList<String>();
        ugmValues=new ArrayList<Integer>();        
        directions=new ArrayList<Integer>();
        distances=new ArrayList<Integer>();        
        // списки для данных по КНП      
        knpNames=new ArrayList<String>();
        knpXs=new ArrayList<String>();
        knpZs=new ArrayList<String>();
        knpYs=new ArrayList<String>();
        knpHeights=new ArrayList<String>();
        //
        distanceLines.clear();
        directionLines.clear();
        ugmLines.clear();
        ugmValues.clear();
        directions.clear();
        distances.clear();
        // списки для данных по КНП               
        knpNames.clear();
        knpXs.clear();
        knpZs.clear();
        knpYs.clear();
        knpHeights.clear();
        // knpHemis is created with the other per-point lists and filled alongside them in
        // loadKnpList.
        knpHemis=new ArrayList<Integer>();
        knpHemis.clear();       
    }    
    //-------------------------------------------------------------------------
    private void applyColorScheme(){
    	// устанавливает цвета элементов экрана в соответствии с настройками
    	switch(colorMode){
    	case 1:{
    		// черные цифры на фоне экрана
    		listLayout.setBackgroundColor(Color.TRANSPARENT);
    		inputH.setTextColor(Color.BLACK);
			inputX.setTextColor(Color.BLACK);
			inputY.setTextColor(Color.BLACK);
			inputNz.setTextColor(Color.BLACK);
			inputF.setTextColor(Color.BLACK);
			inputG.setTextColor(Color.BLACK);			
    	}
    	break;
    	case 0:{
            // светлые поля и синие цифры
            listLayout.setBackgroundColor(Color.argb(120,180,180,120));
            inputX.setBackgroundColor(Color.argb(120,230,230,230));
            inputY.setBackgroundColor(Color.argb(120,230,230,230));
            inputNz.setBackgroundColor(Color.argb(120,230,230,230));
            listView.setBackgroundColor(Color.argb(121,180,180,120));
            inputH.setBackgroundColor(Color.argb(120,230,230,230));
    		inputF.setBackgroundColor(Color.argb(120,230,230,230));
    		inputG.setBackgroundColor(Color.argb(120,230,230,230));
    		inputH.setTextColor(Color.BLUE);
			inputX.setTextColor(Color.BLUE);
			inputY.setTextColor(Color.BLUE);
			inputNz.setTextColor(Color.BLUE);
			inputF.setTextColor(Color.BLUE);
			inputG.setTextColor(Color.BLUE);			
    	}
    	break;
    	}
    	// серые кольца
        ringText.setTextColor(Color.GRAY);
    }
    //-------------------------------------------------------------------------
    public void BtDelClicked(View view){
      // удаляет из списка выбранные записи
      int nRowCount = listView.getCount();
      if(nRowCount<1)return;
      boolean flag_del=false;
      // Walks backwards so removing row i does not shift rows that are still to be checked. For
      // example, with rows 0 to 3 and rows 1 and 2 ticked, row 2 goes first and then row 1,
      // leaving the old rows 0 and 3.
      for (int i = nRowCount - 1; i >= 0; i--) {
          // A value of 1 in adapter.checked marks a ticked row; that same index is removed from
          // all six lists to keep them aligned.
          if(adapter.checked.get(i) ==1) {
        	  distanceLines.remove(i);
        	  directionLines.remove(i);
        	  ugmLines.remove(i);
              directions.remove(i);
              distances.remove(i);
              ugmValues.remove(i);
              flag_del=true;
          }   
      }
          // показываем все изменения в списке             
      if(flag_del){
    	  // The adapter is notified only when something was removed, then its check state is
    	  // reset.
    	  adapter.notifyDataSetChanged();
    	  adapter.resetSelection();
          //  убираем с экрана все выделения записей 
          for (int i=0;i<listView.getChildCount();i++) {
    		 View cur_item= listView.getChildAt(i);     		 
    		 CheckBox cur_CheckBox = (CheckBox) cur_item.findViewById(R.id.lv_chBox);
    		 if (cur_CheckBox.isChecked())cur_CheckBox.setChecked(false);     		                
           }         
    }         	
    }
    //-------------------------------------------------------------------------
    public void FGC_pgz(View view){
    	// Opens the entry dialog; a measurement is stored only when the dialog's Write button
    	// passes validateAndAdd.
    	showInputDialog(0);
    }
    //-------------------------------------------------------------------------
    final boolean validateAndAdd(final EditText distanceInput,final EditText dirDegreesInput,final EditText dirMinutesInput,final EditText ugmDegreesInput,final EditText ugmMinutesInput){
    	// проверяет введенные данные на корректность, если ошибок нет - добавляет запись в список,
    	// и возвращает true, если возникли ошибки - показывает сообщение и возвращает false 
      Context context = getApplicationContext();
      String msg;
      int sign_value=1;
   	  // The distance field accepts only up to five digits, so once it is non-empty parseInt gets a
   	  // plain number.
   	  if(distanceInput.getText().toString().trim().length()==0){
   		msg = getResources().getString(R.string.SelectD);
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
   		return false;
   	  } 
   	  int dist=Integer.parseInt(distanceInput.getText().toString().trim());
   	  int ugmMinutes=0;
   	  if(ugmMinutesInput.getText().toString().trim().length()==0){
   		  // Blank vertical-angle minutes become 00 in the field and 0 in the value.
   		  ugmMinutesInput.setText("00");
   	  }else{
   		  ugmMinutes=Integer.parseInt(ugmMinutesInput.getText().toString().trim());
   	  }      		     		     		  
   	  // Pads single digits so the field, which addEntry copies into the label, shows 05 rather
   	  // than 5.
   	  if(ugmMinutes<10)ugmMinutesInput.setText(String.format("%02d", ugmMinutes));
   	  String ugm_str=ugmDegreesInput.getText().toString().trim();
   	  if(ugm_str.isEmpty()){
   		   ugmDegreesInput.setText("0");
   		   ugm_str="0";
   	  }
   	  // A leading minus makes both degrees and minutes negative. A lone "-" is read as -0, but the
   	  // field text stays "-", and addEntry then shows it as -00.
   	  if(ugm_str.startsWith("-")){
   		   sign_value=-1;   		   
   		   ugm_str=ugm_str.replace("-", "");
   		   if(ugm_str.isEmpty())ugm_str="0";
   	  }
   	  // Example: degrees "-1" and minutes "05" give sign -1 and ugm = 1*100*(-1) + 5*(-1) = -105.
   	  int ugm=(Integer.parseInt(ugm_str)*100*sign_value+ugmMinutes*sign_value);
   	  int directionDegree=0;
   	  int directionMinute=0;
   	  if(dirDegreesInput.getText().toString().trim().length()==0){
   		  dirDegreesInput.setText("00");
   		  directionDegree=0;
   	  }else{
   		  directionDegree=Integer.parseInt(dirDegreesInput.getText().toString().trim());
   		  // With the 6000 setting azimuthLimit is 60, so a degree part of 60 or more is refused;
   		  // with the 6400 setting the bound is 64. Focus goes back to the degree field.
   		  if(directionDegree>=azimuthLimit){
   			msg = getResources().getString(R.string.SelectAzimut);
            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.show();
            dirDegreesInput.requestFocus();
            return false;
   		  }
   	  }	        	   
   	  if(directionDegree<10)dirDegreesInput.setText(String.format("%02d", directionDegree));
   	  if(dirMinutesInput.getText().toString().trim().length()==0){
   		  // Blank minutes are refused when degrees are blank (already rewritten to 00) or zero, so
   		  // an empty direction cannot be stored; typing minutes 00 explicitly is accepted.
   		  if(directionDegree==0){
   			msg = getResources().getString(R.string.SelectAzimut);
            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.show();
            return false;
   		  }; 
   		  dirMinutesInput.setText("00");
   		  directionMinute=0;
   	  }else{
   		 directionMinute=Integer.parseInt(dirMinutesInput.getText().toString().trim());   		 
   	  }	        	   
   	  if(directionMinute<10)dirMinutesInput.setText(String.format("%02d", directionMinute));
   	  // Example: 12 and 34 pack to 1234; addEntry then receives the distance, this packed
   	  // direction and the packed vertical angle.
   	  int ugd=directionDegree*100+directionMinute;
   	  addEntry(dist,ugd,ugm);
   	  return true;
    }
    //-------------------------------------------------------------------------
    void showInputDialog(int i) {  
    	// создает диалог ввода данных о цели
        AlertDialog.Builder alert = new AlertDialog.Builder(Dif_FGC.this);
        // The title shows the spinner's current entry, which may still be the placeholder at
        // position 0.
        alert.setTitle(getResources().getString(R.string.meas_from)+":  "+knpSpinner.getSelectedItem().toString());
        // This gets the parent view
        LinearLayout parentLayout = new LinearLayout(this);
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        
        Point P=new Point();
        getWindowManager().getDefaultDisplay().getSize(P);
        int screenWidth=P.x;
        // Example: a 1080 px wide screen gives 432 px for each label and 162 px for each two-digit
        // field; the distance field below gets 25%, or 270 px.
        int failWidth=(int) (0.4*screenWidth);
        int direWidth=(int) (screenWidth*0.15);
  
        LinearLayout layout1 = new LinearLayout(this);
        layout1.setOrientation(LinearLayout.HORIZONTAL);
        
        TextView t1 = new TextView(this);
        t1.setText(getResources().getString(R.string.direction));
        t1.setWidth(failWidth);
        t1.setGravity(Gravity.CENTER);
          
        TextView re = new TextView(this);
        re.setText(" - ");
        		
        dirDegreesInput = new EditText(this);    	  		 
        dirDegreesInput.setInputType(InputType.TYPE_CLASS_NUMBER);
	  	InputFilter[] FilterArray = new InputFilter[1]; 
	  	FilterArray[0] = new InputFilter.LengthFilter(2); 		  	 
	  	dirDegreesInput.setFilters(FilterArray); 
	  	dirDegreesInput.setBackgroundColor(Color.rgb(245, 255, 255));
		dirDegreesInput.setWidth(direWidth);
		dirDegreesInput.setGravity(Gravity.CENTER);
	  	 
	    dirMinutesInput = new EditText(this);    	  		 
		dirMinutesInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		InputFilter[] FilterArray2 = new InputFilter[1]; 
		FilterArray2[0] = new InputFilter.LengthFilter(2); 		  	 
		dirMinutesInput.setFilters(FilterArray2); 
		dirMinutesInput.setBackgroundColor(Color.rgb(245, 255, 255));
		dirMinutesInput.setWidth(direWidth);
		dirMinutesInput.setGravity(Gravity.CENTER);
	    
	    layout1.addView(t1);
	    layout1.addView(dirDegreesInput);
	    layout1.addView(re);
	    layout1.addView(dirMinutesInput);
	    //------------------------------------
        LinearLayout layout2 = new LinearLayout(this);
        layout2.setOrientation(LinearLayout.HORIZONTAL);
        
        TextView re2 = new TextView(this);
        re2.setText(" - ");
        TextView t3 = new TextView(this);
        t3.setText(getResources().getString(R.string.lab_UM));
        t3.setWidth(failWidth);
        t3.setGravity(Gravity.CENTER);
	    //	    
        ugmDegreesInput = new EditText(this);    	  		 
	    // Only this field allows a sign, so the vertical angle can be entered as negative; the
	    // other fields take plain digits.
	    ugmDegreesInput.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED);
	  	InputFilter[] FilterArray5 = new InputFilter[1]; 
	  	FilterArray5[0] = new InputFilter.LengthFilter(2);		  	 
	  	ugmDegreesInput.setFilters(FilterArray5); 
	  	ugmDegreesInput.setBackgroundColor(Color.rgb(245, 255, 255));
	  	ugmDegreesInput.setWidth(direWidth);
	  	ugmDegreesInput.setGravity(Gravity.CENTER);
	  	//
	    ugmMinutesInput = new EditText(this);    	  		 
		ugmMinutesInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		InputFilter[] FilterArray6 = new InputFilter[1]; 
		FilterArray6[0] = new InputFilter.LengthFilter(2);		  	 
		ugmMinutesInput.setFilters(FilterArray6); 
		ugmMinutesInput.setBackgroundColor(Color.rgb(245, 255, 255));
		ugmMinutesInput.setWidth(direWidth);
		ugmMinutesInput.setGravity(Gravity.CENTER);		 
	    //		
	    layout2.addView(t3);
	    layout2.addView(ugmDegreesInput);
	    layout2.addView(re2);
	    layout2.addView(ugmMinutesInput);
	    
	    //---------------------------------------
        LinearLayout layout3 = new LinearLayout(this);
        layout3.setOrientation(LinearLayout.HORIZONTAL);
        
                
	    TextView t2 = new TextView(this);
	    t2.setText(getResources().getString(R.string.distanse));
	    t2.setGravity(Gravity.CENTER);
		t2.setWidth(failWidth);
	    	        	         
	    //         
		distanceInput= new EditText(this);    	  		 
	    distanceInput.setInputType(InputType.TYPE_CLASS_NUMBER);
	  	InputFilter[] FilterArray1 = new InputFilter[1]; 
	  	FilterArray1[0] = new InputFilter.LengthFilter(5); 		  	 
	  	distanceInput.setFilters(FilterArray1); 
	  	distanceInput.setBackgroundColor(Color.rgb(245, 255, 255));
	  	distanceInput.setWidth((int) (screenWidth*0.25));
	  	distanceInput.setGravity(Gravity.CENTER);

	  	
	    layout3.addView(t2);
	    layout3.addView(distanceInput);
	    
	    parentLayout.addView(layout1);
	    parentLayout.addView(layout2);
	    parentLayout.addView(layout3);
	          	        
	    parentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
                
	    alert.setView(parentLayout);
        // Each watcher receives a field and the next one in entry order: direction degrees,
        // direction minutes, vertical degrees, vertical minutes, distance.
        dirDegreesInput.addTextChangedListener(new AutoFocusWatcher(dirDegreesInput, dirMinutesInput));
        dirMinutesInput.addTextChangedListener(new AutoFocusWatcher(dirMinutesInput, ugmDegreesInput));
        ugmDegreesInput.addTextChangedListener(new AutoFocusWatcher(ugmDegreesInput, ugmMinutesInput));
        ugmMinutesInput.addTextChangedListener(new AutoFocusWatcher(ugmMinutesInput, distanceInput));

    	alert.setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {	
	    public void onClick(DialogInterface dialog, int which) {
	      //команда на отмену                      
	          dialog.cancel();
	        }
	      });
	               	       	    
     // The empty handler still makes the dialog create a positive button; the real click handling
     // is attached after show().
     alert.setPositiveButton(getResources().getString(R.string.Write), new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) { 
	     }
	    });    
	    
    final AlertDialog dialog = alert.create();
    dialog.show();
     // getButton returns null until the dialog is shown, so this runs after show(). Replacing the
     // listener keeps the dialog open when validateAndAdd fails, because an AlertDialog button
     // otherwise dismisses the dialog on every click.
     dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean added=validateAndAdd(distanceInput,dirDegreesInput,dirMinutesInput,ugmDegreesInput,ugmMinutesInput);                                     								 						
      	     if(added){			      	    	 
		   	         dialog.dismiss();	
		      }								 									
		}
    });		    
}
    //-------------------------------------------------------------------------
    void loadKnpList(Spinner KNP_Spinner){
    	// записывает в KNP_Spinner наименования загруженных на экран КНП 
    	prefs=getSharedPreferences(getResources().getString(R.string.Pref_FileName),0);		
		// Any stored value other than 2 keeps the SK42 label; 1 is used when nothing is stored.
		coordSystem=prefs.getInt("SysKrd", 1);
		String coordStr=getResources().getString(R.string.SK42_short);
		if(coordSystem==2){
			coordStr=getResources().getString(R.string.UTM);
		}		
		unitSystem=prefs.getInt(getResources().getString(R.string.PrefBDU), 0); // значение 1 - 6000 делений угломера, иначе 6400        	
        // azimuthLimit chosen here bounds the direction degree in validateAndAdd and is also
        // passed to PolarPoint and GroupTargetCalculator.
        if(unitSystem==1){
        	azimuthLimit=60;
        	ringText.setText(coordStr+"  "+getResources().getString(R.string.Mil6000));
        }else{
        	azimuthLimit=64;        	
        	ringText.setText(coordStr+"  "+getResources().getString(R.string.Mil6400)); 
        };	
        colorMode=prefs.getInt(getResources().getString(R.string.PrefColor), 0); // цветовая схема        
		firePointId=0;
		// A missing or empty FP_ON leaves firePointId at 0; otherwise the text must parse as an
		// integer, and the id goes to GroupTargetCalculator.
		if(prefs.getString("FP_ON", "").length()>0)firePointId=Integer.parseInt(prefs.getString("FP_ON","0"));	// id ОП			
		// The placeholder takes index 0, which is why point data is read at spinner position minus
		// one everywhere else.
		knpNames.add(getString(R.string.lab_trg1));	// строка выбора ОП
        int cntKNP=prefs.getInt("Keep_KNP", 0);       
        // Keep_KNP gives the point count, and keys are numbered from 0; with 2 points, for
        // example, KNP_X0 and KNP_X1 are read. Missing strings become empty and missing
        // hemispheres become 0.
        for(int i=0;i<cntKNP;i++){
        	knpNames.add(prefs.getString(String.format("KNP_NAME%d",i),""));
        	knpXs.add(prefs.getString(String.format("KNP_X%d",i),""));
        	knpZs.add(prefs.getString(String.format("KNP_Z%d",i),""));
        	knpYs.add(prefs.getString(String.format("KNP_Y%d",i),""));
        	knpHeights.add(prefs.getString(String.format("KNP_H%d",i),""));  	
        	knpHemis.add(prefs.getInt(String.format("KNP_Hemi%d",i),0));     	
        }
        // Apply the adapter to the spinner
        KNP_Spinner.setAdapter(new ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item, knpNames));
        //
        KNP_Spinner.setOnItemSelectedListener(this);        
        // With only the placeholder there is no point to measure from, so both the spinner and the
        // calculate button are disabled; otherwise onItemSelected keeps the button in step with
        // the selection.
        if(knpNames.size()==1){
        	KNP_Spinner.setEnabled(false);
        	calcButton.setEnabled(false);
        }else{
        	KNP_Spinner.setEnabled(true);
        	calcButton.setEnabled(true);
        }
      
    }  
    //-------------------------------------------------------------------------
    void addEntry(int distance, int direction,int ugm){
    		// добавляет запись в массивы данных и списки
	    	distanceLines.add(getResources().getString(R.string.distanse)+distanceInput.getText().toString());
	    	String dgs="";
	        if(dirDegreesInput.getText().toString().trim().length()==0){
	        	dgs=dgs+"00"+"-";
	        }else{
	        	dgs=dgs+dirDegreesInput.getText().toString().trim()+"-";
	        }
	        if(dirMinutesInput.getText().toString().trim().length()==0){
	        	dgs=dgs+"00";
	        }else{
	        	dgs=dgs+dirMinutesInput.getText().toString().trim();	      					        	
	        }
	        directionLines.add(getResources().getString(R.string.DU)+" "+dgs);
	        dgs="";
	        if(ugmDegreesInput.getText().toString().trim().length()==0){
	    	   dgs=dgs+"00"+"-";
	        }else if(ugmDegreesInput.getText().toString().trim().equals("-")){
	          	 dgs=dgs+"-00"+"-";
	        }else{
	           	dgs=dgs+ugmDegreesInput.getText().toString().trim()+"-";
	        }
	        if(ugmMinutesInput.getText().toString().trim().length()==0){
	           	dgs=dgs+"00";
	        }else{
	           	dgs=dgs+ugmMinutesInput.getText().toString().trim();	      					        	
	        }
	        ugmLines.add(getResources().getString(R.string.UgM)+" "+dgs);
	        //--------------
	        this.ugmValues.add(ugm);
	        this.directions.add(direction);
	        this.distances.add(distance);
	        // the adapter's check marks grow with the rows (Delete reads one per row past listCapacity)
	        if (distances.size() > adapter.count) { adapter.count++; adapter.checked.add(0); }
	        // the list is told, so the new row shows
	        adapter.notifyDataSetChanged();
    }
    //-------------------------------------------------------------------------
    public void onCalculate(View view){
    	// производит расчет по имеющимся данным
    	int datanum=distances.size();    	
    	// With no entries nothing is computed and the previous results stay in the output fields.
    	if(datanum==0){
    		Toast.makeText(getApplicationContext(),getResources().getString(R.string.noZas_data), Toast.LENGTH_SHORT).show();
    		return;
    	}
    	// узнаем, выбран ли ОП
    	ArrayList<Integer> visozds=new ArrayList<Integer>();
    	ArrayList<Integer> xs=new ArrayList<Integer>();
    	ArrayList<Integer> zs=new ArrayList<Integer>();
    	ArrayList<Integer> ys=new ArrayList<Integer>();
    	visozds.clear();
    	xs.clear();
    	zs.clear();
    	ys.clear();
    	// Position 0 is the placeholder and a position past knpXs has no stored data, so both
    	// cases show the missing-point message.
    	if((knpSpinner.getSelectedItemPosition()>knpXs.size())||(knpSpinner.getSelectedItemPosition()==0)){
    		Toast.makeText(getApplicationContext(),getResources().getString(R.string.noOCP_data), Toast.LENGTH_SHORT).show();
    		return;
    	}else{
    		// узнаем координаты ОП
    		String knp_xt=knpXs.get(knpSpinner.getSelectedItemPosition()-1).trim();
    		int knp_x,knp_y,knp_z,knp_h,knp_hemi;
    		// X and Y are required. A blank Z becomes 0 and one above 60 is refused. A blank
    		// height becomes 9999999, which is passed on unchanged.
    		if(knp_xt.length()==0){
    			Toast.makeText(getApplicationContext(),getResources().getString(R.string.noOCP_data), Toast.LENGTH_SHORT).show();
        		return;
    		}else{
    			knp_x=Integer.parseInt(knpXs.get(knpSpinner.getSelectedItemPosition()-1).trim());
    		}
    		if(knpYs.get(knpSpinner.getSelectedItemPosition()-1).trim().length()==0){
    			Toast.makeText(getApplicationContext(),getResources().getString(R.string.noOCP_data), Toast.LENGTH_SHORT).show();
        		return;
    		}else{
    			knp_y=Integer.parseInt(knpYs.get(knpSpinner.getSelectedItemPosition()-1).trim());
    		} 
    		//---------------------
    		if(knpZs.get(knpSpinner.getSelectedItemPosition()-1).trim().length()==0){
    			knp_z=0;
    		}else{
    			knp_z=Integer.parseInt(knpZs.get(knpSpinner.getSelectedItemPosition()-1).trim());
    			if(knp_z>60){
    				Toast.makeText(getApplicationContext(),getResources().getString(R.string.noOCP_data), Toast.LENGTH_SHORT).show();
            		return;
    			}
    		}
    		//---------------------
    		if(knpHeights.get(knpSpinner.getSelectedItemPosition()-1).trim().length()==0){
    			knp_h=9999999;
    		}else{
    			knp_h=Integer.parseInt(knpHeights.get(knpSpinner.getSelectedItemPosition()-1).trim());
    		} 
    		//---------------------
    		knp_hemi=knpHemis.get(knpSpinner.getSelectedItemPosition()-1);
    		// One PolarPoint is reused for every entry. The settings assigned here stay fixed,
    		// while range, direction and vertical angle change per entry; update() must run after
    		// those are set and before isReady() is read.
    		PolarPoint myPolar=new PolarPoint(knp_x, knp_z, knp_y, knp_h);
    		myPolar.sectorCount=azimuthLimit;
    		myPolar.targetAngle=-1;
    		myPolar.angle=-1;
    		myPolar.coordSystem=coordSystem;
    		myPolar.originHemi=knp_hemi;
    		for(int i=0;i<distances.size();i++){
    			myPolar.range=distances.get(i);
    			myPolar.direction=directions.get(i);
    			myPolar.verticalAngle=ugmValues.get(i);
    			myPolar.update();
    			// Entries for which isReady() is false are left out of all four lists, so the
    			// lists keep equal lengths but may be shorter than distances.
    			if(myPolar.isReady()){
    				xs.add(myPolar.x);
    				// The tracker fields are mapped to the result lists in this exact order: x
    				// goes to xs, zone goes to zs and y goes to ys.
    				zs.add(myPolar.zone);
    				ys.add(myPolar.y);
    				visozds.add(myPolar.altitude);
    			}
    		}
    		// When calculate() returns false the output fields are not touched, so earlier results
    		// remain on screen.
    		GroupTargetCalculator myFGC=new GroupTargetCalculator(Dif_FGC.this, xs, zs, ys, visozds,firePointId,azimuthLimit);
    		boolean isReady=myFGC.calculate();
    		if(isReady){
    			inputX.setText(myFGC.xText);
    			inputY.setText(myFGC.yText);
    			inputNz.setText(myFGC.zoneText);
    			inputH.setText(myFGC.heightText);
    			inputF.setText(myFGC.frontText);
    			inputG.setText(myFGC.depthText);    			  	
    		}
    	}
    }
    //-------------------------------------------------------------------------
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dif_fgc);
        // Portrait is requested, yet the width branch below still checks the real screen
        // proportions.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setTitle(getString(R.string.lab_trg8));   
        listLayout=(LinearLayout) findViewById(R.id.trg8_ListLayout);
	    ringText=(TextView) findViewById(R.id.trg8_Ring);
        inputX=(EditXY) findViewById(R.id.trg8_X);
        inputNz=(EditText) findViewById(R.id.trg8_NZ);
        inputY=(EditXY) findViewById(R.id.trg8_Y);    
        inputH=(EditText) findViewById(R.id.trg8_H);
	    inputF=(EditText) findViewById(R.id.trg8_F);
	    inputG=(EditText) findViewById(R.id.trg8_G);
	    calcButton=(Button) findViewById(R.id.trg8_pgz);
	    //
	    initLists(); // создает все списки
        // addEntry and BtDelClicked change these three label lists and then call
        // notifyDataSetChanged on this adapter.
        adapter=new SummaryListAdapter(this,distanceLines,directionLines,ugmLines,null,listCapacity);
	    listView = (ListView) findViewById(R.id.trg8_list);  
	    listView.setAdapter(adapter);  
	    knpSpinner = (Spinner) findViewById(R.id.fgc_SelectKNP);
	    // Must run after calcButton and ringText are found and before applyColorScheme, which
	    // reads the colorMode loaded here.
	    loadKnpList(knpSpinner);
        //
        applyColorScheme(); // устанавливает цветовое решение экрана
        // hemispheres
        hemiSpinner=(Spinner)findViewById(R.id.trg8_hemi);        
		ArrayAdapter<CharSequence> adapt2 = ArrayAdapter.createFromResource(this, R.array.HemiS, android.R.layout.simple_spinner_item);
		adapt2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		hemiSpinner.setAdapter(adapt2);
		hemiSpinner.setSelection(0);	
		// The hemisphere choice is shown only when coordSystem is 2 or more, the UTM setting;
		// otherwise it stays hidden at position 0, which onWrite still sends.
		if(coordSystem<2)hemiSpinner.setVisibility(View.GONE);
		else hemiSpinner.setVisibility(View.VISIBLE);				
        //
        readScreenSize();
        // Example: on a 1080 by 1920 screen X and Y get 324 px and H, F and G get 162 px each; in
        // landscape the shares are 20% and 10%.
        portrait=screenWidth<=screenHeight;
        if(portrait){
        	inputX.getLayoutParams().width=(int) (screenWidth*0.3);
        	inputY.getLayoutParams().width=(int) (screenWidth*0.3);
        	inputH.getLayoutParams().width=(int) (screenWidth*0.15);
        	inputF.getLayoutParams().width=(int) (screenWidth*0.15);
        	inputG.getLayoutParams().width=(int) (screenWidth*0.15);
        }else{
            inputX.getLayoutParams().width=(int) (screenWidth*0.2);
        	inputY.getLayoutParams().width=(int) (screenWidth*0.2);
        	inputH.getLayoutParams().width=(int) (screenWidth*0.1);
        	inputF.getLayoutParams().width=(int) (screenWidth*0.1);
        	inputG.getLayoutParams().width=(int) (screenWidth*0.1);    	
        };
        // кнопки внизу экрана
        if(MainActivity.isLargeScreen){
    	    // размер кнопок по настройкам главного экрана   
    	    if(MainActivity.useButtonHeight){
    		   ((Button) findViewById(R.id.fgc_Del)).getLayoutParams().height=MainActivity.buttonHeight;
    		   ((Button) findViewById(R.id.fgc_Del)).setTextSize(MainActivity.textSize);   
    		   ((Button) findViewById(R.id.fgc_Calc)).getLayoutParams().height=MainActivity.buttonHeight;
    		   ((Button) findViewById(R.id.fgc_Calc)).setTextSize(MainActivity.textSize);
    		   ((Button) findViewById(R.id.fgc_Save)).getLayoutParams().height=MainActivity.buttonHeight;
        	   ((Button) findViewById(R.id.fgc_Save)).setTextSize(MainActivity.textSize);
        	}
    	    // размеры полей координат и итогов      	
        	inputX.getLayoutParams().height=MainActivity.fieldHeight;
        	inputX.setTextSize(MainActivity.textSize);
        	inputY.getLayoutParams().height=MainActivity.fieldHeight;
        	inputY.setTextSize(MainActivity.textSize);
        	inputNz.getLayoutParams().height=MainActivity.fieldHeight;
        	inputNz.setTextSize(MainActivity.textSize);
        	inputH.getLayoutParams().height=MainActivity.fieldHeight;
        	inputH.setTextSize(MainActivity.textSize);
        	inputF.getLayoutParams().height=MainActivity.fieldHeight;
        	inputF.setTextSize(MainActivity.textSize);
        	inputG.getLayoutParams().height=MainActivity.fieldHeight;
        	inputG.setTextSize(MainActivity.textSize);
        }
        // Focus passes from X to NZ, from NZ to Y and from Y to H; the numbers are passed to the
        // helpers as given.
        inputX.setFocusTarget(7, inputNz);
        inputNz.addTextChangedListener(new TextFieldUtils.AutoAdvanceWatcher(inputNz, inputY,2));
        inputY.setFocusTarget(6, inputH);       
     }
    //-------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
  //-------------------------------------------------------------------------
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
		//обрабатывает выбор ОП
		if(parent.getId()==R.id.fgc_SelectKNP){
			if(pos==0)calcButton.setEnabled(false);
			else calcButton.setEnabled(true);			
		}
	}
	//-------------------------------------------------------------------------
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		 
	}
	//-------------------------------------------------------------------------
	public void onWrite(View view){
		// переходит на соответствующую вкладку и записывает рассчитанные данные
		if(this.inputX.getText().toString().length()<=0 || this.inputY.getText().toString().length()<=0)return;;
		Bundle bundle = new Bundle();
        Intent intent=new Intent(this,MainTrg.class);
        bundle.putString("X_to_List", this.inputX.getText().toString().trim());
        bundle.putString("NZ_to_List", this.inputNz.getText().toString().trim());
        bundle.putString("Y_to_List", this.inputY.getText().toString().trim());
        bundle.putString("H_to_List", this.inputH.getText().toString().trim());
        bundle.putString("F_to_List", this.inputF.getText().toString().trim());
        bundle.putString("G_to_List", this.inputG.getText().toString().trim()); 
        // The hemisphere is sent as the spinner position, not its text, and goes with the six
        // trimmed values under fixed keys to MainTrg.
        bundle.putInt("Hemi_to_List",this.hemiSpinner.getSelectedItemPosition());	        
        intent.putExtras(bundle);
        startActivity(intent);     
	}
	//-------------------------------------------------------------------------
}
