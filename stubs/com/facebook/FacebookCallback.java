/* Stand-in for the Facebook SDK (sign-in service, not served): the answer to a login. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
