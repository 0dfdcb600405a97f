/*
 * Adapts parallel lists of fire positions, all indexed by the same row position, into check-box
 * rows. getView builds each row's coordinate line according to coordSystem and a data line from
 * the direction and either the art/otn pair or guns and front. Each check box writes its state
 * into checkStates through onClick, using the row position stored in its tag. clearChecks sizes
 * checkStates to maxCount, so every row position must stay below maxCount.
 */
package caltaro.anote;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import caltaro.note_2s4.R;

/**
 * The list of saved fire positions over Fireposition's parallel lists, one row per entry with a
 * check box; checkStates holds 1 for a checked row, 0 otherwise, for maxCount rows.
 */
public class FpListAdapter extends BaseAdapter implements View.OnClickListener {

    Context context;
    ArrayList<String> names, x, nz, y, h, on, guns, front;
    ArrayList<Integer> hemi, art, otn;
    public int colorScheme;
    public int coordSystem;
    /**
     * One entry per possible row, reset by clearChecks to maxCount zeros; getView and onClick
     * index it by row position.
     */
    public List<Integer> checkStates = new ArrayList<>();
    int maxCount;
    LayoutInflater inflater;

    public FpListAdapter(Context context, ArrayList<String> names, ArrayList<String> x,
                         ArrayList<String> nz, ArrayList<String> y, ArrayList<Integer> hemi,
                         ArrayList<String> h, ArrayList<String> on, ArrayList<String> guns,
                         ArrayList<String> front, ArrayList<String> tz, ArrayList<String> tzr,
                         ArrayList<String> dV, ArrayList<String> dov, ArrayList<Integer> art,
                         ArrayList<Integer> otn, int colorScheme, int maxCount, int coordSystem) {
        this.context = context;
        this.names = names; this.x = x; this.nz = nz; this.y = y; this.hemi = hemi;
        this.h = h; this.on = on; this.guns = guns; this.front = front;
        this.art = art; this.otn = otn;
        this.colorScheme = colorScheme;
        this.maxCount = maxCount;
        this.coordSystem = coordSystem;
        inflater = LayoutInflater.from(context);
        // Fills checkStates before any getView call reads it.
        clearChecks();
    }

    public void clearChecks() {
        checkStates.clear();
        for (int i = 0; i < maxCount; i++) checkStates.add(0);
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int pos) {
        return names.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        if (view == null) view = inflater.inflate(R.layout.fp_list_item, parent, false);
        CheckBox box = view.findViewById(R.id.fp_chBox);
        TextView name = view.findViewById(R.id.fpl_name);
        TextView coords = view.findViewById(R.id.fpl_coords);
        TextView data = view.findViewById(R.id.fpl_data);
        // The tag carries the position so the shared onClick knows which entry to set; it is set
        // on every bind because recycled views change rows.
        box.setTag(pos);
        box.setOnClickListener(this);
        // Taken from checkStates rather than left on the view, so a recycled row does not keep
        // another row's tick.
        box.setChecked(checkStates.get(pos) == 1);

        name.setText(names.get(pos));
        String zone = nz.get(pos);
        // In coordSystem 2 the zone gets a hemisphere suffix: hemi 0 gives " N" and any other
        // value " S". The axis labels also change from X/Y to N/E, and H is added only when a
        // height is stored.
        if (coordSystem == 2) zone += hemi.get(pos) == 0 ? " N" : " S";
        coords.setText((coordSystem == 2 ? "N: " : "X: ") + x.get(pos) + "  " + zone + "  "
                + (coordSystem == 2 ? "E: " : "Y: ") + y.get(pos)
                + (h.get(pos).isEmpty() ? "" : "  H: " + h.get(pos)));
        // The direction is shown in whole hundreds with "-00" appended, e.g. on "12" shows as
        // 12-00.
        String d = on.get(pos).isEmpty() ? "" : context.getString(R.string.DU) + ": " + on.get(pos) + "-00  ";
        // When art is 1 and otn is not negative, otn is split into hundreds and a two-digit
        // remainder, e.g. 1205 becomes 12-05. Otherwise guns and front are shown as "guns / front"
        // when either is set.
        if (art.get(pos) == 1 && otn.get(pos) >= 0)
            d += String.format("%d-%02d", otn.get(pos) / 100, otn.get(pos) % 100);
        else if (!guns.get(pos).isEmpty() || !front.get(pos).isEmpty())
            d += guns.get(pos) + " / " + front.get(pos);
        data.setText(d);

        // Scheme 0 uses blue text on a translucent khaki background; any other scheme uses black
        // text on a transparent background.
        int textColor = colorScheme == 0 ? Color.BLUE : Color.BLACK;
        name.setTextColor(textColor);
        coords.setTextColor(textColor);
        data.setTextColor(Color.DKGRAY);
        view.setBackgroundColor(colorScheme == 0 ? Color.argb(120, 180, 180, 120) : Color.TRANSPARENT);
        return view;
    }

    @Override
    public void onClick(View view) {
        // The box has already toggled by the time the click arrives, so its new state is copied as
        // 1 or 0.
        int pos = (Integer) view.getTag();
        checkStates.set(pos, ((CheckBox) view).isChecked() ? 1 : 0);
    }
}
