/*
 * Fetches one page of the user's downloaded sessions from APIService and emits a loading state,
 * then either the list of sessions or an error message. A single shared instance is created
 * lazily, and the service passed on the first call is the one kept.
 */
package com.rensalor.main.repositories;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.rensalor.main.models.data.APIDownloadsList;
import com.rensalor.main.models.data.APIError;
import com.rensalor.main.models.data.APISession;
import com.rensalor.main.models.resources.Resource;
import com.rensalor.main.services.api.APIService;

import java.util.List;

public class DownloadsLibraryRepository {
    private static DownloadsLibraryRepository ourInstance;
    private APIService apiService;

    public static DownloadsLibraryRepository getInstance(APIService apiService) {
        if (ourInstance == null) {
            ourInstance = new DownloadsLibraryRepository(apiService);
        }

        return ourInstance;
    }

    private DownloadsLibraryRepository(APIService apiService) {
        this.apiService = apiService;
    }

    public LiveData<Resource<List<APISession>>> fetchDownloadsLibrarySessions(int page, int perPage) {
        MutableLiveData<Resource<List<APISession>>> data = new MutableLiveData<>();
        // setValue here and in the callback requires the main thread, so both the call and the
        // service callback must happen on it.
        data.setValue(Resource.loading(null));

        apiService.fetchDownloadsList(page, perPage, new APIService.DownloadsListCallback() {
            @Override
            public void onDownloadListResult(APIDownloadsList downloadsList, APIError error) {
                if (downloadsList != null) {
                    // Only the sessions list is forwarded; any other data in the downloads
                    // response is not passed to observers.
                    data.setValue(Resource.success(downloadsList.getSessions()));
                } else {
                    data.setValue(Resource.error(error.getMessage(), null));
                }
            }
        });

        return data;
    }
}
