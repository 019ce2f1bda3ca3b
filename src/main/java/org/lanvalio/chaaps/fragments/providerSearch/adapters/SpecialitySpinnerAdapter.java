/*
 * Backs a dropdown of specialties, showing each item's toString in the tv_title view of the layout
 * passed in. Its own Filter narrows the items by title. The count, item lookup and rendering all
 * read providerListFiltered. That list starts as the same list as mObjects and is replaced by each
 * published filter result.
 */
package org.lanvalio.chaaps.fragments.providerSearch.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.providerSearch.models.SpecialityItemModel;

public class SpecialitySpinnerAdapter extends ArrayAdapter<SpecialityItemModel> {
    private final FragmentActivity mContext;
    private ArrayList<SpecialityItemModel> mObjects;
    private ArrayList<SpecialityItemModel> providerListFiltered;
    private int mResourceId;


    public SpecialitySpinnerAdapter(FragmentActivity context, int resourceId, ArrayList<SpecialityItemModel> objects) {
        // The list is also handed to ArrayAdapter; the item count comes from the filtered list.
        super(context, resourceId, objects);
        this.mObjects = objects;
        this.providerListFiltered = objects;
        this.mContext = context;
        mResourceId = resourceId;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view when there is one. Otherwise it inflates with the parent for
        // layout parameters but does not attach the view.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mResourceId, parent, false);
        }
        // The layout passed in must contain tv_title, which is looked up on every call because no
        // holder caches it.
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
        // Shows the item's toString, which may differ from the getTitle used for filtering.
        tvTitle.setText(providerListFiltered.get(position).toString());
        return convertView;
    }

    @Override
    public SpecialityItemModel getItem(int position) {
        // Reads from the filtered list by position.
        return providerListFiltered.get(position);
    }

    @Override
    public int getCount() {
        return providerListFiltered.size();
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                ArrayList<SpecialityItemModel> result;
                if (charString.isEmpty()) {
                    // An empty query restores the full list reference.
                    result = mObjects;
                } else {
                    ArrayList<SpecialityItemModel> filteredList = new ArrayList<>();
                    // Every title must be non-null, because each is lowercased. For example,
                    // "derm" matches "Dermatology".
                    for (SpecialityItemModel row : mObjects) {

                        // match on title, ignoring case
                        if (row.getTitle().toLowerCase().contains(charString.toLowerCase())) {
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
                // Swapping the list changes what getCount and getItem return, and
                // notifyDataSetChanged makes the widget read them again.
                providerListFiltered = (ArrayList<SpecialityItemModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

}
