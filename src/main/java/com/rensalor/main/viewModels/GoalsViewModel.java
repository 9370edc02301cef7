/*
 * Loads the list of goals for display, submits the goals the user picked, and asks the repository
 * to store an anonymous token. The fetch and the submission each swap the source behind their own
 * MediatorLiveData, so observers attach once and receive only the states of the latest request.
 * Fetched goals are mapped from APIGoal to GoalItemModel, while the submission reply is forwarded
 * as a raw ResponseBody. The two channels share only the repository, so calling one never changes
 * what the other's observers receive.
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
import com.rensalor.main.helpers.UserSharedPreferenceHelper;
import com.rensalor.main.models.data.APIGoal;
import com.rensalor.main.models.data.body_requests.APISelectedGoalsBodyRequest;
import com.rensalor.main.models.resources.Resource;
import com.rensalor.main.models.ui.GoalItemModel;
import com.rensalor.main.repositories.GoalsRepository;
import com.rensalor.main.services.api.retrofit.RetrofitAPIService;
import com.rensalor.main.services.api.retrofit.RetrofitAPIServiceInterface;
import com.rensalor.main.services.api.retrofit.RetrofitServiceGenerator;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class GoalsViewModel extends AndroidViewModel {

    private GoalsRepository goalsRepository;

    /**
     * Kept so that saveAnonymousToken can pass the application context to the repository.
     */
    private Application application;


    /**
     * Both LiveData fields start as empty MutableLiveData placeholders. They emit nothing until
     * the matching fetch or submit call replaces them.
     */
    private LiveData<Resource<List<GoalItemModel>>> goalsLiveData;
    private MediatorLiveData<Resource<List<GoalItemModel>>> goalsMediatorLiveData;

    private LiveData<Resource<ResponseBody>> goalsSubmissionStatusLiveData;
    private MediatorLiveData<Resource<ResponseBody>> goalsSubmissionStatusMediatorLiveData;


    public GoalsViewModel(@NonNull Application application) {
        super(application);

        this.application = application;

        RetrofitAPIServiceInterface retrofitAPIServiceInterface = RetrofitServiceGenerator.createService(RetrofitAPIServiceInterface.class, application);
        goalsRepository = GoalsRepository.getInstance(new RetrofitAPIService(retrofitAPIServiceInterface), UserInfoManager.getInstance(application), UserSharedPreferenceHelper.getInstance(application));
        goalsLiveData = new MutableLiveData<>();
        goalsMediatorLiveData = new MediatorLiveData<>();
        goalsMediatorLiveData.addSource(goalsLiveData, goalsMediatorLiveData::setValue);

        goalsSubmissionStatusLiveData = new MutableLiveData<>();
        goalsSubmissionStatusMediatorLiveData = new MediatorLiveData<>();
        goalsSubmissionStatusMediatorLiveData.addSource(goalsSubmissionStatusLiveData, goalsSubmissionStatusMediatorLiveData::setValue);

    }


    // -------------------- OBSERVABLES ---------------------


    public LiveData<Resource<ResponseBody>> getSubmissionStatusObservable(){
        return goalsSubmissionStatusMediatorLiveData;
    }


    public LiveData<Resource<List<GoalItemModel>>> getGoalsListObservable(){
        return goalsMediatorLiveData;
    }


    // ---------------- FETCH GOALS ---------------------


    public void fetchGoalsData(){
        // Detaching the old source keeps a slower, earlier fetch from overwriting a newer one.
        goalsMediatorLiveData.removeSource(goalsLiveData);

        goalsLiveData = Transformations.map(goalsRepository.fetchGoalsData(), this::convertDataToUIModel);

        goalsMediatorLiveData.addSource(goalsLiveData, goalsMediatorLiveData::setValue);
    }



    // -------------------- SELECT GOALS -------------------

    public void saveSelectedGoals(ArrayList<GoalItemModel> goalItemModels){

        // The selected items are wrapped into the request body here. APISelectedGoalsBodyRequest
        // decides which of their fields are sent.
        APISelectedGoalsBodyRequest apiSelectedGoalsBodyRequest = new APISelectedGoalsBodyRequest(goalItemModels);

        goalsSubmissionStatusMediatorLiveData.removeSource(goalsSubmissionStatusLiveData);

        // The submission result is not converted. Whatever Resource the repository emits goes
        // straight to the status observers.
        goalsSubmissionStatusLiveData = goalsRepository.submitSelectedGoals(apiSelectedGoalsBodyRequest);

        goalsSubmissionStatusMediatorLiveData.addSource(goalsSubmissionStatusLiveData, goalsSubmissionStatusMediatorLiveData::setValue);
    }

    public void saveAnonymousToken(){
        // No LiveData is returned for this call, so callers cannot observe its outcome from this
        // view model.
        goalsRepository.saveAnonymousToken(application.getApplicationContext());
    }



    // --------------- DATA MODEL CONVERSION ----------------


    private Resource<List<GoalItemModel>> convertDataToUIModel(Resource<List<APIGoal>> data){
        if (data.status == Resource.Status.SUCCESS) {
            // One GoalItemModel is made per APIGoal, in the same order. An empty list yields a
            // success holding an empty list.
            List<GoalItemModel> goalItemModels = new ArrayList<>();

            for (APIGoal apiGoal : data.data) {
                goalItemModels.add(new GoalItemModel(apiGoal));
            }

            return Resource.success(goalItemModels);
        } else if (data.status == Resource.Status.ERROR) {
            // An error keeps only its message. Loading carries null, so any partial data from the
            // repository is dropped.
            return Resource.error(data.message, null);
        } else if (data.status == Resource.Status.LOADING) {
            return Resource.loading(null);
        }
        // Reached only for a status other than the three handled above, in which case the mediator
        // receives null.
        return null;
    }

}
