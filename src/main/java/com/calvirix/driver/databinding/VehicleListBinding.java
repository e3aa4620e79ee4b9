/*
 * Gives typed access to the vehicle_list layout under a LinearLayout root. It binds a search
 * EditText, a RecyclerView list and a SwipeRefreshLayout. inflate builds the tree from the layout
 * resource and hands it to bind. bind checks the three children by id and returns an object that
 * also exposes the root as activityTrucks. Callers attach adapters and listeners to these fields;
 * nothing here configures them.
 */
package com.calvirix.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvirix.driver.R;

public final class VehicleListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * activityTrucks is the same object as rootView, taken by casting the root, not found by id.
   */
  @NonNull
  public final LinearLayout activityTrucks;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  private VehicleListBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout activityTrucks,
      @NonNull EditText etSearch, @NonNull RecyclerView list,
      @NonNull SwipeRefreshLayout swipeContainer) {
    this.rootView = rootView;
    this.activityTrucks = activityTrucks;
    this.etSearch = etSearch;
    this.list = list;
    this.swipeContainer = swipeContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VehicleListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VehicleListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; attaching is done separately, so attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.vehicle_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VehicleListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast runs before any lookup, so a root of another type throws ClassCastException
      // before etSearch, list or swipe_container is checked.
      LinearLayout activityTrucks = (LinearLayout) rootView;

      // Lookup order is etSearch, list, swipe_container, and the first missing one is named in the
      // exception.
      id = R.id.etSearch;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.swipe_container;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      return new VehicleListBinding((LinearLayout) rootView, activityTrucks, etSearch, list,
          swipeContainer);
    }
    // The numeric id left by the failed step is turned into its resource name, for example the
    // name of list when only that lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
