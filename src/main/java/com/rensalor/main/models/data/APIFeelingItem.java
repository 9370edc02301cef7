/*
 * Carries one feeling as Gson reads it: an id, a title and a selection flag, which the setter can
 * change on the object after parsing.
 */
package com.rensalor.main.models.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a feeling. Only a selected value of 1 means selected.
 */
public class APIFeelingItem
{
    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("title")
    @Expose
    private String title;

    /**
     * An Integer rather than an int, so a missing "selected" key leaves null instead of 0, and
     * unboxing it unchecked would throw.
     */
    @SerializedName("selected")
    @Expose
    private Integer selected;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Integer getSelected() {
        return selected;
    }

    public void setSelected(Integer selected) {
        this.selected = selected;
    }
}
