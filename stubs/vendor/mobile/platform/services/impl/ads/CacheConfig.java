// Stand-in for the Google Mobile Ads SDK (plain, no network): an SDK-internal type with no public name, kept under its vendor name.
package vendor.mobile.platform.services.impl.ads;

/** The configuration a query cache is built with; the stand-in carries nothing. */
public class CacheConfig {
}
