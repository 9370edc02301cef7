/*
 * Holds one downloaded session as a Cupboard row: the owner's userId, local paths of the saved
 * audio, image and thumbnail files, the remote URLs those files came from, and the session's
 * descriptive fields. The full constructor copies everything except the paths and userId from a
 * SessionModel. The no-argument constructor lets Cupboard rebuild objects when it reads rows. Only
 * the favorite flag can be changed after construction.
 */
package com.rensalor.main.services.database;

import com.rensalor.main.models.ui.SessionModel;

public class SessionsDataModel {

    /**
     * Cupboard's key column; it is null until the object is first saved and then holds the row id.
     */
    public Long _id;    // only for internals

    private String userId;
    /**
     * Local paths point at files on the device, while the remote URL fields below keep the source
     * of each file.
     */
    private String imageFilePath;
    private String audioFilePath;
    private String thumbnailFilePath;

    private String audioRemoteUrl;
    private String audioSourceRemoteUrl;
    private String imageRemoteUrl;
    private String thumbnailRemoteUrl;

    private String shareUrl;
    private String sessionId;
    private String name;
    private String author;
    /**
     * Length in seconds, copied from getDurationInSeconds.
     */
    private int duration;
    private String descriptionString;
    /**
     * Stored as its own column; setFavorite changes it, and DatabaseService writes the change back
     * with put.
     */
    private boolean isFavorite;
    private boolean free;

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    // Constructor required by Cupboard
    public SessionsDataModel(){}

    public SessionsDataModel(SessionModel sessionModel, String userId, String audioFilePath, String imageFilePath, String thumbnailFilePath) {
        this.userId = userId;
        this.imageFilePath = imageFilePath;
        this.audioFilePath = audioFilePath;
        this.thumbnailFilePath = thumbnailFilePath;

        this.audioRemoteUrl = sessionModel.getAudioUrl();
        this.audioSourceRemoteUrl = sessionModel.getAudioSourceUrl();
        this.imageRemoteUrl = sessionModel.getImageUrl();
        this.thumbnailRemoteUrl = sessionModel.getThumbnailUrl();

        // sessionId, together with userId, is what the lookups in DatabaseHelper filter on.
        this.sessionId = sessionModel.getId();
        this.name = sessionModel.getTitle();
        this.author = sessionModel.getAuthor();
        this.duration = sessionModel.getDurationInSeconds();
        this.descriptionString = sessionModel.getContent();
        this.isFavorite = sessionModel.isFavorite();
        this.free = sessionModel.isFree();
        this.shareUrl = sessionModel.getShareUrl();
    }

    public String getImageFilePath(){
        return imageFilePath;
    }

    public String getAudioFilePath(){
        return audioFilePath;
    }

    public String getSessionId(){
        return sessionId;
    }

    public String getName(){
        return name;
    }

    public String getAuthor(){
        return author;
    }

    public int getDuration(){
        return duration;
    }

    public String getDescriptionString(){
        return descriptionString;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public boolean isFree() {
        return free;
    }

    public String getUserId() {
        return userId;
    }

    public String getThumbnailFilePath() {
        return thumbnailFilePath;
    }

    public String getImageRemoteUrl() {
        return imageRemoteUrl;
    }

    public String getThumbnailRemoteUrl() {
        return thumbnailRemoteUrl;
    }

    public String getAudioRemoteUrl() {
        return audioRemoteUrl;
    }

    public String getAudioSourceRemoteUrl() {
        return audioSourceRemoteUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }
}
