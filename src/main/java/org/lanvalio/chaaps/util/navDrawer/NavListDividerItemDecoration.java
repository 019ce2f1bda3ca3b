/*
 * Paints the line_divider drawable under each visible RecyclerView row, on top of the rows'
 * content.
 */
package org.lanvalio.chaaps.util.navDrawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.lanvalio.chaaps.R;

public class NavListDividerItemDecoration extends RecyclerView.ItemDecoration
{
    private Drawable mDivider;

    public NavListDividerItemDecoration(Context context)
    {
        mDivider = ContextCompat.getDrawable(context, R.drawable.line_divider);
    }

    /**
     * Runs after children draw. Each line spans the parent's width minus its side padding and
     * starts at the child's bottom plus its bottom margin. For example, bottom 120, margin 0 and
     * intrinsic height 2 paint y from 120 to 122. No item offsets are reserved, so the line
     * overlaps what lies below.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state)
    {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
