/*
 * Immutable pairing of a session ID with a flag for whether that session is a favorite; both
 * values are fixed at construction.
 */
package com.rensalor.main.models.ui;

public class FavoriteStatusModel {
    private String sessionId;
    private boolean isFavorite;

    public FavoriteStatusModel(String sessionId, boolean isFavorite) {
        this.sessionId = sessionId;
        this.isFavorite = isFavorite;
    }

    // region :: Getters
    public String getSessionId() {
        return sessionId;
    }

    public boolean isFavorite() {
        return isFavorite;
    }
    // endregion
}
