/*
 * Holds the display data of one loaded native ad. A manager fills it field by field before
 * onPlacementLoaded, and it is read back through plain getters with no checks.
 */
package com.velvovan.NativeAds;

import android.graphics.Bitmap;

public class NativeAdsInfo
{
    //********************************************************************
    // Private Members
    //********************************************************************
    private String _placementId;
    private String _title;
    private String _bodyText;
    private String _socialContext;
    private String _callToAction;
    /**
     * Rating value and scale are kept apart. Facebook ads copy both from the SDK, or use 0 and 0
     * without a rating, while InMobi ads always use scale 5, so a scale of 0 marks an unrated
     * Facebook ad.
     */
    private double _ratingValue;
    private double _ratingScale;
    /**
     * Null until setType is called; neither manager assigns the None value.
     */
    private NativeAdType _type;
    /**
     * Either bitmap can be null for InMobi ads whose image URL was missing or whose download
     * failed. Facebook ads are delivered only with both images set.
     */
    private Bitmap _iconImage;
    private Bitmap _coverImage;

    //********************************************************************
    // Accessor
    //********************************************************************
    public enum NativeAdType {None, Facebook, InMobi}

    public void setType(NativeAdType type) {_type = type;}
    public NativeAdType getType() {return _type;}

    public void setPlacementId(String placementId) {_placementId = placementId;}
    public String getPlacementId() {return _placementId;}

    public void setTitle(String title) {_title = title;}
    public String getTitle() {return _title;}

    public void setBodyText(String text) {_bodyText = text;}
    public String getBodyText() {return _bodyText;}

    public void setSocialContext(String name) {_socialContext = name;}
    public String getSocialContext() {return _socialContext;}

    public String getCallToAction() {return _callToAction;}
    public void setCallToAction(String callToAction) {_callToAction = callToAction;}

    public double getRatingValue() {return _ratingValue;}
    public void setRatingValue(double value) {_ratingValue = value;}

    public double getRatingScale() {return _ratingScale;}
    public void setRatingScale(double value) {_ratingScale = value;}

    public Bitmap getIconImage() {return _iconImage;}
    public void setIconImage(Bitmap value) {_iconImage = value;}

    public Bitmap getCoverImage() {return _coverImage;}
    public void setCoverImage(Bitmap value) {_coverImage = value;}
}
