/*
 * Lets an error view report a tap on its close button.
 */
package com.rensalor.main.interfaces;

public interface ErrorViewInterface
{
    void onErrorCloseButtonTapped();
}
