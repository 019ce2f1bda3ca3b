/*
 * Hosts the immunization screens as two swipeable tabs, Charts and List. onCreate reads a
 * navigation direction from the arguments, builds the tab models and clears the shared
 * ImmunitiesSearchModel state. The instance is retained, so the tab list survives configuration
 * changes. onViewCreated connects a ViewPager to an adapter over that list, attaches the tab
 * strip, and restyles the tab labels whenever the selected page changes. onDestroy drops the page
 * fragment references that the models hold.
 */
package org.lanvalio.chaaps.fragments.Immunization;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;
import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.Immunization.fragments.ImmunizationChartsListFragment;
import org.lanvalio.chaaps.fragments.Immunization.fragments.ImmunizationListFragment;
import org.lanvalio.chaaps.fragments.Immunization.models.ImmunitiesSearchModel;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.PagerTabUtil;
import org.lanvalio.chaaps.util.PagerUtil.OnPageChangeListener;
import org.lanvalio.chaaps.util.PagerUtil.PagerObjectModel;

public class ImmunizationPagerFragment extends BaseFragment {

    /**
     * One model per tab, in display order; setPagerFragments fills it and the adapter in initViews
     * reads it.
     */
    private final ArrayList<PagerObjectModel> mPagerDataList;
    /**
     * Empty by default; only the Charts page receives it.
     */
    private String mNavigationDirection;

    public ImmunizationPagerFragment() {
        mPagerDataList = new ArrayList<>();
        mNavigationDirection = "";
    }

    public static ImmunizationPagerFragment newInstance(String direction) {
        ImmunizationPagerFragment fragment = new ImmunizationPagerFragment();
        Bundle args = new Bundle();
        args.putString("direction_key", direction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mNavigationDirection = getArguments().getString("direction_key");
        }
        // A retained fragment keeps this instance and its page list when the activity is
        // recreated, so onCreate, and with it the page building, runs only on first creation.
        setRetainInstance(true);
        setPagerFragments();
        // Resets the singleton search model so that each new visit starts without search data from
        // an earlier one.
        ImmunitiesSearchModel.getInstance().onClearData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_viewpager_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        initViews(view);
    }

    private void initViews(View view) {

        ViewPager viewPager = PagerTabUtil.getViewPager(view);
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than the activity's.
        viewPager.setAdapter(PagerTabUtil.getInstance().getTabPagerAdapter(getChildFragmentManager(), mPagerDataList));

        PagerSlidingTabStrip tabStrip = PagerTabUtil.getTabStrip(getActivity(), view);
        tabStrip.setViewPager(viewPager);

        // The strip's first child is the layout that holds the tab views; setupTabText uses it to
        // style the tab at the given index.
        LinearLayout ll = (LinearLayout) tabStrip.getChildAt(0);
        tabStrip.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                PagerTabUtil.setupTabText(ll, position);
            }
        });
        viewPager.setCurrentItem(0);
        // Tab 0 is styled directly because the listener only runs when the selected page changes.
        PagerTabUtil.setupTabText(ll, 0);
    }

    private void setPagerFragments() {
        // Cleared first so that a repeated call does not duplicate tabs; the order of the adds
        // sets the tab order, with Charts at index 0 and List at index 1.
        mPagerDataList.clear();
        PagerObjectModel chartsPage = new PagerObjectModel();
        chartsPage.name = "Charts";
        chartsPage.fragment = ImmunizationChartsListFragment.newInstance(mNavigationDirection);
        mPagerDataList.add(chartsPage);

        PagerObjectModel listPage = new PagerObjectModel();
        listPage.name = "List";
        listPage.fragment = ImmunizationListFragment.newInstance();
        mPagerDataList.add(listPage);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Immunizations", true);
    }

    @Override
    public void onDestroy() {
        // Each model's fragment reference is cleared so the model list no longer holds the page
        // fragments once this fragment is destroyed.
        if (ListUtil.isValidList(mPagerDataList))
            mPagerDataList.forEach(v -> v.fragment = null);
        super.onDestroy();
    }
}
