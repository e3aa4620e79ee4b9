/*
 * Gives typed access to the views of the stop_item layout under a RelativeLayout root. The views
 * are an icon that opens navigation, a route image with top and bottom line views, text for name,
 * address, planned arrival, delay, status title and time, a student count, and a LinearLayout of
 * students. inflate builds the tree from the layout resource and passes the root to bind. bind
 * resolves all twelve children by id before building the object, so any instance has every field
 * set. If any child is missing, bind throws and no object is returned.
 */
package com.calvirix.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvirix.driver.R;

public final class StopItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imageViewOpenNav;

  @NonNull
  public final ImageView routeImageView;

  /**
   * This field is typed as plain View, so bind only checks that a view with this id exists,
   * whatever its class.
   */
  @NonNull
  public final View routeLineBottom;

  @NonNull
  public final View routeLineTop;

  @NonNull
  public final TextView studentCount;

  @NonNull
  public final TextView tvAddress;

  @NonNull
  public final TextView tvDelayTime;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvPlannedArrivalTime;

  @NonNull
  public final TextView tvStatusTime;

  @NonNull
  public final TextView tvStatusTitle;

  /**
   * findChildViewById returns a generic type, so assigning the result here inserts a cast. A view
   * of another class at view_students fails with ClassCastException, not with the missing-view
   * error.
   */
  @NonNull
  public final LinearLayout viewStudents;

  /**
   * The constructor is private, so instances come only from bind, which has already checked that
   * every argument is non-null.
   */
  private StopItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView imageViewOpenNav, @NonNull ImageView routeImageView,
      @NonNull View routeLineBottom, @NonNull View routeLineTop, @NonNull TextView studentCount,
      @NonNull TextView tvAddress, @NonNull TextView tvDelayTime, @NonNull TextView tvName,
      @NonNull TextView tvPlannedArrivalTime, @NonNull TextView tvStatusTime,
      @NonNull TextView tvStatusTitle, @NonNull LinearLayout viewStudents) {
    this.rootView = rootView;
    this.imageViewOpenNav = imageViewOpenNav;
    this.routeImageView = routeImageView;
    this.routeLineBottom = routeLineBottom;
    this.routeLineTop = routeLineTop;
    this.studentCount = studentCount;
    this.tvAddress = tvAddress;
    this.tvDelayTime = tvDelayTime;
    this.tvName = tvName;
    this.tvPlannedArrivalTime = tvPlannedArrivalTime;
    this.tvStatusTime = tvStatusTime;
    this.tvStatusTitle = tvStatusTitle;
    this.viewStudents = viewStudents;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StopItemBinding inflate(@NonNull LayoutInflater inflater) {
    // This is shorthand for inflating with no parent and no attach; the caller adds getRoot()
    // somewhere later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StopItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the root, while false keeps it
    // detached. attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.stop_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StopItemBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in a fixed order, from imageViewOpenNav to view_students. The first null
    // leaves id pointing at that view and jumps past the return to the throw. With twelve checks,
    // only the earliest missing one is ever reported.
    missingId: {
      id = R.id.imageViewOpenNav;
      ImageView imageViewOpenNav = ViewBindings.findChildViewById(rootView, id);
      if (imageViewOpenNav == null) {
        break missingId;
      }

      id = R.id.route_imageView;
      ImageView routeImageView = ViewBindings.findChildViewById(rootView, id);
      if (routeImageView == null) {
        break missingId;
      }

      id = R.id.routeLineBottom;
      View routeLineBottom = ViewBindings.findChildViewById(rootView, id);
      if (routeLineBottom == null) {
        break missingId;
      }

      id = R.id.routeLineTop;
      View routeLineTop = ViewBindings.findChildViewById(rootView, id);
      if (routeLineTop == null) {
        break missingId;
      }

      id = R.id.studentCount;
      TextView studentCount = ViewBindings.findChildViewById(rootView, id);
      if (studentCount == null) {
        break missingId;
      }

      id = R.id.tv_address;
      TextView tvAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvAddress == null) {
        break missingId;
      }

      id = R.id.tv_delay_time;
      TextView tvDelayTime = ViewBindings.findChildViewById(rootView, id);
      if (tvDelayTime == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_planned_arrival_time;
      TextView tvPlannedArrivalTime = ViewBindings.findChildViewById(rootView, id);
      if (tvPlannedArrivalTime == null) {
        break missingId;
      }

      id = R.id.tv_status_time;
      TextView tvStatusTime = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusTime == null) {
        break missingId;
      }

      id = R.id.tv_status_title;
      TextView tvStatusTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusTitle == null) {
        break missingId;
      }

      id = R.id.view_students;
      LinearLayout viewStudents = ViewBindings.findChildViewById(rootView, id);
      if (viewStudents == null) {
        break missingId;
      }

      // rootView is cast only here, after all lookups succeed, so a root that is not a
      // RelativeLayout is reported as ClassCastException, not as a missing id.
      return new StopItemBinding((RelativeLayout) rootView, imageViewOpenNav, routeImageView,
          routeLineBottom, routeLineTop, studentCount, tvAddress, tvDelayTime, tvName,
          tvPlannedArrivalTime, tvStatusTime, tvStatusTitle, viewStudents);
    }
    // getResourceName turns the numeric id back into its resource name for the message. The
    // exception is a NullPointerException even though nothing was dereferenced.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
