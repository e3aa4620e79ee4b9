/*
 * Binds the app_bar_main layout. bind finds a FloatingActionButton and a Toolbar under a
 * CoordinatorLayout root and wraps all three in one immutable object. inflate creates the tree
 * from the layout resource, optionally adds it to a parent, and then goes through the same bind,
 * so both entry points enforce the same required views.
 */
package com.calvirix.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.calvirix.driver.R;

public final class AppBarMainBinding implements ViewBinding {
    public final FloatingActionButton btnSentReport;
    private final CoordinatorLayout rootView;
    public final Toolbar toolbar;

    @Override // androidx.viewbinding.ViewBinding
    public CoordinatorLayout getRoot() {
        return this.rootView;
    }

    private AppBarMainBinding(CoordinatorLayout rootView, FloatingActionButton btnSentReport, Toolbar toolbar) {
        this.rootView = rootView;
        this.btnSentReport = btnSentReport;
        this.toolbar = toolbar;
    }

    public static AppBarMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static AppBarMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the returned view is the layout root, which bind needs. The
        // parent, if given, only provides layout params until addView attaches the root.
        View root = inflater.inflate(R.layout.app_bar_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AppBarMainBinding bind(View rootView) {
        // Lookups run in a fixed order: btn_sent_report, then toolbar. id is moved forward before
        // each lookup, so a failure names the view that was being sought.
        int id = R.id.btn_sent_report;
        FloatingActionButton btnSentReport = (FloatingActionButton) ViewBindings.findChildViewById(rootView, R.id.btn_sent_report);
        if (btnSentReport != null) {
            id = R.id.toolbar;
            Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, R.id.toolbar);
            if (toolbar != null) {
                // The cast requires the root to be a CoordinatorLayout.
                return new AppBarMainBinding((CoordinatorLayout) rootView, btnSentReport, toolbar);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
