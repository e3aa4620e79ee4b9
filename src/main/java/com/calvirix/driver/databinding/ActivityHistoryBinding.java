// SHELL: signatures only, so that the tree compiles; the issue that owns it writes the real class.
package com.calvirix.driver.databinding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class ActivityHistoryBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final RecyclerView list;

    private ActivityHistoryBinding(FrameLayout rootView, RecyclerView list) {
        this.rootView = rootView;
        this.list = list;
    }

    public static ActivityHistoryBinding inflate(LayoutInflater inflater) {
        return new ActivityHistoryBinding(new FrameLayout(inflater.getContext()), new RecyclerView(inflater.getContext()));
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }
}
