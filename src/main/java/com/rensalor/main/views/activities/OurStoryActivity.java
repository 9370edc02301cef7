/*
 * Shows the story layout, sends an opening event to TrackingManager when the screen is created,
 * and closes when its close button is tapped.
 */
package com.rensalor.main.views.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.rensalor.main.R;
import com.rensalor.main.helpers.tracking.TrackingManager;

/**
 * The "our story" page opened from More: the story text and a close button.
 */
public class OurStoryActivity extends BaseActivity implements View.OnClickListener {

    private AppCompatButton btn_close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_our_story);

        btn_close = findViewById(R.id.btn_close);
        btn_close.setOnClickListener(this);

        // Sent from onCreate, so each new instance of the screen, a recreated one included, sends
        // it again.
        TrackingManager.getSharedInstance(this).sendOpenOurStoryEvent();
    }

    @Override
    public void onClick(View v) {
        // The id check keeps any other view sharing this listener from closing the screen.
        if (v.getId() == R.id.btn_close) {
            finish();
        }
    }
}
