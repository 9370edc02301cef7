/*
 * Stores downloaded sessions in a local SQLite database through Cupboard, which maps
 * SessionsDataModel objects to table rows. One shared helper comes from getInstance, and each
 * query or write opens the readable or writable database and runs a single Cupboard operation on
 * it. Lookups filter on userId, so each user sees only the rows saved under their own id.
 */
package com.rensalor.main.services.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "newlife_db.db";
    /**
     * Raising VERSION makes SQLiteOpenHelper call onUpgrade on databases created with an older
     * number.
     */
    private static final int VERSION = 3;

    private static DatabaseHelper mInstance;

    // register the models in Cupboard
    static {
        // Registration must come before onCreate or onUpgrade, because Cupboard creates and
        // upgrades only the entities registered with it.
        cupboard().register(SessionsDataModel.class);
    }

    public static DatabaseHelper getInstance(final Context context){
        if (mInstance == null){
            // The application context is kept so the shared helper does not hold on to whichever
            // caller asked for it first.
            mInstance = new DatabaseHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    public DatabaseHelper(final Context context) { super(context, DATABASE_NAME, null, VERSION); }

    @Override
    public void onCreate(final SQLiteDatabase db) { cupboard().withDatabase(db).createTables(); }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) { cupboard().withDatabase(db).upgradeTables(); }

    /*
     * Model SessionDataModel CRUD Operations
     * */
    public List<SessionsDataModel> getAllOfflineSessionsItemsForUser(final String userId){
        String safeUserId = userId;
        // A null userId becomes "", so the query matches only rows whose userId is the empty
        // string instead of binding a null argument.
        if (safeUserId == null) {
            safeUserId = "";
        }
        // return list of all downloaded items
        return cupboard().withDatabase(getReadableDatabase()).query(SessionsDataModel.class)
                            .withSelection("userId = ?", safeUserId)
                            .list();
    }

    /**
     * Returns the first row that matches both ids, or null when none does.
     */
    public SessionsDataModel findSessionsDataModel(final String userId, final String sessionId){
        String safeUserId = userId;
        if (safeUserId == null) {
            safeUserId = "";
        }
        // get item base on the session ID in the parameter
        return cupboard().withDatabase(getReadableDatabase()).query(SessionsDataModel.class)
                            .withSelection(
                                    "userId = ? AND sessionId = ? ",
                                    safeUserId, sessionId
                                        )
                            .get();
    }

    /**
     * Cupboard's put inserts when _id is null and otherwise replaces the row with that id; the
     * returned value is the row id.
     */
    public long saveSessionItem(final SessionsDataModel sessionsDataModel){
        // save/update item in the database
        return cupboard().withDatabase(getWritableDatabase()).put(sessionsDataModel);
    }

    /**
     * Deletion goes by the model's _id, so the object should be one read back from the database,
     * such as the result of findSessionsDataModel.
     */
    public boolean deleteSessionItem(final SessionsDataModel deleteSessionsDataModel){
        // delete item from the database
        return cupboard().withDatabase(getWritableDatabase()).delete(deleteSessionsDataModel);
    }

    public void updateSessionItemFavoriteStatus(SessionsDataModel updateSessionsDataModel){
        // update item with the passed session status
        cupboard().withDatabase(getWritableDatabase()).put(updateSessionsDataModel);
    }

}
