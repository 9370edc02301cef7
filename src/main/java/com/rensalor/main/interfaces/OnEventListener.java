/*
 * Generic async result callback: onSuccess carries typed data, and onFailure carries the
 * exception.
 */
package com.rensalor.main.interfaces;

public interface OnEventListener<T>
{
    void onSuccess(T returnData);
    void onFailure(Exception e);
}
