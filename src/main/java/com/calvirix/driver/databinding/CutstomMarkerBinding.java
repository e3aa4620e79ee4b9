/*
 * Binds the cutstom_marker layout. bind looks up three TextViews, tvAddress, tvTemp and tvTime,
 * under a LinearLayout root and stores them with the root in final fields. inflate builds the view
 * tree from that layout and passes its root to bind, so a binding from either entry point carries
 * the same three non-null views.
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

public final class CutstomMarkerBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView tvAddress;
    public final TextView tvTemp;
    public final TextView tvTime;

    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }

    private CutstomMarkerBinding(LinearLayout rootView, TextView tvAddress, TextView tvTemp, TextView tvTime) {
        this.rootView = rootView;
        this.tvAddress = tvAddress;
        this.tvTemp = tvTemp;
        this.tvTime = tvTime;
    }

    public static CutstomMarkerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static CutstomMarkerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated detached. parent, when given, contributes layout params, and attaching is left
        // to the addView that follows.
        View root = inflater.inflate(R.layout.cutstom_marker, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CutstomMarkerBinding bind(View rootView) {
        // Checked in the order tvAddress, tvTemp, tvTime. id follows along, so the failure message
        // names the first view not found.
        int id = R.id.tvAddress;
        TextView tvAddress = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvAddress);
        if (tvAddress != null) {
            id = R.id.tvTemp;
            TextView tvTemp = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvTemp);
            if (tvTemp != null) {
                id = R.id.tvTime;
                TextView tvTime = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvTime);
                if (tvTime != null) {
                    // The root cast assumes a LinearLayout.
                    return new CutstomMarkerBinding((LinearLayout) rootView, tvAddress, tvTemp, tvTime);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
