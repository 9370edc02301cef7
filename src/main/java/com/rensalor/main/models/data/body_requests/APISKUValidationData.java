/*
 * Validation payload built from a single Play Billing Purchase, holding its token, one product id
 * and its order id.
 */
package com.rensalor.main.models.data.body_requests;

import com.android.billingclient.api.Purchase;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class APISKUValidationData {

    @Expose
    @SerializedName("purchase_token")
    private String purchase_token;

    @Expose
    @SerializedName("product_id")
    private String product_id;

    @Expose
    @SerializedName("order_id")
    private String order_id;

    public APISKUValidationData(Purchase purchaseHistoryRecord) {

        this.purchase_token = purchaseHistoryRecord.getPurchaseToken();
        // A purchase can list several SKUs, but only the first is sent, so a purchase with SKUs
        // [a, b] reports product_id a.
        ArrayList<String> purchaseSKUS = purchaseHistoryRecord.getSkus();

        if(purchaseSKUS.size()>0){
            this.product_id = purchaseSKUS.get(0);
        }else{
            // The placeholder "N/A" fills product_id when the SKU list is empty, so the field is
            // never null in that case.
            this.product_id = "N/A";
        }

        this.order_id = purchaseHistoryRecord.getOrderId();
    }

}
