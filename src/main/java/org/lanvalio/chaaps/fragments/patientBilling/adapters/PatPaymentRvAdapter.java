/*
 * Shows payment records in a RecyclerView, one inflated row per PaymentDataModel, each field
 * written as a label and value pair. Row views are looked up once in RowViewHolder, and
 * onBindViewHolder fills them, formats dates through getDisplayDate and shows the DOS line only
 * when present. Click and long-click listeners set beforehand are wired at bind time and receive a
 * clone of the row's item as the view's tag.
 */
package org.lanvalio.chaaps.fragments.patientBilling.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.patientBilling.models.PaymentDataModel;
import org.lanvalio.chaaps.fragments.patientBilling.util.PaymentUtil;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.DateTimeUtil;
import org.lanvalio.chaaps.util.LayoutUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;

public class PatPaymentRvAdapter extends RecyclerView.Adapter<PatPaymentRvAdapter.RowViewHolder> {

    private FragmentActivity mActivity;
    private LayoutInflater mLayoutInflater;
    private ArrayList<PaymentDataModel> mDataList;
    /**
     * Optional; while null, onBindViewHolder attaches no click handler of its own.
     */
    private View.OnClickListener mOnItemClickListener;
    private View.OnLongClickListener mOnLongClickListener;

    public PatPaymentRvAdapter(FragmentActivity activity, ArrayList<PaymentDataModel> dataList) {
        mActivity = activity;
        // The list is kept by reference, so getItemCount and getItem follow later changes to it,
        // which the caller must announce with RecyclerView's notify calls.
        mDataList = dataList;
        mLayoutInflater = LayoutUtil.getLayoutInflater(activity);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        mOnLongClickListener = listener;
    }

    @NonNull
    @Override
    public RowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.pat_payment_rv_item, parent, false);
        return new RowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RowViewHolder holder, int position) {
        PaymentDataModel item = getItem(position);
        if (item != null) {
            // Label and value are passed separately to TextUtils.getDifferentFontText, the label
            // joined to Constants.COLON_SPACE.
            holder.tvPatName.setText(TextUtils.getDifferentFontText("Patient Name" +
                    Constants.COLON_SPACE, item.fullName));
            // Amount and balance put the symbol from PaymentUtil.getDollarSign directly before the
            // value, with no space between them.
            holder.tvAmount.setText(TextUtils.getDifferentFontText("Amount" +
                    Constants.COLON_SPACE, PaymentUtil.getDollarSign(mActivity) +
                    item.amountPaidDebit));
            holder.tvBalance.setText(TextUtils.getDifferentFontText("Balance" +
                    Constants.COLON_SPACE, PaymentUtil.getDollarSign(mActivity) +
                    item.balance));
            holder.tvPaymentMethod.setText(TextUtils.getDifferentFontText("Payment Method" +
                    Constants.COLON_SPACE, item.paymentMethod));
            // Payment date passes false for a date-only form, while the encounter date passes true
            // to include the time; an invalid date leaves an empty value after the label.
            holder.tvPaymentDate.setText(TextUtils.getDifferentFontText("Payment Date" +
                    Constants.COLON_SPACE, getDisplayDate(item.paymentDate, false)));
            holder.tvEncApptDate.setText(TextUtils.getDifferentFontText("Encounter/Appointment Date" +
                    Constants.COLON_SPACE, getDisplayDate(item.appointmentDate, true)));

            // Hidden first because holders are recycled; without this a row whose item has no DOS
            // would still show the previous item's DOS.
            ListItemUtil.goneViews(holder.tvDos);
            if (TextUtils.isTextValid(item.dos)) {
                holder.tvDos.setText(TextUtils.getDifferentFontText("DOS" +
                        Constants.COLON_SPACE, item.dos));
                ListItemUtil.showViews(holder.tvDos);
            }

            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(view -> {
                    // The tag is set just before the call, so the listener reads this row's data
                    // from view.getTag.
                    view.setTag(item.clone());
                    mOnItemClickListener.onClick(view);
                });
            }
            if (mOnLongClickListener != null) {
                holder.itemView.setOnLongClickListener(view -> {
                    view.setTag(item.clone());
                    mOnLongClickListener.onLongClick(view);
                    // Returning true marks the long press as consumed, so a plain click does not
                    // also fire.
                    return true;
                });
            }
        }
    }

    public PaymentDataModel getItem(int position) {
        // Uses ArrayList.get, so a position outside the list throws IndexOutOfBoundsException.
        return mDataList.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Finds each row's TextViews once at creation, so binding only sets text and visibility.
     */
    public static class RowViewHolder extends RecyclerView.ViewHolder {

        TextView tvPatName;
        TextView tvAmount;
        TextView tvBalance;
        TextView tvPaymentMethod;
        TextView tvPaymentDate;
        TextView tvEncApptDate;
        TextView tvDos;

        public RowViewHolder(@NonNull View view) {
            super(view);
            tvPatName = ListItemUtil.getTV(view, R.id.tv_pat_name);
            tvAmount = ListItemUtil.getTV(view, R.id.tv_amount);
            tvBalance = ListItemUtil.getTV(view, R.id.tv_balance);
            tvPaymentMethod = ListItemUtil.getTV(view, R.id.tv_payment_method);
            tvPaymentDate = ListItemUtil.getTV(view, R.id.tv_payment_date);
            tvEncApptDate = ListItemUtil.getTV(view, R.id.tv_enc_appt_date);
            tvDos = ListItemUtil.getTV(view, R.id.tv_dos);
        }
    }

    /**
     * Formats only dates that DateTimeUtil.isValidDate accepts; true selects
     * getDisplayDateTimeSSAMPM, false the date-only getDisplayDate, and any other input yields an
     * empty string.
     */
    private String getDisplayDate(String date, boolean dateTime) {
        if (DateTimeUtil.isValidDate(date)) {
            if (dateTime)
                return DateTimeUtil.getDisplayDateTimeSSAMPM(date);
            return DateTimeUtil.getDisplayDate(date);
        }
        return "";
    }
}
