package com.velvovan.dcgt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;

/**
 * Gets the Galnofen SDK's takeover-dismiss broadcast and posts it to the game as the
 * GalnofenReceiverTakeoverDismiss notification, with userinfo {"event": event name}.
 */
public class GalnofenReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		NSMutableDictionary userinfo = new NSMutableDictionary();
		userinfo.setObject(intent.getStringExtra("event"), "event");
		NSNotificationCenter.defaultCenter().postNotification("GalnofenReceiverTakeoverDismiss", this, userinfo);
	}
}
