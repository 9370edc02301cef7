/*
 * Holds the user's profile as Gson reads it: id, name, email, image and the premium details.
 */
package com.rensalor.main.models.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the user's profile. A null premium means the user is not premium.
 */
public class APIUserInfo
{
    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("image")
    @Expose
    private String image;

    @SerializedName("premium")
    @Expose
    private APIPremium premium;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getImage() {
        return image;
    }

    /**
     * The only setter: it lets the app replace the image on the held object without parsing a new
     * profile.
     */
    public void setImage(String image) {
        this.image = image;
    }

    public APIPremium getPremium() {
        return premium;
    }
}
