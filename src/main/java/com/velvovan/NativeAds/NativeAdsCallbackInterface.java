/*
 * Declares the three per-placement callbacks: a loaded NativeAdsInfo, a load failure with its
 * message, and a click.
 */
package com.velvovan.NativeAds;

public interface NativeAdsCallbackInterface
{
    public void onPlacementLoaded(String placementId, NativeAdsInfo adInfo);
    public void onPlacementLoadFailed(String placementId, String errorMesssage);
    public void onPlacementClicked(String placementId);
}
