/*
 * Binds the jbus_data_item layout, a RelativeLayout root with two TextViews found by the ids
 * textViewHeader and textViewValue. Both inflate overloads inflate the layout and defer to bind,
 * which returns an instance only when both views exist and throws otherwise.
 */
package com.calvirix.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvirix.driver.R;

public final class JbusDataItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView textViewHeader;

  @NonNull
  public final TextView textViewValue;

  private JbusDataItemBinding(@NonNull RelativeLayout rootView, @NonNull TextView textViewHeader,
      @NonNull TextView textViewValue) {
    this.rootView = rootView;
    this.textViewHeader = textViewHeader;
    this.textViewValue = textViewValue;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JbusDataItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JbusDataItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching makes inflate return the RelativeLayout root, not the parent;
    // this root is what bind casts and searches.
    View root = inflater.inflate(R.layout.jbus_data_item, parent, false);
    // attachToParent true with a null parent ends in a NullPointerException from addView, so
    // callers passing true must supply a container.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JbusDataItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // textViewHeader is looked up first, so if both views are absent the exception names
      // textViewHeader.
      id = R.id.textViewHeader;
      TextView textViewHeader = ViewBindings.findChildViewById(rootView, id);
      if (textViewHeader == null) {
        break missingId;
      }

      id = R.id.textViewValue;
      TextView textViewValue = ViewBindings.findChildViewById(rootView, id);
      if (textViewValue == null) {
        break missingId;
      }

      // The cast to RelativeLayout happens after both lookups, so a missing view is reported
      // before a wrong root type would be.
      return new JbusDataItemBinding((RelativeLayout) rootView, textViewHeader, textViewValue);
    }
    // The id left from the failed lookup is turned into its resource name, for example one ending
    // in id/textViewValue.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
