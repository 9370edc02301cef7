/*
 * A single selectable product row. loadProductData stores the model and the listener, then shows
 * either the tpay container (title and subtitle) or the store container (prices, period, subtitle)
 * depending on the product type. A tap reports the product id to the listener, and the parent
 * decides selection and calls updateSelectionState to draw the check mark.
 */
package com.rensalor.main.views.custom_views.premium;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.rensalor.main.R;
import com.rensalor.main.enums.ProductType;
import com.rensalor.main.models.ui.SKUAppModel;

public class CustomPremiumProductView extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    /**
     * Implemented by the list view, which maps the tapped id back to its model.
     */
    public interface PremiumProductViewInterface {
        public void onProductItemTapped(String productItem);
    }
    private PremiumProductViewInterface viewInterface;

    private ImageView selection_indicator_image;
    private SKUAppModel productItem;
    private AppCompatTextView item_product_price;
    private AppCompatTextView item_product_discountPrice;
    private AppCompatTextView item_product_period;
    private AppCompatTextView item_product_subtitle;
    private AppCompatTextView tpay_item_product_title;
    private AppCompatTextView tpay_item_product_subtitle;
    /**
     * Mirrors the last updateSelectionState call; false until then.
     */
    private boolean isItemSelected;
    private LinearLayout tpay_product_info_container;
    private LinearLayout playstore_product_info_container;


    public CustomPremiumProductView(Context context) {
        super(context);
        init(context);
    }

    public CustomPremiumProductView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomPremiumProductView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        inflate(getContext(), R.layout.partial_premium_product_item, this);
        mContext = context;

        tpay_product_info_container = findViewById(R.id.tpay_product_info_container);
        playstore_product_info_container = findViewById(R.id.playstore_product_info_container);

        tpay_item_product_title = findViewById(R.id.tpay_item_product_title);
        tpay_item_product_subtitle = findViewById(R.id.tpay_item_product_subtitle);
        item_product_price = findViewById(R.id.item_product_price);
        item_product_discountPrice = findViewById(R.id.item_product_discountPrice);
        item_product_period = findViewById(R.id.item_product_period);
        item_product_subtitle = findViewById(R.id.item_product_subtitle);
        selection_indicator_image = findViewById(R.id.selection_indicator_image);

        // Adds strike-through while keeping the existing paint flags; this view later shows the
        // original price, so it reads as crossed out beside the discounted price.
        item_product_discountPrice.setPaintFlags(item_product_discountPrice.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);

        // The whole row is the click target, so onClick does not need the view id.
        this.setOnClickListener(this);

        //Init state
        initializeView();
    }

    /**
     * Clears every text and the check mark so a new row shows nothing until loaded; isItemSelected
     * is not touched here.
     */
    private void initializeView() {
        item_product_price.setText("");
        item_product_discountPrice.setText("");
        item_product_period.setText("");
        item_product_subtitle.setText("");

        tpay_item_product_title.setText("");
        tpay_item_product_subtitle.setText("");

        selection_indicator_image.setImageDrawable(null);
        updateSelectionStyle(false);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // productItem is read here, so loadProductData must have run before a tap can be
        // forwarded.
        if (viewInterface != null) {
            viewInterface.onProductItemTapped(productItem.getProductId());
        }
    }

    /**
     * The listener is replaced on each call; only the one from the latest load receives taps.
     */
    public void loadProductData(SKUAppModel data, PremiumProductViewInterface viewInterface) {
        this.viewInterface = viewInterface;
        productItem = data;

        if (data.getProductType() == ProductType.TPAY) {
            playstore_product_info_container.setVisibility(View.GONE);
            tpay_product_info_container.setVisibility(View.VISIBLE);
            tpay_item_product_title.setText(data.getProductTitle());
            tpay_item_product_subtitle.setText(data.getSubTitle());
        }
        else {
            playstore_product_info_container.setVisibility(View.VISIBLE);
            tpay_product_info_container.setVisibility(View.GONE);

            // A null original price hides the crossed-out view, leaving only the discounted price
            // and period. item_product_price receives getDiscountPrice while
            // item_product_discountPrice receives getOriginalPrice.
            if (data.getOriginalPrice() == null) {
                item_product_discountPrice.setVisibility(View.GONE);
            }
            else {
                item_product_discountPrice.setVisibility(View.VISIBLE);
            }

            item_product_price.setText(data.getDiscountPrice());
            item_product_period.setText(data.getPeriod());
            item_product_discountPrice.setText(data.getOriginalPrice());
            item_product_subtitle.setText(data.getSubTitle());
        }
    }

    /**
     * Records the flag and redraws without notifying the listener, so the parent stays the owner
     * of selection.
     */
    public void updateSelectionState(boolean isSelected) {
        isItemSelected = isSelected;
        updateSelectionStyle(isSelected);
    }

    private void updateSelectionStyle(boolean selectionState) {
        if (selectionState) {
            selection_indicator_image.setImageResource(R.drawable.premium_check);
        }
        else {
            selection_indicator_image.setImageDrawable(null);
        }
    }

    public boolean isItemSelected() {
        return isItemSelected;
    }

    public SKUAppModel getProductItem() {
        return productItem;
    }
}
