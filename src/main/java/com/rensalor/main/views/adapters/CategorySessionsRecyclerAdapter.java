/*
 * Binds a list of sessions into rows showing title, duration, a lock badge and a thumbnail, and
 * reports row taps to a listener. The lock badge is hidden for free sessions and, once
 * reloadData(true) has been called, for every row; the premium flag starts false. Thumbnails come
 * from the session's local file when the storage permission is granted and a path is present,
 * otherwise from its remote URL. The adapter reads the caller's list directly, so changes to that
 * list appear after reloadData.
 */
package com.rensalor.main.views.adapters;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.rensalor.main.R;
import com.rensalor.main.models.ui.SessionModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CategorySessionsRecyclerAdapter extends RecyclerView.Adapter<CategorySessionsRecyclerAdapter.CategoryItemViewHolder> {

    private Context mContext;
    private ArrayList<SessionModel> itemsList;
    private CategorySessionsRecyclerAdapterListener listener;
    /**
     * Premium flag that decides lock badges; it changes only through reloadData.
     */
    private boolean isPremium;

    public CategorySessionsRecyclerAdapter(Context context, ArrayList<SessionModel> itemsList, CategorySessionsRecyclerAdapterListener listener) {
        super();

        this.mContext = context;
        this.itemsList = itemsList;
        this.listener = listener;
        this.isPremium = false;
    }

    @Override
    public CategoryItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_session, parent, false);
        return new CategoryItemViewHolder (view);
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    @Override
    public void onBindViewHolder(CategoryItemViewHolder holder, int position) {

        // The index comes from the holder's layout position rather than from the position
        // argument.
        final int currentIndex = holder.getLayoutPosition();
        SessionModel item = itemsList.get(currentIndex);

        holder.nameTextView.setText(item.getTitle());
        holder.durationTextView.setText(item.getDurationText());

        // The badge is made visible first and hidden only when needed, because a recycled holder
        // may still carry its last item's state.
        holder.lockContainer.setVisibility(View.VISIBLE);
        if(item.isFree() || isPremium) {
            holder.lockContainer.setVisibility(View.GONE);
        }

        // Image and background are cleared so a recycled row shows nothing from its last session
        // when neither source gives an image.
        holder.itemImageView.setImageDrawable(null);
        holder.itemImageView.setBackground(null);
        String value = item.getLocalThumbnailPath();
        // Without the storage permission the local path is ignored and the remote thumbnail is
        // used instead.
        if(!isStoragePermissionGranted()){
            value = null;
        }
        if(value != null && !value.isEmpty()) {
            value = "file://" + value;
            Picasso.get().load(value).fit().centerCrop().into(holder.itemImageView);
        } else {
            value = item.getThumbnailUrl();
            if(value != null && !value.isEmpty()) {
                Picasso.get().load(value).fit().centerCrop().into(holder.itemImageView);
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position is read again at tap time, so the reported session is the one at
                // the row's current layout position, not the one bound earlier.
                final int currentIndex = holder.getLayoutPosition();

                SessionModel item = itemsList.get(currentIndex);
                listener.onCategorySessionItemTapped(item);
            }
        });
    }

    /**
     * Stores the premium flag and rebinds every row, which re-evaluates each lock badge.
     */
    public void reloadData(boolean isPremium) {
        this.isPremium = isPremium;
        notifyDataSetChanged();
    }

    /**
     * Checks the write-storage permission against the context passed to the constructor, once on
     * every bind.
     */
    private boolean isStoragePermissionGranted() {
        return ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    static class CategoryItemViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView nameTextView;
        private AppCompatTextView durationTextView;
        private RoundedImageView itemImageView;
        private RelativeLayout lockContainer;

        public CategoryItemViewHolder(View view) {
            super(view);

            nameTextView = view.findViewById(R.id.item_title);
            durationTextView = view.findViewById(R.id.item_duration);
            itemImageView = view.findViewById(R.id.item_image);
            lockContainer = view.findViewById(R.id.btn_lock_container);
        }
    }

    /**
     * Callback for a row tap, given the session at the row's current position.
     */
    public interface CategorySessionsRecyclerAdapterListener {
        void onCategorySessionItemTapped(SessionModel item);
    }
}
