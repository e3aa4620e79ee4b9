/*
 * Binds the dialog_loading layout, which exposes no child views, so the binding wraps only its
 * RelativeLayout root. inflate builds the tree and passes it to bind.
 */
package com.calvirix.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

import com.calvirix.driver.R;

public final class DialogLoadingBinding implements ViewBinding {
    private final RelativeLayout rootView;

    @Override // androidx.viewbinding.ViewBinding
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    private DialogLoadingBinding(RelativeLayout rootView) {
        this.rootView = rootView;
    }

    public static DialogLoadingBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DialogLoadingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_loading, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DialogLoadingBinding bind(View rootView) {
        // With nothing to look up, this null test and the cast are bind's only checks. Without the
        // test, a null root would pass the cast, be stored, and fail only later when getRoot's
        // result is used.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new DialogLoadingBinding((RelativeLayout) rootView);
    }
}
