package com.rensalor.main.utils;

import com.google.gson.Gson;
import com.rensalor.main.models.data.APIError;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Reads the error body ({"message": "..."}) of a non-2xx response.
 */
public class APIErrorUtils {

    /**
     * Never returns null. Without a readable message the error carries none, and the screens show
     * their general error text in the app language.
     */
    public static APIError parseError(Response<?> response) {
        ResponseBody errorBody = response.errorBody();
        if (errorBody != null) {
            try {
                APIError error = new Gson().fromJson(errorBody.string(), APIError.class);
                if (error != null) {
                    return error;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new APIError(null);
    }
}
