/*
 * Inflates or binds the history layout. bind looks up the list by id, fails fast if it is missing,
 * and keeps it with the root.
 */
package com.calvirix.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvirix.driver.R;

/**
 * Binding for R.layout.activity_history; its only required child is the RecyclerView list.
 */
public final class ActivityHistoryBinding implements ViewBinding {
    public final RecyclerView list;
    private final ConstraintLayout rootView;

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    private ActivityHistoryBinding(ConstraintLayout rootView, RecyclerView list) {
        this.rootView = rootView;
        this.list = list;
    }

    public static ActivityHistoryBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityHistoryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The layout is inflated without attaching so that bind receives the layout's own root and
        // not the parent. A true attachToParent with a null parent throws when addView is called.
        View root = inflater.inflate(R.layout.activity_history, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityHistoryBinding bind(View rootView) {
        RecyclerView list = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.list);
        // A layout without R.id.list fails here, and the message names the missing resource.
        if (list == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.list)));
        }
        // The cast expects the layout root to be a ConstraintLayout; any other root type throws
        // ClassCastException.
        return new ActivityHistoryBinding((ConstraintLayout) rootView, list);
    }
}
