/*
 * Gson wrapper that maps the "sections" array to APIHomeSection objects; the list stays null when
 * the key is missing.
 */
package com.rensalor.main.models.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class APIHomeSections
{
    @SerializedName("sections")
    @Expose
    private ArrayList<APIHomeSection> sections;

    public ArrayList<APIHomeSection> getSections()
    {
        return sections;
    }
}
