/*
 * Displays either the privacy policy or the terms and conditions, chosen by a type extra, with the
 * back icon chosen by a source extra. onCreate reads both extras, sets the icon, sends one
 * tracking event for the type and schedules loadPrivacyData half a second later. That method sets
 * the header and renders a raw HTML resource read through readTextFile. Leaving goes through
 * finishActivity, and the overridden finish adds the exit_to_bottom transition when opened from
 * the welcome screen.
 */
package com.rensalor.main.views.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.rensalor.main.R;
import com.rensalor.main.helpers.SoundsManager;
import com.rensalor.main.helpers.tracking.TrackingManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PrivacyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both keys are read in onCreate, and their values must be serialized constants of the
     * matching enum below.
     */
    public static String PRIVACY_VIEW_SOURCE_INTENT_KEY = "SOURCE";
    public static String PRIVACY_VIEW_TYPE_INTENT_KEY = "TYPE";


    // Enums
    public enum PrivacyViewSource {
        fromMore,
        fromWelcome
    }

    public enum PrivacyViewType {
        privacyPolicy,
        termsAndCondition
    }


    // MARK - Properties

    // Views
    private RelativeLayout btn_back_container;
    private RoundedImageView image_back_icon;
    private AppCompatTextView text_privacy_policy_1;      // Used to display the policy text

    private AppCompatTextView text_header_title;

    // View source
    private PrivacyViewSource viewSource;
    /**
     * This default survives only when getIntent returns null; otherwise the TYPE extra replaces
     * it.
     */
    private PrivacyViewType viewType = PrivacyViewType.privacyPolicy;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        // Assign views
        btn_back_container = findViewById(R.id.btn_back_container);
        image_back_icon = findViewById(R.id.image_back_icon);
        text_privacy_policy_1 = findViewById(R.id.text_privacy_policy_1);
        text_header_title = findViewById(R.id.text_header_title);

        Intent intent = getIntent();
        if (intent != null) {
            viewSource = (PrivacyViewSource) intent.getSerializableExtra(PRIVACY_VIEW_SOURCE_INTENT_KEY);
            viewType = (PrivacyViewType) intent.getSerializableExtra(PRIVACY_VIEW_TYPE_INTENT_KEY);
        }

        // Customize view according to the view source
        image_back_icon.setImageResource(R.drawable.back_icon);
        // The back icon is set first and swapped for the dismiss icon only for the welcome source,
        // which is the same case finish gives its bottom exit transition.
        if (viewSource == PrivacyViewSource.fromWelcome) {
            image_back_icon.setImageResource(R.drawable.dismiss_icon);
        }

        // Add listener
        btn_back_container.setOnClickListener(this);

        // Load privacy data
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // The Handler is created on the main thread in onCreate, so this runs there 500 ms
                // later and the header and text stay as the layout set them until then.
                loadPrivacyData();
            }
        }, 500);

        // Sent right away, not after the delayed load, so the event is recorded even if the screen
        // closes within the 500 ms.
        sendOpenViewEvent();
    }

    private void sendOpenViewEvent(){
        // Exactly one tracking call is made per type: privacy policy or terms of use.
        switch (viewType){
            case privacyPolicy:

                TrackingManager.getSharedInstance(this).sendOpenPrivacyPolicyEvent();


                break;

            case termsAndCondition:
                TrackingManager.getSharedInstance(this).sendOpenTermsOfUseEvent();
                break;
        }
    }


    /**
     * The header title is set here rather than in onCreate; a type other than the two handled
     * leaves both header and body unchanged.
     */
    private void loadPrivacyData() {

        // Load Data
        if (viewType == PrivacyViewType.privacyPolicy){
            text_header_title.setText(getResources().getString(R.string.privacy_activity_title));

            // The raw file is parsed as HTML, and Html.fromHtml treats plain newlines as
            // whitespace, so the "\n" added by readTextFile does not create line breaks; layout
            // comes from the markup.
            String privacyPolicy = readTextFile(getResources().openRawResource(R.raw.privacy_policy));
            // Policy 1
            text_privacy_policy_1.setText(Html.fromHtml(privacyPolicy));
        }
        else if (viewType == PrivacyViewType.termsAndCondition){

            text_header_title.setText(getResources().getString(R.string.terms_activity_title));

            String termsAndConditions = readTextFile(getResources().openRawResource(R.raw.terms_and_conditions));
            // Policy 1
            text_privacy_policy_1.setText(Html.fromHtml(termsAndConditions));

        }

    }

    /**
     * readLine() drops line breaks, so each line is joined back with "\n" and "a\nb" stays two
     * words. Any IOException discards partial text and returns "".
     */
    private String readTextFile(InputStream inputStream) {

        String text = "";

        try {
            // InputStreamReader without a charset decodes the raw bytes with the platform default
            // charset.
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(inputStream));

            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append("\n");
            }

            text = builder.toString();

            reader.close();
            inputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return text;
    }


    // MARK: - Configuration Changes
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // MARK: - View Controllers
    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    // MARK: - View Listeners

    public void onClick(View V) {

        // Only the back container is registered with this listener in onCreate; any other id is
        // ignored.
        switch (V.getId()) {
            case R.id.btn_back_container:
                finishActivity();
                break;

            default:
                break;
        }

    }


    // Animations on leaving
    @Override
    public void finish() {
        // super.finish runs first, then overridePendingTransition sets hold for the screen
        // underneath and exit_to_bottom for this one, only for the welcome source. The sound below
        // plays on every finish, whatever the source.
        super.finish();

        if (viewSource == PrivacyViewSource.fromWelcome) {
            overridePendingTransition(R.anim.hold, R.anim.exit_to_bottom);

        }


        // Play sound
        SoundsManager.getInstance(this).playSound(SoundsManager.AppSounds.Sound1);
    }

    private void finishActivity() {

        // finishAfterTransition exists from API 21 and runs any exit transition before finishing;
        // older versions call finish directly. Both paths end in the overridden finish above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();

        } else {
            finish();

        }
    }
}
