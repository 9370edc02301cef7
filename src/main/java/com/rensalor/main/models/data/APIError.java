package com.rensalor.main.models.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An error from the server ({"message": "..."}) or from the app itself. The message can be null;
 * the screens then show their general error text.
 */
public class APIError
{
    @SerializedName("message")
    @Expose
    private String message;

    public APIError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
