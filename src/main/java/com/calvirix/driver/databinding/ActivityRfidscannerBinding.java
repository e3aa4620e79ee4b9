// SHELL: signatures only, so that the tree compiles; the issue that owns it writes the real class.
package com.calvirix.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class ActivityRfidscannerBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final EditText editTextTextId;
    public final View stopsList;

    private ActivityRfidscannerBinding(FrameLayout rootView, EditText editTextTextId, View stopsList) {
        this.rootView = rootView;
        this.editTextTextId = editTextTextId;
        this.stopsList = stopsList;
    }

    public static ActivityRfidscannerBinding inflate(LayoutInflater inflater) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        return new ActivityRfidscannerBinding(root, new EditText(inflater.getContext()), new View(inflater.getContext()));
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }
}
