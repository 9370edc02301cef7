/*
 * Drives the home screen through five channels: the sections overview, the feelings list, the
 * sessions for the selected feelings, the sessions of one section, and updates to which feelings
 * are selected. Each channel pairs a replaceable source with a MediatorLiveData that the UI
 * observes. A call removes the old source, asks HomeRepository for a new LiveData, maps it through
 * a converter when one applies, and attaches it. Converters keep the status and message and wrap a
 * successful payload in a UI model, while the feeling update forwards the raw ResponseBody. The
 * channels share only the repository, so a call on one never disturbs the others.
 */
package com.rensalor.main.viewModels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.rensalor.main.helpers.UserInfoManager;
import com.rensalor.main.models.data.APIFeelingSessions;
import com.rensalor.main.models.data.APIFeelingsList;
import com.rensalor.main.models.data.APIHomeSections;
import com.rensalor.main.models.data.APISectionSessionsList;
import com.rensalor.main.models.data.APISession;
import com.rensalor.main.models.resources.Resource;
import com.rensalor.main.models.ui.HomeFeelingSessionsModel;
import com.rensalor.main.models.ui.HomeFeelingsListModel;
import com.rensalor.main.models.ui.HomeSectionsModel;
import com.rensalor.main.models.ui.SessionModel;
import com.rensalor.main.repositories.HomeRepository;
import com.rensalor.main.services.api.retrofit.RetrofitAPIService;
import com.rensalor.main.services.api.retrofit.RetrofitAPIServiceInterface;
import com.rensalor.main.services.api.retrofit.RetrofitServiceGenerator;

import java.util.ArrayList;

import okhttp3.ResponseBody;

public class HomeViewModel extends AndroidViewModel {

    private HomeRepository homeRepository;

    private Application application;

    /**
     * Each LiveData field below is the current source of the mediator beside it. All start as
     * empty MutableLiveData, so observers see nothing until the matching method is first called.
     */
    private LiveData<Resource<ResponseBody>> updateFeelingLiveData;
    private MediatorLiveData<Resource<ResponseBody>> updateFeelingMediatorLiveData;

    private LiveData<Resource<HomeSectionsModel>> homeLiveData;
    private MediatorLiveData<Resource<HomeSectionsModel>> homeMediatorLiveData;

    private LiveData<Resource<HomeFeelingsListModel>> feelingsLiveData;
    private MediatorLiveData<Resource<HomeFeelingsListModel>> feelingsMediatorLiveData;

    private LiveData<Resource<HomeFeelingSessionsModel>> feelingSessionsLiveData;
    private MediatorLiveData<Resource<HomeFeelingSessionsModel>> feelingSessionsMediatorLiveData;

    private LiveData<Resource<ArrayList<SessionModel>>> sectionSessionsLiveData;
    private MediatorLiveData<Resource<ArrayList<SessionModel>>> sectionSessionsMediatorLiveData;


    public HomeViewModel(@NonNull Application application) {
        super(application);

        this.application = application;

        RetrofitAPIServiceInterface retrofitAPIServiceInterface = RetrofitServiceGenerator.createService(RetrofitAPIServiceInterface.class, application);
        // The repository is given the user-info manager along with the API service. This view
        // model reads no user data itself.
        homeRepository = HomeRepository.getInstance(new RetrofitAPIService(retrofitAPIServiceInterface), UserInfoManager.getInstance(application));

        updateFeelingLiveData = new MutableLiveData<>();
        updateFeelingMediatorLiveData = new MediatorLiveData<>();
        updateFeelingMediatorLiveData.addSource(updateFeelingLiveData, updateFeelingMediatorLiveData::setValue);


        homeLiveData = new MutableLiveData<>();
        homeMediatorLiveData = new MediatorLiveData<>();
        homeMediatorLiveData.addSource(homeLiveData, homeMediatorLiveData::setValue);

        feelingsLiveData = new MutableLiveData<>();
        feelingsMediatorLiveData = new MediatorLiveData<>();
        feelingsMediatorLiveData.addSource(feelingsLiveData, feelingsMediatorLiveData::setValue);

        feelingSessionsLiveData = new MutableLiveData<>();
        feelingSessionsMediatorLiveData = new MediatorLiveData<>();
        feelingSessionsMediatorLiveData.addSource(feelingSessionsLiveData, feelingSessionsMediatorLiveData::setValue);


        sectionSessionsLiveData = new MutableLiveData<>();
        sectionSessionsMediatorLiveData = new MediatorLiveData<>();
        sectionSessionsMediatorLiveData.addSource(sectionSessionsLiveData, sectionSessionsMediatorLiveData::setValue);

    }



    // ---------------------- OBSERVABLES ---------------


    public LiveData<Resource<ResponseBody>> getUpdateFeelingsObservable(){
        return updateFeelingMediatorLiveData;
    }


    public LiveData<Resource<ArrayList<SessionModel>>> getHomeSectionSessionsListObservable(){
        return sectionSessionsMediatorLiveData;
    }

    public LiveData<Resource<HomeSectionsModel>> getHomeSectionDataObservable(){
        return homeMediatorLiveData;
    }

    public LiveData<Resource<HomeFeelingsListModel>> getFeelingsListDataObservable(){
        return feelingsMediatorLiveData;
    }

    public LiveData<Resource<HomeFeelingSessionsModel>> getFeelingSessionsListDataObservable(){
        return feelingSessionsMediatorLiveData;
    }

    // ------------------ feelings ------------------------------------------


    public void changeSelectedFeeling(ArrayList<String> feelingIds) {
        // The old source is detached before it is replaced, so only the result of the latest
        // feeling update reaches observers.
        updateFeelingMediatorLiveData.removeSource(updateFeelingLiveData);

        // The ids go straight to the repository, and the reply body is forwarded without
        // conversion.
        updateFeelingLiveData = homeRepository.updateSelectedFeelings(feelingIds);

        updateFeelingMediatorLiveData.addSource(updateFeelingLiveData, updateFeelingMediatorLiveData::setValue);

    }



    // ------------------ Sections Home Data ----------------------


    public void fetchHomeSectionsData() {

        // If an earlier fetch is still running, it is detached here and its later values are
        // ignored.
        homeMediatorLiveData.removeSource(homeLiveData);

        // map runs convertSectionsDataToUIModel on each value the repository emits, but only while
        // the mediator has an active observer.
        homeLiveData = Transformations.map(homeRepository.fetchHomeSections(), this::convertSectionsDataToUIModel);

        homeMediatorLiveData.addSource(homeLiveData, homeMediatorLiveData::setValue);
    }

    /**
     * useCachedData is only forwarded to the repository, which decides whether its cache is used.
     */
    public void fetchFeelingsListData(boolean useCachedData){
        feelingsMediatorLiveData.removeSource(feelingsLiveData);

        feelingsLiveData = Transformations.map(homeRepository.fetchFeelingsList(useCachedData), this::convertFeelingsDataToUIModel);

        feelingsMediatorLiveData.addSource(feelingsLiveData, feelingsMediatorLiveData::setValue);
    }

    /**
     * The cache flag is handed on unchanged, in the same way as in fetchFeelingsListData.
     */
    public void fetchFeelingSessionsData(boolean useCachedData){
        feelingSessionsMediatorLiveData.removeSource(feelingSessionsLiveData);

        feelingSessionsLiveData = Transformations.map(homeRepository.fetchFeelingSessions(useCachedData), this::convertFeelingSessionDataToUIModel);

        feelingSessionsMediatorLiveData.addSource(feelingSessionsLiveData, feelingSessionsMediatorLiveData::setValue);
    }

    /**
     * sectionID selects which section's sessions are loaded. Switching to another section replaces
     * the previous source, so results for the old section stop arriving.
     */
    public void fetchSectionsSessionListData(String sectionID){
        sectionSessionsMediatorLiveData.removeSource(sectionSessionsLiveData);

        sectionSessionsLiveData = Transformations.map(homeRepository.fetchSectionSessionList(sectionID), this::convertSectionSessionDataToUIModel);

        sectionSessionsMediatorLiveData.addSource(sectionSessionsLiveData, sectionSessionsMediatorLiveData::setValue);

    }




    // ---------------- DATA MODEL CONVERSION ---------------------------

    private Resource<ArrayList<SessionModel>> convertSectionSessionDataToUIModel(Resource<APISectionSessionsList> data) {

        if (data.status == Resource.Status.SUCCESS) {
            APISectionSessionsList sectionSessionsList = data.data;
            // The list is created before the null check, so a success always carries a list. For
            // example, if data.data or its items are null, the result is a success holding zero
            // sessions.
            ArrayList<SessionModel> sessionModels = new ArrayList<>();

            // adding the sessions to the model
            if (sectionSessionsList != null && sectionSessionsList.getItems() != null) {
                for (APISession session : sectionSessionsList.getItems()) {
                    sessionModels.add(new SessionModel(session));
                }
            }

            return Resource.success(sessionModels);

        } else if (data.status == Resource.Status.ERROR) {
            // An error keeps only its message, and any data in the error resource is dropped.
            return Resource.error(data.message, null);
        } else if (data.status == Resource.Status.LOADING) {
            return Resource.loading(null);
        }
        // Reached only for a status other than the three handled above, in which case observers
        // receive null.
        return null;
    }

    private Resource<HomeFeelingSessionsModel> convertFeelingSessionDataToUIModel(Resource<APIFeelingSessions> data) {
        if (data.status == Resource.Status.SUCCESS) {

            APIFeelingSessions feelingSessions = data.data;

            // The whole payload is wrapped as it is. The converter does not look inside it.
            return Resource.success(new HomeFeelingSessionsModel(feelingSessions));
        } else if (data.status == Resource.Status.ERROR) {
            return Resource.error(data.message, null);
        } else if (data.status == Resource.Status.LOADING) {
            // Loading carries null rather than the payload, so any earlier sessions the repository
            // holds are not passed on at this point.
            return Resource.loading(null);
        }
        return null;
    }

    private Resource<HomeFeelingsListModel> convertFeelingsDataToUIModel(Resource<APIFeelingsList> data) {
        if (data.status == Resource.Status.SUCCESS) {

            APIFeelingsList feelingsList = data.data;

            // The feelings list is wrapped whole. Only this channel and the section overview build
            // their model from the complete API object.
            return Resource.success(new HomeFeelingsListModel(feelingsList));
        } else if (data.status == Resource.Status.ERROR) {
            return Resource.error(data.message, null);
        } else if (data.status == Resource.Status.LOADING) {
            return Resource.loading(null);
        }
        return null;
    }


    private Resource<HomeSectionsModel> convertSectionsDataToUIModel(Resource<APIHomeSections> data) {
        if (data.status == Resource.Status.SUCCESS) {

            APIHomeSections homeSections = data.data;

            // The sections payload becomes a single HomeSectionsModel. Its status comes from the
            // branch taken, not from the payload.
            return Resource.success(new HomeSectionsModel(homeSections));
        } else if (data.status == Resource.Status.ERROR) {
            return Resource.error(data.message, null);
        } else if (data.status == Resource.Status.LOADING) {
            return Resource.loading(null);
        }
        return null;
    }

}
