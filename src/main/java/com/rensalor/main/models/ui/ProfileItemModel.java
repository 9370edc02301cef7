/*
 * Describes one option on the profile screen: its type, an icon name and a localized title, both
 * chosen by switches over the type when the item is built.
 */
package com.rensalor.main.models.ui;

import android.content.Context;

import com.rensalor.main.R;

public class ProfileItemModel {
    /**
     * Each listed type has both a title case and an icon case, so no current value reaches the
     * default branches.
     */
    public enum ProfileItemTypes {
        changeName,
        changeProfileImage,
        changePassword,
        upgradeToPremium,
        logout
    }

    ProfileItemTypes itemType;
    String itemIconName;
    String itemTitle;


    /**
     * Values are resolved once here; a null type makes the switches throw NullPointerException.
     */
    public ProfileItemModel(Context context, ProfileItemTypes itemType){
        super();
        this.itemType = itemType;
        this.itemIconName = findIconName(itemType);
        this.itemTitle = findTitle(context,itemType);
    }

    /**
     * Maps each type to its localized string resource, returning an empty string only for an
     * unhandled type.
     */
    private String findTitle(Context context, ProfileItemTypes itemType) {
        String title = "";
        switch (itemType) {
            case changeName:
                title = context.getResources().getString(R.string.profile_item_change_name);
                break;
            case changeProfileImage:
                title = context.getResources().getString(R.string.profile_item_change_profile);
                break;
            case changePassword:
                title = context.getResources().getString(R.string.profile_item_change_password);
                break;
            case upgradeToPremium:
                title = context.getResources().getString(R.string.profile_item_upgrade_to_premium);
                break;
            case logout:
                title = context.getResources().getString(R.string.profile_item_logout);
                break;
            default:
                break;
        }
        return title;
    }

    /**
     * Returns the icon as a name string, not a resource id; an unhandled type gets an empty name.
     */
    private String findIconName(ProfileItemTypes itemType) {
        String iconName = "";
        switch (itemType) {
            case changeName:
                iconName = "profile_useruame";
                break;
            case changeProfileImage:
                iconName = "profile_chnage_profile";
                break;
            case changePassword:
                iconName = "profile_password_icon";
                break;
            case upgradeToPremium:
                iconName = "profile_premium";
                break;
            case logout:
                iconName = "profile_signout";
                break;
            default:
                break;
        }
        return iconName;
    }

    public String getItemIconName() {
        return itemIconName;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public ProfileItemTypes getItemType() {
        return itemType;
    }
}
