/*
 * Shows the user's current premium plan and offers a cancel action. loadPlanData fills the shared
 * header (expiration line and optional note) and then picks one of two panels: the tpay panel when
 * the plan carries an operator, or the store panel keyed by product id otherwise. It stores the
 * plan's product id and operator so that a later tap on the cancel button can pass them to the
 * registered PlanViewInterface. init wires the views once and loadPlanData may run again on the
 * same instance, which is why each branch resets the widgets it owns before filling them.
 */
package com.rensalor.main.views.custom_views.premium;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.rensalor.main.R;
import com.rensalor.main.models.data.APIPremium;
import com.rensalor.main.models.data.APITPayContractInfo;
import com.rensalor.main.models.data.APITPayOperatorPremiumInfo;
import com.rensalor.main.models.data.APITPaySubscriptionItem;
import com.rensalor.main.utils.DateUtil;
import com.squareup.picasso.Picasso;

public class CustomPremiumPlanView extends LinearLayout implements View.OnClickListener {

    /**
     * Host callback; it receives the product id and operator stored by the most recent
     * loadPlanData call, both null if no plan has been loaded yet.
     */
    public interface PlanViewInterface {
        public void cancelSubscriptionButtonTapped(String productIdToCancel, APITPayOperatorPremiumInfo operator);
    }

    private Context mContext;

    private RelativeLayout current_plan_content;
    private RelativeLayout tpay_current_plan_content;
    private AppCompatTextView expiration_note_tv;
    private AppCompatButton cancel_subscription_button;
    private AppCompatTextView item_icon_current_plan_description;
    private ImageView item_icon_current_plan;
    private AppCompatTextView item_product_current_plan_title;
    private AppCompatTextView item_product_current_plan_price;

    private AppCompatTextView premium_plan_sub_end_title;
    private AppCompatTextView phoneNumberLabel;
    private ImageView operatorIcon;
    private AppCompatTextView operatorNameText;
    private AppCompatTextView item_product_price;
    private AppCompatTextView item_product_period;

    private View separator_view;
    /**
     * Set by loadPlanData and read only by onClick; null means the loaded plan had no operator or
     * nothing is loaded yet.
     */
    private APITPayOperatorPremiumInfo currentOperator;
    private String product_id;
    /**
     * Optional; while it is unset, cancel taps are ignored.
     */
    private PlanViewInterface viewInterface;

    public void setViewInterface(PlanViewInterface viewInterface) {
        this.viewInterface = viewInterface;
    }

    public CustomPremiumPlanView(Context context) {
        super(context);
        init(context);
    }

    public CustomPremiumPlanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomPremiumPlanView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Inflates with this view as the root, so the findViewById calls below search the inflated
        // layout and must come after this line.
        inflate(getContext(), R.layout.partial_premium_current_plan_view, this);
        mContext = context;

        expiration_note_tv = findViewById(R.id.expiration_note_tv);
        cancel_subscription_button = findViewById(R.id.cancel_subscription_button);
        tpay_current_plan_content = findViewById(R.id.tpay_current_plan_content);
        current_plan_content = findViewById(R.id.current_plan_content);
        item_icon_current_plan_description = findViewById(R.id.item_icon_current_plan_description);

        premium_plan_sub_end_title = findViewById(R.id.premium_plan_sub_end_title);
        item_icon_current_plan = findViewById(R.id.item_icon_current_plan);
        item_product_current_plan_title = findViewById(R.id.item_product_current_plan_title);
        item_product_current_plan_price = findViewById(R.id.item_product_current_plan_price);

        phoneNumberLabel  = findViewById(R.id.phoneNumberLabel);
        operatorIcon = findViewById(R.id.operatorIcon);
        operatorNameText = findViewById(R.id.operatorNameText);
        item_product_price = findViewById(R.id.item_product_price);
        item_product_period = findViewById(R.id.item_product_period);

        separator_view = findViewById(R.id.separator_view);

        // Only the cancel button is wired here, and onClick filters taps by its id.
        cancel_subscription_button.setOnClickListener(this);

        // Start empty so a tap before loadPlanData reports nulls rather than stale data.
        currentOperator = null;
        product_id = null;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cancel_subscription_button) {
            if (viewInterface != null) {
                viewInterface.cancelSubscriptionButtonTapped(product_id, currentOperator);
            }
        }
    }

    public void loadPlanData(APIPremium apiPremiumPlan) {
        String product_id = apiPremiumPlan.getProduct_id();
        APITPayOperatorPremiumInfo operator = apiPremiumPlan.getOperator();
        // Stored before anything is drawn so the cancel callback always matches the plan now on
        // screen.
        currentOperator = operator;
        this.product_id = product_id;
        separator_view.setVisibility(View.VISIBLE);
        premium_plan_sub_end_title.setVisibility(View.VISIBLE);
        String subEnd = apiPremiumPlan.getExpiration_date();

        // The raw server string is parsed and reformatted to a date-only string through DateUtil;
        // the same result is reused in the cancelled-operator message below.
        subEnd = DateUtil.dateOnlyString(DateUtil.parseServerDate(subEnd));

        // The localized title and the date are joined by a single space.
        String subEndText = mContext.getResources().getString(R.string.premium_plan_sub_end_title) + " " + subEnd;

        premium_plan_sub_end_title.setText(subEndText);

        // Hidden first so a note left from an earlier plan disappears when the new plan has none;
        // shown again only for a non-null, non-empty note.
        expiration_note_tv.setVisibility(View.GONE);
        String expiration_note = apiPremiumPlan.getExpiration_note();
        if (expiration_note != null && !expiration_note.isEmpty()) {
            expiration_note_tv.setVisibility(View.VISIBLE);
            expiration_note_tv.setText(expiration_note);
        }

        // A non-null operator selects the tpay panel and hides the store panel; the else branch
        // does the reverse.
        if (operator != null) {
            tpay_current_plan_content.setVisibility(View.VISIBLE);
            current_plan_content.setVisibility(View.GONE);
            String product_title = "";

            // Cleared before filling because a reused view may still show the previous operator;
            // if the image URL is empty or no subscription type is present, these stay blank.
            operatorNameText.setText("");
            operatorIcon.setImageDrawable(null);
            operatorIcon.setBackground(null);
            item_product_price.setText("");
            item_product_period.setText("");

            operatorNameText.setText(operator.getTitle());
            String full_image = operator.getFull_image();
            if (full_image != null && !full_image.isEmpty()) {
                // Picasso loads the image asynchronously and scales it to fit inside the icon
                // bounds.
                Picasso.get().load(full_image).fit().centerInside().into(operatorIcon);
            }

            APITPaySubscriptionItem subscriptionElement = operator.getSubscriptionType();
            if (subscriptionElement != null) {
                String priceText = subscriptionElement.getPrice();
                // getCurrency() must be non-null whenever a subscription type is present. Example:
                // price "4.99", symbol "$" and title "Month" produce "4.99 $" and " / Month".
                String currencySymbol = subscriptionElement.getCurrency().getSymbol();
                item_product_price.setText(priceText + " " + currencySymbol);
                item_product_period.setText(" / " + subscriptionElement.getTitle());
            }

            // A cancelled plan shows no cancel button; instead the extra-info text, formatted with
            // the expiration date, is shown.
            if (apiPremiumPlan.getCancelled()) {
                cancel_subscription_button.setVisibility(View.GONE);
                item_icon_current_plan_description.setVisibility(View.VISIBLE);
                item_icon_current_plan_description.setText(mContext.getResources().getString(R.string.cancelTpaySubscriptionExtraInfo, subEnd));
            }
            else {
                cancel_subscription_button.setVisibility(View.VISIBLE);
                item_icon_current_plan_description.setVisibility(View.GONE);
                item_icon_current_plan_description.setText("");
            }

            // contract is dereferenced without a null check, so the operator must always supply
            // one.
            APITPayContractInfo contract = operator.getContract();

            // product_title here holds the phone-number label text, not a product name; it stays
            // empty unless the contract has a non-empty msisdn.
            if (contract.getMsisdn() != null && !contract.getMsisdn().isEmpty()) {
                String msisdn = contract.getMsisdn();
                if (msisdn != null && !msisdn.isEmpty()) {
                   product_title = mContext.getResources().getString(R.string.premium_info_msisdn_label, msisdn);
                }
            }

            // The label is hidden rather than left blank when no number is available.
            if (!product_title.isEmpty()) {
                phoneNumberLabel.setVisibility(View.VISIBLE);
                phoneNumberLabel.setText(product_title);
            }
            else {
                phoneNumberLabel.setVisibility(View.GONE);
            }
        }
        else {
            tpay_current_plan_content.setVisibility(View.GONE);
            current_plan_content.setVisibility(View.VISIBLE);
            // The description text is used only by the operator branch, so it is hidden for store
            // plans.
            item_icon_current_plan_description.setVisibility(View.GONE);

            // The coupon product gets no cancel button; every other id, including unrecognized
            // ones, shows it.
            if ("com.rensalor.apps.newlife.purchase.unlock.coupon".equals(product_id)) {
                cancel_subscription_button.setVisibility(View.GONE);
            }
            else {
                cancel_subscription_button.setVisibility(View.VISIBLE);
            }

            // The price view is cleared and not refilled in this branch.
            item_product_current_plan_price.setText("");

            String product_title = "";
            item_product_current_plan_title.setText("");
            // Title and icon are chosen by exact product id; half-yearly and three-monthly reuse
            // the monthly icon. An id matching none leaves the title empty and the icon as it was
            // from the previous load.
            if ("com.rensalor.apps.newlife.purchase.unlock.monthly".equals(product_id)) {
                product_title = mContext.getResources().getString(R.string.monthlyPurchaseTitle);
                item_icon_current_plan.setImageResource(R.drawable.monthly);
            }
            else if ("com.rensalor.apps.newlife.purchase.unlock.yearly".equals(product_id)) {
                product_title = mContext.getResources().getString(R.string.yearlyPurchaseTitle);
                item_icon_current_plan.setImageResource(R.drawable.yearly);
            }
            else if ("com.rensalor.apps.newlife.purchase.unlock.coupon".equals(product_id)) {
                product_title = mContext.getResources().getString(R.string.couponPurchaseTitle);
                item_icon_current_plan.setImageResource(R.drawable.lifetime);
            }
            else if ("com.rensalor.apps.newlife.purchase.unlock.halfyearly".equals(product_id)) {
                product_title = mContext.getResources().getString(R.string.halfYearlyPurchaseTitle);
                item_icon_current_plan.setImageResource(R.drawable.monthly);
            }
            else if ("com.rensalor.apps.newlife.purchase.unlock.threemonthly".equals(product_id)) {
                product_title = mContext.getResources().getString(R.string.threeMonthsPurchaseTitle);
                item_icon_current_plan.setImageResource(R.drawable.monthly);
            }

            item_product_current_plan_title.setText(product_title);
        }
    }
}
