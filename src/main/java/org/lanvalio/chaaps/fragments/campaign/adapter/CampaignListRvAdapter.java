/*
 * Turns each CampaignListModel.Data item into a row of labelled text pairs. Each pair sits in its
 * own container holding a leftLabelTV label and a rightLabelTV value, so ItemViewHolder finds each
 * container by id once and the two text views inside it. onBindData fills labels, values and
 * dates, and shows the text-message and email rows only when the item has that text. The
 * printCount row is always hidden.
 */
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
 * Binds CampaignListModel.Data to campaign_item_layout, whose row ids are named for letters:
 * enc_bill_Tv holds the campaign name, encDateTimeTV the text message, letter_status the email and
 * createdByTV the received-on date.
 */
public class CampaignListRvAdapter extends RecyclerViewAdapter<CampaignListModel.Data> {
    /**
     * Used to inflate rows, to open message dialogs from row clicks and to resolve colours inside
     * ItemViewHolder.
     */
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
        itemHolder.campaignNameLabel.setText("Campaign Name: ");
        // A recycled holder keeps the last item's text, so an item without a name must clear the
        // value rather than leave it.
        if (TextUtils.isTextValid(item.campaignName)) {
            itemHolder.campaignNameValue.setText(item.campaignName);
        } else {
            itemHolder.campaignNameValue.setText("");
        }
        // The row is hidden first and shown only for non-blank text, so a recycled row never keeps
        // the visibility it had for an earlier item. The email row below gets the same reset.
        itemHolder.textMessageLayout.setVisibility(View.GONE);
        if (TextUtils.isTextValid(item.textMessage)) {
            itemHolder.textMessageLayout.setVisibility(View.VISIBLE);
        }
        itemHolder.textMessageLabel.setText("Text Message: ");
        TextUtils.setRightDrawable(itemHolder.textMessageValue, R.drawable.ic_comment_48);
        // Listeners are set on every bind so they capture this item. The value shows at most two
        // lines, and the full text opens in a dialog titled with the campaign name.
        itemHolder.textMessageValue.setOnClickListener(view -> DialogUtil.showInformationDialog(mContext, item.campaignName, item.textMessage, null));
        itemHolder.textMessageValue.setMaxLines(2);

        itemHolder.receivedOnLabelTv.setText("Received On");
        // The "Received On" row shows item.updated, while "Created On" below shows item.created.
        itemHolder.receivedOnValueTv.setText(DateTimeUtil.getDisplayDateTimeFAMPMSS(item.updated));
        itemHolder.emailLayout.setVisibility(View.GONE);
        if (TextUtils.isTextValid(item.emailBody)) {
            itemHolder.emailLayout.setVisibility(View.VISIBLE);
        }
        itemHolder.emailLabelTv.setText("Email Message: ");
        TextUtils.setRightDrawable(itemHolder.emailValueTv, R.drawable.ic_comment_48);
        itemHolder.emailValueTv.setOnClickListener(view -> DialogUtil.showInformationDialog(mContext, item.campaignName, item.emailBody, null));

        itemHolder.createdOnTv.setText("Created On");
        itemHolder.createdOnValueTv.setText(DateTimeUtil.getDisplayDateTimeFAMPMSS(item.created));
        // The print-count row is hidden for every campaign.
        itemHolder.printLayout.setVisibility(View.GONE);

        ListItemUtil.showViews(itemHolder.campaignNameLayout);

    }

    /**
     * Inner rather than static so its constructor and setValueTextStyle can read mContext for
     * colours.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout campaignNameLayout;
        CheckBox noteCheckbox;
        TextView campaignNameLabel;
        TextView campaignNameValue;
        LinearLayout textMessageLayout;
        TextView textMessageLabel;
        TextView textMessageValue;
        LinearLayout emailLayout;
        TextView emailLabelTv;
        TextView emailValueTv;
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
        TextView receivedOnLabelTv;
        TextView receivedOnValueTv;

        ItemViewHolder(View view) {
            super(view);
            // Every labelled row uses the same child ids, leftLabelTV and rightLabelTV, so each
            // label and value must be searched for inside its own container, as every lookup below
            // does.
            campaignNameLayout = view.findViewById(R.id.enc_bill_Tv);
            noteCheckbox = view.findViewById(R.id.letter_checkBox);
            campaignNameLabel = campaignNameLayout.findViewById(R.id.leftLabelTV);
            setTextSize(campaignNameLabel);
            campaignNameValue = campaignNameLayout.findViewById(R.id.rightLabelTV);
            setValueTextStyle(campaignNameValue);

            textMessageLayout = view.findViewById(R.id.encDateTimeTV);
            textMessageLabel = view.findViewById(R.id.encDateTimeTV).findViewById(R.id.leftLabelTV);
            textMessageValue = view.findViewById(R.id.encDateTimeTV).findViewById(R.id.rightLabelTV);

            emailLayout = view.findViewById(R.id.letter_status);
            emailLabelTv = emailLayout.findViewById(R.id.leftLabelTV);
            emailValueTv = emailLayout.findViewById(R.id.rightLabelTV);

            createdOnTv = view.findViewById(R.id.createdOn).findViewById(R.id.leftLabelTV);
            createdOnValueTv = view.findViewById(R.id.createdOn).findViewById(R.id.rightLabelTV);

            printLayout = view.findViewById(R.id.printCount);
            printTitleTv = printLayout.findViewById(R.id.leftLabelTV);
            printValueTv = printLayout.findViewById(R.id.rightLabelTV);

            printByTitleTv = view.findViewById(R.id.printed_by).findViewById(R.id.leftLabelTV);
            printByValueTv = view.findViewById(R.id.printed_by).findViewById(R.id.rightLabelTV);
            // The updated-by row shows its value alone, in gray, with its label hidden.
            view.findViewById(R.id.updatedByTV).findViewById(R.id.leftLabelTV).setVisibility(View.GONE);
            lastUpdatedByTV = view.findViewById(R.id.updatedByTV).findViewById(R.id.rightLabelTV);
            lastUpdatedByTV.setTextColor(ColorUtil.getColor(mContext, R.color.gray_2));

            printOnTv = view.findViewById(R.id.printed_on).findViewById(R.id.leftLabelTV);
            printOnValueTv = view.findViewById(R.id.printed_on).findViewById(R.id.rightLabelTV);
            receivedOnLabelTv = view.findViewById(R.id.createdByTV).findViewById(R.id.leftLabelTV);
            receivedOnValueTv = view.findViewById(R.id.createdByTV).findViewById(R.id.rightLabelTV);
        }

        /**
         * Black text at 16 sp, for values; setTextSize sets labels to 14 sp.
         */
        private void setValueTextStyle(TextView textView) {
            textView.setTextColor(ColorUtil.getColor(mContext, R.color.black));
            textView.setTextSize(16);
        }

        private void setTextSize(TextView textView) {
            textView.setTextSize(14);
        }

    }
}
