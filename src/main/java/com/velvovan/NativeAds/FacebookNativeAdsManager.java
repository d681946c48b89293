/*
 * Loads native ads from the Facebook Audience Network SDK for a placement id and turns each one
 * into a NativeAdsInfo for the onPlacement callbacks it calls. A load is posted to the handler
 * from getHandler and only starts when the placement's cache entry allows it. The SDK's AdListener
 * then records state changes in that cache and reports the result. After the SDK delivers an ad,
 * an AsyncTask downloads its icon and cover images, and the load succeeds only when both decode.
 * Impressions and clicks are logged later by reading the NativeAd back from _nativeAdDict and
 * sending SDK local broadcasts keyed by the ad id.
 */
package com.velvovan.NativeAds;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.utilities.Utilities;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.io.InputStream;

public class FacebookNativeAdsManager extends NativeAdsManager
{
    /**
     * Created lazily by sharedManager; one instance serves every placement, and each placement is
     * tracked by its id in the shared cache.
     */
    private static FacebookNativeAdsManager _instance = null;

    //********************************************************************
    // Singleton Implementation
    //********************************************************************
    public static synchronized FacebookNativeAdsManager sharedManager()
    {
        // The method is synchronized, so two threads calling at once cannot both see null here and
        // create two managers.
        if (_instance == null)
            _instance = new FacebookNativeAdsManager();
        return _instance;
    }

    //********************************************************************
    // NativeAds Loading
    //********************************************************************
    public void loadNativeAdsWithPlacementId(final String placementId)
    {
        // Work is posted to the handler from getHandler, so this method returns immediately. The
        // cache check, SDK setup and loadAd all run on that handler's thread, in posting order.
        getHandler().post(new Runnable()
        {
            public void run() {
                Log.d("FacebookNativeAdsMgr", "loadNativeAdsWithPlacementId: " + placementId);

                // The load goes ahead only if both base-class calls return true, clearing the old
                // entry and marking the placement AdLoading. A false result takes the else branch,
                // which only logs it as already loading, so a repeated request for the same id
                // starts no second SDK request.
                if ( cleanNativeAdObject(placementId) && setNativeAdObject(placementId, null, NativeAdState.AdLoading) )
                {
                    // Built from the application context of NSObject.sharedActivity, so
                    // sharedActivity must be set before any load is requested.
                    final NativeAd nativeAd = new NativeAd(NSObject.sharedActivity.getApplicationContext(), placementId);
                    // The listener captures placementId, so every callback updates and reports the
                    // same placement that started this load.
                    nativeAd.setAdListener(new AdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {
                            Log.i("FacebookNativeAdsMgr", " onError: " + placementId);
                            // The cache is marked AdFailed before the failure is reported. A null
                            // adError is still reported, with the text "Unknown Error", rather
                            // than dropped.
                            setNativeAdObject(placementId, null, NativeAdState.AdFailed);
                            if (adError != null)
                            {
                                Log.i("FacebookNativeAdsMgr", "Error: " + adError.getErrorMessage());
                                onPlacementLoadFailed(placementId, adError.getErrorMessage());
                            }
                            else
                            {
                                Log.i("FacebookNativeAdsMgr", "Error: Unknown Error");
                                onPlacementLoadFailed(placementId, "Unknown Error");
                            }
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            Log.d("FacebookNativeAdsMgr", "onAdLoaded: " + placementId);
                            // The SDK passes the ad as the base Ad type; the cast recovers the
                            // NativeAd whose title, body and images are read below.
                            final NativeAd nativeAd = (NativeAd) ad;

                            if (nativeAd == null)
                            {
                                onPlacementLoadFailed(placementId, "Native Object received is null!");
                                return;
                            }
                            // The ad object goes to the cache now, before the images download. The
                            // logImpressionWithPlacementId and logClickWithPlacementIds methods
                            // later read the cached object back and cast it to NativeAd.
                            setNativeAdObject(placementId, nativeAd, NativeAdState.AdLoaded);

                            // Both image handles are read here and captured as finals for use by
                            // the background task.
                            final NativeAd.Image iconImage = nativeAd.getAdIcon();
                            final NativeAd.Image coverImage = nativeAd.getAdCoverImage();
                            // doInBackground runs on a worker thread for the network fetches, and
                            // onPostExecute runs on the UI thread, where the NativeAdsInfo is
                            // built and reported.
                            AsyncTask<Void, Void, Void> downloadTask = new AsyncTask<Void, Void, Void>() {
                                // Both bitmaps start null in every new task, so the URL checks
                                // below decide whether each download is attempted.
                                private Bitmap iconImageData = null;
                                private Bitmap coverImageData = null;

                                @Override
                                protected Void doInBackground(Void... arg0) {
                                    Log.d("FacebookNativeAdsMgr", "Downloading Facebook nativeAds Images");

                                    // A single try covers both downloads. If fetching or decoding
                                    // the icon throws, the cover is skipped and coverImageData
                                    // stays null, so onPostExecute reports the load as failed.
                                    try
                                    {
                                        String iconImageUrl = iconImage.getUrl();
                                        String coverImageUrl = coverImage.getUrl();
                                        if (iconImageData == null && !iconImageUrl.equals("") )
                                        {
                                            InputStream streamData = (InputStream)Utilities.fetch(iconImageUrl);
                                            if (streamData != null)
                                            {
                                                // BitmapFactory.decodeStream returns null for data
                                                // it cannot decode, which also makes onPostExecute
                                                // fail the load.
                                                iconImageData = BitmapFactory.decodeStream(streamData);
                                                streamData.close();
                                            }
                                        }
                                        if (coverImageData == null && !coverImageUrl.equals("") )
                                        {
                                            InputStream streamData = (InputStream)Utilities.fetch(coverImageUrl);
                                            if (streamData != null)
                                            {
                                                coverImageData = BitmapFactory.decodeStream(streamData);
                                                streamData.close();
                                            }
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        Log.e("FacebookNativeAdsMgr", "Download failed: " + e.getMessage());
                                        e.printStackTrace();
                                    }

                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    Log.d("FacebookNativeAdsMgr", "Finished downloading Facebook NativeAds Images");
                                    super.onPostExecute(result);
                                    // Both images are required. An empty URL, a null stream or a
                                    // failed decode for either one ends the load here with a
                                    // failure.
                                    if (iconImageData == null || coverImageData == null)
                                    {
                                        onPlacementLoadFailed(placementId, "Cannot download all images from Facebook");
                                        return;
                                    }

                                    // Without a rating object, both scale and value become 0. For
                                    // example, a 4.5-of-5 ad yields scale 5 and value 4.5, while
                                    // an unrated one yields 0 and 0.
                                    NativeAd.Rating nativeAdRating = nativeAd.getAdStarRating();
                                    NativeAdsInfo adInfo = new NativeAdsInfo();
                                    adInfo.setType(NativeAdsInfo.NativeAdType.Facebook);
                                    adInfo.setPlacementId(placementId);
                                    adInfo.setTitle(nativeAd.getAdTitle());
                                    adInfo.setBodyText(nativeAd.getAdBody());
                                    adInfo.setSocialContext(nativeAd.getAdSocialContext());
                                    adInfo.setRatingScale ((nativeAdRating != null ) ? nativeAdRating.getScale() : 0 );
                                    adInfo.setRatingValue ( (nativeAdRating != null ) ? nativeAdRating.getValue() : 0 );
                                    adInfo.setCallToAction(nativeAd.getAdCallToAction());
                                    adInfo.setIconImage(iconImageData);
                                    adInfo.setCoverImage(coverImageData);
                                    onPlacementLoaded(placementId, adInfo);
                                }
                            };
                            downloadTask.execute();
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            Log.i("FacebookNativeAdsMgr", "onAdCLicked: " + placementId);
                            // A click reported by the SDK sets AdClicked before notifying
                            // listeners. This callback, not logClickWithPlacementIds, is where a
                            // click reaches onPlacementClicked.
                            setNativeAdObject(placementId, null, NativeAdState.AdClicked);
                            
                            onPlacementClicked(placementId);
                        }
                    });
                    // loadAd is called only after the listener is attached, so every result of the
                    // request reaches it.
                    nativeAd.loadAd();
                }
                else
                    Log.d("FacebookNativeAdsMgr", "NativeAd(" + placementId + ") is already loading");
            }
        });
    }

    //********************************************************************
    // NativeAds Events Handler
    //********************************************************************
    public void logImpressionWithPlacementId(String placementId)
    {
        // Runs on the caller's thread, not the handler. Each guard below logs and returns without
        // throwing when the cache, the key or the entry is missing.
        Log.d("FacebookNativeAdsMgr", "logImpressionWithPlacementId: " + placementId);

        if ( _nativeAdDict == null )
        {
            Log.e("FacebookNativeAdsMgr", "NativeAds Cache not initialized");
            return;
        }

        if ( !_nativeAdDict.containsKey(placementId) )
        {
            Log.e("FacebookNativeAdsMgr", "PlacementID not found in the nativeAds cache");
            return;
        }

        NativeAdsManager.NativeAdCache cacheObj = _nativeAdDict.get(placementId);
        if ( cacheObj == null )
        {
            Log.e("FacebookNativeAdsMgr", "Fail to get nativeAds Object in the cache");
            return;
        }

        // The cast assumes the entry was stored by onAdLoaded above. A null ad object, for example
        // after a failed load, makes the method do nothing further.
        NativeAd nativeAd = (NativeAd) cacheObj.getAdObject();
        if (nativeAd != null)
        {
            // The impression is sent to the SDK as a local broadcast whose action is the fixed
            // prefix plus this ad's getId, and the entry then moves to AdLogged.
            Intent intent = new Intent("com.facebook.ads.native.impression:" + nativeAd.getId());
            LocalBroadcastManager.getInstance(NSObject.sharedActivity.getApplicationContext()).sendBroadcast(intent);
            setNativeAdObject(placementId, null, NativeAdState.AdLogged);
        }
    }

    /**
     * Unlike logImpressionWithPlacementId, this never changes the cached state and logs an error
     * when the ad object is null; AdClicked is set only in the listener's onAdClicked.
     */
    public void logClickWithPlacementIds(String placementId)
    {
        Log.d("FacebookNativeAdsMgr", "clickWithPlacementID: " + placementId);

        if ( _nativeAdDict == null )
        {
            Log.e("FacebookNativeAdsMgr", "NativeAds Cache not initialized");
            return;
        }

        if ( !_nativeAdDict.containsKey(placementId) )
        {
            Log.e("FacebookNativeAdsMgr", "PlacementID not found");
            return;
        }

        NativeAdsManager.NativeAdCache cacheObj = _nativeAdDict.get(placementId);
        if ( cacheObj == null )
        {
            Log.e("FacebookNativeAdsMgr", "Fail to get nativeAds Object in the cache");
            return;
        }

        NativeAd nativeAd = (NativeAd) cacheObj.getAdObject();
        if (nativeAd == null)
        {
            Log.e("FacebookNativeAdsMgr", "Fail to get nativeAd details in cache");
            return;
        }

        Intent intent = new Intent("com.facebook.ads.native.click:" + nativeAd.getId());
        LocalBroadcastManager.getInstance(NSObject.sharedActivity.getApplicationContext()).sendBroadcast(intent);
    }
}
