/*
 * Fetches a category and the sessions of a sub-category, and exposes both to the UI as LiveData
 * holding UI models. A category fetch replaces the source behind one MediatorLiveData, so
 * observers subscribe once and only the latest request reaches them. A sub-category fetch goes
 * through a trigger instead: each fetchDataForSubCategory call sets a SubCategoryTrigger, and
 * switchMap starts the repository call for it while dropping the previous one. Both paths pass
 * each emitted Resource through a converter that keeps the status and message and wraps a
 * successful payload in a UI model.
 */
package com.rensalor.main.viewModels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.rensalor.main.models.data.APICategory;
import com.rensalor.main.models.data.APISubCategory;
import com.rensalor.main.models.resources.Resource;
import com.rensalor.main.models.resources.SubCategoryDataResource;
import com.rensalor.main.models.ui.CategoryDataModel;
import com.rensalor.main.models.ui.SubCategoryDataModel;
import com.rensalor.main.repositories.CategorySessionsRepository;
import com.rensalor.main.services.api.retrofit.RetrofitAPIService;
import com.rensalor.main.services.api.retrofit.RetrofitAPIServiceInterface;
import com.rensalor.main.services.api.retrofit.RetrofitServiceGenerator;

public class CategoriesViewModel extends AndroidViewModel {

    private CategorySessionsRepository categorySessionsRepository;

    /**
     * Current source of categoryMediatorLiveData. It starts as an empty MutableLiveData, which
     * emits nothing, and fetchCategoryData replaces it on each call.
     */
    private LiveData<Resource<CategoryDataModel>> categoryLiveData;
    private MediatorLiveData<Resource<CategoryDataModel>> categoryMediatorLiveData;

    private LiveData<SubCategoryDataResource<SubCategoryDataModel>> subCategoryLiveData;
    /**
     * Holds the latest sub-category request. Every setValue makes switchMap start a new fetch,
     * even with the same id and page, because each trigger is a new object.
     */
    private MutableLiveData<SubCategoryTrigger> trigger;


    public CategoriesViewModel(@NonNull Application application) {
        super(application);

        RetrofitAPIServiceInterface retrofitAPIServiceInterface = RetrofitServiceGenerator.createService(RetrofitAPIServiceInterface.class, application);
        categorySessionsRepository = CategorySessionsRepository.getInstance(new RetrofitAPIService(retrofitAPIServiceInterface));

        categoryLiveData = new MutableLiveData<>();
        categoryMediatorLiveData = new MediatorLiveData<>();
        // The mediator copies each value of its current source. With the empty placeholder
        // attached, it stays silent until the first fetch.
        categoryMediatorLiveData.addSource(categoryLiveData, categoryMediatorLiveData::setValue);

        trigger = new MutableLiveData<>();
        // For each new trigger, switchMap calls performFetchSubCategoryData and stops forwarding
        // the previous result. A late reply for an older id or page therefore never reaches
        // observers.
        subCategoryLiveData = Transformations.switchMap(trigger, trigger ->
            performFetchSubCategoryData(trigger.getSubCategoryID(), trigger.getPageIndex(), trigger.getPageSize())
        );
    }


    // -------------------- OBSERVABLES ---------------------

    public LiveData<SubCategoryDataResource<SubCategoryDataModel>> getSubCategoryDataObservable(){
        return subCategoryLiveData;
    }


    public LiveData<Resource<CategoryDataModel>> getCategoryDataObservable(){
        return categoryMediatorLiveData;
    }




    // ---------------- FETCH CATEGORIES ---------------------


    public void fetchCategoryData(String categoryId){
        // The old source is detached first, so a reply still arriving for an earlier category id
        // is ignored. If both sources stayed attached, both would write into the mediator.
        categoryMediatorLiveData.removeSource(categoryLiveData);

        // The page is fixed at index 1 with size 20. The repository method is invoked here, but
        // map converts emitted values only while the mediator is observed.
        categoryLiveData = Transformations.map(categorySessionsRepository.fetchCategoryData(categoryId, 1, 20), this::convertCategoryDataToUIModel);

        categoryMediatorLiveData.addSource(categoryLiveData, categoryMediatorLiveData::setValue);
    }



    // ------------------- FETCH SUB CATEGORIES ----------------

    private LiveData<SubCategoryDataResource<SubCategoryDataModel>> performFetchSubCategoryData(String subCategoryId, int pageIndex, int pageSize){

        // Called only from the switchMap in the constructor. The returned LiveData is what
        // switchMap follows until the next trigger arrives.
        return  Transformations.map( categorySessionsRepository.fetchSubCategorySessions(subCategoryId, pageIndex, pageSize), this::convertSubCategoryDataToUIModel);

    }


    public void fetchDataForSubCategory(String subCategoryId, int pageIndex, int pageSize){
        SubCategoryTrigger subCategoryTrigger = new SubCategoryTrigger(subCategoryId, pageIndex, pageSize);
        // setValue must run on the main thread. If several triggers are set before anything
        // observes the result, only the latest is fetched once an observer attaches.
        trigger.setValue(subCategoryTrigger);
    }




    /**
     * Bundles the three request parameters so that a single LiveData value can carry them into
     * switchMap.
     */
    private static class SubCategoryTrigger {
        String subCategoryID;
        int pageIndex;
        int pageSize;

        public SubCategoryTrigger(String subCategoryID, int pageIndex, int pageSize) {
            this.subCategoryID = subCategoryID;
            this.pageIndex = pageIndex;
            this.pageSize = pageSize;
        }

        public String getSubCategoryID() {
            return subCategoryID;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        public int getPageSize() {
            return pageSize;
        }
    }



    // --------------- DATA MODEL CONVERSION ----------------


    private Resource<CategoryDataModel> convertCategoryDataToUIModel(Resource<APICategory> data){
        // Error and loading results keep only their status and message, and any payload is
        // dropped. A status other than these three maps to null.
        if (data.status == Resource.Status.SUCCESS) {
            return Resource.success(new CategoryDataModel(data.data));
        } else if (data.status == Resource.Status.ERROR) {
            return Resource.error(data.message, null);
        } else if (data.status == Resource.Status.LOADING) {
            return Resource.loading(null);
        }
        return null;
    }

    private SubCategoryDataResource<SubCategoryDataModel> convertSubCategoryDataToUIModel(SubCategoryDataResource<APISubCategory> data){

        if (data.status == Resource.Status.SUCCESS) {

        // The subCategoryID is carried through in every branch, so observers can tell which
        // sub-category a result belongs to.
        return SubCategoryDataResource.success(new SubCategoryDataModel(data.data), data.subCategoryID);

        } else if (data.status == Resource.Status.ERROR) {
            return SubCategoryDataResource.error(data.message, null, data.subCategoryID);
        } else if (data.status == Resource.Status.LOADING) {
            return SubCategoryDataResource.loading(null, data.subCategoryID);
        }
        return null;

    }

}
