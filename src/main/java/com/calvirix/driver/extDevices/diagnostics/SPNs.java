/*
 * Lazily builds one shared map from integer codes to text by reading the comma-separated asset
 * named SPN on the first call to instance, one code and text per line.
 */
package com.calvirix.driver.extDevices.diagnostics;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class SPNs {
	public HashMap<Integer, String> Values = new HashMap<Integer, String>();
	private static SPNs spn;
	
	public static SPNs instance(Context ctx) {
		// Once set, the instance is reused even if loading failed, so the asset is opened at most
		// once per process.
		if (spn == null) {
			spn = new SPNs();
			try {
				spn.load(ctx.getAssets().open("SPN"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return spn;
	}
	
	void load(InputStream in) throws IOException {
		String s;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(in));
			while ( (s=reader.readLine())!=null ) {
				// A line such as 100,Speed maps 100 to Speed, and text after a second comma is
				// dropped.
				String[] split = s.split(",");
				// A repeated code keeps the text from its later line.
				Values.put(Integer.parseInt(split[0]), split[1]);
			}
		} catch (IOException ignored) {
			// a read error keeps the entries loaded so far
		} finally {
			if (reader != null)  reader.close();
		}
	}
	
	
}
