/*
 * Wraps the feelings from an APIFeelingsList as HomeFeelingModel objects and reports whether any
 * of them is selected.
 */
package com.rensalor.main.models.ui;

import com.rensalor.main.models.data.APIFeelingItem;
import com.rensalor.main.models.data.APIFeelingsList;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeFeelingsListModel implements Serializable {
    /*
     * model object for home's feeling list
     */
    private ArrayList<HomeFeelingModel> feelingModels;

    public HomeFeelingsListModel(APIFeelingsList apiFeelings) {
        feelingModels = new ArrayList<>();

        // A null items list leaves feelingModels empty.
        if (apiFeelings.getItems() != null)
            for (APIFeelingItem apiFeelingItem : apiFeelings.getItems())
                feelingModels.add(new HomeFeelingModel(apiFeelingItem));

    }

    public ArrayList<HomeFeelingModel> getFeelingModels() {
        return feelingModels;
    }

    /**
     * Stops at the first selected feeling and returns false for an empty list. For example,
     * selections [false, true, false] return true after the second item.
     */
    public boolean hasSelectedFeelings() {
        boolean result = false;

        if (feelingModels != null) {
            for (HomeFeelingModel model : feelingModels) {
                result = model.isSelected();
                if (result) break;
            }
        }

        return result;
    }


}
