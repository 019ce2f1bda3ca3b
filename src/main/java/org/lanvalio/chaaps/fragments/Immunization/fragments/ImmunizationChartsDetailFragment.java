/*
 * Draws one immunization chart as a grid: a left column lists each slot title as a fixed-height
 * row, and each right-hand column stacks vaccine cells whose height spans as many slot rows as the
 * vaccine covers, with white blank cells for uncovered rows. Slot rows come from the
 * ImmunizationChartsListModel singleton and the columns from
 * ImmunizationViewUtil.generateColumnsData for the selected chart. The first view creation draws
 * the chart passed in the arguments; any later view creation of the same instance fetches the
 * chart list again and redraws the chart found by the selected id.
 */
package org.lanvalio.chaaps.fragments.Immunization.fragments;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.Collections;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.Immunization.Util.ImmunizationViewUtil;
import org.lanvalio.chaaps.fragments.Immunization.models.ChartSlotVaccines;
import org.lanvalio.chaaps.fragments.Immunization.models.ChartsListItemModel;
import org.lanvalio.chaaps.fragments.Immunization.models.ChartsSlotsModel;
import org.lanvalio.chaaps.fragments.Immunization.models.ImmunizationChartsListModel;
import org.lanvalio.chaaps.fragments.Immunization.services.ImmunizationServices;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.LayoutUtil;
import org.lanvalio.chaaps.util.Util;

public class ImmunizationChartsDetailFragment extends BaseFragment {

    private String mNavigationDirection;
    private static final String BUNDLE_KEY_DATA = "bundle_data_key";
    private ChartsListItemModel mSelectedChart;
    private ImmunizationServices mImmunizationServices;
    /**
     * False until the first draw; once set, onViewCreated fetches fresh data instead of reusing
     * the chart from the arguments.
     */
    private boolean refreshObject;
    private LinearLayout mLeftSlotLayout;
    private LinearLayout mRightSlotsHS, mParentsLayout;
    /**
     * Cell height and width as passed to Util.convertIntToDp; left and right cells share them and
     * a spanning cell multiplies the height by its row count, so changing either value keeps both
     * sides aligned.
     */
    int ITEM_VIEW_HEIGHT = 50;
    int ITEM_VIEW_WIDTH = 150;

    public static ImmunizationChartsDetailFragment newInstance(String direction, ChartsListItemModel selectedData) {

        ImmunizationChartsDetailFragment fragment = new ImmunizationChartsDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_DATA, selectedData);
        bundle.putString("direction_key", direction);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mImmunizationServices = new ImmunizationServices(getActivity());

        // Reads the chart and direction stored by newInstance under the same keys.
        if (getArguments() != null) {
            mSelectedChart = (ChartsListItemModel) getArguments().getSerializable(BUNDLE_KEY_DATA);
            mNavigationDirection = getArguments().getString("direction_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_charts_details, container, false);
        // Bound to the new root here because onViewCreated finds the three chart layouts through
        // it.
        mAQuery = new AQuery(getActivity(), rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mParentsLayout = (LinearLayout) mAQuery.id(R.id.ll_charts_parent).getView();
        mLeftSlotLayout = (LinearLayout) mAQuery.id(R.id.ll_chart_left_slot).getView();
        mRightSlotsHS = (LinearLayout) mAQuery.id(R.id.ll_right_slot).getView();

        if (refreshObject) {
            loadNewChartDataFromApi();
        } else {
            loadChartsFromData();
            refreshObject = true;
        }
    }

    private void loadNewChartDataFromApi() {
        mImmunizationServices.getChartList(getPatPid(), new CallBack(this, "chartsListCallback"), true);
    }

    /**
     * The "" + prefix turns code and message into strings even when they are null. Only code "0"
     * with valid data redraws, using the chart looked up in the new list by the selected chart's
     * id, so the grid shows fresh values.
     */
    public void chartsListCallback(Object sender, Object response) {

        ImmunizationChartsListModel.getInstance().setList((ImmunizationChartsListModel) response);

        String code = "" + ImmunizationChartsListModel.getInstance().response.code;
        String primaryMsg = "" + ImmunizationChartsListModel.getInstance().response.message;

        if (code.equalsIgnoreCase("0")) {
            if (ImmunizationChartsListModel.getInstance().isValidData()) {
                mSelectedChart = ImmunizationChartsListModel.getInstance().getUpdatedChartObj(mSelectedChart.id);
                loadChartsFromData();
            }
        }

    }

    /**
     * Both containers are emptied first so a redraw after a refresh or view recreation does not
     * stack onto the old grid. If the slot list is not valid the method stops with both sides
     * empty.
     */
    private void loadChartsFromData() {


        if (mLeftSlotLayout.getChildCount() > 0) {
            mLeftSlotLayout.removeAllViews();
        }

        if (mRightSlotsHS.getChildCount() > 0) {
            mRightSlotsHS.removeAllViews();
        }

        View leftSlotsView = getRecyclerViewLeftSlots();
        if (leftSlotsView == null) {
            return;
        }
        mLeftSlotLayout.addView(leftSlotsView);
        addColumnsInHS(ImmunizationViewUtil.getInstance().generateColumnsData(mSelectedChart));

    }

    /**
     * For each column, tempIndex counts slot rows already filled. Each slot row, in model order,
     * is matched against the column's vaccines by comparing its slug with the vaccine's earliest
     * slot; a match adds a cell rowSpan rows tall, and no match adds a blank cell only when
     * tempIndex equals the row's index, which skips rows already covered by an earlier span.
     */
    private void addColumnsInHS(ArrayList<ArrayList<ChartSlotVaccines>> columnsBySlot) {
        for (ArrayList<ChartSlotVaccines> columnDataList : columnsBySlot) {
            int tempIndex = 0;
            LinearLayout mVerticalSection = new LinearLayout(getActivity());
            LayoutParams mVerticalSectionParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            mVerticalSection.setOrientation(LinearLayout.VERTICAL);
            mVerticalSection.setLayoutParams(mVerticalSectionParam);

            for (ChartsSlotsModel slotsModel : ImmunizationChartsListModel.getInstance().response.data.slots) {
                boolean shoudlDisplayEmpty = true;
                ChartSlotVaccines chartSlotVaccines = null;
                for (ChartSlotVaccines tempChartSlotVaccines : columnDataList) {
                    chartSlotVaccines = tempChartSlotVaccines;
                    // Sorts the vaccine's own slot list in place by the number before the first
                    // underscore, so get(0) below is its earliest slot; when parsing throws, the
                    // pair counts as equal and the stable sort keeps their order.
                    Collections.sort(tempChartSlotVaccines.slots, (first, second) -> {
                        try {
                            int  v1 = Util.getIntegerValue(first.split("_")[0]);
                            int  v2 = Util.getIntegerValue(second.split("_")[0]);
                            return Integer.compare(v1, v2);
                        } catch (Exception exception){
                            return 0;
                        }
                    });
                    // On a match the loop breaks with chartSlotVaccines holding that vaccine;
                    // without one it is left at the last vaccine checked, but shoudlDisplayEmpty
                    // stays true so it is not drawn.
                    if (slotsModel.slug.equalsIgnoreCase(tempChartSlotVaccines.slots.get(0))) {
                        shoudlDisplayEmpty = false;
                        break;
                    }
                }

                // Example with slugs 1_a, 2_b, 3_c, 4_d and one vaccine on [3_c, 2_b]: row 1_a is
                // blank and tempIndex becomes 1, row 2_b gets a two-row cell and tempIndex becomes
                // 3, row 3_c is skipped because 3 is not 2, and row 4_d is blank, giving four rows
                // in total.
                if (shoudlDisplayEmpty) {
                    // blank cell keeps the column aligned with the slot rows on the left
                    if (tempIndex == ImmunizationChartsListModel.getInstance().response.data.slots.indexOf(slotsModel)) {
                        // mutate() gives this view its own copy of the background drawable, so
                        // coloring it white does not change other views inflated from the same
                        // layout.
                        View emptyView = LayoutUtil.getLayoutInflater(getActivity()).inflate(R.layout.chart_left_slot_item_layout, null, false);
                        GradientDrawable gradientDrawable = (GradientDrawable) emptyView.getBackground().mutate();                                            // row (square) color
                        gradientDrawable.setColor(ContextCompat.getColor(getActivity(), R.color.white));
                        TextView textViewName = (TextView) emptyView.findViewById(R.id.textViewName);       // set values in item view
                        textViewName.setText("");
                        textViewName.setTextColor(ContextCompat.getColor(getActivity(), R.color.summary_text_color));
                        int height = Util.convertIntToDp(getActivity(), ITEM_VIEW_HEIGHT);
                        int width = Util.convertIntToDp(getActivity(), ITEM_VIEW_WIDTH);
                        LayoutParams layoutParams = new LayoutParams(width, height);
                        emptyView.setLayoutParams(layoutParams);
                        mVerticalSection.addView(emptyView);
                        tempIndex++;
                    }
                } else if (chartSlotVaccines != null) {
                    View itemView = LayoutUtil.getLayoutInflater(getActivity()).inflate(R.layout.chart_left_slot_item_layout, null, false);
                    GradientDrawable gradientDrawable = (GradientDrawable) itemView.getBackground().mutate();                                            // row (square) color
                    // The fill color depends on the vaccine's type through ImmunizationViewUtil.
                    gradientDrawable.setColor(ImmunizationViewUtil.getColorForImmunizationType(getActivity(), chartSlotVaccines.type));
                    TextView textViewName = (TextView) itemView.findViewById(R.id.textViewName);       // set values in item view
                    textViewName.setText(chartSlotVaccines.displayString);
                    textViewName.setTextColor(ContextCompat.getColor(getActivity(), R.color.summary_text_color));

                    // A vaccine on n slots gets height ITEM_VIEW_HEIGHT × n and advances tempIndex
                    // by n; three slots give 150 before conversion and skip the next two rows. An
                    // empty slot list keeps the span at 1.
                    int rowSpan = 1;
                    if (chartSlotVaccines.slots.size() > 0) {
                        rowSpan = chartSlotVaccines.slots.size();
                    }
                    tempIndex = tempIndex + rowSpan;
                    int height = Util.convertIntToDp(getActivity(), ITEM_VIEW_HEIGHT * rowSpan);
                    int width = Util.convertIntToDp(getActivity(), ITEM_VIEW_WIDTH);

                    LayoutParams layoutParams = new LayoutParams(width, height);
                    itemView.setLayoutParams(layoutParams);
                    mVerticalSection.addView(itemView);
                }
            }
            // Each finished column is added to the horizontal container in the order
            // generateColumnsData returned it.
            mRightSlotsHS.addView(mVerticalSection);
        }
    }

    /**
     * Builds the left column as a vertical LinearLayout with one row per slot title in the model's
     * order, or returns null when the model has no valid slot list.
     */
    private View getRecyclerViewLeftSlots() {
        if (!ImmunizationChartsListModel.getInstance().isValidSlotsList())
            return null;
        LinearLayout mVerticalSection = new LinearLayout(getActivity());
        LayoutParams mVerticalSectionParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        mVerticalSection.setOrientation(LinearLayout.VERTICAL);
        mVerticalSection.setLayoutParams(mVerticalSectionParam);

        for (ChartsSlotsModel slotsModel : ImmunizationChartsListModel.getInstance().response.data.slots) {
            View itemView = LayoutUtil.getLayoutInflater(getActivity()).inflate(R.layout.chart_left_slot_item_layout, null, false);
            TextView textViewName = (TextView) itemView.findViewById(R.id.textViewName);       // set values in item view
            textViewName.setText(slotsModel.title);
            int height = Util.convertIntToDp(getActivity(), ITEM_VIEW_HEIGHT);
            int width = Util.convertIntToDp(getActivity(), ITEM_VIEW_WIDTH);
            LayoutParams layoutParams = new LayoutParams(width, height);
            itemView.setLayoutParams(layoutParams);
            mVerticalSection.addView(itemView);
        }

        return mVerticalSection;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title comes from the chart held at start, so a chart replaced by a later
        // chartsListCallback shows its title only from the next onStart.
        if (mSelectedChart != null)
            setTitleBarBelowText(mSelectedChart.title);
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        super.onDestroyView();
    }


}
