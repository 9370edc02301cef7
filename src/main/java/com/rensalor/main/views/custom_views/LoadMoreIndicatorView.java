package com.rensalor.main.views.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.rensalor.main.R;

/**
 * Spinner shown under a list while its next page loads; the owner toggles its visibility.
 */
public class LoadMoreIndicatorView extends FrameLayout {

    public LoadMoreIndicatorView(Context context) {
        super(context);
        init();
    }

    public LoadMoreIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_load_more_indicator, this);
    }
}
