package com.rensalor.main.services.api.retrofit;

import android.app.Application;

import com.rensalor.main.R;
import com.rensalor.main.helpers.AppLanguageManager;
import com.rensalor.main.helpers.DeviceSharedPreferenceHelper;
import com.rensalor.main.helpers.UserSharedPreferenceHelper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of the app's server API. The base URL is the base_url string
 * resource. Every request carries the user token, the device id and the app language, read when
 * the request is sent, because callers keep their service for good.
 */
public class RetrofitServiceGenerator {

    public static <S> S createService(Class<S> serviceClass, final Application application) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        return chain.proceed(addHeaders(chain.request(), application));
                    }
                })
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(application.getString(R.string.base_url))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(serviceClass);
    }

    /**
     * Authorization is left out while there is no token.
     */
    private static Request addHeaders(Request request, Application application) {
        Request.Builder builder = request.newBuilder();
        String userToken = UserSharedPreferenceHelper.getInstance(application).getUserToken();
        if (userToken != null && !userToken.isEmpty()) {
            builder.header("Authorization", "Bearer " + userToken);
        }
        builder.header("Device-Id", DeviceSharedPreferenceHelper.getInstance(application).getDeviceIDForRequestHeader());
        builder.header("Accept-Language", AppLanguageManager.getInstance().getSelectedLanguage(application));
        return builder.build();
    }
}
