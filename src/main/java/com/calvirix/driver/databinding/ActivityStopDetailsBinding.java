/*
 * Holds typed references to the views of the activity_stop_details layout, so callers reach them
 * without repeated lookups. A caller gets an instance through inflate, which builds the view tree
 * and hands its root to bind, or calls bind directly on a tree it already has. bind checks sixteen
 * child views one after another and returns a binding only when every one is found. The first
 * missing view stops the walk and is named in the exception. The root must be a RelativeLayout,
 * since bind casts it to that type.
 */
package com.calvirix.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvirix.driver.R;

public final class ActivityStopDetailsBinding implements ViewBinding {
    /**
     * Each public field is final and set once by the constructor, so a binding keeps pointing at
     * the views of the tree it was bound to. A fresh inflate gives a new binding; it does not
     * update these fields.
     */
    public final Button bntOpenNavigateApp;
    public final RecyclerView list;
    /**
     * Kept private and exposed through getRoot with the concrete RelativeLayout type, which is
     * narrower than the View that ViewBinding declares.
     */
    private final RelativeLayout rootView;
    public final TextView tvActualTime;
    public final TextView tvActualTitle;
    public final TextView tvAddress;
    public final TextView tvNotes;
    public final TextView tvNotesTitle;
    public final TextView tvOrderSize;
    public final TextView tvOrderSizeTitle;
    public final TextView tvPlannedArrivalTime;
    public final TextView tvStatusTime;
    public final TextView tvStatusTitle;
    /**
     * The four LinearLayout fields are bound by their own ids, just like the text views, and they
     * must be present in the same way.
     */
    public final LinearLayout viewActual;
    public final LinearLayout viewButton;
    public final LinearLayout viewOrderSize;
    public final LinearLayout viewStatus;

    @Override // androidx.viewbinding.ViewBinding
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    /**
     * Private so that instances come only from bind, which has already checked every argument for
     * null. The constructor itself checks nothing.
     */
    private ActivityStopDetailsBinding(RelativeLayout rootView, Button bntOpenNavigateApp, RecyclerView list, TextView tvActualTime, TextView tvActualTitle, TextView tvAddress, TextView tvNotes, TextView tvNotesTitle, TextView tvOrderSize, TextView tvOrderSizeTitle, TextView tvPlannedArrivalTime, TextView tvStatusTime, TextView tvStatusTitle, LinearLayout viewActual, LinearLayout viewButton, LinearLayout viewOrderSize, LinearLayout viewStatus) {
        this.rootView = rootView;
        this.bntOpenNavigateApp = bntOpenNavigateApp;
        this.list = list;
        this.tvActualTime = tvActualTime;
        this.tvActualTitle = tvActualTitle;
        this.tvAddress = tvAddress;
        this.tvNotes = tvNotes;
        this.tvNotesTitle = tvNotesTitle;
        this.tvOrderSize = tvOrderSize;
        this.tvOrderSizeTitle = tvOrderSizeTitle;
        this.tvPlannedArrivalTime = tvPlannedArrivalTime;
        this.tvStatusTime = tvStatusTime;
        this.tvStatusTitle = tvStatusTitle;
        this.viewActual = viewActual;
        this.viewButton = viewButton;
        this.viewOrderSize = viewOrderSize;
        this.viewStatus = viewStatus;
    }

    /**
     * Shortcut for inflating without a parent. With no parent to build layout params from, the
     * root element's layout_ attributes are not applied, and the result is detached.
     */
    public static ActivityStopDetailsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityStopDetailsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false even when attaching is wanted. Here parent only supplies layout
        // params, and the explicit addView below does the attaching. This way inflate returns the
        // layout's own root rather than parent, which is what bind needs.
        View root = inflater.inflate(R.layout.activity_stop_details, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Works on any view tree whose root is a RelativeLayout holding all sixteen ids. A root of
     * another type makes the final cast throw ClassCastException, even after every lookup has
     * succeeded.
     */
    public static ActivityStopDetailsBinding bind(View rootView) {
        // id always holds the id being searched for, so when a lookup returns null the throw below
        // reports that id. For example, if list is missing, id was just set to R.id.list, every
        // enclosing if falls through, and the message names the list resource.
        int id = R.id.bnt_open_navigate_app;
        // ViewBindings.findChildViewById searches rootView's descendants and returns null on no
        // match. The cast assumes the layout declares a Button under this id.
        Button bntOpenNavigateApp = (Button) ViewBindings.findChildViewById(rootView, R.id.bnt_open_navigate_app);
        if (bntOpenNavigateApp != null) {
            id = R.id.list;
            RecyclerView list = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.list);
            if (list != null) {
                id = R.id.tv_actual_time;
                TextView tvActualTime = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_actual_time);
                if (tvActualTime != null) {
                    id = R.id.tv_actual_title;
                    TextView tvActualTitle = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_actual_title);
                    if (tvActualTitle != null) {
                        id = R.id.tv_address;
                        TextView tvAddress = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_address);
                        if (tvAddress != null) {
                            id = R.id.tv_notes;
                            TextView tvNotes = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_notes);
                            if (tvNotes != null) {
                                id = R.id.tv_notes_title;
                                TextView tvNotesTitle = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_notes_title);
                                if (tvNotesTitle != null) {
                                    id = R.id.tv_orderSize;
                                    TextView tvOrderSize = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_orderSize);
                                    if (tvOrderSize != null) {
                                        id = R.id.tv_orderSize_title;
                                        TextView tvOrderSizeTitle = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_orderSize_title);
                                        if (tvOrderSizeTitle != null) {
                                            id = R.id.tv_planned_arrival_time;
                                            TextView tvPlannedArrivalTime = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_planned_arrival_time);
                                            if (tvPlannedArrivalTime != null) {
                                                id = R.id.tv_status_time;
                                                TextView tvStatusTime = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_status_time);
                                                if (tvStatusTime != null) {
                                                    id = R.id.tv_status_title;
                                                    TextView tvStatusTitle = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_status_title);
                                                    if (tvStatusTitle != null) {
                                                        id = R.id.view_actual;
                                                        LinearLayout viewActual = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.view_actual);
                                                        if (viewActual != null) {
                                                            id = R.id.viewButton;
                                                            LinearLayout viewButton = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.viewButton);
                                                            if (viewButton != null) {
                                                                id = R.id.view_order_size;
                                                                LinearLayout viewOrderSize = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.view_order_size);
                                                                if (viewOrderSize != null) {
                                                                    id = R.id.view_status;
                                                                    LinearLayout viewStatus = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.view_status);
                                                                    if (viewStatus != null) {
                                                                        // Reached only when all sixteen lookups succeeded;
                                                                        // rootView itself is passed as the root.
                                                                        return new ActivityStopDetailsBinding((RelativeLayout) rootView, bntOpenNavigateApp, list, tvActualTime, tvActualTitle, tvAddress, tvNotes, tvNotesTitle, tvOrderSize, tvOrderSizeTitle, tvPlannedArrivalTime, tvStatusTime, tvStatusTitle, viewActual, viewButton, viewOrderSize, viewStatus);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Control falls through to here from whichever lookup failed first. getResourceName turns
        // the numeric id into its package:type/name form for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
