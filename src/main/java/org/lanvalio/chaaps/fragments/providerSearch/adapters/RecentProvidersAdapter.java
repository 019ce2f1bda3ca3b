/*
 * Feeds a RecyclerView with recently used providers and narrows the rows by a text query through
 * Filterable. Each row inflates the shared searched_provider_list_item layout into a
 * ProviderViewHolder. The full list and the shown list start as the same ArrayList reference. The
 * filter builds its result from the full list, and publishResults swaps in the shown reference, so
 * the item count and binding follow the last published result.
 */
package org.lanvalio.chaaps.fragments.providerSearch.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.providerSearch.listeners.ProviderAdapterListener;
import org.lanvalio.chaaps.fragments.providerSearch.models.RecentProvidersModel;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;

public class RecentProvidersAdapter extends RecyclerView.Adapter<ProviderViewHolder> implements Filterable {
    private FragmentActivity context;
    private ArrayList<RecentProvidersModel.Data> providerList;
    private ArrayList<RecentProvidersModel.Data> providerListFiltered;
    private ProviderAdapterListener listener;

    public RecentProvidersAdapter(FragmentActivity context, ArrayList<RecentProvidersModel.Data> providerList, ProviderAdapterListener listener) {
        this.context = context;
        this.listener = listener;
        this.providerList = providerList;
        // Both fields share one reference until a filter publishes, so until then changes the
        // caller makes to its list show in the count and binding.
        this.providerListFiltered = providerList;
    }

    @Override
    public @NonNull
    ProviderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = ListItemUtil.getInflatedLayout(context, R.layout.searched_provider_list_item, parent);
        return new ProviderViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ProviderViewHolder holder, final int position) {
        // Reads from the filtered list, so a position refers to the current filter result rather
        // than to the full list.
        final RecentProvidersModel.Data provider = providerListFiltered.get(position);
    }


    @Override
    public int getItemCount() {
        return providerListFiltered.size();
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // A null query fails here with a NullPointerException, so callers must pass a
                // non-null string.
                String charString = charSequence.toString();
                ArrayList<RecentProvidersModel.Data> result;
                // An empty query restores the full list itself, not a copy.
                if (charString.isEmpty()) {
                    result = providerList;
                } else {
                    ArrayList<RecentProvidersModel.Data> filteredList = new ArrayList<>();
                    // Each row's providerData needs a non-null name, specialty and location,
                    // because each is lowercased. For example, the query "Card" matches a
                    // specialty "cardiology".
                    for (RecentProvidersModel.Data row : providerList) {

                        // match on name, specialty or location, ignoring case
                        if (row.providerData.getName().toLowerCase().contains(charString.toLowerCase()) || row.providerData.getSpecialtyTitle().toLowerCase().contains(charString.toLowerCase()) || row.providerData.getLocationName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    result = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast holds because performFiltering in this filter stores only an ArrayList
                // of this type in values.
                providerListFiltered = (ArrayList<RecentProvidersModel.Data>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }



    /**
     * Positions double as ids, so a row's id changes whenever filtering shifts it to another
     * position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Making every position its own view type means recycled holders are only reused for the same
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }



}
