/*
 * A selectable list of purchase products with a segment switch and a terms/privacy line.
 * loadProductsData rebuilds one CustomPremiumProductView per model with this view as their
 * listener; a row tap toggles selectedProduct, restyles every row and, when something is selected,
 * forwards it through continueButtonTapped. Switching segments empties the list and tells the host
 * through selectedSegmentDidChange, and the list stays empty until loadProductsData is called
 * again. The title and segment control stay hidden until the first loadProductsData.
 */
package com.rensalor.main.views.custom_views.premium;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.rensalor.main.R;
import com.rensalor.main.models.ui.SKUAppModel;

import java.util.ArrayList;

public class CustomPremiumProductsView extends LinearLayout implements CustomPremiumProductView.PremiumProductViewInterface, RadioGroup.OnCheckedChangeListener {

    /**
     * selectedSegmentDidChange fires after the list has been cleared; continueButtonTapped only
     * ever receives a non-null product.
     */
    public interface ProductsViewInterface {
        public void selectedSegmentDidChange();
        public void continueButtonTapped(SKUAppModel selectedProduct);
        public void privacyPolicyButtonTapped();
        public void termsAndConditionsButtonTapped();
    }

    private Context mContext;
    private AppCompatTextView products_list_title;
    private LinearLayout products_container;
    private AppCompatTextView item_selected_product_description;
    private AppCompatTextView terms_and_conditions_text;
    private RadioGroup product_segment_control;
    private AppCompatRadioButton all_button;
    private AppCompatRadioButton most_popular_button;
    private ProductSegments selectedSegment;
    /**
     * null means no product is chosen; cleared on every reload and by resetSelection.
     */
    private SKUAppModel selectedProduct;
    /**
     * Holds the last loaded products and is used to map a tapped id back to its model.
     */
    private ArrayList<SKUAppModel> skuAppModels;

    private ProductsViewInterface viewInterface;

    public enum ProductSegments {
        mostPopular,
        allitems
    }

    public void setViewInterface(ProductsViewInterface viewInterface) {
        this.viewInterface = viewInterface;
    }

    public CustomPremiumProductsView(Context context) {
        super(context);
        init(context);
    }

    public CustomPremiumProductsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomPremiumProductsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        inflate(getContext(), R.layout.partial_premium_products_view, this);
        mContext = context;

        products_container = findViewById(R.id.products_container);
        products_list_title = findViewById(R.id.products_list_title);
        item_selected_product_description = findViewById(R.id.item_selected_product_description);
        terms_and_conditions_text = findViewById(R.id.terms_and_conditions_text);
        product_segment_control = findViewById(R.id.product_segment_control);
        all_button = findViewById(R.id.all_button);
        most_popular_button = findViewById(R.id.most_popular_button);

        // Checked before the listener is registered below, so this default does not trigger
        // onCheckedChanged and clear the list.
        most_popular_button.setChecked(true);
        selectedSegment = ProductSegments.mostPopular;

        product_segment_control.setOnCheckedChangeListener(this);

        skuAppModels = new ArrayList<>();
        selectedProduct = null;

        setupViews();
    }

    private void setupViews() {

        String part1 = getResources().getString(R.string.premium_condition_text_part1);
        String part2 = getResources().getString(R.string.premium_condition_text_part2);
        String part3 = getResources().getString(R.string.premium_condition_text_part3);

        // The parts are joined with single spaces, so each span offset counts the parts and spaces
        // before it.
        final String termsText = part1 + " " + part2 + " " + part3;
        Spannable wordToSpan = new SpannableString(termsText);

        // Colors only part1.
        wordToSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darkSlateBlue64)), 0, part1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The terms span starts right after part1 and its space and ends at termsText.length() -
        // part3.length() - 3, which is two characters before the end of part2: with part1 of 10,
        // part2 of 8 and part3 of 6 characters the text is 26 long and the span covers indices 11
        // to 17.
        wordToSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                termsAndConditionsButtonTapped();
            }
        }, part1.length() + 1, termsText.length() - part3.length() - 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The privacy span covers exactly part3: with the lengths above, indices 20 to 26.
        wordToSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                privacyPolicyButtonTapped();
            }
        }, termsText.length() - part3.length(), termsText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Hidden until loadProductsData supplies products.
        products_list_title.setVisibility(GONE);
        product_segment_control.setVisibility(GONE);
        terms_and_conditions_text.setText(wordToSpan, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod lets the ClickableSpans receive taps; the transparent highlight set
        // in each onClick removes the tap highlight.
        terms_and_conditions_text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void updateSelectionStyle() {
        if (selectedProduct == null) {
            item_selected_product_description.setText(mContext.getResources().getString(R.string.premium_default_purchase_description));
        }
        else {
            item_selected_product_description.setText(selectedProduct.getProductDescription());
        }

        String selectedProductId = null;
        if (selectedProduct != null) {
            selectedProductId = selectedProduct.getProductId();
        }

        // Every child is cast to CustomPremiumProductView, so the container must hold only those
        // rows. equalsIgnoreCase(null) returns false, so with no selection every row is unchecked;
        // otherwise rows match the selected id regardless of letter case.
        for (int index = 0; index < products_container.getChildCount(); index++) {
            CustomPremiumProductView productItemView = (CustomPremiumProductView)products_container.getChildAt(index);
            boolean isSelected = productItemView.getProductItem().getProductId().equalsIgnoreCase(selectedProductId);
            productItemView.updateSelectionState(isSelected);
        }
    }

    private void continueButtonTapped() {
        if (viewInterface != null) {
            // A null selection, as after a tap that deselects, sends nothing to the host.
            if (selectedProduct != null) {
                viewInterface.continueButtonTapped(selectedProduct);
            }
        }
    }

    private void privacyPolicyButtonTapped() {
        if (viewInterface != null) {
            viewInterface.privacyPolicyButtonTapped();
        }
    }

    private void termsAndConditionsButtonTapped() {
        if (viewInterface != null) {
            viewInterface.termsAndConditionsButtonTapped();
        }
    }

    /**
     * Linear, case-insensitive search returning the first match, or null when none matches or the
     * list is empty.
     */
    private SKUAppModel findProductFromList(String productId) {
        SKUAppModel result = null;
        for (SKUAppModel product : skuAppModels) {
            if (product.getProductId().equalsIgnoreCase(productId)) {
                result = product;
                break;
            }
        }

        return result;
    }

    public void loadProductsData(ArrayList<SKUAppModel> products) {
        products_list_title.setVisibility(VISIBLE);
        product_segment_control.setVisibility(VISIBLE);
        // Selection is cleared on every reload, so a previously selected product is not carried
        // over even if it is in the new list.
        selectedProduct = null;
        skuAppModels.clear();
        skuAppModels.addAll(products);
        products_container.removeAllViews();

        for (int index = 0; index < products.size(); index++) {
            SKUAppModel product = products.get(index);

            CustomPremiumProductView productItemView = new CustomPremiumProductView(mContext);
            // The tag is the row's index in products.
            productItemView.setTag(index);
            productItemView.loadProductData(product, this);
            productItemView.updateSelectionState(false);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The dimension is truncated to whole pixels and spaces the rows apart.
            layoutParams.bottomMargin = (int) mContext.getResources().getDimension(R.dimen._5sdp);
            products_container.addView(productItemView, layoutParams);
        }

        // Shows the default description and unchecks all rows, since selection was just cleared.
        updateSelectionStyle();
    }

    @Override
    public void onProductItemTapped(String productItem) {
        SKUAppModel product  = findProductFromList(productItem);

        // Tapping the selected row again clears the selection; any other tap selects that product,
        // or clears it if the id is not in skuAppModels. Example: tap A selects A, tap A again
        // clears it, then tap B selects B.
        boolean alreadySelected = false;
        if (selectedProduct != null && selectedProduct.getProductId().equalsIgnoreCase(productItem)) {
            alreadySelected = true;
        }
        if (alreadySelected) {
            selectedProduct  = null;
        }
        else {
            selectedProduct  = product;
        }

        updateSelectionStyle();
        // Runs after restyling so the rows are already updated; it does nothing when the selection
        // is now null.
        continueButtonTapped();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Reads the checked id from the group rather than the i argument; any button other than
        // most popular counts as allitems.
        int id = product_segment_control.getCheckedRadioButtonId();
        if (id == R.id.most_popular_button) {
            selectedSegment = ProductSegments.mostPopular;
        }
        else {
            selectedSegment = ProductSegments.allitems;
        }

        // An empty list clears the rows and the selection and shows the title and segment control.
        loadProductsData(new ArrayList<>());
        if (viewInterface != null) {
            viewInterface.selectedSegmentDidChange();
        }
    }

    public ProductSegments getSelectedSegment() {
        return selectedSegment;
    }

    /**
     * Clears the selection and restyles without rebuilding the rows.
     */
    public void resetSelection() {
        selectedProduct = null;
        updateSelectionStyle();
    }
}
