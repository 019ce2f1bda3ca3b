/*
 * Draws one screening form entry, passed as a serialized argument, into a container layout as a
 * label followed by check boxes or radio buttons. The widget type depends on the entry's
 * component. Each widget writes the user's choice back into the entry's answer field. The entry is
 * read in onCreateView and the container is found in onViewCreated, so both are set before any
 * builder runs.
 */
package org.lanvalio.chaaps.fragments.screening.util;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.androidquery.AQuery;

import java.util.Objects;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.BaseFragment;

public class ScreeningFormFragment extends BaseFragment {

    private TextView mMainLabel;

    private LinearLayout mFormMainLinearLayout;

    private static final String SCREENING_DATA_KEY = "screeningDataKey";
    private ScreeningFormDataModel mScreeningData;

    public static ScreeningFormFragment getInstance(ScreeningFormDataModel screeningData) {
        ScreeningFormFragment screeningFormFragment = new ScreeningFormFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(SCREENING_DATA_KEY, screeningData);
        screeningFormFragment.setArguments(bundle);
        return screeningFormFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_screening_form, container, false);
        mAQuery = new AQuery(getActivity(), rootView);
        // Read here because onViewCreated, which runs after this method returns, dereferences it
        // straight away.
        mScreeningData = (ScreeningFormDataModel) getArguments().getSerializable(SCREENING_DATA_KEY);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFormMainLinearLayout = view.findViewById(R.id.screeningFormMainLayout);

        // Component names are compared without regard to case, and the check-box and radio values
        // build their widgets here.
        if (mScreeningData.component.equalsIgnoreCase(FormOptions.getInstance().CHECK_BOX)) {
            populateCheckBoxForm();
        } else if (mScreeningData.component.equalsIgnoreCase(FormOptions.getInstance().RADIO)) {
            populateRadioForm();
        } else if (mScreeningData.component.equalsIgnoreCase(FormOptions.getInstance().TEXT_FIELDS)) {

        } else if (mScreeningData.component.equalsIgnoreCase(FormOptions.getInstance().GRID)) {

        }
    }

    /**
     * A RadioGroup allows only one checked button among its children, so a single answer is kept.
     */
    private void populateRadioForm() {
        addTopLabel();

        RadioGroup rg = new RadioGroup(getActivity());
        rg.setOrientation(RadioGroup.VERTICAL);
        rg.setShowDividers(RadioGroup.SHOW_DIVIDER_MIDDLE);
        // Buttons follow the order of the options list, each labelled with the option's name.
        for (ScreeningFormOption rd : mScreeningData.options) {
            rg.addView(getRadioButton(rd.name));
        }

        mFormMainLinearLayout.addView(rg);

    }

    private View getRadioButton(final String text) {
        RadioButton radioButton = new RadioButton(getActivity());
        radioButton.setText(text);
        radioButton.setPadding(2, 2, 2, 2);
        radioButton.setOnCheckedChangeListener(null);
        // Objects.equals accepts a null answer; for example, an answer of "Yes" pre-checks only
        // the "Yes" button.
        radioButton.setChecked(Objects.equals(mScreeningData.answer, text));

        // The listener is attached after the initial state is set, so the pre-check does not go
        // through it.
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only the newly checked button writes the answer. Switching from "Yes" to "No"
                // sends false to "Yes", which is ignored, and true to "No", which sets the answer
                // to "No".
                if (b) {
                    mScreeningData.answer = text;
                }
            }
        });
        return radioButton;
    }

    /**
     * Check boxes go straight into the main layout without a group, so any number can be checked
     * at once.
     */
    private void populateCheckBoxForm() {
        addTopLabel();
        for (ScreeningFormOption cb : mScreeningData.options) {
            mFormMainLinearLayout.addView(getCheckBox(cb.name));
        }
    }

    private CheckBox getCheckBox(final String text) {
        CheckBox cb = new CheckBox(getActivity());
        cb.setText(text);
        // The answer is kept as a comma separated list of the checked option names
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The leading comma lets the first name match too. For example, with answer
                // "A,B,", checking "C" gives "A,B,C,". Unchecking "A" turns ",A,B,C," into
                // ",B,C,", and substring(1) leaves "B,C,".
                boolean present = ("," + mScreeningData.answer).contains("," + text + ",");
                if (b && !present) {
                    mScreeningData.answer += text + ",";
                } else if (!b && present) {
                    mScreeningData.answer = ("," + mScreeningData.answer).replace("," + text + ",", ",").substring(1);
                }
            }
        });
        return cb;
    }

    /**
     * Added before the options so the label sits above them; the padding values are in pixels.
     */
    private void addTopLabel() {
        mMainLabel = new TextView(getActivity());
        mMainLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        mMainLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        mMainLabel.setText(mScreeningData.label);
        mMainLabel.setPadding(5, 10, 5, 10);
        mFormMainLinearLayout.addView(mMainLabel);
    }

}
