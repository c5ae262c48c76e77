// Stand-in for the Google Mobile Ads SDK (plain, no network).
package u.c.b.f.f.a;

/** SDK-internal ad-click listener (no public name); AdListener subclasses satisfy it with their onAdClicked. */
public interface op {
    void onAdClicked();
}
