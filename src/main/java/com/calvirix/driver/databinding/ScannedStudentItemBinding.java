/*
 * Gives typed access to the views of the scanned_student_item layout. The inflate methods build
 * the view tree from that layout resource and pass its root to bind. bind looks up each required
 * child by id, checks it is present and stores it in a final field, or throws if one is missing. A
 * caller keeps the returned object and reaches the widgets through its fields; getRoot returns the
 * top view.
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

public final class ScannedStudentItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the same object as rootView: bind gets it by casting the root itself, not by an id
   * lookup.
   */
  @NonNull
  public final ConstraintLayout linearLayout;

  @NonNull
  public final TextView textViewValidation;

  @NonNull
  public final TextView tvCardId;

  private ScannedStudentItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout linearLayout, @NonNull TextView textViewValidation,
      @NonNull TextView tvCardId) {
    this.rootView = rootView;
    this.linearLayout = linearLayout;
    this.textViewValidation = textViewValidation;
    this.tvCardId = tvCardId;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScannedStudentItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScannedStudentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated with attachToParent false, so parent only supplies layout
    // params. Attaching happens by hand below, so a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.scanned_student_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScannedStudentItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      ConstraintLayout linearLayout = (ConstraintLayout) rootView;

      id = R.id.textViewValidation;
      TextView textViewValidation = ViewBindings.findChildViewById(rootView, id);
      if (textViewValidation == null) {
        break missingId;
      }

      id = R.id.tv_card_id;
      TextView tvCardId = ViewBindings.findChildViewById(rootView, id);
      if (tvCardId == null) {
        break missingId;
      }

      return new ScannedStudentItemBinding((ConstraintLayout) rootView, linearLayout,
          textViewValidation, tvCardId);
    }
    // id still holds the value set just before the failed lookup, so the message names the first
    // missing view in lookup order: textViewValidation, then tv_card_id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
