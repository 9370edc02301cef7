package com.rensalor.main.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.rensalor.main.interfaces.OnEventListener;

/**
 * Reads the Google advertising id off the main thread and reports it to the listener on the main
 * thread: onSuccess with the id (which may be null), or onFailure with the exception.
 */
public class GAIDAsyncTask extends AsyncTask<Void, Void, String> {

    private final Context context;
    private final OnEventListener<String> listener;
    private Exception exception;

    public GAIDAsyncTask(Context context, OnEventListener<String> listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(String gaid) {
        if (listener == null) {
            return;
        }
        if (exception != null) {
            listener.onFailure(exception);
        } else {
            listener.onSuccess(gaid);
        }
    }
}
