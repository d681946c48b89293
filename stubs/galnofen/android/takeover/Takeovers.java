// Plain stand-in for the Galnofen SDK's takeovers (outside code): how many takeovers (videos,
// offers) are available for each id is what a run or a test gives, none by default.
package galnofen.android.takeover;

import java.util.HashMap;

public class Takeovers {
	private static HashMap<String, Integer> _counts = null;

	public static class Availability {
		private final int _count;

		Availability(int count) {
			_count = count;
		}

		public int getAvailableCount() {
			return _count;
		}
	}

	public static Availability checkAvailability(String id) {
		Integer count = counts().get(id);
		return new Availability(count == null ? 0 : count);
	}

	/** Given by a run or a test; AppEvents uses one when it shows a takeover. */
	public static void setAvailableCount(String id, int count) {
		counts().put(id, count);
	}

	private static HashMap<String, Integer> counts() {
		if (_counts == null)
			_counts = new HashMap<String, Integer>();
		return _counts;
	}
}
