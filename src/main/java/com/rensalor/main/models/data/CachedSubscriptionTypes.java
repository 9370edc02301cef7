/*
 * Pairs a subscription-types response with a caller-supplied Date; both values are fixed at
 * construction because there are no setters.
 */
package com.rensalor.main.models.data;

import java.util.Date;

public class CachedSubscriptionTypes {

    private APISubscriptionTypes types;
    private Date date;

    public CachedSubscriptionTypes(APISubscriptionTypes types, Date date) {
        this.types = types;
        this.date = date;
    }

    public APISubscriptionTypes getTypes() {
        return types;
    }

    public Date getDate() {
        return date;
    }
}
