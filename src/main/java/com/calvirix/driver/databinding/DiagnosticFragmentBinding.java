/*
 * Binds the diagnostic_fragment layout: a RelativeLayout root with a ListView and two TextViews.
 * bind resolves listViewJbus, tvLastUpdate and tv_no_diag_codes in that order. It keeps the id of
 * the current lookup, so a missing view is reported by its resource name, and it returns a binding
 * only when all three exist. inflate builds the tree and routes it through bind.
 */
package com.calvirix.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvirix.driver.R;

public final class DiagnosticFragmentBinding implements ViewBinding {
    private final RelativeLayout rootView;
    /**
     * This is a ListView, not a RecyclerView, so it takes an android.widget ListAdapter.
     */
    public final ListView listViewJbus;
    public final TextView tvLastUpdate;
    public final TextView tvNoDiagCodes;

    @Override // androidx.viewbinding.ViewBinding
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    private DiagnosticFragmentBinding(RelativeLayout rootView, ListView listViewJbus, TextView tvLastUpdate, TextView tvNoDiagCodes) {
        this.rootView = rootView;
        this.listViewJbus = listViewJbus;
        this.tvLastUpdate = tvLastUpdate;
        this.tvNoDiagCodes = tvNoDiagCodes;
    }

    public static DiagnosticFragmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DiagnosticFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.diagnostic_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DiagnosticFragmentBinding bind(View rootView) {
        // id is advanced before each lookup, so the throw below names the first of the three that
        // is absent.
        int id = R.id.listViewJbus;
        ListView listViewJbus = (ListView) ViewBindings.findChildViewById(rootView, R.id.listViewJbus);
        if (listViewJbus != null) {
            id = R.id.tvLastUpdate;
            TextView tvLastUpdate = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvLastUpdate);
            if (tvLastUpdate != null) {
                // The resource name here is tv_no_diag_codes while the field is tvNoDiagCodes.
                // Only the resource name appears in a failure message.
                id = R.id.tv_no_diag_codes;
                TextView tvNoDiagCodes = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_no_diag_codes);
                if (tvNoDiagCodes != null) {
                    return new DiagnosticFragmentBinding((RelativeLayout) rootView, listViewJbus, tvLastUpdate, tvNoDiagCodes);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
