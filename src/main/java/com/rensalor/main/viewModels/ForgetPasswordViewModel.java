/*
 * Sends the forgot-password and reset-password requests through MembershipRepository and passes
 * each raw ResponseBody result to the UI unchanged. Each request replaces the source behind its
 * mediator, so observers attach once and see the states of the latest call only.
 */
package com.rensalor.main.viewModels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.rensalor.main.helpers.UserInfoManager;
import com.rensalor.main.helpers.UserSharedPreferenceHelper;
import com.rensalor.main.models.resources.Resource;
import com.rensalor.main.repositories.MembershipRepository;
import com.rensalor.main.services.api.retrofit.RetrofitAPIService;
import com.rensalor.main.services.api.retrofit.RetrofitAPIServiceInterface;
import com.rensalor.main.services.api.retrofit.RetrofitServiceGenerator;

import okhttp3.ResponseBody;

/**
 * Handles the two password steps: requesting a reset by email, and setting a new password with the
 * emailed code. Each step has its own mediator, so their results never mix.
 */
public class ForgetPasswordViewModel extends AndroidViewModel {

    /**
     * Built with the API service, the shared-preference helper and the user-info manager, all
     * created from the application.
     */
    private MembershipRepository membershipRepository;

    /**
     * Placeholder source until the first performForgetPassword call. It is an empty
     * MutableLiveData, so the mediator emits nothing before a request.
     */
    private LiveData<Resource<ResponseBody>> forgetPasswordLiveData;
    private MediatorLiveData<Resource<ResponseBody>> forgetPasswordMediatorLiveData;

    private LiveData<Resource<ResponseBody>> resetPasswordLiveData;
    private MediatorLiveData<Resource<ResponseBody>> resetPasswordMediatorLiveData;


    public ForgetPasswordViewModel(@NonNull Application application) {
        super(application);

        RetrofitAPIServiceInterface retrofitAPIServiceInterface = RetrofitServiceGenerator.createService(RetrofitAPIServiceInterface.class, application);
        membershipRepository = MembershipRepository.getInstance(new RetrofitAPIService(retrofitAPIServiceInterface), UserSharedPreferenceHelper.getInstance(application), UserInfoManager.getInstance(application));
        forgetPasswordLiveData   = new MutableLiveData<>();
        forgetPasswordMediatorLiveData = new MediatorLiveData<>();
        forgetPasswordMediatorLiveData.addSource(forgetPasswordLiveData, forgetPasswordMediatorLiveData::setValue);

        resetPasswordLiveData   = new MutableLiveData<>();
        resetPasswordMediatorLiveData = new MediatorLiveData<>();
        resetPasswordMediatorLiveData.addSource(resetPasswordLiveData, resetPasswordMediatorLiveData::setValue);

    }



    // ---------------- OBSERVABLES -----------------


    public LiveData<Resource<ResponseBody>> getForgetPasswordObservable(){
        return forgetPasswordMediatorLiveData;
    }

    public LiveData<Resource<ResponseBody>> getResetPasswordObservable(){
        return resetPasswordMediatorLiveData;
    }


    // -------------------- RESET PASSWORD -------------------

    public void performForgetPassword(String email){

        // Detaching first means a reply to an earlier email request is ignored once a newer
        // request is sent.
        forgetPasswordMediatorLiveData.removeSource(forgetPasswordLiveData);

        // The repository's LiveData is used directly, so each Resource it emits reaches observers
        // as is.
        forgetPasswordLiveData = membershipRepository.performForgetPassword(email);

        forgetPasswordMediatorLiveData.addSource(forgetPasswordLiveData, forgetPasswordMediatorLiveData::setValue);

    }

    // -------------------- CREATE NEW PASSWORD -------------------

    public void performResetPassword(String email, String newPassword, String code){

        // Uses the same replace-the-source order as the forget step, but only on the reset
        // mediator. A pending forget request is not affected.
        resetPasswordMediatorLiveData.removeSource(resetPasswordLiveData);

        // The values are passed through as given; they are not checked here.
        resetPasswordLiveData = membershipRepository.performResetPassword(email, newPassword, code);

        resetPasswordMediatorLiveData.addSource(resetPasswordLiveData, resetPasswordMediatorLiveData::setValue);

    }

    


}
