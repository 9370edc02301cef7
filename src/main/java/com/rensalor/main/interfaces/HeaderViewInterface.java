/*
 * Callbacks through which a header view reports taps on its three buttons.
 */
package com.rensalor.main.interfaces;

public interface HeaderViewInterface
{
    void onBackButtonTapped();
    void onYourLocationButtonTapped();
    void onDoneButtonTapped();
}
