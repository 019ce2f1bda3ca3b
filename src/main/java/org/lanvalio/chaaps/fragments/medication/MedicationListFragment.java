/*
 * Shows the patient's medications in a pull-to-refresh list backed by the shared
 * ERXMedicationModel. Any data already cached there is shown at once, and a reload is always
 * requested. Each reply replaces the shared model and either rebuilds the adapter or shows the
 * empty text. A button sends an "unlisted medication" message through AppointmentService; when the
 * reply code is "0", a dialog offers to open the care stream. The options menu is replaced with a
 * print action that prints the list view.
 */
package org.lanvalio.chaaps.fragments.medication;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.carestream.CareStreamFragment;
import org.lanvalio.chaaps.listeners.DialogOptionCallBack;
import org.lanvalio.chaaps.models.ERXMedicationModel;
import org.lanvalio.chaaps.models.ERXMedicationModel.ERXMedication;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.models.carestream.CareStreamModel;
import org.lanvalio.chaaps.services.AppointmentService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.services.MedicationService;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.refreshUtil.OnRefreshListener;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;

import static org.lanvalio.chaaps.util.TextUtils.areTwoStringEqualIgnoreCase;
import static org.lanvalio.chaaps.util.TextUtils.getDifferentFontText;
import static org.lanvalio.chaaps.util.TextUtils.getFormatTextNA;
import static org.lanvalio.chaaps.util.TextUtils.isDigitOnly;
import static org.lanvalio.chaaps.util.Util.convertToRoman;
import static org.lanvalio.chaaps.util.Util.getFloatValue;
import static org.lanvalio.chaaps.util.Util.getFormattedDate;
import static org.lanvalio.chaaps.util.Util.getSimpleFormattedDate;
import static org.lanvalio.chaaps.util.listUtil.ListItemUtil.goneViews;
import static org.lanvalio.chaaps.util.listUtil.ListItemUtil.showViews;

public class MedicationListFragment extends BaseFragment {


    /**
     * Text of the confirmation dialog shown after the unlisted-medication message returns code
     * "0".
     */
    private static String MEDICATION_MSG_UPDATED = "Your request has been delivered to care team, they will call you back. Would you like to view messages?";

    private ListView medicationListView;
    private MedicationListAdapter medicationListAdapter;
    private MedicationService medicationService;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private String emptyText = "No Medication Found";
    /**
     * Starts as NONE and is replaced from the arguments in onCreate. Only the value "dir_menu"
     * makes onStart set the action bar title.
     */
    private String mDirection = NONE;
    private AppointmentService mAppointmentService;

    public MedicationListFragment() {
    }

    /**
     * The direction is stored under "direction_key" and read back in onCreate through the
     * base-class argument helpers.
     */
    public static MedicationListFragment newInstance(String dir) {
        MedicationListFragment fragment = new MedicationListFragment();
        Bundle args = new Bundle();
        args.putString("direction_key", dir);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        medicationService = new MedicationService(getActivity());
        mAppointmentService = new AppointmentService(getActivity());
        if (isValidArgs()) {
            mDirection = getArgDirStr();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_medication_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        medicationListView = Util.getListViewWithEmptyView(mAQuery);
        // The empty text is blanked so nothing shows while the first request is pending.
        // updateListCallBack puts emptyText in place if the reply fails or holds no data.
        Util.setListViewEmptyViewText(mAQuery, "");
        boolean isFresh = true;

        // When the shared model already holds data, for example on a return to this screen, the
        // cached list is shown at once and the reload below uses isFresh false.
        if (ERXMedicationModel.getInstance().isValidData()) {
            isFresh = false;
            setMedListAdapter();
        }
        mAQuery.id(R.id.customAddButton).text("Report unlisted medication").clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMedicationMessage();
            }
        });

        getMedicationList(isFresh);
        SwipeRefreshLayout swipeView = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.medicationSwipeView);
        mSwipeRefreshLayout = swipeView;
        RefreshLayoutUtil.setOnRefreshListener(swipeView, new OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull to refresh always reloads with isFresh false, the same flag used when
                // cached data exists.
                getMedicationList(false);
            }
        });

        RefreshLayoutUtil.setRefreshScrollListener(medicationListView, swipeView);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clearing first removes items contributed by the activity or other fragments, so only the
        // print menu remains.
        menu.clear();
        inflater.inflate(R.menu.print_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_print) {
            Util.invokePrintFListing(medicationListView);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setMedListAdapter() {
        try {
            // The adapter is detached before the new one is built. The new adapter wraps the
            // model's own ArrayList reference, so later changes to that list show up in the rows.
            // Any exception, such as a null response, is swallowed; if it is thrown while building
            // the adapter, the list is left with none.
            medicationListView.setAdapter(null);

            medicationListAdapter = new MedicationListAdapter(getActivity(), ERXMedicationModel.getInstance().response.data);
            medicationListView.setAdapter(medicationListAdapter);
        } catch (Exception ignore) {
        }
    }

    private void addMedicationMessage() {
        ArrayList<String> list = new ArrayList<>();
        // Sends a fixed message of type "medication" with an empty list of extra values. The reply
        // arrives in addMessageCallBack, which the CallBack names by method name.
        mAppointmentService.addAppointmentOrMed("I want to report an unlisted medication.", "medication", list, new CallBack(this, "addMessageCallBack"));
    }

    /**
     * The reply replaces the shared GeneralModel. The code is compared as text, so a code of 0
     * becomes "0" and passes, while a null code becomes "null" and shows no dialog.
     */
    public void addMessageCallBack(Object sender, Object result) {
        GeneralModel.getInstance().setList((GeneralModel) result);
        String code = GeneralModel.getInstance().response.code + "";
        if (code.equalsIgnoreCase("0")) {
            DialogUtil.showConformationDialog(getActivity(), "", MEDICATION_MSG_UPDATED, new DialogOptionCallBack() {
                @Override
                public void passClickedPosition(int position) {
                    // Position 0 is the first dialog option. The care stream cache is cleared
                    // first, so the new fragment does not reuse stale data.
                    if (position == 0) {
                        CareStreamModel.getInstance().onClearData();
                        BaseActivity.replaceFragment(getAct(), CareStreamFragment.newInstance(true));

                    }
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (areTwoStringEqualIgnoreCase(mDirection, "dir_menu")) {
            setActionBarTitle(getActivity().getString(R.string.medications), true);

        }
    }

    private void getMedicationList(boolean isFresh) {
        medicationService.getMedications(new CallBack(this, "updateListCallBack"), isFresh);
    }

    /**
     * Reached by method name through the CallBack built in getMedicationList. The reply replaces
     * the shared model before it is checked. The refresh spinner is stopped on success and failure
     * alike.
     */
    public void updateListCallBack(Object sender, Object result) {
        ERXMedicationModel.getInstance().setList((ERXMedicationModel) result);
        String code = ERXMedicationModel.getInstance().response.code + "";
        // Both checks must hold: a reply with code "0" but no valid data still shows "No
        // Medication Found".
        if (code.equalsIgnoreCase("0") && ERXMedicationModel.getInstance().isValidData()) {
            setMedListAdapter();
        } else {
            Util.setListViewEmptyViewText(mAQuery, emptyText);
        }
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * A view-holder adapter over the shared medication list. Row ids are simply the positions, and
     * getCount reads the live list size.
     */
    private class MedicationListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private ArrayList<ERXMedication> dataList;

        public MedicationListAdapter(Context context, ArrayList<ERXMedication> list) {
            this.mInflater = LayoutInflater.from(context);
            dataList = list;
        }

        public int getCount() {
            return dataList.size();
        }

        public ERXMedication getItem(int position) {
            return dataList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("SetTextI18n")
        public View getView(int position, View convertView, ViewGroup parent) {
            MedicationHolder holder;
            // Row views are inflated only when no recycled view is supplied. The holder is stored
            // in the view's tag, so the findViewById lookups run once per row view, not once per
            // bind.
            if (convertView == null) {
                holder = new MedicationHolder();
                convertView = mInflater.inflate(R.layout.medication_list_item, null, false);
                holder.tvDispense = (TextView) convertView.findViewById(R.id.tvDispense);
                holder.tvDrugName = (TextView) convertView.findViewById(R.id.tvDisplayName);
                holder.tvSchedule = (TextView) convertView.findViewById(R.id.tvSchedule);
                holder.tvSupply = (TextView) convertView.findViewById(R.id.tvSupply);
                holder.tvRefills = (TextView) convertView.findViewById(R.id.tvRefills);
                holder.tvSubstitution = (TextView) convertView.findViewById(R.id.tvSubstitution);
                holder.tvNotes = (TextView) convertView.findViewById(R.id.tvNotes);
                holder.tvPharmacyNotes = (TextView) convertView.findViewById(R.id.tvPharmacyNotes);
                holder.tvPresDateWritten = (TextView) convertView.findViewById(R.id.tvPresDateWritten);
                holder.tvAddedBy = (TextView) convertView.findViewById(R.id.tvAddedBy);

                convertView.setTag(holder);
            } else {
                holder = (MedicationHolder) convertView.getTag();
            }
            ERXMedication data = getItem(position);
            // Every bind must set or hide each field, because a recycled view still carries the
            // previous row's text and visibility.
            populateItemData(holder, data);

            return convertView;
        }

    }

    private class MedicationHolder {
        TextView tvDrugName;
        TextView tvSchedule;
        TextView tvDispense;
        TextView tvSubstitution;
        TextView tvSupply;
        TextView tvRefills;
        TextView tvNotes;
        TextView tvPharmacyNotes;
        TextView tvPresDateWritten;
        TextView tvAddedBy;
    }


    @SuppressLint("SetTextI18n")
    private void populateItemData(MedicationHolder holder, ERXMedicationModel.ERXMedication data) {
        if (data.drug != null) {
            holder.tvDrugName.setText(data.drug);
        } else {
            holder.tvDrugName.setText("");
        }

        if (data.schedule != null && !data.schedule.isEmpty()) {
            // Only all-digit values above zero are shown. For example, "2" is parsed to 2 and
            // passed to convertToRoman, while "0" or non-digit text hides the row.
            if (isDigitOnly(data.schedule)) {
                int schedule = Integer.parseInt(data.schedule);
                if (schedule > 0) {
                    holder.tvSchedule.setVisibility(View.VISIBLE);
                    holder.tvSchedule.setText("Schedule: " + convertToRoman(schedule));
                } else {
                    holder.tvSchedule.setVisibility(View.GONE);
                }
            } else {
                holder.tvSchedule.setVisibility(View.GONE);
            }
        } else {
            holder.tvSchedule.setVisibility(View.GONE);
        }

        // The all-zero timestamp is treated the same as a missing date.
        if (data.dateWritten != null && !data.dateWritten.isEmpty() && !areTwoStringEqualIgnoreCase(data.dateWritten, "0000-00-00 00:00:00")) {
            showViews(holder.tvPresDateWritten);
            holder.tvPresDateWritten.setText(getDifferentFontText("Date: ", getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", data.dateWritten)));
        } else {
            goneViews(holder.tvPresDateWritten);
        }

        boolean substitution = false;
        if (data.substitute != null && !data.substitute.isEmpty()) {
            // Boolean.parseBoolean accepts only "true", ignoring case. So "1" or "yes" displays
            // "Not Allowed".
            substitution = Boolean.parseBoolean(data.substitute);
        }
        if (substitution) {
            holder.tvSubstitution.setText(getDifferentFontText("Substitution: ", "Allowed"));
        } else {
            holder.tvSubstitution.setText(getDifferentFontText("Substitution: ", "Not Allowed"));
        }

        String notes = "";
        if (data.note != null && !data.note.isEmpty()) {
            notes = data.note;
        }
        // The note and additional sig are joined with a single sentence break. For example, "Take
        // with food" and "Twice daily" become "Take with food. Twice daily", but if the note
        // already ends in "." only a space is added.
        if (data.additionalSig != null && !data.additionalSig.isEmpty()) {
            if (notes.isEmpty()) {
                notes = data.additionalSig;
            } else {
                if (notes.endsWith(".")) {
                    notes += " " + data.additionalSig;
                } else {
                    notes += ". " + data.additionalSig;
                }
            }
        }
        if (!notes.isEmpty()) {
            holder.tvNotes.setVisibility(View.VISIBLE);
            holder.tvNotes.setText(getDifferentFontText("Sig: ", notes));
        } else {
            holder.tvNotes.setVisibility(View.GONE);
        }

        if (data.daysSupply != null && !data.daysSupply.isEmpty()) {
            holder.tvSupply.setVisibility(View.VISIBLE);
            holder.tvSupply.setText(getDifferentFontText("Supply: ", data.daysSupply + " Days"));
        } else {
            holder.tvSupply.setVisibility(View.GONE);
        }

        // The dispense row appears only when getFloatValue yields a value above zero; the units go
        // through getFormatTextNA.
        if (getFloatValue(data.dispense) > 0) {
            holder.tvDispense.setVisibility(View.VISIBLE);
            holder.tvDispense.setText(getDifferentFontText("Dispense: ", data.dispense + " " + getFormatTextNA(data.dispenseUnits)));
        } else {
            holder.tvDispense.setVisibility(View.GONE);
        }

        if (data.refills != null && !data.refills.isEmpty()) {
            holder.tvRefills.setVisibility(View.VISIBLE);
            // A refill count of "0" is displayed as " - ", and any other non-empty value is shown
            // as given.
            holder.tvRefills.setText(getDifferentFontText("Refills: ", areTwoStringEqualIgnoreCase(data.refills, "0") ? " - " : data.refills));
        } else {
            holder.tvRefills.setVisibility(View.GONE);
        }

        if (data.pharmacyNotes != null && !data.pharmacyNotes.isEmpty()) {
            holder.tvPharmacyNotes.setVisibility(View.VISIBLE);
            holder.tvPharmacyNotes.setText(getDifferentFontText("Pharmacy Notes: ", data.pharmacyNotes));
        } else {
            holder.tvPharmacyNotes.setVisibility(View.GONE);
        }

        String addedBy = "";
        if (data.updatedByName != null && !data.updatedByName.isEmpty()) {
            addedBy = data.updatedByName;
        }

        // Uses the same date checks as the "Date:" row but a different formatter. When an updater
        // name exists, the line reads "<name> - <date>", and it is hidden whenever the date is
        // missing.
        if (data.dateWritten != null && !data.dateWritten.isEmpty() && !areTwoStringEqualIgnoreCase(data.dateWritten, "0000-00-00 00:00:00")) {
            String date = getSimpleFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", data.dateWritten);
            if (!addedBy.isEmpty()) {
                date = addedBy + " - " + date;
            }
            holder.tvAddedBy.setText(date);
            holder.tvAddedBy.setVisibility(View.VISIBLE);

        } else {
            holder.tvAddedBy.setVisibility(View.GONE);
        }
    }

    /**
     * The source is matched ignoring case. "SelfReported" gives "detailed" only when both drug and
     * strength are non-empty, and "self_reported" otherwise. "Prescription" gives "pending", and
     * any other source, including null, gives an empty string.
     */
    private String getPrescriptionType(ERXMedication item) {
        String type = "";
        if (item.source != null && item.source.equalsIgnoreCase("SelfReported")) {
            if (item.drug != null && !item.drug.isEmpty() && item.strength != null && !item.strength.isEmpty()) {
                type = "detailed";
            } else {
                type = "self_reported";
            }
        } else if (item.source != null && item.source.equalsIgnoreCase("Prescription")) {
            type = "pending";
        }

        return type;
    }
}
