/*
 * Serves the home screen's data from APIService: the list of sections, the list of feelings, the
 * sessions matched to feelings and the sessions in one section. Every method returns a new
 * LiveData that emits loading and then success or error, except when a cached value is used, in
 * which case success is emitted at once. The two feeling lists can be read from UserInfoManager
 * when the caller asks for cached data, and every successful fetch of them is written back to that
 * cache. Updating the chosen feelings changes the cache only after the server accepts it. A single
 * shared instance is created lazily.
 */
package com.rensalor.main.repositories;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.rensalor.main.helpers.UserInfoManager;
import com.rensalor.main.models.data.APIError;
import com.rensalor.main.models.data.APIFeelingSessions;
import com.rensalor.main.models.data.APIFeelingsList;
import com.rensalor.main.models.data.APIHomeSections;
import com.rensalor.main.models.data.APISectionSessionsList;
import com.rensalor.main.models.resources.Resource;
import com.rensalor.main.services.api.APIService;

import java.util.ArrayList;

import okhttp3.ResponseBody;

public class HomeRepository {

    private static HomeRepository ourInstance;
    private APIService apiService;
    private UserInfoManager userInfoManager;

    public static HomeRepository getInstance(APIService apiService, UserInfoManager userInfoManager) {
        if (ourInstance == null) {
            ourInstance = new HomeRepository(apiService, userInfoManager);
        }

        return ourInstance;
    }

    private HomeRepository(APIService apiService, UserInfoManager userInfoManager) {
        this.userInfoManager = userInfoManager;
        this.apiService = apiService;
    }

    /**
     * Never cached: every call goes to the server, and because setValue is used, it must be made
     * on the main thread.
     */
    public LiveData<Resource<APIHomeSections>> fetchHomeSections() {
        MutableLiveData<Resource<APIHomeSections>> data = new MutableLiveData<>();
        data.setValue(Resource.loading(null));

        apiService.fetchHomeSections(new APIService.HomeSectionCallback() {
            @Override
            public void onHomeSectionsResult(APIHomeSections apiHomeSections, APIError error) {
                if (apiHomeSections != null) {
                    data.setValue(Resource.success(apiHomeSections));
                } else {
                    data.setValue(Resource.error(error.getMessage(), null));
                }
            }
        });

        return data;
    }

    /**
     * Uses the cache only when the caller asks for it and a cached list exists; passing false
     * always fetches, even if a cached list is present.
     */
    public LiveData<Resource<APIFeelingsList>> fetchFeelingsList(boolean useCachedData) {
        MutableLiveData<Resource<APIFeelingsList>> data = new MutableLiveData<>();

        // Read on every call, even when useCachedData is false and the value is then ignored.
        APIFeelingsList apiFeelingsList = userInfoManager.getApiFeelingItems();
        if (useCachedData && apiFeelingsList != null) {
            data.setValue(Resource.success(apiFeelingsList));
        } else {
            data.setValue(Resource.loading(null));

            apiService.fetchFeelingsList(new APIService.FeelingsListCallback() {
                @Override
                public void onFeelingsListResult(APIFeelingsList apiFeelingsList, APIError error) {
                    if (apiFeelingsList != null) {
                        // Cached before success is emitted, so a later call with useCachedData
                        // true returns this list without a request.
                        userInfoManager.setFeelingsInCache(apiFeelingsList);
                        data.setValue(Resource.success(apiFeelingsList));
                    } else {
                        // A null result is taken to mean an error object is present; if both are
                        // null, getMessage throws a NullPointerException.
                        data.setValue(Resource.error(error.getMessage(), null));
                    }
                }
            });
        }

        return data;
    }

    /**
     * Same cache rule as fetchFeelingsList: the cached sessions are returned only when
     * useCachedData is true and the cache is not null.
     */
    public LiveData<Resource<APIFeelingSessions>> fetchFeelingSessions(boolean useCachedData) {
        MutableLiveData<Resource<APIFeelingSessions>> data = new MutableLiveData<>();
        APIFeelingSessions cachedFeelingSessions = userInfoManager.getApiFeelingSessions();

        if (useCachedData && cachedFeelingSessions != null) {
            data.setValue(Resource.success(cachedFeelingSessions));
        } else {
            data.setValue(Resource.loading(null));

            apiService.fetchFeelingSessions(new APIService.FeelingSessionsCallback() {
                @Override
                public void onFeelingSessionsResult(APIFeelingSessions apiFeelingSessions, APIError error) {
                    if (apiFeelingSessions != null) {
                        // Refreshes the cache with the new sessions before observers get the
                        // success state.
                        userInfoManager.setFeelingSessionsInCache(apiFeelingSessions);
                        data.setValue(Resource.success(apiFeelingSessions));
                    } else {
                        data.setValue(Resource.error(error.getMessage(), null));
                    }
                }
            });
        }

        return data;
    }

    /**
     * Sends the chosen feeling ids, and on success writes those same ids into the cache; on error
     * the cache is left as it was.
     */
    public LiveData<Resource<ResponseBody>> updateSelectedFeelings(ArrayList<String> feelingsIds) {
        MutableLiveData<Resource<ResponseBody>> data = new MutableLiveData<>();
        data.setValue(Resource.loading(null));

        apiService.updateFeelings(feelingsIds, new APIService.UpdateFeelingsCallback() {
            @Override
            public void onUpdateFeelingsResult(ResponseBody responseBody, APIError error) {
                // Success is judged by a null error only, so a null response body still produces a
                // success state.
                if (error == null) {
                    userInfoManager.updateCachedFeelings(feelingsIds);
                    data.setValue(Resource.success(responseBody));
                } else {
                    data.setValue(Resource.error(error.getMessage(), null));
                }
            }
        });

        return data;
    }

    /**
     * Fetches the sessions for one section by its id each time, with no caching.
     */
    public LiveData<Resource<APISectionSessionsList>> fetchSectionSessionList(String sectionId) {
        MutableLiveData<Resource<APISectionSessionsList>> data = new MutableLiveData<>();
        data.setValue(Resource.loading(null));

        apiService.fetchHomeSectionSessions(sectionId, new APIService.SectionSessionsCallback() {
            @Override
            public void onSectionSessionsResult(APISectionSessionsList sectionSessionsList, APIError error) {
                if (sectionSessionsList != null) {
                    data.setValue(Resource.success(sectionSessionsList));
                } else {
                    data.setValue(Resource.error(error.getMessage(), null));
                }
            }
        });

        return data;
    }
}
