package app.ads.mediation;

import com.google.ads.mediation.AbstractAdViewAdapter;

import u.c.b.f.f.a.op;

/** Forwards ad listener events to the mediation listener, passing the adapter. */
public final class BannerListenerForwarder extends u.c.b.f.a.c implements u.c.b.f.a.v.c, op {
    /**
     * Every callback passes this stored adapter as the first argument, so one listener can tell
     * which adapter raised the event.
     */
    public final AbstractAdViewAdapter adapter;
    public final u.c.b.f.a.d0.k listener;

    public BannerListenerForwarder(AbstractAdViewAdapter adapter, u.c.b.f.a.d0.k listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    @Override
    public final void j() {
        this.listener.a(this.adapter);
    }

    @Override
    public final void k(u.c.b.f.a.k error) {
        this.listener.g(this.adapter, error);
    }

    @Override
    public final void q() {
        this.listener.j(this.adapter);
    }

    @Override
    public final void s() {
        this.listener.u(this.adapter);
    }

    @Override
    public final void u0() {
        this.listener.h(this.adapter);
    }

    /**
     * Both strings are forwarded unchanged and in the same order.
     */
    @Override
    public final void e(String s, String s2) {
        this.listener.m(this.adapter, s, s2);
    }
}
