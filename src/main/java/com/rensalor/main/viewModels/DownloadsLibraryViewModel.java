/*
 * Loads one page of the downloads library and exposes it as a list of SessionModel inside a
 * Resource. Each fetchDownloadsListData call swaps the source behind one MediatorLiveData, so the
 * UI observes a single object fed only by the latest page request. Converted values keep the
 * resource status and message.
 */
package com.rensalor.main.viewModels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.rensalor.main.models.data.APISession;
import com.rensalor.main.models.resources.Resource;
import com.rensalor.main.models.ui.SessionModel;
import com.rensalor.main.repositories.DownloadsLibraryRepository;
import com.rensalor.main.services.api.retrofit.RetrofitAPIService;
import com.rensalor.main.services.api.retrofit.RetrofitAPIServiceInterface;
import com.rensalor.main.services.api.retrofit.RetrofitServiceGenerator;

import java.util.ArrayList;
import java.util.List;

public class DownloadsLibraryViewModel extends AndroidViewModel {

    private DownloadsLibraryRepository downloadsLibraryRepository;
    /**
     * Starts as an empty MutableLiveData. The mediator has a source from the start but emits
     * nothing until the first fetch.
     */
    private LiveData<Resource<List<SessionModel>>> downloadsLiveData;
    private MediatorLiveData<Resource<List<SessionModel>>> downloadsMediatorLiveData;


    public DownloadsLibraryViewModel(@NonNull Application application) {
        super(application);

        RetrofitAPIServiceInterface retrofitAPIServiceInterface = RetrofitServiceGenerator.createService(RetrofitAPIServiceInterface.class, application);
        downloadsLibraryRepository = DownloadsLibraryRepository.getInstance(new RetrofitAPIService(retrofitAPIServiceInterface));

        downloadsLiveData = new MutableLiveData<>();
        downloadsMediatorLiveData = new MediatorLiveData<>();
        downloadsMediatorLiveData.addSource(downloadsLiveData, downloadsMediatorLiveData::setValue);

    }

    // -------------------- OBSERVABLES ---------------------



    public LiveData<Resource<List<SessionModel>>> getDownloadsListObservable(){
        return downloadsMediatorLiveData;
    }


    // ---------------- FETCH DOWNLOADS ---------------------


    public void fetchDownloadsListData(int pageIndex, int pageSize){
        // The previous source is removed before the new one is added. This stops a slower reply
        // for an earlier page from overwriting the current one.
        downloadsMediatorLiveData.removeSource(downloadsLiveData);

        // pageIndex and pageSize go to the repository unchanged. The conversion runs on each
        // emitted value while the mediator is observed.
        downloadsLiveData = Transformations.map(downloadsLibraryRepository.fetchDownloadsLibrarySessions(pageIndex, pageSize), this::convertDataToUIModel);

        downloadsMediatorLiveData.addSource(downloadsLiveData, downloadsMediatorLiveData::setValue);
    }


    // --------------- DATA MODEL CONVERSION ----------------


    private Resource<List<SessionModel>> convertDataToUIModel(Resource<List<APISession>> data){
        if (data.status == Resource.Status.SUCCESS) {
            // Sessions are converted one by one, in the order received. An empty list gives a
            // success holding an empty list.
            List<SessionModel> sessionModels = new ArrayList<>();

            for (APISession session : data.data) {
                sessionModels.add(new SessionModel(session));
            }

            return Resource.success(sessionModels);
        } else if (data.status == Resource.Status.ERROR) {
            // An error keeps only its message. Loading carries no data, so any partial list from
            // the repository is not shown.
            return Resource.error(data.message, null);
        } else if (data.status == Resource.Status.LOADING) {
            return Resource.loading(null);
        }
        return null;
    }

}
