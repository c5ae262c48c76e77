// Stand-in for the Google Mobile Ads SDK (plain, no network): an SDK-internal type with no public name, kept under its vendor name.
package vendor.mobile.platform.services.impl.ads;

/** A loaded ad's response; only its id. */
public class AdResponse {
    private final String id;

    public AdResponse(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}
