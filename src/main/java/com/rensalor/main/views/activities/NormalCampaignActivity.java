/*
 * Shows a discount campaign screen. After the inherited setup, it binds the layout's views into
 * its own and inherited fields and fills the title, optional subtitle and optional background
 * image from the campaign's discount data. Billing starts only when a campaign item exists. Clicks
 * on the close and pay buttons go to the listener this class inherits.
 */
package com.rensalor.main.views.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.rensalor.main.R;
import com.rensalor.main.models.data.APISubscriptionTypeCampaign;
import com.squareup.picasso.Picasso;

public class NormalCampaignActivity extends CampaignBaseActivity {

    // OUTLETS
    private AppCompatTextView text_discount;
    private AppCompatTextView text_subtitle;
    private ImageView backgroundImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_discount);

        // Assign Views
        loadingProgressBar = findViewById(R.id.progress_loading);
        errorView = findViewById(R.id.error_view);

        btn_close_container = findViewById(R.id.btn_close_container);
        text_discount = findViewById(R.id.text_discount);
        text_subtitle = findViewById(R.id.text_subtitle);
        text_price_description = findViewById(R.id.text_price_description);
        backgroundImageView = findViewById(R.id.backgroundImageView);
        payButton = findViewById(R.id.payButton);


        // Add Listeners
        btn_close_container.setOnClickListener(this);
        payButton.setOnClickListener(this);

        populateCampaignData();

        // Initialize Billing client
        if (campaignItem!=null){
            // Runs after populateCampaignData, so the views are already filled or cleared; with no
            // campaign item no billing client is created.
            initializeBillingClient();
        }
    }


    // MARK: - Populate data

    private void populateCampaignData(){

        // Everything is reset first, so a missing campaign or discount leaves empty texts and a
        // hidden subtitle.
        text_discount.setText("");
        text_subtitle.setText("");
        text_subtitle.setVisibility(View.GONE);
        text_price_description.setText("");

        // Either missing level stops here, after the reset above.
        if (campaignItem == null || campaignItem.getDiscountCampaign() == null) {

            return;
        }

        APISubscriptionTypeCampaign discountCampaign = campaignItem.getDiscountCampaign();

        text_discount.setText(discountCampaign.getTitle());

        // Subtitle
        if (discountCampaign.getSubtitle() != null && !discountCampaign.getSubtitle().isEmpty()) {

            // Shown only for a non-null, non-empty subtitle; otherwise it stays GONE from the
            // reset.
            text_subtitle.setText(discountCampaign.getSubtitle());
            text_subtitle.setVisibility(View.VISIBLE);
        }

        // Download background image
        String imageURL = discountCampaign.getImage();
        // Picasso loads the image asynchronously; a null or empty URL leaves the layout's own
        // background.
        if (imageURL != null && !imageURL.isEmpty()) {
            // Download image
            Picasso.get().load(imageURL).into(backgroundImageView);
        }


    }
}
