/*
 * Purchase products, each tied to a store product id string; fromValue maps an id back to its
 * constant.
 */
package com.rensalor.main.enums;

/**
 * Product type
 */
public enum ProductType {
    lifetime("com.rensalor.apps.newlife.purchase.unlock.lifetime"),
    monthly("com.rensalor.apps.newlife.purchase.unlock.monthly"),
    yearly("com.rensalor.apps.newlife.purchase.unlock.yearly"),
    halfYearly("com.rensalor.apps.newlife.purchase.unlock.halfyearly"),
    threeMonth("com.rensalor.apps.newlife.purchase.unlock.threemonthly"),
    coupon("com.rensalor.apps.newlife.purchase.unlock.coupon"),
    TPAY("com.rensalor.apps.newlife.purchase.unlock.tpay_item");

    private final String value;

    ProductType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Case-insensitive linear search; an unknown id or null returns null. Example:
     * "COM.RENSALOR.APPS.NEWLIFE.PURCHASE.UNLOCK.YEARLY" returns yearly.
     */
    public static ProductType fromValue(String legalValue) {
        for (ProductType type : ProductType.values()) {
            if (type.value.equalsIgnoreCase(legalValue)) {
                return type;
            }
        }
        return null;
    }
}
