package app.ads.mediation;

import android.view.View;

import com.google.android.gms.ads.formats.zzg;

import java.util.Map;

import u.c.b.f.a.d0.a0_2;

public final class UnifiedNativeAdMapper extends a0_2 {
    public UnifiedNativeAdMapper(u.c.b.f.a.x.e nativeAd) {
        z(nativeAd.d());
        B(nativeAd.f());
        v(nativeAd.b());
        A(nativeAd.e());
        w(nativeAd.c());
        u(nativeAd.a());
        G(nativeAd.h());
        H(nativeAd.i());
        F(nativeAd.g());
        L(nativeAd.k());
        // E and D receive true for every ad, not values taken from nativeAd.
        E(true);
        D(true);
        K(nativeAd.j());
    }

    @Override
    public final void I(View view, Map<String, View> clickableAssetViews, Map<String, View> nonClickableAssetViews) {
        if(view instanceof zzg){
            com.google.android.gms.ads.formats.zzg adView=(zzg)view;
            throw null;
        }
        u.c.b.f.a.x.h viewHolder=(u.c.b.f.a.x.h) u.c.b.f.a.x.h.a.get(view);
        if(viewHolder!=null){
            throw null;
        }
    }
}
