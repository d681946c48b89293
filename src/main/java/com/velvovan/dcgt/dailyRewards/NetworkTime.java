package com.velvovan.dcgt.dailyRewards;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.velvovan.dcgt.GameSetting;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

/**
 * The time as a server tells it, in the Date header of its answer to the URL of the string
 * setting network_time_url. The clock runs on from that answer.
 */
public class NetworkTime {
	private static NetworkTime _instance = null;

	private long mFetchedTime = 0;
	private long mFetchedAt = 0;
	private boolean mFetched = false;

	public static synchronized NetworkTime sharedManager() {
		if (_instance == null)
			_instance = new NetworkTime();
		return _instance;
	}

	/** Asks the server for the time, on a thread of its own. */
	public void requestTime() {
		Context context = GameSetting.getContext();
		final String address = context.getString(context.getResources().getIdentifier("network_time_url", "string", context.getPackageName()));
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
					long date = connection.getHeaderFieldDate("Date", 0);
					connection.disconnect();
					if (date > 0) {
						synchronized (NetworkTime.this) {
							mFetchedTime = date;
							mFetchedAt = SystemClock.elapsedRealtime();
							mFetched = true;
						}
					}
				} catch (IOException e) {
					Log.e("NetworkTime", "Cannot get the time from " + address + ": " + e.getMessage());
				}
			}
		}).start();
	}

	/** The network time now, or null until a server answered. */
	public synchronized Date cachedDate() {
		if (!mFetched)
			return null;
		return new Date(mFetchedTime + SystemClock.elapsedRealtime() - mFetchedAt);
	}
}
