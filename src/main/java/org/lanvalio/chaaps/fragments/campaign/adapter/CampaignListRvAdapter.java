package org.lanvalio.chaaps.fragments.campaign.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.campaign.models.CampaignListModel;
import org.lanvalio.chaaps.util.ColorUtil;
import org.lanvalio.chaaps.util.DateTimeUtil;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewAdapter;

/**
 * Binds CampaignListModel.Data to campaign_item_layout. The holder's field names do not match what
 * they show: createdByTitleTv holds "Received On", and statusLayout holds the email row.
 */
public class CampaignListRvAdapter extends RecyclerViewAdapter<CampaignListModel.Data> {
    private final FragmentActivity mContext;

    public CampaignListRvAdapter(FragmentActivity context, ArrayList<CampaignListModel.Data> items) {
        super(items);
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
        View vItem = ListItemUtil.getInflatedLayout(mContext, R.layout.campaign_item_layout, parent);
        return new CampaignListRvAdapter.ItemViewHolder(vItem);
    }

    @Override
    public void onBindData(RecyclerView.ViewHolder holder, CampaignListModel.Data item) {
        final CampaignListRvAdapter.ItemViewHolder itemHolder = (CampaignListRvAdapter.ItemViewHolder) holder;
        itemHolder.letterName.setText("Campaign Name: ");
        if (TextUtils.isTextValid(item.campaignName)) {
            itemHolder.letterNameValue.setText(item.campaignName);
        } else {
            itemHolder.letterNameValue.setText("");
        }
        // Reset to GONE before the check, because holders are reused and may still be visible from
        // another item.
        itemHolder.encLayout.setVisibility(View.GONE);
        if (TextUtils.isTextValid(item.textMessage)) {
            itemHolder.encLayout.setVisibility(View.VISIBLE);
        }
        itemHolder.letterType.setText("Text Message: ");
        TextUtils.setRightDrawable(itemHolder.textMessageValue, R.drawable.ic_comment_48);
        // The row shows only a comment icon. Tapping it opens a dialog with the full text message,
        // titled with the campaign name; the email row below does the same.
        itemHolder.textMessageValue.setOnClickListener(view -> DialogUtil.showInformationDialog(mContext, item.campaignName, item.textMessage, null));
        itemHolder.textMessageValue.setMaxLines(2);

        itemHolder.createdByTitleTv.setText("Received On");
        // "Received On" shows item.updated, and "Created On" below shows item.created.
        itemHolder.createdByValueTv.setText(DateTimeUtil.getDisplayDateTimeFAMPMSS(item.updated));
        itemHolder.statusLayout.setVisibility(View.GONE);
        if (TextUtils.isTextValid(item.emailBody)) {
            itemHolder.statusLayout.setVisibility(View.VISIBLE);
        }
        itemHolder.statusLabelTv.setText("Email Message: ");
        TextUtils.setRightDrawable(itemHolder.statusLabelValueTv, R.drawable.ic_comment_48);
        itemHolder.statusLabelValueTv.setOnClickListener(view -> DialogUtil.showInformationDialog(mContext, item.campaignName, item.emailBody, null));

        itemHolder.createdOnTv.setText("Created On");
        itemHolder.createdOnValueTv.setText(DateTimeUtil.getDisplayDateTimeFAMPMSS(item.created));
        // The print row is always hidden for campaigns.
        itemHolder.printLayout.setVisibility(View.GONE);

        ListItemUtil.showViews(itemHolder.letterLayout);

    }

    /**
     * Not static, so it can reach mContext for colours.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout letterLayout;
        CheckBox noteCheckbox;
        TextView letterName;
        TextView letterNameValue;
        LinearLayout encLayout;
        TextView letterType;
        TextView textMessageValue;
        LinearLayout statusLayout;
        TextView statusLabelTv;
        TextView statusLabelValueTv;
        TextView createdOnTv;
        TextView createdOnValueTv;
        LinearLayout printLayout;
        TextView printTitleTv;
        TextView printValueTv;
        TextView printByTitleTv;
        TextView printByValueTv;
        TextView lastUpdatedByTV;
        TextView printOnTv;
        TextView printOnValueTv;
        TextView createdByTitleTv;
        TextView createdByValueTv;

        ItemViewHolder(View view) {
            super(view);
            // Each section is a two-label block that repeats the ids leftLabelTV and rightLabelTV.
            // Labels must be looked up inside their own container, because a search from the root
            // returns the first match only.
            letterLayout = view.findViewById(R.id.enc_bill_Tv);
            noteCheckbox = view.findViewById(R.id.letter_checkBox);
            letterName = letterLayout.findViewById(R.id.leftLabelTV);
            setTextSize(letterName);
            letterNameValue = letterLayout.findViewById(R.id.rightLabelTV);
            setTextColor(letterNameValue);

            encLayout = view.findViewById(R.id.encDateTimeTV);
            letterType = view.findViewById(R.id.encDateTimeTV).findViewById(R.id.leftLabelTV);
            textMessageValue = view.findViewById(R.id.encDateTimeTV).findViewById(R.id.rightLabelTV);

            statusLayout = view.findViewById(R.id.letter_status);
            statusLabelTv = statusLayout.findViewById(R.id.leftLabelTV);
            statusLabelValueTv = statusLayout.findViewById(R.id.rightLabelTV);

            createdOnTv = view.findViewById(R.id.createdOn).findViewById(R.id.leftLabelTV);
            createdOnValueTv = view.findViewById(R.id.createdOn).findViewById(R.id.rightLabelTV);

            printLayout = view.findViewById(R.id.printCount);
            printTitleTv = printLayout.findViewById(R.id.leftLabelTV);
            printValueTv = printLayout.findViewById(R.id.rightLabelTV);

            printByTitleTv = view.findViewById(R.id.printed_by).findViewById(R.id.leftLabelTV);
            printByValueTv = view.findViewById(R.id.printed_by).findViewById(R.id.rightLabelTV);
            // For "updated by", only the value is shown, in gray, with no label.
            view.findViewById(R.id.updatedByTV).findViewById(R.id.leftLabelTV).setVisibility(View.GONE);
            lastUpdatedByTV = view.findViewById(R.id.updatedByTV).findViewById(R.id.rightLabelTV);
            lastUpdatedByTV.setTextColor(ColorUtil.getColor(mContext, R.color.gray_2));

            printOnTv = view.findViewById(R.id.printed_on).findViewById(R.id.leftLabelTV);
            printOnValueTv = view.findViewById(R.id.printed_on).findViewById(R.id.rightLabelTV);
            createdByTitleTv = view.findViewById(R.id.createdByTV).findViewById(R.id.leftLabelTV);
            createdByValueTv = view.findViewById(R.id.createdByTV).findViewById(R.id.rightLabelTV);
        }

        /**
         * Despite its name, this also sets the size to 16 sp; setTextSize uses 14 sp.
         */
        private void setTextColor(TextView textView) {
            textView.setTextColor(ColorUtil.getColor(mContext, R.color.black));
            textView.setTextSize(16);
        }

        private void setTextSize(TextView textView) {
            textView.setTextSize(14);
        }

    }
}
