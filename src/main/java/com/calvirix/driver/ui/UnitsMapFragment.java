/*
 * Shows a vehicle's sensors or tags in two ways: as a searchable list and as clustered markers on
 * a Google map, with the list held in a draggable bottom sheet. Sensor data is read from the
 * application object. Two broadcast receivers and an updater thread started in onResume refresh
 * the list adapter, and the tags receiver also rebuilds the map markers. reloadMarkers waits until
 * onMapReady has created both the map and the cluster manager, then filters and sorts the sensors
 * through getFilteredSensors and adds them to the cluster manager. Clicking a cluster narrows the
 * list to that cluster's item ids, and clicking an item or a list row binds that item to a single
 * card view and opens the sheet.
 */
package com.calvirix.driver.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.Algorithm;
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.calvirix.driver.R;
import com.calvirix.driver.WliDriverApplication;
import com.calvirix.driver.gpstracking.RNYLocationManager;
import com.calvirix.driver.models.AppMode;
import com.calvirix.driver.models.Unit;
import com.calvirix.driver.utils.BroadcastReceiverBase;
import com.calvirix.driver.utils.PreferenceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class UnitsMapFragment extends UnitsFragmentBase implements SwipeRefreshLayout.OnRefreshListener,
        OnMapReadyCallback, GoogleMap.OnMarkerClickListener {
  private final static String TAG = "UnitsMapFragment";
  MapView mapView;
  GoogleMap googleMap;
  private static final String MAPVIEW_BUNDLE_KEY = "MAPVIEW_BUNDLE_KEY";
  BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior;
  LatLngBounds bounds;
  Button btnSatellite, btnMap;
  /**
   * The item last bound to the card. onRefreshTags uses its id to rebind the card with the
   * refreshed record that has the same id.
   */
  Unit.Status mItemOnCard;
  View listView;
  /**
   * The slide offset at which onSlide last changed the sheet state. A new offset within 0.3 of it
   * is ignored.
   */
  float slideOffsetPrev;
  View listViewItem;
  /**
   * An extra marker added by itemSelected outside the cluster manager. Only one is kept: it is
   * removed when another item is selected or when the sheet is dragged down to collapse.
   */
  Marker standaloneMarker;
  /**
   * Ids of the items in the last clicked cluster. They are handed to the adapter and cleared when
   * the sheet collapses.
   */
  Set<String> mClusterIds = new HashSet<>();
  EditText editTextSearch;
  HashMap<String, Marker> markers = new HashMap<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    onCreate = true;
    WliDriverApplication.getApp().setSensors(null);
  }

  /**
   * Handles the tags-refresh broadcast. It pushes the current sensors to the list, rebinds the
   * open card if its item is still present, and rebuilds the markers without moving the camera.
   */
  BroadcastReceiverBase onRefreshTags = new BroadcastReceiverBase() {

    @Override
    public void onReceive(Context context, Intent intent) {

      list = WliDriverApplication.getApp().getSensors();
      mRecyclerViewAdapter.setValues(list);
      mRecyclerViewAdapter.notifyDataSetChanged();

      if (isCardVisible() && mItemOnCard != null) {
        for (Unit.Status b : list) {
          // Objects.equals is used so that null ids compare without throwing. Only the first
          // matching record is bound.
          if (Objects.equals(b.id, mItemOnCard.id)) {
            bindItemToCardView(b);
            break;
          }
        }
      }
      reloadMarkers(false);
    }
  };

  @Override
  public void onResume() {
    super.onResume();
    mListener.setBackButton(false);
    updaterLoop = new Thread(this);
    pause = false;
    updaterLoop.start();

    // From API 33 a receiver registered at runtime must declare whether it is exported. This one
    // is registered as exported.
    if (Build.VERSION.SDK_INT >= 33)
      getActivity().registerReceiver(refreshUiReceiver, new IntentFilter("refresh_ui"), Context.RECEIVER_EXPORTED);
    else
      getActivity().registerReceiver(refreshUiReceiver, new IntentFilter("refresh_ui"));

    onRefreshTags.register("com.calvirix.driver.refresh_tags");

    mapView.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();

    pause = true;
    updaterLoop.interrupt();
    getActivity().unregisterReceiver(refreshUiReceiver);
    onRefreshTags.unRegister();

    mapView.onPause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  /**
   * Refreshes only the list, for the refresh_ui broadcast. Markers and the card are left as they
   * are.
   */
  BroadcastReceiver refreshUiReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      list = WliDriverApplication.getApp().getSensors();
      mRecyclerViewAdapter.setValues(list);
      mRecyclerViewAdapter.notifyDataSetChanged();
    }
  };

  Button refreshButton;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
          Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.digital_temperature_map, container, false);

    topLayout = view.findViewById(R.id.view_top_message);
    topMessageLabel = view.findViewById(R.id.tvTopMessage);
    topLayout.setVisibility(View.GONE);

    listView = view.findViewById(R.id.list);
    listViewItem = view.findViewById(R.id.listViewItem);
    // The view starts in list mode, with the single-item card hidden.
    setVisibleState(VisibleState.LIST);

    if (getArguments() != null) {
      mMdtId = getArguments().getLong("mdtId");
      mVehicleName = getArguments().getString("vehicle");
    }

    // app mode 2 shows tags
    getActivity().setTitle(String.format("%s's %s", mVehicleName,
            PreferenceUtil.getAppMode() == AppMode.RFTagConnection ? "Tags"
                    : "Temperature sensors"));
    if (listView instanceof RecyclerView) {
      Context context = listView.getContext();
      RecyclerView recyclerView = (RecyclerView) listView;

      recyclerView.setLayoutManager(new LinearLayoutManager(context));

      recyclerView.addItemDecoration(
              new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

      // Data is loaded only on the first view creation after onCreate. When the view is created
      // again, the existing list is reused and only a new adapter is built around it.
      if (onCreate) {
        onCreate = false;
        list = new ArrayList<>();
        loadData(true);
      }

      recyclerView.setAdapter(
              mRecyclerViewAdapter = new UnitsRecyclerViewAdapter(this, list, mListener));
    }

    Bundle mapViewBundle = null;
    // The map's own saved state sits in a nested bundle under MAPVIEW_BUNDLE_KEY, and
    // MapView.onCreate accepts null when there is none.
    if (savedInstanceState != null) {
      mapViewBundle = savedInstanceState.getBundle(MAPVIEW_BUNDLE_KEY);
    }
    mapView = view.findViewById(R.id.mapView);
    mapView.onCreate(mapViewBundle);

    mapView.getMapAsync(this);

    ConstraintLayout llBottomSheet = view.findViewById(R.id.bottomSheet);
    bottomSheetBehavior = BottomSheetBehavior.from(llBottomSheet);
    bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
      @Override
      public void onStateChanged(@NonNull View bottomSheet, int newState) {
        // A hidden state is immediately turned back into collapsed, so the sheet cannot be swiped
        // away.
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
          bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        // Starting a drag switches back to list mode: search box and list visible, card hidden.
        // The header shows the cluster item count when a cluster filter is active.
        if (newState == BottomSheetBehavior.STATE_DRAGGING) {
          if (mClusterIds != null && mClusterIds.size() != 0) {
            textViewHeader.setText("RFTags and Sensors ("+mClusterIds.size()+")");
          } else {
            textViewHeader.setText("RFTags and Sensors");
          }
          editTextSearch.setVisibility(View.VISIBLE);
          listView.setVisibility(View.VISIBLE);
          listViewItem.setVisibility(View.GONE);
        }
      }

      @Override
      public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        if (Math.abs(slideOffset - slideOffsetPrev) < 0.3) {
          return;
        }

        if (slideOffset > slideOffsetPrev) {
          if (slideOffset > 0.6) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
          } else {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
          }
        } else {
          if (slideOffset < 0.4) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            if (standaloneMarker != null) {
              standaloneMarker.remove();
              standaloneMarker = null;
            }

            if (mClusterIds.size() > 0) {
              mClusterIds.clear();
              mRecyclerViewAdapter.setClusterIds(mClusterIds);
              textViewHeader.setText("RFTags and Sensors");
            }
          } else {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
          }
        }
        // Only offsets that passed the threshold are recorded, so the 0.3 step is measured from
        // the last snap and not from the previous callback.
        slideOffsetPrev = slideOffset;
      }
    });
    // The sheet starts collapsed.
    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

    progressBarLoading = view.findViewById(R.id.progressBarLoading);
    progressBarLoading.setVisibility(View.GONE);

    refreshButton = view.findViewById(R.id.refreshButton);

    textViewHeader = view.findViewById(R.id.textViewHeader);

    editTextSearch = view.findViewById(R.id.etSearch);

    editTextSearch.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each keystroke filters the adapter on the full text, which is also kept in textFilter.
        mRecyclerViewAdapter.getFilter().filter(textFilter = s.toString());
      }

      @Override
      public void afterTextChanged(Editable s) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

    });

    // A manual refresh shows the spinner and replaces the updater thread with a fresh one. The
    // fragment itself is the Runnable.
    refreshButton.setOnClickListener(v -> {
      progressBarLoading.setVisibility(View.VISIBLE);

      updaterLoop.interrupt();

      updaterLoop = new Thread(this);
      pause = false;
      updaterLoop.start();
    });

    btnSatellite = view.findViewById(R.id.btnSatellite);
    btnSatellite.setOnClickListener(v -> {
      googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
    });

    btnMap = view.findViewById(R.id.btnMap);
    btnMap.setOnClickListener(v -> {
      googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    });

    return view;
  }

  /**
   * Converts dp to pixels using the display density; adding 0.5 before truncating rounds positive
   * values to the nearest pixel. Example: 13 dp at density 1.5 gives 19.5 + 0.5 = 20 px.
   */
  public static int dp2px(Context context, float dipValue) {
    float fontScale = context.getResources().getDisplayMetrics().density;
    return (int) (dipValue * fontScale + 0.5f);
  }

  private ClusterManager<MyClusterItem> clusterManager;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof OnListFragmentInteractionListener) {
      mListener = (OnListFragmentInteractionListener) context;
    } else {
      throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }

  @Override
  public void onDestroyView() {
    mapView.onDestroy();
    super.onDestroyView();
  }

  @Override
  public void onRefresh() {

  }

  /**
   * Because getInfoWindow returns null, the map keeps its default bubble frame and uses
   * getInfoContents for the inner view. One 200 dp wide view is inflated once and refilled with
   * each marker's title and snippet.
   */
  class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    View view;
    TextView title, snippet;

    @Nullable
    @Override
    public View getInfoWindow(Marker marker) {
      return null;
    }

    public CustomInfoWindowAdapter() {
      view = getActivity().getLayoutInflater().inflate(R.layout.marker_info, null);

      LinearLayout.LayoutParams params =
              new LinearLayout.LayoutParams(
                      new ViewGroup.LayoutParams(dp2px(getActivity(), 200), LinearLayout.LayoutParams.WRAP_CONTENT)
              );
      view.setLayoutParams(params);

      title = view.findViewById(R.id.textViewTitle);
      title.setTextColor(0xFF000000);
      title.setGravity(Gravity.CENTER);
      title.setTypeface(null, Typeface.BOLD);

      snippet = view.findViewById(R.id.textViewInfo);
      snippet.setTextColor(0xFF888888);
    }

    void setUi(Marker marker) {

      title.setText(marker.getTitle());
      snippet.setText(marker.getSnippet());
    }

    @Nullable
    @Override
    public View getInfoContents(@NonNull Marker marker) {
      setUi(marker);
      return view;
    }
  }

  /**
   * Set when reloadMarkers has to defer because the map, the cluster manager or the sensor data is
   * not there yet.
   */
  private boolean markersReloadPending;
  /**
   * Carries a camera-move request across deferred calls, so a later reloadMarkers(false) still
   * moves the camera once.
   */
  private boolean moveCameraAfterReload;

  /**
   * The cluster manager becomes both the camera-idle listener, so clusters are recomputed when
   * zoom changes, and the marker-click listener, which passes clicks on to the item and cluster
   * listeners set below. Items count as grouped only within 15 m.
   */
  private void setUpClusterManager() {

    // Create the ClusterManager.
    clusterManager = new ClusterManager<>(getActivity().getBaseContext(), googleMap);

    clusterManager.setRenderer(new CustomClusterRenderer(
            getActivity().getBaseContext(), googleMap, clusterManager));

    googleMap.setOnCameraIdleListener(clusterManager);
    googleMap.setOnMarkerClickListener(clusterManager);

    CustomNonHierarchicalDistanceBasedAlgorithm<UnitsMapFragment.MyClusterItem> algorithm = new CustomNonHierarchicalDistanceBasedAlgorithm<>();
    algorithm.setCustomDistanceMeters(15f);
    clusterManager.setAlgorithm(algorithm);

    clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MyClusterItem>() {
      @Override
      public boolean onClusterItemClick(MyClusterItem myClusterItem) {
        Unit.Status b = myClusterItem.mItem;
        if (b != null) {
          bindItemToCardView(b);
          bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        // Returning false lets the map's default marker-click behaviour, such as showing the info
        // window, run after the card is bound.
        return false;
      }
    });

    clusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MyClusterItem>() {
      @Override
      public boolean onClusterClick(Cluster<MyClusterItem> cluster) {
        // The set is rebuilt from scratch, so it holds only the ids of the cluster clicked last.
        // Returning true consumes the click.
        mClusterIds.clear();
        for (MyClusterItem c : cluster.getItems()) {
          mClusterIds.add(c.mItem.id);
        }

        mRecyclerViewAdapter.setClusterIds(mClusterIds);
        textViewHeader.setText("RFTags and Sensors ("+mClusterIds.size()+")");
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        return true;
      }
    });


  }

  @Override
  public void onMapReady(final GoogleMap googleMap) {
    this.googleMap = googleMap;

    UiSettings settings = googleMap.getUiSettings();
    settings.setCompassEnabled(true);
    settings.setMapToolbarEnabled(true);

    // The my-location layer needs both location permissions, and setMyLocationEnabled throws
    // SecurityException without them. The button setting is applied either way.
    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
      googleMap.setMyLocationEnabled(true);
    }
    googleMap.getUiSettings().setMyLocationButtonEnabled(true);

    // Looks up views inside the MapView by the fixed ids 1 and 5. When the first is found, a view
    // reached through its parent is pinned to the top with margins given in raw pixels, not dp.
    if (mapView != null && mapView.findViewById(Integer.parseInt("1")) != null) {
      // Get the button view
      View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("5"));
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
              locationButton.getLayoutParams();
      // place it at the top, offset by margins
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
      layoutParams.setMargins(10, 80, 0, 0);
    }

    googleMap.setOnMarkerClickListener(this);

    googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());

    // The cluster manager has to exist before this first reloadMarkers, or the call would only
    // defer. Passing true centres the camera on the device location.
    setUpClusterManager();

    reloadMarkers(true);
  }

  /**
   * Map item for one sensor. The position is fixed when the item is created, and the source record
   * is kept in mItem so click handlers can reach it.
   */
  static class MyClusterItem implements ClusterItem {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final Unit.Status mItem;

    public MyClusterItem(Unit.Status b, double lat, double lng, String title, String snippet) {
      mItem = b;
      position = new LatLng(lat, lng);
      this.title = title;
      this.snippet = snippet;
    }

    @Override
    public LatLng getPosition() {
      return position;
    }

    @Override
    public String getTitle() {
      return title;
    }

    @Override
    public String getSnippet() {
      return snippet;
    }

    @Override
    public Float getZIndex() {
      return 0f;
    }
  }

  /**
   * Draws single items with a connected or disconnected icon and groups with a red count badge.
   */
  static class CustomClusterRenderer extends DefaultClusterRenderer<MyClusterItem> {
    private final Context context;

    public CustomClusterRenderer(Context context, GoogleMap map, ClusterManager<MyClusterItem> clusterManager) {
      super(context, map, clusterManager);
      this.context = context;
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<MyClusterItem> cluster) {
      // Render as a cluster unless it holds a single item.
      return cluster.getSize() != 1;
    }

    @Override
    protected void onBeforeClusterItemRendered(MyClusterItem item, MarkerOptions markerOptions) {
      // Customize the marker
      markerOptions.icon(bitmapDescriptorFromVector(context, (item.mItem.internalStatus != null ? item.mItem.internalStatus.isConnected : item.mItem.isConnected)? R.drawable.ic_rftags_connected : R.drawable.ic_rftags_disconnected));
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<MyClusterItem> cluster, MarkerOptions markerOptions) {
      // Set the cluster icon
      markerOptions.icon(getClusterIcon(cluster.getSize()));
    }

    /**
     * Draws the vector drawable onto a bitmap of its intrinsic size, because marker icons must be
     * bitmaps.
     */
    private BitmapDescriptor bitmapDescriptorFromVector(Context context, int vectorResId) {
      Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
      vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
      Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      vectorDrawable.draw(canvas);
      return BitmapDescriptorFactory.fromBitmap(bitmap);
    }


    /**
     * Draws an 80x80 px badge: a red circle of radius 40 with the count in 30 px white text,
     * centred horizontally with its baseline at y 50. The badge is the same size at every count.
     */
    private BitmapDescriptor getClusterIcon(int clusterSize) {

      // Create a custom icon based on cluster size
      Bitmap bitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      Paint paint = new Paint();
      paint.setColor(Color.RED);
      paint.setAntiAlias(true);
      canvas.drawCircle(40, 40, 40, paint);
      paint.setColor(Color.WHITE);
      paint.setTextSize(30);
      paint.setTextAlign(Paint.Align.CENTER);
      canvas.drawText(String.valueOf(clusterSize), 40, 50, paint);
      return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
  }

  /**
   * Rebuilds all markers from the filtered sensors. A camera request is merged with any earlier
   * deferred one; the call then defers, keeping that request, while the map, the cluster manager
   * or the sensor data is missing.
   */
  void reloadMarkers(boolean moveCamera) {
    if (moveCamera == true || moveCameraAfterReload == true) {
      moveCamera = true;
    }
    if (googleMap == null || clusterManager == null) {
      markersReloadPending = true;
      moveCameraAfterReload = moveCamera;
      return;
    }

    List<Unit.Status> listSensor = getFilteredSensors();


    if (listSensor == null) {
      markersReloadPending = true;
      moveCameraAfterReload = moveCamera;
      return;
    }

    markersReloadPending = false;
    moveCameraAfterReload = false;
    // Clearing the map removes every marker on it, including ones drawn by the cluster manager.
    // clearItems followed by cluster() then draws the new set.
    googleMap.clear();

    LatLngBounds.Builder builder = new LatLngBounds.Builder();
    clusterManager.clearItems();

    for (Unit.Status b : listSensor) {
      // A position of 360,360 marks a sensor with no location, and such sensors get no marker.
      if (b.latitude == 360 && b.longitude == 360) continue;
      LatLng ll = new LatLng(b.latitude, b.longitude);
      builder.include(ll);
      MyClusterItem clusterItem = new MyClusterItem(b, b.latitude, b.longitude, b.name, b.address);
      clusterManager.addItem(clusterItem);
    }

    clusterManager.cluster();

    if (moveCamera) {
      moveCamera();
    }
  }

  /**
   * Returns the application's sensors, or null when none are stored. When temperature settings are
   * off, the application's own list is returned, sorted in place. When they are on, a new list is
   * built.
   */
  public List<Unit.Status> getFilteredSensors() {
    List<Unit.Status> list = WliDriverApplication.getApp().getSensors();
    if (list == null) {
      return null;
    }

    List<Unit.Status> filteredList = list;
    if (PreferenceUtil.isEnableTempSettings()) {
      filteredList = new ArrayList<>();
      for (Unit.Status s : list) {
        // Sensors with alarms disabled are dropped. Digital sensors are kept whatever their
        // reading time.
        if (s.disableAlarm) {
          continue;
        }

        if (s.sensorType.equals("digital")) {
          filteredList.add(s);
          continue;
        }

        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(PreferenceUtil.getTimeZone());
        try {
          // A 'T' separator is swapped for a space to fit the pattern, and the time is read in the
          // configured time zone. Readings more than 86,400,000 ms (24 hours) away from now in
          // either direction are dropped, so one 23 hours old stays and one 25 hours old goes. An
          // unparseable time drops the sensor after logging.
          Date d = sdf.parse(s.dateTime.replace("T", " "));
          if (Math.abs(System.currentTimeMillis() - d.getTime()) < 1000 * 60 * 60 * 24) {
            filteredList.add(s);
          }
        } catch (ParseException e) {
          e.printStackTrace();
        }

      }
    }

    if (filteredList != null) {
      // Uses the natural ordering of Unit.Status.
      Collections.sort(filteredList);
    }

    return filteredList;
  }

  /**
   * Same rasterising as in the renderer, used here for the standalone marker icon.
   */
  private BitmapDescriptor bitmapDescriptorFromVector(Context context, int vectorResId) {
    Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
    vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
    Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    vectorDrawable.draw(canvas);
    return BitmapDescriptorFactory.fromBitmap(bitmap);
  }

  /**
   * The last known location arrives through a callback, which may run after the fragment has left
   * its activity; in that case nothing happens. Otherwise the map work is posted to the UI thread.
   * The second animation supersedes the first, so the camera settles at zoom 14 on the device
   * location.
   */
  void moveCamera() {
    WliDriverApplication.getLocationManager().getLastKnownLocation(new RNYLocationManager.OnLastKnownResult() {

      @Override
      public void done(Location loc) {
        Activity activity = getActivity();
        if (activity == null) {
          return;
        }
        activity.runOnUiThread(() -> {
          googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                  new LatLng(loc.getLatitude(), loc.getLongitude()), 13));

          CameraPosition cameraPosition = new CameraPosition.Builder()
                  .target(new LatLng(loc.getLatitude(), loc.getLongitude())) // Set the target (center) of the map view
                  .zoom(14) // Set the zoom level
                  .build();
          googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        });
      }
    });
  }

  /**
   * Switches between the full list and the single-item card; only one of the two is visible at a
   * time.
   */
  void setVisibleState(VisibleState s) {
    if (s == VisibleState.LIST) {
      listViewItem.setVisibility(View.GONE);
      listView.setVisibility(View.VISIBLE);
    } else {
      listViewItem.setVisibility(View.VISIBLE);
      listView.setVisibility(View.GONE);
    }
  }

  /**
   * Refines the library's distance-based clusters. A multi-item cluster is kept only if at least
   * two of its items lie within mCustomDistanceMeters of the cluster's position; otherwise each
   * item becomes its own single-item cluster. Example with a 15 m limit: items at 0, 40 and 60 m
   * count 1, so three singles are returned.
   */
  static class CustomNonHierarchicalDistanceBasedAlgorithm<T extends ClusterItem> extends NonHierarchicalDistanceBasedAlgorithm<T> {
    /**
     * The 150 m default is replaced with 15 m in setUpClusterManager.
     */
    private float mCustomDistanceMeters = 150f;

    public void setCustomDistanceMeters(float meters) {
      mCustomDistanceMeters = meters;
    }

    @Override
    public Set<? extends Cluster<T>> getClusters(float zoom) {
      Collection<? extends Cluster<T>> originalClusters = super.getClusters(zoom);
      Set<Cluster<T>> refinedClusters = new HashSet<>();

      for (Cluster<T> cluster : originalClusters) {
        if (cluster.getSize() > 1) {
          LatLng center = cluster.getPosition();
          int nearbyItemsCount = 0;
          for (T item : cluster.getItems()) {
            float distance = (float) SphericalUtil.computeDistanceBetween(center, item.getPosition());
            if (distance <= mCustomDistanceMeters) {
              nearbyItemsCount++;
            }
          }
          if (nearbyItemsCount >= 2) {
            refinedClusters.add(cluster); // Keep cluster with two or more nearby items
          } else {
            // Remove cluster (set as individual items)
            for (T item : cluster.getItems()) {
              refinedClusters.add(new SingleItemCluster<>(item));
            }
          }
        } else {
          refinedClusters.add(cluster); // Keep cluster with one item
        }
      }
      return refinedClusters;
    }

    /**
     * A one-item cluster wrapper, which the renderer draws as a plain item marker because its size
     * is 1.
     */
    private static class SingleItemCluster<T extends ClusterItem> implements Cluster<T> {
      private final T mItem;

      SingleItemCluster(T item) {
        mItem = item;
      }

      @Override
      public LatLng getPosition() {
        return mItem.getPosition();
      }

      @Override
      public Collection<T> getItems() {
        List<T> items = new ArrayList<>();
        items.add(mItem);
        return items;
      }

      @Override
      public int getSize() {
        return 1;
      }
    }
  }

  @Override
  public boolean onMarkerClick(Marker marker) {

    // The marker's tag is expected to hold a Unit.Status. A marker with no tag only gets the
    // default click handling, because false is returned.
    Unit.Status b = (Unit.Status) marker.getTag();
    if (b != null) {
      bindItemToCardView(b);
      bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
    return false;
  }

  @Override
  protected void itemSelected(Unit.Status i) {
    Unit.Status b = i;
    if (b.latitude == 360 && b.longitude == 360) {
      Toast.makeText(getActivity(), "No valid GPS location", Toast.LENGTH_SHORT).show();
    } else {
      if (clusterManager != null) {
        Algorithm<MyClusterItem> algorizm = clusterManager.getAlgorithm();
        Set<? extends Cluster<MyClusterItem>> clusters = algorizm.getClusters(googleMap.getCameraPosition().zoom);
        for (Cluster<MyClusterItem> c : clusters) {
          for (MyClusterItem ci : c.getItems()) {
            if (ci.mItem.id.equals(b.id)) {

              LatLng myLocation = new LatLng(b.latitude, b.longitude);
              if (standaloneMarker != null) {
                standaloneMarker.remove();
              }
              standaloneMarker = googleMap.addMarker(new MarkerOptions()
                      .position(myLocation)
                      .title("Name:" + b.name)
                      .snippet("Address:" + b.address)
                      .icon(bitmapDescriptorFromVector(getActivity(), (b.internalStatus != null ? b.internalStatus.isConnected : b.isConnected)? R.drawable.ic_rftags_connected : R.drawable.ic_rftags_disconnected)));

              standaloneMarker.showInfoWindow();

              bindItemToCardView(b);

              bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);

              googleMap.animateCamera(CameraUpdateFactory.newLatLng(standaloneMarker.getPosition()),
                      250, null);
            }
          }
        }
      }
    }
  }

  /**
   * Binds the item into the single-item card by wrapping that view in an adapter ViewHolder, then
   * switches to card mode and hides the search box. Each call replaces the card's click listener,
   * so tapping the card calls itemSelected for the item bound last.
   */
  void bindItemToCardView(Unit.Status b) {
    mItemOnCard = b;
    UnitsRecyclerViewAdapter.ViewHolder vh = new UnitsRecyclerViewAdapter.ViewHolder(listViewItem);
    mRecyclerViewAdapter.bindViewHolder(vh, b);
    setVisibleState(VisibleState.CARD);
    editTextSearch.setVisibility(View.GONE);
    textViewHeader.setText(b.name);
    listViewItem.setOnClickListener(v -> {
      itemSelected(b);
    });
  }

  TextView textViewHeader;

  enum VisibleState {
    LIST,
    CARD
  }

  /**
   * Card mode is read from the card view's visibility rather than from a stored flag.
   */
  boolean isCardVisible() {
    return listViewItem.getVisibility() == View.VISIBLE;
  }

}
