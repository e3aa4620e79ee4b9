/*
 * Base class for one BLE GATT characteristic of the vehicle unit: it holds the characteristic's
 * UUID, scheduling flags and read state, has methods matching the GATT read, changed and write
 * callbacks, and draws a header/value row for it. Subclasses set uuid, name and flags in their
 * constructors and override the callbacks they need. The base read handler only refreshes the
 * connector's last-read time. hasValue is cleared by checkNextRead once readInterval has passed.
 * View updates are posted to a main-looper Handler, so they can be requested from any thread.
 */
package com.calvirix.driver.extDevices.charactaristics;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.calvirix.driver.R;
import com.calvirix.driver.WliDriverApplication;
import com.calvirix.driver.extDevices.BLEConnector;
import com.calvirix.driver.extDevices.JBusValues;
import com.calvirix.driver.extDevices.UnitConnectorBase;
import com.calvirix.driver.ui.jbus.JBusActivity;
import com.calvirix.driver.utils.Logger;

import java.util.UUID;

//order 1.Developer Mode
//order 4. Vehicle Id
public abstract class Param implements Comparable<Param> {
	/**
	 * Default sort key; compareTo sorts ascending, so subclasses that set a lower order (1, 4)
	 * sort ahead of those left at 100.
	 */
	protected int order = 100;
	public String name;
	public UUID uuid;
	public boolean once = false;
	public boolean hasValue = false;
	public boolean isWritable = false;
	public boolean isNotification = false;
	public BluetoothGattService service = null;
	public BLEConnector connector;
	public boolean wrote = false;
	public long lastRead = 0;
	protected JBusActivity rootActivity;
	CharacteristicValues values;
	protected View view;
	/**
	 * Milliseconds compared against lastRead in checkNextRead; 0 turns off the time-based reset of
	 * hasValue.
	 */
	public int readInterval;
	public Context context = WliDriverApplication.getApp();
	public boolean skipOnSpeedMode;
	protected JBusValues mJBusValues;
	Handler mHandler;
	public boolean noView;

	public Param(BluetoothGattService service) {
		this.service = service;
		this.connector = BLEConnector.getInstance();
		mJBusValues = UnitConnectorBase.mJBusValues;
		// Bound to the main looper so setView always touches widgets on the UI thread, whatever
		// thread calls getView or updateView.
		mHandler = new Handler(Looper.getMainLooper());
	}

	public void checkNextRead() {
		// The comparison is strictly greater; e.g. readInterval 5000, lastRead 1000, now 7000
		// gives 6000 > 5000, so hasValue is cleared.
		if (readInterval != 0 && (System.currentTimeMillis() - lastRead) > readInterval) {
			hasValue = false;
		}
	}

	abstract protected CharacteristicValues getCharacteristicValue(BluetoothGattCharacteristic characteristic);

	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		// wrote is cleared on every read result, before the status is checked.
		wrote = false;
		if (status != BluetoothGatt.GATT_SUCCESS) {
			Logger.i(context, BLEConnector.TAG, "onCharacteristicRead error status:" + status);
			// The last-read time is refreshed on both paths; a failure differs only by the log
			// line and the early return.
			connector.setLastBLERead();
			return;
		}
		connector.setLastBLERead();
	}

	/**
	 * True for a successful read whose value holds at least minLength bytes.
	 */
	protected static boolean isValueRead(int status, BluetoothGattCharacteristic characteristic, int minLength) {
		return status == BluetoothGatt.GATT_SUCCESS && characteristic.getValue() != null && characteristic.getValue().length >= minLength;
	}

	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
	}

	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
	}

	@Override
	public int compareTo(Param another) {
		// Plain subtraction of the orders, e.g. 1 - 4 = -3, so the developer-mode param (order 1)
		// sorts before vehicle id (order 4).
		return this.order - another.order;
	}

	public View getView(JBusActivity rootActivity, View cView) {
		this.rootActivity = rootActivity;
		// A recycled row is reused only if it is tagged with this Param; otherwise a new row is
		// inflated and tagged so the next call can reuse it.
		if (cView == null || cView.getTag() != this) {
			cView = rootActivity.getLayoutInflater().inflate(R.layout.jbus_data_item, null);
			cView.setTag(this);
		}
		view = cView;
		// setView is posted rather than called, so the returned view is filled on the main looper
		// after this method returns.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				setView();
			}
		});
		return view;
	}

	protected void setView() {
		if (view == null) return;
		if (noView) {
			view.setVisibility(View.GONE);
			return;
		}
		TextView tvHeader = (TextView) view.findViewById(R.id.textViewHeader);
		TextView tvValue = (TextView) view.findViewById(R.id.textViewValue);
		tvHeader.setText(getName());
		// While no values object has been set, the row shows a loading placeholder.
		if (values == null) {
			tvValue.setText("Loading....");
		} else {
			tvValue.setText(Html.fromHtml(values.getPresentation()));
		}
	}

	public void updateView(BluetoothGattCharacteristic characteristic) {
		// A null characteristic keeps the previous values but still refreshes an attached view.
		if (characteristic != null) values = getCharacteristicValue(characteristic);
		if (view != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					setView();
				}
			});

		}

	}

	public String getName() {

		return name;
	}

}
