/*
 * Shows a read-only insurance screen of nine floating-label fields: group number, plan name and
 * policy number for primary, secondary and tertiary coverage. onCreateView inflates the layout and
 * builds the AQuery. onViewCreated then sets the title, runs initView to create and disable each
 * field, and only after that calls populateInsuranceData, so the fields are already assigned when
 * it runs.
 */
package org.lanvalio.chaaps.fragments.demographics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.androidquery.AQuery;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.util.Util;

public class DemographicsInsuranceFragment extends BaseFragment {

    /**
     * Kept as fields so code after initView can write values into them; all nine are set only in
     * initView.
     */
    private EditText tvPrimaryGroupNumber;
    private EditText tvPrimaryPlaneName;
    private EditText tvPrimaryPolicyNumber;
    private EditText tvSecondaryGroupNumber;
    private EditText tvSecondaryPlaneName;
    private EditText tvSecondaryPolicyNumber;
    private EditText tvTertiaryGroupNumber;
    private EditText tvTertiaryPlaneName;
    private EditText tvTertiaryPolicyNumber;

    /**
     * No arguments bundle is attached, unlike DemographicsFragment.newInstance.
     */
    public static DemographicsInsuranceFragment newInstance() {
        DemographicsInsuranceFragment fragment = new DemographicsInsuranceFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_demographic_insurance, container, false);
        // Built here rather than in onViewCreated, which uses it at once to set the title and look
        // up fields.
        mAQuery = new AQuery(getActivity(), view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery.id(R.id.tvTitle).text("Insurance");
        initView();
        populateInsuranceData();
    }

    private void initView() {
        // Each field gets its floating label text and is disabled straight away, so the screen
        // only displays values and cannot be edited.
        tvPrimaryGroupNumber = Util.getFloatingLabelView(mAQuery, R.id.tvPrimaryGroupNumber, "Group number", true);
        disableEditText(tvPrimaryGroupNumber);

        tvPrimaryPlaneName = Util.getFloatingLabelView(mAQuery, R.id.tvPrimaryPlaneName, "Plan name", true);
        disableEditText(tvPrimaryPlaneName);

        tvPrimaryPolicyNumber = Util.getFloatingLabelView(mAQuery, R.id.tvPrimaryPolicyNumber, "Policy number", true);
        disableEditText(tvPrimaryPolicyNumber);

        tvSecondaryGroupNumber = Util.getFloatingLabelView(mAQuery, R.id.tvSecondaryGroupNumber, "Group number", true);
        disableEditText(tvSecondaryGroupNumber);

        tvSecondaryPlaneName = Util.getFloatingLabelView(mAQuery, R.id.tvSecondaryPlaneName, "Plan name", true);
        disableEditText(tvSecondaryPlaneName);

        tvSecondaryPolicyNumber = Util.getFloatingLabelView(mAQuery, R.id.tvSecondaryPolicyNumber, "Policy number", true);
        disableEditText(tvSecondaryPolicyNumber);

        tvTertiaryGroupNumber = Util.getFloatingLabelView(mAQuery, R.id.tvTertiaryGroupNumber, "Group number", true);
        disableEditText(tvTertiaryGroupNumber);

        tvTertiaryPlaneName = Util.getFloatingLabelView(mAQuery, R.id.tvTertiaryPlaneName, "Plan name", true);
        disableEditText(tvTertiaryPlaneName);

        tvTertiaryPolicyNumber = Util.getFloatingLabelView(mAQuery, R.id.tvTertiaryPolicyNumber, "Policy number", true);
        disableEditText(tvTertiaryPolicyNumber);
    }

    /**
     * Skips a null view from getFloatingLabelView, so one missing field does not stop setup of the
     * others.
     */
    private void disableEditText(EditText editText) {
        if (editText != null)
            editText.setEnabled(false);
    }

    private void populateInsuranceData() {
    }

}
