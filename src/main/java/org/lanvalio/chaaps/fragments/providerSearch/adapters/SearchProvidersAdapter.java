/*
 * Shows provider search results in a RecyclerView, filters them by a text query and reports taps
 * through ProviderAdapterListener. Binding goes through the static populateProviderCellData. It
 * fills a ProviderViewHolder from one result, formats text through TextUtils and starts an image
 * download keyed by the user token and the provider id. mProviderList and mProviderListFiltered
 * start as one reference. Each published filter result replaces mProviderListFiltered, which
 * drives the count, binding and click lookup.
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
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.providerSearch.LocationUtil;
import org.lanvalio.chaaps.fragments.providerSearch.listeners.ProviderAdapterListener;
import org.lanvalio.chaaps.fragments.providerSearch.models.ProviderSearchModel;
import org.lanvalio.chaaps.fragments.providerSearch.models.SearchedProviderModel;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Urls;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;

public class SearchProvidersAdapter extends RecyclerView.Adapter<ProviderViewHolder> implements Filterable {
    private final FragmentActivity mContext;
    private final ArrayList<ProviderSearchModel.Data> mProviderList;
    private ArrayList<ProviderSearchModel.Data> mProviderListFiltered;
    /**
     * May be null; the click handler checks it before each call.
     */
    private ProviderAdapterListener mClicklistener;

    public SearchProvidersAdapter(FragmentActivity context, ArrayList<ProviderSearchModel.Data> providerList, ProviderAdapterListener listener) {
        this.mContext = context;
        this.mClicklistener = listener;
        this.mProviderList = providerList;
        this.mProviderListFiltered = providerList;
    }

    @Override
    public @NonNull
    ProviderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = ListItemUtil.getInflatedLayout(mContext, R.layout.searched_provider_list_item, parent);
        return new ProviderViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ProviderViewHolder holder, final int position) {
        // Positions are relative to the current filter result, not the full list.
        final ProviderSearchModel.Data ProviderData = mProviderListFiltered.get(position);
        populateProviderCellData(holder, ProviderData, false);
        // A new click listener is set on every bind, replacing the one from the row's earlier data
        // and capturing this row's data. Taps on rows without a provider are ignored.
        holder.itemView.setOnClickListener(v -> {
            if (mClicklistener != null && ProviderData != null && ProviderData.provider != null) {
                mClicklistener.onProviderSelected(ProviderData);
            }
        });
    }


    @Override
    public int getItemCount() {
        return mProviderListFiltered.size();
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            // Runs off the main thread. The query must be non-null. Rows without a provider are
            // skipped, and a provider needs non-null name, specialty and location.
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                ArrayList<ProviderSearchModel.Data> result;
                // An empty query restores the full list reference, not a copy.
                if (charString.isEmpty()) {
                    result = mProviderList;
                } else {
                    ArrayList<ProviderSearchModel.Data> filteredList = new ArrayList<>();
                    // A null row or provider is skipped before any field is read. The query "ped"
                    // matches the specialty title "Pediatrics" because both sides are lowercased.
                    for (ProviderSearchModel.Data row : mProviderList) {

                        // match on name, specialty or location, ignoring case
                        if (row != null && row.provider != null && (row.provider.getName().toLowerCase().contains(charString.toLowerCase()) || row.provider.getSpecialtyTitle().toLowerCase().contains(charString.toLowerCase()) || row.provider.getLocationName().toLowerCase().contains(charString.toLowerCase()))) {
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
                // The cast holds because performFiltering stores only an ArrayList of this type in
                // values.
                mProviderListFiltered = (ArrayList<ProviderSearchModel.Data>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Public and static, so any ProviderViewHolder can be filled from one result. When the data
     * has no provider, nothing is set and the holder keeps whatever it showed before.
     */
    public static void populateProviderCellData(ProviderViewHolder holder, ProviderSearchModel.Data ProviderData, boolean hideDistance) {
        // ProviderData itself must be non-null, because it is dereferenced here before any check.
        SearchedProviderModel provider = ProviderData.provider;

        if (provider != null) {
            holder.tvName.setText(TextUtils.makeFirstLetterCapital(provider.getName()));
            holder.tvSpeciality.setText(TextUtils.makeFirstLetterCapital(provider.getSpecialtyTitle()));
            holder.tvFacility.setText(TextUtils.makeFirstLetterCapital(provider.getLocationName()));

            holder.tvDistance.setText(TextUtils.getFormatTextNA(provider.getDistance()));

            // The template from Urls receives the stored user token, the provider id and the size
            // 200x200 as format arguments in that order. The template decides where each one
            // lands.
            String formattedUrl = String.format(Urls.providerProfileImageUrl(), DocToMeApplication.prefs.getUserToken(), provider.getId(), "200x200");
            // The default contact picture resource is passed along with the URL and the target
            // view.
            BaseService.downloadImageWithVolley(formattedUrl, holder.imgProvider, R.drawable.male_contact_picture_circle);

            // LocationUtil turns the raw availability into a string, then TextUtils formats it
            // like the distance.
            holder.tvAvailability.setText(TextUtils.getFormatTextNA(LocationUtil.getAvailabilityString(provider.getAvailability())));
            // Distance is always set first and only blanked afterwards when hideDistance is true.
            if (hideDistance) {
                holder.tvDistance.setText("");
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id moves with the position when the filter changes.
        return position;
    }


    @Override
    public int getItemViewType(int position) {
        // Every position becomes its own view type, so a holder is only recycled for the same
        // position.
        return position;
    }

}
