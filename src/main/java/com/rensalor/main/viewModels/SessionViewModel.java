/*
 * Gives the UI two observable streams, one for rating a session and one for loading a session's
 * details, and starts each request on demand. Each stream is a MediatorLiveData that stays the
 * same object for the ViewModel's lifetime. The LiveData feeding it is swapped for the one the
 * SessionRepository returns on every call. Observers subscribe once through the getters and see
 * the result of whichever request was made last.
 */
package com.rensalor.main.viewModels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.rensalor.main.models.resources.Resource;
import com.rensalor.main.models.ui.SessionModel;
import com.rensalor.main.repositories.SessionRepository;
import com.rensalor.main.services.api.retrofit.RetrofitAPIService;
import com.rensalor.main.services.api.retrofit.RetrofitAPIServiceInterface;
import com.rensalor.main.services.api.retrofit.RetrofitServiceGenerator;

import okhttp3.ResponseBody;

public class SessionViewModel extends AndroidViewModel {
    private Application application;
    private SessionRepository sessionRepository;

    /**
     * Current source for rating results. It starts as an empty MutableLiveData so the first
     * removeSource in rateSession has a registered source to remove, and observers get no value
     * before a request is made.
     */
    private LiveData<Resource<ResponseBody>> rateSessionLiveData;
    private MediatorLiveData<Resource<ResponseBody>> rateSessionMediatorLiveData;

    private LiveData<Resource<SessionModel>> sessionInfoLiveData;
    private MediatorLiveData<Resource<SessionModel>> sessionInfoMediatorLiveData;


    public SessionViewModel(Application application) {
        super(application);
        this.application = application;

        RetrofitAPIServiceInterface retrofitAPIServiceInterface = RetrofitServiceGenerator.createService(RetrofitAPIServiceInterface.class, application);
        sessionRepository = SessionRepository.getInstance(new RetrofitAPIService(retrofitAPIServiceInterface));

        rateSessionLiveData = new MutableLiveData<>();
        rateSessionMediatorLiveData = new MediatorLiveData<>();
        rateSessionMediatorLiveData.addSource(rateSessionLiveData, resource -> rateSessionMediatorLiveData.setValue(resource));

        sessionInfoLiveData = new MutableLiveData<>();
        sessionInfoMediatorLiveData = new MediatorLiveData<>();
        sessionInfoMediatorLiveData.addSource(sessionInfoLiveData, resource -> sessionInfoMediatorLiveData.setValue(resource));

    }

    public LiveData<Resource<ResponseBody>> getRateSessionDataObservable() {
        return rateSessionMediatorLiveData;
    }

    public LiveData<Resource<SessionModel>> getSessionInfoDataObservable() {
        return sessionInfoMediatorLiveData;
    }


    /**
     * Detaches the previous request's source before attaching the new one, so a late result from
     * an earlier rating cannot reach the mediator after a newer request starts. The mediator
     * itself is never replaced, which keeps existing observers attached.
     */
    public void rateSession(String sessionId, int rating) {
        rateSessionMediatorLiveData.removeSource(rateSessionLiveData);
        rateSessionLiveData = sessionRepository.rateSession(sessionId, rating);
        rateSessionMediatorLiveData.addSource(rateSessionLiveData, resource -> rateSessionMediatorLiveData.setValue(resource));
    }
    
    public void fetchSessionInfo(String sessionId) {
        sessionInfoMediatorLiveData.removeSource(sessionInfoLiveData);
        sessionInfoLiveData = sessionRepository.fetchSessionInfo(sessionId);
        sessionInfoMediatorLiveData.addSource(sessionInfoLiveData, resource -> sessionInfoMediatorLiveData.setValue(resource));
    }

}
