/*
 * Shows log entries held in seven index-aligned lists as cards in a RecyclerView and lets the user
 * filter them and delete single entries. The constructor keeps the caller's master lists and
 * copies them into the shown lists, which alone drive getItemCount and onBindViewHolder; filter
 * rebuilds the shown lists from entries whose time text matches. Binding tags each row's delete
 * icon with the entry id and routes its clicks to onClick, which opens a confirmation dialog
 * through confirmDelete. Confirming removes the entry from the LogStore, from the shown lists with
 * a row-removal notice, and from the master lists. The lists within a set must stay the same
 * length, since a row reads one index across all of them.
 */
package app.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import caltaro.anote.MainActivity;
import caltaro.note_2s4.R;

public class LogAdapter  extends RecyclerView.Adapter<LogAdapter.LogViewHolder>  implements View.OnClickListener
{

    /**
     * Holds the card and its five child views, looked up once when the row layout is inflated so
     * that binding only sets their content.
     */
    public static class LogViewHolder extends RecyclerView.ViewHolder {
        public CardView card;

        TextView timeText;
        TextView fpText;
        TextView valueText;
        TextView poprText;
        ImageView deleteButton;

        public LogViewHolder(View itemView)
        {
            super(itemView);
            card = (CardView)itemView.findViewById(R.id.oz_card_view);

            timeText = (TextView)itemView.findViewById(R.id.ozi_Time);
            fpText = (TextView)itemView.findViewById(R.id.oyi_FP);

            valueText = (TextView)itemView.findViewById(R.id.ozi_OZ);
            poprText = (TextView)itemView.findViewById(R.id.ozi_popr);

            deleteButton = (ImageView) itemView.findViewById(R.id.ozi_Del);
        }
    }

    /**
     * Maps each bound entry id to its delete icon; onClick only opens the dialog for ids present
     * here, and entries are added during binding but never removed.
     */
    Map<Integer,ImageView> viewsById;
    Context context;

    ArrayList<Integer> shownIds;
    public ArrayList<String> shownTimes;
    public ArrayList<String> shownValues;
    public ArrayList<String> shownFpCodes;
    public ArrayList<String> shownPoprs;
    public ArrayList<String> shownSeriesA;
    public ArrayList<String> shownSeriesB;

    ArrayList<Integer> ids;
    ArrayList<String> times;
    ArrayList<String> values;
    ArrayList<String> fpCodes;
    ArrayList<String> poprs;
    ArrayList<String> seriesA;
    ArrayList<String> seriesB;

    static LogAdapter instance;

    public LogAdapter(Context context,
        ArrayList<Integer> ids, ArrayList<String> times , ArrayList<String> values,
        ArrayList<String> fpCodes, ArrayList<String> poprs, ArrayList<String> seriesA, ArrayList<String> seriesB
    )
    {
        this.context = context;
        instance = this;
        this.ids = ids;
        this.times = times;
        this.values = values;
        this.fpCodes = fpCodes;
        this.poprs = poprs;
        this.seriesA = seriesA;
        this.seriesB = seriesB;

        shownIds = new ArrayList<Integer>();
        shownTimes = new ArrayList<String>();
        shownValues = new ArrayList<String>();
        shownFpCodes = new ArrayList<String>();
        shownPoprs = new ArrayList<>();
        shownSeriesA = new ArrayList<>();
        shownSeriesB = new ArrayList<>();

        viewsById = new HashMap<Integer,ImageView>();

        copyAllToShown();

    }

    private void confirmDelete(int id)
    {
        // создание строителя
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(context.getResources().getString(R.string.AreYouSure));
        builder.setMessage(context.getResources().getString(R.string.DataWillBeRemoved));
        builder.setIcon(R.drawable.my_error );

        // Inside this listener the parameter id is the clicked button and hides the entry id,
        // which is why the positive listener names its parameter which and can still read the
        // entry id.
        builder.setNegativeButton( context.getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });

        builder.setPositiveButton( context.getResources().getString(R.string.Clear), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // The store entry is deleted before the lists are touched, whether or not the id
                // is still shown under the current filter.
                LogStore logger = new  LogStore(context);
                logger.deleteEntry(id);

                int entryIx = -1;
                for(int i=0;i< shownIds.size();i++)
                {
                    // id is an int, so the Integer is unboxed and compared by value.
                    if (shownIds.get(i) == id)
                    {
                        entryIx = i;
                        break;
                    }
                }
                if (entryIx >= 0)
                {
                    shownIds.remove(entryIx);
                    shownTimes.remove(entryIx);
                    shownValues.remove(entryIx);
                    shownFpCodes.remove(entryIx);
                    shownPoprs.remove(entryIx);
                    shownSeriesA.remove(entryIx);
                    shownSeriesB.remove(entryIx);

                    // Notifies the static instance, the adapter constructed most recently, which
                    // may not be this one if several exist.
                    instance.notifyItemRemoved(entryIx);
                }


                // The master lists are searched separately because, under a filter, the shown
                // index differs from the master index. Only the first entry with the id is
                // removed, and since these are the caller's lists the caller sees the removal too.
                for(int i=0;i< ids.size();i++)
                {
                    if (ids.get(i) == id)
                    {
                        ids.remove(i);
                        times.remove(i);
                        values.remove(i);
                        fpCodes.remove(i);
                        poprs.remove(i);
                        seriesA.remove(i);
                        seriesB.remove(i);
                        break;
                    }
                }
            }

        });
        // создание и отображение диалога
        builder.show();
    }


    @Override
    public void onClick(View v)
    {
        int viewId = v.getId();

        if (viewId == R.id.ozi_Del)
        {
            // The tag holds the entry id set during binding; a view without a tag is ignored.
            Integer entryId =(Integer) v.getTag();

            if (entryId != null)
            {
                if (viewsById != null)
                {
                    if (viewsById.containsKey(entryId))
                    {
                        confirmDelete(entryId);
                    }
                }
            }
        }
    }

    /**
     * Allocates new shown lists instead of clearing the old ones, so a list obtained earlier
     * through the public shown fields no longer reflects the adapter afterwards; this method does
     * not notify the view itself.
     */
    public void copyAllToShown()
    {
        shownIds = new ArrayList<Integer>();
        shownTimes = new ArrayList<String>();
        shownValues = new ArrayList<String>();
        shownFpCodes = new ArrayList<String>();
        shownPoprs = new ArrayList<>();
        shownSeriesA = new ArrayList<>();
        shownSeriesB = new ArrayList<>();

        shownIds.addAll(ids);
        shownTimes.addAll(times);
        shownValues.addAll(values);
        shownFpCodes.addAll(fpCodes);
        shownPoprs.addAll(poprs);
        shownSeriesA.addAll(seriesA);
        shownSeriesB.addAll(seriesB);
    }

    /**
     * A null or empty filter restores every entry; otherwise an entry is kept when its time text
     * contains the filter, ignoring case, so the filter ab keeps the time text xABy. ix walks the
     * other master lists alongside times, so each of them must be at least as long as times.
     */
    public void filter(String filter)
    {
        if( (filter == null) || (filter.isEmpty()) )
        {
            copyAllToShown();
        }
        else
        {
            shownIds.clear();
            shownTimes.clear();
            shownValues.clear();
            shownFpCodes.clear();
            shownPoprs.clear();
            shownSeriesA.clear();
            shownSeriesB.clear();

            int ix=0;
            for(String oz : times)
            {
                if (oz.toUpperCase().contains(filter.toUpperCase()))
                {
                    shownTimes.add(oz);
                    shownIds.add(ids.get(ix));
                    shownValues.add(values.get(ix));
                    shownFpCodes.add(fpCodes.get(ix));
                    shownPoprs.add(poprs.get(ix));
                    shownSeriesA.add(seriesA.get(ix));
                    shownSeriesB.add(seriesB.get(ix));

                }
                ix++;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(LogViewHolder viewHolder, int i)
    {
        try
        {
            viewHolder.card.setBackgroundColor(Color.LTGRAY);

            // When icon scaling is on, the delete icon gets 80 percent of MainActivity.iconSize
            // for both height and width.
            if (MainActivity.scaleIcons)
            {
                viewHolder.deleteButton.getLayoutParams().height = (int) (MainActivity.iconSize * 0.8F);
                viewHolder.deleteButton.getLayoutParams().width = (int) (MainActivity.iconSize * 0.8F);
            }

            viewHolder.deleteButton.setTag(shownIds.get(i)); // save entry id in tag
            viewHolder.deleteButton.setOnClickListener(this);
            viewsById.put(shownIds.get(i),viewHolder.deleteButton);

            viewHolder.timeText.setTextColor(Color.BLUE);
            // The typeface is loaded from the assets again on every bind, for each of the three
            // styled texts.
            viewHolder.timeText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf"));
            viewHolder.timeText.setText(shownTimes.get(i));

            viewHolder.fpText.setTextColor(Color.BLACK);
            viewHolder.fpText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
            // The code line joins the fp code, two spaces, series A, a comma and a space, then
            // series B; for example K, 3 and 7 read K  3, 7.
            viewHolder.fpText.setText( shownFpCodes.get(i) + "  " + shownSeriesA.get(i) + ", " + shownSeriesB.get(i) );

            viewHolder.valueText.setTextColor(Color.BLACK);
            viewHolder.valueText.setText(shownValues.get(i));

            viewHolder.poprText.setTextColor(Color.BLACK);
            viewHolder.poprText.setBackgroundColor(Color.argb(100, 220, 220, 200));
            viewHolder.poprText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/libertine_it.ttf"));
            viewHolder.poprText.setText( shownPoprs.get(i) );
        }
        catch (Exception e)
        {
            Log.e("BindViewHolder",e.toString());
        }
    }

    @Override
    public LogViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_oz_logg, viewGroup, false);
        return new LogViewHolder(v);
    }


    @Override
    public int getItemCount()
    {
        // The row count comes from shownIds, so every other shown list must be at least this long
        // for binding to succeed.
        return shownIds.size();
    }
}
