/*
 * Lays out survey sections as headers followed by their questions, with one radio button per
 * answer option under each question. The section list is kept by reference, and the radio buttons
 * store each chosen option's key straight into that question's answer field, so whoever holds the
 * same list sees the answers without any extra call. Section and row counts come from the list
 * sizes, and no footers are used.
 */
package org.lanvalio.chaaps.fragments.appointments.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.marshalchen.ultimaterecyclerview.gridSection.SectionedRecyclerViewAdapter;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.models.ccm.PatientAppointmentSurveyModel;
import org.lanvalio.chaaps.util.LayoutUtil;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.TextUtils;

public class AppointmentSurveyAdapter extends SectionedRecyclerViewAdapter {


    private View.OnClickListener mOnItemClick;
    private  FragmentActivity mContext;
    /**
     * Shared with the caller and changed in place as answers are picked; getList returns this same
     * object.
     */
    private ArrayList<PatientAppointmentSurveyModel.Sections> dataList;


    public AppointmentSurveyAdapter(FragmentActivity mContext, ArrayList<PatientAppointmentSurveyModel.Sections> mSectionedList) {
        LayoutUtil.getLayoutInflater(mContext);
        this.mContext=mContext;
        this.dataList=mSectionedList;
    }


    public void setOnItemClick(View.OnClickListener listener) {
        this.mOnItemClick = listener;
    }




    @Override
    public int getSectionCount() {
        return dataList.size();
    }

    @Override
    protected int getItemCountForSection(int section) {
        int count=0;
        // A section whose questions list fails ListUtil.isValidList counts as zero rows, so
        // getChild is never called for it.
        if (ListUtil.isValidList(dataList.get(section).questions)) {
            count = ListUtil.getListCount(dataList.get(section).questions);
        }

        return count;
    }

    @Override
    protected boolean hasFooterInSection(int section) {
        return false;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.survey_group_list, parent, false);
        RecyclerGroupViewHolder holder = new RecyclerGroupViewHolder(view);
        return holder;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup viewGroup, int viewType) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.survey_list_items, parent, false);
        RecyclerChildViewHolder holder = new RecyclerChildViewHolder(view);
        return holder;
    }


    @Override
    protected void onBindSectionHeaderViewHolder(RecyclerView.ViewHolder holder, int sectionPos) {
        final RecyclerGroupViewHolder groupViewHolder = (RecyclerGroupViewHolder) holder;
        PatientAppointmentSurveyModel.Sections groupModel  = getGroup(sectionPos);
        groupViewHolder.tvSectionTitle.setText(groupModel.title);
    }

    @Override
    protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int sectionPos) {

    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int sectionPos, final int relativePos) {

        final RecyclerChildViewHolder childViewHolder = (RecyclerChildViewHolder) holder;
        final PatientAppointmentSurveyModel.Questions child = getChild(sectionPos, relativePos);
        childViewHolder.questionTv.setText(child.question);

        // Holders are recycled, so buttons from a previously bound question must be removed before
        // this question's options are added.
        childViewHolder.answerRd.removeAllViews();

        if (ListUtil.isValidList(child.answers)) {
            for (PatientAppointmentSurveyModel.Answer con : child.answers) {
                // Only the button becoming checked writes its key; the uncheck event fired for the
                // previous choice leaves answer alone.
                RadioButton rdButton = getRdBtn(con, child.answer, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttons, boolean isChecked) {
                        if (isChecked) {
                            child.answer = con.key;
                        }
                    }
                });
                childViewHolder.answerRd.addView(rdButton);
            }
        }


        // Sets whatever setOnItemClick last supplied, which is null if it was never called.
        childViewHolder.itemView.setOnClickListener(mOnItemClick);

    }
    public ArrayList<PatientAppointmentSurveyModel.Sections> getList() {
        return dataList;
    }

    /**
     * Checks the button whose key equals the stored answer, and shows the option's value as its
     * text. The listener is attached only after that, so restoring a saved answer during binding
     * does not fire it.
     */
    private RadioButton getRdBtn(PatientAppointmentSurveyModel.Answer con, String answer, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        RadioButton rdbtn = new RadioButton(mContext);
        rdbtn.setText(con.value);
        rdbtn.setChecked(false);
        // RadioGroup tracks its checked child by id, so each dynamically created button needs its
        // own id for single selection to work.
        rdbtn.setId(View.generateViewId());
        if (TextUtils.isTextValid(answer) && TextUtils.areTwoStringEqual(answer, con.key)) {
            rdbtn.setChecked(true);
        }

        rdbtn.setOnCheckedChangeListener(onCheckedChangeListener);

        return rdbtn;
    }
    public PatientAppointmentSurveyModel.Sections getGroup(int groupPosition) {
        return dataList.get(groupPosition);
    }

    /**
     * Throws if the indexes are out of range; the section and row counts above keep RecyclerView
     * within them.
     */
    public PatientAppointmentSurveyModel.Questions getChild(int groupPosition, int childPosition) {
        return dataList.get(groupPosition).questions.get(childPosition);
    }


    private static class RecyclerGroupViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvSectionTitle;

        RecyclerGroupViewHolder(View itemView) {
            super(itemView);
            tvSectionTitle = (TextView) itemView.findViewById(R.id.tvTitle);
        }
    }

    private static class RecyclerChildViewHolder extends RecyclerView.ViewHolder {


        TextView questionTv;
        RadioGroup answerRd;

        RecyclerChildViewHolder(View itemView) {
            super(itemView);
            questionTv = itemView.findViewById(R.id.question_tv);
            answerRd = itemView.findViewById(R.id.answer_rd);

        }
    }
}
