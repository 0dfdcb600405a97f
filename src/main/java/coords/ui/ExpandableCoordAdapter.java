/*
 * Backs an ExpandableListView whose group titles come from groupNames and whose child texts come
 * from childData. Entry g of childData is a map keyed by groupNames[g], holding a further map from
 * child index to text, so both must line up by position. Group rows show an up arrow when expanded
 * with children, a down arrow otherwise, and a circle when the group is empty; child rows carry a
 * tag from which both positions can be recovered.
 */
package coords.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import caltaro.note_2s4.R;

public class ExpandableCoordAdapter  extends BaseExpandableListAdapter  implements View.OnClickListener
	{
		LayoutInflater inflater;
		private Context context;
		ArrayList<Map<String, Map<Integer, String>>> childData;
		String[] groupNames;

		public ExpandableCoordAdapter(Context _context, String[] _groupNames,  ArrayList<Map<String, Map<Integer, String>>> _childData) 
		{
			super();
			context = _context;
			groupNames = _groupNames;
			childData = _childData;

			inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		}

		@Override
		public void onClick(View item) 
		{
		}

		
		@Override
		public Object getChild(int groupPosition, int childPosition) 
		{
			
			// The inner map is looked up by the boxed Integer childPosition, so its keys must run
			// from 0 to count-1 for every visible child.
			return childData.get(groupPosition).get(groupNames[groupPosition]).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) 
		{
			return childPosition;
		}

		
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) 
		{
			if(convertView == null) 
			{
				// Layouts are inflated without a parent, and the font, size, color and 100 px left
				// indent are reapplied on every bind, so recycled views look the same as fresh
				// ones.
				convertView = inflater.inflate(R.layout.item_explist_child, null);
			}
			
			TextView txt = convertView.findViewById(R.id.elchild_txt);
			txt.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
			txt.setTextSize((float)19.0);
			txt.setTextColor(Color.BLACK);
			
			txt.setPadding(100, 10, 10, 10);
			txt.setText( childData.get(groupPosition).get(groupNames[groupPosition]).get(childPosition));
			
			// tag encodes group and child position as group * 1000 + child
			LinearLayout ll = convertView.findViewById(R.id.elchild_ML);
			// For group 2, child 5 the tag is 2005; dividing by 1000 gives 2 and the remainder
			// gives 5, which holds only while a group has fewer than 1000 children.
			ll.setTag(new Integer(groupPosition*1000+childPosition));
			return convertView;
		}
		
		

		

		@Override
		public int getChildrenCount(int groupPosition) 
		{
			// A missing map or missing key counts as zero children instead of throwing;
			// getGroupView relies on this count to pick its indicator.
			if (childData.get(groupPosition) == null) return 0;
			if (childData.get(groupPosition).get(groupNames[groupPosition]) == null) return 0;
			return childData.get(groupPosition).get(groupNames[groupPosition]).size();
		}

		

		@Override
		public Object getGroup(int groupPosition) 
		{
			return groupNames[groupPosition];
		}

		@Override
		public int getGroupCount() 
		{
			return groupNames.length;
		}

		@Override
		public long getGroupId(int groupPosition) 
		{
			
			return groupPosition;
		}

		@SuppressLint("NewApi")
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
		{
			if(convertView == null) 
			{
				//inflate group (parent) view
				convertView = inflater.inflate(R.layout.item_explist_group, null);
			}
			
			int indicHei=30, 	indicWid=30;
			
			RelativeLayout rl =  (RelativeLayout)convertView.findViewById(R.id.elg_ML);
				
			TextView el_txt =  (TextView)convertView.findViewById(R.id.elg_txt);
			ImageView el_indic = (ImageView) convertView.findViewById(R.id.elg_indic);
			el_indic.getLayoutParams().height = indicHei;
			el_indic.getLayoutParams().width = indicWid;
			el_txt.setPadding(20, 20, 20, 20);
			
			if ((isExpanded) && getChildrenCount(groupPosition)>0)
				{
					el_indic.setImageDrawable(context.getResources().getDrawable(R.drawable.vector_arraw_up)); 
					el_txt.setTextColor(Color.GRAY);
				}
				else 
					{
						el_txt.setTextColor(Color.BLACK);
						 el_indic.setImageDrawable(context.getResources().getDrawable(R.drawable.vector_arraw_down));
					}
				el_txt.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf"));
				el_txt.setTextSize((float)20.0);
				el_txt.setText(groupNames[groupPosition]);

				// Runs after the expanded/collapsed choice, so an empty group shows the circle in
				// either state while its text color stays from the branch above.
				if (getChildrenCount(groupPosition) == 0) el_indic.setImageDrawable(context.getResources().getDrawable(R.drawable.vector_circle));
			
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are the plain positions returned by getGroupId and getChildId.
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) 
		{
			return true;
		}
}
