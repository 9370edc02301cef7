/*
 * Supplies CategoryBaseFragment with the meditations layout and a CategoryModel for the
 * meditations category id; newInstance builds it and its screen-name hook does nothing.
 */
package com.rensalor.main.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.rensalor.main.R;
import com.rensalor.main.models.ui.CategoryModel;

public class MeditationsFragment extends CategoryBaseFragment {

    public static MeditationsFragment newInstance() {
        return new MeditationsFragment();
    }

    @Override
    protected View inflateRootView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meditations, container, false);
    }

    @Override
    protected CategoryModel getCategoryModel() {
        // A new CategoryModel is built on every call, using this fragment's context.
        return new CategoryModel(context, CategoryModel.CategoryIds.meditations);
    }

    @Override
    protected void sendScreenName() {
    }

}
