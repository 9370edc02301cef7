package com.rensalor.main.utils;

import com.rensalor.main.enums.ProductType;

public class GlobalKeys {

    /**
     * Store ids of the one-time (in-app) products.
     */
    public static final String[] skuList = {
            ProductType.lifetime.getValue()
    };

    /**
     * Store ids of the subscriptions.
     */
    public static final String[] subSkuList = {
            ProductType.monthly.getValue(),
            ProductType.yearly.getValue(),
            ProductType.halfYearly.getValue(),
            ProductType.threeMonth.getValue()
    };
}
