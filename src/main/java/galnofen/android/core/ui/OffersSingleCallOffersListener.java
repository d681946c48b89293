/*
 * Wraps an OffersListener so that only one offers call runs at a time across all instances,
 * guarded by a static flag. The constructor claims the flag if it is free; otherwise it reports a
 * load failure to the wrapped listener immediately. Dismissing or failing forwards the event and
 * frees the flag for the next wrapper. Finished-loading, shouldShow and both message callbacks
 * only forward and leave the flag alone. The static accessors expose the flag for outside reads or
 * resets.
 */
package galnofen.android.core.ui;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.messages.Message;
import galnofen.android.core.plugin.Listeners.OffersListener;
import galnofen.android.util.Logger;

public class OffersSingleCallOffersListener implements OffersListener {

	/**
	 * Single flag for all instances; true while an offers call is in progress.
	 */
	private static AtomicBoolean running = new AtomicBoolean(false);
	/** True while this instance's call holds the shared flag. */
	private boolean holdsRunning = false;
	private OffersListener offersListener;
	private Logger log = new Logger(OffersSingleCallOffersListener.class);
	
	public OffersSingleCallOffersListener(OffersListener offersListener) {
		this.offersListener = offersListener;
		if (!running.get()) {
			running.set(true);
			holdsRunning = true;
		} else {
			// Called on the wrapped listener directly, so the flag still belongs to the call
			// already running.
			offersListener.didFailedToLoadTakeover();
		}
	}
	@Override
	public void didFinishedLoadingTakeover() {
		offersListener.didFinishedLoadingTakeover();
	}

	@Override
	public boolean shouldShowTakeover() {
		return offersListener.shouldShowTakeover();
	}

	@Override
	public void onDismissTakeover() {
		offersListener.onDismissTakeover();
		// Frees the flag so a later wrapper can start its own call.
		running.set(false);
		holdsRunning = false;
	}

	@Override
	public void didFailedToLoadTakeover() {
		offersListener.didFailedToLoadTakeover();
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
	public void onMessagesReceived(List<Message> messages) {
		offersListener.onMessagesReceived(messages);
	}
	@Override
	public void onMessagesFailed(GalnofenException e) {
		offersListener.onMessagesFailed(e);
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
