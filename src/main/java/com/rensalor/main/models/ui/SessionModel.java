/*
 * Holds one session for display, built either from a server response or from a stored database
 * record, and tracks whether its audio is stored on the device. Both constructors derive the
 * readable duration text from the seconds value through DateUtil, so the two fields start in step.
 * An instance built from the server has no local paths and the status non; updateDownloadData
 * later sets the status and all three local paths together, and setFavorite is the only other
 * setter. The class implements Serializable, so every field it holds must stay serializable, which
 * the Strings, primitives and the nested enum are.
 */
package com.rensalor.main.models.ui;

import com.rensalor.main.models.data.APISession;
import com.rensalor.main.services.database.SessionsDataModel;
import com.rensalor.main.utils.DateUtil;

import java.io.Serializable;

public class SessionModel implements Serializable {

    private String id;
    private String title;
    private String content;
    private String author;
    private String audioUrl;
    private String audioSourceUrl;
    private String imageUrl;
    private String thumbnailUrl;
    private int durationInSeconds;
    /**
     * Computed once in each constructor and never recomputed, which is safe because no method
     * changes durationInSeconds after construction.
     */
    private String durationText;
    private boolean isFree;
    private boolean isFavorite;
    // Local Data
    private String localAudioPath;
    private String localImagePath;
    private String localThumbnailPath;

    private String shareUrl;
    /**
     * Only changed by the constructors and updateDownloadData, so the status and the local paths
     * are set by the same calls.
     */
    private DownloadStatus downloadStatus;

    /**
     * Builds from a server session: the three local paths stay null and the status is set to non,
     * since nothing about a local copy is known from this source.
     */
    public SessionModel(APISession apiSession) {
        this.id = apiSession.getId();
        this.title = apiSession.getTitle();
        this.content = apiSession.getContent();
        this.author = apiSession.getAuthor();
        this.audioUrl = apiSession.getAudio();
        this.audioSourceUrl = apiSession.getAudioSource();
        this.imageUrl = apiSession.getImage();
        this.thumbnailUrl = apiSession.getThumbnail();
        this.durationInSeconds = apiSession.getDuration();
        this.durationText = DateUtil.secondsToDuration(durationInSeconds);
        this.isFree = apiSession.getIsFree();
        this.isFavorite = apiSession.getIsFavorite();
        this.shareUrl = apiSession.getShareUrl();
        this.downloadStatus = DownloadStatus.non;
    }

    /**
     * Builds from a stored record, which also supplies the local file paths; the download status
     * is not read from the record, so the caller must pass it in.
     */
    public SessionModel(SessionsDataModel sessionsDataModel, DownloadStatus downloadStatus) {
        this.id = sessionsDataModel.getSessionId();
        this.title = sessionsDataModel.getName();
        this.content = sessionsDataModel.getDescriptionString();
        this.author = sessionsDataModel.getAuthor();
        this.audioUrl = sessionsDataModel.getAudioRemoteUrl();
        this.audioSourceUrl = sessionsDataModel.getAudioSourceRemoteUrl();
        this.imageUrl = sessionsDataModel.getImageRemoteUrl();
        this.thumbnailUrl = sessionsDataModel.getThumbnailRemoteUrl();
        this.durationInSeconds = sessionsDataModel.getDuration();
        this.durationText = DateUtil.secondsToDuration(durationInSeconds);
        this.isFree = sessionsDataModel.isFree();
        this.isFavorite = sessionsDataModel.isFavorite();
        this.localAudioPath = sessionsDataModel.getAudioFilePath();
        this.localImagePath = sessionsDataModel.getImageFilePath();
        this.localThumbnailPath = sessionsDataModel.getThumbnailFilePath();
        this.shareUrl = sessionsDataModel.getShareUrl();
        this.downloadStatus = downloadStatus;
        // Null remote audio URLs become empty strings only in this constructor; the server
        // constructor does no such replacement, so getAudioUrl and getAudioSourceUrl can still
        // return null for server-built instances.
        if (this.audioUrl == null) { this.audioUrl = ""; }
        if (this.audioSourceUrl == null) { this.audioSourceUrl = ""; }
    }

    public String getDurationText() {
        return durationText;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getAuthor() {
        return author;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getAudioSourceUrl() {
        return audioSourceUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isFree() {
        return isFree;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public int getDurationInSeconds() {
        return durationInSeconds;
    }

    public String getLocalAudioPath() {
        return localAudioPath;
    }

    public String getLocalImagePath() {
        return localImagePath;
    }

    public String getLocalThumbnailPath() {
        return localThumbnailPath;
    }

    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    /**
     * Overwrites the status and all three local paths in one call, so passing null for a path
     * clears that path.
     */
    public void updateDownloadData(DownloadStatus downloadStatus, String localAudioPath, String localImagePath, String localThumbnailPath) {
        this.downloadStatus = downloadStatus;
        this.localAudioPath = localAudioPath;
        this.localImagePath = localImagePath;
        this.localThumbnailPath = localThumbnailPath;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public enum DownloadStatus {
        downloading,
        downloaded,
        non// not downloaded
    }
}
