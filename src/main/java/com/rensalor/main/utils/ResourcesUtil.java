package com.rensalor.main.utils;

import com.rensalor.main.R;

public class ResourcesUtil {

    /**
     * The id of the app drawable with that name, or 0 when there is none.
     */
    public static int getResourcesIdentifier(String drawableName) {
        if (drawableName == null || drawableName.isEmpty()) {
            return 0;
        }
        try {
            return R.drawable.class.getField(drawableName).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }
}
