/*
 * Gson envelope around a subscribe result that lets callers read the contract id without touching
 * the nested item.
 */
package com.rensalor.main.models.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class APITPaySubsribeResponse {

    @Expose
    @SerializedName("item")
    private APITPaySubsribeContractResponse item;

    @Expose
    @SerializedName("status")
    private Boolean status;


    /**
     * Returns null rather than throwing when the response had no item object.
     */
    public String getSubscriptionContractId(){
        if(item!=null){
            return item.getSubscriptionContractId();
        }
        return null;
    }
}
