/*
 * bind looks up the three required views in order: the included student card, the id text field
 * and the stops list. If one is missing, it leaves a labelled block and throws with that view's
 * resource name. The inflate overloads funnel into bind after inflating without attaching.
 */
package com.calvirix.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvirix.driver.R;

/**
 * Binds R.layout.activity_rfidscanner. bottomSheet is the included student_card, whose root keeps
 * the id R.id.bottomSheet that the BottomSheetBehavior is looked up by.
 */
public final class ActivityRfidscannerBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final StudentCardBinding bottomSheet;

  @NonNull
  public final EditText editTextTextId;

  @NonNull
  public final RecyclerView stopsList;

  private ActivityRfidscannerBinding(@NonNull CoordinatorLayout rootView,
      @NonNull StudentCardBinding bottomSheet, @NonNull EditText editTextTextId,
      @NonNull RecyclerView stopsList) {
    this.rootView = rootView;
    this.bottomSheet = bottomSheet;
    this.editTextTextId = editTextTextId;
    this.stopsList = stopsList;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRfidscannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRfidscannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the layout's root as the view bind receives. A true
    // attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_rfidscanner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRfidscannerBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id of the last view looked up, so after a break it names the view that
    // was missing.
    missingId: {
      id = R.id.bottomSheet;
      View bottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheet == null) {
        break missingId;
      }
      // The included card is bound immediately and binds its own children, so a view missing
      // inside the card fails in StudentCardBinding before the later lookups here.
      StudentCardBinding binding_bottomSheet = StudentCardBinding.bind(bottomSheet);

      id = R.id.editTextTextId;
      EditText editTextTextId = ViewBindings.findChildViewById(rootView, id);
      if (editTextTextId == null) {
        break missingId;
      }

      id = R.id.stopsList;
      RecyclerView stopsList = ViewBindings.findChildViewById(rootView, id);
      if (stopsList == null) {
        break missingId;
      }

      // This is reached only when all three views were found; the cast expects a CoordinatorLayout
      // root.
      return new ActivityRfidscannerBinding((CoordinatorLayout) rootView, binding_bottomSheet,
          editTextTextId, stopsList);
    }
    // For example, if stopsList is missing, id is R.id.stopsList and the message ends with that
    // view's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
