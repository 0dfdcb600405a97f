/*
 * Binds listview_item rows that show a main text, two extra texts and an optional summary line,
 * each read by row position from parallel lists. Each row's checkbox is backed by checked. onClick
 * stores the box state under the position kept in the box's tag, and getView restores it when a
 * row is bound. mode picks the text colors and hideCheckBoxes hides the boxes; both are read at
 * bind time.
 */
package app.common;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import caltaro.note_2s4.R;

public class SummaryListAdapter extends BaseAdapter implements View.OnClickListener {

	Context context;
	/**
	 * Parallel lists with one entry per row. getCount() follows mainTexts, so addTexts, addTexts2
	 * and a non-null summaries must be at least as long.
	 */
	ArrayList<String> mainTexts;
	ArrayList<String> addTexts;
	ArrayList<String> addTexts2;
	/**
	 * May be null. In that case every row's summary line is emptied and collapsed.
	 */
	ArrayList<String> summaries;
	/**
	 * Size used to fill checked. It must be at least mainTexts.size() for checked.get in getView
	 * to work on every row.
	 */
	int count;
	// Per-row check state: 1 = checked, 0 = unchecked
	ArrayList<Integer> checked;
	
	SummaryViewHolder holder= null;
	LayoutInflater inflater;

    /**
     * 0 gives black text with a blue summary, and 1 makes all text black. Other values leave the
     * colors unchanged. The default is 0.
     */
    int mode;
    /**
     * When true, the boxes are made INVISIBLE, which still keeps their space in the row.
     */
    public boolean hideCheckBoxes;


	public SummaryListAdapter(Context _context, ArrayList<String> mainTexts,
							  ArrayList<String> addTexts,
							  ArrayList<String> addTexts2,
							  ArrayList<String> summaries,
							  int count ) {

		context = _context;
		
		this.mainTexts = mainTexts;
		this.addTexts = addTexts;
		this.addTexts2 = addTexts2;
		this.summaries = summaries;
		this.count = count;
		
		checked = new ArrayList<Integer>();  
		resetList(this.count, checked);
        hideCheckBoxes = false;
	}
	
	/**
	 * Refills the list with count zeros, so every row is unchecked.
	 */
	void resetList(int count, ArrayList<Integer> list) {

		list.clear();
		for (int i = 0; i < count; i++) {
			list.add(0);
		}
	}
	
	public void resetSelection() {
		resetList(count, this.checked);
	}
	
    @Override
    public int getCount() {
        return this.mainTexts.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	    // A new row has its views looked up once and cached in a holder stored as the tag.
	    // Recycled rows reuse that holder.
	    if(convertView == null) 
	    {    	
	    	holder = new SummaryViewHolder();
	        convertView = inflater.inflate(R.layout.listview_item, parent, false);
	        holder.nameView = (TextView) convertView.findViewById(R.id.lv_cur_TxtMain);
	        holder.xView = (TextView) convertView.findViewById(R.id.lv_cur_TxtAdd);
	        holder.yView = (TextView) convertView.findViewById(R.id.lv_CurTxtAdd2);

	        holder.summaryView = (TextView) convertView.findViewById(R.id.lv_corrSumm);
            holder.summaryLayout = (LinearLayout) convertView.findViewById(R.id.L_SummCorr);

            holder.checkBox = (CheckBox) convertView.findViewById(R.id.lv_chBox);
            holder.checkBox.setTag(position);
            convertView.setTag(holder);

	    }
	    else 
	    {
	        // The checkbox tag is updated to this position on every bind, so onClick writes to the
	        // row now shown.
	        holder = (SummaryViewHolder) convertView.getTag();
	        ((SummaryViewHolder)convertView.getTag()).checkBox.setTag(position);
	    }

	    holder.checkBox.setOnClickListener(this);
	    // A recycled row's box shows this row's stored state, not the state of the row it showed.
	    holder.checkBox.setChecked(checked.get(position) == 1);

        if (hideCheckBoxes)
            holder.checkBox.setVisibility(View.INVISIBLE);

	    switch (mode) {

	    case 0:
            holder.nameView.setTextColor(Color.BLACK);
            holder.xView.setTextColor(Color.BLACK);
            holder.yView.setTextColor(Color.BLACK);
            holder.summaryView.setTextColor(Color.rgb(20, 120, 175));

            break;

	    case 1:
            holder.nameView.setTextColor(Color.BLACK);
            holder.xView.setTextColor(Color.BLACK);
            holder.yView.setTextColor(Color.BLACK);
            holder.summaryView.setTextColor(Color.BLACK);

            break;
	    
		}


		holder.nameView.setText(mainTexts.get(position));
		holder.xView.setText(addTexts.get(position));	        
		holder.yView.setText(addTexts2.get(position));

		if (summaries != null) {

			holder.summaryView.setText(summaries.get(position));
		}
		else {
		    holder.summaryView.setText("");
            // Collapses the summary layout by setting the height to 0 in its existing layout
            // parameters.
            LinearLayout.LayoutParams layout =
                    (LinearLayout.LayoutParams) holder.summaryLayout.getLayoutParams();
            layout.height = 0;
		}
	        
	    return convertView;
    }

    @Override
    public void onClick(View view)
    {
        
        if(view.getId() == R.id.lv_chBox)
        {

            boolean cBoxValue = ((CheckBox) view).isChecked();
            // The tag holds the row position from getView and indexes checked.
            int index = (int) view.getTag();
            
            if (cBoxValue) {
            	checked.set(index, 1);
            }
            else {
            	checked.set(index, 0);
            }


        }
    }
    
    /**
     * Caches one row's views so that a recycled row needs no further findViewById calls.
     */
    static class SummaryViewHolder 
    {

	    TextView nameView;
	    TextView xView;
	    TextView yView;
        LinearLayout summaryLayout;
	    TextView summaryView;

	    CheckBox checkBox;
    }
	
}
