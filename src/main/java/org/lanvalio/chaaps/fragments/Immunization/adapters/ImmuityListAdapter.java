/*
 * Shows immunization entries in a RecyclerView and narrows them by a text query combined with the
 * type selection held in the ImmunitiesSearchModel singleton. The constructor stores one list as
 * both the source and the displayed list. The Filter from getFilter replaces dataListFiltered,
 * then refreshes the adapter on the UI thread. Binding reads rows through getItem, and long
 * presses go to an optional listener set with setLongClickListener.
 */
package org.lanvalio.chaaps.fragments.Immunization.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.Immunization.models.ImmunitiesSearchModel;
import org.lanvalio.chaaps.fragments.Immunization.models.ImmunityListItemModel;
import org.lanvalio.chaaps.listeners.IRvLongClickListener;
import org.lanvalio.chaaps.util.DateTimeUtil;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;

public class ImmuityListAdapter extends RecyclerView.Adapter<ImmuityListAdapter.ItemViewHolder> implements Filterable {
    /**
     * dataList is the unfiltered source and dataListFiltered is what the adapter counts and binds;
     * both refer to the same list object until a filter result replaces the second one.
     */
    private ArrayList<ImmunityListItemModel> dataList, dataListFiltered;
    private FragmentActivity mActivity;
    /**
     * Optional; while it is null, long presses are not consumed.
     */
    private IRvLongClickListener<ImmunityListItemModel> longClickListener;

    public ImmuityListAdapter(FragmentActivity activity, ArrayList<ImmunityListItemModel> list) {
        mActivity = activity;
        dataList = list;
        dataListFiltered = list;
    }

    public void setLongClickListener(IRvLongClickListener<ImmunityListItemModel> listener) {
        longClickListener = listener;
    }

    /**
     * Inner rather than static so the constructor can read mActivity for text colours. Each of the
     * four rows is an included layout with a left label and a right value. The left labels and the
     * comments link text are set once here, so binding only fills the right-hand values.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitleLeft, tvTitleRight;
        TextView tvTypeLeft, tvTypeRight;
        TextView tvDateLeft, tvDateRight;
        TextView tvCommentsLeft, tvCommentsRight;
        LinearLayout commentsLayout;

        ItemViewHolder(View itemView) {
            super(itemView);
            tvTitleLeft = itemView.findViewById(R.id.tv_immunity_title).findViewById(R.id.leftLabelTV);
            tvTitleRight = itemView.findViewById(R.id.tv_immunity_title).findViewById(R.id.rightLabelTV);
            TextUtils.setListItemText(tvTitleLeft, "Immunity");

            tvTypeLeft = itemView.findViewById(R.id.tv_immunity_type).findViewById(R.id.leftLabelTV);
            tvTypeRight = itemView.findViewById(R.id.tv_immunity_type).findViewById(R.id.rightLabelTV);
            TextUtils.setListItemText(tvTypeLeft, "Type");

            tvDateLeft = itemView.findViewById(R.id.tv_immunity_date).findViewById(R.id.leftLabelTV);
            tvDateRight = itemView.findViewById(R.id.tv_immunity_date).findViewById(R.id.rightLabelTV);
            TextUtils.setListItemText(tvDateLeft, "Date");

            tvCommentsLeft = itemView.findViewById(R.id.tv_immunity_comments).findViewById(R.id.leftLabelTV);
            tvCommentsRight = itemView.findViewById(R.id.tv_immunity_comments).findViewById(R.id.rightLabelTV);
            TextUtils.setListItemText(tvCommentsLeft, "Comments");
            tvCommentsRight.setText(Util.getLinkStyleText("View Comments"));

            commentsLayout = ListItemUtil.getLinearLayout(itemView, R.id.tv_immunity_comments);

            ListItemUtil.setTextViewPadding(tvTitleRight, tvTitleLeft, tvTypeRight, tvTypeLeft, tvDateRight, tvDateLeft, tvCommentsRight, tvCommentsLeft);
            ListItemUtil.setTextColor(mActivity, R.color.summary_text_color, tvTitleRight, tvTypeRight, tvDateRight);
        }
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = ListItemUtil.getInflatedLayout(mActivity, R.layout.immunity_list_item_layout, parent);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        ImmunityListItemModel inputModel = getItem(position);
        // getItem yields null when the filtered list fails ListUtil.isValidArrayList, and the
        // holder is then left as it was.
        if (inputModel != null) {
            holder.tvTitleRight.setText(TextUtils.makeFirstLetterCapital(inputModel.getTitle()));
            holder.tvTypeRight.setText(TextUtils.makeFirstLetterCapital(inputModel.getTypeTitle()));
            holder.tvDateRight.setText(DateTimeUtil.getDisplayDateF(inputModel.getDate()));
            holder.tvCommentsRight.setVisibility(inputModel.isValidComments() ? View.VISIBLE : View.GONE);
            // Recycled holders keep their previous listener, so it is set to null rather than left
            // unchanged when this entry has no valid comments.
            holder.tvCommentsRight.setOnClickListener(inputModel.isValidComments() ? v -> DialogUtil.showInformationDialog(mActivity, "Comments", inputModel.getComments(), dialog -> {
            }) : null);

            holder.itemView.setTag(inputModel);
            // Returns true to consume the long press only when a listener is registered; false
            // lets the view's default handling continue.
            holder.itemView.setOnLongClickListener(v -> {
                if (longClickListener != null) {
                    longClickListener.OnLongClickListener(inputModel);
                    return true;
                }
                return false;
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, not dataList, and reports 0 when it fails the validity check.
        return ListUtil.isValidArrayList(dataListFiltered) ? dataListFiltered.size() : 0;
    }

    /**
     * Indexes the filtered list, so positions refer to what is currently displayed.
     */
    public ImmunityListItemModel getItem(int position) {
        return ListUtil.isValidArrayList(dataListFiltered) ? dataListFiltered.get(position) : null;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                final String charString = charSequence.toString();
                ArrayList<ImmunityListItemModel> result;
                // With no query and no valid type selection, the full source list is returned by
                // reference, which undoes any earlier filter.
                if (charString.isEmpty() && !ImmunitiesSearchModel.getInstance().isTypeValid()) {
                    result = dataList;
                } else {
                    ArrayList<ImmunityListItemModel> filteredList = new ArrayList<>();
                    if (ListUtil.isValidList(dataList)) {
                        dataList.forEach(entry -> {
                            // An entry is kept if no type is selected or its type matches the
                            // selection, and its title contains the query ignoring case. For
                            // example, the query "pol" keeps the title "Polio". An empty query
                            // with a valid type keeps every entry of that type, since any string
                            // contains the empty string.
                            if (!ImmunitiesSearchModel.getInstance().isTypeValid() || ImmunitiesSearchModel.getInstance().isTypeMatch(entry.getType())) {
                                if (entry.getTitle().toLowerCase().contains(charString.toLowerCase())) {
                                    filteredList.add(entry);
                                }
                            }
                        });
                    }
                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Only the displayed list is replaced and this adapter never modifies dataList, so
                // each new query filters the full source again. The refresh is posted through
                // runOnUiThread and is skipped when mActivity is null.
                dataListFiltered = (ArrayList<ImmunityListItemModel>) filterResults.values;
                if (mActivity != null) {
                    mActivity.runOnUiThread(() -> notifyDataSetChanged());
                }
            }
        };
    }
}
