/*
 * Shows one appointment's details above a sectioned list of its survey questions and sends the
 * answered questions to the server when Save is pressed. The appointment and its question sections
 * come in as a serializable argument, which onCreate reads before onViewCreated fills the header
 * views and builds the adapter. The adapter is handed the same section list, and its radio buttons
 * write each chosen key into the questions' answer fields. The save handler reads those answers
 * back through the adapter, rebuilds a smaller list in the sections field, and passes it to
 * AppointmentService. saveSurveyCallBack then receives the reply and closes the screen on success.
 */
package org.lanvalio.chaaps.fragments.appointments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.appointments.adapters.AppointmentSurveyAdapter;
import org.lanvalio.chaaps.fragments.appointments.model.Provider;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.models.ccm.PatientAppointmentSurveyModel;
import org.lanvalio.chaaps.services.AppointmentService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.TimeUtil;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewUtil;

public class SurveyAppointmentFragment extends BaseFragment {


    private static final String BUNDLE_DATA_KEY = "bundle_data_key";
    PatientAppointmentSurveyModel.Data surveyData;
    ArrayList<PatientAppointmentSurveyModel.Sections> sections=new ArrayList<>();
    public TextView tvStatus  ,tvTitle , tvFacility,tvTime,tvMonth,tvDay,tvYear,tvWithWhom,tvGuests,tvAddedBy;
    private RecyclerView mSurveyListView;
    private AppointmentSurveyAdapter mAdapter;
    private AppointmentService mAppointmentService;

    /**
     * Stores the data under BUNDLE_DATA_KEY so onCreate can read it back; creating the fragment
     * any other way leaves no arguments, and onCreate then fails on getArguments().
     */
    public static SurveyAppointmentFragment newInstance(PatientAppointmentSurveyModel.Data serveyAppointmentdata) {
        SurveyAppointmentFragment f = new SurveyAppointmentFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_DATA_KEY, serveyAppointmentdata);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        surveyData = (PatientAppointmentSurveyModel.Data) getArguments().getSerializable(BUNDLE_DATA_KEY);
        // The service is built once here and used only by the Save button.
        mAppointmentService = new AppointmentService(getActivity());
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_appointment_survey, container, false);
        return v;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getActivity(), view);
        // Must run before setAppointmentAdapter, which sets the adapter on this RecyclerView.
        mSurveyListView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);

        // set empty data text
        Util.setListViewEmptyViewText(mAQuery, NONE);
        tvMonth = mAQuery.id(R.id.tvMonth).getTextView();
        tvDay = mAQuery.id(R.id.tvDay).getTextView();
        tvYear = mAQuery.id(R.id.tvYear).getTextView();
        tvTitle = mAQuery.id(R.id.tvAppointmentTitle).getTextView();
        tvTime = mAQuery.id(R.id.tvAppointmentTime).getTextView();
        tvFacility = mAQuery.id(R.id.tvAppointmentFacility).getTextView();
        tvStatus = mAQuery.id(R.id.tvAppointmentStatus).getTextView();
        tvGuests = mAQuery.id(R.id.tvAppointmentGuests).getTextView();
        tvWithWhom = mAQuery.id(R.id.tvWithWhom).getTextView();
        tvAddedBy = mAQuery.id(R.id.tvAddedBy).getTextView();
        // With no appointment the header views keep their layout text and the Save button never
        // sends anything, though the question list is still shown.
        if (surveyData.appointment != null) {

            String monthStr = "";
            String day = "";
            String year = "";
            if (surveyData.appointment.startTime != null && !surveyData.appointment.startTime.isEmpty()) {
                // Only the part before the first space goes to TimeUtil, so "2024-05-01 10:00"
                // gives "2024-05-01"; a string with no space is passed whole.
                String[] dArray = surveyData.appointment.startTime.split(" ");
                // Not redundant: a string of only spaces, such as "  ", splits into an empty
                // array, and indexing it would throw.
                if (dArray.length > 0) {
                    monthStr = TimeUtil.getMonth(dArray[0]);
                    day = TimeUtil.getDay(dArray[0]);
                    year = TimeUtil.getYear(dArray[0]);
                }
            }

            tvMonth.setText(monthStr);
            tvDay.setText(day);
            tvYear.setText(year);

            // A missing or invalid status hides the label with INVISIBLE rather than GONE, so it
            // still takes its space in the layout.
            if (TextUtils.isTextValid(surveyData.appointment.status)) {
                tvStatus.setText(surveyData.appointment.status);
                tvStatus.setVisibility(View.VISIBLE);
                getStatusBg(tvStatus, surveyData.appointment.status);
            } else {
                tvStatus.setVisibility(View.INVISIBLE);
            }
            tvTitle.setText(TextUtils.getFormatText(surveyData.appointment.title));

            // Only the first provider is shown. With no providers, tvWithWhom keeps whatever text
            // the layout gives it.
            Provider provider = null;
            if (surveyData.appointment.providers != null && surveyData.appointment.providers.size() > 0) {
                provider = surveyData.appointment.providers.get(0);
            }
            if (provider != null) {
                if (TextUtils.isTextValid(provider.firstName)) {
                    tvWithWhom.setText(TextUtils.getDifferentFontText("With: ", TextUtils.getFormatText(provider.firstName) + " " + TextUtils.getFormatText(provider.lastName)));
                } else {
                    tvWithWhom.setText(TextUtils.getDifferentFontText("Speciality: ", TextUtils.getFormatText(surveyData.appointment.specialty)));
                }
            }

            // The time range is set only when both ends are present. The duration follows with no
            // space, as in "start - end(duration)".
            if (surveyData.appointment.startTimeAmPm != null && surveyData.appointment.endTimeAmPm != null) {
                String duration = "";
                if (surveyData.appointment.durationFormatted != null) {
                    duration = "(" + TextUtils.getFormatText(surveyData.appointment.durationFormatted) + ")";
                }
                tvTime.setText(TextUtils.getFormatText(surveyData.appointment.startTimeAmPm) + " - " + TextUtils.getFormatText(surveyData.appointment.endTimeAmPm) + duration);
            }

            if (surveyData.appointment.locationName != null && !surveyData.appointment.locationName.isEmpty()) {
                tvFacility.setText(TextUtils.getDifferentFontText("At: ", TextUtils.getFormatText(surveyData.appointment.locationName)));
            } else {
                tvFacility.setText("N/A");
            }

            // The "added by" line is always hidden on this screen when an appointment is present.
            goneViews(tvAddedBy);
        }

        Button btnSave = mAQuery.id(R.id.btnSave).getButton();
        btnSave.setText(R.string.save);

        btnSave.setOnClickListener(v -> {
            // Does nothing unless the adapter exists and its list passes ListUtil.isValidList.
            if (mAdapter!=null&& ListUtil.isValidList(mAdapter.getList()))
            {
                // collect only the answered questions, starting fresh on every save
                this.sections.clear();
                // Each section is copied with only its answered questions, and sections left with
                // none are dropped. For example, if section A has 2 answered questions out of 3
                // and section B has none, one section holding two questions is sent. The answer
                // options list is not copied into the new objects.
                for (PatientAppointmentSurveyModel.Sections sections  :mAdapter.getList()){
                    PatientAppointmentSurveyModel.Sections muSection =new PatientAppointmentSurveyModel.Sections();
                    muSection.title=sections.title;
                    ArrayList<PatientAppointmentSurveyModel.Questions> questions=new ArrayList<>();
                    for (PatientAppointmentSurveyModel.Questions qus:sections.questions){
                        if (TextUtils.isTextValid(qus.answer)){
                            PatientAppointmentSurveyModel.Questions mQus=new PatientAppointmentSurveyModel.Questions();
                            mQus.id=qus.id;
                            mQus.section=qus.section;
                            mQus.question=qus.question;
                            mQus.answer=qus.answer;
                            mQus.isActive=qus.isActive;
                            questions.add(mQus);
                        }
                    }

                    if (ListUtil.isValidList(questions)){
                        muSection.questions=questions;
                        this.sections.add(muSection);
                    }
                }
                if(!ListUtil.isValidList(sections)){
                    showToast("Please Answer Atleast 1  Question");
                    return;
                }
                if (surveyData.appointment!=null){
                    // The string "saveSurveyCallBack" names the method below and must stay in step
                    // with it.
                    mAppointmentService.saveAppointmentSurvey(surveyData.appointment.id, sections,new CallBack(this,"saveSurveyCallBack"));
                }

            }

        });

        setAppointmentAdapter();
    }


    /**
     * Stores the reply in the shared GeneralModel instance and leaves the screen only when the
     * response code, read as text, is "0". Any other code keeps the user on the form with their
     * answers intact.
     */
    public void saveSurveyCallBack(Object who, Object data) {
        GeneralModel.getInstance().setList((GeneralModel) data);
        if ((GeneralModel.getInstance().response.code + "").equalsIgnoreCase("0")) {
            onCustomBackPress();
        }

    }

    /**
     * Matches the status against the cancelled, scheduled and pending constants in that order, and
     * uses the primary colour and plain background for any other value.
     */
    private void getStatusBg(TextView tvStatus, String status) {

        if (isEqualStr(status, AppointmentUtil.CANCELLED)) {
            tvStatus.setTextColor(getColor(R.color.red));
            tvStatus.setBackgroundResource(R.drawable.appointment_status_bg_cancel);
        } else if (isEqualStr(status, AppointmentUtil.SCHEDULED)) {
            tvStatus.setTextColor(getColor(R.color.green));
            tvStatus.setBackgroundResource(R.drawable.appointment_status_bg_schedule);
        }else if (isEqualStr(status, AppointmentUtil.PENDING)) {
            tvStatus.setTextColor(getColor(R.color.orange));
            tvStatus.setBackgroundResource(R.drawable.appointment_status_pending_bg);
        }else {
            tvStatus.setTextColor(getColor(R.color.colorPrimaryDark));
            tvStatus.setBackgroundResource(R.drawable.appointment_status_bg);
        }


    }


    private void setAppointmentAdapter() {
        // Passes surveyData.sections itself rather than a copy, so answers the adapter records are
        // what the Save handler later reads.
        mAdapter = new AppointmentSurveyAdapter(getActivity(), surveyData.sections);
        mSurveyListView.setAdapter(mAdapter);
        RecyclerViewUtil.setRecyclerSettingNoDivider(getActivity(), mSurveyListView);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the title is reset whenever the fragment returns to the
        // foreground.
        setActionBarTitle(getStr(R.string.post_appointment_survey), true);
    }


}
