package com.rensalor.main.services.database;

import android.content.Context;

import java.util.List;

public class DatabaseService {

    DatabaseHelper databaseHelper;

    public DatabaseService(Context context) {
        // initialise the database helper
        this.databaseHelper = DatabaseHelper.getInstance(context);
    }

    public List<SessionsDataModel> getAllOfflineSessionsItemsForUser(String userId){
    	// get all downloaded items
        return databaseHelper.getAllOfflineSessionsItemsForUser(userId);
    }

    public SessionsDataModel findSessionsDataModel(String userId, String sessionId){
    	// get item base on the session ID in the parameter
        return databaseHelper.findSessionsDataModel(userId, sessionId);
    }

    public long saveSessionItem(SessionsDataModel sessionsDataModel) {
    	// save/update item in the database
        return databaseHelper.saveSessionItem(sessionsDataModel);
    }

    /**
     * The row is looked up first because deletion goes by its stored _id. Returns false when no
     * row matches the user and session.
     */
    public boolean deleteSessionItem(String userId, String sessionId) {
        // delete item from the database
        SessionsDataModel deleteSessionsDataModel = findSessionsDataModel(userId, sessionId);

        return deleteSessionsDataModel != null ? databaseHelper.deleteSessionItem(deleteSessionsDataModel) : false;
    }

    /**
     * Does nothing when no row matches. Otherwise the whole stored row is written back with only
     * the favourite flag changed.
     */
    public void updateSessionItemFavoriteStatus(String userId, String sessionId, boolean isFavorite) {
    	// update item with the passed session status
        SessionsDataModel updateSessionsDataModel = findSessionsDataModel(userId, sessionId);
        if (updateSessionsDataModel != null) {
            updateSessionsDataModel.setFavorite(isFavorite);
            databaseHelper.updateSessionItemFavoriteStatus(updateSessionsDataModel);
        }
    }
}
