/*
 * Binds a section model to a card row: it sets the title, shows or hides the subtitle, and fills
 * three rounded image slots with session thumbnails loaded through Picasso. The constructor looks
 * up the views once. reloadViewData can then be called again each time the recycled row is
 * rebound, and it resets every image slot before loading into it.
 */
package com.rensalor.main.views.viewholders;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.rensalor.main.R;
import com.rensalor.main.models.ui.HomeSectionModel;
import com.rensalor.main.models.ui.SessionModel;
import com.squareup.picasso.Picasso;

public class CardSectionViewHolder extends RecyclerView.ViewHolder {

    private AppCompatTextView section_title;
    private AppCompatTextView section_subtitle;
    private RoundedImageView first_item_image;
    private RoundedImageView second_item_image;
    private RoundedImageView third_item_image;

    public CardSectionViewHolder(final View itemView) {
        super(itemView);

        this.section_title = itemView.findViewById(R.id.section_title);
        this.section_subtitle = itemView.findViewById(R.id.section_subtitle);
        this.first_item_image = itemView.findViewById(R.id.first_item_image);
        this.second_item_image = itemView.findViewById(R.id.second_item_image);
        this.third_item_image = itemView.findViewById(R.id.third_item_image);
    }

    public void reloadViewData(HomeSectionModel sectionModel) {
        this.section_title.setText(sectionModel.getTitle());

        String subtitleStr = sectionModel.getSubtitle();

        // getSubtitle must return a non-null string, because isEmpty is called on it directly; an
        // empty subtitle uses GONE so the row leaves no space for it.
        if(!subtitleStr.isEmpty()) {
            this.section_subtitle.setText(subtitleStr);
            this.section_subtitle.setVisibility(View.VISIBLE);
        } else {
            this.section_subtitle.setVisibility(View.GONE);
        }

        // The slots do not follow list order: the first shows session 2, the second session 0 and
        // the third session 1. With two sessions, the first slot stays blank while the other two
        // show sessions 0 and 1.
        updateImageView(this.first_item_image, sectionModel, 2);
        updateImageView(this.second_item_image, sectionModel, 0);
        updateImageView(this.third_item_image, sectionModel, 1);
    }

    /**
     * An index outside the session list leaves sessionModel null, so the slot ends up cleared; for
     * example, index 2 with one session.
     */
    private void updateImageView(final RoundedImageView imageView, final HomeSectionModel sectionModel, int index) {
        SessionModel sessionModel = null;

        if(index >= 0 && index < sectionModel.getSessions().size()) {
            sessionModel = sectionModel.getSessions().get(index);
        }

        // Clearing first means a recycled slot whose new session has no thumbnail shows nothing
        // rather than the previous row's picture.
        imageView.setImageDrawable(null);
        imageView.setBackground(null);

        if(sessionModel != null) {
            String thumbnailUrl = sessionModel.getThumbnailUrl();

            if(thumbnailUrl != null && !thumbnailUrl.isEmpty()) {
                // fit resizes the image to the view's measured bounds and centerCrop fills the
                // rounded frame, trimming any overflow.
                Picasso.get()
                        .load(thumbnailUrl)
                        .fit()
                        .centerCrop()
                        .into(imageView);
            }
        }
    }
}
