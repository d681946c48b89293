/*
 * Wraps a TakeoverListener so that only one takeover call runs at a time across all instances,
 * using one static flag. The constructor claims the flag when it is free; otherwise it reports
 * failure to the wrapped listener at once. The dismiss and failure callbacks forward the event and
 * then release the flag. The other callbacks only forward. The static accessors let other code
 * read or reset the flag directly.
 */
package galnofen.android.core.ui;

import java.util.concurrent.atomic.AtomicBoolean;

import galnofen.android.core.plugin.Listeners.TakeoverListener;
import galnofen.android.util.Logger;

public class CSSingleCallTakeoverListener implements TakeoverListener {

	/**
	 * Shared by every instance: true while some wrapper's takeover is in progress.
	 */
	private static AtomicBoolean running = new AtomicBoolean(false);
	/** True while this instance's call holds the shared flag. */
	private boolean holdsRunning = false;
	private TakeoverListener takeoverListener;
	private Logger log = new Logger(CSSingleCallTakeoverListener.class);
	
	public CSSingleCallTakeoverListener(TakeoverListener takeoverListener) {
		this.takeoverListener = takeoverListener;
		if (!running.get()) {
			running.set(true);
			holdsRunning = true;
		} else {
			// This goes straight to the wrapped listener, so the flag held by the other call stays
			// set.
			takeoverListener.didFailedToLoadTakeover();
		}
	}
	@Override
	public void didFinishedLoadingTakeover() {
		takeoverListener.didFinishedLoadingTakeover();
	}

	@Override
	public boolean shouldShowTakeover() {
		return takeoverListener.shouldShowTakeover();
	}

	@Override
	public void onDismissTakeover() {
		takeoverListener.onDismissTakeover();
		// Releasing here lets the next wrapper created afterwards claim the flag.
		running.set(false);
		holdsRunning = false;
	}

	@Override
	public void didFailedToLoadTakeover() {
		takeoverListener.didFailedToLoadTakeover();
		running.set(false);
		holdsRunning = false;
	}
	public static AtomicBoolean getRunning() {
		return running;
	}
	public static void setRunning(boolean isrunning) {
		running.set(isrunning);
	}

	@Override
	protected void finalize() throws Throwable {
		// Clears the shared flag when the instance still holding it is collected.
		if (holdsRunning && running.get()) {
			running.set(false);
		}
		super.finalize();
	}
}
