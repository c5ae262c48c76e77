// Stand-in for the Google Mobile Ads SDK (plain, no network): an SDK-internal type with no public name, kept under its vendor name.
package vendor.mobile.platform.services.impl.ads;

/** Maps one value to another. */
public interface Mapper {
    Object apply(Object input);
}
