/*
 * A membership overlay that fades in and out around a MembershipFormView, a form switch button and
 * a terms button. It registers itself as the form view's interface and forwards each form event,
 * along with switch, terms and close taps, to its own MembershipViewInterface when one is set.
 * showMembershipView stores the current ViewType, fades the view in and sets up the matching form;
 * the switch button flips that type and sets up the form again. isAnimationInProgress and the
 * close button's enabled state are set together when a show or close starts and cleared together
 * when a fade ends, and isMemberShipViewVisible reports visible only when no fade is running.
 */
package com.rensalor.main.views.custom_views.membership;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.rensalor.main.R;
import com.rensalor.main.helpers.SoundsManager;

public class MembershipView extends RelativeLayout implements View.OnClickListener, MembershipFormView.MembershipFormViewInterface {


    // custom ENUMS
    public enum ViewType{
        /**
         * Selects which form and which texts are shown; switchFormView toggles between the two
         * values.
         */
        login,
        register
    }


    // Interface
    public interface MembershipViewInterface {

        /**
         * Asked on close: true means the owner closes this view itself instead of the fade-out
         * running.
         */
        boolean isAnonymousLoginSource();
        void closeMembershipViewWhenAnonymousLogin();
        void forgetPasswordButtonTapped();
        void facebookButtonTapped();
        void showValidationErrorView(String message);
        void performLogin(String email, String password);
        void performSignUp(String name, String email, String password);
        void formViewSwitchTapped();
        void termsButtonTapped();

    }

    // UI Components
    private RelativeLayout closeContainer;
    private MembershipFormView formView;
    private AppCompatButton switchFormsButton;
    private AppCompatButton terms_button;
    /**
     * May be null; every forward checks it first.
     */
    private MembershipViewInterface viewInterface ;
    private Context  mContext;

    // helper variables
    private boolean isAnimationInProgress ;
    /**
     * Null until the first showMembershipView; from null, switchFormView gives login.
     */
    private ViewType viewType ;


    public MembershipView(Context context) {
        super(context);
        init(context);
    }

    public MembershipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MembershipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    // custom functions
    private void init(Context context) {
        // The layout is inflated into this view, so the lookups below only work after this call.
        inflate(getContext(), R.layout.partial_membership_view, this);
        this.mContext = context;
        this.closeContainer = this.findViewById(R.id.btn_close_container);
        this.formView = this.findViewById(R.id.formView);
        this.switchFormsButton = this.findViewById(R.id.switchFormsButton);
        this.terms_button = this.findViewById(R.id.terms_button);
        this.closeContainer.setOnClickListener(this);
        this.switchFormsButton.setOnClickListener(this);
        this.terms_button.setOnClickListener(this);

        // This view receives the form view's callbacks and passes each one on to its own
        // interface.
        this.formView.setViewInterface(this);
        // The terms text does not depend on the view type, so it is built once here.
        setTermsButtonText();

    }

    /**
     * Joins the two strings with a space and tints only the first part white64. The span ends at
     * part1's length, so the space and the second part keep the button's own text colour. Example:
     * with a 12-character part1, the span covers indices 0 to 11.
     */
    private void setTermsButtonText() {
        String terms_text_part1 = this.mContext.getResources().getString(R.string.terms_and_condition_text_part1);
        String terms_text_part2 = this.mContext.getResources().getString(R.string.terms_and_condition_text_part2);
        String termsAndCondition = terms_text_part1 + " " + terms_text_part2;
        Spannable spanText = new SpannableString(
                termsAndCondition
        );

        spanText.setSpan(
                new ForegroundColorSpan(this.mContext.getResources().getColor(R.color.white64)),
                0,
                terms_text_part1.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        this.terms_button.setText(spanText, TextView.BufferType.SPANNABLE);
    }

    public void setViewInterface(MembershipViewInterface viewInterface){
        this.viewInterface = viewInterface;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.btn_close_container:
                this.closeMembershipView();
                break;
            case R.id.switchFormsButton:
                this.switchFormView();
                break;
            case R.id.terms_button:
                this.termsButtonTapped();
                break;
            default:  break;
        }

    }

    /**
     * Plays the close sound, then either hands closing to the owner on the anonymous-login path or
     * runs the 500 ms fade-out.
     */
    public void closeMembershipView(){

        SoundsManager.getInstance(this.mContext).playSound(SoundsManager.AppSounds.Sound2);

        // The flag and the disabled close button block a second close while this one is running.
        // They are reset only in the fade animation's end callback. On the anonymous-login path no
        // animation runs, so both stay set until the next showMembershipView completes its fade
        // in. Until then isMemberShipViewVisible returns false.
        this.isAnimationInProgress = true ;
        this.closeContainer.setEnabled(false);
        boolean isAnonymousLoginSource = false;
        if (this.viewInterface != null){
            isAnonymousLoginSource = this.viewInterface.isAnonymousLoginSource();
        }

        if (isAnonymousLoginSource){
            if (this.viewInterface != null){
                this.viewInterface.closeMembershipViewWhenAnonymousLogin();
            }
        }
        else {
            this.animateViewWhenClose();
        }


    }

    /**
     * Returns false during a fade in either direction, so a view that is still appearing or
     * disappearing is not reported as shown.
     */
    public boolean isMemberShipViewVisible(){
        boolean isShow = (this.getVisibility() == View.VISIBLE);
        return  isShow && !this.isAnimationInProgress;

    }

    /**
     * The flag is set and close is disabled before the fade starts, so a close tap cannot begin
     * during the fade-in; the form is set up right after startAnimation, while the fade runs.
     */
    public void showMembershipView(ViewType type)
    {

        this.viewType = type;
        this.isAnimationInProgress = true;
        this.closeContainer.setEnabled(false);
        this.setVisibility(View.VISIBLE);
        this.animateViewWhenLoad();
        this.showSelectedFormView();
    }

    //********** custom functions ********

    //-------- animation -------

    private void animateViewWhenClose(){
        // Fades from opaque to transparent over 500 ms; only when it ends is the view set GONE and
        // the close button and flag released.
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f , 0.0f);
        fadeOut.setDuration(500);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.GONE);
                closeContainer.setEnabled(true);
                isAnimationInProgress = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        this.startAnimation(fadeOut);

    }

    /**
     * The 500 ms fade-in keeps its final state through setFillAfter. Its end callback enables
     * close again and clears the flag, which is what lets isMemberShipViewVisible return true.
     */
    private void animateViewWhenLoad(){

        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);

        fadeIn.setDuration(500);

        fadeIn.setFillAfter(true);
        fadeIn.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationEnd(Animation animation) {
                closeContainer.setEnabled(true);
                isAnimationInProgress = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {
                // Sets the view's own alpha to full, so once the fade reaches 1 the view is fully
                // opaque.
                setAlpha(1);

            }
        });
        this.startAnimation(fadeIn);

    }
    
    /**
     * Flips the type before telling the owner and rebuilding the form: login becomes register, and
     * register or a still-null type becomes login. Rebuilding resets every row, so text typed in
     * the old form is cleared.
     */
    private void switchFormView(){

        this.viewType = (this.viewType == ViewType.login ) ? ViewType.register : ViewType.login;
        if (this.viewInterface != null){
            this.viewInterface.formViewSwitchTapped();
        }

        this.showSelectedFormView();
    }
    /**
     * The switch title and the form follow viewType; the terms button is shown only for register.
     */
    private void showSelectedFormView()
    {

        this.updateSwitchButtonTitle();
        this.formView.setupFormView(this.viewType);

        if (this.viewType == ViewType.login){
            this.terms_button.setVisibility(View.GONE);
        }
        else if (this.viewType == ViewType.register){
            this.terms_button.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The label offers the other form: with login shown it uses the no-account and go-to-register
     * strings, otherwise the has-account and go-to-login strings. As on the terms button, only the
     * first part is tinted white64.
     */
    private void updateSwitchButtonTitle(){

        String text_P1 = (this.viewType == ViewType.login) ?
                this.mContext.getResources().getString(R.string.hasNotAccount) :
                this.mContext.getResources().getString(R.string.hasAccount);
        String text_P2 = (this.viewType == ViewType.login) ?
                this.mContext.getResources().getString(R.string.goToRegister) :
                this.mContext.getResources().getString(R.string.goToLogin);

        String text = text_P1 + " " + text_P2;

        Spannable spanText = new SpannableString(
                text
        );
        spanText.setSpan(
                new ForegroundColorSpan(this.mContext.getResources().getColor(R.color.white64)),
                0,
                text_P1.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        this.switchFormsButton.setText(spanText, TextView.BufferType.SPANNABLE);
    }

    /**
     * Each form view callback from here down is passed through unchanged to the owner, and none
     * reaches it while no interface is set.
     */
    @Override
    public void facebookButtonTapped() {
        if (this.viewInterface != null){
            this.viewInterface.facebookButtonTapped();
        }
    }

    @Override
    public void forgetPasswordButtonTapped() {
        if (this.viewInterface != null){
            this.viewInterface.forgetPasswordButtonTapped();
        }
    }

    @Override
    public void showValidationErrorView(String message) {

       if (this.viewInterface != null){
           this.viewInterface.showValidationErrorView(message);
       }
    }

    @Override
    public void performLogin(String email, String password) {
        if (this.viewInterface != null){
            this.viewInterface.performLogin(email,password);
        }
    }

    @Override
    public void performSignUp(String name, String email, String password) {
        if (this.viewInterface != null){
            this.viewInterface.performSignUp(name,email,password);
        }

    }

    /**
     * Forwards the terms tap to the owner when an interface is set.
     */
    private void termsButtonTapped(){
        if (this.viewInterface != null){
            this.viewInterface.termsButtonTapped();
        }
    }


}
