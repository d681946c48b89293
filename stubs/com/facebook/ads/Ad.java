// Plain stand-in for Facebook Audience Network's Ad (outside code): an ad that can be loaded.
package com.facebook.ads;

public interface Ad {
	void loadAd();
}
