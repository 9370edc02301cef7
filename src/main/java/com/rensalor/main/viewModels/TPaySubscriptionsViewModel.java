/*
 * Backs the TPay subscription screens: it loads a list of country items for a user and phone,
 * starts a subscription, verifies or resends a code, and runs three cancellation requests. Each of
 * the seven operations owns a pair of fields: a MediatorLiveData that the UI observes through a
 * getter and that is never replaced, and a source LiveData that each request method swaps for the
 * one returned by TPaySubscriptionRepository. Because the mediators are fixed, observers can
 * attach before any request and keep receiving results across repeated requests. The class
 * enforces no order between subscribing, verifying and cancelling.
 */
package com.rensalor.main.viewModels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.rensalor.main.helpers.UserInfoManager;
import com.rensalor.main.models.data.APITPayCountryItem;
import com.rensalor.main.models.data.APITPaySubsribeResponse;
import com.rensalor.main.models.resources.Resource;
import com.rensalor.main.repositories.TPaySubscriptionRepository;
import com.rensalor.main.services.api.retrofit.RetrofitAPIService;
import com.rensalor.main.services.api.retrofit.RetrofitAPIServiceInterface;
import com.rensalor.main.services.api.retrofit.RetrofitServiceGenerator;

import java.util.List;

import okhttp3.ResponseBody;

public class TPaySubscriptionsViewModel extends AndroidViewModel {

    private TPaySubscriptionRepository tPaySubscriptionRepository;

    /**
     * Source for the country list. Until fetchTPaySubcriptions runs it is an empty MutableLiveData
     * with no value, so the mediator emits nothing and the first removeSource has a registered
     * source to remove.
     */
    private LiveData<Resource<List<APITPayCountryItem>>> subscriptionLiveData;
    private MediatorLiveData<Resource<List<APITPayCountryItem>>> subscriptionMediatorLiveData;

    private LiveData<Resource<APITPaySubsribeResponse>> tpaySubscribeLiveData;
    private MediatorLiveData<Resource<APITPaySubsribeResponse>> tpaySubscribeMediatorLiveData;

    /**
     * Verification, resend and the three cancel operations all deliver an unparsed ResponseBody.
     * Only the subscribe and list operations get parsed models.
     */
    private LiveData<Resource<ResponseBody>> tpayVerifySubscribeLiveData;
    private MediatorLiveData<Resource<ResponseBody>> tpayVerifySubscribeMediatorLiveData;

    private LiveData<Resource<ResponseBody>> tpayResendCodeLiveData;
    private MediatorLiveData<Resource<ResponseBody>> tpayResendCodeMediatorLiveData;

    private LiveData<Resource<ResponseBody>> tpayCancelSubscriptionLiveData;
    private MediatorLiveData<Resource<ResponseBody>> tpayCancelSubscriptionMediatorLiveData;

    private LiveData<Resource<ResponseBody>> tpayConfirmCancelSubscriptionLiveData;
    private MediatorLiveData<Resource<ResponseBody>> tpayConfirmCancelSubscriptionMediatorLiveData;

    private LiveData<Resource<ResponseBody>> tpayDirectCancelSubscriptionLiveData;
    private MediatorLiveData<Resource<ResponseBody>> tpayDirectCancelSubscriptionMediatorLiveData;



    public TPaySubscriptionsViewModel(Application application) {
        super(application);

        // The repository is obtained through a getInstance factory with both the Retrofit-backed
        // API service and the UserInfoManager. The service is built with the Application context
        // rather than a screen's context.
        UserInfoManager userInfoManager = UserInfoManager.getInstance(application);
        RetrofitAPIServiceInterface rapisi = RetrofitServiceGenerator.createService(RetrofitAPIServiceInterface.class, application);
        tPaySubscriptionRepository = TPaySubscriptionRepository.getInstance(new RetrofitAPIService(rapisi), userInfoManager);

        subscriptionLiveData = new MutableLiveData<>();
        subscriptionMediatorLiveData = new MediatorLiveData<>();
        // The forwarding lambda may call setValue because LiveData delivers source changes to the
        // mediator on the main thread.
        subscriptionMediatorLiveData.addSource(subscriptionLiveData, resource -> subscriptionMediatorLiveData.setValue(resource));

        tpaySubscribeLiveData = new MutableLiveData<>();
        tpaySubscribeMediatorLiveData = new MediatorLiveData<>();
        tpaySubscribeMediatorLiveData.addSource(tpaySubscribeLiveData, resource -> tpaySubscribeMediatorLiveData.setValue(resource));

        tpayVerifySubscribeLiveData = new MutableLiveData<>();
        tpayVerifySubscribeMediatorLiveData = new MediatorLiveData<>();
        tpayVerifySubscribeMediatorLiveData.addSource(tpayVerifySubscribeLiveData, resource -> tpayVerifySubscribeMediatorLiveData.setValue(resource));

        tpayResendCodeLiveData = new MutableLiveData<>();
        tpayResendCodeMediatorLiveData = new MediatorLiveData<>();
        tpayResendCodeMediatorLiveData.addSource(tpayResendCodeLiveData, resource -> tpayResendCodeMediatorLiveData.setValue(resource));


        tpayCancelSubscriptionLiveData = new MutableLiveData<>();
        tpayCancelSubscriptionMediatorLiveData = new MediatorLiveData<>();
        tpayCancelSubscriptionMediatorLiveData.addSource(tpayCancelSubscriptionLiveData, resource -> tpayCancelSubscriptionMediatorLiveData.setValue(resource));

        tpayConfirmCancelSubscriptionLiveData = new MutableLiveData<>();
        tpayConfirmCancelSubscriptionMediatorLiveData = new MediatorLiveData<>();
        tpayConfirmCancelSubscriptionMediatorLiveData.addSource(tpayConfirmCancelSubscriptionLiveData, resource -> tpayConfirmCancelSubscriptionMediatorLiveData.setValue(resource));


        tpayDirectCancelSubscriptionLiveData = new MutableLiveData<>();
        tpayDirectCancelSubscriptionMediatorLiveData = new MediatorLiveData<>();
        tpayDirectCancelSubscriptionMediatorLiveData.addSource(tpayDirectCancelSubscriptionLiveData, resource -> tpayDirectCancelSubscriptionMediatorLiveData.setValue(resource));


    }

    /**
     * Each getter returns its mediator as plain LiveData, so callers can observe it but cannot set
     * values. The object returned is the same before and after any request.
     */
    public LiveData<Resource<ResponseBody>> getTpayConfirmCancelSubscriptionObservable() {
        return tpayConfirmCancelSubscriptionMediatorLiveData;
    }

    public LiveData<Resource<ResponseBody>> getTpayDirectCancelSubscriptionObservable() {
        return tpayDirectCancelSubscriptionMediatorLiveData;
    }

    public LiveData<Resource<ResponseBody>> getTpayCancelSubscriptionObservable() {
        return tpayCancelSubscriptionMediatorLiveData;
    }

    public LiveData<Resource<ResponseBody>> getTpayResendCodeObservable() {
        return tpayResendCodeMediatorLiveData;
    }

    public LiveData<Resource<ResponseBody>> getTPayVerifySubscribeObservable() {
        return tpayVerifySubscribeMediatorLiveData;
    }

    public LiveData<Resource<APITPaySubsribeResponse>> getTPaySubscribeObservable() {
        return tpaySubscribeMediatorLiveData;
    }

    public LiveData<Resource<List<APITPayCountryItem>>> getTPaySubscriptionsObservable() {
        return subscriptionMediatorLiveData;
    }

    /**
     * Detaches the previous source before swapping, so a result from an earlier fetch that arrives
     * late is not forwarded and cannot overwrite a newer one. If two fetches run, only the last
     * one's results reach observers. The repository call is made on every invocation, with no
     * check for a request already in flight.
     */
    public void fetchTPaySubcriptions(String useruid, String phone) {
        subscriptionMediatorLiveData.removeSource(subscriptionLiveData);
        subscriptionLiveData = tPaySubscriptionRepository.fetchTpaySubscriptions(useruid, phone);
        subscriptionMediatorLiveData.addSource(subscriptionLiveData, subcriptionResource -> subscriptionMediatorLiveData.setValue(subcriptionResource));
    }

    /**
     * Same swap as the list fetch, but the result arrives parsed as APITPaySubsribeResponse rather
     * than as a raw body.
     */
    public void subscribeToTpay(String useruid, String phone) {
        tpaySubscribeMediatorLiveData.removeSource(tpaySubscribeLiveData);
        tpaySubscribeLiveData = tPaySubscriptionRepository.tpaySubscribe(useruid, phone);
        tpaySubscribeMediatorLiveData.addSource(tpaySubscribeLiveData, resource -> tpaySubscribeMediatorLiveData.setValue(resource));
    }

    /**
     * Sends the code with the useruid to the repository. Its outcome appears only on the verify
     * observable, separate from the subscribe result.
     */
    public void verifyTpaySubscription(String useruid, String code) {
        tpayVerifySubscribeMediatorLiveData.removeSource(tpayVerifySubscribeLiveData);
        tpayVerifySubscribeLiveData = tPaySubscriptionRepository.tpayVerifySubscription(useruid, code);
        tpayVerifySubscribeMediatorLiveData.addSource(tpayVerifySubscribeLiveData, resource -> tpayVerifySubscribeMediatorLiveData.setValue(resource));
    }

    /**
     * Needs only the useruid. Each call starts a new request and replaces the source, so observers
     * see just the most recent resend result.
     */
    public void resendTpayCode(String useruid) {
        tpayResendCodeMediatorLiveData.removeSource(tpayResendCodeLiveData);
        tpayResendCodeLiveData = tPaySubscriptionRepository.tpayResendVerificationCode(useruid);
        tpayResendCodeMediatorLiveData.addSource(tpayResendCodeLiveData, resource -> tpayResendCodeMediatorLiveData.setValue(resource));
    }

    /**
     * Passes no arguments to the repository, unlike the confirm step below, which takes a useruid.
     * Results go to the cancel observable.
     */
    public void tpayCancelSubscription() {
        tpayCancelSubscriptionMediatorLiveData.removeSource(tpayCancelSubscriptionLiveData);
        tpayCancelSubscriptionLiveData = tPaySubscriptionRepository.tpayCancelSubscription();
        tpayCancelSubscriptionMediatorLiveData.addSource(tpayCancelSubscriptionLiveData, resource -> tpayCancelSubscriptionMediatorLiveData.setValue(resource));
    }

    /**
     * Takes the useruid and reports on its own observable, so its result never mixes with the
     * first cancel step's result.
     */
    public void tpayConfirmCancelSubscription(String useruid) {
        tpayConfirmCancelSubscriptionMediatorLiveData.removeSource(tpayConfirmCancelSubscriptionLiveData);
        tpayConfirmCancelSubscriptionLiveData = tPaySubscriptionRepository.tpayConfirmCancelSubscription(useruid);
        tpayConfirmCancelSubscriptionMediatorLiveData.addSource(tpayConfirmCancelSubscriptionLiveData, resource -> tpayConfirmCancelSubscriptionMediatorLiveData.setValue(resource));
    }

    /**
     * Another argument-free cancel call with its own source and mediator. Nothing in this class
     * requires the two-step cancel to have run first.
     */
    public void tpayDirectCancelSubscription() {
        tpayDirectCancelSubscriptionMediatorLiveData.removeSource(tpayDirectCancelSubscriptionLiveData);
        tpayDirectCancelSubscriptionLiveData = tPaySubscriptionRepository.tpayDirectCancelSubscription();
        tpayDirectCancelSubscriptionMediatorLiveData.addSource(tpayDirectCancelSubscriptionLiveData, resource -> tpayDirectCancelSubscriptionMediatorLiveData.setValue(resource));
    }

}
