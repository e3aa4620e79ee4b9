/*
 * Binds the bubble_layout layout. Its root LinearLayout is exposed twice, as getRoot and as
 * bubbleRoot, along with an ImageView close control and a containerTags LinearLayout. bind checks
 * btnClose first, then containerTags, and reports whichever is missing by resource name.
 */
package com.calvirix.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvirix.driver.R;

public final class BubbleLayoutBinding implements ViewBinding {
    public final ImageView btnClose;
    /**
     * Same object as rootView; bind passes one reference for both.
     */
    public final LinearLayout bubbleRoot;
    public final LinearLayout containerTags;
    private final LinearLayout rootView;

    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }

    private BubbleLayoutBinding(LinearLayout rootView, ImageView btnClose, LinearLayout bubbleRoot, LinearLayout containerTags) {
        this.rootView = rootView;
        this.btnClose = btnClose;
        this.bubbleRoot = bubbleRoot;
        this.containerTags = containerTags;
    }

    public static BubbleLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static BubbleLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.bubble_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static BubbleLayoutBinding bind(View rootView) {
        int id = R.id.btnClose;
        ImageView btnClose = (ImageView) ViewBindings.findChildViewById(rootView, R.id.btnClose);
        if (btnClose != null) {
            // The root is cast and reused here rather than found by id, so no lookup can fail for
            // bubbleRoot. The cast throws ClassCastException if the root is not a LinearLayout.
            LinearLayout bubbleRoot = (LinearLayout) rootView;
            LinearLayout containerTags = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.containerTags);
            if (containerTags != null) {
                return new BubbleLayoutBinding(bubbleRoot, btnClose, bubbleRoot, containerTags);
            }
            // id is updated only after the containerTags lookup fails, but the outcome matches the
            // other bindings. The message names containerTags, and if btnClose was the one
            // missing, id still names btnClose.
            id = R.id.containerTags;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
