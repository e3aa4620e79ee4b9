/*
 * Binds the jbus_fragment layout, a RelativeLayout root holding a ListView and a TextView found by
 * the ids listViewJbus and tvLastUpdate. inflate creates the tree and bind checks both ids in
 * order, returning a populated instance only when both are found and throwing with the first
 * absent id otherwise.
 */
package com.calvirix.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvirix.driver.R;

public final class JbusFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as ListView, so a view of another class under listViewJbus fails the typed assignment in
   * bind with a ClassCastException.
   */
  @NonNull
  public final ListView listViewJbus;

  @NonNull
  public final TextView tvLastUpdate;

  private JbusFragmentBinding(@NonNull RelativeLayout rootView, @NonNull ListView listViewJbus,
      @NonNull TextView tvLastUpdate) {
    this.rootView = rootView;
    this.listViewJbus = listViewJbus;
    this.tvLastUpdate = tvLastUpdate;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JbusFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JbusFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; with attachToRoot false, the returned view is the
    // fragment root itself, which bind requires.
    View root = inflater.inflate(R.layout.jbus_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JbusFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // listViewJbus is checked before tvLastUpdate; when both are absent only listViewJbus is
      // named.
      id = R.id.listViewJbus;
      ListView listViewJbus = ViewBindings.findChildViewById(rootView, id);
      if (listViewJbus == null) {
        break missingId;
      }

      id = R.id.tvLastUpdate;
      TextView tvLastUpdate = ViewBindings.findChildViewById(rootView, id);
      if (tvLastUpdate == null) {
        break missingId;
      }

      // Reached only with both views non-null; the root must be a RelativeLayout or this cast
      // throws a ClassCastException.
      return new JbusFragmentBinding((RelativeLayout) rootView, listViewJbus, tvLastUpdate);
    }
    // getResourceName converts the failing id into its readable resource name for the message
    // thrown on the next line.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
