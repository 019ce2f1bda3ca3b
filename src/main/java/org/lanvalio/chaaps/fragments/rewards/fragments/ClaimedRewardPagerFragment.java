/*
 * Hosts a two-tab pager of claimed rewards, Pending and Approved, each a RewardHistoryListFragment
 * built with the matching filter. The navigation direction arrives through arguments, is read in
 * onCreate, and is checked once the view exists; coming from a notification switches to the
 * Approved tab. The pager is also published through a static field that is set in onViewCreated
 * and cleared in onDestroyView.
 */
package org.lanvalio.chaaps.fragments.rewards.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;
import com.astuetz.PagerSlidingTabStrip;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.rewards.RewardsUtil;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.util.PagerTabUtil;

public class ClaimedRewardPagerFragment extends BaseFragment {

    /**
     * Static, so it points at the pager of whichever instance last created its view, and is
     * cleared when that view is destroyed.
     */
    public static ViewPager fragmentPager;
    /**
     * Tab strip bound to the pager; PagerTabUtil styles it and attaches its page listener.
     */
    private PagerSlidingTabStrip summaryTabs;
    private PatientTabPagerAdapter pagerAdapter;
    private String mNavigationDirection;

    public static ClaimedRewardPagerFragment newInstance(String mNavigationDirection) {
        ClaimedRewardPagerFragment fragment = new ClaimedRewardPagerFragment();
        Bundle bundle = new Bundle();
        // The key "direction_key" must match the one read back in onCreate.
        bundle.putString("direction_key", mNavigationDirection);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Defaults to an empty string, which isDirectionNotification treats as no match.
            mNavigationDirection = getArguments().getString("direction_key", "");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Dismisses any progress dialog left open by the screen that opened this one.
        BaseService.dismissProgressDialog();
        return inflater.inflate(R.layout.fragment_claimed_rewards_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        setHasOptionsMenu(true);

        fragmentPager = (ViewPager) view.findViewById(R.id.rewards_pager);
        summaryTabs = PagerTabUtil.getTabStrip(getActivity(), view);
        // The child fragment manager ties the tab fragments to this fragment's lifecycle rather
        // than the activity's.
        pagerAdapter = new PatientTabPagerAdapter(getChildFragmentManager());
        fragmentPager.setAdapter(pagerAdapter);
        // With two pages, a limit of 2 keeps both tab fragments alive while switching.
        fragmentPager.setOffscreenPageLimit(2);

        summaryTabs.setViewPager(fragmentPager);
        PagerTabUtil.setPagerListener(summaryTabs);

        if (RewardsUtil.isDirectionNotification(mNavigationDirection)) {
            // The pager is captured locally so the posted action still targets this view's pager
            // even if the static field is cleared or replaced before it runs.
            final ViewPager pager = fragmentPager;
            // Posted to the UI handler so the switch to index 1 (Approved) runs after the adapter
            // and tab strip are set up.
            mUiHandler.post(() -> pager.setCurrentItem(1));
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle(getString(R.string.redeem_rewards_title), true);
    }

    @Override
    public void onDestroyView() {
        View view = getView();
        // The field is cleared only if it still points at this view's pager, so a newer instance's
        // pager is left in place.
        if (view != null && fragmentPager == view.findViewById(R.id.rewards_pager)) {
            fragmentPager = null;
        }
        super.onDestroyView();
    }

    public class PatientTabPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The length of this array sets the page count, and its order must match the cases in
         * getItem.
         */
        String[] TITLES = {"Pending", "Approved"};

        public PatientTabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return RewardHistoryListFragment.newInstance(RewardsUtil.FILTER_REWARD_PENDING);//pending filter
                case 1:
                    return RewardHistoryListFragment.newInstance(RewardsUtil.FILTER_REWARD_APPROVED);//approved filter
            }

            // Any position other than 0 or 1 yields no fragment.
            return null;
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged rebuild all pages instead of reusing
            // the existing ones.
            return POSITION_NONE;
        }

    }
}
