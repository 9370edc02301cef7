/*
 * Reports results of in-app purchase checks and coupon redemption to the premium screen. The
 * constructor builds a ProfileRepository on a Retrofit API service and sets up three independent
 * MediatorLiveData channels, each starting with an empty placeholder source. Restored (history)
 * purchases and new purchases go through the same repository validation call but report on
 * separate channels. Each call replaces its channel's source so observers receive only that
 * channel's latest request.
 */
package com.rensalor.main.viewModels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.Purchase;
import com.rensalor.main.helpers.UserInfoManager;
import com.rensalor.main.models.resources.Resource;
import com.rensalor.main.repositories.ProfileRepository;
import com.rensalor.main.services.api.retrofit.RetrofitAPIService;
import com.rensalor.main.services.api.retrofit.RetrofitAPIServiceInterface;
import com.rensalor.main.services.api.retrofit.RetrofitServiceGenerator;

import java.util.List;

import okhttp3.ResponseBody;

public class PremiumViewModel extends AndroidViewModel {
    private Application application;

    private ProfileRepository profileRepository;

    /**
     * Coupon redemption channel; redeeming never touches the purchase or history channels.
     */
    private MediatorLiveData<Resource<ResponseBody>> redeemMediatorLiveData;
    private LiveData<Resource<ResponseBody>> redeemLiveData;

    /**
     * New-purchase results are kept apart from history results so a screen can react differently
     * to a fresh buy and to a restore.
     */
    private MediatorLiveData<Resource<ResponseBody>> purchaseMediatorLiveData;
    private LiveData<Resource<ResponseBody>> purchaseLiveData;

    private MediatorLiveData<Resource<ResponseBody>> historyMediatorLiveData;
    private LiveData<Resource<ResponseBody>> historyLiveData;

    public PremiumViewModel(@NonNull Application application) {
        super(application);

        this.application = application;

        RetrofitAPIServiceInterface retrofitAPIServiceInterface = RetrofitServiceGenerator.createService(RetrofitAPIServiceInterface.class, application);
        RetrofitAPIService retrofitAPIService = new RetrofitAPIService(retrofitAPIServiceInterface);
        profileRepository = ProfileRepository.getInstance(retrofitAPIService, UserInfoManager.getInstance(application));

        // Each channel starts with a valueless placeholder source, so no observer receives
        // anything before the matching call.
        historyLiveData = new MutableLiveData<>();
        historyMediatorLiveData = new MediatorLiveData<>();
        historyMediatorLiveData.addSource(historyLiveData, resource -> {
            historyMediatorLiveData.setValue(resource);
        });

        purchaseLiveData = new MutableLiveData<>();
        purchaseMediatorLiveData = new MediatorLiveData<>();
        purchaseMediatorLiveData.addSource(purchaseLiveData, resource -> {
            purchaseMediatorLiveData.setValue(resource);
        });

        redeemLiveData = new MutableLiveData<>();
        redeemMediatorLiveData = new MediatorLiveData<>();
        redeemMediatorLiveData.addSource(redeemLiveData, resource -> {
            redeemMediatorLiveData.setValue(resource);
        });
    }

    public LiveData<Resource<ResponseBody>> getRedeemDataObservable() {
        return redeemMediatorLiveData;
    }

    public LiveData<Resource<ResponseBody>> getPurchaseValidationDataObservable() {
        return purchaseMediatorLiveData;
    }

    public LiveData<Resource<ResponseBody>> getHistoryValidationDataObservable() {
        return historyMediatorLiveData;
    }

    /**
     * Same repository call as validateNewPurchases but a separate channel, so a restore check and
     * a new-purchase check can run at the same time without detaching each other.
     */
    public void validateHistoryPurchases(List<Purchase> purchases) {
        // Removing the old source first keeps a late result of an earlier history check from being
        // forwarded. It also avoids LiveData's exception for re-adding a source with a new
        // observer.
        historyMediatorLiveData.removeSource(historyLiveData);
        historyLiveData = profileRepository.validatePurchases(purchases);
        historyMediatorLiveData.addSource(historyLiveData, resourceResource -> {
            historyMediatorLiveData.setValue(resourceResource);
        });
    }

    public void validateNewPurchases(List<Purchase> purchases) {
        purchaseMediatorLiveData.removeSource(purchaseLiveData);
        purchaseLiveData = profileRepository.validatePurchases(purchases);
        purchaseMediatorLiveData.addSource(purchaseLiveData, resourceResource -> {
            purchaseMediatorLiveData.setValue(resourceResource);
        });
    }

    public void redeemCoupons(String coupons) {
        redeemMediatorLiveData.removeSource(redeemLiveData);
        // The coupons arrive as one string and go to the repository unchanged; no splitting or
        // checking happens here.
        redeemLiveData = profileRepository.submitRedeemCoupons(coupons);
        redeemMediatorLiveData.addSource(redeemLiveData, resourceResource -> {
            redeemMediatorLiveData.setValue(resourceResource);
        });
    }

}
