/*
 * Children category screen: supplies CategoryBaseFragment with the fragment_children layout and a
 * CategoryModel built for the children category id, leaving loading, paging and header behavior to
 * the base class.
 */
package com.rensalor.main.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rensalor.main.R;
import com.rensalor.main.models.ui.CategoryModel;

public class ChildrenFragment extends CategoryBaseFragment {

    public static ChildrenFragment newInstance() {
        return new ChildrenFragment();
    }

    @Override
    protected View inflateRootView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_children, container, false);
    }

    @Override
    protected CategoryModel getCategoryModel() {
        // A new model is built on each call; the base class calls this once per onCreateView.
        return new CategoryModel(context, CategoryModel.CategoryIds.children);
    }

    @Override
    protected void sendScreenName() {
    }
}
