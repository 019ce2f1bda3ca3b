package org.lanvalio.chaaps.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.util.PagerUtil.PagerObjectModel;

/**
 * Helpers for the tab strip and view pager. The instance exists because TabPagerAdapter is an
 * inner class, which needs an enclosing PagerTabUtil to be created.
 */
public class PagerTabUtil {

    /* INSTANCE */
    private static final PagerTabUtil sInstance = new PagerTabUtil();

    /**
     * Get instance for pager tab utility
     */
    public static PagerTabUtil getInstance() {
        return sInstance;
    }

    /**
     * Private constructor
     */
    private PagerTabUtil() {

    }

    /**
     * Get slide tab strip
     */
    public static PagerSlidingTabStrip getTabStrip(FragmentActivity context, View rootView) {
        // The root view must contain R.id.pager_tabs. If it does not, findViewById returns null
        // and the next line throws.
        PagerSlidingTabStrip tabStrip = rootView.findViewById(R.id.pager_tabs);
        tabStrip.setTextSize(TextUtils.getTabLabelFont(context));
        tabStrip.setTabPaddingLeftRight(0);
        return tabStrip;
    }

    /**
     * Create new tab pager adapter
     */
    public TabPagerAdapter getTabPagerAdapter(FragmentManager fragmentManager, ArrayList<PagerObjectModel> dataList) {
        return new TabPagerAdapter(fragmentManager, dataList);
    }

    /**
     * Get view pager
     */
    public static ViewPager getViewPager(View rootView) {
        return rootView.findViewById(R.id.view_pager);
    }

    /**
     * Setup tab labels
     */
    public static void setupTabText(LinearLayout tabLinearLayout, int selectedTab) {
        int color;
        int pagerTextPadding = TextUtils.getTabLabelPadding();

        if (null != tabLinearLayout) {
            color = ContextCompat.getColor(tabLinearLayout.getContext(), R.color.white);
            //Even spacing among tabs
            for (int count = 0; count < tabLinearLayout.getChildCount(); count++) {
                // Every child of the layout must be a TextView, or this cast throws
                // ClassCastException.
                TextView tv = (TextView) tabLinearLayout.getChildAt(count);
                //Set Text View params
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1f);
                // WRAP_CONTENT with weight 1 shares the spare width equally, so tabs with
                // different text lengths stay evenly spaced.
                tv.setLayoutParams(params);
                //Set tab text padding
                tv.setPadding(pagerTextPadding, 0, pagerTextPadding, 0);
                // Text is white either way; only the background marks the selected tab. A
                // selectedTab outside the child range leaves every tab unselected.
                if (count == selectedTab) {
                    //Set selector for the selected tab
                    tv.setTextColor(color);
                    tv.setBackgroundColor(ContextCompat.getColor(tabLinearLayout.getContext(), R.color.app_secondary_color));
                } else {
                    tv.setTextColor(color);
                    tv.setBackgroundColor(ContextCompat.getColor(tabLinearLayout.getContext(), R.color.pagerTabColor));
                }
            }
        }
    }

    /**
     * Setting pager listener to the pager tab strip
     */
    public static void setPagerListener(PagerSlidingTabStrip strip) {
        // A null strip gets neither a listener nor styling. Its first child is taken as the tab
        // LinearLayout. The styling at the end treats page 0 as selected, whatever the current
        // page is.
        if (null != strip) {
            //Get special child from tab
            final LinearLayout layout = (LinearLayout) strip.getChildAt(0);
            //Set pager change listener
            strip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    //Do nothing on page scrolled
                }

                @Override
                public void onPageSelected(int position) {
                    //Set up tab text with colors
                    setupTabText(layout, position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    //Do nothing on page scroll state changed
                }
            });
            //Setup tab text style with some color
            setupTabText(layout, 0);
        }
    }

    /**
     * Fragment Pager Adapter
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<PagerObjectModel> mDataList;

        /**
         * Stores the caller's list itself, so removeItem also removes the entry from the caller's
         * list.
         */
        TabPagerAdapter(FragmentManager fragmentManager, ArrayList<PagerObjectModel> dataList) {
            super(fragmentManager);
            mDataList = dataList;
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager every page has changed. After notifyDataSetChanged it
            // rebuilds all pages instead of keeping stale ones at shifted positions.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            //Return page title
            return mDataList.get(position).name;
        }

        @Override
        public Fragment getItem(int position) {
            //Return item fragment
            return mDataList.get(position).fragment;
        }

        @Override
        public long getItemId(int position) {
            //Identify each page by its fragment, so cached fragments follow their data after removal
            return System.identityHashCode(mDataList.get(position).fragment);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
            return createdFragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        /**
         * Get entire object
         *
         * @param position to get the data from
         * @return Pager object model
         */
        public PagerObjectModel getItemAtPosition(int position) {
            return mDataList.get(position);
        }

        /**
         * Remove single object in the position
         *
         * @param position to remove
         */
        public void removeItem(int position) {
            //Remove item form list
            mDataList.remove(position);
            //Update data set
            notifyDataSetChanged();
        }

    }

}
