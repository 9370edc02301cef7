/*
 * Describes one row of the More menu: a type, plus an icon name, a localized title and a subtitle
 * that the constructor resolves once from that type. Three switch helpers map each type to these
 * values. A notification toggle flag is kept separately and changes only through its setter. The
 * footer type has no case in any helper, so its icon, title and subtitle are all empty strings.
 */
package com.rensalor.main.models.ui;

import android.content.Context;

import com.rensalor.main.R;

public class MoreItemModel {

    /**
     * These are the types the More menu can show; a new type needs a case in each of the three
     * helpers, or its strings stay empty.
     */
    public enum MoreItemTypes {
        login,
        profile,
        downloadsLibrary,
        premium,
        notification,
        language,
        support,
        privacy,
        terms,
        ourStory,
        footer
    }

    /**
     * Stored as a name string, not a resource id.
     */
    String itemIconName;
    String itemTitle;
    String itemSubTitle;
    MoreItemTypes itemType;
    /**
     * Starts false for every item; only the setter changes it, and the constructor never reads any
     * setting.
     */
    boolean isNotificationOn = false;


    /**
     * Resolves all display values eagerly, so later resource changes are not reflected until the
     * item is rebuilt.
     */
    public MoreItemModel(Context context, MoreItemTypes itemType){
        super();
        this.itemType = itemType;
        this.itemIconName = findIconName(itemType);
        this.itemTitle = findTitle(context,itemType);
        this.itemSubTitle = findSubTitle(context,itemType);
    }

    /**
     * Looks up the localized title for the type; footer falls through to the default branch and
     * returns an empty string, and a null type throws NullPointerException from the switch.
     */
    private String findTitle(Context context, MoreItemTypes itemType) {
        String title = "";
        switch (itemType) {
            case profile:
                title = context.getResources().getString(R.string.more_item_profile_title);
                break;
            case downloadsLibrary:
                title = context.getResources().getString(R.string.more_item_download_library_title);
                break;
            case premium:
                title = context.getResources().getString(R.string.more_item_premium_title);
                break;
            case notification:
                title = context.getResources().getString(R.string.more_item_notification_title);
                break;
            case language:
                title = context.getResources().getString(R.string.more_item_language_title);
                break;
            case support:
                title = context.getResources().getString(R.string.more_item_support_title);
                break;
            case privacy:
                title = context.getResources().getString(R.string.more_item_privacy_title);
                break;
            case terms:
                title = context.getResources().getString(R.string.more_item_terms_title);
                break;
            case ourStory:
                title = context.getResources().getString(R.string.more_item_ourstory_title);
                break;
            case login:
                title = context.getResources().getString(R.string.more_item_login_title);
                break;
            default:
                break;
        }
        return title;
    }

    /**
     * Uses the same mapping as findTitle but returns subtitle strings, and footer again yields an
     * empty string.
     */
    private String findSubTitle(Context context, MoreItemTypes itemType) {
        String title = "";
        switch (itemType) {
            case profile:
                title = context.getResources().getString(R.string.more_item_profile_sub_title);
                break;
            case downloadsLibrary:
                title = context.getResources().getString(R.string.more_item_download_library_sub_title);
                break;
            case premium:
                title = context.getResources().getString(R.string.more_item_premium_sub_title);
                break;
            case notification:
                title = context.getResources().getString(R.string.more_item_notification_sub_title);
                break;
            case language:
                title = context.getResources().getString(R.string.more_item_language_sub_title);
                break;
            case support:
                title = context.getResources().getString(R.string.more_item_support_sub_title);
                break;
            case privacy:
                title = context.getResources().getString(R.string.more_item_privacy_sub_title);
                break;
            case terms:
                title = context.getResources().getString(R.string.more_item_terms_sub_title);
                break;
            case ourStory:
                title = context.getResources().getString(R.string.more_item_ourstory_sub_title);
                break;
            case login:
                title = context.getResources().getString(R.string.more_item_login_sub_title);
                break;
            default:
                break;
        }
        return title;
    }

    /**
     * Returns a drawable name string rather than a resource id; login shares the profile icon, and
     * footer gets an empty name.
     */
    private String findIconName(MoreItemTypes itemType) {
        String iconName = "";
        switch (itemType) {
            case profile:
            case login:
                iconName = "more_icon_profile";
                break;
            case downloadsLibrary:
                iconName = "more_icon_offline_dwonloads";
                break;
            case premium:
                iconName = "more_icon_premium";
                break;
            case notification:
                iconName = "more_icon_notifications";
                break;
            case language:
                iconName = "more_icon_language";
                break;
            case support:
                iconName = "more_icon_help";
                break;
            case privacy:
                iconName = "more_icon_privacy_policy";
                break;
            case terms:
                iconName = "more_icon_terms";
                break;
            case ourStory:
                iconName = "more_icon_about";
                break;
            default:
                break;
        }
        return iconName;
    }

    /**
     * Empty for footer, so code that resolves the icon by name must handle a blank value.
     */
    public String getItemIconName() {
        return itemIconName;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public String getItemSubTitle() {
        return itemSubTitle;
    }

    public MoreItemTypes getItemType() {
        return itemType;
    }

    public boolean isNotificationOn() {
        return isNotificationOn;
    }

    /**
     * Lets the screen reflect the current notification preference after construction, since the
     * constructor never sets this flag.
     */
    public void setNotificationOn(boolean notificationOn) {
        isNotificationOn = notificationOn;
    }
}
