// Plain stand-in for the Galnofen SDK's app events (outside code): each report is recorded; an
// event that has a takeover available shows it, using one, and the takeover's dismissal is
// broadcast to the app as the SDK does, with the event's name.
package galnofen.android.appevent;

import android.app.Activity;
import android.content.Intent;

import galnofen.android.takeover.Takeovers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppEvents {
	private static ArrayList<Object[]> _reports = null;

	public static void report(String event, Activity activity) {
		report(event, null, activity);
	}

	public static void report(String event, Map<String, String> params, Activity activity) {
		reported().add(new Object[] { event, params, activity });
		int count = Takeovers.checkAvailability(event).getAvailableCount();
		if (count > 0) {
			Takeovers.setAvailableCount(event, count - 1);
			activity.sendBroadcast(new Intent("galnofen.android.takeover.DISMISS").setPackage(activity.getPackageName()).putExtra("event", event));
		}
	}

	/** The reports so far, oldest first: {event, params or null, activity}. */
	public static List<Object[]> reported() {
		if (_reports == null)
			_reports = new ArrayList<Object[]>();
		return _reports;
	}
}
