/*
 * Lets the user pick a country, then a mobile operator, then a subscription type, and hands the
 * three choices to TPaySubscriptionActivity. onCreate attaches a LiveData observer and then asks
 * the view model for the country list, passing the SIM operator details. Each successful response
 * rebuilds the cascade populateCountriesData → populateOperatorsData → populateSubsriptionData,
 * and each of these reads the shared selectedCountryId and selectedOperatorId. The continue button
 * is re-evaluated after every selection change, and a successful result from the launched activity
 * is passed back to this activity's caller.
 */
package com.rensalor.main.views.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.rensalor.main.R;
import com.rensalor.main.enums.TPayDropdownType;
import com.rensalor.main.models.data.APITPayCountryItem;
import com.rensalor.main.models.data.APITPayOperatorItem;
import com.rensalor.main.models.data.APITPaySubscriptionItem;
import com.rensalor.main.models.resources.Resource;
import com.rensalor.main.models.ui.DropdownItemModel;
import com.rensalor.main.utils.CustomTypefaceSpan;
import com.rensalor.main.viewModels.TPaySubscriptionsViewModel;
import com.rensalor.main.views.custom_views.tpay.CustomDropdownField;
import com.rensalor.main.views.custom_views.tpay.CustomTPayOptionsContainer;

import java.util.ArrayList;
import java.util.List;

public class SelectOperatorActivity extends BaseActivity implements View.OnClickListener, CustomDropdownField.CustomDropdownFieldInterface, CustomTPayOptionsContainer.CustomTPayOptionsContainerInterface {

    private AppCompatButton continue_button;
    private AppCompatTextView terms_and_conditions_text;
    private CustomDropdownField operatorList, countriesList;
    private CustomTPayOptionsContainer subscriptionTypeContainer;
    /**
     * Selection state shared by the populate methods. It holds ids as given by the dropdown items
     * and is matched case-insensitively against the loaded data.
     */
    private String selectedCountryId = null;
    private String selectedOperatorId = null;
    private TPaySubscriptionsViewModel subscriptionsViewModel;
    /**
     * Last successful response; getCountryOperator searches it for the operators and subscriptions
     * to show.
     */
    private List<APITPayCountryItem> tpayItems;
    private ProgressBar loadingProgressBar;
    /**
     * Request code for startActivityForResult; onActivityResult acts only on results carrying this
     * code.
     */
    private int LAUNCH_TPAY_SUB_ACTIVITY = 987;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_operator);
        terms_and_conditions_text = findViewById(R.id.terms_and_conditions_text);
        continue_button = findViewById(R.id.continue_button);
        subscriptionTypeContainer = findViewById(R.id.subscriptionTypeContainer);
        operatorList = findViewById(R.id.operatorList);
        countriesList = findViewById(R.id.countriesList);
        loadingProgressBar = findViewById(R.id.progress_loading);
        errorView = findViewById(R.id.errorView);
        RelativeLayout btn_back = findViewById(R.id.btn_back_container);
        selectedCountryId = null;
        selectedOperatorId = null;
        tpayItems = new ArrayList<>();
        btn_back.setOnClickListener(this);
        terms_and_conditions_text.setOnClickListener(this);
        continue_button.setOnClickListener(this);
        // The view model must exist before fetchTpaySubscriptionsTypes calls it, so this call
        // comes first.
        initializeViewModels();
        initializeViews();
        fetchTpaySubscriptionsTypes();
    }

    private void initializeViewModels() {
        subscriptionsViewModel = ViewModelProviders.of(this).get(TPaySubscriptionsViewModel.class);
        // The observer is bound to this activity's lifecycle, so responses arrive only while the
        // activity is started.
        subscriptionsViewModel.getTPaySubscriptionsObservable().observe(this, new Observer<Resource<List<APITPayCountryItem>>>() {
            @Override
            public void onChanged(Resource<List<APITPayCountryItem>> listResource) {
                processSubscriptionResponseStatusChange(listResource);
            }
        });
    }

    private void hideProgressBar() {
        loadingProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back_container:
                finish();
                break;
            case R.id.continue_button:
                continueButtonTapped();
                break;
            case R.id.terms_and_conditions_text:
                openTermsAndCondition();
                break;
        }
    }

    @Override
    public void onSelectDropDownItem(TPayDropdownType dropdownType, String itemId) {
        // Picking a country invalidates the operator and the subscriptions. The operator id is
        // cleared so that populateOperatorsData picks the new country's default operator, or its
        // first one, instead of keeping an id from another country.
        if (dropdownType == TPayDropdownType.Country) {
            selectedCountryId = itemId;
            selectedOperatorId = null;
            subscriptionTypeContainer.setupTPayOptionsList(null);
            operatorList.updateItemsList(null, null);
            populateOperatorsData();
            checkContinueButtonStatus();
        } else if (dropdownType == TPayDropdownType.Operator) {
            selectedOperatorId = itemId;
            subscriptionTypeContainer.setupTPayOptionsList(null);
            populateSubsriptionData();
            checkContinueButtonStatus();
        }
    }

    private void openTermsAndCondition() {
        // The terms link comes from the selected operator, so nothing opens until an operator with
        // a non-empty terms URL is chosen.
        DropdownItemModel selectedOperator = operatorList.getSelectedItem(selectedOperatorId);
        if (selectedOperator != null && selectedOperator.getTerms_url() != null && !selectedOperator.getTerms_url().isEmpty()) {
            try {
                Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedOperator.getTerms_url()));
                startActivity(browseIntent);
            } catch (ActivityNotFoundException e) {
                // Thrown when no installed app handles ACTION_VIEW for the URL.
                Toast.makeText(this, "No application can handle this request. Please install a web browser", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }

    private void setupTermsAndConditions() {
        String firstLabel = getResources().getString(R.string.tpay_terms_title_1);
        String secondLabel = getResources().getString(R.string.tpay_terms_title_2);
        // The two labels are joined by one space. For example, if the first label has 4
        // characters, the regular font covers indices 0–4, index 4 is the space and gets no span,
        // and the bold underlined span runs from 5 to the end.
        String fullText = firstLabel + " " + secondLabel;
        Spannable spannable = new SpannableString(fullText);
        TypedValue outValue = new TypedValue();
        Resources.Theme theme = getTheme();
        theme.resolveAttribute(R.attr.kohinoorRegular, outValue, true);
        Typeface regularFont = ResourcesCompat.getFont(this, outValue.resourceId);
        // outValue is reused and overwritten here, so the regular font has to be loaded from it
        // before this second resolve.
        theme.resolveAttribute(R.attr.kohinoorSemiBold, outValue, true);
        Typeface boldFont = ResourcesCompat.getFont(this, outValue.resourceId);
        spannable.setSpan(new CustomTypefaceSpan("", regularFont), 0, firstLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new CustomTypefaceSpan("", boldFont), firstLabel.length() + 1, fullText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new UnderlineSpan(), firstLabel.length() + 1, fullText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        terms_and_conditions_text.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    private void initializeViews() {
        String promptCountry = getResources().getString(R.string.tpay_choose_country);
        String promptOperator = getResources().getString(R.string.tpay_choose_service_provider);
        countriesList.initView(promptCountry, this, TPayDropdownType.Country);
        operatorList.initView(promptOperator, this, TPayDropdownType.Operator);
        subscriptionTypeContainer.setViewInterface(this);
        // The button starts disabled; checkContinueButtonStatus enables it once all three choices
        // exist.
        continue_button.setEnabled(false);
        setupTermsAndConditions();
    }

    private void continueButtonTapped() {
        APITPaySubscriptionItem selectedSubscriptionModel = subscriptionTypeContainer.getSelectedTpaySubscription();
        DropdownItemModel selectedOperator = operatorList.getSelectedItem(selectedOperatorId);
        DropdownItemModel selectedCountry = countriesList.getSelectedItem(selectedCountryId);
        // The extra keys below are what TPaySubscriptionActivity reads. Nothing is launched unless
        // country, operator and subscription all resolve to items.
        if (selectedSubscriptionModel != null && selectedOperator != null && selectedCountry != null) {
            Intent intent = new Intent(this, TPaySubscriptionActivity.class);
            intent.putExtra("tpay_selected_subscription", selectedSubscriptionModel);
            intent.putExtra("tpay_selected_operator", selectedOperator);
            intent.putExtra("tpay_selected_country", selectedCountry);
            startActivityForResult(intent, LAUNCH_TPAY_SUB_ACTIVITY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful subscription closes this screen and reports RESULT_OK upward. Any
        // other result leaves the user here to choose again.
        if (requestCode == LAUNCH_TPAY_SUB_ACTIVITY && resultCode == RESULT_OK) {
            setResult(RESULT_OK, null);
            finish();
        }
    }

    private void checkContinueButtonStatus() {
        // All three must be set. A country with no operators leaves selectedOperatorId null and
        // keeps the button disabled.
        boolean status = selectedCountryId != null && selectedOperatorId != null && subscriptionTypeContainer.getSelectedTpaySubscription() != null;
        continue_button.setEnabled(status);
    }

    private void fetchTpaySubscriptionsTypes() {
        // getSimOperator gives the numeric MCC+MNC code and getSimOperatorName the carrier name.
        // Both stay null when the telephony service is unavailable, and the view model receives
        // them as they are.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String simOperatorName = null, simOperator = null;
        if (telephonyManager != null) {
            simOperatorName = telephonyManager.getSimOperatorName();
            simOperator = telephonyManager.getSimOperator();
        }
        subscriptionsViewModel.fetchTPaySubcriptions(simOperatorName, simOperator);
    }

    private void processSubscriptionResponseStatusChange(Resource<List<APITPayCountryItem>> resource) {
        // Every emission first clears any earlier error, so a reload after a failure removes the
        // stale error view.
        hideErrorView(true);
        if (resource != null) {
            // LOADING only shows the spinner. Button state and lists are left untouched until a
            // final status arrives.
            if (resource.status == Resource.Status.LOADING) {
                loadingProgressBar.setVisibility(View.VISIBLE);
            } else {
                hideProgressBar();
                if (resource.status == Resource.Status.SUCCESS) {
                    // A success replaces the whole cached list. Null data leaves it empty, which
                    // yields empty dropdowns.
                    tpayItems.clear();
                    if (resource.data != null) {
                        tpayItems.addAll(resource.data);
                    }
                    populateCountriesData();
                } else if (resource.status == Resource.Status.ERROR) {
                    showErrorMessage(resource.message, true);
                }
                checkContinueButtonStatus();
            }
        }
    }

    private ArrayList<APITPayOperatorItem> getCountryOperator(String countryId) {
        ArrayList<APITPayOperatorItem> operatorItems = new ArrayList<>();
        for (APITPayCountryItem country : tpayItems) {
            // A null countryId never matches, because equalsIgnoreCase(null) is false, so the
            // result is an empty list.
            if (country.getId().equalsIgnoreCase(countryId)) {
                operatorItems.addAll(country.getOperators());
            }
        }
        return operatorItems;
    }

    private void populateCountriesData() {
        ArrayList<DropdownItemModel> countries = new ArrayList<>();
        for (APITPayCountryItem item : tpayItems) {
            countries.add(new DropdownItemModel(item));
            // A country flagged default overrides any earlier selection. If several are flagged,
            // the last one in the list wins. For example, with [A, B(default)] the selection
            // becomes B; with [A, B] and no prior selection it falls back to A below.
            if (item.getIs_default() != null && item.getIs_default() ) {
                selectedCountryId = item.getId();
            }
        }
        if (selectedCountryId == null && !countries.isEmpty()) {
            selectedCountryId = countries.get(0).getId();
        }
        countriesList.updateItemsList(countries, selectedCountryId);
        // Continues the cascade so the operator list and subscription options match the chosen
        // country.
        populateOperatorsData();
    }

    private void populateOperatorsData() {
        ArrayList<APITPayOperatorItem> operatorItems = getCountryOperator(selectedCountryId);
        ArrayList<DropdownItemModel> operators = new ArrayList<>();
        for (APITPayOperatorItem item : operatorItems) {
            operators.add(new DropdownItemModel(item));
            // Uses the same default-then-first rule as countries. A previous selectedOperatorId
            // survives unless a default is flagged here or it was cleared beforehand.
            if (item.getIs_default() != null && item.getIs_default()) {
                selectedOperatorId = item.getId();
            }
        }
        if (selectedOperatorId == null && !operators.isEmpty()) {
            selectedOperatorId = operators.get(0).getId();
        }
        operatorList.updateItemsList(operators, selectedOperatorId);
        // Rebuilds the subscription options for the operator just selected.
        populateSubsriptionData();
    }

    private void populateSubsriptionData() {
        // Walks the selected country's operators and collects the subscription types of the one
        // whose id matches selectedOperatorId. No match gives an empty options list.
        ArrayList<APITPayOperatorItem> operatorItems = getCountryOperator(selectedCountryId);
        ArrayList<APITPaySubscriptionItem> subscriptionItems = new ArrayList<>();
        for (APITPayOperatorItem item : operatorItems) {
            if (item.getId().equalsIgnoreCase(selectedOperatorId)) {
                subscriptionItems.addAll(item.getSubscriptionTypes());
            }
        }
        subscriptionTypeContainer.setupTPayOptionsList(subscriptionItems);
    }

    @Override
    public void onSelectSubscriptionOption() {
        // Called by the options container when the user picks a subscription, which is the last
        // requirement for enabling continue.
        checkContinueButtonStatus();
    }
}
