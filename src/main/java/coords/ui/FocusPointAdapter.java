/*
 * Lists coordinate items in a ListView, showing name, x, y and a zone cell per row through a
 * holder cached in each view's tag. mode decides the axis labels and whether a hemisphere letter
 * follows the zone, and highlightMode sets the row background; a null item list gives an empty
 * list.
 */
package coords.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.List;

import caltaro.note_2s4.R;

public class FocusPointAdapter extends BaseAdapter  
{
	LayoutInflater inflater;
	FocusPointHolder holder=null;
	Context context;
	int mode, highlightMode;
	List<entity.CoordinateItem> items;

	public FocusPointAdapter(Context _context, int _mode, int _highlight, List<entity.CoordinateItem> list)
	{
			context = _context;
			mode = _mode;
			highlightMode = _highlight;
			items = list;	
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
	}
	
	@Override
	public int getCount() 
	{

		if (items == null) return 0;
		  return items.size();
	}

	@Override
	public Object getItem(int pos) 
	{
 		  if (items == null)  return null;
		  // A null list or a position past its end yields null instead of an exception.
		  if (items.size() <= pos) return null;
		  
		  return items.get(pos);
	}

	@Override
	public long getItemId(int pos) 
	{
		return 0;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) 
	{
		if(view==null) 
		{
 			holder = new FocusPointHolder();
			view = inflater.inflate(R.layout.item_focuspoint, parent, false);

			holder.root = view.findViewById(R.id.ifp_focus_ML);
			holder.nameView = (TextView)view.findViewById(R.id.ifp_focus_name);
			holder.valueX = (TextView)view.findViewById(R.id.ifp_focus_X);
			holder.valueNZ = (TextView)view.findViewById(R.id.ifp_focus_NZ);
			holder.valueY = (TextView)view.findViewById(R.id.ifp_focus_Y);
			
			holder.menuIcon = (ImageView)view.findViewById(R.id.ifp_focusmenu);
			
			holder.labelX = (TextView)view.findViewById(R.id.ifp_focus_labX);
			holder.labelY = (TextView)view.findViewById(R.id.ifp_focus_labY);
	
			view.setTag(holder);  
		}
		else 
		{
			  holder = (FocusPointHolder)view.getTag();
		}
		
		// Mode 0 tints the row, mode 1 makes it transparent; other values keep the background the
		// recycled view had.
		if (highlightMode == 0) holder.root.setBackgroundColor(Color.argb(200, 180, 180, 120));
		if (highlightMode == 1) holder.root.setBackgroundColor(0);
		
		holder.nameView.setText(items.get(pos).name);
		holder.valueX.setText(""+items.get(pos).x);
		holder.valueY.setText(""+items.get(pos).y);
		String suffix = "";
		// Only mode 2 adds a hemisphere letter, 0 giving N and 1 giving S; for zone 7 with
		// hemisphere 1 the cell reads "07 S".
		if (mode == 2 && items.get(pos).hemisphere == 0) suffix = " N";
		if (mode == 2 && items.get(pos).hemisphere == 1) suffix = " S";

		// The zone is zero-padded to two digits, e.g. 7 becomes "07". With zone 0 the field is
		// emptied, so a recycled row does not keep its previous text.
		if (items.get(pos).zone > 0)
			holder.valueNZ.setText(String.format("%02d",items.get(pos).zone) + suffix);
		else holder.valueNZ.setText("");
		
		// In mode 2 the x value is labelled N and the y value E; modes above 2 leave the labels a
		// recycled row already had.
		if (mode < 2) {holder.labelX.setText("X: ");holder.labelY.setText("Y: ");}
		if (mode == 2) {holder.labelX.setText("N: ");holder.labelY.setText("E: ");}
		
		return view;
	}
	
	static class FocusPointHolder  
	{
		ConstraintLayout root;
		TextView nameView, valueX, valueY, valueNZ, labelX, labelY;
		ImageView menuIcon;
		
	}
	
	
}
