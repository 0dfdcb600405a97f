/*
 * Binds a list of points to knp_list_item rows. Each row shows a number and name, X and Y (or
 * northing and easting with zone and hemisphere letter when coordMode is 2) and the altitude, each
 * read by row position from parallel lists. Each row's checkbox is backed by selected. onClick
 * updates it using the position stored in the box's tag, and getView reads it back when a row is
 * bound, so checks survive view recycling. resetSelection() unchecks every row.
 */
package app.common;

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

/**
 * The adapter is itself the click listener for every row checkbox.
 */
public class KnpListAdapter extends BaseAdapter implements View.OnClickListener {

    Context context;
    /**
     * Parallel lists with one entry per row. getCount() follows names, so the other lists must be
     * at least as long.
     */
    ArrayList<String> names;
    ArrayList<String> xValues;
    ArrayList<String> zones;
    ArrayList<String> yValues;
    ArrayList<String> altitudes;
    /**
     * Hemisphere flag per row, read only when coordMode is 2: 0 shows N, any other value shows S.
     */
    ArrayList<Integer> hemispheres;
    /**
     * A value of 0 or 1 sets all row text black. Other values leave the colors as they are.
     */
    int displayMode;
    /**
     * Size used to fill selected. It must be at least names.size(), or selected.get fails in
     * getView for the later rows.
     */
    int count;
    /**
     * Below 2 shows X/Y labels and 2 shows N/E labels. Higher values set no coordinate text.
     */
    int coordMode;
    // Per-row check state: 1 = checked, 0 = unchecked
    ArrayList<Integer> selected;

    /**
     * Holder of the row being bound. It is shared and reassigned on each getView call.
     */
    PointViewHolder holder= null;
    LayoutInflater inflater;

    public KnpListAdapter(Context _context, ArrayList<String> names, ArrayList<String> xValues,
                            ArrayList<String> zones, ArrayList<String> yValues,
                            ArrayList<String> altitudes, ArrayList<Integer> hemispheres,
                            int displayMode, int count, int coordMode) {

        context = _context;

        this.names = names;
        this.xValues = xValues;
        this.zones = zones;
        this.yValues = yValues;
        this.altitudes = altitudes;
        this.hemispheres = hemispheres;
        this.displayMode = displayMode;
        this.count = count;
        this.coordMode = coordMode;

        selected = new ArrayList<Integer>();
        resetList(this.count, selected);
    }

    /**
     * Replaces the contents of the list with count zeros, so every row is unchecked. A count of 0
     * leaves the list empty.
     */
    void resetList(int count, ArrayList<Integer> list) {

        list.clear();
        for (int i = 0; i < count; i++) {
            list.add(0);
        }
    }

    public void resetSelection() {
        resetList(count, this.selected);
    }

    @Override
    public int getCount() {
        return this.names.size();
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

        // A new row is inflated and its views are looked up once, then cached in a holder stored
        // as the row's tag.
        if(convertView == null) {
            holder = new PointViewHolder();
            convertView = inflater.inflate(R.layout.knp_list_item, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.knpL_Name);
            holder.xView = (TextView) convertView.findViewById(R.id.knpL_X);
            holder.yView = (TextView) convertView.findViewById(R.id.knpL_Y);
            holder.altView = (TextView) convertView.findViewById(R.id.knpL_H);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.knpL_checkBox);
            holder.checkBox.setTag(position);
            convertView.setTag(holder);
        }
        else {
            // A recycled row also gets the new position in its checkbox tag, so onClick writes to
            // the row now shown, not the one the view was made for.
            holder = (PointViewHolder) convertView.getTag();
            ((PointViewHolder)convertView.getTag()).checkBox.setTag(position);
        }

        holder.checkBox.setOnClickListener(this);
        // A recycled row's box shows this row's stored state, not the state of the row it showed.
        holder.checkBox.setChecked(selected.get(position) == 1);

        if (displayMode == 0 || displayMode == 1) {
            holder.nameView.setTextColor(Color.BLACK);
            holder.xView.setTextColor(Color.BLACK);
            holder.yView.setTextColor(Color.BLACK);
            holder.altView.setTextColor(Color.BLACK);
        }


        // Rows are numbered from 1, so position 0 shows "1  " before the name.
        holder.nameView.setText(String.format("%d  ", position + 1) + names.get(position));
        holder.altView.setText(this.context.getResources().getString(R.string.Alt) + altitudes.get(position));
        if (coordMode < 2)
        {
            holder.xView.setText("X: " + xValues.get(position));
            // The Y line puts the zone before the easting. Example: zone 7 and 512345 show "Y: 7
            // 512345".
            holder.yView.setText("Y: " + zones.get(position) + "  " + yValues.get(position));
        }
        if (coordMode == 2)
        {
            holder.xView.setText("N: " + xValues.get(position));

            String ns = "N";
            if (hemispheres.get(position) != 0)
                ns = "S";

            holder.yView.setText("E: " + yValues.get(position) + "  " + zones.get(position) + ns);
        }

        return convertView;
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.knpL_checkBox) {

            boolean cBoxValue = ((CheckBox) view).isChecked();
            // The tag holds the row position set in getView. Unboxed to int, it indexes selected.
            int index = (int) view.getTag();

            if (cBoxValue) {
                selected.set(index, 1);
            } else {
                selected.set(index, 0);
            }

        }
    }

    /**
     * Caches one row's views so that a recycled row needs no further findViewById calls.
     */
    static class PointViewHolder {

        TextView nameView;
        TextView xView;
        TextView yView;
        TextView altView;
        CheckBox checkBox;
    }

}
