/*
 * Sets the spacing around each RecyclerView item. In list mode every item gets the same four
 * offsets from the constructor. In grid mode, gridSpacing and spanCount decide the side offsets
 * per column. The grid fields have package access and start in list mode.
 */
package coords.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private int offset = 0;
    int gridSpacing = 0;
    boolean gridMode = false;
    int spanCount = 1;

    private int leftSpacing, topSpacing, rightSpacing, bottomSpacing;

    public SpacingDecoration(int left, int top, int right, int bottom) {
        this.leftSpacing = left;
        this.topSpacing = top;
        this.rightSpacing = right;
        this.bottomSpacing = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!gridMode) {
            outRect.left = leftSpacing;
            outRect.top = topSpacing;
            outRect.right = rightSpacing;
            outRect.bottom = bottomSpacing;
        } else {

            // Bottom gets gridSpacing here. Left is assigned too but is overwritten on the next
            // step, and top is left as the caller passed it.
            outRect.bottom = outRect.left = gridSpacing;

            // The column is the adapter position modulo spanCount. Outer edges get full spacing
            // and inner sides get half, so two neighbours' halves add up to one gridSpacing. With
            // spanCount 3 and gridSpacing 16, left/right are 16/8, 8/8 and 8/16 for columns 0, 1
            // and 2.
            outRect.left = !(parent.getChildAdapterPosition(view) % spanCount == 0) ? gridSpacing / 2 : gridSpacing;

            outRect.right = !(parent.getChildAdapterPosition(view) % spanCount == spanCount - 1) ? gridSpacing / 2 : gridSpacing;

        }
    }
}
