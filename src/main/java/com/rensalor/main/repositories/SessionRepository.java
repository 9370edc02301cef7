/*
 * Wraps the session endpoints of APIService in LiveData for the UI layer. Each public method
 * creates a new MutableLiveData, sets it to loading, starts the service call and returns the
 * holder at once; the service callback later replaces that value with a success or an error
 * Resource. One shared instance, built on the first getInstance call, holds the APIService that
 * every request goes through.
 */
package com.rensalor.main.repositories;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.rensalor.main.models.data.APIError;
import com.rensalor.main.models.data.APISessionInfo;
import com.rensalor.main.models.resources.Resource;
import com.rensalor.main.models.ui.SessionModel;
import com.rensalor.main.services.api.APIService;

import okhttp3.ResponseBody;

public class SessionRepository {
    private static SessionRepository ourInstance;
    private APIService apiService;

    /**
     * Not synchronized, and only the first caller's APIService is kept; later calls get the same
     * instance and their argument is ignored.
     */
    public static SessionRepository getInstance(APIService apiService) {
        if (ourInstance == null) {
            ourInstance = new SessionRepository(apiService);
        }
        return ourInstance;
    }

    private SessionRepository(APIService apiService) {
        this.apiService = apiService;
    }

    public LiveData<Resource<SessionModel>> fetchSessionInfo(String sessionId) {
        MutableLiveData<Resource<SessionModel>> sessionInfo = new MutableLiveData<>();
        // Loading is set before the request so an observer sees it first. setValue is LiveData's
        // main-thread setter, so the service callback below must also be delivered on the main
        // thread.
        sessionInfo.setValue(Resource.loading(null));
        this.apiService.fetchSessionInfo(sessionId, new APIService.FetchSessionCallback() {
            @Override
            public void onFetchSessionResult(APISessionInfo session, APIError error) {
                // Success needs both the wrapper and its inner session. A wrapper with no session
                // goes to the error branch, and the message is then read from error.
                if(session != null && session.getSession() != null) {
                    SessionModel sessionModel = new SessionModel(session.getSession());
                    sessionInfo.setValue(Resource.success(sessionModel));
                } else {
                    sessionInfo.setValue(Resource.error(error.getMessage(), null));
                }
            }
        });

        return sessionInfo;
    }

    public LiveData<Resource<ResponseBody>> rateSession(String sessionId, int rating) {
        MutableLiveData<Resource<ResponseBody>> responseData = new MutableLiveData<>();
        responseData.setValue(Resource.loading(null));
        this.apiService.rateSession(sessionId, rating, new APIService.RateSessionCallback() {
            @Override
            public void onRateResult(ResponseBody responseBody, APIError error) {
                // Only the presence of a body counts as success; its content is not read here.
                if(responseBody != null) {
                    responseData.setValue(Resource.success(responseBody));
                } else {
                    responseData.setValue(Resource.error(error.getMessage(), null));
                }
            }
        });

        return responseData;
    }

    /**
     * Follows the same loading-then-result pattern as rateSession, passing totalSeconds through
     * unchanged.
     */
    public LiveData<Resource<ResponseBody>> trackSessionDidEnd(String sessionId, Double totalSeconds) {
        MutableLiveData<Resource<ResponseBody>> responseData = new MutableLiveData<>();
        responseData.setValue(Resource.loading(null));
        this.apiService.trackSessionDidEnd(sessionId, totalSeconds, new APIService.TraceSessionEndCallback() {
            @Override
            public void onTraceSessionResult(ResponseBody responseBody, APIError error) {
                if(responseBody != null) {
                    responseData.setValue(Resource.success(responseBody));
                } else {
                    responseData.setValue(Resource.error(error.getMessage(), null));
                }
            }
        });

        return responseData;
    }
}
