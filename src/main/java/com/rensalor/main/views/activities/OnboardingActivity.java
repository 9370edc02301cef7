package com.rensalor.main.views.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.rensalor.main.R;

/**
 * Introduction shown on the first open. WelcomeActivity and MainActivity start it and set the
 * opened flag themselves; its button closes it.
 */
public class OnboardingActivity extends BaseActivity implements View.OnClickListener {

    private AppCompatButton btn_start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        btn_start = findViewById(R.id.btn_start);
        btn_start.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_start) {
            finish();
            // It opened from the bottom over a held screen, so it leaves the same way.
            overridePendingTransition(R.anim.hold, R.anim.exit_to_bottom);
        }
    }
}
