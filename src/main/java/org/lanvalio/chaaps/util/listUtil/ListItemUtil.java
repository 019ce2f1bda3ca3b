/*
 * Static shortcuts for list item views: typed lookups by id inside a content view, inflation of
 * item layouts without attaching them, bulk visibility changes and bulk text styling. Most getters
 * wrap findViewById with a cast, so a missing id returns null and a view of another type throws
 * ClassCastException at the call. The varargs helpers apply one change to every view passed.
 */
package org.lanvalio.chaaps.util.listUtil;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.makeramen.roundedimageview.RoundedImageView;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.util.LayoutUtil;

public class ListItemUtil {

    /**
     * Compound drawable padding in pixels used by setTextViewPadding; it is public and not final,
     * so changing it affects every later call.
     */
    public static int TWO_LAYOUT_TV_PADDING = 10;

    public static TextView getTV(View mContentView, int id) {
        return (TextView) mContentView.findViewById(id);
    }

    /**
     * Finds the container by id, then its rightLabelTV or leftLabelTV child; if the container id
     * is absent, the nested lookup throws NullPointerException.
     */
    public static TextView getTV(View mContentView, int id, boolean isRightLabel) {
        if (isRightLabel) {
            return (TextView) mContentView.findViewById(id).findViewById(R.id.rightLabelTV);
        }
        return (TextView) mContentView.findViewById(id).findViewById(R.id.leftLabelTV);
    }

    public static ImageView getImgV(View mContentView, int id) {
        return (ImageView) mContentView.findViewById(id);
    }

    public static RoundedImageView getRoundImgV(View mContentView, int id) {
        return (RoundedImageView) mContentView.findViewById(id);
    }

    public static CheckBox getCheckBox(View mContentView, int id) {
        return (CheckBox) mContentView.findViewById(id);
    }

    public static FrameLayout getFrameLayout(View mContentView, int id) {
        return (FrameLayout) mContentView.findViewById(id);
    }

    public static LinearLayout getLinearLayout(View mContentView, int id) {
        return (LinearLayout) mContentView.findViewById(id);
    }

    public static View getView(View mContentView, int id) {
        return mContentView.findViewById(id);
    }

    /**
     * attachToRoot is false, so the parent only supplies layout params and the caller or a
     * RecyclerView adds the view.
     */
    public static View getInflatedLayout(Context mContext, int layoutId, ViewGroup parentView) {
        return LayoutUtil.getLayoutInflater(mContext).inflate(layoutId, parentView, false);
    }

    public static RadioGroup getRadioGp(View mContentView, int id) {
        return (RadioGroup) mContentView.findViewById(id);
    }

    public static RadioButton getRadioBtn(View mContentView, int id) {
        return (RadioButton) mContentView.findViewById(id);
    }

    public static Button getBtn(View mContentView, int id) {
        return (Button) mContentView.findViewById(id);
    }

    /**
     * goneViews and showViews differ only in the flag passed to the shared loop.
     */
    public static void goneViews(View... views) {
        updateVisibility(views, true);
    }

    public static void showViews(View... views) {
        updateVisibility(views, false);
    }

    /**
     * There is no null check here, so a null array or a null view in it throws
     * NullPointerException.
     */
    private static void updateVisibility(View[] views, boolean isGone) {
        for (View view : views) {
            view.setVisibility(isGone ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * A null or empty array is skipped; each view gets TWO_LAYOUT_TV_PADDING pixels between its
     * text and its compound drawable.
     */
    public static void setTextViewPadding(TextView... textViews) {
        if (textViews != null && textViews.length > 0) {
            for (TextView textView : textViews) {
                textView.setCompoundDrawablePadding(TWO_LAYOUT_TV_PADDING);
            }
        }
    }

    /**
     * resId is a colour resource resolved through ContextCompat for each view; a null context or
     * an empty array leaves every view unchanged.
     */
    public static void setTextColor(Context mContext, int resId, TextView... textViews) {
        if (mContext != null && textViews != null && textViews.length > 0) {
            for (TextView textView : textViews) {
                textView.setTextColor(ContextCompat.getColor(mContext, resId));
            }
        }
    }

}
