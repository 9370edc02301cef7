/*
 * Generic immutable wrapper that pairs a SUCCESS, ERROR or LOADING status with optional data and a
 * message. The constructor is protected, so instances come from the three factories or from
 * subclasses.
 */
package com.rensalor.main.models.resources;

public class Resource<T> {

    public enum Status {SUCCESS, ERROR, LOADING}

    public final Status status;
    public final T data;
    public final String message;

    protected Resource(Status status, T data, String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }

    public static <T> Resource<T> success(T data) {
        return new Resource<>(Status.SUCCESS, data, null);
    }

    /**
     * Only this factory sets message; success and loading leave it null.
     */
    public static <T> Resource<T> error(String msg, T data) {
        return new Resource<>(Status.ERROR, data, msg);
    }

    public static <T> Resource<T> loading(T data) {
        return new Resource<>(Status.LOADING, data, null);
    }
}
