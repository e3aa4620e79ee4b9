/*
 * Draws a draggable overlay that lists temperature sensors, each with a connection dot and a
 * colour for its reading. onCreate adds the overlay, registers for the refresh_tags broadcast and
 * starts a main-thread loop that fetches unit status from the server at once and then every 150
 * seconds, storing the result on the application object. The rows are rebuilt from the
 * application's sensors on each start command and each refresh_tags broadcast. A short tap stops
 * the service and opens the app; the close button or onDestroy removes the overlay.
 */
package com.calvirix.driver.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calvirix.driver.R;
import com.calvirix.driver.WliDriverApplication;
import com.calvirix.driver.models.Unit;
import com.calvirix.driver.webservice.DataClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BubbleService extends Service {

	private static final long REFRESH_INTERVAL_MS = 150_000; // 2.5 minutes

	public static int COLOR_GREEN = Color.parseColor("#00A22C");
	public static int COLOR_RED = Color.parseColor("#BB0000");
	public static int COLOR_BLUE = Color.parseColor("#0094FF");

	private final Handler refreshHandler = new Handler(Looper.getMainLooper());
	/**
	 * Reposts itself after each run, so the loop lasts until onDestroy clears the handler's queue.
	 */
	private final Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			refreshSensorsFromServer();
			refreshHandler.postDelayed(this, REFRESH_INTERVAL_MS);
		}
	};

	private WindowManager windowManager;
	private View bubbleView;
	private LinearLayout containerTags;

	BroadcastReceiverBase onRefreshTags = new BroadcastReceiverBase() {

		@Override
		public void onReceive(Context context, Intent intent) {

			updateBubbleContent();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();

		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

		createBubble();

		onRefreshTags.register("com.calvirix.driver.refresh_tags");

		refreshHandler.post(refreshTask);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		updateBubbleContent();

		// START_STICKY asks the system to restart the service if it is killed.
		return START_STICKY;
	}

	private void refreshSensorsFromServer() {
		long mdtId = PreferenceUtil.getSelectedMdtId();
		// Nothing is fetched until a unit and a vehicle are selected; the loop keeps running and
		// tries again at the next interval.
		if (mdtId == 0 || PreferenceUtil.getSelectedVehicle() == null) {
			return;
		}
		DataClient.init(getApplicationContext()).getUnits(mdtId, (isSucceed, res) -> {
			if (isSucceed) {
				// Only stores the sensors; this callback does not redraw the rows itself.
				WliDriverApplication.getApp().setSensors(res.status);
			}
		});
	}

	private void createBubble() {
		bubbleView = LayoutInflater.from(this).inflate(R.layout.bubble_layout, null);
		containerTags = bubbleView.findViewById(R.id.containerTags);
		ImageView closeButton = bubbleView.findViewById(R.id.btnClose);

		// A non-focusable overlay window, so keys and focus stay with the app underneath; the type
		// depends on the platform version because Android 8 and later require
		// TYPE_APPLICATION_OVERLAY.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
			WindowManager.LayoutParams.WRAP_CONTENT,
			WindowManager.LayoutParams.WRAP_CONTENT,
			Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE,
			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
			PixelFormat.TRANSLUCENT
		);

		params.gravity = Gravity.TOP | Gravity.START;
		params.x = 50;
		params.y = 200;

		windowManager.addView(bubbleView, params);
		makeDraggable(bubbleView, params);

		bubbleView.setOnClickListener(view -> openApp());

		closeButton.setOnClickListener(view -> {
			stopSelf();
			windowManager.removeView(bubbleView);
			// Already removed here, so onDestroy must not remove it again
			bubbleView = null;
		});
	}

	private void updateBubbleContent() {
		containerTags.removeAllViews();

		if (WliDriverApplication.getApp().getSensors() != null) {

			List<Unit.Status> sensors = new ArrayList<>();
			for (Unit.Status sensor : WliDriverApplication.getApp().getSensors()) {
				// Sensors with alarms disabled are hidden, even if they report a temperature.
				if (sensor.disableAlarm) {
                    continue;
                }
				if (sensor.hasTemperature) {
					sensors.add(sensor);
				}
			}

			// When no sensor is left, a single grey placeholder row without a dot is shown
			// instead.
			if (sensors.isEmpty()) {
				LayoutInflater inflater = LayoutInflater.from(this);
				View tagRow = inflater.inflate(R.layout.bubble_item_tag_row, containerTags, false);

				TextView textTagName = tagRow.findViewById(R.id.textTagName);
				TextView textTagTemp = tagRow.findViewById(R.id.textTagTemp);
				View statusDot = tagRow.findViewById(R.id.statusDot);
				statusDot.setVisibility(View.GONE);

				textTagName.setText("No temperature sensors");
				textTagName.setTextColor(Color.parseColor("#BBBBBB"));
				textTagTemp.setText("");
				containerTags.addView(tagRow);
				return;
			}

			Collections.sort(sensors, new Comparator<Unit.Status>() {
				@Override
				public int compare(Unit.Status o1, Unit.Status o2) {
					return o1.name.compareToIgnoreCase(o2.name);
				}
			});

			for (Unit.Status status : sensors) {
				LayoutInflater inflater = LayoutInflater.from(this);
				View tagRow = inflater.inflate(R.layout.bubble_item_tag_row, containerTags, false);

				TextView textTagName = tagRow.findViewById(R.id.textTagName);
				TextView textTagTemp = tagRow.findViewById(R.id.textTagTemp);
				View statusDot = tagRow.findViewById(R.id.statusDot);

				// mutate gives this row its own drawable, so setting its colour does not change
				// the dot on other rows that share the same background resource.
				GradientDrawable dot = (GradientDrawable) statusDot.getBackground().mutate();

				if (status.isConnected) {
					dot.setColor(Color.parseColor("#00FF00")); // Green
				} else {
					dot.setColor(Color.parseColor("#8B0000")); // Red
				}

				// The final colour comes from internalStatus when present, otherwise from the
				// status itself; green means connected and red means not.
				if (status.internalStatus == null) {
					if (status.isConnected)
						dot.setColor(COLOR_GREEN); // Green
					else
						dot.setColor(COLOR_RED); // Red
				} else {
					if (status.internalStatus.isConnected)
						dot.setColor(COLOR_GREEN); // Green
					else
						dot.setColor(COLOR_RED); // Red
				}

				statusDot.setBackground(dot);

				textTagName.setText(status.name + ": ");
				textTagTemp.setText(getTemperatureString(status));
				textTagTemp.setTextColor(getTemperatureColor(status));

				containerTags.addView(tagRow);
			}
		}
	}

	String getTemperatureString(Unit.Status sensor) {
		if (sensor.hasTemperature == false)
			return "NA";

		// A nested internalStatus, when present, supplies the reading in place of the status's own
		// temperature.
		double temperature = sensor.internalStatus == null ? sensor.temperature : sensor.internalStatus.getTemperature();
		if (sensor.hasHeightLimit && temperature > sensor.tempHighLimit)
			return String.format("%s %s", (Object)temperature, PreferenceUtil.getTempUnitString());
		if (sensor.hasLowLimit && temperature < sensor.tempLowLimit)
			return String.format("%s %s", (Object)temperature, PreferenceUtil.getTempUnitString());
		// For example, a reading of 4.5 prints as 4.5, then a space, then the unit string from
		// preferences.
		return String.format("%s %s", (Object)temperature, PreferenceUtil.getTempUnitString());
	}

	int getTemperatureColor(Unit.Status sensor) {
		if (sensor.hasTemperature == false)
			return COLOR_GREEN;

		double temperature = sensor.internalStatus == null ? sensor.temperature : sensor.internalStatus.getTemperature();
		// The high limit is tested first, so a reading above it is red even if a low limit is also
		// broken; for example, high 8 and reading 9.5 give red, low -2 and reading -3 give blue,
		// and a reading between the limits gives green.
		if (sensor.hasHeightLimit && temperature > sensor.tempHighLimit)
			return COLOR_RED;
		if (sensor.hasLowLimit && temperature < sensor.tempLowLimit)
			return COLOR_BLUE;
		return COLOR_GREEN;
	}

	private void makeDraggable(View view, WindowManager.LayoutParams layoutParams) {
		view.setOnTouchListener(new View.OnTouchListener() {
			private int initialX;
			private int initialY;
			private float initialTouchX;
			private float initialTouchY;
			private long touchStartTime;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Returning true for down, move and up keeps the gesture coming to this listener;
				// other actions are not consumed.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						touchStartTime = System.currentTimeMillis();
						initialX = layoutParams.x;
						initialY = layoutParams.y;
						initialTouchX = event.getRawX();
						initialTouchY = event.getRawY();
						return true;

					case MotionEvent.ACTION_UP:
						// A release within 200 ms and with under 10 pixels of travel on each axis
						// counts as a tap: it stops the service and opens the app.
						long touchDuration = System.currentTimeMillis() - touchStartTime;

						// If touch duration is less than 200ms and movement is minimal, treat as a click
						if (touchDuration < 200 &&
							Math.abs(event.getRawX() - initialTouchX) < 10 &&
							Math.abs(event.getRawY() - initialTouchY) < 10) {

							stopSelf();
							openApp();
						}
						return true;

					case MotionEvent.ACTION_MOVE:
						// Offsets are measured from where the finger went down, not from the last
						// move, so the bubble follows the finger without drift; travel of 10
						// pixels or less on both axes leaves it in place.
						int deltaX = (int) (event.getRawX() - initialTouchX);
						int deltaY = (int) (event.getRawY() - initialTouchY);

						// Allow movement if it is greater than a small threshold
						if (Math.abs(deltaX) > 10 || Math.abs(deltaY) > 10) {
							layoutParams.x = initialX + deltaX;
							layoutParams.y = initialY + deltaY;
							windowManager.updateViewLayout(view, layoutParams);
						}
						return true;

					default:
						return false;
				}
			}
		});
	}

	private void openApp() {
		Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (launchIntent != null) {
			// NEW_TASK is needed to start an activity from a service; CLEAR_TOP drops any
			// activities above the launch activity if it is already running.
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(launchIntent);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the refresh loop; without this the task would keep posting after the service ends.
		refreshHandler.removeCallbacksAndMessages(null);
		// Null when the close button has already removed the overlay, which would otherwise be
		// removed twice.
		if (bubbleView != null) {
			windowManager.removeView(bubbleView);
		}

		try {
			onRefreshTags.unRegister();
		} catch (Exception ex) {

		}
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
