// Stand-in for the Google Mobile Ads SDK (plain, no network): an SDK-internal type with no public name, kept under its vendor name.
package vendor.mobile.platform.services.impl.ads;

/** Creates an object on demand. */
public interface ObjectFactory {
    Object create();
}
