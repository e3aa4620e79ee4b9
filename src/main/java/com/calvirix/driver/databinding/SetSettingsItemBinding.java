/*
 * Gives typed access to the views of the set_settings_item layout: a check box, an edit icon and
 * two text views under a LinearLayout root. inflate creates the tree from the layout resource and
 * hands the root to bind. bind resolves the four children by id in a fixed order and returns an
 * object only when all of them are found. Callers then work through the public fields, or through
 * getRoot to place the row in a list or container.
 */
package com.calvirix.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvirix.driver.R;

public final class SetSettingsItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkBoxEnable;

  @NonNull
  public final ImageView editPen;

  @NonNull
  public final TextView textViewLimits;

  @NonNull
  public final TextView textViewStatus;

  private SetSettingsItemBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox checkBoxEnable, @NonNull ImageView editPen,
      @NonNull TextView textViewLimits, @NonNull TextView textViewStatus) {
    this.rootView = rootView;
    this.checkBoxEnable = checkBoxEnable;
    this.editPen = editPen;
    this.textViewLimits = textViewLimits;
    this.textViewStatus = textViewStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SetSettingsItemBinding inflate(@NonNull LayoutInflater inflater) {
    // This inflates with no parent and without attaching, so the caller must add getRoot() to a
    // view tree itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetSettingsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.set_settings_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetSettingsItemBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes the id into the outer variable before the lookup, so breaking out leaves id
    // naming the view that was not found. Checks run in the order checkBoxEnable, edit_pen,
    // textViewLimits, textViewStatus; with both edit_pen and textViewStatus missing, only edit_pen
    // is reported.
    missingId: {
      id = R.id.checkBoxEnable;
      CheckBox checkBoxEnable = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxEnable == null) {
        break missingId;
      }

      id = R.id.edit_pen;
      ImageView editPen = ViewBindings.findChildViewById(rootView, id);
      if (editPen == null) {
        break missingId;
      }

      id = R.id.textViewLimits;
      TextView textViewLimits = ViewBindings.findChildViewById(rootView, id);
      if (textViewLimits == null) {
        break missingId;
      }

      id = R.id.textViewStatus;
      TextView textViewStatus = ViewBindings.findChildViewById(rootView, id);
      if (textViewStatus == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the bound root is not a LinearLayout, even after
      // every child was found.
      return new SetSettingsItemBinding((LinearLayout) rootView, checkBoxEnable, editPen,
          textViewLimits, textViewStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
