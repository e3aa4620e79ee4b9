/*
 * Binds the diag_data_item layout, a RelativeLayout root with one TextView, textViewValue. inflate
 * creates the tree and hands it to bind, which finds that TextView or throws.
 */
package com.calvirix.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvirix.driver.R;

public final class DiagDataItemBinding implements ViewBinding {
    private final RelativeLayout rootView;
    public final TextView textViewValue;

    @Override // androidx.viewbinding.ViewBinding
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    private DiagDataItemBinding(RelativeLayout rootView, TextView textViewValue) {
        this.rootView = rootView;
        this.textViewValue = textViewValue;
    }

    public static DiagDataItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DiagDataItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.diag_data_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DiagDataItemBinding bind(View rootView) {
        // With a single lookup no id variable is kept, so the exception below can only name
        // textViewValue.
        TextView textViewValue = (TextView) ViewBindings.findChildViewById(rootView, R.id.textViewValue);
        if (textViewValue == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.textViewValue)));
        }
        // The root is cast after the lookup, so a tree that has the TextView but a
        // non-RelativeLayout root fails with ClassCastException.
        return new DiagDataItemBinding((RelativeLayout) rootView, textViewValue);
    }
}
