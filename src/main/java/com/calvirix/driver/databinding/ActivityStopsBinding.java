/*
 * Binds the activity_stops layout, whose ConstraintLayout root must contain a RecyclerView with id
 * list. inflate builds the tree and passes its root to bind, which looks the list up once and
 * fails fast if it is absent.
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

public final class ActivityStopsBinding implements ViewBinding {
    public final RecyclerView list;
    private final ConstraintLayout rootView;

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    private ActivityStopsBinding(ConstraintLayout rootView, RecyclerView list) {
        this.rootView = rootView;
        this.list = list;
    }

    public static ActivityStopsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityStopsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated detached, with parent used only for layout params. Attaching is done by the
        // addView below, so root stays the layout's own root.
        View root = inflater.inflate(R.layout.activity_stops, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityStopsBinding bind(View rootView) {
        RecyclerView list = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.list);
        // With a single required view there is no id tracking; the message always names R.id.list.
        if (list == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.list)));
        }
        return new ActivityStopsBinding((ConstraintLayout) rootView, list);
    }
}
