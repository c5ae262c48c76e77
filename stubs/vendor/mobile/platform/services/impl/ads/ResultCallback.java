// Stand-in for the Google Mobile Ads SDK (plain, no network): an SDK-internal type with no public name, kept under its vendor name.
package vendor.mobile.platform.services.impl.ads;

/** Receives the outcome of an asynchronous result. */
public interface ResultCallback {
    void onSuccess(Object result);

    void onFailure(Throwable t);
}
