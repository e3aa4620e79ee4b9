/*
 * Binds the bubble_item_tag_row layout: a LinearLayout root with a plain View at statusDot and two
 * TextViews. bind looks the three up in order and builds the binding only if all are present.
 * Otherwise it throws NullPointerException naming the first absent id. inflate feeds a freshly
 * built tree into bind, with or without a parent.
 */
package com.calvirix.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvirix.driver.R;

public final class BubbleItemTagRowBinding implements ViewBinding {
    private final LinearLayout rootView;
    /**
     * Typed only as View, so this field offers no widget-specific methods; callers must cast if
     * they need them.
     */
    public final View statusDot;
    public final TextView textTagName;
    public final TextView textTagTemp;

    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }

    private BubbleItemTagRowBinding(LinearLayout rootView, View statusDot, TextView textTagName, TextView textTagTemp) {
        this.rootView = rootView;
        this.statusDot = statusDot;
        this.textTagName = textTagName;
        this.textTagTemp = textTagTemp;
    }

    public static BubbleItemTagRowBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static BubbleItemTagRowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.bubble_item_tag_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static BubbleItemTagRowBinding bind(View rootView) {
        int id = R.id.statusDot;
        // No cast here, because the field is a plain View; any view type under this id is
        // accepted.
        View statusDot = ViewBindings.findChildViewById(rootView, R.id.statusDot);
        if (statusDot != null) {
            id = R.id.textTagName;
            TextView textTagName = (TextView) ViewBindings.findChildViewById(rootView, R.id.textTagName);
            if (textTagName != null) {
                id = R.id.textTagTemp;
                TextView textTagTemp = (TextView) ViewBindings.findChildViewById(rootView, R.id.textTagTemp);
                if (textTagTemp != null) {
                    // Fails with ClassCastException, rather than the missing-view exception, when
                    // the row's root is not a LinearLayout.
                    return new BubbleItemTagRowBinding((LinearLayout) rootView, statusDot, textTagName, textTagTemp);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
