/*
 * Runs a three-step subscription wizard: enter a phone number, enter the confirmation code sent to
 * it, then show the final result. The subscription, operator and country arrive as intent extras.
 * Clicks call the TPaySubscriptionsViewModel, and the three observers registered in
 * initializeViewModels react to each LOADING, SUCCESS or ERROR status. A success moves wizardStep
 * forward and calls updateWizardLayout, which redraws the containers, header and buttons. The
 * subscriptionContractId returned by the subscribe call is shared state: verify and resend need
 * it, and it is cleared whenever the wizard returns to the phone step.
 */
package com.rensalor.main.views.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.rensalor.main.R;
import com.rensalor.main.models.data.APITPaySubscriptionItem;
import com.rensalor.main.models.data.APITPaySubsribeResponse;
import com.rensalor.main.models.resources.Resource;
import com.rensalor.main.models.ui.DropdownItemModel;
import com.rensalor.main.utils.CustomTypefaceSpan;
import com.rensalor.main.viewModels.TPaySubscriptionsViewModel;
import com.rensalor.main.views.custom_views.tpay.CustomConfirmationCodeContainer;
import com.squareup.picasso.Picasso;

import okhttp3.ResponseBody;

/**
 * Acts as the single click listener for every tappable view on the screen and routes each one
 * through onClick by view id.
 */
public class TPaySubscriptionActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Exposes three observables, one each for subscribe, verify and resend requests. Each is
	 * observed once in initializeViewModels.
	 */
	private TPaySubscriptionsViewModel subscriptionsViewModel;
	private AppCompatEditText phone_number_EditText = null;
	private AppCompatButton subscribe_button;
	/**
	 * These three selections come from intent extras and stay null if an extra is missing, so
	 * every reader null-checks them first.
	 */
	private DropdownItemModel selectedOperator = null;
	private DropdownItemModel selectedCountry = null;
	private APITPaySubscriptionItem selectedSubscription = null;
	/**
	 * Holds the dialog created on a LOADING status; any later status for the same request
	 * dismisses it, and so does onDestroy.
	 */
	private ProgressDialog loadingDialog;
	private AppCompatTextView terms_and_conditions_text;
	private AppCompatTextView extra_info_text;
	private AppCompatTextView text_header_title;


	//Wizard layout UI elements
	private LinearLayout phoneNumberContainer;
	private LinearLayout confirmationCodeContainer;
	private LinearLayout result_container;
	private AppCompatButton start_meditiation_button;
	private CustomConfirmationCodeContainer confirmationCodeFields;
	private AppCompatTextView resend_code_text;
	private ImageView operatorIcon;
	private AppCompatTextView operatorNameText;
	/**
	 * Current wizard step; it drives container visibility, the header text and icon, and what the
	 * back button does.
	 */
	private TpaySubscriptionSteps wizardStep;
	private AppCompatButton confirmation_button;
	private AppCompatTextView item_product_price;
	private AppCompatTextView item_product_period;
	private AppCompatTextView phone_number_introduction;
	/**
	 * Set only when the subscribe request succeeds; while it is null, verify and resend requests
	 * are not sent.
	 */
	private String subscriptionContractId; //returned by the server, used to confirm subscription
	private RelativeLayout btn_back_container;
	private ImageView image_back_icon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they would return null.
		setContentView(R.layout.activity_tpay_subscription);
		this.terms_and_conditions_text = findViewById(R.id.terms_and_conditions_text);
		this.extra_info_text = findViewById(R.id.extra_info_text);
		this.phoneNumberContainer = findViewById(R.id.phoneNumberContainer);
		this.confirmationCodeContainer = findViewById(R.id.confirmationCodeContainer);
		this.result_container = findViewById(R.id.result_container);
		this.start_meditiation_button = findViewById(R.id.start_meditiation_button);
		this.confirmationCodeFields = findViewById(R.id.confirmationCodeFields);
		this.subscribe_button = findViewById(R.id.subscribe_button);
		this.resend_code_text = findViewById(R.id.resend_code_text);
		this.operatorIcon = findViewById(R.id.operatorIcon);
		this.operatorNameText = findViewById(R.id.operatorNameText);
		this.item_product_price = findViewById(R.id.item_product_price);
		this.item_product_period = findViewById(R.id.item_product_period);
		this.confirmation_button = findViewById(R.id.confirmation_button);
		// errorView is not declared in this class, so the assignment fills an inherited field.
		this.errorView = findViewById(R.id.errorView);
		this.btn_back_container = findViewById(R.id.btn_back_container);
		this.text_header_title = findViewById(R.id.text_header_title);
		this.image_back_icon = findViewById(R.id.image_back_icon);
		this.phone_number_EditText = findViewById(R.id.phone_number_EditText);
		this.phone_number_introduction = findViewById(R.id.phone_number_introduction);
		// The step has to be set before initializeViews, because updateWizardLayout reads it to
		// decide what to show.
		this.wizardStep = TpaySubscriptionSteps.setPhoneNumber;
		//getting data out of the bundle
		Intent i = getIntent();
		// Extras are read before initializeViews so that the header, prices and button states are
		// built from them.
		if (i != null) {
			this.selectedSubscription =
					(APITPaySubscriptionItem) i.getSerializableExtra("tpay_selected_subscription");
			this.selectedOperator =
					(DropdownItemModel) i.getSerializableExtra("tpay_selected_operator");
			this.selectedCountry =
					(DropdownItemModel) i.getSerializableExtra("tpay_selected_country");

		}

		//setting listeners
		this.btn_back_container.setOnClickListener(this);
		this.terms_and_conditions_text.setOnClickListener(this);
		this.confirmation_button.setOnClickListener(this);
		this.subscribe_button.setOnClickListener(this);
		this.resend_code_text.setOnClickListener(this);
		this.start_meditiation_button.setOnClickListener(this);
		initializeViewModels();
		initializeViews();
	}

	private void hideLoadingDialog() {
		if (this.loadingDialog != null) {
			this.loadingDialog.dismiss();
		}
	}

	private void initializeViews() {
		//building the terms and conditions set font and underline to second part
		setupTermsAndConditions();
		//underline the resend code string
		setupResendCodeTextField();
		updateWizardLayout();
		//fill operator and subscription information
		fillOperatorAndSubscriptionInformation();
		//listeners
		this.confirmationCodeFields.setViewInterface(new CustomConfirmationCodeContainer.ConfirmationCodeContainerInterface() {
			@Override
			public void onConfirmationCodeTextChanged() {
				checkSubscribeButtonStatus();
			}
		});
		// Each keystroke in the phone field re-checks whether the confirmation button may be
		// enabled.
		this.phone_number_EditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				checkConfirmationButtonStatus();
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
	}

	/**
	 * Blanks every field first, so any value missing from the selections shows as empty rather
	 * than as the layout default. Example: price "9.99" with symbol "$" and title "Monthly" shows
	 * "9.99 $" followed by " / Monthly".
	 */
	private void fillOperatorAndSubscriptionInformation() {
		//fill TextViews
		this.operatorNameText.setText("");
		this.operatorIcon.setImageDrawable(null);
		this.operatorIcon.setBackground(null);
		this.item_product_price.setText("");
		this.item_product_period.setText("");
		this.phone_number_introduction.setText("");
		if (selectedOperator != null) {
			String image_url = selectedOperator.getFull_image();
			if (image_url != null && !image_url.isEmpty()) {
				// Picasso loads the image asynchronously; fit scales it to the ImageView bounds
				// and centerInside keeps its aspect ratio.
				Picasso.get().load(image_url).fit().centerInside().into(this.operatorIcon);
			}
			this.operatorNameText.setText(selectedOperator.getTitle());
			this.confirmation_button.setText(selectedOperator.getLanding_page_label());
			this.subscribe_button.setText(selectedOperator.getSubscribe_label());
		}
		if (selectedSubscription != null) {
			String price = selectedSubscription.getPrice();
			String price_currency = selectedSubscription.getCurrency().getSymbol();
			this.item_product_price.setText(price + " " + price_currency);
			this.item_product_period.setText(" / " + selectedSubscription.getTitle());
		}

		//initial phone number prefix populating
		if (this.selectedCountry != null) {
			// The prefix is only displayed and is not added to the number sent to the server.
			// Example: country code 44 shows "+44".
			this.phone_number_introduction.setText("+" + selectedCountry.getCountryCode());
		}
	}

	/**
	 * Makes exactly one of the three containers visible for the current step, then refreshes the
	 * header and the confirmation button for every step.
	 */
	private void updateWizardLayout() {
		if (wizardStep == TpaySubscriptionSteps.setPhoneNumber) {
			// Dropping the contract id here means that after going back, a verify or resend can
			// only use a contract from a new subscribe call.
			this.subscriptionContractId = null;
			this.phoneNumberContainer.setVisibility(View.VISIBLE);
			this.confirmationCodeContainer.setVisibility(View.GONE);
			this.result_container.setVisibility(View.GONE);

		} else if (wizardStep == TpaySubscriptionSteps.setConfirmationCode) {
			this.phoneNumberContainer.setVisibility(View.GONE);
			this.confirmationCodeContainer.setVisibility(View.VISIBLE);
			this.result_container.setVisibility(View.GONE);
			checkSubscribeButtonStatus();
			// Clears any code typed earlier so that each visit to this step starts with empty
			// fields.
			this.confirmationCodeFields.resetData();

		} else if (wizardStep == TpaySubscriptionSteps.finalResult) {
			// Removes focus from the code fields as they are hidden for the result screen.
			this.confirmationCodeFields.clearFocus();
			this.phoneNumberContainer.setVisibility(View.GONE);
			this.confirmationCodeContainer.setVisibility(View.GONE);
			this.result_container.setVisibility(View.VISIBLE);
		}

		//header and extra info text
		updateHeaderAndExtraInfoData();
		//button states
		checkConfirmationButtonStatus();
	}

	/**
	 * Picks the header and the extra info text for the current step. The first two steps show the
	 * subscription disclaimer. The final step replaces it with an operator-specific message.
	 */
	private void updateHeaderAndExtraInfoData() {
		//header text view needs to change dynamically depending on wizard step
		String headerTitle = "";
		String operatorTitle = "";
		String shortCode = "";
		String keyword = "";
		String disclaimer = "";
		if (this.selectedOperator != null) {
			operatorTitle = this.selectedOperator.getTitle();
			shortCode = this.selectedOperator.getShort_code();
			keyword = this.selectedOperator.getKeyword();
		}
		if (this.selectedSubscription != null) {
			disclaimer = this.selectedSubscription.getDisclaimer();
		}

		if (wizardStep == TpaySubscriptionSteps.setPhoneNumber) {
			headerTitle = getResources().getString(R.string.tpay_operator_selection_activity_title);
			this.image_back_icon.setImageResource(R.drawable.back_icon_black);

		} else if (wizardStep == TpaySubscriptionSteps.setConfirmationCode) {
			headerTitle = getResources().getString(R.string.tpay_verfication_activity_title);
			this.image_back_icon.setImageResource(R.drawable.back_icon_black);

		} else if (wizardStep == TpaySubscriptionSteps.finalResult) {
			// A null or empty short code uses the plain final-step string. Otherwise the operator
			// title, keyword and short code are formatted into the message in that order.
			if (shortCode == null || shortCode.isEmpty()) {
				disclaimer = getResources().getString(R.string.tpay_extra_info_final_step_no_short_code);
			} else {
				disclaimer = getResources().getString(R.string.tpay_extra_info_final_step, operatorTitle, keyword, shortCode);
			}
			// The dismiss icon reflects that back on this step closes the screen with RESULT_OK
			// instead of returning to an earlier step.
			this.image_back_icon.setImageResource(R.drawable.dismiss_icon_black);
		}
		this.text_header_title.setText(headerTitle);
		this.extra_info_text.setText(disclaimer);
	}

	private void initializeViewModels() {
		// The view model comes from ViewModelProviders scoped to this activity. The observers are
		// bound to its lifecycle, so updates reach these handlers only while the activity is
		// active.
		this.subscriptionsViewModel = ViewModelProviders.of(this).get(TPaySubscriptionsViewModel.class);
		this.subscriptionsViewModel.getTPaySubscribeObservable().observe(this, new Observer<Resource<APITPaySubsribeResponse>>() {
			@Override
			public void onChanged(Resource<APITPaySubsribeResponse> resource_apiTPaySubsribeResponse) {
				processTpaySubscribeResponseStatusChange(resource_apiTPaySubsribeResponse);
			}
		});
		this.subscriptionsViewModel.getTPayVerifySubscribeObservable().observe(this, new Observer<Resource<ResponseBody>>() {
			@Override
			public void onChanged(Resource<ResponseBody> resource_responseBody) {
				processTpayVerifySubscribeResponseStatusChange(resource_responseBody);
			}
		});
		this.subscriptionsViewModel.getTpayResendCodeObservable().observe(this, new Observer<Resource<ResponseBody>>() {
			@Override
			public void onChanged(Resource<ResponseBody> resource_responseBody) {
				processTpayResendCodeResponseStatusChange(resource_responseBody);
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Ids not listed fall through without any action.
		switch (view.getId()) {
			case R.id.confirmation_button:
				sendConfirmationButtonTapped();
				break;
			case R.id.subscribe_button:
				subscribeButtonTapped();
				break;
			case R.id.start_meditiation_button:
				startMeditiationButtonTapped();
				break;
			case R.id.resend_code_text:
				resendVerificationCodeButtonTapped();
				break;
			case R.id.terms_and_conditions_text:
				openTermsAndCondition();
				break;
			case R.id.btn_back_container:
				backButtonTapped();
				break;
		}
	}

	@Override
	public void onDestroy() {
		// A dialog still showing goes with the screen.
		hideLoadingDialog();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The system back key follows the same step rules as the header back button.
		backButtonTapped();
	}

	/**
	 * Back cancels from the first step, moves from the code step to the phone step, and finishes
	 * with success from the result step.
	 */
	private void backButtonTapped() {
		if (this.wizardStep == TpaySubscriptionSteps.setPhoneNumber) {
			setResult(RESULT_CANCELED, null);
			TPaySubscriptionActivity.this.finish();
		} else if (this.wizardStep == TpaySubscriptionSteps.setConfirmationCode) {
			// updateWizardLayout will also clear the contract id and show the phone container
			// again.
			this.wizardStep = TpaySubscriptionSteps.setPhoneNumber;
			updateWizardLayout();
		} else if (this.wizardStep == TpaySubscriptionSteps.finalResult) {
			// Once the final step is reached, leaving by back still reports RESULT_OK to the
			// caller.
			closeActivityWithResult();
		}
	}

	private void closeActivityWithResult() {
		setResult(RESULT_OK, null);
		TPaySubscriptionActivity.this.finish();
	}

	private void startMeditiationButtonTapped() {
		closeActivityWithResult();
	}

	/**
	 * A phone number that fails validation only shows an error. A subscription without an id sends
	 * nothing and shows nothing.
	 */
	private void sendConfirmationButtonTapped() {
		if (isValidPhoneNumber()) {
			String phoneNumber = getPhoneNumber();
			if (this.selectedSubscription != null && this.selectedSubscription.getId() != null) {
				//send information to server
				this.subscriptionsViewModel.subscribeToTpay(this.selectedSubscription.getId(), phoneNumber);
			}
		} else {
			showErrorMessage(getResources().getString(R.string.invalid_phone_number_error_message), true);
		}
	}

	private void subscribeButtonTapped() {
		// Whether the code is complete is decided by CustomConfirmationCodeContainer; an invalid
		// code only shows an error.
		if (confirmationCodeFields.isValidConfirmationCode()) {
			String confirmationCode = confirmationCodeFields.getConfirmationCode();
			// Without a contract id from a successful subscribe, no verification request is sent.
			if (this.subscriptionContractId != null) {
				//verify the code you entered is good
				this.subscriptionsViewModel.verifyTpaySubscription(this.subscriptionContractId, confirmationCode);
			}
		} else {
			showErrorMessage(getResources().getString(R.string.invalid_confirmation_code_error_message), true);
		}
	}

	private void resendVerificationCodeButtonTapped() {
		if (this.subscriptionContractId != null) {
			// The old digits are cleared before a new code is requested, so a stale code cannot be
			// submitted.
			confirmationCodeFields.resetData();
			//request a new confirmation code
			this.subscriptionsViewModel.resendTpayCode(this.subscriptionContractId);
		}
	}

	/**
	 * Clears any shown error on every status. LOADING opens a non-cancelable dialog; any other
	 * status closes it. SUCCESS stores the contract id and moves to the code step, and ERROR shows
	 * the server message.
	 */
	private void processTpaySubscribeResponseStatusChange(Resource<APITPaySubsribeResponse> resource) {
		hideErrorView(true);
		if (resource != null) {
			if (resource.status == Resource.Status.LOADING) {
				this.loadingDialog = createProgressDialog(getResources().getString(R.string.dialog_waiting));
			} else {
				hideLoadingDialog();
				if (resource.status == Resource.Status.SUCCESS) {
					//the submission was successfull
					this.subscriptionContractId = resource.data.getSubscriptionContractId();
					this.wizardStep = TpaySubscriptionSteps.setConfirmationCode;
					updateWizardLayout();
				} else if (resource.status == Resource.Status.ERROR) {
					showErrorMessage(resource.message, true);
				}
			}
		}
	}

	/**
	 * Follows the same status flow as the subscribe handler, but a success moves straight to the
	 * final result step.
	 */
	private void processTpayVerifySubscribeResponseStatusChange(Resource<ResponseBody> resource) {
		hideErrorView(true);
		if (resource != null) {
			if (resource.status == Resource.Status.LOADING) {
				this.loadingDialog = createProgressDialog(getResources().getString(R.string.dialog_waiting));
			} else {
				hideLoadingDialog();
				if (resource.status == Resource.Status.SUCCESS) {
					//the submission was successfull
					this.wizardStep = TpaySubscriptionSteps.finalResult;
					updateWizardLayout();
				} else if (resource.status == Resource.Status.ERROR) {
					showErrorMessage(resource.message, true);
				}
			}
		}
	}

	/**
	 * A successful resend only shows a toast; the wizard stays on the code step.
	 */
	private void processTpayResendCodeResponseStatusChange(Resource<ResponseBody> resource) {
		hideErrorView(true);
		if (resource != null) {
			if (resource.status == Resource.Status.LOADING) {
				this.loadingDialog = createProgressDialog(getResources().getString(R.string.dialog_waiting));
			} else {
				hideLoadingDialog();
				if (resource.status == Resource.Status.SUCCESS) {
					Toast.makeText(TPaySubscriptionActivity.this, getResources().getString(R.string.tpay_successfully_send_confirmation_code), Toast.LENGTH_LONG).show();
				} else if (resource.status == Resource.Status.ERROR) {
					showErrorMessage(resource.message, true);
				}
			}
		}
	}

	/**
	 * Does nothing unless the operator has a non-empty terms URL. If no installed app handles
	 * ACTION_VIEW, startActivity throws ActivityNotFoundException and the user sees a toast
	 * instead.
	 */
	private void openTermsAndCondition() {
		if (this.selectedOperator != null && this.selectedOperator.getTerms_url() != null &&
				!this.selectedOperator.getTerms_url().isEmpty()) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(this.selectedOperator.getTerms_url()));
				startActivity(intent);
			} catch (ActivityNotFoundException activityNotFound) {
				Toast.makeText(TPaySubscriptionActivity.this, "No application can handle this request. Please install a web browser", Toast.LENGTH_LONG).show();
				activityNotFound.printStackTrace();
			}
		}
	}

	private void setupResendCodeTextField() {
		String resend_code_title = getResources().getString(R.string.tpay_send_code_again_button_title);
		Spannable TC_over_span = new SpannableString(resend_code_title);
		// The underline spans the whole string, from index 0 to its length.
		TC_over_span.setSpan(new UnderlineSpan(), 0, resend_code_title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		resend_code_text.setText(TC_over_span, TextView.BufferType.SPANNABLE);
	}

	/**
	 * Builds "part1 part2" with the regular font on part1, and the semibold font plus underline on
	 * part2. Example: a part1 of length 10 and a part2 of length 5 give regular on 0 to 10 and
	 * bold on 11 to 16, skipping the joining space.
	 */
	private void setupTermsAndConditions() {
		String t_and_c_unbolded = getResources().getString(R.string.tpay_terms_title_1);
		String t_and_c_bolded = getResources().getString(R.string.tpay_terms_title_2);
		String terms_and_conditions = t_and_c_unbolded + " " + t_and_c_bolded;
		Spannable TC_over_span = new SpannableString(terms_and_conditions);

		TypedValue typedValue = new TypedValue();
		Resources.Theme theme = getTheme();
		// Each call resolves a theme attribute to a font resource id. The same TypedValue is
		// reused, so the first font must be loaded before the second call overwrites it.
		theme.resolveAttribute(R.attr.kohinoorRegular, typedValue, true);
		Typeface regular_font = ResourcesCompat.getFont(this, typedValue.resourceId);
		theme.resolveAttribute(R.attr.kohinoorSemiBold, typedValue, true);
		Typeface bold_font = ResourcesCompat.getFont(this, typedValue.resourceId);
		TC_over_span.setSpan(new CustomTypefaceSpan("", regular_font), 0, t_and_c_unbolded.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		TC_over_span.setSpan(new CustomTypefaceSpan("", bold_font), t_and_c_unbolded.length() + 1, terms_and_conditions.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		TC_over_span.setSpan(new UnderlineSpan(), t_and_c_unbolded.length() + 1, terms_and_conditions.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		terms_and_conditions_text.setText(TC_over_span, TextView.BufferType.SPANNABLE);
	}

	/**
	 * The button is enabled only when an operator and a subscription are present and the phone
	 * number passes isValidPhoneNumber.
	 */
	private void checkConfirmationButtonStatus() {
		boolean validPhoneNumber = isValidPhoneNumber();
		boolean enable = (this.selectedOperator != null) && (this.selectedSubscription != null) &&
				validPhoneNumber;
		this.confirmation_button.setEnabled(enable);
	}

	private void checkSubscribeButtonStatus() {
		boolean enable = confirmationCodeFields.isValidConfirmationCode();
		this.subscribe_button.setEnabled(enable);
	}

	/**
	 * The only rule is a trimmed length of at least 8 characters. Example: " 1234567 " trims to
	 * "1234567", which has length 7 and is rejected.
	 */
	private boolean isValidPhoneNumber() {
		String phone_number = getPhoneNumber();
		if (phone_number != null && !phone_number.isEmpty() &&
				phone_number.length() >= 8) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Surrounding whitespace is removed before validation and before the number is sent. Null is
	 * returned only when the field has no Editable.
	 */
	private String getPhoneNumber() {
		Editable phoneNumberText = this.phone_number_EditText.getText();
		if (phoneNumberText != null) {
			String phoneNumber = phoneNumberText.toString();
			phoneNumber = phoneNumber.trim();
			return phoneNumber;
		} else {
			return null;
		}
	}

	/**
	 * Shows an indeterminate dialog that the user cannot dismiss, so it stays until a non-LOADING
	 * status arrives or the activity is destroyed.
	 */
	private ProgressDialog createProgressDialog(String message) {
		ProgressDialog progressDialog = ProgressDialog.show(this, null,
				message, true);
		//show dialog left-aligned
		((TextView) progressDialog.findViewById(android.R.id.message)).
				setGravity(Gravity.START);
		progressDialog.setCancelable(false);
		progressDialog.show();
		return progressDialog;
	}

	/**
	 * The steps run in declaration order. They move forward only on server success, and move back
	 * only through backButtonTapped from the code step.
	 */
	enum TpaySubscriptionSteps {
		setPhoneNumber,
		setConfirmationCode,
		finalResult
	}
}
