/*
 * Abstract base for native ad providers. It keeps a per-placement cache of ad object, state and
 * write time behind one lock, a listener list, and the UI thread handler taken from the shared
 * activity. Subclasses implement loading and impression or click logging. They move cache entries
 * through setNativeAdObject and cleanNativeAdObject, then call the on* methods to pass results to
 * every registered callback. NSObject.sharedActivity must already hold a RootActivity when an
 * instance is built, or construction throws.
 */
package com.velvovan.NativeAds;

import android.os.Handler;

import com.velvovan.dcgt.RootActivity;
import com.velvovan.iPhoneToAndroid.NSObject;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class NativeAdsManager {
	protected Handler _handler = null;
	protected ArrayList<NativeAdsCallbackInterface> _callbackList = null;
	protected HashMap<String, NativeAdCache> _nativeAdDict = null;
	/**
	 * Monitor for _nativeAdDict; setNativeAdObject and cleanNativeAdObject do their map reads and
	 * writes while holding it.
	 */
	protected Object _nativeAdDictLock = null;

	public NativeAdsManager() {
		// Captured once; the cast fails with ClassCastException unless sharedActivity is a
		// RootActivity.
		_handler = ((RootActivity) NSObject.sharedActivity).mUIThreadHandler;
		_callbackList = new ArrayList<NativeAdsCallbackInterface>();
		_nativeAdDict = new HashMap<String, NativeAdCache>();
		_nativeAdDictLock = new Object();
	}
	
	protected Handler getHandler() {
		return _handler;
	}

	/**
	 * Returns false when a load is asked for while a pending one is less than a minute old. An ad
	 * arriving for a pending load replaces it. A null adObject changes only the state. Every write
	 * replaces the entry, which resets its timestamp.
	 */
	protected boolean setNativeAdObject(String placementId, Object adObject, NativeAdState state) {
		synchronized (_nativeAdDictLock) {
			if (_nativeAdDict.containsKey(placementId) == true) {
				NativeAdCache oldNativeAdCache = _nativeAdDict.get(placementId);
				if (adObject != null) {
					// An existing finished ad is cleared through cleanNativeAdObject before being
					// overwritten, which re-enters the same lock since Java monitors are
					// reentrant. A loading entry skips this step, so the arriving ad simply
					// replaces it.
					if (oldNativeAdCache.getAdObject() != null && oldNativeAdCache.getState() != NativeAdState.AdLoading) {
						boolean result = cleanNativeAdObject(placementId);
						if (result == false) {
							return false;
						}
					}
					NativeAdCache nativeAdCache = new NativeAdCache(state, adObject);
					_nativeAdDict.put(placementId, nativeAdCache);
				} else {
					// Example: an entry set to AdLoading at time t makes a second AdLoading
					// request at t+30s return false, while one at t+90s passes and restarts the
					// minute.
					if (oldNativeAdCache != null && oldNativeAdCache.getState() == NativeAdState.AdLoading && state == NativeAdState.AdLoading) {
						long currentTimeStamp = System.currentTimeMillis();
						// A load started less than a minute ago is still considered pending
						if ((currentTimeStamp - oldNativeAdCache.getLastUpdateTime()) <= (60 * 1000)) {
							return false;
						}
					}
					// Keeps the previously stored ad object, which may be null.
					NativeAdCache nativeAdCache = new NativeAdCache(state, oldNativeAdCache.getAdObject());
					_nativeAdDict.put(placementId, nativeAdCache);
				}
			} else {
				// The first write for a placement stores the given object as is, including null.
				NativeAdCache nativeAdCache = new NativeAdCache(state, adObject);
				_nativeAdDict.put(placementId, nativeAdCache);
			}
		}
		
		return true;
	}
	
	protected boolean cleanNativeAdObject(String placementId) {
		if (_nativeAdDict.containsKey(placementId) == true) {
			synchronized (_nativeAdDictLock) {
				NativeAdCache nativeAdCache = _nativeAdDict.get(placementId);
				if (nativeAdCache != null) {
					long currentTimeStamp = System.currentTimeMillis();
					// Only a fresh AdLoading entry blocks removal; every other state falls through
					// to remove. Example: a loading entry 30 seconds old returns false, while at
					// 61 seconds it is removed and true is returned.
					switch (nativeAdCache.getState()) {
					case AdFailed:
						break;
					case AdLoading:
						// A load started less than a minute ago must not be removed
						if ((currentTimeStamp - nativeAdCache.getLastUpdateTime()) <= (60 * 1000)) {
							return false;
						}
						break;
					case AdLoaded:
						break;
					case AdLogged:
						break;
					case AdClicked:
						break;
					default:
						break;
					}
					_nativeAdDict.remove(placementId);
				}
			}
		}
		// Also true when no entry existed for the placement.
		return true;
	}

	protected ArrayList<NativeAdsCallbackInterface> getCallbackList() {
		return _callbackList;
	}
	
	public void addCallback(NativeAdsCallbackInterface c) {
		if (_callbackList == null) {
			_callbackList = new ArrayList<NativeAdsCallbackInterface>();
		}
		// Duplicates, compared with equals, are ignored, so each callback is notified once per
		// event.
		if (!_callbackList.contains(c)) {
			_callbackList.add(c);
		}
	}

	public void removeCallback(NativeAdsCallbackInterface c) {
		if (_callbackList != null && _callbackList.size() > 0) {
			if (_callbackList.contains(c)) {
				// Removes only the first matching element.
				_callbackList.remove(c);
			}
		}
	}
	
	/**
	 * Package-private, so only subclasses in this package can implement these.
	 */
	abstract void loadNativeAdsWithPlacementId(String placementId);
	abstract void logImpressionWithPlacementId(String placementId);
	abstract void logClickWithPlacementIds(String placementIds);

	/**
	 * Listeners run synchronously on the caller's thread in registration order. A callback that
	 * adds or removes listeners during dispatch changes the list being iterated.
	 */
	protected void onPlacementLoaded(String placementId, NativeAdsInfo adInfo) {
		if (_callbackList != null && _callbackList.size() > 0) {
			for (NativeAdsCallbackInterface c : _callbackList) {
				c.onPlacementLoaded(placementId, adInfo);
			}
		}
	}

	protected void onPlacementLoadFailed(String placementId, String errorMsg) {
		if (_callbackList != null && _callbackList.size() > 0) {
			for (NativeAdsCallbackInterface c : _callbackList) {
				c.onPlacementLoadFailed(placementId, errorMsg);
			}
		}
	}

	protected void onPlacementClicked(String placementId) {
		if (_callbackList != null && _callbackList.size() > 0) {
			for (NativeAdsCallbackInterface c : _callbackList) {
				c.onPlacementClicked(placementId);
			}
		}
	}

	protected enum NativeAdState {
		AdFailed, AdLoading, AdLoaded, AdLogged, AdClicked
	}

	/**
	 * Non-static inner class. setNativeAdObject replaces whole entries rather than using these
	 * setters, so each write gets a fresh timestamp.
	 */
	protected class NativeAdCache {
		private NativeAdState _state;
		private Object _adObject;
		private long _lastUpdateTime;

		public NativeAdState getState() {
			return _state;
		}

		public void setState(NativeAdState _state) {
			this._state = _state;
		}

		public Object getAdObject() {
			return _adObject;
		}

		public void setAdObject(Object _adObject) {
			this._adObject = _adObject;
		}

		public long getLastUpdateTime() {
			return _lastUpdateTime;
		}

		public void setLastUpdateTime(long _lastUpdateTime) {
			this._lastUpdateTime = _lastUpdateTime;
		}

		public NativeAdCache(NativeAdState state, Object adObject) {
			_state = state;
			_adObject = adObject;
			// Read by the one-minute checks in setNativeAdObject and cleanNativeAdObject.
			_lastUpdateTime = System.currentTimeMillis();
		}
	}
}
