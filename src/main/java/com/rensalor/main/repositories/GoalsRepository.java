/*
 * Loads the list of goals and submits the user's chosen goals, keeping UserInfoManager in step
 * with the server. The goal list is read from UserInfoManager first and fetched only when that
 * list is null or empty, and the fetched goals are stored back there. A successful submission
 * records the chosen ids as selected. saveAnonymousToken stores a fixed session value and reports
 * a completed anonymous registration to tracking.
 */
package com.rensalor.main.repositories;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.rensalor.main.helpers.UserInfoManager;
import com.rensalor.main.helpers.UserSharedPreferenceHelper;
import com.rensalor.main.helpers.tracking.TrackingManager;
import com.rensalor.main.helpers.tracking.TrackingService;
import com.rensalor.main.models.data.APIError;
import com.rensalor.main.models.data.APIGoal;
import com.rensalor.main.models.data.APIGoalsData;
import com.rensalor.main.models.data.body_requests.APISelectedGoalsBodyRequest;
import com.rensalor.main.models.resources.Resource;
import com.rensalor.main.services.api.APIService;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class GoalsRepository {

    private static GoalsRepository ourInstance;
    private APIService apiService;
    private UserSharedPreferenceHelper userSharedPreferenceHelper;
    private UserInfoManager userInfoManager;

    public static GoalsRepository getInstance(APIService apiService, UserInfoManager userInfoManager, UserSharedPreferenceHelper userSharedPreferenceHelper) {
        if (ourInstance == null) {
            ourInstance = new GoalsRepository(apiService, userInfoManager, userSharedPreferenceHelper);
        }

        return ourInstance;
    }

    private GoalsRepository(APIService apiService, UserInfoManager userInfoManager, UserSharedPreferenceHelper userSharedPreferenceHelper) {
        this.apiService = apiService;
        this.userInfoManager = userInfoManager;
        this.userSharedPreferenceHelper = userSharedPreferenceHelper;
    }

    /**
     * When a cached list exists, success is set right away and no loading state is ever emitted;
     * otherwise the usual loading-then-result sequence follows.
     */
    public LiveData<Resource<List<APIGoal>>> fetchGoalsData() {
        MutableLiveData<Resource<List<APIGoal>>> data = new MutableLiveData<>();

        ArrayList<APIGoal> goals = userInfoManager.getApiGoals();

        // An empty cached list is treated the same as no cache, so an empty list always triggers a
        // network fetch.
        if (goals != null && goals.size() > 0) {
            data.setValue(Resource.success(goals));
        } else {
            data.setValue(Resource.loading(null));

            apiService.fetchGoalsData(new APIService.GoalsCallback() {
                @Override
                public void onGoalsResult(APIGoalsData goalsData, APIError error) {
                    if (goalsData != null) {
                        // The cache is filled before success is emitted, so anything that observes
                        // the result and then reads UserInfoManager sees the new goals.
                        userInfoManager.setApiGoals(goalsData.getGoals());
                        data.setValue(Resource.success(goalsData.getGoals()));
                    } else {
                        data.setValue(Resource.error(error.getMessage(), null));
                    }
                }
            });
        }

        return data;
    }

    public LiveData<Resource<ResponseBody>> submitSelectedGoals(APISelectedGoalsBodyRequest apiSelectedGoalsBodyRequest) {
        MutableLiveData<Resource<ResponseBody>> data = new MutableLiveData<>();
        data.setValue(Resource.loading(null));

        apiService.submitSelectedGoals(apiSelectedGoalsBodyRequest, new APIService.SubmitSelectedGoalsCallback() {
            @Override
            public void onSubmissionResult(ResponseBody responseBody, APIError error) {
                // Success is decided by a null error alone, so a null response body still counts
                // as success and is passed on.
                if (error == null) {
                    // The selection status is updated from the ids in the request, not from
                    // anything in the response.
                    userInfoManager.updateGoalsSelectionStatus(apiSelectedGoalsBodyRequest.getGoalsIds());
                    data.setValue(Resource.success(responseBody));
                } else {
                    data.setValue(Resource.error(error.getMessage(), null));
                }
            }
        });

        return data;
    }

    /**
     * Writes a fixed literal as the user session with a null second argument, then sends the
     * registration event; the context is used only to reach the tracking manager.
     */
    public void saveAnonymousToken(Context context) {
        userSharedPreferenceHelper.saveUserSession("$AnonymousToken", null);

        TrackingManager.getSharedInstance(context)
                .sendCompleteRegistrationEvent(TrackingService.RegistrationMethod.anonymous);
    }
}
