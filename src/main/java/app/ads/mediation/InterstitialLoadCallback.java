package app.ads.mediation;

import com.google.ads.mediation.AbstractAdViewAdapter;

import u.c.b.f.a.d0.q;

/**
 * Forwards interstitial load results to the mediation listener and stores the loaded ad
 * on the adapter.
 */
public final class InterstitialLoadCallback extends u.c.b.f.a.c0.b {
    public final AbstractAdViewAdapter adapter;
    public final q listener;

    public InterstitialLoadCallback(AbstractAdViewAdapter adapter, q listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    @Override
    public final void a(u.c.b.f.a.k adError) {
        this.listener.s(this.adapter, adError);
    }

    @Override
    public final void b(Object ad) {
        // A non-a_2 ad throws ClassCastException before anything is stored on the adapter.
        u.c.b.f.a.c0.a_2 interstitialAd = (u.c.b.f.a.c0.a_2) ad;
        // The ad is stored and given its callback before listener.t runs, so the listener already
        // sees mInterstitialAd set.
        this.adapter.mInterstitialAd = interstitialAd;
        interstitialAd.d(new InterstitialAdCallback(this.adapter, this.listener));
        this.listener.t(this.adapter);
    }
}
