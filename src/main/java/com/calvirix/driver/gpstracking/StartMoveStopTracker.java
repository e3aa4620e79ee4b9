/*
 * A state machine sorts a stream of Location fixes into stopped or moving. It compares speed,
 * converted to mph, against thresholds, requires the condition to hold for a set time, and to
 * start moving also requires some distance from where the stop began. Each NextState call updates
 * the timers and may change the state. The listener fires only on a change into MOVING.
 */
package com.calvirix.driver.gpstracking;

import android.location.Location;
import android.util.Log;

public class StartMoveStopTracker {
	
	public static enum TrackingState{
		UNKNOWN, STOPPED, MOVING
	}
	
	public static class TrackerOptions{
		public String TAG;
		
		public long CONSIDER_MOVING_TIME;
		public long CONSIDER_STOPPED_TIME;
		public int CONSIDER_MOVING_DISTANCE;
		public double CONSIDER_MOVING_SPEED;
		public double CONSIDER_STOP_SPEED;
		
		public TrackerOptions(String tag, 
				long CONSIDER_MOVING_TIME,
				long CONSIDER_STOPPED_TIME,
				int CONSIDER_MOVING_DISTANCE,
				double CONSIDER_MOVING_SPEED,
				double CONSIDER_STOP_SPEED){
			this.TAG = tag;
			this.CONSIDER_MOVING_TIME = CONSIDER_MOVING_TIME;
			this.CONSIDER_STOPPED_TIME = CONSIDER_STOPPED_TIME;
			this.CONSIDER_MOVING_DISTANCE = CONSIDER_MOVING_DISTANCE;
			this.CONSIDER_MOVING_SPEED = CONSIDER_MOVING_SPEED;
			this.CONSIDER_STOP_SPEED = CONSIDER_STOP_SPEED;
		}
	}
	
	private TrackerOptions options;
	
	/**
	 * Starts as UNKNOWN, and the first non-null fix sets the state from its speed alone, with no
	 * timer.
	 */
	public TrackingState state = TrackingState.UNKNOWN;
	/**
	 * A value of 0 in either timer means that condition is not being timed.
	 */
	long startMoveTime; 
	long startStopTime;
	/**
	 * The anchor where the stop began; leaving STOPPED needs distance from it.
	 */
	Location stopLocation;
	
	public interface OnStartMoveListener{
		void action();
	}
	private OnStartMoveListener startMoveListener;
	
	public void setStartMoveListener(OnStartMoveListener startMoveListener){
		this.startMoveListener = startMoveListener;
	}
	
	public StartMoveStopTracker(TrackerOptions options){
		this.options = options;
	}
	
	public void NextState(Location loc){
		TrackingState moveState = state;
		
		if(loc == null)
			return;
		
		// speeds are converted from m/s to mph (x 2.2369)
		if(state == TrackingState.UNKNOWN){
			if ((loc.getSpeed()*2.2369) > options.CONSIDER_MOVING_SPEED) {
				startMoveTime = System.currentTimeMillis();
				startStopTime = 0;
				moveState = TrackingState.MOVING;
			} else {
				startMoveTime = 0;
				startStopTime = System.currentTimeMillis();
				stopLocation = loc;
				moveState = TrackingState.STOPPED;
			}
		} else if(state == TrackingState.STOPPED){
			// With no anchor the distance test cannot run, so the fix is ignored.
			if (stopLocation == null) {
				return;
			}
			if ((loc.getSpeed() * 2.2369) > options.CONSIDER_MOVING_SPEED) {
				// The timer starts at the first fast fix and keeps running; a single slow fix
				// resets it to 0.
				if (startMoveTime == 0) {
					startMoveTime = System.currentTimeMillis();
				}
			} else {
				startMoveTime = 0;
			}
			Log.i(options.TAG, String.format("State:%s, Speed:%s, Moving time:%s", 
								state, loc.getSpeed(), (startMoveTime == 0) ? 0 : ((System.currentTimeMillis() - startMoveTime)/1000)));			
			// For example, with 30000 ms and 100 m, fast fixes for 30 s still leave the state
			// STOPPED until a fix is more than 100 m from the anchor.
			if ((startMoveTime > 0)
					&& ((System.currentTimeMillis() - startMoveTime) >= options.CONSIDER_MOVING_TIME) 
					&& (loc.distanceTo(stopLocation) > options.CONSIDER_MOVING_DISTANCE)) {
				startStopTime = 0;
				stopLocation = null;
				moveState = TrackingState.MOVING;
			}
		} else if(state == TrackingState.MOVING){
			// The first slow fix starts the stop timer and records the anchor; a fast fix clears
			// both.
			if ((loc.getSpeed() * 2.2369) < options.CONSIDER_STOP_SPEED) {
				if (startStopTime == 0) {
					startStopTime = System.currentTimeMillis();
					stopLocation = loc;
				}
			} else {
				startStopTime = 0;
				stopLocation = null;
			}
			Log.i(options.TAG,
					String.format("State:%s, Speed:%s, Stop time:%s", state,
							loc.getSpeed(),
							(startStopTime == 0) ? 0 : ((System.currentTimeMillis() - startStopTime) / 1000)));
			// Stopping needs only time, with no distance test, and stopLocation is kept as the
			// anchor for leaving STOPPED.
			if ((startStopTime > 0)
					&& ((System.currentTimeMillis() - startStopTime) >= options.CONSIDER_STOPPED_TIME)) {
				startMoveTime = 0;
				moveState = TrackingState.STOPPED;
			}
		}
		if(moveState != state){
			// Fires for UNKNOWN to MOVING as well as STOPPED to MOVING, but never on a change into
			// STOPPED.
			if(moveState == TrackingState.MOVING && state != TrackingState.MOVING && startMoveListener != null){
				startMoveListener.action();
			}
			
			state = moveState;
		}
		
		Log.i(options.TAG, state.toString());
	}
}
