/*
 * Gson model of one goal with an id, a title, a priority and a numeric selected flag that is read
 * back as a boolean.
 */
package com.rensalor.main.models.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class APIGoal
{
    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("priority")
    @Expose
    private String priority;

    @SerializedName("selected")
    @Expose
    private Integer selected;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPriority() {
        return priority;
    }

    /**
     * Null counts as 0, so only an exact 1 is selected. For example, 1 gives true, while 0, 2 or a
     * missing value all give false.
     */
    public boolean getIsSelected()
    {
        return (selected != null ? selected : 0) == 1;
    }

    public void setSelected(Integer selected) {
        this.selected = selected;
    }
}
