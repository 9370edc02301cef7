/*
 * Prepares what a purchase screen shows for one product: formatted prices, a title, a subtitle, a
 * period label and a description. The billing constructor derives these from Play Billing
 * SkuDetails plus optional server data. It computes a pre-discount price from a discount fraction
 * and a day count from the free-trial period. The second constructor builds a fixed TPAY product
 * with no SkuDetails, empty prices and the default description. The product type, derived from the
 * SKU id, picks the period label, the description and the plan name.
 */
package com.rensalor.main.models.ui;

import android.content.Context;

import com.android.billingclient.api.SkuDetails;
import com.rensalor.main.R;
import com.rensalor.main.enums.ProductType;
import com.rensalor.main.models.data.APISubscriptionTypeItem;

import java.io.Serializable;
import java.util.Currency;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SKUAppModel implements Serializable {

    /**
     * Null for objects built with the TPAY constructor.
     */
    private SkuDetails skuDetails;
    /**
     * Left null unless there is a discount below 1; otherwise it holds the price before the
     * discount.
     */
    private String originalPrice;
    private String discountPrice;
    private String productTitle;
    private String productSubTitle;
    private String period;
    private String productDescription;
    private String productId;
    private ProductType productType;

    public SKUAppModel(Context context, SkuDetails skuDetails, APISubscriptionTypeItem apiSubscriptionTypeItem) {
        this.skuDetails = skuDetails;
        this.productId = skuDetails.getSku();
        // The SKU id decides the ProductType, which later selects the period label, the
        // description and the plan name.
        productType = ProductType.fromValue(productId);

        // Play Billing reports prices in micros, so 4990000 becomes 4.99.
        float price = skuDetails.getPriceAmountMicros() / 1000000f;
        if (apiSubscriptionTypeItem != null && apiSubscriptionTypeItem.getDiscount() != null && apiSubscriptionTypeItem.getDiscount() < 1) {
            // The discount is a fraction of the original price: with a price of 4.99 and a
            // discount of 0.5, the original is 4.99 / 0.5 = 9.98. Requiring a discount below 1
            // keeps the divisor above zero.
            float originPrice = price / (1 - apiSubscriptionTypeItem.getDiscount());
            originalPrice = getLocalizedPrice(originPrice, skuDetails.getPriceCurrencyCode());
        }
        discountPrice = getLocalizedPrice(price, skuDetails.getPriceCurrencyCode());


        String periodString = getFormattedTrialPeriod(context, skuDetails.getFreeTrialPeriod());

        String subtitle = "";
        if (apiSubscriptionTypeItem != null && apiSubscriptionTypeItem.getSubtitle() != null) {
            subtitle = apiSubscriptionTypeItem.getSubtitle();
        }
        String title = "";
        if (apiSubscriptionTypeItem != null && apiSubscriptionTypeItem.getTitle() != null) {
            title = apiSubscriptionTypeItem.getTitle();
        }

        // The server subtitle wins; the free-trial sentence is used only when the server gave no
        // subtitle and a trial exists.
        if (periodString != null && !periodString.isEmpty() && subtitle.isEmpty()) {
            subtitle = context.getResources().getString(R.string.tryPruchaseForFreeTrial, periodString);
        }
        this.productSubTitle = subtitle;
        this.productTitle = title;

        this.period = getPeriodTitle(context);
        this.productDescription = findDescription(context, periodString);
    }

    public SKUAppModel(Context context, APISubscriptionTypeItem apiSubscriptionTypeItem) {
        // There are no SkuDetails here, so getSkuDetails returns null and the product id is fixed;
        // apiSubscriptionTypeItem must be non-null, since its title and subtitle are read
        // directly.
        productType = ProductType.TPAY;
        productId = "com.rensalor.apps.newlife.purchase.unlock.tpay_item";
        originalPrice = "";
        discountPrice = "";

        this.productSubTitle = apiSubscriptionTypeItem.getSubtitle();
        this.productTitle = apiSubscriptionTypeItem.getTitle();
        this.period = "";
        this.productDescription = context.getResources().getString(R.string.premium_default_purchase_description);
    }

    /**
     * Formats with two decimals in an English locale, so the decimal separator is a dot, and
     * appends the currency symbol after the number, for example 9.98 followed by the symbol.
     */
    private String getLocalizedPrice(float priceInFloat, String cuurencyCode) {
        String price = String.format(new Locale("en"), "%.2f", priceInFloat);
        String symbol = getCurrencySymbol(cuurencyCode);
        return price + symbol;
    }

    /**
     * Falls back to the raw currency code when Currency.getInstance throws for that code.
     */
    private String getCurrencySymbol(String currencyCode) {
        String symbol = currencyCode;
        try {
            Locale locale = new Locale("en");
            Currency currency = Currency.getInstance(currencyCode);
            symbol = currency.getSymbol(locale);
        } catch (Exception e) {
        }
        return symbol;
    }

    private String findItemTitle(Context context, SkuDetails skuDetails) {
        String TitleNamePattern = "\\(.*?\\)";
        return skuDetails.getTitle().replaceAll(TitleNamePattern, "");
    }

    private String getPeriodTitle(Context context) {
        String period = "";
        // Only monthly, yearly, half-yearly and three-month products get a period label; all
        // others get an empty string.
        if (productType == ProductType.monthly) {
            period = context.getResources().getString(R.string.monthlyPurchaseSubTitle);
        } else if (productType == ProductType.yearly) {
            period = context.getResources().getString(R.string.yearlyPurchaseSubTitle);
        } else if (productType == ProductType.halfYearly) {
            period = context.getResources().getString(R.string.halfYearlyPurchaseSubTitle);
        } else if (productType == ProductType.threeMonth) {
            period = context.getResources().getString(R.string.threeMonthPurchaseSubTitle);
        }
        return period;
    }

    /**
     * When there is a trial, the trial sentence is placed in front with a space; types without a
     * case, such as lifetime or coupon, get only the trial sentence or an empty string.
     */
    private String findDescription(Context context, String freeTrialPeriod) {
        String description = "";
        if (productType == ProductType.monthly) {
            description = context.getResources().getString(R.string.monthlyPurchaseDescription);
        } else if (productType == ProductType.yearly) {
            description = context.getResources().getString(R.string.yearlyPurchaseDescription);
        } else if (productType == ProductType.halfYearly) {
            description = context.getResources().getString(R.string.halfYearlyPurchaseDescription);
        } else if (productType == ProductType.threeMonth) {
            description = context.getResources().getString(R.string.threeMonthPurchaseDescription);
        }
        if (freeTrialPeriod != null && !freeTrialPeriod.isEmpty()) {
            description = context.getResources().getString(R.string.purchaseAfterTiralPeriodDescription, freeTrialPeriod) + " " + description;
        }
        return description;
    }


    /**
     * Returns null when there is no trial, and callers treat that as no trial; otherwise it
     * returns a day count plus the localized day word.
     */
    private String getFormattedTrialPeriod(Context context, String trialPeriod) {
        // this function convert period string to formatted string of days count

        if (trialPeriod == null || trialPeriod.isEmpty())
            return null;

        // Matches an ISO 8601 period at the start of the string, counting a year as 365 days and a
        // week as 7: P1W3D gives 7 + 3 = 10, so the result is 10 followed by the day word.
        String periodPattern = "^P((\\d*)Y)?((\\d*)W)?((\\d*)D)?";
        Pattern pattern = Pattern.compile(periodPattern);
        Matcher matcher = pattern.matcher(trialPeriod);
        int daysCount = 0;

        // The pattern is anchored with ^, so find succeeds at most once and the loop body runs at
        // most once per string.
        while (matcher.find()) {
            if (matcher.group(1) != null) {
                int years = Integer.valueOf(matcher.group(2));
                int yDays = years * 365;
                daysCount += yDays;
            }
            if (matcher.group(3) != null) {
                int weeks = Integer.valueOf(matcher.group(4));
                int weekDays = weeks * 7;
                daysCount += weekDays;
            }
            if (matcher.group(5) != null) {
                int days = Integer.valueOf(matcher.group(6));
                daysCount += days;
            }
        }

        return (daysCount + " " + context.getResources().getString(R.string.purchaseTrialDay));
    }


    public SkuDetails getSkuDetails() {
        return skuDetails;
    }


    public String getOriginalPrice() {
        return originalPrice;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public String getSubTitle() {
        return productSubTitle;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public String getPeriod() {
        return period;
    }

    public String getProductDescription() {
        return productDescription;
    }

    /**
     * Returns a fixed English plan key; lifetime is also the result for TPAY and for any other
     * unlisted type.
     */
    public String getProductPlanDescription() {
        String planName = "lifetime";
        if (productType == ProductType.monthly) {
            planName = "monthly";
        } else if (productType == ProductType.yearly) {
            planName = "yearly";
        } else if (productType == ProductType.halfYearly) {
            planName = "halfYearly";
        } else if (productType == ProductType.coupon) {
            planName = "coupon";
        } else if (productType == ProductType.lifetime) {
            planName = "lifetime";
        } else if (productType == ProductType.threeMonth) {
            planName = "threeMonth";
        }
        return planName;
    }

    public String getProductId() {
        return productId;
    }

    public ProductType getProductType() {
        return productType;
    }
}
