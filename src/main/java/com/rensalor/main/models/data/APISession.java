/*
 * Gson model of one session: text fields, media links, a duration, and two numeric flags that are
 * read back as booleans.
 */
package com.rensalor.main.models.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class APISession
{
    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("content")
    @Expose
    private String content;

    @SerializedName("duration")
    @Expose
    private Integer duration;

    @SerializedName("author")
    @Expose
    private String author;

    @SerializedName("audio")
    @Expose
    private String audio;

    @SerializedName("image")
    @Expose
    private String image;

    @SerializedName("thumbnail")
    @Expose
    private String thumbnail;

    @SerializedName("free")
    @Expose
    private Integer free;

    @SerializedName("favorite")
    @Expose
    private Integer favorite;

    @SerializedName("audioSource")
    @Expose
    private String audioSource;

    /**
     * The JSON key "share_link" is bound through the annotation, not the field name. Renaming the
     * field keeps parsing intact, but changing the annotation does not.
     */
    @SerializedName("share_link")
    @Expose
    private String shareUrl;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /**
     * A missing duration reads as 0 instead of throwing on unboxing.
     */
    public int getDuration() {
        return duration != null ? duration : 0;
    }

    public String getAuthor() {
        return author;
    }

    public String getAudio() {
        return audio;
    }

    public String getImage() {
        return image;
    }

    /**
     * Null counts as 0, so only 1 means free; getIsFavorite below follows the same rule.
     */
    public boolean getIsFree()
    {
        return (free != null ? free : 0) == 1;
    }

    public boolean getIsFavorite()
    {
        return (favorite != null ? favorite : 0) == 1;
    }

    /**
     * Stores the raw number. Because getIsFavorite treats only 1 as true, both setFavorite(2) and
     * setFavorite(null) read back as not favorite.
     */
    public void setFavorite(Integer favorite) {
        this.favorite = favorite;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getAudioSource()
    {
        return audioSource;
    }

    public String getShareUrl()
    {
        return shareUrl;
    }
}
