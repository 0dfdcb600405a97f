/*
 * Adapts parallel lists, one entry per point at the same index, to list rows showing number and
 * title, coordinates, three labelled values, a marker icon and a checkbox. Each box's state is
 * kept as 1 or 0 in checked by position: onClick writes it through the box's position tag and
 * getView reads it back. sortByNumber reorders every list together by the number strings and
 * refreshes the view, so callers holding these lists see the new order. Each row's cell is tagged
 * with the point's LatLng, or null when both coordinates are zero, and useColor swaps the marker
 * image for a coloured rectangle.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;

import caltaro.anote.MainActivity;
import caltaro.note_2s4.R;

public class PointListAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
    Context context;
    ArrayList<String> titles;
    ArrayList<String> numbers;
    ArrayList<String> xs;
    ArrayList<String> zones;
    ArrayList<String> ys;
    ArrayList<String> altitudes;
    ArrayList<String> fronts;
    ArrayList<String> depths;
    ArrayList<Integer> iconIndexes;
    ArrayList<Float> lats;  //широта
    ArrayList<Float> lngs;  //долгота
    ArrayList<Integer> hemispheres;
    /**
     * Holds 1 for a marked row and 0 otherwise, with count entries laid down by resetChecked.
     */
    ArrayList<Integer> checked;
    LayoutInflater inflater;
    int theme;
    int count;
    int viewType;
    /**
     * When true, getView draws a coloured rectangle from MainTrg.markerColors instead of an image
     * from MainTrg.markerImages.
     */
    boolean useColor;

public PointListAdapter(Context ctx, ArrayList<String> _titles, ArrayList<String> _numbers, ArrayList<String> _xs, ArrayList<String> _zones, ArrayList<String> _ys,
                        ArrayList<String> _altitudes, ArrayList<String> _fronts, ArrayList<String> _depths,
                        ArrayList<Integer> _iconIndexes, ArrayList<Integer> _hemispheres,
                        ArrayList<Float> _lats, ArrayList<Float> _lngs, int _theme, int _count, int _viewType, boolean _useColor){
        context=ctx;
        titles=_titles;
        numbers=_numbers;
        xs=_xs;
        zones =_zones;
        ys=_ys;
        altitudes=_altitudes;
        fronts =_fronts;
        depths=_depths;
        iconIndexes =_iconIndexes;
        hemispheres=_hemispheres;
        lats=_lats;
        lngs=_lngs;
        theme=_theme;
        count=_count;
        viewType=_viewType;
        useColor=_useColor;
        checked=new ArrayList<Integer>();
        resetChecked(count, checked);
    }

    /**
     * Refills the list with count zeros. count must be at least titles.size(), since getView and
     * sortByNumber read checked at every row index.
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

    /**
     * Sorts numbers in place and reorders every other list to match. Lists are cleared and refilled
     * rather than replaced, so callers keep valid references.
     */
    void sortByNumber(){  //сортировать список по алфавиту
       // An empty titles list leaves all lists and marks untouched and skips the refresh.
       if (!titles.isEmpty()) {
           // The rows in number order. The sort is stable, so rows sharing a number keep their order
           // and each keeps its own data. Example: numbers [B, A] give rows [1, 0], so rows 1 then
           // 0 are pulled.
           ArrayList<Integer> sorted = new ArrayList<>();
           // Loops over titles.size(), so numbers must be at least as long as titles.
           for(int i=0; i<titles.size(); i++) {
               sorted.add(i);
           }
           // Numbers are compared as strings, so "10" sorts before "9" and "A10" before "A2".
           Collections.sort(sorted, (a, b) -> numbers.get(a).compareTo(numbers.get(b)));
           // When numbers is exactly as long as titles, sorting it by its own natural order gives
           // the same sequence as reading it through sorted, so it needs no copy and stays aligned
           // with the other lists.
           Collections.sort(numbers);
           ArrayList<String> _titles = new ArrayList<String>();
           ArrayList<String> _xs = new ArrayList<String>();
           ArrayList<String> _zones = new ArrayList<String>();
           ArrayList<String> _ys = new ArrayList<String>();
           ArrayList<String> _altitudes = new ArrayList<String>();
           ArrayList<String> _fronts = new ArrayList<String>();
           ArrayList<String> _depths = new ArrayList<String>();
           ArrayList<Integer> _hemispheres = new ArrayList<Integer>();
           ArrayList<Integer> _iconIndexes = new ArrayList<Integer>();
           ArrayList<Float> _lats = new ArrayList<Float>();
           ArrayList<Float> _lngs = new ArrayList<Float>();
           ArrayList<Integer> _checked = new ArrayList<Integer>();

           // The loop runs to numbers.size(), so every list, checked included, must hold at least
           // that many entries.
           for (int i = 0; i < numbers.size(); i++) {
               // индекс нужной строки в массивах.
               int j = sorted.get(i);
               _titles.add(titles.get(j));
               _xs.add(xs.get(j));
               _zones.add(zones.get(j));
               _ys.add(ys.get(j));
               _altitudes.add(altitudes.get(j));
               _fronts.add(fronts.get(j));
               _depths.add(depths.get(j));
               _hemispheres.add(hemispheres.get(j));
               _iconIndexes.add(iconIndexes.get(j));
               _lats.add(lats.get(j));
               _lngs.add(lngs.get(j));
               // Marks travel with their rows, e.g. a checked row 1 that sorts first makes
               // _checked start with 1.
               _checked.add(checked.get(j));
           }
           titles.clear();
           xs.clear();
           zones.clear();
           ys.clear();
           altitudes.clear();
           fronts.clear();
           depths.clear();
           hemispheres.clear();
           iconIndexes.clear();
           lats.clear();
           lngs.clear();

           titles.addAll(_titles);
           xs.addAll(_xs);
           zones.addAll(_zones);
           ys.addAll(_ys);
           altitudes.addAll(_altitudes);
           fronts.addAll(_fronts);
           depths.addAll(_depths);
           hemispheres.addAll(_hemispheres);
           iconIndexes.addAll(_iconIndexes);
           lats.addAll(_lats);
           lngs.addAll(_lngs);
           // checked keeps its count entries; only the rows' marks move with their rows.
           for (int i = 0; i < _checked.size(); i++) checked.set(i, _checked.get(i));

           // Makes the list view redraw every row from the reordered lists.
           notifyDataSetChanged();
       }
    }

    /**
     * The row count comes from titles, and every other list and checked must be at least this
     * long.
     */
    public int getCount(){
        return titles.size();
    }

    public Object getItem(int position){
        return null;
    }

    public long getItemId(int position){
        return  0;
    }

    PointHolder holder=null;

    public View getView( int position, View convertView, ViewGroup parent ) {
        inflater = (LayoutInflater)context.getSystemService( Activity.LAYOUT_INFLATER_SERVICE);
        if ( convertView == null ) {
            holder=new PointHolder();
            convertView = inflater.inflate( R.layout.point_list_item, parent, false );
            holder.titleView = (TextView) convertView.findViewById(R.id.PointL_Name);
            holder.xView = (TextView) convertView.findViewById(R.id.PointL_X);
            holder.yView = (TextView) convertView.findViewById(R.id.PointL_Y);
            holder.altView = (TextView) convertView.findViewById(R.id.PointL_H);
            holder.frontView = (TextView) convertView.findViewById(R.id.PointL_F);
            holder.depthView = (TextView) convertView.findViewById(R.id.PointL_G);

            holder.checkBox = (CheckBox) convertView.findViewById(R.id.PointL_checkBox);
            holder.icon = (ImageView) convertView.findViewById(R.id.Point_image);
            holder.cell=(LinearLayout) convertView.findViewById(R.id.Point_cnt1);
            // A freshly inflated cell gets a LatLng tag only when a coordinate is nonzero. A point
            // at exactly 0,0 is treated as having no position, so its tag stays null.
            if ((lats.get(position)!=0.0F)||(lngs.get(position)!=0.0)){
                holder.cell.setTag(new LatLng(lats.get(position), lngs.get(position))); //положение точки
            }
            // onClick reads this tag to find the row.
            holder.checkBox.setTag(position);
            convertView.setTag(holder);
        } else {
            holder=(PointHolder) convertView.getTag();
            ((PointHolder)convertView.getTag()).checkBox.setTag(position);
            // A recycled cell's tag is always rewritten for the new row, and set to null for 0,0,
            // so it never keeps the previous row's position.
            if ((lats.get(position)==0.0F)&&(lngs.get(position)==0.0)){
                holder.cell.setTag(null);
            } else ((PointHolder)convertView.getTag()).cell.setTag(new LatLng(lats.get(position), lngs.get(position)));
        }
        holder.checkBox.setOnClickListener(this);
        // A recycled row's box shows this row's stored state, not the state of the row it showed.
        holder.checkBox.setChecked(checked.get(position)==1);
        // Themes 0 and 1 force black text on all six labels; other themes keep the layout's
        // colours.
        if ((theme==0)||(theme==1)){
            holder.titleView.setTextColor(Color.BLACK);
            holder.xView.setTextColor(Color.BLACK);
            holder.yView.setTextColor(Color.BLACK);
            holder.altView.setTextColor(Color.BLACK);
            holder.frontView.setTextColor(Color.BLACK);
            holder.depthView.setTextColor(Color.BLACK);
        }
        // E.g. number "12" and title "A" show "12 A".
        holder.titleView.setText(numbers.get(position)+" "+titles.get(position));
        // Each value is prefixed by a string resource with no separator added, so any spacing must
        // come from the resource text.
        holder.frontView.setText(context.getResources().getString(R.string.Front)+fronts.get(position));
        holder.depthView.setText(context.getResources().getString(R.string.Glub)+depths.get(position));
        holder.altView.setText(context.getResources().getString(R.string.Alt)+altitudes.get(position));
        if (useColor){
            holder.icon.setImageBitmap(null);
            // The icon is sized from MainActivity.buttonHeight at 30% by 20%, e.g. 100 px gives a
            // 30 by 20 px rectangle. The int cast drops fractions.
            holder.icon.getLayoutParams().width = (int)(MainActivity.buttonHeight*0.3);
            holder.icon.getLayoutParams().height = (int)(MainActivity.buttonHeight*0.2);
            // An iconIndex at or past the array's end falls back to entry 0. The same rule holds
            // for markerImages below.
            if (iconIndexes.get(position)<MainTrg.markerColors.length) {
                holder.icon.setImageDrawable(new ColorDrawable(MainTrg.markerColors[iconIndexes.get(position)]));
            } else holder.icon.setImageDrawable(new ColorDrawable(MainTrg.markerColors[0]));
        } else {
            if (iconIndexes.get(position)<MainTrg.markerImages.length) {
                holder.icon.setImageResource(MainTrg.markerImages[iconIndexes.get(position)]);
            } else holder.icon.setImageResource(MainTrg.markerImages[0]); //иконка точки по умолчанию.
        }

        if (viewType<2) {
            holder.xView.setText("X: "+xs.get(position));
            holder.yView.setText("Y: "+zones.get(position)+"  "+ys.get(position));
        }
        // A nonzero hemisphere gives "S", e.g. y "500000", zone "33" and hemisphere 1 show "E:
        // 500000  33S".
        if (viewType==2) {
            holder.xView.setText("N: "+xs.get(position));
            String ns="N"; if (hemispheres.get(position)!=0) ns="S";
            holder.yView.setText("E: "+ys.get(position)+"  "+ zones.get(position)+ns);
        }
        return convertView;
    }

    public void onClick(View v){
        // нажатие кнопки CheckBox
        if (v.getId()==R.id.PointL_checkBox) {
            CheckBox cb = (CheckBox)v;
            boolean ch=cb.isChecked();
            int position = (Integer)v.getTag();
            // Stores 1 for checked and 0 for unchecked at the row named by the box's tag.
            if (ch) this.checked.set(position, 1); else this.checked.set(position, 0);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId()==R.id.Point_cnt1) {
            // The tag is the LatLng set in getView, or null for a point at 0,0. Returning false
            // leaves the long press unconsumed.
            LatLng latlng = (LatLng) v.getTag();
        }
        return false;
    }

    /**
     * Holds a row's views, found once at inflation and reused whenever the row is recycled.
     */
    static class PointHolder {
        LinearLayout cell;
        TextView titleView;
        TextView xView;
        TextView yView;
        TextView altView;
        TextView frontView;
        TextView depthView;
        CheckBox checkBox;
        ImageView icon;
    }

}
