/*
 * Shows vaccine lots in a RecyclerView, one card per LotNumberSearchModel, with six label/value
 * rows: lot number, vaccine, manufacturer, expiry date, quantity and remaining quantity. The
 * ItemViewHolder constructor finds each card's text views once and sets their padding and colours.
 * onBindViewHolder then fills them from the model at each position and greys the background of
 * inactive lots. The bound model is stored as the row's tag, so the listeners passed in through
 * the setters can tell which lot was tapped.
 */
package org.lanvalio.chaaps.fragments.Immunization.adapters;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.Immunization.models.LotNumberSearchModel;
import org.lanvalio.chaaps.util.DateTimeUtil;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.ViewScaler;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;

public class VaccineLotListAdapter extends RecyclerView.Adapter<VaccineLotListAdapter.ItemViewHolder> {
    private FragmentActivity mActivity;
    /**
     * Held by reference, not copied, so the caller's later changes to this list appear after a
     * notify call. It must not be null, because getItemCount reads its size.
     */
    private ArrayList<LotNumberSearchModel> dataList;
    private ViewScaler mViewScaler;
    /**
     * One listener of each kind is shared by every row and read at bind time, so set it before
     * rows are bound; rows bound earlier keep the old listener until they are rebound.
     */
    private View.OnClickListener onClickListener;
    private View.OnLongClickListener onLongClickListener;
    /**
     * Compound drawable padding, in pixels, applied to all twelve label and value views of a
     * holder.
     */
    private int padding = 10;

    public VaccineLotListAdapter(FragmentActivity mActivity, ArrayList<LotNumberSearchModel> dataList, ViewScaler mViewScaler) {
        this.mActivity = mActivity;
        this.dataList = dataList;
        this.mViewScaler = mViewScaler;
    }


    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }


    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View tempView = ListItemUtil.getInflatedLayout(mActivity, R.layout.vaccine_lot_item_layout, parent);
        return new ItemViewHolder(tempView);
    }

    /**
     * Each bind rewrites the background colour and every value text, so a recycled holder shows
     * nothing of the lot it held before.
     */
    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        LotNumberSearchModel lotNumberSearchModel = getItem(position);
        int color = ContextCompat.getColor(mActivity, R.color.white);

        // White for active lots, the disabled colour for inactive ones. mutate() gives this card
        // its own drawable state, so recolouring it leaves other cards that use the same
        // background alone. The cast requires the layout's background to be a GradientDrawable,
        // otherwise it throws ClassCastException.
        if (!lotNumberSearchModel.active)
            color = ContextCompat.getColor(mActivity, R.color.disabled_color_item);
        ((GradientDrawable) holder.parentLayout.getBackground().mutate()).setColor(color);


        holder.tvLotNumberLeft.setText("Lot Number");
        holder.tvLotNumberRight.setText(TextUtils.getFormatTextNA(lotNumberSearchModel.lotNumber));

        holder.tvVaccineLeft.setText("Vaccine");
        holder.tvVaccineRight.setText(TextUtils.getFormatTextNA(lotNumberSearchModel.immunizationVaccineTitle));

        // Only the first manufacturer's title is shown, even when a lot lists several. An empty or
        // invalid list sets the value to an empty string without going through getFormatTextNA.
        if (ListUtil.isValidArrayList(lotNumberSearchModel.manufacturerList)) {
            holder.tvManufacturerLeft.setText("Manufacturer");
            holder.tvManufacturerRight.setText(TextUtils.getFormatTextNA(lotNumberSearchModel.manufacturerList.get(0).title));
        } else {
            holder.tvManufacturerRight.setText("");
        }


        holder.tvExpiryDateLeft.setText("Expiry Date");
        holder.tvExpiryDateRight.setText(TextUtils.getFormatTextNA(DateTimeUtil.getDisplayDate(lotNumberSearchModel.expiryDate)));

        holder.tvQuantityLeft.setText("Quantity");
        holder.tvQuantityRight.setText(TextUtils.getFormatTextNA(lotNumberSearchModel.quantity));

        holder.tvQuantityRemainingLeft.setText("Quantity Remaining");
        holder.tvQuantityRemainingRight.setText(TextUtils.getFormatTextNA(lotNumberSearchModel.remainingQuantity));


        // setting tag and on click and long click listeners
        holder.itemView.setTag(lotNumberSearchModel);
        // The tag set just above is how a listener gets the LotNumberSearchModel of the tapped
        // row. Passing the field even when it is null replaces any listener left on a recycled
        // row.
        holder.itemView.setOnClickListener(onClickListener);
        holder.itemView.setOnLongClickListener(onLongClickListener);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }


    /**
     * Index must be within 0..size-1, otherwise ArrayList throws IndexOutOfBoundsException.
     */
    public LotNumberSearchModel getItem(int position) {
        return dataList.get(position);
    }


    class ItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout parentLayout;
        TextView
                tvLotNumberLeft,
                tvLotNumberRight,
                tvVaccineLeft,
                tvVaccineRight,
                tvManufacturerLeft,
                tvManufacturerRight,
                tvExpiryDateLeft,
                tvExpiryDateRight,
                tvQuantityLeft,
                tvQuantityRight,
                tvQuantityRemainingLeft,
                tvQuantityRemainingRight;

        ItemViewHolder(View v) {
            super(v);
            parentLayout = ListItemUtil.getLinearLayout(v, R.id.vaccine_parent_ll);
            // Every included row reuses the ids leftLabelTV and rightLabelTV, so each lookup goes
            // through the row's container id first. Searching v directly would return the first
            // row's views for every pair.
            tvLotNumberLeft = v.findViewById(R.id.tv_lot_number).findViewById(R.id.leftLabelTV);
            tvLotNumberRight = v.findViewById(R.id.tv_lot_number).findViewById(R.id.rightLabelTV);
            tvVaccineLeft = v.findViewById(R.id.tv_lot_vaccine).findViewById(R.id.leftLabelTV);
            tvVaccineRight = v.findViewById(R.id.tv_lot_vaccine).findViewById(R.id.rightLabelTV);
            tvManufacturerLeft = v.findViewById(R.id.tv_manufacturer).findViewById(R.id.leftLabelTV);
            tvManufacturerRight = v.findViewById(R.id.tv_manufacturer).findViewById(R.id.rightLabelTV);
            tvExpiryDateLeft = v.findViewById(R.id.tv_expiry_date).findViewById(R.id.leftLabelTV);
            tvExpiryDateRight = v.findViewById(R.id.tv_expiry_date).findViewById(R.id.rightLabelTV);
            tvQuantityLeft = v.findViewById(R.id.tv_quantity).findViewById(R.id.leftLabelTV);
            tvQuantityRight = v.findViewById(R.id.tv_quantity).findViewById(R.id.rightLabelTV);
            tvQuantityRemainingLeft = v.findViewById(R.id.tv_quantity_remaining).findViewById(R.id.leftLabelTV);
            tvQuantityRemainingRight = v.findViewById(R.id.tv_quantity_remaining).findViewById(R.id.rightLabelTV);


            setTextViewPadding(tvLotNumberLeft, tvLotNumberRight,
                    tvVaccineLeft, tvVaccineRight,
                    tvManufacturerLeft, tvManufacturerRight,
                    tvExpiryDateLeft, tvExpiryDateRight,
                    tvQuantityLeft, tvQuantityRight,
                    tvQuantityRemainingLeft, tvQuantityRemainingRight);

            setTextColor(R.color.summary_text_color, tvLotNumberRight,
                    tvVaccineRight,
                    tvManufacturerRight,
                    tvExpiryDateRight,
                    tvQuantityRight,
                    tvQuantityRemainingRight);

            // This call runs after the summary colour call, so the lot number and vaccine values
            // end in colorPrimaryDark while the other four keep the summary colour. Swapping the
            // two calls would drop this highlight.
            setTextColor(R.color.colorPrimaryDark, tvLotNumberRight, tvVaccineRight
            );

        }
    }


    private void setTextViewPadding(TextView... tvs) {
        for (TextView tv : tvs) {
            tv.setCompoundDrawablePadding(padding);
        }
    }

    private void setTextColor(int colorId, TextView... tvs) {
        for (TextView tv : tvs) {
            tv.setTextColor(ContextCompat.getColor(mActivity, colorId));
        }
    }


}
