/*
 * Binds the gps_tracking_copy layout, whose root is a LinearLayout, to three typed views: two
 * ImageViews and one TextView. Both inflate overloads inflate the layout and hand the root to
 * bind. bind checks the three ids in order and either returns a fully populated instance or
 * throws, naming the first id it could not find.
 */
package com.calvirix.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvirix.driver.R;

public final class GpsTrackingCopyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The id and field name are the same here, imageView3, so the lookup in bind uses
   * R.id.imageView3 directly.
   */
  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final ImageView imageViewStatus;

  @NonNull
  public final TextView textViewStatus;

  private GpsTrackingCopyBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageView3,
      @NonNull ImageView imageViewStatus, @NonNull TextView textViewStatus) {
    this.rootView = rootView;
    this.imageView3 = imageView3;
    this.imageViewStatus = imageViewStatus;
    this.textViewStatus = textViewStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GpsTrackingCopyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GpsTrackingCopyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so that inflate returns the layout's own LinearLayout root;
    // attaching, when requested, is done by the explicit addView below, which requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.gps_tracking_copy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GpsTrackingCopyBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run imageView3, imageViewStatus, textViewStatus; if more than one is absent, only
      // the earliest of these is named in the exception.
      id = R.id.imageView3;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.imageViewStatus;
      ImageView imageViewStatus = ViewBindings.findChildViewById(rootView, id);
      if (imageViewStatus == null) {
        break missingId;
      }

      id = R.id.textViewStatus;
      TextView textViewStatus = ViewBindings.findChildViewById(rootView, id);
      if (textViewStatus == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all three views are found; a root of another
      // class throws a ClassCastException at this point.
      return new GpsTrackingCopyBinding((LinearLayout) rootView, imageView3, imageViewStatus,
          textViewStatus);
    }
    // The resource name gives the failing id in readable form, for example a name ending in
    // id/textViewStatus when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
