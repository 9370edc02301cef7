/*
 * Drives the sign-in screens: email login, registration and Facebook login each start a repository
 * request whose LiveData becomes the single source of one MediatorLiveData that the UI observes.
 * The constructor builds a shared API service and preference helpers and passes them to both
 * MembershipRepository and MainRepository. Each new attempt detaches the previous attempt's
 * LiveData before attaching its own, so only the latest attempt's outcome is delivered. FCM token
 * sending and Appsflyer registration are plain calls passed on to the two repositories.
 */
package com.rensalor.main.viewModels;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.rensalor.main.helpers.DeviceSharedPreferenceHelper;
import com.rensalor.main.helpers.UserInfoManager;
import com.rensalor.main.helpers.UserSharedPreferenceHelper;
import com.rensalor.main.models.data.APIMembership;
import com.rensalor.main.models.resources.Resource;
import com.rensalor.main.repositories.MainRepository;
import com.rensalor.main.repositories.MembershipRepository;
import com.rensalor.main.services.api.retrofit.RetrofitAPIService;
import com.rensalor.main.services.api.retrofit.RetrofitAPIServiceInterface;
import com.rensalor.main.services.api.retrofit.RetrofitServiceGenerator;

public class MembershipViewModel extends AndroidViewModel {

    /**
     * Kept so registerAppsflyer can pass the application context to the repository after
     * construction.
     */
    private Application application;
    private MediatorLiveData<Resource<APIMembership>> membershipMediatorLiveData;
    private LiveData<Resource<APIMembership>> membershipLiveData;
    private MembershipRepository membershipRepository;
    private MainRepository mainRepository;

    public MembershipViewModel(@NonNull Application application) {
        super(application);
        this.application = application;
        RetrofitAPIServiceInterface retrofitAPIServiceInterface = RetrofitServiceGenerator.createService(RetrofitAPIServiceInterface.class, application);
        RetrofitAPIService retrofitAPIService = new RetrofitAPIService(retrofitAPIServiceInterface);

        UserSharedPreferenceHelper userSharedPreferenceHelper = UserSharedPreferenceHelper.getInstance(application);
        DeviceSharedPreferenceHelper deviceSharedPreferenceHelper = DeviceSharedPreferenceHelper.getInstance(application);
        // MembershipRepository and MainRepository receive the same API service and user preference
        // helper built above, so both work through one client and one user store.
        membershipRepository = MembershipRepository.getInstance(retrofitAPIService, userSharedPreferenceHelper, UserInfoManager.getInstance(application));
        mainRepository = MainRepository.getInstance(retrofitAPIService, userSharedPreferenceHelper, deviceSharedPreferenceHelper);

        // Placeholder source with no value, replaced on the first login or registration call;
        // until then observers receive nothing.
        membershipLiveData = new MutableLiveData<>();
        membershipMediatorLiveData = new MediatorLiveData<>();
        membershipMediatorLiveData.addSource(membershipLiveData, apiMembershipResource -> {
            membershipMediatorLiveData.setValue(apiMembershipResource);
        });
    }

    public LiveData<Resource<APIMembership>> getMembershipObservable() {
        return membershipMediatorLiveData;
    }

    public void performLogin(Context context, String email, String password) {
        // All three sign-in methods feed this one channel. Removing the old source means, for
        // example, that a slow login finishing after a registration has started is no longer
        // forwarded. Removing first also avoids LiveData's exception for re-adding one source with
        // a new observer.
        membershipMediatorLiveData.removeSource(membershipLiveData);
        membershipLiveData = membershipRepository.performLogin(context, email, password);
        membershipMediatorLiveData.addSource(membershipLiveData, apiMembershipResource -> {
            membershipMediatorLiveData.setValue(apiMembershipResource);
        });
    }

    public void performRegistration(Context context, String name, String email, String password) {
        membershipMediatorLiveData.removeSource(membershipLiveData);
        // Same swap as performLogin. The context given by the caller is passed through to the
        // repository, not the stored application.
        membershipLiveData = membershipRepository.performRegistration(context, name, email, password);
        membershipMediatorLiveData.addSource(membershipLiveData, apiMembershipResource -> {
            membershipMediatorLiveData.setValue(apiMembershipResource);
        });
    }

    public void performFacebookLogin(Context context, String accessToken) {
        membershipMediatorLiveData.removeSource(membershipLiveData);
        membershipLiveData = membershipRepository.performFacebookLogin(context, accessToken);
        membershipMediatorLiveData.addSource(membershipLiveData, apiMembershipResource -> {
            membershipMediatorLiveData.setValue(apiMembershipResource);
        });
    }

    public void sendDeviceFCMToken(){
        // Whether a token actually needs sending is decided inside MainRepository, not here.
        mainRepository.sendDeviceFCMTokenIfNeeded();
    }

    public void registerAppsflyer(){
        // Uses the application context rather than an activity context, so the call does not
        // depend on the caller's screen lifetime.
        membershipRepository.registerAppsflyer(application.getApplicationContext());
    }
}
