/*
 * Loads native ads from the InMobi SDK for a placement id and delivers them as NativeAdsInfo
 * objects, using a posted, state-gated load on the NativeAdsManager cache. The SDK returns its ad
 * content as a JSON string, from which the title, description, rating, call to action and two
 * image URLs are read before an AsyncTask downloads the images. Impressions attach the IMNative ad
 * to a view in the shared activity. Clicks are passed to the SDK and the landing URL, while the
 * clicked placement id is held in a field. That pending click is reported to listeners only when
 * applicationWillEnterForeground runs, after which the field is cleared.
 */
package com.velvovan.NativeAds;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup;

import com.velvovan.iPhoneToAndroid.NSNotificationCenter;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.utilities.Utilities;
import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMNative;
import com.inmobi.monetization.IMNativeListener;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class InMobiNativeAdsManager extends NativeAdsManager
{
    /**
     * Created lazily by sharedManager. The constructor subscribes each new instance to
     * NSNotificationCenter, so the singleton registers when it is first requested.
     */
    private static InMobiNativeAdsManager _instance = null;
    /**
     * Id of the placement whose click is waiting to be reported, where "" means none. Only one id
     * is kept, so a second click before applicationWillEnterForeground replaces the first and only
     * the later id is reported.
     */
    private String clickedAdPlacementID = "";

    //********************************************************************
    // Constructor
    //********************************************************************
    public InMobiNativeAdsManager()
    {
        ///////////////////////////////////////
        // Add notification for resume event
        ///////////////////////////////////////
        NSNotificationCenter.defaultCenter().addObserver(this, "ApplicationOnResume", "applicationWillEnterForeground", null);
    }

    //********************************************************************
    // Singleton Implementation
    //********************************************************************
    public static synchronized InMobiNativeAdsManager sharedManager()
    {
        // The method is synchronized, so concurrent first calls cannot create two instances and
        // two notification registrations.
        if (_instance == null)
            _instance = new InMobiNativeAdsManager();
        return _instance;
    }

    //********************************************************************
    // NativeAds Loading
    //********************************************************************
    public void loadNativeAdsWithPlacementId(final String placementId)
    {
        // Logged before posting, so this line appears even when the request is later skipped as
        // already loading.
        Log.d("InMobiNativeAdsManager", "loadNativeAdsWithPlacementId: " + placementId);

        getHandler().post(new Runnable()
        {
            public void run() {
                // The load proceeds only when both base-class calls return true; otherwise the
                // request is only logged as already loading and no SDK request starts.
                if ( cleanNativeAdObject(placementId) && setNativeAdObject(placementId, null, NativeAdState.AdLoading) )
                {
                    // InMobi.initialize runs with the placement id on every accepted load, before
                    // the IMNative is created, and it uses NSObject.sharedActivity.
                    InMobi.initialize(NSObject.sharedActivity, placementId);

                    // The listener is passed to the constructor and captures placementId, so both
                    // callbacks act on the placement that started this load.
                    final IMNative nativeAd = new IMNative(placementId, new IMNativeListener() {
                        @Override
                        public void onNativeRequestFailed(IMErrorCode imErrorCode) {
                            // Error codes not matched below leave this empty, so listeners receive
                            // "" as the message. For example, NO_FILL is reported as "No Fill".
                            String errorReason = "";

                            // The entry is marked AdFailed before the reason is worked out and
                            // reported.
                            setNativeAdObject(placementId, null, NativeAdState.AdFailed);

                            if (imErrorCode == IMErrorCode.INTERNAL_ERROR)
                            {
                                Log.e("InMobiNativeAdsManager", "Internal Error: " + imErrorCode.toString());
                                errorReason = "Internal Error";
                            }
                            else if (imErrorCode == IMErrorCode.INVALID_REQUEST)
                            {
                                Log.e("InMobiNativeAdsManager", "Invalid Request: " + imErrorCode.toString());
                                errorReason = "Invalid Request";
                            }
                            else if (imErrorCode == IMErrorCode.NETWORK_ERROR)
                            {
                                Log.e("InMobiNativeAdsManager", "Network Error: " + imErrorCode.toString());
                                errorReason = "Network Error";
                            }
                            else if (imErrorCode == IMErrorCode.NO_FILL)
                            {
                                Log.e("InMobiNativeAdsManager", "No Fill: " + imErrorCode.toString());
                                errorReason = "No Fill";
                            }

                            onPlacementLoadFailed(placementId, errorReason);
                        }

                        @Override
                        public void onNativeRequestSucceeded(IMNative ad) {
                            Log.d("InMobiNativeAdsManager", "onNativeRequestSucceeded");
                            if (ad != null) {
                                Log.d("InMobiNativeAdsMgr", "The ad is not null");
                                // Stored with state AdLoaded before parsing, so the cache holds
                                // the IMNative even if the JSON parse below fails and the load is
                                // reported as failed.
                                setNativeAdObject(placementId, ad, NativeAdState.AdLoaded);

                                // Created outside the task so that onPostExecute can fill it; each
                                // load gets its own instance.
                                final NativeAdsInfo adInfo = new NativeAdsInfo();
                                try
                                {
                                    String content = ad.getContent();
                                    // Any JSONException skips the download and reports "Fail to
                                    // parse the JSON". It can come from malformed text, or from
                                    // getJSONObject on an "icon" or "screenshots" value that is
                                    // not an object.
                                    JSONObject responseJson = new JSONObject(content);
                                    // Final, so the AsyncTask below can capture them.
                                    final String title = (responseJson.has("title") ? responseJson.getString("title") : "");
                                    final String body = (responseJson.has("description") ? responseJson.getString("description") : "");
                                    final double rating = (responseJson.has("rating") ? responseJson.getDouble("rating") : 0.0);
                                    final String cta = (responseJson.has("cta") ? responseJson.getString("cta") : "");
                                    // Image URLs come from the "url" field nested in the "icon"
                                    // and "screenshots" objects. If the outer key or its "url" is
                                    // absent, the URL is "" and that image is not downloaded.
                                    final String iconUrl = (responseJson.has("icon") && responseJson.getJSONObject("icon").has("url") ) ? responseJson.getJSONObject("icon").getString("url") : "";
                                    final String coverImageUrl = (responseJson.has("screenshots") && responseJson.getJSONObject("screenshots").has("url")) ? responseJson.getJSONObject("screenshots").getString("url") : "";

                                    AsyncTask<Void, Void, Void> downloadTask = new AsyncTask<Void, Void, Void>() {
                                            private Bitmap iconImageData = null;
                                            private Bitmap coverImageData = null;

                                            @Override
                                            protected Void doInBackground(Void... arg0) {
                                                Log.d("InMobiNativeAdsMgr", "Downloading InMobi ads image");

                                                // Each image has its own try, so a failed icon fetch
                                                // still lets the cover be tried. A failure sets only
                                                // that image's bitmap to null.
                                                if (!iconUrl.equals("")) {
                                                    try {
                                                        InputStream streamData = (InputStream) Utilities.fetch(iconUrl);
                                                        if (streamData != null) {
                                                            iconImageData = BitmapFactory.decodeStream(streamData);
                                                            streamData.close();
                                                        }
                                                    }catch (Exception e) {
                                                        Log.e("InMobiNativeAdsMgr", "Download icon failed: " + e.getMessage());
                                                        e.printStackTrace();
                                                        iconImageData = null;
                                                    }
                                                }

                                                if (!coverImageUrl.equals("")) {
                                                    try {
                                                        InputStream streamData = (InputStream) Utilities.fetch(coverImageUrl);
                                                        if (streamData != null) {
                                                            coverImageData = BitmapFactory.decodeStream(streamData);
                                                            streamData.close();
                                                        }
                                                    } catch (Exception e) {
                                                        Log.e("InMobiNativeAdsMgr", "Download cover failed: " + e.getMessage());
                                                        e.printStackTrace();
                                                        coverImageData = null;
                                                    }
                                                }

                                                return null;
                                            }

                                            @Override
                                            protected void onPostExecute(Void result) {
                                                Log.d("InMobiNativeAdsMgr", "Finished downloading InMobi NativeAds Images");
                                                super.onPostExecute(result);
                                                // Success is reported whatever the download outcome,
                                                // so the icon or cover bitmap may be null, for
                                                // example when a URL was "" or a fetch threw.
                                                adInfo.setType(NativeAdsInfo.NativeAdType.InMobi);
                                                adInfo.setPlacementId(placementId);
                                                adInfo.setTitle(title);
                                                adInfo.setBodyText(body);
                                                // No JSON field is read for social context, so it is
                                                // always empty for these ads.
                                                adInfo.setSocialContext("");
                                                // The scale is fixed at 5. A JSON rating of 4.2
                                                // gives 4.2 out of 5, and a missing rating gives 0
                                                // out of 5.
                                                adInfo.setRatingScale(5);
                                                adInfo.setRatingValue(rating);
                                                adInfo.setCallToAction(cta);
                                                adInfo.setIconImage(iconImageData);
                                                adInfo.setCoverImage(coverImageData);

                                                onPlacementLoaded(placementId, adInfo);
                                            }
                                        };
                                    downloadTask.execute();
                                }
                                catch (JSONException e) {
                                    // Failed to parse response json string
                                    Log.e("InMobiNativeAdsMgr", "Fail to parse the JSON");
                                    onPlacementLoadFailed(placementId, "Fail to parse the JSON");
                                }
                            } else {
                                // Nothing to show
                                Log.e("InMobiNativeAdsMgr", "The native ads instance is null");
                                onPlacementLoadFailed(placementId, "The native ad instance is null");
                            }
                        }
                    });

                    // loadAd starts the request with the listener already attached through the
                    // constructor.
                    nativeAd.loadAd();
                }
                else
                    Log.d("InMobiNativeAdsManager", "NativeAd(" + placementId + ") is already loading");
            }
        });
    }

    //********************************************************************
    // NativeAds Events Handler
    //********************************************************************
    public void logImpressionWithPlacementId(String placementId)
    {
        // Runs on the caller's thread rather than the handler. The first two guards log and return
        // when the cache or the key is missing.
        Log.d("InMobiNativeAdsMgr", "logImpressionWithPlacementID: " + placementId);

        if ( _nativeAdDict == null )
        {
            Log.e("InMobiNativeAdsMgr", "NativeAds Cache not initialized");
            return;
        }

        if ( !_nativeAdDict.containsKey(placementId) )
        {
            Log.e("InMobiNativeAdsMgr", "PlacementId not found");
            return;
        }

        NativeAdCache cacheObj = _nativeAdDict.get(placementId);
        // The cast assumes the entry was stored by onNativeRequestSucceeded. A null ad object, as
        // after a failed load, only logs.
        IMNative nativeAd = (IMNative) cacheObj.getAdObject();
        if (nativeAd == null)
        {
            Log.e("InMobiNativeAdsMgr", "Fail to get nativeAd details in cache");
        }
        else
        {
            Activity activity = NSObject.sharedActivity;
            // The container is found by the resource name "main_layout", resolved at run time with
            // getIdentifier in the shared activity's package. Attaching the ad to it is how this
            // method logs the impression, after which the entry moves to AdLogged.
            ViewGroup adContainerView = (ViewGroup) activity.findViewById( activity.getResources().getIdentifier ("main_layout", "id", activity.getPackageName()) );
            nativeAd.attachToView(adContainerView);
            setNativeAdObject(placementId, null, NativeAdState.AdLogged);
        }
    }

    public void logClickWithPlacementIds(String placementId)
    {
        Log.d("InMobiNativeAdsMgr", "clickWithPlacementID: " + placementId);

        if ( _nativeAdDict == null )
        {
            Log.e("InMobiNativeAdsMgr", "NativeAds Cache not initialized");
            return;
        }

        if ( !_nativeAdDict.containsKey(placementId) )
        {
            Log.e("InMobiNativeAdsMgr", "PlacementId not found");
            return;
        }

        NativeAdCache cacheObj = _nativeAdDict.get(placementId);
        IMNative nativeAd = (IMNative) cacheObj.getAdObject();
        if (nativeAd == null)
        {
            Log.e("InMobiNativeAdsMgr", "Fail to get nativeAd details in cache");
        }
        else
        {
            // The landing URL comes from the ad content JSON. If the key is missing or the content
            // does not parse, landingURL stays "" and no URL is launched, though handleClick is
            // still called.
            String content = nativeAd.getContent();
            String landingURL = "";

            try {
                landingURL = (new JSONObject(content)).getString("landingURL");
            } catch (JSONException e) { Log.e("InMobiNativeAdsMgr", "Cannot get landingURL"); }

            // Set before handleClick so the pending click is remembered. Listeners are told later,
            // in applicationWillEnterForeground, and the cached state is not changed here.
            clickedAdPlacementID = placementId;
            nativeAd.handleClick(null);
            // The URL is opened only when it is non-empty and Utilities.canLaunchURL accepts it.
            if (!landingURL.equals("") && Utilities.canLaunchURL(landingURL) == true )
            {
                Utilities.launchURL(landingURL);
            }
        }
    }

    //********************************************************************
    // Notification Handler
    //********************************************************************
    protected void applicationWillEnterForeground()
    {
        // Reports the pending click once: the state becomes AdClicked, then onPlacementClicked
        // runs, then the field is cleared so later calls with no new click do nothing.
        if ( !clickedAdPlacementID.equals("") )
        {
            setNativeAdObject(clickedAdPlacementID, null, NativeAdState.AdClicked);
            onPlacementClicked(clickedAdPlacementID);
            clickedAdPlacementID = "";
        }
    }
}
