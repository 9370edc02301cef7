/*
 * Stand-in for the Facebook SDK (sign-in service, not served). A login shows no Facebook screen: it
 * answers on the main thread through the registered CallbackManager with a token this stand-in
 * makes once per install ("fb-" + random), so the same device is always the same Facebook user.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static final int LOGIN_REQUEST_CODE = 64206;
    private static final String TOKEN_EXTRA = "access_token";
    private static final LoginManager instance = new LoginManager();

    private CallbackManager callbackManager;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra(TOKEN_EXTRA))));
            } else {
                callback.onCancel();
            }
            return true;
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        SharedPreferences preferences = activity.getSharedPreferences("facebook_stand_in", Context.MODE_PRIVATE);
        String token = preferences.getString(TOKEN_EXTRA, null);
        if (token == null) {
            token = "fb-" + UUID.randomUUID();
            preferences.edit().putString(TOKEN_EXTRA, token).apply();
        }
        Intent data = new Intent().putExtra(TOKEN_EXTRA, token);
        CallbackManager manager = callbackManager;
        if (manager != null) {
            new Handler(Looper.getMainLooper()).post(() -> manager.onActivityResult(LOGIN_REQUEST_CODE, Activity.RESULT_OK, data));
        }
    }
}
