/*
 * Gives typed access to the toast_layout view: a LinearLayout root holding one text view. inflate
 * creates the tree from the layout resource and passes it to bind, which checks for textToShow and
 * returns the binding. The root is also exposed as customToastLayout.
 */
package com.calvirix.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvirix.driver.R;

public final class ToastLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout customToastLayout;

  @NonNull
  public final TextView textToShow;

  private ToastLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout customToastLayout, @NonNull TextView textToShow) {
    this.rootView = rootView;
    this.customToastLayout = customToastLayout;
    this.textToShow = textToShow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToastLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToastLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.toast_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToastLayoutBinding bind(@NonNull View rootView) {
    // The cast is made before the labeled block, so a root that is not a LinearLayout throws
    // ClassCastException before textToShow is looked up.
    LinearLayout customToastLayout = (LinearLayout) rootView;

    int id;
    missingId: {
      // textToShow is the only required child, so any exception from this block names textToShow.
      id = R.id.textToShow;
      TextView textToShow = ViewBindings.findChildViewById(rootView, id);
      if (textToShow == null) {
        break missingId;
      }

      // customToastLayout and rootView are the same object, so the getRoot() result and the field
      // are interchangeable.
      return new ToastLayoutBinding((LinearLayout) rootView, customToastLayout, textToShow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
