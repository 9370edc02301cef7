/*
 * Lists the sessions of a section as large cards with a title, a duration, a thumbnail loaded by
 * Picasso and a lock overlay. A card's lock is hidden when the session is free or when
 * reloadData(boolean) last reported premium; the adapter starts as non-premium. Each bind resets
 * the image and lock state before applying the new item, and a tap reports the SessionModel at the
 * row's current position.
 */
package com.rensalor.main.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.rensalor.main.R;
import com.rensalor.main.models.ui.SessionModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SectionDetailsRecyclerAdapter extends RecyclerView.Adapter<SectionDetailsRecyclerAdapter.SectionDetailsItemViewHolder> {

    private Context mContext;

    private ArrayList<SessionModel> itemsList;

    private SectionDetailsRecyclerAdapterListener listener;

    public interface SectionDetailsRecyclerAdapterListener {
        void onSectionDetailsSessionItemTapped(SessionModel item);
    }

    /**
     * Shared by all rows and changed only by reloadData, so paid sessions show the lock until the
     * caller reports premium.
     */
    private boolean isPremium = false;


    public SectionDetailsRecyclerAdapter(Context mContext, ArrayList<SessionModel> itemsList, SectionDetailsRecyclerAdapterListener listener)
    {
        this.mContext = mContext;
        this.itemsList = itemsList;
        this.listener = listener;
        isPremium = false;
    }

    @Override
    public SectionDetailsRecyclerAdapter.SectionDetailsItemViewHolder onCreateViewHolder(ViewGroup parent,
                                                                           int viewType)
    {
        View itemView;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        itemView = inflater.inflate(R.layout.section_details_large_list_item, parent, false);
        return new SectionDetailsItemViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return itemsList.size();

    }

    @Override
    public void onBindViewHolder(SectionDetailsRecyclerAdapter.SectionDetailsItemViewHolder listViewHolder, int i) {

        int itemPosition = listViewHolder.getLayoutPosition();
        final SessionModel itemModel = itemsList.get(itemPosition);

        listViewHolder.nameTextView.setText(itemModel.getTitle());
        listViewHolder.durationTextView.setText(itemModel.getDurationText());

        // The lock is shown first and then hidden for free sessions or premium users, so a
        // recycled card never keeps the previous row's state; a paid session stays locked while
        // isPremium is false and unlocks after reloadData(true).
        listViewHolder.lockContainer.setVisibility(View.VISIBLE);
        if (itemModel.isFree() || isPremium) {
            listViewHolder.lockContainer.setVisibility(View.GONE);
        }

        // Remove the previously set image, and cancel its load if still pending
        Picasso.get().cancelRequest(listViewHolder.itemImageView);
        // Clearing both the drawable and the background means an item with no thumbnail URL shows
        // an empty card rather than the previous session's image.
        listViewHolder.itemImageView.setImageDrawable(null);
        listViewHolder.itemImageView.setBackground(null);

        // load the background thumbnail
        String imageUrl = itemModel.getThumbnailUrl();

        // A null or empty URL skips loading; fit waits for the view's measured size, and
        // centerCrop fills it and crops the overflow.
        if (imageUrl != null && ! imageUrl.isEmpty()) {

            Picasso.get()
                    .load(imageUrl)
                    .fit()
                    .centerCrop()
                    .into(listViewHolder.itemImageView);
        }

        // The position is read again at tap time, so the session reported matches what the card
        // shows now.
        listViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int itemPosition = listViewHolder.getLayoutPosition();
                SessionModel item = itemsList.get(itemPosition);
                listener.onSectionDetailsSessionItemTapped(item);
            }
        });
    }

    /**
     * The flag is stored before notifyDataSetChanged so every row that is rebound reads the new
     * premium state.
     */
    public void reloadData(boolean isPremium) {
        this.isPremium = isPremium;
        notifyDataSetChanged();
    }

    /**
     * Caches the card's image, title, duration and lock views for reuse across binds.
     */
    static class SectionDetailsItemViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView itemImageView;
        private AppCompatTextView nameTextView;
        private AppCompatTextView durationTextView;
        private RelativeLayout lockContainer;

        public SectionDetailsItemViewHolder(View itemView) {
            super(itemView);

            nameTextView = itemView.findViewById(R.id.item_title);
            durationTextView = itemView.findViewById(R.id.item_duration);
            itemImageView = itemView.findViewById(R.id.item_image);
            lockContainer = itemView.findViewById(R.id.btn_lock_container);

        }
    }

}
