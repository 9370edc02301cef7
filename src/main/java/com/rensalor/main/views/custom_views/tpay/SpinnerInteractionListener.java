/*
 * Separates spinner selections made by touch from those made in code, using one flag shared by its
 * touch and selection callbacks. A touch sets the flag, and the next onItemSelected forwards that
 * selection to the SpinnerInteractionInterface and clears the flag.
 */
package com.rensalor.main.views.custom_views.tpay;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

class SpinnerInteractionListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {

    /**
     * Stays true after a touch until the next onItemSelected call consumes it.
     */
    private boolean userSelect = false;

    private SpinnerInteractionInterface spinnerInteractionInterface;

    public SpinnerInteractionListener(SpinnerInteractionInterface spinnerInteractionInterface){
        this.spinnerInteractionInterface = spinnerInteractionInterface;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        userSelect = true;
        // Returning false leaves the touch to the spinner, so it still handles the touch itself.
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Only selections that follow a touch are forwarded
        if (userSelect) {
            spinnerInteractionInterface.onSPinnerItemSelect(parent, view, pos, id);
            // Cleared after forwarding, so a later selection made in code is not reported as a
            // user choice.
            userSelect = false;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    public interface SpinnerInteractionInterface{
        void onSPinnerItemSelect(AdapterView<?> parent, View view, int pos, long id);
    }
}
