/*
 * Home section layout styles, each holding a string equal to its constant name.
 */
package com.rensalor.main.models.data;

public enum HomeSectionStyle {

    card("card"),
    list("list"),
    largeList("largeList");

    private final String value;

    HomeSectionStyle(String value){
        this.value = value;
    }

    /**
     * Returns the same text as name() for every constant.
     */
    public String getValue() {
        return value;
    }
}
