/*
 * Binds each history_item row, a ConstraintLayout root with two TextViews read by the ids readAt
 * and temperature. inflate creates the row and passes it to bind, which succeeds only when both
 * views exist beneath the root.
 */
package com.calvirix.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvirix.driver.R;

public final class HistoryItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView readAt;

  @NonNull
  public final TextView temperature;

  private HistoryItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView readAt,
      @NonNull TextView temperature) {
    this.rootView = rootView;
    this.readAt = readAt;
    this.temperature = temperature;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HistoryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HistoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while not attaching lets the row pick up layout params from that
    // container yet still returns the row itself, which bind then casts to ConstraintLayout.
    View root = inflater.inflate(R.layout.history_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HistoryItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // readAt is checked before temperature, so a row missing both is reported as missing readAt.
      id = R.id.readAt;
      TextView readAt = ViewBindings.findChildViewById(rootView, id);
      if (readAt == null) {
        break missingId;
      }

      id = R.id.temperature;
      TextView temperature = ViewBindings.findChildViewById(rootView, id);
      if (temperature == null) {
        break missingId;
      }

      // By this point both views are non-null; a root that is not a ConstraintLayout fails this
      // cast with a ClassCastException.
      return new HistoryItemBinding((ConstraintLayout) rootView, readAt, temperature);
    }
    // The id still holds whichever lookup broke out of the block, and getResourceName turns it
    // into its readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
