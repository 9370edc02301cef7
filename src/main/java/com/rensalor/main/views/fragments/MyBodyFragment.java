/*
 * Supplies the my-body category screen by overriding two CategoryBaseFragment hooks: one inflates
 * its own layout, and the other names its category.
 */
package com.rensalor.main.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensalor.main.R;
import com.rensalor.main.models.ui.CategoryModel;

public class MyBodyFragment extends CategoryBaseFragment {

    //--------------------------
    // MARK: - life Cycle Fns -
    //--------------------------
    public MyBodyFragment() {
        // Required empty public constructor
    }

    public static MyBodyFragment newInstance() {
        return new MyBodyFragment();
    }

    @Override
    protected View inflateRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mybody, container, false);
    }

    @Override
    protected CategoryModel getCategoryModel() {
        // A new CategoryModel is built on every call, tagged with the my-body id.
        return new CategoryModel(this.context, CategoryModel.CategoryIds.myBody);
    }

    @Override
    protected void sendScreenName() {
    }
}
