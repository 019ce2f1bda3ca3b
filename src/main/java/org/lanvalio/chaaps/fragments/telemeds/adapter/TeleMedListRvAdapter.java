/*
 * Binds telemedicine entries to rows made of labeled pairs. The view holder finds each left
 * caption and right value inside its container once. onBindData then writes fixed captions plus
 * the item's title, creator, status, join-call icon and creation time into those slots. Expired
 * visits get an inactive icon with no click action. Other visits get an active icon that opens the
 * visit URL through an ACTION_VIEW intent.
 */
package org.lanvalio.chaaps.fragments.telemeds.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.telemeds.model.TeleMedListModel;
import org.lanvalio.chaaps.util.ColorUtil;
import org.lanvalio.chaaps.util.DateTimeUtil;
import org.lanvalio.chaaps.util.ImageUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewAdapter;

public class TeleMedListRvAdapter extends RecyclerViewAdapter<TeleMedListModel.Data> {

	private final FragmentActivity mContext;


		/**
		 * The activity is kept for inflating rows and starting the view intent; the list itself
		 * goes to the base adapter.
		 */
		public TeleMedListRvAdapter(FragmentActivity context, ArrayList<TeleMedListModel.Data> itemList) {
			super(itemList);
			mContext = context;
	}

	@Override
	public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
		// A holder is made once per inflated row and reused across bindings, so all view lookups
		// happen in its constructor rather than on each bind.
		View view = ListItemUtil.getInflatedLayout(mContext, R.layout.telemed_item_layout, parent);
		return new ItemViewHolder(view);
	}

	@Override
	public void onBindData(RecyclerView.ViewHolder holder, TeleMedListModel.Data item) {


		ItemViewHolder vh = (ItemViewHolder) holder;
		vh.letterName.setText("Title: ");
		// A missing title is written as blank text so a recycled row does not keep the previous
		// item's title.
		if (TextUtils.isTextValid(item.title)) {
			vh.letterNameValue.setText(item.title);
		} else {
			vh.letterNameValue.setText("");
		}
		vh.letterType.setText("Created By: ");
		vh.textMessageValue.setText(item.userName);
		vh.createdByTitleTv.setText("Status: ");
		vh.createdByValueTv.setText(item.status);
		vh.statusLabelTv.setText("Join Call: ");
		// Both branches set the click listener, null for expired rows, so a recycled row never
		// keeps an earlier item's join action.
		if(item.isExpired){
			ImageUtil.setBottomDrawable(vh.statusLabelValueTv, R.drawable.ic_vezo_icon_normal);
			vh.statusLabelValueTv.setOnClickListener(null);
		}else{
			ImageUtil.setBottomDrawable(vh.statusLabelValueTv, R.drawable.ic_vezo_icon_active);
			vh.statusLabelValueTv.setOnClickListener(view -> {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.visitUrl));
				mContext.startActivity(browserIntent);
			});
		}

		vh.createdOnTv.setText("Created On");
		vh.createdOnValueTv.setText(DateTimeUtil.getDisplayDateTimeFAMPM(item.created));

		// The print section is hidden on every bind.
		vh.printLayout.setVisibility(View.GONE);

		ListItemUtil.showViews(vh.letterLayout);


	}

	/**
	 * Every pair uses the same child ids, leftLabelTV and rightLabelTV, so each lookup is scoped
	 * to its container id first. For example, the creator value is rightLabelTV inside
	 * encDateTimeTV.
	 */
	private class ItemViewHolder extends RecyclerView.ViewHolder {

		LinearLayout letterLayout, printLayout, statusLayout, encLayout;
		TextView letterName, letterNameValue, textMessageValue, letterType, statusLabelTv, createdOnTv, createdOnValueTv,
				printTitleTv, printValueTv, printByTitleTv, printByValueTv, lastUpdatedByTV,
				printOnTv, printOnValueTv, createdByTitleTv, createdByValueTv;
				/**
				 * The join-call slot is an ImageView found by rightLabelIV in the status
				 * container, unlike the text pairs.
				 */
				ImageView statusLabelValueTv;
		CheckBox noteCheckbox;

		ItemViewHolder(View view) {
			super(view);
			letterLayout = view.findViewById(R.id.enc_bill_Tv);
			noteCheckbox = (CheckBox) view.findViewById(R.id.letter_checkBox);
			letterName = letterLayout.findViewById(R.id.leftLabelTV);
			setTextSize(letterName);
			letterNameValue = letterLayout.findViewById(R.id.rightLabelTV);
			setTextColor(letterNameValue);
			encLayout = (LinearLayout) view.findViewById(R.id.encDateTimeTV);
			letterType = view.findViewById(R.id.encDateTimeTV).findViewById(R.id.leftLabelTV);
			textMessageValue = view.findViewById(R.id.encDateTimeTV).findViewById(R.id.rightLabelTV);


			statusLayout = (LinearLayout) view.findViewById(R.id.letter_status);
			statusLabelTv = statusLayout.findViewById(R.id.leftLabelTV);
			statusLabelValueTv = statusLayout.findViewById(R.id.rightLabelIV);
			createdOnTv = view.findViewById(R.id.createdOn).findViewById(R.id.leftLabelTV);
			createdOnValueTv = view.findViewById(R.id.createdOn).findViewById(R.id.rightLabelTV);

			printLayout = (LinearLayout) view.findViewById(R.id.printCount);
			printTitleTv = printLayout.findViewById(R.id.leftLabelTV);
			printValueTv = printLayout.findViewById(R.id.rightLabelTV);
			printByTitleTv = view.findViewById(R.id.printed_by).findViewById(R.id.leftLabelTV);
			printByValueTv = view.findViewById(R.id.printed_by).findViewById(R.id.rightLabelTV);
			// The updated-by caption is hidden once here, and its value is drawn in gray.
			view.findViewById(R.id.updatedByTV).findViewById(R.id.leftLabelTV).setVisibility(View.GONE);
			lastUpdatedByTV = view.findViewById(R.id.updatedByTV).findViewById(R.id.rightLabelTV);
			lastUpdatedByTV.setTextColor(ColorUtil.getColor(mContext, R.color.gray_2));
			printOnTv = view.findViewById(R.id.printed_on).findViewById(R.id.leftLabelTV);
			printOnValueTv = view.findViewById(R.id.printed_on).findViewById(R.id.rightLabelTV);

			createdByTitleTv = view.findViewById(R.id.createdByTV).findViewById(R.id.leftLabelTV);
			createdByValueTv = view.findViewById(R.id.createdByTV).findViewById(R.id.rightLabelTV);

		}

		/**
		 * Sets both a black color and a 16sp size on the title value, against 14sp for its
		 * caption.
		 */
		private void setTextColor(TextView tv) {
			tv.setTextColor(ColorUtil.getColor(mContext, R.color.black));
			tv.setTextSize(16);
		}

		private void setTextSize(TextView tv) {
			tv.setTextSize(14);
		}
	}

}
