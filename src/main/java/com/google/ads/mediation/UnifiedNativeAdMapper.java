/*
 * Adapts a loaded unified native ad to the mediation mapper type by reading each of its assets
 * once in the constructor and storing them through the mapper setters. NativeListenerForwarder
 * builds one for every unified native ad it receives.
 */
package com.google.ads.mediation;

import android.view.View;

import com.google.android.gms.ads.formats.zzg;

import java.util.Map;


public final class UnifiedNativeAdMapper extends com.google.android.gms.ads.mediation.UnifiedNativeAdMapper {
    public UnifiedNativeAdMapper(com.google.android.gms.ads.formats.UnifiedNativeAd nativeAd) {
        // Each getter result is handed to the matching setter as returned, with no null checks in
        // this constructor.
        setHeadline(nativeAd.getHeadline());
        setImages(nativeAd.getImages());
        setBody(nativeAd.getBody());
        setIcon(nativeAd.getIcon());
        setCallToAction(nativeAd.getCallToAction());
        setAdvertiser(nativeAd.getAdvertiser());
        setStarRating(nativeAd.getStarRating());
        setStore(nativeAd.getStore());
        setPrice(nativeAd.getPrice());
        setMediaContent(nativeAd.getMediaContent());
        // setOverrideImpressionRecording and setOverrideClickHandling receive true for every ad, not values taken from nativeAd.
        setOverrideImpressionRecording(true);
        setOverrideClickHandling(true);
        setVideoController(nativeAd.getVideoController());
    }

    @Override
    public final void trackViews(View view, Map<String, View> clickableAssetViews, Map<String, View> nonClickableAssetViews) {
        if(view instanceof zzg){
            com.google.android.gms.ads.formats.zzg adView=(zzg)view;
            throw null;
        }
        com.google.android.gms.ads.formats.NativeAdViewHolder viewHolder=(com.google.android.gms.ads.formats.NativeAdViewHolder) com.google.android.gms.ads.formats.NativeAdViewHolder.a.get(view);
        if(viewHolder!=null){
            throw null;
        }
    }
}
