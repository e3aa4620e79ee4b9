/*
 * Gives typed, non-null references to the child views of the gps_tracking layout, so callers can
 * reach them without repeated lookups. Callers either inflate the layout through one of the
 * inflate overloads, both of which end in bind, or pass an already inflated root to bind directly.
 * bind looks up all thirty-two required views by id in a fixed order. Only when every one is found
 * does it build an instance through the private constructor; otherwise it throws, naming the first
 * absent id. All fields are final and assigned once, so an instance stays tied to the single view
 * tree it was bound to.
 */
package com.calvirix.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvirix.driver.R;

/**
 * Implementing ViewBinding lets code that handles bindings generically reach the layout's root
 * through getRoot without knowing this class.
 */
public final class GpsTrackingBinding implements ViewBinding {
  /**
   * The root stays private and is exposed only through getRoot, so callers cannot swap it for
   * another tree after binding.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bottom;

  @NonNull
  public final Button btnEmergency;

  @NonNull
  public final Button btnOpenScanner;

  @NonNull
  public final LinearLayout center;

  @NonNull
  public final LinearLayout gpsInfoView;

  @NonNull
  public final ImageView imageViewOpenNav;

  @NonNull
  public final ImageView imageViewOpenScoreboard;

  @NonNull
  public final ImageView imageViewStatus;

  /**
   * Declared as a plain View, so any view class carrying the scoreboard_shadow id satisfies the
   * lookup in bind; topShadow below is typed the same way.
   */
  @NonNull
  public final View scoreboardShadow;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView studentCount;

  @NonNull
  public final TextView textViewDrivingStatus;

  @NonNull
  public final TextView textViewDrivingStatusLabel;

  @NonNull
  public final TextView textViewOdometerLabel;

  @NonNull
  public final TextView textViewOdometerStatus;

  @NonNull
  public final TextView textViewSignal;

  @NonNull
  public final TextView textViewSignalLabel;

  @NonNull
  public final TextView textViewStatus;

  @NonNull
  public final TextView textViewTime;

  @NonNull
  public final TextView textViewTimeLabel;

  @NonNull
  public final LinearLayout top;

  @NonNull
  public final View topShadow;

  @NonNull
  public final TextView tvCompleteTime;

  @NonNull
  public final TextView tvEvent;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvScore;

  @NonNull
  public final TextView tvStartTime;

  @NonNull
  public final TextView tvStatusTitle;

  @NonNull
  public final TextView tvTotalDistanceAndStops;

  @NonNull
  public final LinearLayout viewComplete;

  /**
   * Unlike most containers here this is a RelativeLayout, so a view of another class under
   * view_scoreboard fails the typed assignment in bind with a ClassCastException rather than being
   * reported as missing.
   */
  @NonNull
  public final RelativeLayout viewScoreboard;

  @NonNull
  public final LinearLayout viewStudents;

  /**
   * Private, so the only way to obtain an instance is through bind, which passes an argument only
   * after its null check has succeeded. Every public field is therefore non-null once construction
   * finishes.
   */
  private GpsTrackingBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout bottom,
      @NonNull Button btnEmergency, @NonNull Button btnOpenScanner, @NonNull LinearLayout center,
      @NonNull LinearLayout gpsInfoView, @NonNull ImageView imageViewOpenNav,
      @NonNull ImageView imageViewOpenScoreboard, @NonNull ImageView imageViewStatus,
      @NonNull View scoreboardShadow, @NonNull ScrollView scrollView,
      @NonNull TextView studentCount, @NonNull TextView textViewDrivingStatus,
      @NonNull TextView textViewDrivingStatusLabel, @NonNull TextView textViewOdometerLabel,
      @NonNull TextView textViewOdometerStatus, @NonNull TextView textViewSignal,
      @NonNull TextView textViewSignalLabel, @NonNull TextView textViewStatus,
      @NonNull TextView textViewTime, @NonNull TextView textViewTimeLabel,
      @NonNull LinearLayout top, @NonNull View topShadow, @NonNull TextView tvCompleteTime,
      @NonNull TextView tvEvent, @NonNull TextView tvName, @NonNull TextView tvScore,
      @NonNull TextView tvStartTime, @NonNull TextView tvStatusTitle,
      @NonNull TextView tvTotalDistanceAndStops, @NonNull LinearLayout viewComplete,
      @NonNull RelativeLayout viewScoreboard, @NonNull LinearLayout viewStudents) {
    this.rootView = rootView;
    this.bottom = bottom;
    this.btnEmergency = btnEmergency;
    this.btnOpenScanner = btnOpenScanner;
    this.center = center;
    this.gpsInfoView = gpsInfoView;
    this.imageViewOpenNav = imageViewOpenNav;
    this.imageViewOpenScoreboard = imageViewOpenScoreboard;
    this.imageViewStatus = imageViewStatus;
    this.scoreboardShadow = scoreboardShadow;
    this.scrollView = scrollView;
    this.studentCount = studentCount;
    this.textViewDrivingStatus = textViewDrivingStatus;
    this.textViewDrivingStatusLabel = textViewDrivingStatusLabel;
    this.textViewOdometerLabel = textViewOdometerLabel;
    this.textViewOdometerStatus = textViewOdometerStatus;
    this.textViewSignal = textViewSignal;
    this.textViewSignalLabel = textViewSignalLabel;
    this.textViewStatus = textViewStatus;
    this.textViewTime = textViewTime;
    this.textViewTimeLabel = textViewTimeLabel;
    this.top = top;
    this.topShadow = topShadow;
    this.tvCompleteTime = tvCompleteTime;
    this.tvEvent = tvEvent;
    this.tvName = tvName;
    this.tvScore = tvScore;
    this.tvStartTime = tvStartTime;
    this.tvStatusTitle = tvStatusTitle;
    this.tvTotalDistanceAndStops = tvTotalDistanceAndStops;
    this.viewComplete = viewComplete;
    this.viewScoreboard = viewScoreboard;
    this.viewStudents = viewStudents;
  }

  /**
   * Returns RelativeLayout rather than the View the interface declares, so callers can use
   * RelativeLayout methods on the root without casting.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root is inflated without layout params derived from a container, and the
   * caller is responsible for adding the returned root to a view hierarchy.
   */
  @NonNull
  public static GpsTrackingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GpsTrackingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout attributes can be turned into matching layout
    // params. attachToRoot is always false here so that inflate returns the new root itself rather
    // than the parent, which bind needs for its cast and search.
    View root = inflater.inflate(R.layout.gps_tracking, parent, false);
    // Attaching is a separate step; parent must be non-null whenever attachToParent is true,
    // otherwise addView is called on null and throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any attachment, so if a required view is missing the exception
    // surfaces with the root already added to parent.
    return bind(root);
  }

  /**
   * rootView must be a RelativeLayout holding every required id below it. The cast is applied only
   * after all lookups succeed, so a missing view is reported before a wrong root type would be.
   */
  @NonNull
  public static GpsTrackingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each step assigns id before its lookup, so on a break id holds the id that failed. Falling
    // off the end of the block is impossible because the last statement returns; the code after
    // the block therefore runs only on a break. The label and the later String variable share a
    // name, which Java allows because labels and variables live in separate namespaces.
    missingId: {
      // Order decides which id is reported. For example, if both btnEmergency and tv_name are
      // absent, the break happens at btnEmergency with id equal to R.id.btnEmergency; tv_name is
      // never looked up, and only btnEmergency appears in the message.
      id = R.id.bottom;
      // The lookup returns null when no view under rootView carries the id. The result type comes
      // from the declared local, so a view of the wrong class throws a ClassCastException on
      // assignment instead of yielding null.
      LinearLayout bottom = ViewBindings.findChildViewById(rootView, id);
      if (bottom == null) {
        break missingId;
      }

      id = R.id.btnEmergency;
      Button btnEmergency = ViewBindings.findChildViewById(rootView, id);
      if (btnEmergency == null) {
        break missingId;
      }

      id = R.id.btnOpenScanner;
      Button btnOpenScanner = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenScanner == null) {
        break missingId;
      }

      id = R.id.center;
      LinearLayout center = ViewBindings.findChildViewById(rootView, id);
      if (center == null) {
        break missingId;
      }

      // Layout ids here use snake_case while the fields use camelCase (gps_info_view becomes
      // gpsInfoView, and likewise top_shadow, tv_name, view_students). Renaming an id in the
      // layout means changing this lookup, not just the field.
      id = R.id.gps_info_view;
      LinearLayout gpsInfoView = ViewBindings.findChildViewById(rootView, id);
      if (gpsInfoView == null) {
        break missingId;
      }

      id = R.id.imageViewOpenNav;
      ImageView imageViewOpenNav = ViewBindings.findChildViewById(rootView, id);
      if (imageViewOpenNav == null) {
        break missingId;
      }

      id = R.id.imageViewOpenScoreboard;
      ImageView imageViewOpenScoreboard = ViewBindings.findChildViewById(rootView, id);
      if (imageViewOpenScoreboard == null) {
        break missingId;
      }

      id = R.id.imageViewStatus;
      ImageView imageViewStatus = ViewBindings.findChildViewById(rootView, id);
      if (imageViewStatus == null) {
        break missingId;
      }

      id = R.id.scoreboard_shadow;
      View scoreboardShadow = ViewBindings.findChildViewById(rootView, id);
      if (scoreboardShadow == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.studentCount;
      TextView studentCount = ViewBindings.findChildViewById(rootView, id);
      if (studentCount == null) {
        break missingId;
      }

      id = R.id.textViewDrivingStatus;
      TextView textViewDrivingStatus = ViewBindings.findChildViewById(rootView, id);
      if (textViewDrivingStatus == null) {
        break missingId;
      }

      id = R.id.textViewDrivingStatusLabel;
      TextView textViewDrivingStatusLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewDrivingStatusLabel == null) {
        break missingId;
      }

      id = R.id.textViewOdometerLabel;
      TextView textViewOdometerLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewOdometerLabel == null) {
        break missingId;
      }

      id = R.id.textViewOdometerStatus;
      TextView textViewOdometerStatus = ViewBindings.findChildViewById(rootView, id);
      if (textViewOdometerStatus == null) {
        break missingId;
      }

      id = R.id.textViewSignal;
      TextView textViewSignal = ViewBindings.findChildViewById(rootView, id);
      if (textViewSignal == null) {
        break missingId;
      }

      id = R.id.textViewSignalLabel;
      TextView textViewSignalLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewSignalLabel == null) {
        break missingId;
      }

      id = R.id.textViewStatus;
      TextView textViewStatus = ViewBindings.findChildViewById(rootView, id);
      if (textViewStatus == null) {
        break missingId;
      }

      id = R.id.textViewTime;
      TextView textViewTime = ViewBindings.findChildViewById(rootView, id);
      if (textViewTime == null) {
        break missingId;
      }

      id = R.id.textViewTimeLabel;
      TextView textViewTimeLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewTimeLabel == null) {
        break missingId;
      }

      id = R.id.top;
      LinearLayout top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      id = R.id.top_shadow;
      View topShadow = ViewBindings.findChildViewById(rootView, id);
      if (topShadow == null) {
        break missingId;
      }

      id = R.id.tv_complete_time;
      TextView tvCompleteTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCompleteTime == null) {
        break missingId;
      }

      id = R.id.tv_event;
      TextView tvEvent = ViewBindings.findChildViewById(rootView, id);
      if (tvEvent == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_score;
      TextView tvScore = ViewBindings.findChildViewById(rootView, id);
      if (tvScore == null) {
        break missingId;
      }

      id = R.id.tv_start_time;
      TextView tvStartTime = ViewBindings.findChildViewById(rootView, id);
      if (tvStartTime == null) {
        break missingId;
      }

      id = R.id.tv_status_title;
      TextView tvStatusTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusTitle == null) {
        break missingId;
      }

      id = R.id.tv_total_distance_and_stops;
      TextView tvTotalDistanceAndStops = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalDistanceAndStops == null) {
        break missingId;
      }

      id = R.id.view_complete;
      LinearLayout viewComplete = ViewBindings.findChildViewById(rootView, id);
      if (viewComplete == null) {
        break missingId;
      }

      id = R.id.view_scoreboard;
      RelativeLayout viewScoreboard = ViewBindings.findChildViewById(rootView, id);
      if (viewScoreboard == null) {
        break missingId;
      }

      id = R.id.view_students;
      LinearLayout viewStudents = ViewBindings.findChildViewById(rootView, id);
      if (viewStudents == null) {
        break missingId;
      }

      // Reached only after all thirty-two lookups returned non-null, so the constructor's @NonNull
      // parameters all hold. The RelativeLayout cast is the one check on the root itself.
      return new GpsTrackingBinding((RelativeLayout) rootView, bottom, btnEmergency, btnOpenScanner,
          center, gpsInfoView, imageViewOpenNav, imageViewOpenScoreboard, imageViewStatus,
          scoreboardShadow, scrollView, studentCount, textViewDrivingStatus,
          textViewDrivingStatusLabel, textViewOdometerLabel, textViewOdometerStatus, textViewSignal,
          textViewSignalLabel, textViewStatus, textViewTime, textViewTimeLabel, top, topShadow,
          tvCompleteTime, tvEvent, tvName, tvScore, tvStartTime, tvStatusTitle,
          tvTotalDistanceAndStops, viewComplete, viewScoreboard, viewStudents);
    }
    // getResourceName turns the numeric id back into its full resource name, package prefix
    // included. For example, a missing bottom gives a name ending in id/bottom, which is easier to
    // trace than the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means bind never hands back an object with null fields. Callers see a single
    // failure that names the first absent view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
