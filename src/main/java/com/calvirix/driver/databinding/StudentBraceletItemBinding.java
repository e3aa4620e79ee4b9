/*
 * Gives typed access to the two text views of the student_bracelet_item layout under a
 * LinearLayout root. inflate creates the tree from the layout resource and hands it to bind. bind
 * finds textViewName and then textViewTemp by id and returns an object only when both exist.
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

public final class StudentBraceletItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textViewName;

  @NonNull
  public final TextView textViewTemp;

  private StudentBraceletItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView textViewName, @NonNull TextView textViewTemp) {
    this.rootView = rootView;
    this.textViewName = textViewName;
    this.textViewTemp = textViewTemp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StudentBraceletItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StudentBraceletItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and then calling addView keeps inflation the same whether or not the
    // view is attached. A true flag requires a non-null parent.
    View root = inflater.inflate(R.layout.student_bracelet_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StudentBraceletItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // textViewName is checked first, so if both views are missing the exception names
      // textViewName.
      id = R.id.textViewName;
      TextView textViewName = ViewBindings.findChildViewById(rootView, id);
      if (textViewName == null) {
        break missingId;
      }

      id = R.id.textViewTemp;
      TextView textViewTemp = ViewBindings.findChildViewById(rootView, id);
      if (textViewTemp == null) {
        break missingId;
      }

      return new StudentBraceletItemBinding((LinearLayout) rootView, textViewName, textViewTemp);
    }
    // id is declared outside the labeled block so that it is still in scope here, holding the id
    // of the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
