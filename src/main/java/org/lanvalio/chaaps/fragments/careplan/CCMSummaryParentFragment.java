/*
 * Hosts the care-plan summary screen: a ViewPager with a sliding tab strip over fifteen child
 * fragments, chosen by position in PatientTabPagerAdapter. A print menu item builds the summary
 * URL from the user token, pid and patient encounter and fetches it through BaseService.
 * ccmSummaryCallBack then opens the returned data in PdfViewerFragment. The static helpers split a
 * "~"-separated condition string into tag TextViews inside a FlowLayout; the medication and
 * tracker lists use them for their rows. The pager is also kept in the static summaryPager field,
 * which onDestroyView clears only if it still belongs to this fragment's view.
 */
package org.lanvalio.chaaps.fragments.careplan;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.lankton.flowlayout.FlowLayout;

import com.androidquery.AQuery;
import com.astuetz.PagerSlidingTabStrip;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.HelpFragments.PdfViewerFragment;
import org.lanvalio.chaaps.fragments.careplan.models.CCMSummaryModel;
import org.lanvalio.chaaps.fragments.education.CCMEducationListFragment;
import org.lanvalio.chaaps.fragments.medication.MedicationListFragment;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.PagerTabUtil;
import org.lanvalio.chaaps.util.Urls;

public class CCMSummaryParentFragment extends BaseFragment {
    public static int sSelectedIndex = 0;
    /**
     * Static, so every instance shares it. A later instance overwrites it when its view is
     * created.
     */
    public static ViewPager summaryPager;

    public CCMSummaryParentFragment() {
    }

    public static CCMSummaryParentFragment newInstance() {
        return new CCMSummaryParentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Closes any progress dialog that BaseService may still be showing before the summary
        // screen appears.
        BaseService.dismissProgressDialog();
        View rootView = inflater.inflate(R.layout.fragment_ccm_summary_parent, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        // Without this, onCreateOptionsMenu is never called and the print item does not appear.
        setHasOptionsMenu(true);

        summaryPager = (ViewPager) view.findViewById(R.id.summaryPager);
        PagerSlidingTabStrip tabStrip = PagerTabUtil.getTabStrip(getActivity(), view);
        // Uses the child fragment manager, so the tab fragments belong to this fragment and are
        // removed along with it.
        PatientTabPagerAdapter pagerAdapter = new PatientTabPagerAdapter(getChildFragmentManager());
        summaryPager.setAdapter(pagerAdapter);
        // ViewPager keeps this many pages alive on each side of the current one. From tab 0, tabs
        // 1 to 6 are created at once and start their own loads.
        summaryPager.setOffscreenPageLimit(6);
        // The strip reads page titles from the adapter, so the adapter has to be set first.
        tabStrip.setViewPager(summaryPager);
        PagerTabUtil.setPagerListener(tabStrip);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle(getStr(R.string.carePlan), true);
    }

    @Override
    public void onDestroyView() {
        View view = getView();
        // Compares identity, so an instance whose view no longer holds the static pager does not
        // clear a newer instance's pager. It runs before super.onDestroyView, while getView still
        // returns the view.
        if (view != null && summaryPager == view.findViewById(R.id.summaryPager)) {
            summaryPager = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items added by the activity or other fragments, leaving only the
        // print menu.
        menu.clear();
        inflater.inflate(R.menu.print_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_print) {
            // String.format fills the template's placeholders in order: user token, pid, then the
            // patient encounter from AppData.
            String url = String.format(Urls.getCCMSummaryUrl(), DocToMeApplication.prefs.getUserToken(),
                    DocToMeApplication.prefs.getPid(), AppData.getInstance().getPatEnc());
            // The reply is routed to ccmSummaryCallBack by name and stored in the shared
            // CCMSummaryModel instance.
            new BaseService(getAct()).get(url, new CallBack(this, "ccmSummaryCallBack"), CCMSummaryModel.getInstance(), true);
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("unused")
    public void ccmSummaryCallBack(Object sender, Object result) {
        CCMSummaryModel.getInstance().setList((CCMSummaryModel) result);
        // If the data is not valid, nothing happens and no message is shown.
        if (CCMSummaryModel.getInstance().isValidData()) {
            BaseActivity.replaceFragment(getAct(), PdfViewerFragment.newInstance(
                    CCMSummaryModel.getInstance().response.data, "CCM Print Summary", true));
        }
    }

    /**
     * Splits a "~"-separated list of condition names into one tag per non-blank name. Example:
     * "Diabetes~ Asthma ~~" splits into "Diabetes" and " Asthma ", because split drops trailing
     * empty parts. After trimming, this gives two tags.
     */
    public static void populatePatientDiseases(Context context, FlowLayout layout, String htmls) {
        // Concatenation turns a null argument into the string "null", which the check below
        // catches, so null is handled like an empty string.
        htmls += "";
        // Cleared before the early return, so a row with no conditions loses tags left over from a
        // recycled row. Visibility is left unchanged in that case.
        layout.removeAllViews();
        if (htmls.equalsIgnoreCase("null") || htmls.isEmpty()) {
            return;
        }
        String[] html = htmls.split("~");
        layout.setVisibility(View.VISIBLE);
        // A string made only of separators, such as "~", splits into an empty array. The layout is
        // still made visible but gets no tags.
        if (html.length > 0) {
            for (String s : html) {
                s = "" + s.trim();
                if (!s.isEmpty()) {
                    addView(context, layout, s);
                }
            }
        }
    }

    /**
     * Each tag is a one-line white text on the bg_tag drawable, with a 3dp side margin and 10dp by
     * 5dp padding, all converted with dip2px.
     */
    private static void addView(Context context, FlowLayout flowLayout, String text) {
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(dip2px(context, 3), 0, dip2px(context, 3), 0);
        TextView tv = new TextView(context);
        tv.setPadding(dip2px(context, 10), dip2px(context, 5), dip2px(context, 10), dip2px(context, 5));
        tv.setTextColor(ContextCompat.getColor(context, R.color.white));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setLines(1);
        tv.setBackgroundResource(R.drawable.bg_tag);
        flowLayout.addView(tv, lp);
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel. At density 1.5,
     * 5dp gives 7.5 + 0.5 = 8px, and 3dp gives 4.5 + 0.5 = 5px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Adapter for the pager tab
     */
    public static class PatientTabPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * getCount and the tab titles come from this array, so its order must match the cases in
         * getItem. Adding a title without adding a case makes that page null.
         */
        String[] TITLES = {"Problems", "Allergies", "Medications", "Trackers", "Goals", "Barriers", "Labs", "Radiology",
                "Other Interventions", "Education", "Support", "Screening", "Psycho/Social", "Events", "Guidelines"};

        public PatientTabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return CCMHealthConditionsFragment.newInstance("");
                case 1:
                    return CCMGenericListFragment.newInstance(CCMUtil.TYPE_ALLERGY, "");
                case 2:
                    return MedicationListFragment.newInstance("");
                case 3:
                    return CCMTrackersFragment.newInstance();
                case 4:
                    return CCMGoalsFragment.newInstance();
                case 5:
                    return CCMBarriersFragment.newInstance();
                case 6:
                    return CCMGenericListFragment.newInstance(CCMUtil.TYPE_Lab_ORDERS, "");
                case 7:
                    return CCMGenericListFragment.newInstance(CCMUtil.TYPE_RADIOLOGY, "");
                case 8:
                    return CCMGenericListFragment.newInstance(CCMUtil.TYPE_OTHER_INTERVENTIONS, "");
                case 9:
                    return CCMEducationListFragment.newInstance(true, null);
                case 10:
                    // The Support tab is itself a pager with its own nested tabs.
                    return CCMSupportPagerFragment.newInstance();
                case 11:
                    return CCMGenericListFragment.newInstance(CCMUtil.TYPE_SCREENING, "");
                case 12:
                    return CCMGenericListFragment.newInstance(CCMUtil.TYPE_PSYCHO_SCREENING, "");
                case 13:
                    return CCMEventsFragment.newInstance();
                case 14:
                    return CCMGuidelinesFragment.newInstance();
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager treat every page as changed after
            // notifyDataSetChanged, so all pages are rebuilt.
            return POSITION_NONE;
        }

    }
}
