/*
 * Adapts parallel coordinate lists (xs, zones, ys, hemispheres) to list rows, one row per index,
 * each with a checkbox. Each checkbox carries its row position as its tag. onClick uses that tag
 * to record the box's state as 1 or 0 in checked at that index. getView reads the state back
 * whenever the row is drawn or recycled. reset sets every mark back to 0, and viewType chooses
 * between an X/Y text form and an N/E form with a hemisphere letter.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import caltaro.note_2s4.R;

public class FrontlineAdapter extends BaseAdapter implements View.OnClickListener {
    Context context;
    ArrayList<String> xs;
    ArrayList<String> zones;
    ArrayList<String> ys;
    ArrayList<Integer> checked;
    ArrayList<Integer> hemispheres;
    LayoutInflater inflater;
    int theme;
    int count;
    int viewType;

    public FrontlineAdapter(Context ctx, ArrayList<String> _xs, ArrayList<String> _zones, ArrayList<String> _ys,
                            ArrayList<Integer> _hemispheres, int _theme, int _count, int _viewType){
        context=ctx;
        xs =_xs;
        zones =_zones;
        ys =_ys;
        hemispheres=_hemispheres;
        theme=_theme;
        count=_count;
        viewType=_viewType;
        checked=new ArrayList<Integer>();
        resetChecked(count, checked);
    }

    /**
     * Refills the list with count zeros, so its size comes from count and not from xs. count must
     * be at least the number of rows, or checked.get in getView throws.
     */
    void resetChecked(int count, ArrayList<Integer> checkedsList){
        checkedsList.clear();
        for(int i=0; i<count; i++){
            checkedsList.add(0);
        }
    }

    public void reset(){
        resetChecked(count, checked);
    }

    public int getCount(){
        return xs.size();
    }

    /**
     * Rows are addressed only by position, so no item object or stable id is offered.
     */
    public Object getItem(int position){
        return null;
    }

    public long getItemId(int position){
        return  0;
    }

    FrontlineHolder holder=null;

    public View getView( int position, View convertView, ViewGroup parent ) {
        inflater = (LayoutInflater)context.getSystemService( Activity.LAYOUT_INFLATER_SERVICE);
        if ( convertView == null ) {
            holder=new FrontlineHolder();
            convertView = inflater.inflate( R.layout.frontline_list_item, parent, false );
            holder.xText = (TextView) convertView.findViewById(R.id.FL_X);
            holder.yText = (TextView) convertView.findViewById(R.id.FL_Y);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.FL_checkBox);
            // onClick reads this tag to learn which row the box belongs to.
            holder.checkBox.setTag(position);
            convertView.setTag(holder);
        } else {
            // A recycled view is retagged with its new position, so a click marks the row it now
            // shows and not the one it showed before.
            holder=(FrontlineHolder) convertView.getTag();
            ((FrontlineHolder)convertView.getTag()).checkBox.setTag(position);
        }
        // The listener is set on every bind, so new and recycled boxes both report to this
        // adapter.
        holder.checkBox.setOnClickListener(this);
        // A recycled row's box shows this row's stored state, not the state of the row it showed.
        holder.checkBox.setChecked(checked.get(position)==1);
        // Themes 0 and 1 force black text; other themes keep the layout's colours.
        if ((theme==0)||(theme==1)){
            holder.xText.setTextColor(Color.BLACK);
            holder.yText.setTextColor(Color.BLACK);
        }
        // viewType 0 and 1 share the X/Y form, e.g. zone "33" and y "500000" show "Y: 33  500000".
        // A viewType above 2 sets neither text.
        if (viewType<2) {
            holder.xText.setText("X: "+ xs.get(position));
            holder.yText.setText("Y: "+ zones.get(position)+"  "+ ys.get(position));
        }
        if (viewType==2) {
            holder.xText.setText("N: "+ xs.get(position));
            // A nonzero hemisphere marks the southern hemisphere, e.g. "12" with hemisphere 0 shows "12N".
            String ns="N"; if (hemispheres.get(position)!=0) ns="S";
            holder.yText.setText("E: "+ ys.get(position)+"  "+ zones.get(position)+ns);
        }
        return convertView;
    }

    public void onClick(View v){
        // нажатие кнопки CheckBox
        if (v.getId()==R.id.FL_checkBox) {
            CheckBox cb = (CheckBox)v;
            boolean checked=cb.isChecked();
            int position = (Integer)v.getTag();
            if (checked) this.checked.set(position, 1); else this.checked.set(position, 0);
        }
    }

    static class FrontlineHolder {
        TextView xText;
        TextView yText;
        CheckBox checkBox;
    }

}
