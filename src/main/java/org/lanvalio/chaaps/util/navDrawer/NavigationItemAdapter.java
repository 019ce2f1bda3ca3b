/*
 * Shows NavItemModel's shared row list in a RecyclerView, reading it by index on every bind
 * instead of keeping a copy. The adapter must therefore be notified after populateNavDataList
 * rebuilds that list. The adapter itself is the click listener for every row: it finds the row's
 * ViewHolder in the view tag and passes it to the registered OnNavItemClickListener. That listener
 * can read navItemData to learn which DrawerOption was tapped.
 */
package org.lanvalio.chaaps.util.navDrawer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.lanvalio.chaaps.R;

public class NavigationItemAdapter extends RecyclerView.Adapter<NavigationItemAdapter.ViewHolder> implements
        View.OnClickListener
{
    private OnNavItemClickListener mOnNavItemClickListener;


    @Override
    public void onClick(View v)
    {
        // The tag is set in onCreateViewHolder. Clicks are dropped when no listener is registered.
        ViewHolder holder = (ViewHolder) v.getTag();
        if (holder != null)
        {
            if (mOnNavItemClickListener != null)
                mOnNavItemClickListener.passNevItemClick(holder);
        }

    }


    public void setOnNavItemClickListener(OnNavItemClickListener mOnNavItemClickListener)
    {
        this.mOnNavItemClickListener = mOnNavItemClickListener;
    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_item_row, parent,
                false);
        ViewHolder viewHolder = null;
        if (itemView != null)
        {
            viewHolder = new ViewHolder(itemView);
            itemView.setTag(viewHolder);
            itemView.setOnClickListener(this);

        }
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position)
    {
        // position here is the list index, which generally differs from the row's DrawerOption
        // position.
        final NavItemData navData = NavItemModel.getInstance().navDataList.get(position);
        if (navData != null)
        {
            holder.navItemData = navData;
            holder.textView.setText(navData.getItemName());
            holder.imageView.setImageResource(navData.getItemIcon());

            // The badge shows only for badge-enabled rows with a count above zero. For example,
            // Alerts with a count of 0 stays hidden.
            if (navData.getIsBadgeEnable() && navData.getNotifyCount() > 0)
            {
                holder.navBadgeView.setVisibility(View.VISIBLE);
                holder.navBadgeView.setText("" + navData.getNotifyCount());
            }
            else
            {
                // Both branches set the badge, because a recycled holder keeps the previous row's
                // state. INVISIBLE keeps the badge's space, so row layout does not shift.
                holder.navBadgeView.setVisibility(View.INVISIBLE);
                holder.navBadgeView.setText("");
            }


        }

    }

    @Override
    public int getItemCount()
    {
        return NavItemModel.getInstance().navDataList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Filled in on bind so the click listener knows which row was tapped.
         */
        public NavItemData navItemData;
        TextView textView, navBadgeView;
        ImageView imageView;


        public ViewHolder(View itemView)
        {
            super(itemView);

            textView = ((TextView) itemView.findViewById(R.id.navRowText));
            navBadgeView = ((TextView) itemView.findViewById(R.id.navBadgeTextView));
            imageView = ((ImageView) itemView.findViewById(R.id.navRowIcon));

        }


    }
}
