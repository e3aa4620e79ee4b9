/*
 * Binds the digital_temperature_list_map layout, whose ConstraintLayout root contains a header, a
 * header text, a search field, a RecyclerView, a loading ProgressBar, a refresh button and a
 * button row. inflate creates the tree and hands it to bind. bind looks up seven children by ID in
 * order and returns a binding only if all are present; otherwise it throws with the first missing
 * ID.
 */
package com.calvirix.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvirix.driver.R;

public final class DigitalTemperatureListMapBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the root itself, not a child: bind casts the root into this field, so bottomSheet
   * and getRoot() return the same ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout bottomSheet;

  @NonNull
  public final LinearLayout buttonView;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final ProgressBar progressBarLoading;

  @NonNull
  public final Button refreshButton;

  @NonNull
  public final TextView textViewHeader;

  private DigitalTemperatureListMapBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bottomSheet, @NonNull LinearLayout buttonView,
      @NonNull EditText etSearch, @NonNull LinearLayout header, @NonNull RecyclerView list,
      @NonNull ProgressBar progressBarLoading, @NonNull Button refreshButton,
      @NonNull TextView textViewHeader) {
    this.rootView = rootView;
    this.bottomSheet = bottomSheet;
    this.buttonView = buttonView;
    this.etSearch = etSearch;
    this.header = header;
    this.list = list;
    this.progressBarLoading = progressBarLoading;
    this.refreshButton = refreshButton;
    this.textViewHeader = textViewHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DigitalTemperatureListMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent; inflation itself never attaches, so bind
   * always receives the layout root.
   */
  @NonNull
  public static DigitalTemperatureListMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.digital_temperature_list_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout, or the first cast throws ClassCastException before any
   * lookup runs.
   */
  @NonNull
  public static DigitalTemperatureListMapBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // No break can happen before id is first assigned, which is why Java's definite-assignment
      // rule accepts reading id after the block; this cast can only throw, never break.
      ConstraintLayout bottomSheet = (ConstraintLayout) rootView;

      id = R.id.buttonView;
      LinearLayout buttonView = ViewBindings.findChildViewById(rootView, id);
      if (buttonView == null) {
        break missingId;
      }

      id = R.id.etSearch;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.progressBarLoading;
      ProgressBar progressBarLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressBarLoading == null) {
        break missingId;
      }

      id = R.id.refreshButton;
      Button refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      id = R.id.textViewHeader;
      TextView textViewHeader = ViewBindings.findChildViewById(rootView, id);
      if (textViewHeader == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as bottomSheet.
      return new DigitalTemperatureListMapBinding((ConstraintLayout) rootView, bottomSheet,
          buttonView, etSearch, header, list, progressBarLoading, refreshButton, textViewHeader);
    }
    // For example, a layout lacking refreshButton, with every earlier view present, produces a
    // message ending in :id/refreshButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
