/*
 * Gson model holding two strings, "msisdn" and "mobile", returned exactly as parsed; nothing here
 * formats or validates them.
 */
package com.rensalor.main.models.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class APITPayContractInfo
{
    @SerializedName("msisdn")
    @Expose
    private String msisdn;

    @SerializedName("mobile")
    @Expose
    private String mobile;

    public String getMobile() {
        return mobile;
    }

    public String getMsisdn()
    {
        return msisdn;
    }
}
