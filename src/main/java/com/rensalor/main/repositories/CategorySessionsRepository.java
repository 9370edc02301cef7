/*
 * Fetches a category and the sessions of a subcategory from APIService, one page at a time. Each
 * call returns a new LiveData that holds a loading state at once and is replaced by success or
 * error when the service callback runs. The subcategory variant carries the requested id in every
 * state it emits. A single shared instance is created lazily.
 */
package com.rensalor.main.repositories;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.rensalor.main.models.data.APICategory;
import com.rensalor.main.models.data.APIError;
import com.rensalor.main.models.data.APISubCategory;
import com.rensalor.main.models.resources.Resource;
import com.rensalor.main.models.resources.SubCategoryDataResource;
import com.rensalor.main.services.api.APIService;

public class CategorySessionsRepository {

    private static CategorySessionsRepository ourInstance;
    private APIService apiService;

    /**
     * The service argument is used only on the first call; later calls return the existing
     * instance and ignore whatever service they pass.
     */
    public static CategorySessionsRepository getInstance(APIService apiService) {
        if (ourInstance == null) {
            ourInstance = new CategorySessionsRepository(apiService);
        }

        return ourInstance;
    }

    private CategorySessionsRepository(APIService apiService) {
        this.apiService = apiService;
    }

    public LiveData<Resource<APICategory>> fetchCategoryData(String id, int page, int perPage) {
        MutableLiveData<Resource<APICategory>> data = new MutableLiveData<>();
        // LiveData.setValue must run on the main thread, so this method must be called from it,
        // and the service must deliver its callback there too.
        data.setValue(Resource.loading(null));

        apiService.fetchCategoryData(id, page, perPage, new APIService.CategoryDataCallback() {
            @Override
            public void onCategoryDataResult(APICategory category, APIError error) {
                if (category != null) {
                    data.setValue(Resource.success(category));
                } else {
                    // A null category is taken to mean an error object is present; if both are
                    // null, getMessage throws a NullPointerException.
                    data.setValue(Resource.error(error.getMessage(), null));
                }
            }
        });

        return data;
    }

    public LiveData<SubCategoryDataResource<APISubCategory>> fetchSubCategorySessions(final String id, int page, int perPage) {
        MutableLiveData<SubCategoryDataResource<APISubCategory>> data = new MutableLiveData<>();
        // The id is passed into the loading, success and error states alike, while the payload is
        // null in both loading and error.
        data.setValue(SubCategoryDataResource.loading(null, id));

        apiService.fetchSubCategorySessions(id, page, perPage, new APIService.SubCategorySessionsCallback() {
            @Override
            public void onSubCategoryDataResult(APISubCategory subCategory, APIError error) {
                if (subCategory != null) {
                    data.setValue(SubCategoryDataResource.success(subCategory, id));
                } else {
                    data.setValue(SubCategoryDataResource.error(error.getMessage(), null, id));
                }
            }
        });

        return data;
    }
}
