/*
 * Binds the content_main layout: a ConstraintLayout root holding a Button, a FrameLayout named
 * container, a LinearLayout named notificationCenter and two TextViews. bind resolves the five
 * children in a fixed order through nested null checks. It constructs the binding only at the
 * innermost level, so a returned object never has a null field. inflate creates the tree, attaches
 * it to a parent on request and routes the root through bind.
 */
package com.calvirix.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvirix.driver.R;

public final class ContentMainBinding implements ViewBinding {
    public final Button btnDismiss;
    /**
     * These final public fields are read directly by callers. The views they point to are whatever
     * bind found in the tree passed to it.
     */
    public final FrameLayout container;
    public final LinearLayout notificationCenter;
    private final ConstraintLayout rootView;
    public final TextView textViewHeader;
    public final TextView textViewText;

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    private ContentMainBinding(ConstraintLayout rootView, Button btnDismiss, FrameLayout container, LinearLayout notificationCenter, TextView textViewHeader, TextView textViewText) {
        this.rootView = rootView;
        this.btnDismiss = btnDismiss;
        this.container = container;
        this.notificationCenter = notificationCenter;
        this.textViewHeader = textViewHeader;
        this.textViewText = textViewText;
    }

    public static ContentMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent true requires a non-null parent, because addView is invoked on it. The
     * one-argument inflate passes null together with false.
     */
    public static ContentMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.content_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ContentMainBinding bind(View rootView) {
        // Checks run in this order: btnDismiss, container, notificationCenter, textViewHeader,
        // textViewText. If, say, the first three exist but textViewHeader does not, id ends as
        // R.id.textViewHeader and the fourth if skips the rest.
        int id = R.id.btnDismiss;
        Button btnDismiss = (Button) ViewBindings.findChildViewById(rootView, R.id.btnDismiss);
        if (btnDismiss != null) {
            id = R.id.container;
            FrameLayout container = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.container);
            if (container != null) {
                id = R.id.notificationCenter;
                LinearLayout notificationCenter = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.notificationCenter);
                if (notificationCenter != null) {
                    id = R.id.textViewHeader;
                    TextView textViewHeader = (TextView) ViewBindings.findChildViewById(rootView, R.id.textViewHeader);
                    if (textViewHeader != null) {
                        id = R.id.textViewText;
                        TextView textViewText = (TextView) ViewBindings.findChildViewById(rootView, R.id.textViewText);
                        if (textViewText != null) {
                            // The root is cast to ConstraintLayout only here, after every child
                            // has been found.
                            return new ContentMainBinding((ConstraintLayout) rootView, btnDismiss, container, notificationCenter, textViewHeader, textViewText);
                        }
                    }
                }
            }
        }
        // The message is the fixed prefix followed by the resource name that getResourceName
        // returns for the id of the failed lookup.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
