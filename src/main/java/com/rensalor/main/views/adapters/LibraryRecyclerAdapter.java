/*
 * Binds library sessions into rows with title, duration, thumbnail and download controls that
 * follow each session's download status. A row offers a download button unless the session is
 * downloaded, disables it and shows a progress spinner while downloading, and offers a delete
 * button only once downloaded. Thumbnails come from the local file when the storage permission is
 * granted and a path exists, otherwise from the remote URL. Taps on the row, the download button
 * and the delete button report the session at the row's current position to three separate
 * listener methods.
 */
package com.rensalor.main.views.adapters;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.rensalor.main.R;
import com.rensalor.main.models.ui.SessionModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LibraryRecyclerAdapter extends RecyclerView.Adapter<LibraryRecyclerAdapter.LibraryItemViewHolder> {

    private Context mContext;
    private ArrayList<SessionModel> itemsList;
    private LibraryRecyclerAdapterListener listener;

    public LibraryRecyclerAdapter(Context context, ArrayList<SessionModel> itemsList, LibraryRecyclerAdapterListener listener) {
        super();

        this.mContext = context;
        this.itemsList = itemsList;
        this.listener = listener;
    }

    @Override
    public LibraryItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_library_session, parent, false);
        return new LibraryItemViewHolder (view);
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    @Override
    public void onBindViewHolder(LibraryItemViewHolder holder, int position) {

        // The index comes from the holder's layout position rather than from the position
        // argument.
        final int currentIndex = holder.getLayoutPosition();
        SessionModel item = itemsList.get(currentIndex);

        holder.nameTextView.setText(item.getTitle());
        holder.durationTextView.setText(item.getDurationText());

        // Three flags come from one status. For example, downloading gives isDownloaded false,
        // isNotDownloaded true and isEnabled false, so the download button shows but is disabled.
        boolean isDownloaded = item.getDownloadStatus() == SessionModel.DownloadStatus.downloaded;
        boolean isNotDownloaded = item.getDownloadStatus() != SessionModel.DownloadStatus.downloaded;
        boolean isEnabled = item.getDownloadStatus() != SessionModel.DownloadStatus.downloading;

        if(isDownloaded) {
            holder.downloadContainer.setVisibility(View.GONE);
        } else {
            holder.downloadContainer.setVisibility(View.VISIBLE);
        }
        // The button is enabled for every status except downloading.
        holder.downloadContainer.setEnabled(isEnabled);

        // Delete is shown only for the downloaded status, the opposite of the download button.
        if(isNotDownloaded) {
            holder.deleteContainer.setVisibility(View.GONE);
        } else {
            holder.deleteContainer.setVisibility(View.VISIBLE);
        }

        // While downloading, the spinner replaces the download icon; any other status shows the
        // icon again, which resets recycled rows.
        if(item.getDownloadStatus() == SessionModel.DownloadStatus.downloading) {
            holder.download_progress_loading.setVisibility(View.VISIBLE);
            holder.image_download_icon.setVisibility(View.GONE);
        } else {
            holder.download_progress_loading.setVisibility(View.GONE);
            holder.image_download_icon.setVisibility(View.VISIBLE);
        }

        // Cleared, with any pending load cancelled, so a recycled row never shows the previous
        // session's thumbnail.
        Picasso.get().cancelRequest(holder.itemImageView);
        holder.itemImageView.setImageDrawable(null);
        holder.itemImageView.setBackground(null);
        String value = item.getLocalThumbnailPath();
        // Without the write-storage permission the local path is dropped and the remote URL is
        // used.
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

        // Listeners are set on each bind and read the position at tap time, so they report the
        // row's current session rather than the one bound earlier.
        holder.downloadContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final int currentIndex = holder.getLayoutPosition();

                SessionModel item = itemsList.get(currentIndex);
                listener.onDownloadButtonTapped(item);
            }
        });

        holder.deleteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final int currentIndex = holder.getLayoutPosition();

                SessionModel item = itemsList.get(currentIndex);
                listener.onDeleteButtonTapped(item);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final int currentIndex = holder.getLayoutPosition();

                SessionModel item = itemsList.get(currentIndex);
                listener.onLibrarySessionItemTapped(item);
            }
        });
    }

    /**
     * Rebinds every row; after a session's download status changes, this redraws its buttons and
     * spinner.
     */
    public void reloadData() {
        notifyDataSetChanged();
    }

    /**
     * Checks WRITE_EXTERNAL_STORAGE against the context passed to the constructor, once on every
     * bind.
     */
    private boolean isStoragePermissionGranted() {
        return ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Each method receives the session at the tapped row's current layout position.
     */
    public interface LibraryRecyclerAdapterListener {
        void onLibrarySessionItemTapped(SessionModel item);
        void onDownloadButtonTapped(SessionModel item);
        void onDeleteButtonTapped(SessionModel item);
    }

    static class LibraryItemViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView nameTextView;
        private AppCompatTextView durationTextView;
        private RoundedImageView itemImageView;
        private RelativeLayout downloadContainer;
        private ProgressBar download_progress_loading;
        private ImageView image_download_icon;
        private RelativeLayout deleteContainer;

        public LibraryItemViewHolder(View view) {
            super(view);

            nameTextView = view.findViewById(R.id.item_title);
            durationTextView = view.findViewById(R.id.item_duration);
            itemImageView = view.findViewById(R.id.item_image);
            downloadContainer = view.findViewById(R.id.btn_download_container);
            download_progress_loading = view.findViewById(R.id.download_progress_loading);
            image_download_icon = view.findViewById(R.id.image_download_icon);
            deleteContainer = view.findViewById(R.id.btn_remove_container);
        }
    }
}
