// Plain stand-in for the InMobi SDK's IMNativeListener (outside code): the result of a native ad
// request, delivered on the main thread.
package com.inmobi.monetization;

public interface IMNativeListener {
	void onNativeRequestSucceeded(IMNative ad);

	void onNativeRequestFailed(IMErrorCode errorCode);
}
