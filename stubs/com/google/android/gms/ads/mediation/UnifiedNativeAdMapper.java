// Stand-in for the Google Mobile Ads SDK (plain, no network).
package com.google.android.gms.ads.mediation;

import android.view.View;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.List;
import java.util.Map;

/** Carries a mediated native ad's assets; K is the SDK-internal video controller setter. */
public class UnifiedNativeAdMapper {
    /**
     * The setters only store their values; this stub offers no getters, unlike the SDK mapper, so
     * nothing set here can be read back.
     */
    private String headline;
    private List<NativeAd.Image> images;
    private String body;
    private NativeAd.Image icon;
    private String callToAction;
    private String advertiser;
    private Double starRating;
    private String store;
    private String price;
    private MediaContent mediaContent;
    private boolean overrideImpressionRecording;
    private boolean overrideClickHandling;
    private VideoController videoController;

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public void setImages(List<NativeAd.Image> images) {
        this.images = images;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setIcon(NativeAd.Image icon) {
        this.icon = icon;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public void setAdvertiser(String advertiser) {
        this.advertiser = advertiser;
    }

    public void setStarRating(Double starRating) {
        this.starRating = starRating;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setMediaContent(MediaContent mediaContent) {
        this.mediaContent = mediaContent;
    }

    public void setOverrideImpressionRecording(boolean overrideImpressionRecording) {
        this.overrideImpressionRecording = overrideImpressionRecording;
    }

    public void setOverrideClickHandling(boolean overrideClickHandling) {
        this.overrideClickHandling = overrideClickHandling;
    }

    public void setVideoController(VideoController videoController) {
        this.videoController = videoController;
    }

    /** Called when the ad's views are shown; does nothing unless overridden. */
    public void trackViews(View containerView, Map<String, View> clickableAssetViews,
                           Map<String, View> nonClickableAssetViews) {
    }
}
