/*
 * Feeds a ListView with rows of three text columns and an optional summary line, taking row i from
 * index i of each list. Rows reuse their views through a holder stored in the view's tag; a null
 * summaries list collapses the summary area of every row, and colorMode picks the text colors.
 */
package coords.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import caltaro.note_2s4.R;

public class CorrectionAdapter extends BaseAdapter  implements View.OnClickListener
{
	LayoutInflater inflater;
	CorrectionHolder holder=null;
	Context context;
	ArrayList<String> column1, column2, column3, summaries;
	int mode, colorMode;
	
	public CorrectionAdapter(Context _context, ArrayList<String> _column1,ArrayList<String>  _column2, ArrayList<String>  _column3, ArrayList<String>  _summaries, int _mode)
	{
			context = _context;
			column1 = _column1;
			column2 = _column2;
			column3 = _column3;
			summaries = _summaries;
			mode = _mode;
	}
	
	@Override
	public int getCount() 
	{
		// Row count comes from column1 alone, so column2, column3 and a non-null summaries list
		// must hold at least as many entries, or getView fails on get(pos).
		return column1.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup parent) 
	{
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
		// A fresh view gets its child views looked up once and stored as its tag; a recycled view
		// hands them back through getTag.
		if(view==null) 
		{
			holder = new CorrectionHolder();
			view = inflater.inflate(R.layout.item_correcture, parent, false);
 			
			holder.txtMain = (TextView)view.findViewById(R.id.corr_TxtMain);
			holder.txtAdd = (TextView)view.findViewById(R.id.corr_TxtAdd);
			holder.txtAdd2 = (TextView)view.findViewById(R.id.corr_CurTxtAdd2);
			holder.summary = (TextView)view.findViewById(R.id.corr_corrSumm);
			holder.summaryLayout = (LinearLayout)view.findViewById(R.id.corr_L_SummCorr);
 			view.setTag(holder);  
		}
		else 
			{
				  holder = (CorrectionHolder)view.getTag();
			}

		// Mode 0 draws the summary in blue and the rest black, mode 1 draws everything black; any
		// other value keeps whatever colors the view already had.
		switch(colorMode)
		{
		case 0:
			holder.txtMain.setTextColor(Color.BLACK);
			holder.txtAdd.setTextColor(Color.BLACK);
			 holder.txtAdd2.setTextColor(Color.BLACK);
			 holder.summary.setTextColor(Color.rgb(20, 120, 175));
		 	break;
		case 1:
			holder.txtMain.setTextColor(Color.BLACK);
			holder.txtAdd.setTextColor(Color.BLACK);
			 holder.txtAdd2.setTextColor(Color.BLACK);
			 holder.summary.setTextColor(Color.BLACK);
		 	break;
		}
		
 		 holder.txtMain.setText(column1.get(pos));
 		holder.txtAdd.setText(column2.get(pos));
 		holder.txtAdd2.setText(column3.get(pos));
 		
 		if (summaries !=null) 
 			holder.summary.setText(summaries.get(pos));
 		else
 			{	
 				// Setting the layout height to 0 hides the summary area entirely rather than
 				// leaving an empty line.
 				holder.summary.setText("");
 				((LinearLayout.LayoutParams)holder.summaryLayout.getLayoutParams()).height = 0;
 			}
 			
		
		return view;
	}
	
	@Override
	public void onClick(View v) {
	}
	
	static class CorrectionHolder  
	{
		 TextView txtMain;
		 TextView txtAdd;
		 TextView txtAdd2;
		 LinearLayout summaryLayout;
		 TextView summary;
	}

	

}
