/*
 * Notification record ordered newest first by CreatedOn, whose copy builds a separate instance
 * with its own Notes map.
 */
package com.calvirix.driver.models;

import java.util.HashMap;
import java.util.Iterator;

public class WliNotification implements  Comparable<WliNotification> {

	public int Id;
	public long EventTime;
	public long CreatedOn;
	public String RFTagId;
	public String Title;
	public String Text;
	public String Sound;
	public int SoundDuration;
	public long MdtId;
	public String SourceId;
	public String DriverId;
	public double latitude;
	public double longitude;
	public String ColorCode;
	public int Type;
	public HashMap<Long,String> Notes;


	@Override
	public int compareTo(WliNotification notification) {
		// Compares the other's CreatedOn against this one, reversing the natural order: CreatedOn
		// 200 sorts ahead of 100.
		return Long.valueOf(notification.CreatedOn).compareTo(CreatedOn);
	}

	public WliNotification copy()
	{
		WliNotification notification = new WliNotification();
		notification.Id = Id;
		notification.EventTime = EventTime;
		notification.CreatedOn = CreatedOn;
		notification.MdtId = MdtId;
		notification.RFTagId = RFTagId;
		notification.Text = Text;
		notification.Title = Title;
		notification.Sound = Sound;
		notification.SourceId = SourceId;
		notification.DriverId = DriverId;
		notification.latitude = latitude;
		notification.longitude = longitude;
		notification.ColorCode = ColorCode;

		// A null or empty Notes leaves the copy's Notes null rather than empty; otherwise entries
		// go into a new map, so later edits to either map don't reach the other. Type and
		// SoundDuration are not assigned and stay 0.
		if (Notes != null && Notes.size() > 0)
		{
			notification.Notes = new HashMap<>();
			Iterator it = Notes.entrySet().iterator();
			while (it.hasNext()) {
				HashMap.Entry<Long, String> item = (HashMap.Entry) it.next();
				notification.Notes.put(item.getKey(), item.getValue());
			}
		}

		return notification;
	}
}
