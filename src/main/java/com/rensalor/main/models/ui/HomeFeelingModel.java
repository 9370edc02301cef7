package com.rensalor.main.models.ui;

import com.rensalor.main.models.data.APIFeelingItem;

import java.io.Serializable;

public class HomeFeelingModel implements Serializable {
    /*
     * since in every reference we need some part of APIFeelingItem model, in this model we are creating the object with
     * only the data that we want and discard the other parts
     */
    private String id, title;
    private boolean selected;

    public HomeFeelingModel(APIFeelingItem apiFeelingItem) {
        title = apiFeelingItem.getTitle();
        id = apiFeelingItem.getId();
        selected = false;

        // Selection arrives as an Integer and only 1 means selected. Null, 0 or any other number
        // leaves it false.
        Integer _selected = apiFeelingItem.getSelected();
        if (_selected != null) {
            selected = (_selected == 1);
        }
    }

    // region :: Getters
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    // endregion
}
