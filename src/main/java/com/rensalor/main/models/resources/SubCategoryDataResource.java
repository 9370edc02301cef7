/*
 * Resource variant that also carries a sub-category ID alongside the status, data and message. Its
 * three factories mirror Resource's and add the ID as a trailing argument. Because they overload
 * rather than replace the inherited one-argument factories, calling
 * SubCategoryDataResource.success(data) still returns a plain Resource. The constructor is
 * private, so these factories are the only way to build one.
 */
package com.rensalor.main.models.resources;

public class SubCategoryDataResource<T> extends Resource<T> {
    /*
     * Using this class for giving subCategory ID to observers when calling LiveData for retrieving its sessions
     */

    public final String subCategoryID;

    private SubCategoryDataResource(Status status, T data, String msg, String subCategoryID) {
        super(status, data, msg);
        this.subCategoryID = subCategoryID;
    }

    public static <T> SubCategoryDataResource<T> success(T data, String subCategoryID) {
        return new SubCategoryDataResource<>(Status.SUCCESS, data, null, subCategoryID);
    }

    public static <T> SubCategoryDataResource<T> error(String msg, T data, String subCategoryID) {
        return new SubCategoryDataResource<>(Status.ERROR, data, msg, subCategoryID);
    }

    public static <T> SubCategoryDataResource<T> loading(T data, String subCategoryID) {
        return new SubCategoryDataResource<>(Status.LOADING, data, null, subCategoryID);
    }
}
