/*
 * Builds tag chips inside a FlowLayout. Each chip has the bg_tag background and cyan_dark text and
 * is either a padded TextView or a horizontal LinearLayout holding a TextView and a cross
 * ImageView. setHealthConditions fills the layout from ProblemData destinations. setTagsWithCross
 * draws a string list in which tapping a cross removes that string, rebuilds every chip and then
 * notifies the caller. The caller's list is shared with the click handlers and changed in place.
 */
package org.lanvalio.chaaps.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import cn.lankton.flowlayout.FlowLayout;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.education.models.ProblemData;

public class FlowLayoutUtil {

    public static FlowLayout getFlowLayoutView(View view) {
        // Returns null when the view has no child with id flowlayout.
        return (FlowLayout) view.findViewById(R.id.flowlayout);
    }

    public static void setHealthConditions(final FragmentActivity activity, final FlowLayout flowLayout, ArrayList<ProblemData> list) {
        // The layout is hidden first, so a null or empty list leaves it GONE; only a valid list
        // makes it visible and clears the old chips.
        flowLayout.setVisibility(View.GONE);
        if (ListUtil.isValidList(list)) {
            flowLayout.setVisibility(View.VISIBLE);
            flowLayout.removeAllViews();
            for (ProblemData healthCondition : list) {
                final String data = TextUtils.getValidText(healthCondition.destination);
                // Entries whose destination is empty after TextUtils.getValidText are skipped, so
                // a list of only empty entries leaves the layout visible with no chips.
                if (!data.isEmpty()) {
                    addView(activity, 15, flowLayout, data);
                }
            }
        }
    }

    //========================================================================
    // addView : add view to container
    //========================================================================
    public static void addView(final Context context, int fontSize, final FlowLayout container,
                                String text) {
        // With a null context nothing is added and no error is raised.
        if (context != null) {
            ViewGroup.MarginLayoutParams layoutParams =new ViewGroup.MarginLayoutParams(
                    ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            // Each chip gets 3 dp of space on the left and right and none on the top or bottom.
            layoutParams.setMargins(GoalUtil.dip2px(context, 3), 0, GoalUtil.dip2px(context, 3), 0);
            final TextView child = new TextView(context);
            child.setPadding(GoalUtil.dip2px(context, 10), GoalUtil.dip2px(context, 5),
                    GoalUtil.dip2px(context, 10), GoalUtil.dip2px(context, 5));
            child.setTextColor(ContextCompat.getColor(context, R.color.cyan_dark));
            // fontSize is read as scaled pixels (sp), so 15 means 15sp.
            child.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            child.setText(text);
            child.setGravity(Gravity.CENTER_VERTICAL);
            child.setBackgroundResource(R.drawable.bg_tag);
            container.addView(child, layoutParams);
        }
    }

    //========================================================================
    // setTagsWithCross : set cross view to tags
    //========================================================================
    public static void setTagsWithCross(final Context context, final FlowLayout container,
                                        final ArrayList<String> list, View.OnClickListener listener) {
        if (container != null) {
            // Chips are cleared even when the list or context is invalid; in that case visibility
            // is left as it was.
            container.removeAllViews();
        }
        if (container != null && ListUtil.isValidArrayList(list) && context != null) {
            container.removeAllViews();
            for (String text : list) {
                // The layout becomes visible only when the list has at least one item, because
                // this runs inside the loop.
                container.setVisibility(View.VISIBLE);
                addViewWithCross(context, 15, container, text, v -> {
                    String value = (String) v.getTag();
                    if (value != null) {
                        // The tag holds the chip text, and remove(Object) drops the first equal
                        // string, so with "a","a" tapping either cross removes the first. The
                        // rebuild runs before the listener, so the listener sees the shortened
                        // list; the listener must be non-null because it is called without a
                        // check.
                        list.remove(value);
                        setTagsWithCross(context, container, list, listener);
                        listener.onClick(v);
                    }
                });
            }
        }
    }


    //========================================================================
    // addViewWithCross : add view with tag and cross
    //========================================================================
    public static void addViewWithCross(final Context context, int fontSize, final FlowLayout container,
                                         String text, View.OnClickListener listener) {
        if (context != null) {
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                    ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(GoalUtil.dip2px(context, 3), 0, GoalUtil.dip2px(context, 3), 0);
            LinearLayout mainChild = new LinearLayout(context);
            final TextView child = new TextView(context);
            ImageView crossChild = new ImageView(context);
            // The tag is the validated text that the removal handler in setTagsWithCross looks up
            // in its list.
            crossChild.setTag(TextUtils.getValidText(text));
            crossChild.setVisibility(View.GONE);
            crossChild.setImageResource(R.drawable.cross);
            // LinearLayout is horizontal by default, so adding the text first puts the cross to
            // its right.
            mainChild.addView(child);
            mainChild.addView(crossChild);
            mainChild.setPadding(GoalUtil.dip2px(context, 10), GoalUtil.dip2px(context, 5),
                    GoalUtil.dip2px(context, 10), GoalUtil.dip2px(context, 5));
            child.setTextColor(ContextCompat.getColor(context, R.color.cyan_dark));
            child.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            child.setText(text);
            mainChild.setGravity(Gravity.CENTER_VERTICAL);
            // Without a listener the cross stays GONE and the chip shows only its text.
            if (listener != null) {
                crossChild.setVisibility(View.VISIBLE);
                crossChild.setOnClickListener(listener);
            }
            mainChild.setBackgroundResource(R.drawable.bg_tag);
            container.addView(mainChild, layoutParams);
        }
    }
}
