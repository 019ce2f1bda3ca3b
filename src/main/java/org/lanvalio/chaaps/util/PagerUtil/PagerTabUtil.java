/*
 * Joins a ViewPager to a PagerSlidingTabStrip and supplies a FragmentPagerAdapter backed by a list
 * of PagerObjectModel entries. setPagerTabStrip finds the strip, attaches the pager, then installs
 * a listener that restyles the tab labels on every page selection, so the selected tab is fully
 * opaque and the others are half transparent. The adapter reports POSITION_NONE and identity-based
 * item ids, so removing an entry and notifying makes the pager rebuild its pages instead of
 * reusing fragments at shifted positions.
 */
package org.lanvalio.chaaps.util.PagerUtil;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.util.TextUtils;

public class PagerTabUtil {
    /**
     * An eager singleton created when the class loads. Only getTabPagerAdapter and
     * setPagerTabStrip need the instance, because TabPagerAdapter is an inner class.
     */
    private static final PagerTabUtil sInstance = new PagerTabUtil();

    /**
     * Static, so registered listeners live as long as the class does; nothing in this class adds
     * to or reads either list.
     */
    public static ArrayList<OnPageSelectListener> sPageSelectedList = new ArrayList<>();
    /**
     * Left null here, so code that uses it must assign it first.
     */
    public static ArrayList<PagerPageChangeListener> sPagerPageChangeListenerList;

    public static PagerTabUtil getInstance() {
        return sInstance;
    }

    private PagerTabUtil() {

    }

    /**
     * view must contain R.id.pager_tabs, otherwise findViewById returns null and the setter calls
     * throw. Zero side padding leaves tab spacing to setupTabText.
     */
    public static PagerSlidingTabStrip getTabStrip(FragmentActivity activity, View view) {
        PagerSlidingTabStrip pagerSlidingTabStrip = view.findViewById(R.id.pager_tabs);
        pagerSlidingTabStrip.setTextSize(TextUtils.getTabLabelFont(activity));
        pagerSlidingTabStrip.setTabPaddingLeftRight(0);
        return pagerSlidingTabStrip;
    }

    /**
     * Restyles every tab label with equal weight, fixed side padding, no icons and white text. For
     * example, with three tabs and selectedPosition 1, tab 1 gets alpha 1 and tabs 0 and 2 get
     * 0.5. A position outside the range leaves every tab dimmed.
     */
    public static void setupTabText(LinearLayout tabsLayout, int selectedPosition) {
        //  TABS: Set layout to space evenly
        int padding = TextUtils.getTabLabelPadding();

        if (tabsLayout != null) {
            int fontColor = ContextCompat.getColor(tabsLayout.getContext(), R.color.white);
            // A width of WRAP_CONTENT with weight 1 makes the LinearLayout split the leftover
            // width equally between the tabs.
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);

            int tabCount = tabsLayout.getChildCount();
            for (int i = 0; i < tabCount; i++) {
                // The cast assumes every child is a TextView, that is, text tabs only.
                TextView tabView = (TextView) tabsLayout.getChildAt(i);
                tabView.setLayoutParams(layoutParam);
                tabView.setPadding(padding, 0, padding, 0);
                tabView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                // Both branches set the same white, so only alpha marks the selected tab.
                if (i == selectedPosition) {
                    tabView.setTextColor(fontColor);
                    tabView.setAlpha(1f);
                } else {
                    tabView.setTextColor(fontColor);
                    tabView.setAlpha(0.5f);
                }
            }
        }
    }

    /**
     * The adapter keeps the caller's list object itself, so later edits to that list appear after
     * notifyDataSetChanged.
     */
    public TabPagerAdapter getTabPagerAdapter(FragmentManager fragmentManager,
                                              ArrayList<PagerObjectModel> dataList) {
        return new TabPagerAdapter(fragmentManager, dataList);
    }

    public class TabPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<PagerObjectModel> mDataList;

        TabPagerAdapter(FragmentManager fragmentManager,
                        ArrayList<PagerObjectModel> list) {
            super(fragmentManager);
            this.mDataList = list;
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes ViewPager destroy and re-create every current page on notifyDataSetChanged
            // instead of keeping pages by position, so removeItem shows the right fragments.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mDataList.get(position).name;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return mDataList.get(position).fragment;
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter builds each fragment's tag from this id. Tying it to the
            // fragment object rather than the position means that after entry 0 is removed, the
            // old entry 1 keeps its id.
            return System.identityHashCode(mDataList.get(position).fragment);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            return (Fragment) super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.destroyItem(container, position, object);
        }

        public PagerObjectModel getItemAtPosition(int pos) {
            return mDataList.get(pos);
        }

        /**
         * pos must be between 0 and size-1, or ArrayList.remove throws. The removal also changes
         * the caller's list.
         */
        public void removeItem(int pos) {
            mDataList.remove(pos);
            notifyDataSetChanged();
        }
    }

    /**
     * setViewPager fills the strip with one tab per page, so it runs before setPagerListener
     * styles those tabs.
     */
    public void setPagerTabStrip(FragmentActivity activity, View view, ViewPager viewPager) {
        PagerSlidingTabStrip pagerSlidingTabStrip = getTabStrip(activity, view);
        pagerSlidingTabStrip.setViewPager(viewPager);
        setPagerListener(pagerSlidingTabStrip);
    }

    public static ViewPager getViewPager(View view) {
        return view.findViewById(R.id.view_pager);
    }

    public static void setPagerListener(PagerSlidingTabStrip pagerTabStrip) {
        if (pagerTabStrip != null) {
            // Child 0 of the strip is the LinearLayout that holds the tabs; a null result is
            // handled by setupTabText.
            LinearLayout layout = (LinearLayout) pagerTabStrip.getChildAt(0);
            pagerTabStrip.setOnPageChangeListener(new OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    setupTabText(layout, position);
                }
            });
            // No selection event fires for the first page shown, so the tabs are styled once for
            // position 0.
            setupTabText(layout, 0);
        }
    }

    public static void setupTabLayoutText(LinearLayout tabsLayout, int selectedPosition) {
        int padding = TextUtils.getTabLabelPadding();

        if (tabsLayout != null) {

            int fontColor = ContextCompat.getColor(tabsLayout.getContext(), R.color.white);
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);

            int tabCount = tabsLayout.getChildCount();

            for (int i = 0; i < tabCount; i++) {
            }
        }
    }

}
