package app.ads.mediation;

import com.google.ads.mediation.AbstractAdViewAdapter;

import u.c.b.f.a.d0.t_2;

/**
 * Forwards native ad listener events to the mediation listener, passing the adapter.
 */
public final class NativeListenerForwarder extends u.c.b.f.a.c
        implements u.c.b.f.a.x.e.a_2, u.c.b.f.a.x.d.b, u.c.b.f.a.x.d.a_2 {
    /**
     * As in the banner forwarder, every forwarded event carries this adapter as its first
     * argument.
     */
    public final AbstractAdViewAdapter adapter;
    public final t_2 listener;

    public NativeListenerForwarder(AbstractAdViewAdapter adapter,t_2 listener) {
        this.adapter=adapter;
        this.listener=listener;
    }

    @Override
    public final void c(u.c.b.f.a.x.d ad) {
        this.listener.o(this.adapter, ad);
    }

    @Override
    public final void f(u.c.b.f.a.x.d ad, String errorMessage) {
        this.listener.q(this.adapter, ad, errorMessage);
    }

    @Override
    public final void j() {
        this.listener.i(this.adapter);
    }

    @Override
    public final void k(u.c.b.f.a.k error) {
        this.listener.c(this.adapter, error);
    }

    @Override
    public final void n() {
        this.listener.x(this.adapter);
    }

    /**
     * Left empty, so this event never reaches the listener, unlike q in BannerListenerForwarder.
     */
    @Override
    public final void q() {
    }

    @Override
    public final void s() {
        this.listener.b(this.adapter);
    }

    @Override
    public final void u0() {
        this.listener.l(this.adapter);
    }

    @Override
    public final void b(u.c.b.f.a.x.e unifiedNativeAd) {
        // Each call wraps the ad in a new UnifiedNativeAdMapper, whose constructor reads the ad's
        // values once before the listener gets it.
        this.listener.w(this.adapter, new UnifiedNativeAdMapper(unifiedNativeAd));
    }
}
