/*
 * Shows contraindication entries in a RecyclerView. The direction string picks the row controls:
 * list direction shows a delete cross and hides the checkbox, and selection direction shows the
 * checkbox and hides the cross. Each row holder remembers its bound position and edits the model
 * at that position in the shared list when a date is picked or cleared, then tells the registered
 * update listener. Deleting asks for confirmation, calls the server only for items with a valid
 * id, then removes the item from this list and from the shared singleton models.
 */
package org.lanvalio.chaaps.fragments.Immunization.adapters;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.stream.Collectors;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.Immunization.Util.IContraindicationUpdateListener;
import org.lanvalio.chaaps.fragments.Immunization.Util.ImmunizationUtil;
import org.lanvalio.chaaps.fragments.Immunization.models.ContraindicationAddDataListModel;
import org.lanvalio.chaaps.fragments.Immunization.models.ContraindicationListItemModel;
import org.lanvalio.chaaps.fragments.Immunization.models.ContraindicationListModel;
import org.lanvalio.chaaps.util.DateTimePickerUtil;
import org.lanvalio.chaaps.util.DateTimeUtil;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;

public class ContraindicationListAdapter extends RecyclerView.Adapter<ContraindicationListAdapter.ItemViewHolder> {

    private FragmentActivity mActivity;
    /**
     * Held by reference, so removals and date edits here change the caller's list too.
     */
    private ArrayList<ContraindicationListItemModel> dataList;
    private IContraindicationUpdateListener dataUpdateListener;
    /**
     * Fixed at construction; it decides both row controls and which delete paths apply.
     */
    private final String mDirection;

    public ContraindicationListAdapter(FragmentActivity activity, String direction, ArrayList<ContraindicationListItemModel> list) {
        mActivity = activity;
        dataList = list;
        mDirection = direction;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = ListItemUtil.getInflatedLayout(mActivity, R.layout.immu_contraindication_list_item_layout, parent);
        return new ItemViewHolder(v);
    }


    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        ContraindicationListItemModel model  = getItem(position);
        // Saved so the holder's click handlers, created once per holder, edit the row currently
        // bound rather than the first one.
        holder.itemPosition = position;
        holder.tvTitle.setText(TextUtils.makeFirstLetterCapital(model.getTitle()));
        holder.etStartDate.setText(DateTimeUtil.getDisplayDateF(model.getStart()));
        holder.etEndDate.setText(DateTimeUtil.getDisplayDateF(model.getEnd()));

        // Set on every bind because recycled holders may have been hidden earlier; the cross is
        // visible only in list direction.
        holder.imgCross.setVisibility(ImmunizationUtil.isDirectionContraindicationList(mDirection) ? View.VISIBLE : View.GONE);

        holder.chkSelection.setChecked(model.checked);
        // Both the checkbox and the title share this toggle. Setting the checkbox from the model
        // keeps the two in step even when the title is tapped instead of the box.
        View.OnClickListener clickListener = view -> {
            model.checked = !model.checked;
            holder.chkSelection.setChecked(model.checked);
        };

        holder.chkSelection.setOnClickListener(clickListener);
        holder.tvTitle.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Throws for an index outside the list; holder code guards with isInValidPosition first.
     */
    public ContraindicationListItemModel getItem(int position) {
        return dataList.get(position);
    }

    public void setDataUpdateListener(IContraindicationUpdateListener listener) {
        dataUpdateListener = listener;
    }


    class ItemViewHolder extends RecyclerView.ViewHolder {
        AQuery aQuery;
        TextView tvTitle;
        CheckBox chkSelection;
        /**
         * Stays -1 until the first bind, so handlers fired before binding do nothing.
         */
        int itemPosition = -1;
        ImageView imgCross;
        EditText etStartDate, etEndDate;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            aQuery = new AQuery(itemView);

            this.tvTitle = ListItemUtil.getTV(itemView, R.id.tv_title);
            this.chkSelection = ListItemUtil.getCheckBox(itemView, R.id.cb_cont);
            this.imgCross = ListItemUtil.getImgV(itemView, R.id.img_cross);
            // The clear action on each date field empties that date in the model and notifies the
            // listener.
            this.etStartDate = Util.getDisableFloatingInput(aQuery, "Effective Start", R.id.et_cont_start, false, () -> {
                handleDateClear(true);
            }, true);
            this.etEndDate = Util.getDisableFloatingInput(aQuery, "Effective End", R.id.et_cont_end, false, () -> {
                handleDateClear(false);
            }, true);

            // Hides controls once per holder, since the direction never changes for this adapter.
            if (ImmunizationUtil.isDirectionContraindicationList(mDirection)) {
                this.chkSelection.setVisibility(View.GONE);
            } else if (ImmunizationUtil.isDirectionContraindicationSelection(mDirection)) {
                this.imgCross.setVisibility(View.GONE);
            }

            etStartDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.getSmallInputTextSize());
            etEndDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.getSmallInputTextSize());
            // The date fields are disabled for typing, so taps reach a separate click handler that
            // opens the picker.
            Util.setOnClickForDisabledViews(aQuery, R.id.et_cont_start, v -> {
                handleDateClick(etStartDate, true);
            });
            Util.setOnClickForDisabledViews(aQuery, R.id.et_cont_end, v -> {
                handleDateClick(etEndDate, false);
            });
            imgCross.setOnClickListener(view -> {
                handleCrossClick();
            });
        }

        /**
         * Clearing sets an empty string, not null, so the cleared field binds as an empty date.
         */
        private void handleDateClear(boolean isStart) {
            if (isInValidPosition()) return;
            if (isStart) {
                getItem(itemPosition).setStart("");
            } else {
                getItem(itemPosition).setEnd("");
            }
            callUpdateListener();
        }

        /**
         * The confirmation text differs by whether the item has a server id. Only saved items go
         * through deleteContraindiction, and local removal waits for its callback, so the row
         * stays if that callback never runs.
         */
        private void handleCrossClick() {
            if (isInValidPosition()) return;
            ContraindicationListItemModel model = getItem(itemPosition);
            String msg= model.isValidId() ? ImmunizationUtil.DELETE_CONTRAINDICTION : ImmunizationUtil.DELETE_CONTRAINDICTION_LOCAL;
            DialogUtil.showConformationDialog(mActivity, DialogUtil.CONFIRM, msg, option -> {
                if (DialogUtil.isAccept(option)) {
                    if (model.isValidId()) {
                        ImmunizationUtil.getInstance().deleteContraindiction(mActivity, model.getId(), () -> {
                            deleteItemFromList(model);
                        });
                    } else {
                        deleteItemFromList(model);
                    }
                }
            });
        }

        /**
         * True when unbound, past the end of a list that has shrunk after a delete, or holding a
         * null entry.
         */
        private boolean isInValidPosition() {
            return itemPosition == -1 || itemPosition >= getItemCount() || getItem(itemPosition) == null;
        }

        /**
         * Keeps start no later than end. For a start date, the latest allowed day is the end date
         * or, when none is set, today. For an end date, the earliest allowed day is the start
         * date, or today when none is set. For example, with end 03/10/2024, start picks are
         * capped at 03/10/2024.
         */
        private void handleDateClick(EditText etDate, boolean isStart) {
            if (isInValidPosition()) return;
            String minDate = "";
            String maxDate = "";

            if (isStart) {
                minDate = "";
                maxDate = TextUtils.isValidEtString(etEndDate) ? TextUtils.getFieldText(etEndDate) : DateTimeUtil.getCurrentDate(true);
            } else {
                minDate = TextUtils.isValidEtString(etStartDate) ? TextUtils.getFieldText(etStartDate) : DateTimeUtil.getCurrentDate(true);
                maxDate = "";
            }

            DateTimePickerUtil.getInstance().showDatePickerDialog(mActivity, etDate, minDate, maxDate, "MM/dd/yyyy");
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() -> {
                // The field shows the picked date as MM/dd/yyyy; the model stores it in server
                // format.
                String date = DateTimeUtil.getServerDate(TextUtils.getFieldText(etDate));
                if (isStart) {
                    getItem(itemPosition).setStart(date);
                } else {
                    getItem(itemPosition).setEnd(date);
                }
                callUpdateListener();
            });
        }
    }

    /**
     * Keeps list order and returns only rows whose checkbox state is on.
     */
    public ArrayList<ContraindicationListItemModel> getSelectedItems() {
        return (ArrayList<ContraindicationListItemModel>) dataList.stream().filter(item -> item.checked).collect(Collectors.toList());
    }

    /**
     * Removes every entry whose option id matches case-insensitively, so duplicate rows for one
     * option all go. The item leaves the add-data model in any case, and leaves the list model
     * only if it had a server id. A full refresh follows because positions shift after removal.
     */
    private void deleteItemFromList(ContraindicationListItemModel model) {
        if (model == null) return;
        dataList.removeIf(item -> TextUtils.areTwoStringEqualIgnoreCase(item.getOptionId(), model.getOptionId()));
        ContraindicationAddDataListModel.getInstance().removeItem(model);
        if (model.isValidId()) {
            ContraindicationListModel.getInstance().removeItemAfterDelete(model);
        }
        notifyDataSetChanged();
        callUpdateListener();
    }

    /**
     * Skipped quietly when no listener was set through setDataUpdateListener.
     */
    private void callUpdateListener() {
        if (dataUpdateListener != null) {
            dataUpdateListener.onDataUpdated();
        }
    }
}
