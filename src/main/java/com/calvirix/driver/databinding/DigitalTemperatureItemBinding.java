/*
 * Wraps one inflated digital_temperature_item layout, a LinearLayout row, and holds typed
 * references to its rows, icons and text views so callers can read and set them without repeated
 * lookups. Either inflate overload turns the layout into views and hands the root to bind. bind
 * can also be called on a root that already exists, such as a recycled row. bind resolves each
 * required child by ID in a fixed order and builds the binding only once every one is found; the
 * first one absent ends the lookup with an exception naming its ID. After that, all fields are
 * final and point into that one view tree.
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

/**
 * Instances come only from bind, because the constructor is private, so every public field here
 * refers to a view that was found and is non-null.
 */
public final class DigitalTemperatureItemBinding implements ViewBinding {
  /**
   * Typed as LinearLayout because bind casts the root to it; getRoot returns this same object.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout a2dRow;

  @NonNull
  public final LinearLayout addressRow;

  @NonNull
  public final LinearLayout batteryRow;

  @NonNull
  public final LinearLayout doorMagnetRow;

  @NonNull
  public final LinearLayout humidityRow;

  @NonNull
  public final ImageView imageViewHistory;

  @NonNull
  public final ImageView imageViewRing;

  /**
   * Same object as rootView: bind casts the root into this field rather than searching for it.
   */
  @NonNull
  public final LinearLayout listViewItem;

  @NonNull
  public final LinearLayout signalStrengthRow;

  @NonNull
  public final LinearLayout temperatureRow;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final TextView textViewA2D;

  @NonNull
  public final TextView textViewAddress;

  @NonNull
  public final TextView textViewBatteryVolt;

  @NonNull
  public final TextView textViewDoorMagnet;

  @NonNull
  public final TextView textViewHumidity;

  @NonNull
  public final TextView textViewName;

  @NonNull
  public final TextView textViewRingStatus;

  @NonNull
  public final TextView textViewSignalStrength;

  @NonNull
  public final TextView textViewStatus;

  @NonNull
  public final TextView textViewTemp;

  @NonNull
  public final TextView textViewUpdated;

  @NonNull
  public final TextView tvA2dTitle;

  @NonNull
  public final TextView tvAddressTitle;

  @NonNull
  public final TextView tvDoorMagnetTitle;

  @NonNull
  public final TextView tvHumidityTitle;

  @NonNull
  public final TextView tvSignalStrengthTitle;

  /**
   * Only assigns fields; all checks for presence and type have already happened in bind, its sole
   * caller.
   */
  private DigitalTemperatureItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout a2dRow, @NonNull LinearLayout addressRow,
      @NonNull LinearLayout batteryRow, @NonNull LinearLayout doorMagnetRow,
      @NonNull LinearLayout humidityRow, @NonNull ImageView imageViewHistory,
      @NonNull ImageView imageViewRing, @NonNull LinearLayout listViewItem,
      @NonNull LinearLayout signalStrengthRow, @NonNull LinearLayout temperatureRow,
      @NonNull TextView textView, @NonNull TextView textView5, @NonNull TextView textViewA2D,
      @NonNull TextView textViewAddress, @NonNull TextView textViewBatteryVolt,
      @NonNull TextView textViewDoorMagnet, @NonNull TextView textViewHumidity,
      @NonNull TextView textViewName, @NonNull TextView textViewRingStatus,
      @NonNull TextView textViewSignalStrength, @NonNull TextView textViewStatus,
      @NonNull TextView textViewTemp, @NonNull TextView textViewUpdated,
      @NonNull TextView tvA2dTitle, @NonNull TextView tvAddressTitle,
      @NonNull TextView tvDoorMagnetTitle, @NonNull TextView tvHumidityTitle,
      @NonNull TextView tvSignalStrengthTitle) {
    this.rootView = rootView;
    this.a2dRow = a2dRow;
    this.addressRow = addressRow;
    this.batteryRow = batteryRow;
    this.doorMagnetRow = doorMagnetRow;
    this.humidityRow = humidityRow;
    this.imageViewHistory = imageViewHistory;
    this.imageViewRing = imageViewRing;
    this.listViewItem = listViewItem;
    this.signalStrengthRow = signalStrengthRow;
    this.temperatureRow = temperatureRow;
    this.textView = textView;
    this.textView5 = textView5;
    this.textViewA2D = textViewA2D;
    this.textViewAddress = textViewAddress;
    this.textViewBatteryVolt = textViewBatteryVolt;
    this.textViewDoorMagnet = textViewDoorMagnet;
    this.textViewHumidity = textViewHumidity;
    this.textViewName = textViewName;
    this.textViewRingStatus = textViewRingStatus;
    this.textViewSignalStrength = textViewSignalStrength;
    this.textViewStatus = textViewStatus;
    this.textViewTemp = textViewTemp;
    this.textViewUpdated = textViewUpdated;
    this.tvA2dTitle = tvA2dTitle;
    this.tvAddressTitle = tvAddressTitle;
    this.tvDoorMagnetTitle = tvDoorMagnetTitle;
    this.tvHumidityTitle = tvHumidityTitle;
    this.tvSignalStrengthTitle = tvSignalStrengthTitle;
  }

  /**
   * Returns the top-level view of this item, the very view that was passed to bind.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent, so the inflated root gets no layout params from a container and is
   * not attached anywhere.
   */
  @NonNull
  public static DigitalTemperatureItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing a parent with attachToParent false lets the inflater build layout params suited to
   * that parent without adding the view, as a list adapter needs when it creates a row.
   * attachToParent true requires a non-null parent; otherwise parent.addView throws
   * NullPointerException.
   */
  @NonNull
  public static DigitalTemperatureItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed, so the inflater returns the inflated root rather than the parent;
    // attachment, if asked, is done by hand below, and bind therefore always receives the item
    // root.
    View root = inflater.inflate(R.layout.digital_temperature_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Precondition: rootView is the root of a digital_temperature_item layout and is a LinearLayout,
   * or the cast below throws ClassCastException. A child whose ID matches but whose class differs
   * from the field type also throws ClassCastException when it is assigned.
   */
  @NonNull
  public static DigitalTemperatureItemBinding bind(@NonNull View rootView) {
    // Holds the ID currently being looked up, so after a break it still names the view that was
    // missing.
    int id;
    // Labelled block: any break skips the return at its end and falls through to the throw, so the
    // method either returns a full binding or throws.
    missingId: {
      id = R.id.a2dRow;
      // findChildViewById searches below the root, not the root itself, so each required view must
      // be a descendant of rootView.
      LinearLayout a2dRow = ViewBindings.findChildViewById(rootView, id);
      if (a2dRow == null) {
        break missingId;
      }

      id = R.id.addressRow;
      LinearLayout addressRow = ViewBindings.findChildViewById(rootView, id);
      if (addressRow == null) {
        break missingId;
      }

      id = R.id.batteryRow;
      LinearLayout batteryRow = ViewBindings.findChildViewById(rootView, id);
      if (batteryRow == null) {
        break missingId;
      }

      id = R.id.doorMagnetRow;
      LinearLayout doorMagnetRow = ViewBindings.findChildViewById(rootView, id);
      if (doorMagnetRow == null) {
        break missingId;
      }

      id = R.id.humidityRow;
      LinearLayout humidityRow = ViewBindings.findChildViewById(rootView, id);
      if (humidityRow == null) {
        break missingId;
      }

      id = R.id.imageViewHistory;
      ImageView imageViewHistory = ViewBindings.findChildViewById(rootView, id);
      if (imageViewHistory == null) {
        break missingId;
      }

      id = R.id.imageViewRing;
      ImageView imageViewRing = ViewBindings.findChildViewById(rootView, id);
      if (imageViewRing == null) {
        break missingId;
      }

      // The root is cast here rather than looked up, since it is the item's outer LinearLayout and
      // the searches do not include it.
      LinearLayout listViewItem = (LinearLayout) rootView;

      id = R.id.signalStrengthRow;
      LinearLayout signalStrengthRow = ViewBindings.findChildViewById(rootView, id);
      if (signalStrengthRow == null) {
        break missingId;
      }

      id = R.id.temperatureRow;
      LinearLayout temperatureRow = ViewBindings.findChildViewById(rootView, id);
      if (temperatureRow == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      id = R.id.textViewA2D;
      TextView textViewA2D = ViewBindings.findChildViewById(rootView, id);
      if (textViewA2D == null) {
        break missingId;
      }

      id = R.id.textViewAddress;
      TextView textViewAddress = ViewBindings.findChildViewById(rootView, id);
      if (textViewAddress == null) {
        break missingId;
      }

      id = R.id.textViewBatteryVolt;
      TextView textViewBatteryVolt = ViewBindings.findChildViewById(rootView, id);
      if (textViewBatteryVolt == null) {
        break missingId;
      }

      id = R.id.textViewDoorMagnet;
      TextView textViewDoorMagnet = ViewBindings.findChildViewById(rootView, id);
      if (textViewDoorMagnet == null) {
        break missingId;
      }

      id = R.id.textViewHumidity;
      TextView textViewHumidity = ViewBindings.findChildViewById(rootView, id);
      if (textViewHumidity == null) {
        break missingId;
      }

      id = R.id.textViewName;
      TextView textViewName = ViewBindings.findChildViewById(rootView, id);
      if (textViewName == null) {
        break missingId;
      }

      id = R.id.textViewRingStatus;
      TextView textViewRingStatus = ViewBindings.findChildViewById(rootView, id);
      if (textViewRingStatus == null) {
        break missingId;
      }

      id = R.id.textViewSignalStrength;
      TextView textViewSignalStrength = ViewBindings.findChildViewById(rootView, id);
      if (textViewSignalStrength == null) {
        break missingId;
      }

      id = R.id.textViewStatus;
      TextView textViewStatus = ViewBindings.findChildViewById(rootView, id);
      if (textViewStatus == null) {
        break missingId;
      }

      id = R.id.textViewTemp;
      TextView textViewTemp = ViewBindings.findChildViewById(rootView, id);
      if (textViewTemp == null) {
        break missingId;
      }

      id = R.id.textViewUpdated;
      TextView textViewUpdated = ViewBindings.findChildViewById(rootView, id);
      if (textViewUpdated == null) {
        break missingId;
      }

      id = R.id.tvA2dTitle;
      TextView tvA2dTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvA2dTitle == null) {
        break missingId;
      }

      id = R.id.tvAddressTitle;
      TextView tvAddressTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAddressTitle == null) {
        break missingId;
      }

      id = R.id.tvDoorMagnetTitle;
      TextView tvDoorMagnetTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDoorMagnetTitle == null) {
        break missingId;
      }

      id = R.id.tvHumidityTitle;
      TextView tvHumidityTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHumidityTitle == null) {
        break missingId;
      }

      id = R.id.tvSignalStrengthTitle;
      TextView tvSignalStrengthTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSignalStrengthTitle == null) {
        break missingId;
      }

      // Reached only when every lookup above succeeded; rootView is passed both as the root and,
      // through listViewItem, as a field.
      return new DigitalTemperatureItemBinding((LinearLayout) rootView, a2dRow, addressRow,
          batteryRow, doorMagnetRow, humidityRow, imageViewHistory, imageViewRing, listViewItem,
          signalStrengthRow, temperatureRow, textView, textView5, textViewA2D, textViewAddress,
          textViewBatteryVolt, textViewDoorMagnet, textViewHumidity, textViewName, textViewRingStatus,
          textViewSignalStrength, textViewStatus, textViewTemp, textViewUpdated, tvA2dTitle,
          tvAddressTitle, tvDoorMagnetTitle, tvHumidityTitle, tvSignalStrengthTitle);
    }
    // getResourceName turns the int ID into its package:type/name form; for example, if addressRow
    // is absent, id still holds R.id.addressRow and the message ends with :id/addressRow.
    String missingId = rootView.getResources().getResourceName(id);
    // Checks run in field order, so only the first absent view is named, even when several are
    // missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
