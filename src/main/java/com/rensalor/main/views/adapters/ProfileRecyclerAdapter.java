/*
 * Shows ProfileItemModel entries as rows of one layout, each with a title and an icon looked up by
 * name, and passes the tapped entry to the listener. onCreateViewHolder always inflates
 * item_profile_item, onBindViewHolder fills the row from the caller's list, and reloadData rebinds
 * every row after the caller changes that list.
 */
package com.rensalor.main.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.rensalor.main.R;
import com.rensalor.main.models.ui.ProfileItemModel;
import com.rensalor.main.utils.ResourcesUtil;

import java.util.ArrayList;

public class ProfileRecyclerAdapter extends RecyclerView.Adapter<ProfileRecyclerAdapter.ProfileItemViewHolder> {

    private Context mContext;

    /**
     * Stored as passed, not copied, so the caller's later edits show up after reloadData.
     */
    private ArrayList<ProfileItemModel> itemsList;

    private ProfileRecyclerAdapterListener listener;

    public interface ProfileRecyclerAdapterListener {
        void onProfileItemTapped(ProfileItemModel item);
    }

    public ProfileRecyclerAdapter(Context mContext, ArrayList<ProfileItemModel> itemsList, ProfileRecyclerAdapterListener listener)
    {
        this.mContext = mContext;
        this.itemsList = itemsList;
        this.listener = listener;
    }

    @Override
    public ProfileRecyclerAdapter.ProfileItemViewHolder onCreateViewHolder(ViewGroup parent,
                                                                           int viewType)
    {
        View itemView;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // There is a single view type, so viewType is ignored and every row uses the same layout.
        itemView = inflater.inflate(R.layout.item_profile_item, parent, false);
        return new ProfileItemViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return itemsList.size();

    }

    @Override
    public void onBindViewHolder(ProfileRecyclerAdapter.ProfileItemViewHolder listViewHolder, int i) {

        // The model is taken from the holder's layout position rather than the i argument.
        int itemPosition = listViewHolder.getLayoutPosition();
        final ProfileItemModel itemModel = itemsList.get(itemPosition);

        // bind data
        listViewHolder.itemTitle.setText(itemModel.getItemTitle());

        // 0 means no resource matched the icon name. The image view is then cleared, so a reused
        // row shows no earlier icon.
        int iconId = ResourcesUtil.getResourcesIdentifier(itemModel.getItemIconName());
        if (iconId != 0) {
            listViewHolder.imageIcon.setImageResource(iconId);
        } else {
            listViewHolder.imageIcon.setImageDrawable(null);
        }

        // A new listener replaces the old one on each bind; it reads the position at tap time, so
        // the item reported is the one the row currently shows.
        listViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int itemPosition = listViewHolder.getLayoutPosition();
                ProfileItemModel item = itemsList.get(itemPosition);
                listener.onProfileItemTapped(item);
            }
        });
    }

    public void reloadData() {
        notifyDataSetChanged();
    }

    /**
     * Caches the icon and title views so each bind sets them directly.
     */
    static class ProfileItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageIcon;
        private AppCompatTextView itemTitle;

        public ProfileItemViewHolder(View itemView) {
            super(itemView);

            imageIcon = itemView.findViewById(R.id.item_icon);
            itemTitle = itemView.findViewById(R.id.text_item);

        }
    }

}
