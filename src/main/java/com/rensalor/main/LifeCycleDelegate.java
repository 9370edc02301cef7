package com.rensalor.main;

/**
 * Told when the whole app goes to the background and when it comes back.
 */
public interface LifeCycleDelegate {
    void onAppBackgrounded();

    void onAppForegrounded();
}
