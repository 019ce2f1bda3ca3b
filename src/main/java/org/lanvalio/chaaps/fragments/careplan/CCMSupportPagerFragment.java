/*
 * Builds the Support tab of the care-plan summary as a nested ViewPager with three tabs: Contact,
 * Provider and Supplier. Each tab is a CCMGenericListFragment of TYPE_SUPPORT whose second
 * argument repeats the tab name. setPagerFragments fills mPagerDataList before initViews hands the
 * list to the util.PagerUtil.PagerTabUtil adapter, which is built on the child fragment manager,
 * and then links the tab strip.
 */
package org.lanvalio.chaaps.fragments.careplan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;
import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.util.PagerUtil.PagerObjectModel;
import org.lanvalio.chaaps.util.PagerUtil.PagerTabUtil;

public class CCMSupportPagerFragment extends BaseFragment {


    /**
     * Final and reused. It is cleared and refilled each time the view is created, so coming back
     * to this tab does not add the three tabs again.
     */
    private final ArrayList<PagerObjectModel> mPagerDataList = new ArrayList<>();


    public CCMSupportPagerFragment() {
    }

    public static CCMSupportPagerFragment newInstance() {
        CCMSupportPagerFragment fragment = new CCMSupportPagerFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_viewpager_layout, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        initViews(view);
    }

    private void initViews(View view) {
        ViewPager viewPager = PagerTabUtil.getViewPager(view);

        // Must run before the adapter is created, because the adapter is built from this list.
        setPagerFragments();
        viewPager.setAdapter(PagerTabUtil.getInstance().getTabPagerAdapter(getChildFragmentManager(), mPagerDataList));
        PagerSlidingTabStrip tabStrip = PagerTabUtil.getTabStrip(getActivity(), view);
        tabStrip.setViewPager(viewPager);
        // With three tabs, a limit of 2 keeps all three pages alive whichever tab is showing.
        viewPager.setOffscreenPageLimit(2);

        tabStrip.setViewPager(viewPager);
        // Fully qualified because the imported PagerTabUtil is the one in util.PagerUtil.
        // setPagerListener comes from the other class with the same name in util.
        org.lanvalio.chaaps.util.PagerTabUtil.setPagerListener(tabStrip);
    }

    private void setPagerFragments() {
        mPagerDataList.clear();
        PagerObjectModel model = new PagerObjectModel();
        model.name = "Contact";
        // The second argument equals the tab name, so each page lists a different group of support
        // entries.
        model.fragment = CCMGenericListFragment.newInstance(CCMUtil.TYPE_SUPPORT, "Contact");
        mPagerDataList.add(model);

        model = new PagerObjectModel();
        model.name = "Provider";
        model.fragment = CCMGenericListFragment.newInstance(CCMUtil.TYPE_SUPPORT, "Provider");
        mPagerDataList.add(model);

        model = new PagerObjectModel();
        model.name = "Supplier";
        model.fragment = CCMGenericListFragment.newInstance(CCMUtil.TYPE_SUPPORT, "Supplier");
        mPagerDataList.add(model);
    }
}
