/*
 * Binds immunization entries to RecyclerView rows made of label/value pairs. Each holder looks up
 * its label and value TextViews once and fixes their layout weights, justification, padding and
 * starting colour. onBindViewHolder first resets the row state that a recycled holder may still
 * carry. It then picks labels, values, colours and visible rows from the entry's type, testing
 * administered, ordered, recorded, schedule and refused in that order. The bound model is stored
 * as the row's tag, which the long-click listener and performChkBoxClick read back, and
 * allItemsChecked reads the checked flags of the same list.
 */
package org.lanvalio.chaaps.fragments.Immunization.adapters;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.Immunization.Util.ImmunizationUtil;
import org.lanvalio.chaaps.fragments.Immunization.models.ImmunizationListItemModel;
import org.lanvalio.chaaps.listeners.IRvCheckChangeListener;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;

import static org.lanvalio.chaaps.util.DateTimeUtil.getDisplayDate;
import static org.lanvalio.chaaps.util.DateTimeUtil.getDisplayDateTime;
import static org.lanvalio.chaaps.util.ListUtil.isValidList;
import static org.lanvalio.chaaps.util.TextUtils.getFormatText;
import static org.lanvalio.chaaps.util.TextUtils.isPositiveDouble;
import static org.lanvalio.chaaps.util.TextUtils.isValidValues;
import static org.lanvalio.chaaps.util.TextUtils.makeFirstLetterCapital;
import static org.lanvalio.chaaps.util.TextUtils.makeFirstLetterCapitals;

public class ImmunizationListAdapter extends RecyclerView.Adapter<ImmunizationListAdapter.ItemViewHolder> {
    /**
     * Gap in pixels that setTextViewPadding sets between each TextView's text and its compound
     * drawables.
     */
    private int padding = 10;
    /**
     * Attached to each row at bind time when non-null, so it must be set before rows bind; rows
     * already bound keep whatever listener they had.
     */
    private View.OnLongClickListener longClickListener;
    /**
     * Told of each toggle made by performChkBoxClick, with the model taken from the row's tag.
     */
    private IRvCheckChangeListener<ImmunizationListItemModel> rvCheckChangeListener;

    public void setOnLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setRvCheckChangeListener(IRvCheckChangeListener<ImmunizationListItemModel> rvCheckChangeListener) {
        this.rvCheckChangeListener = rvCheckChangeListener;
    }

    private FragmentActivity mActivity;
    /**
     * Held by reference, so the item count and checked flags follow the caller's list; the caller
     * must notify the adapter after changing it.
     */
    private ArrayList<ImmunizationListItemModel> dataList;

    public ImmunizationListAdapter(FragmentActivity mActivity, ArrayList<ImmunizationListItemModel> dataList) {
        this.mActivity = mActivity;
        this.dataList = dataList;
    }

    /**
     * Caches the views of one row, where each pair is found by its container id and then by that
     * container's leftLabelTV and rightLabelTV children.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitleLeft, tvTitleRight, tvDoseLeft, tvDoseRight, tvVaccineDateLeft, tvVaccineDateRight, tvVaccineByLeft, tvVaccineByRight, tvLotNumberLeft, tvLotNumberRight, tvStatusLeft;
        TextView tvStatusRight, tvOrderedByLeft, tvOrderedByRight;
        LinearLayout llOrderedBy, llDose, llLotNumber;
        CheckBox checkBox;

        ItemViewHolder(View itemView) {
            super(itemView);
            tvTitleLeft = (TextView) itemView.findViewById(R.id.tv_immunization_title).findViewById(R.id.leftLabelTV);
            tvTitleRight = (TextView) itemView.findViewById(R.id.tv_immunization_title).findViewById(R.id.rightLabelTV);

            llDose = itemView.findViewById(R.id.tv_immunization_dose);
            tvDoseLeft = itemView.findViewById(R.id.tv_immunization_dose).findViewById(R.id.leftLabelTV);
            tvDoseRight = itemView.findViewById(R.id.tv_immunization_dose).findViewById(R.id.rightLabelTV);

            tvVaccineDateLeft = itemView.findViewById(R.id.tv_immunization_date).findViewById(R.id.leftLabelTV);
            tvVaccineDateRight = itemView.findViewById(R.id.tv_immunization_date).findViewById(R.id.rightLabelTV);

            tvVaccineByLeft = itemView.findViewById(R.id.tv_immunization_by).findViewById(R.id.leftLabelTV);
            tvVaccineByRight = itemView.findViewById(R.id.tv_immunization_by).findViewById(R.id.rightLabelTV);

            llOrderedBy = itemView.findViewById(R.id.tv_ordered_by);
            tvOrderedByLeft = itemView.findViewById(R.id.tv_ordered_by).findViewById(R.id.leftLabelTV);
            tvOrderedByRight = itemView.findViewById(R.id.tv_ordered_by).findViewById(R.id.rightLabelTV);

            llLotNumber = itemView.findViewById(R.id.tv_immunization_lot);
            tvLotNumberLeft = itemView.findViewById(R.id.tv_immunization_lot).findViewById(R.id.leftLabelTV);
            tvLotNumberRight = itemView.findViewById(R.id.tv_immunization_lot).findViewById(R.id.rightLabelTV);

            tvStatusLeft = itemView.findViewById(R.id.tv_immunization_status).findViewById(R.id.leftLabelTV);
            tvStatusRight = itemView.findViewById(R.id.tv_immunization_status).findViewById(R.id.rightLabelTV);

            // Replaces the views' layout params with zero width plus a weight, so in a
            // LinearLayout row the label takes 30 percent of the width and the value 70 percent.
            setWeights(0.30f, tvTitleLeft, tvDoseLeft, tvVaccineDateLeft, tvVaccineByLeft, tvLotNumberLeft, tvStatusLeft);
            setWeights(0.70f, tvTitleRight, tvDoseRight, tvVaccineDateRight, tvVaccineByRight, tvLotNumberRight);

            // setJustificationMode exists only from API 26, hence the version check; older devices
            // keep the default alignment.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setAllignment(tvTitleRight, tvDoseRight, tvVaccineDateRight, tvVaccineByRight, tvLotNumberRight);
            }

            setTextViewPadding(tvTitleRight, tvTitleLeft, tvDoseLeft, tvDoseRight, tvVaccineDateRight, tvVaccineDateLeft, tvVaccineByLeft
                    , tvVaccineByRight, tvLotNumberRight, tvLotNumberLeft, tvStatusRight, tvStatusLeft);

            // Only a starting colour: onBindViewHolder recolours the date and by values on every
            // bind.
            setTextColor(R.color.summary_text_color, tvTitleRight, tvDoseRight, tvVaccineDateRight, tvVaccineByRight, tvLotNumberRight, tvStatusRight);

            checkBox = ListItemUtil.getCheckBox(itemView, R.id.chk_selected);
        }
    }

    @NonNull
    @Override
    public ImmunizationListAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImmunizationListAdapter.ItemViewHolder(ListItemUtil.getInflatedLayout(mActivity, R.layout.immunization_list_item_layout, parent));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // Each bind sets every field the branches below may change, because a recycled holder
        // still shows the colours, visibility and text of the entry it showed before.
        ImmunizationListItemModel item = getItem(position);
        holder.tvTitleLeft.setText("Vaccine");
        holder.tvTitleRight.setText(TextUtils.makeFirstLetterCapital(item.immunizationVaccineTitle));

        holder.tvDoseLeft.setText("Dose");
        // Cleared first so a dose left by a previous entry never shows when this entry fails the
        // check below.
        holder.tvDoseRight.setText("");

        holder.llDose.setVisibility(View.VISIBLE);

        // The dose shows only with a valid unit and a positive dose: dose 0.5 with unit mL is
        // formatted from "0.5 mL", while dose 0 leaves the value empty.
        if (isValidValues(item.unit) && isPositiveDouble(item.dose))
            holder.tvDoseRight.setText(getFormatText(item.dose + " " + item.unit));

        // These empty defaults survive only into the final else branch, when the type matches none
        // of the known kinds.
        String lbl = "", val = "", date = "";

        // Undoes the red text that the schedule and refused branches apply.
        setTextColor(R.color.black, holder.tvVaccineByLeft, holder.tvVaccineDateLeft);

        setTextColor(R.color.summary_text_color, holder.tvVaccineByRight, holder.tvVaccineDateRight);

        holder.llLotNumber.setVisibility(View.VISIBLE);
        holder.llOrderedBy.setVisibility(View.VISIBLE);

        holder.tvStatusLeft.setText("Status");
        holder.tvStatusRight.setText(makeFirstLetterCapital(item.type));

        // A fresh background on each bind gives setTextViewDrawableColor a drawable to tint for
        // this entry's type.
        holder.tvStatusRight.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.bg_status_green_round));

        // Types are tested in this order, and only the first match applies.
        if (ImmunizationUtil.isAdministeredType(item.type)) {
            // Administered and ordered entries show date and time; the other types show the date
            // only.
            date = getDisplayDateTime(item.datetime);
            lbl = "Administered By";
            val = getFormatText(item.administeredByName);

            String orderedBy = getFormatText(item.orderedByName);

            setTextViewDrawableColor(holder.tvStatusRight, R.color.immunization_administered, R.color.summary_text_color);
            holder.tvVaccineDateLeft.setText("Administration Date");
            holder.tvVaccineDateRight.setText(getFormatText(date));

            holder.tvVaccineByLeft.setText(lbl);
            holder.tvVaccineByRight.setText(val);

            holder.tvOrderedByLeft.setText("Ordered By");
            holder.tvOrderedByRight.setText(orderedBy);

            holder.tvLotNumberLeft.setText("Lot No.");
            holder.tvLotNumberRight.setText(getFormatText(item.lotNumber));

        } else if (ImmunizationUtil.isOrderedType(item.type)) {
            date = getDisplayDateTime(item.datetime);
            lbl = "Administered By";
            val = getFormatText(item.administeredByName);

            String orderedBy = getFormatText(item.orderedByName);

            // Ordered badges get white text on the ordered colour, while administered badges use
            // the summary text colour.
            setTextViewDrawableColor(holder.tvStatusRight, R.color.immunization_ordered, R.color.white);
            holder.tvVaccineDateLeft.setText("Ordered Date");
            holder.tvVaccineDateRight.setText(getFormatText(date));

            holder.tvVaccineByLeft.setText(lbl);
            holder.tvVaccineByRight.setText(val);

            holder.tvOrderedByLeft.setText("Ordered By");
            holder.tvOrderedByRight.setText(orderedBy);

            holder.tvLotNumberLeft.setText("Lot No.");
            holder.tvLotNumberRight.setText(getFormatText(item.lotNumber));

        } else if (ImmunizationUtil.isRecordedType(item.type)) {
            date = getDisplayDate(item.datetime);
            lbl = "Administered By";
            // Recorded entries take the administering name from getRecordAdministeredBy instead of
            // administeredByName.
            val = getFormatText(item.getRecordAdministeredBy());

            // The ordered-by row is hidden but still filled below, so its text is in place if a
            // later bind shows it again.
            holder.llOrderedBy.setVisibility(View.GONE);

            setTextViewDrawableColor(holder.tvStatusRight, R.color.immunization_recorded, R.color.white);

            holder.tvVaccineDateLeft.setText("Administration Date");
            holder.tvVaccineDateRight.setText(getFormatText(date));

            holder.tvVaccineByLeft.setText(lbl);
            holder.tvVaccineByRight.setText(val);

            lbl = "Ordered By";
            val = getFormatText(item.orderedByName);

            holder.tvOrderedByLeft.setText(lbl);
            holder.tvOrderedByRight.setText(val);

            holder.tvLotNumberLeft.setText("Lot No.");
            holder.tvLotNumberRight.setText(getFormatText(item.lotNumber));

        } else if (ImmunizationUtil.isScheduleType(item.type)) {
            // Defaults that stay in effect unless the schedule display string overrides them.
            date = getDisplayDate(item.datetime);
            lbl = "Scheduled Date";
            try {
                // display string has the form "label~date"
                if (isValidValues(item.getScheduleOnDisplayString())) {
                    String[] dateArr = item.getScheduleOnDisplayString().split("~");
                    // The part before the first '~' becomes the row label and the next part
                    // becomes the date text, replacing the defaults above; any exception while
                    // parsing is logged and the bind carries on.
                    if (ListUtil.isValidStrArray(dateArr)) {
                        lbl = dateArr[0];
                        date = dateArr[1];
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }

            val = getFormatText(item.scheduledByName);

            // Schedule rows hide the dose, lot and ordered-by rows, leaving only vaccine, status,
            // date and scheduled-by.
            holder.llOrderedBy.setVisibility(View.GONE);
            holder.llLotNumber.setVisibility(View.GONE);
            holder.llDose.setVisibility(View.GONE);

            setTextViewDrawableColor(holder.tvStatusRight, R.color.immunization_schedule, R.color.white);

            // Red labels and values mark schedule entries; the top of the next bind resets them to
            // black and the summary colour.
            setTextColor(R.color.red, holder.tvVaccineByLeft, holder.tvVaccineByRight, holder.tvVaccineDateLeft, holder.tvVaccineDateRight);

            holder.tvVaccineDateLeft.setText(lbl);
            holder.tvVaccineDateRight.setText(getFormatText(date));

            holder.tvVaccineByLeft.setText("Schedule By");
            holder.tvVaccineByRight.setText(val);

            holder.tvOrderedByLeft.setText("Ordered By");
            holder.tvOrderedByRight.setText("");

            holder.tvLotNumberLeft.setText("Lot No.");
            holder.tvLotNumberRight.setText(getFormatText(item.lotNumber));

        } else if (ImmunizationUtil.isRefusedType(item.type)) {
            date = getDisplayDate(item.datetime);
            lbl = "Reason Refused";
            // For refused entries the by row holds the refusal reason, not a person.
            val = makeFirstLetterCapitals(item.getRefusalReasonTitle());

            // The dose row stays visible for refused entries; only the ordered-by and lot rows are
            // hidden.
            holder.llOrderedBy.setVisibility(View.GONE);
            holder.llLotNumber.setVisibility(View.GONE);

            setTextViewDrawableColor(holder.tvStatusRight, R.color.immunization_refused, R.color.white);

            setTextColor(R.color.red, holder.tvVaccineByLeft, holder.tvVaccineByRight, holder.tvVaccineDateLeft, holder.tvVaccineDateRight);

            holder.tvVaccineDateLeft.setText("Date Refused");
            holder.tvVaccineDateRight.setText(getFormatText(date));

            holder.tvVaccineByLeft.setText(lbl);
            holder.tvVaccineByRight.setText(val);

            holder.tvOrderedByLeft.setText("Ordered By");
            holder.tvOrderedByRight.setText("");

            holder.tvLotNumberLeft.setText("Lot No.");
            holder.tvLotNumberRight.setText(getFormatText(item.lotNumber));

        } else {
            // For an unknown type, the date and by rows both show the empty label, and no type
            // colour is applied to the status badge.
            holder.tvVaccineDateLeft.setText(lbl);
            holder.tvVaccineDateRight.setText(getFormatText(date));

            holder.tvVaccineByLeft.setText(lbl);
            holder.tvVaccineByRight.setText(val);

            holder.tvOrderedByLeft.setText("Ordered By");
            holder.tvOrderedByRight.setText("");

            holder.tvLotNumberLeft.setText("Lot No.");
            holder.tvLotNumberRight.setText(getFormatText(item.lotNumber));
        }

        // The tag lets the long-click listener and performChkBoxClick recover the bound model from
        // the view.
        holder.itemView.setTag(item);

        // A null listener leaves in place any listener set by an earlier bind.
        if (longClickListener != null) {
            holder.itemView.setOnLongClickListener(longClickListener);
        }

        // The selection box is hidden on every row this adapter binds.
        holder.checkBox.setVisibility(View.GONE);
    }

    /**
     * Flips the model's flag before updating the box, so both the box and the listener see the new
     * state; the listener receives the tagged model, which is this row's bound item.
     */
    private void performChkBoxClick(ItemViewHolder holder, ImmunizationListItemModel item) {
        item.checked = !item.checked;
        holder.checkBox.setChecked(item.checked);
        if (rvCheckChangeListener != null) {
            rvCheckChangeListener.onCheckChangeListener((ImmunizationListItemModel) holder.itemView.getTag(), holder.checkBox, item.checked);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public ImmunizationListItemModel getItem(int position) {
        // The position must lie within the list, or ArrayList.get throws
        // IndexOutOfBoundsException.
        return dataList.get(position);
    }

    /**
     * SRC_IN recolours the background but keeps its shape, so the status badge takes the type's
     * colour. The view must have a background; onBindViewHolder gives it one.
     */
    private void setTextViewDrawableColor(TextView textView, int backgroundColorRes, int textColorRes) {
        textView.getBackground().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(mActivity, backgroundColorRes), PorterDuff.Mode.SRC_IN));
        textView.setTextColor(ContextCompat.getColor(mActivity, textColorRes));
    }

    /**
     * Returns true when the list is empty or fails isValidList, since no item is unchecked, and
     * false at the first unchecked item.
     */
    public boolean allItemsChecked() {
        if (isValidList(dataList)) {
            for (ImmunizationListItemModel item : dataList) {
                if (!item.checked) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Applies the shared padding value to each view given.
     */
    private void setTextViewPadding(TextView... tvs) {
        for (TextView tv : tvs) {
            tv.setCompoundDrawablePadding(padding);
        }
    }

    /**
     * Justifies text between words; callers must run this on API 26 or later.
     */
    private void setAllignment(TextView... tvs) {
        for (TextView tv : tvs) {
            tv.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
    }

    /**
     * A zero width with a weight takes effect only when the parent is a LinearLayout; the new
     * params also replace any margins the inflated layout gave the view.
     */
    private void setWeights(float weight, TextView... tvs) {
        for (TextView tv : tvs) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight);
            tv.setLayoutParams(params);
        }
    }

    private void setTextColor(int colorId, TextView... tvs) {
        for (TextView tv : tvs) {
            tv.setTextColor(ContextCompat.getColor(mActivity, colorId));
        }
    }

}
