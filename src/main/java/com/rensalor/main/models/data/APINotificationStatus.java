/*
 * Holds the "notification_status" number and exposes it as a boolean.
 */
package com.rensalor.main.models.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class APINotificationStatus
{
    @SerializedName("notification_status")
    @Expose
    private Integer status;

    /**
     * Null reads as off, and only 1 reads as on.
     */
    public boolean getNotificationOn()
    {
        return (status != null ? status : 0) == 1;
    }

    /**
     * Writes back 1 or 0, so a value set here always round-trips through the getter.
     */
    public void setNotificationOn(boolean notificationOn) {
        this.status = notificationOn ? 1 : 0;
    }
}
