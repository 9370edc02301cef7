/*
 * Shows a discount campaign screen on top of CampaignBaseActivity, which owns the campaign item,
 * the shared views, the click handling and billing. onCreate binds both the inherited views and
 * its own three views before anything reads them. It then fills in the title, subtitle and
 * background image, and starts billing setup only when a campaign item is present.
 */
package com.rensalor.main.views.activities;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.rensalor.main.R;
import com.rensalor.main.models.data.APISubscriptionTypeCampaign;
import com.squareup.picasso.Picasso;

public class RamadanCampainActivity extends CampaignBaseActivity {

    private AppCompatTextView text_discount;
    private AppCompatTextView text_subtitle;
    private ImageView backgroundImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set the layout resource
        setContentView(R.layout.activity_ramadan_discount);

        // initializing views
        loadingProgressBar = findViewById(R.id.progress_loading);
        // These fields are inherited from the base class, so this layout must supply views with
        // these ids before the listeners and population below use them.
        errorView = findViewById(R.id.error_view);
        btn_close_container = findViewById(R.id.btn_close_container);
        payButton = findViewById(R.id.payButton);
        text_price_description = findViewById(R.id.text_price_description);


        text_discount = findViewById(R.id.text_discount);
        text_subtitle = findViewById(R.id.text_subtitle);
        backgroundImageView = findViewById(R.id.backgroundImageView);

        // listen for views events
        btn_close_container.setOnClickListener(this);
        // The activity passes itself as listener without declaring onClick here, so both taps go
        // to the click handling it inherits.
        payButton.setOnClickListener(this);

        // populating page data
        populateCampaignData();

        // initializing billing client setup
        if (campaignItem != null) {
            initializeBillingClient();
        }
    }


    /**
     * This method will populate ramadan discount campaign data in ui views
     */
    private void populateCampaignData() {
        // All texts are blanked first, so a missing campaign or discount campaign leaves empty
        // views rather than whatever text the layout holds. The price description is not set again
        // in this method.
        text_discount.setText("");
        text_subtitle.setText("");
        text_price_description.setText("");

        if (campaignItem != null) {
            if (campaignItem.getDiscountCampaign() != null) {
                APISubscriptionTypeCampaign campaignModel = campaignItem.getDiscountCampaign();

                text_discount.setText(campaignModel.getTitle());

                String subtitle = campaignModel.getSubtitle();
                // A null or empty subtitle keeps the blank text set above.
                if (subtitle != null && !subtitle.isEmpty()) {
                    text_subtitle.setText(subtitle);
                }

                String imageUrl = campaignModel.getImage();
                // Without an image URL no load is started and the background keeps its layout
                // drawable.
                if (imageUrl != null && !imageUrl.isEmpty()) {
                    Picasso.get().load(imageUrl).into(backgroundImageView);
                }
            }
        }
    }

}
