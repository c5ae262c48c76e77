package app.ads.mediation;

import com.google.ads.mediation.AbstractAdViewAdapter;

import u.c.b.f.a.d0.q;

/**
 * Forwards interstitial ad display events to the mediation listener, passing the adapter.
 */
public final class InterstitialAdCallback extends u.c.b.f.a.j {
    /**
     * One instance is created for each loaded ad, sharing the loader's adapter and listener. Both
     * events pass only the adapter.
     */
    public final AbstractAdViewAdapter adapter;
    public final q listener;

    public InterstitialAdCallback(AbstractAdViewAdapter adapter, q listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    @Override
    public final void a() {
        this.listener.v(this.adapter);
    }

    @Override
    public final void d() {
        this.listener.y(this.adapter);
    }
}
