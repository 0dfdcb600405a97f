/*
 * Supplies a ViewPager with its pages: position 0 gets the content_fps layout, filled in by the
 * activity's MakeContentFPs, and every other position gets the content_focus_points layout, filled
 * in by MakeContentFocusPoints. Each page view also serves as its own key object. It is added to
 * the container when created and removed when destroyed.
 */
package pages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import caltaro.anote.Fireposition;
import caltaro.note_2s4.R;

/**
 * The two pages of Fireposition: page 0 the fire positions, page 1 the focus points. Each page is
 * inflated with the activity (its theme) and built by the activity's page builder.
 */
public class FpPagerAdapter extends PagerAdapter {

    Context context;
    int pageCount;
    Fireposition activity;

    public FpPagerAdapter(Context context, int pageCount, Fireposition activity) {
        this.context = context;
        this.pageCount = pageCount;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough
        // here.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view;
        // Any position other than 0 gets the focus-points page, including positions past 1 if
        // pageCount is larger.
        if (position == 0) {
            view = inflater.inflate(R.layout.content_fps, container, false);
            activity.MakeContentFPs(view);
        } else {
            view = inflater.inflate(R.layout.content_focus_points, container, false);
            activity.MakeContentFocusPoints(view);
        }
        // The adapter attaches the view itself, because inflate was told not to. destroyItem later
        // removes the same object.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(position == 0 ? R.string.lab_fp : R.string.FocusPoints);
    }
}
