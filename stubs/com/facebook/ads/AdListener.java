// Plain stand-in for Facebook Audience Network's AdListener (outside code): the results of a
// load and the clicks, delivered on the main thread.
package com.facebook.ads;

public interface AdListener {
	void onError(Ad ad, AdError adError);

	void onAdLoaded(Ad ad);

	void onAdClicked(Ad ad);
}
