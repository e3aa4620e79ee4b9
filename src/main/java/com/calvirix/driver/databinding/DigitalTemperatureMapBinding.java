/*
 * Binds the digital_temperature_map layout: a ConstraintLayout root with a Google Maps MapView,
 * map and satellite buttons, and a top message panel with its text. inflate creates the tree and
 * passes the root to bind. bind finds five children by ID in order and either returns a binding or
 * throws, naming the first missing one. The binding only finds the MapView; none of MapView's
 * lifecycle methods are called here.
 */
package com.calvirix.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.maps.MapView;
import com.calvirix.driver.R;

public final class DigitalTemperatureMapBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnMap;

  @NonNull
  public final Button btnSatellite;

  @NonNull
  public final MapView mapView;

  @NonNull
  public final TextView tvTopMessage;

  @NonNull
  public final LinearLayout viewTopMessage;

  private DigitalTemperatureMapBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnMap,
      @NonNull Button btnSatellite, @NonNull MapView mapView, @NonNull TextView tvTopMessage,
      @NonNull LinearLayout viewTopMessage) {
    this.rootView = rootView;
    this.btnMap = btnMap;
    this.btnSatellite = btnSatellite;
    this.mapView = mapView;
    this.tvTopMessage = tvTopMessage;
    this.viewTopMessage = viewTopMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DigitalTemperatureMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent; the inflater never attaches, so bind always gets
   * the layout root.
   */
  @NonNull
  public static DigitalTemperatureMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.digital_temperature_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout, but that is checked only by the cast in the return, after
   * all five lookups have run.
   */
  @NonNull
  public static DigitalTemperatureMapBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnMap;
      Button btnMap = ViewBindings.findChildViewById(rootView, id);
      if (btnMap == null) {
        break missingId;
      }

      id = R.id.btnSatellite;
      Button btnSatellite = ViewBindings.findChildViewById(rootView, id);
      if (btnSatellite == null) {
        break missingId;
      }

      id = R.id.mapView;
      // findChildViewById returns whatever view carries this ID, so a view of another class here
      // throws ClassCastException on assignment.
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.tvTopMessage;
      TextView tvTopMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvTopMessage == null) {
        break missingId;
      }

      id = R.id.view_top_message;
      LinearLayout viewTopMessage = ViewBindings.findChildViewById(rootView, id);
      if (viewTopMessage == null) {
        break missingId;
      }

      return new DigitalTemperatureMapBinding((ConstraintLayout) rootView, btnMap, btnSatellite,
          mapView, tvTopMessage, viewTopMessage);
    }
    // For example, if only view_top_message is absent, id holds R.id.view_top_message and the
    // message ends in :id/view_top_message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
