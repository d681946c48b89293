// Plain stand-in for the Galnofen SDK's virtual store (outside code, billing): a purchase is
// recorded and answered unpaid, as with no billing account: no coins, nothing bought.
package galnofen.android.virtualstore;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class VirtualStore {
	private static ArrayList<Object[]> _requests = null;

	public static void purchase(String packageId, Activity activity) {
		requests().add(new Object[] { packageId, activity });
	}

	/** The purchase requests so far, oldest first: {packageId, activity}. */
	public static List<Object[]> requests() {
		if (_requests == null)
			_requests = new ArrayList<Object[]>();
		return _requests;
	}
}
