/*
 * Displays one subscription plan as a clickable row with price, period and a check mark that shows
 * whether it is chosen. The row keeps its own selected flag, which setupTPayOptionData resets to
 * false and updateSelectionState sets, redrawing the indicator each time. A click reads the
 * integer tag that the owning container put on the row and passes it to the
 * CustomTPayOptionInterface, which decides how selection changes.
 */
package com.rensalor.main.views.custom_views.tpay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.rensalor.main.R;
import com.rensalor.main.models.data.APITPaySubscriptionItem;

public class CustomTPayOption extends RelativeLayout implements View.OnClickListener {
    /**
     * Backs the overridden isSelected(); it is separate from View's own selected state, which
     * setSelected would change.
     */
    private boolean isSelected;

    private AppCompatTextView item_product_price;
    private AppCompatTextView item_product_period;
    private AppCompatTextView item_product_extra_info;

    private RoundedImageView selection_indicator_image;
    private Context mContext;
    private CustomTPayOptionInterface optionInterface;

    private APITPaySubscriptionItem tPayItem;

    public CustomTPayOption(Context context) {
        super(context);
        init(context);
    }

    public CustomTPayOption(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomTPayOption(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        inflate(getContext(), R.layout.item_tpay_option_layout, this);

        mContext = context;


        // The whole row is the click target, so onClick receives this view.
        this.setOnClickListener(this);

        isSelected = false;

        item_product_price = findViewById(R.id.item_product_price);
        item_product_period = findViewById(R.id.item_product_period);
        item_product_extra_info = findViewById(R.id.item_product_extra_info);
        selection_indicator_image = findViewById(R.id.selection_indicator_image);

        initializeView();

    }

    public void setupTPayOptionData(APITPaySubscriptionItem tPayItem, CustomTPayOptionInterface optionInterface) {
        this.tPayItem = tPayItem;
        this.optionInterface = optionInterface;

        // Price and currency symbol are joined by a space, e.g. "9.99" and "$" give "9.99 $";
        // tPayItem and its currency must be non-null here.
        String price = tPayItem.getPrice();
        String currency = tPayItem.getCurrency().getSymbol();
        String priceText = price + " " + currency;
        item_product_price.setText(priceText);

        String planName = tPayItem.getTitle();
        // The plan title follows a slash, e.g. " / Monthly".
        String period = " / " + planName;
        item_product_period.setText(period);
        item_product_extra_info.setText("");

        // A freshly bound row always starts unselected.
        updateSelectionState(false);
    }

    public void updateSelectionState(boolean selectionStatus) {
        isSelected = selectionStatus;

        updateSelectionStyle(selectionStatus);
    }

    private void initializeView() {
        item_product_price.setText("");
        item_product_period.setText("");
        item_product_extra_info.setText("");

        updateSelectionStyle(false);
    }

    private void updateSelectionStyle(boolean selectionStatus) {
        // A selected row shows the tpay_check drawable; an unselected row has its image cleared.
        if (selectionStatus) {
            selection_indicator_image.setImageResource(R.drawable.tpay_check);
        } else {
            selection_indicator_image.setImageDrawable(null);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the default branch exists, so every click ends here; the tag must be an Integer, as
        // a null tag fails when unboxed to int.
        switch (v.getId()) {
            default:
                int position = (int) v.getTag();
                if (optionInterface != null)
                    optionInterface.onTPayOptionClicked(position);
                break;
        }
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    public APITPaySubscriptionItem gettPayItem() {
        return tPayItem;
    }

    public interface CustomTPayOptionInterface {
        void onTPayOptionClicked(int position);
    }
}
