/*
 * Request body sending a list of feeling strings.
 */
package com.rensalor.main.models.data.body_requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class APIFeelingBodyRequest {

    @Expose
    @SerializedName("feelings")
    private ArrayList<String> feelings = new ArrayList<>();

    /**
     * Copies the elements into this object's own list; a null argument throws
     * NullPointerException.
     */
    public APIFeelingBodyRequest(ArrayList<String> feelings){
        this.feelings.addAll(feelings);
    }
}
