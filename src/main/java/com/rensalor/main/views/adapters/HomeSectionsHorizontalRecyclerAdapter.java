/*
 * Binds sessions into a horizontally scrolled section row, choosing the item layout at creation
 * time from two settings fixed in the constructor. When isForFeelingsSessions is true every row
 * uses the feelings layout; otherwise the section style picks the large or normal list layout.
 * Rows show title, duration, a lock badge hidden for free sessions or premium users, and a remote
 * thumbnail. A tap reports the session at the row's current position.
 */
package com.rensalor.main.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.rensalor.main.R;
import com.rensalor.main.models.data.HomeSectionStyle;
import com.rensalor.main.models.ui.SessionModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeSectionsHorizontalRecyclerAdapter extends RecyclerView.Adapter<HomeSectionsHorizontalRecyclerAdapter.SectionSessionItemViewHolder> {

    private ArrayList<SessionModel> itemsList;
    private HomeSectionsHorizontalRecyclerAdapterListener listener;
    /**
     * Read only in onCreateViewHolder; with no getItemViewType override, all rows share one
     * layout.
     */
    private HomeSectionStyle style;
    /**
     * Starts false and is updated only by reloadData, so lock badges show on paid sessions until a
     * premium status is passed in.
     */
    private boolean isPremium;
    private boolean isForFeelingsSessions;

    public HomeSectionsHorizontalRecyclerAdapter(ArrayList<SessionModel> items, HomeSectionStyle style, HomeSectionsHorizontalRecyclerAdapterListener listener, boolean isForFeelingsSessions) {
        super();

        this.itemsList = items;
        this.listener = listener;
        this.style = style;
        this.isPremium = false;
        this.isForFeelingsSessions = isForFeelingsSessions;
    }

    @Override
    public SectionSessionItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        View feelingsSessionView = layoutInflater.inflate(R.layout.welcome_feelings_sessions_list_item, parent, false);

        // The feelings flag takes precedence over style: when it is set, even a largeList style
        // gets the feelings layout.
        if(!isForFeelingsSessions) {

            // Any style other than largeList, such as card or list, falls through to the normal
            // list layout.
            if (style == HomeSectionStyle.largeList) {

                View largeListView = layoutInflater.inflate(R.layout.home_section_large_list_item, parent, false);
                return new SectionSessionItemViewHolder(largeListView);
            }

            View listView = layoutInflater.inflate(R.layout.home_section_normal_list_item, parent, false);
            return new SectionSessionItemViewHolder(listView);
        }

        return new SectionSessionItemViewHolder (feelingsSessionView);
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    @Override
    public void onBindViewHolder(SectionSessionItemViewHolder holder, int position) {

        // The index comes from the holder's layout position rather than from the position
        // argument.
        final int currentIndex = holder.getLayoutPosition();
        SessionModel item = itemsList.get(currentIndex);

        holder.nameTextView.setText(item.getTitle());
        holder.durationTextView.setText(item.getDurationText());

        // The badge is made visible first so a recycled holder does not keep a hidden badge from a
        // free item.
        holder.lockContainer.setVisibility(View.VISIBLE);
        if(item.isFree() || isPremium) {
            holder.lockContainer.setVisibility(View.GONE);
        }

        // Cleared, with any pending load cancelled, so a recycled row never shows the previous
        // thumbnail. Only the remote URL is used here, never a local file.
        Picasso.get().cancelRequest(holder.itemImageView);
        holder.itemImageView.setImageDrawable(null);
        holder.itemImageView.setBackground(null);
        String value = item.getThumbnailUrl();
        if(value != null && !value.isEmpty()) {
            Picasso.get().load(value).fit().centerCrop().into(holder.itemImageView);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position is read at tap time so the reported session matches the row as it
                // is currently laid out.
                final int currentIndex = holder.getLayoutPosition();

                SessionModel item = itemsList.get(currentIndex);
                listener.onSessionItemTapped(item);
            }
        });
    }

    /**
     * Stores the premium flag and rebinds every row to refresh the lock badges.
     */
    public void reloadData(boolean isPremium) {
        this.isPremium = isPremium;
        notifyDataSetChanged();
    }

    public interface HomeSectionsHorizontalRecyclerAdapterListener {
        void onSessionItemTapped(SessionModel item);
    }

    static class SectionSessionItemViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView nameTextView;
        private AppCompatTextView durationTextView;
        private RoundedImageView itemImageView;
        private RelativeLayout lockContainer;

        /**
         * All three layouts must provide the same four view ids, since this one holder class
         * serves them all.
         */
        public SectionSessionItemViewHolder(View view) {
            super(view);

            nameTextView = view.findViewById(R.id.item_title);
            durationTextView = view.findViewById(R.id.item_duration);
            itemImageView = view.findViewById(R.id.item_image);
            lockContainer = view.findViewById(R.id.btn_lock_container);
        }
    }
}
