// Plain stand-in for Facebook Audience Network's NativeAd (outside code). A load answers, on the
// main thread, with the ad that a run or a test gave for the placement (fill), else with a
// NO_FILL error. A loaded ad listens, like the SDK, to the app's local broadcasts
// "com.facebook.ads.native.impression:<id>" (recorded) and "com.facebook.ads.native.click:<id>"
// (recorded, then onAdClicked).
package com.facebook.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class NativeAd implements Ad {
	private static HashMap<String, Object[]> _fills = null;
	private static ArrayList<String> _logged = null;

	private final Context _context;
	private final String _placementId;
	private final String _id = UUID.randomUUID().toString();
	private AdListener _listener;
	private Object[] _ad;

	public static class Image {
		private final String _url;

		public Image(String url) {
			_url = url;
		}

		public String getUrl() {
			return _url;
		}
	}

	public static class Rating {
		private final double _value;
		private final double _scale;

		public Rating(double value, double scale) {
			_value = value;
			_scale = scale;
		}

		public double getValue() {
			return _value;
		}

		public double getScale() {
			return _scale;
		}
	}

	/** Given by a run or a test: the ad that loads of this placement get (rating may be null). */
	public static void fill(String placementId, String title, String body, String socialContext, String callToAction, Image icon, Image cover, Rating rating) {
		fills().put(placementId, new Object[] { title, body, socialContext, callToAction, icon, cover, rating });
	}

	/** Given by a run or a test: loads of this placement get no fill. */
	public static void noFill(String placementId) {
		fills().remove(placementId);
	}

	/** What loaded ads heard so far, oldest first: "impression:<placement>" or "click:<placement>". */
	public static List<String> logged() {
		if (_logged == null)
			_logged = new ArrayList<String>();
		return _logged;
	}

	private static HashMap<String, Object[]> fills() {
		if (_fills == null)
			_fills = new HashMap<String, Object[]>();
		return _fills;
	}

	public NativeAd(Context context, String placementId) {
		_context = context;
		_placementId = placementId;
	}

	public void setAdListener(AdListener listener) {
		_listener = listener;
	}

	public void loadAd() {
		final Object[] ad = fills().get(_placementId);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (ad == null) {
					_listener.onError(NativeAd.this, AdError.NO_FILL);
					return;
				}
				_ad = ad;
				listen("impression");
				listen("click");
				_listener.onAdLoaded(NativeAd.this);
			}
		});
	}

	private void listen(final String kind) {
		LocalBroadcastManager.getInstance(_context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				logged().add(kind + ":" + _placementId);
				if (kind.equals("click"))
					_listener.onAdClicked(NativeAd.this);
			}
		}, new IntentFilter("com.facebook.ads.native." + kind + ":" + _id));
	}

	public String getId() {
		return _id;
	}

	public String getAdTitle() {
		return (String) _ad[0];
	}

	public String getAdBody() {
		return (String) _ad[1];
	}

	public String getAdSocialContext() {
		return (String) _ad[2];
	}

	public String getAdCallToAction() {
		return (String) _ad[3];
	}

	public Image getAdIcon() {
		return (Image) _ad[4];
	}

	public Image getAdCoverImage() {
		return (Image) _ad[5];
	}

	public Rating getAdStarRating() {
		return (Rating) _ad[6];
	}
}
