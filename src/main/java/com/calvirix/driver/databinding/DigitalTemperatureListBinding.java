/*
 * Holds the views of the digital_temperature_list screen: a LinearLayout root with a search field,
 * a RecyclerView, a SwipeRefreshLayout and three message panels, two of which have a button.
 * inflate builds the view tree and passes its root to bind. bind finds eleven children by ID and
 * either returns a binding holding all of them or throws, naming the first one absent.
 */
package com.calvirix.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvirix.driver.R;

/**
 * Built only through bind, so every public field refers to a view found in the same tree.
 */
public final class DigitalTemperatureListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnBluetoothConnectionIssueMessage;

  @NonNull
  public final Button btnBluetoothOffMessage;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final TextView tvBluetoothConnectionIssueMessage;

  @NonNull
  public final TextView tvBluetoothOffMessage;

  @NonNull
  public final TextView tvTopMessage;

  @NonNull
  public final LinearLayout viewBluetoothConnectionIssueMessage;

  @NonNull
  public final LinearLayout viewBluetoothOffMessage;

  @NonNull
  public final LinearLayout viewTopMessage;

  private DigitalTemperatureListBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnBluetoothConnectionIssueMessage, @NonNull Button btnBluetoothOffMessage,
      @NonNull EditText etSearch, @NonNull RecyclerView list,
      @NonNull SwipeRefreshLayout swipeContainer,
      @NonNull TextView tvBluetoothConnectionIssueMessage, @NonNull TextView tvBluetoothOffMessage,
      @NonNull TextView tvTopMessage, @NonNull LinearLayout viewBluetoothConnectionIssueMessage,
      @NonNull LinearLayout viewBluetoothOffMessage, @NonNull LinearLayout viewTopMessage) {
    this.rootView = rootView;
    this.btnBluetoothConnectionIssueMessage = btnBluetoothConnectionIssueMessage;
    this.btnBluetoothOffMessage = btnBluetoothOffMessage;
    this.etSearch = etSearch;
    this.list = list;
    this.swipeContainer = swipeContainer;
    this.tvBluetoothConnectionIssueMessage = tvBluetoothConnectionIssueMessage;
    this.tvBluetoothOffMessage = tvBluetoothOffMessage;
    this.tvTopMessage = tvTopMessage;
    this.viewBluetoothConnectionIssueMessage = viewBluetoothConnectionIssueMessage;
    this.viewBluetoothOffMessage = viewBluetoothOffMessage;
    this.viewTopMessage = viewTopMessage;
  }

  /**
   * Returns the same LinearLayout that bind received.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DigitalTemperatureListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent, or parent.addView throws; false with a parent
   * only uses it to build the root's layout params.
   */
  @NonNull
  public static DigitalTemperatureListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so it returns the list layout root rather than the
    // parent, and bind always gets the right view.
    View root = inflater.inflate(R.layout.digital_temperature_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws ClassCastException if rootView is not a LinearLayout, or if a child found by ID is not
   * the field's type.
   */
  @NonNull
  public static DigitalTemperatureListBinding bind(@NonNull View rootView) {
    int id;
    // Any break leaves this block before the constructor call, with id still set to the view that
    // failed.
    missingId: {
      // R.id names here mix snake_case and camelCase, so a field such as
      // btnBluetoothConnectionIssueMessage maps to btn_bluetooth_connection_issue_message, while
      // etSearch keeps its own spelling.
      id = R.id.btn_bluetooth_connection_issue_message;
      Button btnBluetoothConnectionIssueMessage = ViewBindings.findChildViewById(rootView, id);
      if (btnBluetoothConnectionIssueMessage == null) {
        break missingId;
      }

      id = R.id.btn_bluetooth_off_message;
      Button btnBluetoothOffMessage = ViewBindings.findChildViewById(rootView, id);
      if (btnBluetoothOffMessage == null) {
        break missingId;
      }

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

      id = R.id.tv_bluetooth_connection_issue_message;
      TextView tvBluetoothConnectionIssueMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvBluetoothConnectionIssueMessage == null) {
        break missingId;
      }

      id = R.id.tv_bluetooth_off_message;
      TextView tvBluetoothOffMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvBluetoothOffMessage == null) {
        break missingId;
      }

      id = R.id.tvTopMessage;
      TextView tvTopMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvTopMessage == null) {
        break missingId;
      }

      id = R.id.view_bluetooth_connection_issue_message;
      LinearLayout viewBluetoothConnectionIssueMessage = ViewBindings.findChildViewById(rootView, id);
      if (viewBluetoothConnectionIssueMessage == null) {
        break missingId;
      }

      id = R.id.view_bluetooth_off_message;
      LinearLayout viewBluetoothOffMessage = ViewBindings.findChildViewById(rootView, id);
      if (viewBluetoothOffMessage == null) {
        break missingId;
      }

      id = R.id.view_top_message;
      LinearLayout viewTopMessage = ViewBindings.findChildViewById(rootView, id);
      if (viewTopMessage == null) {
        break missingId;
      }

      // The root is cast rather than looked up, since findChildViewById only searches below it.
      return new DigitalTemperatureListBinding((LinearLayout) rootView,
          btnBluetoothConnectionIssueMessage, btnBluetoothOffMessage, etSearch, list, swipeContainer,
          tvBluetoothConnectionIssueMessage, tvBluetoothOffMessage, tvTopMessage,
          viewBluetoothConnectionIssueMessage, viewBluetoothOffMessage, viewTopMessage);
    }
    // For example, a layout that has every view up to swipe_container but lacks that one gives a
    // message ending in :id/swipe_container.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
