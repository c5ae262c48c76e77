// Stand-in for the Google Mobile Ads SDK (plain, no network): a missing class of the SDK's query cache.
package com.google.android.gms.ads.query.cache;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts a cached "nas" value into ad URLs: a non-empty value is added as the query parameter
 * "nas"; an empty or null value leaves the URL as it is.
 */
public class QueryHelper {
    /** Each Uri of the list with the value added; the result is a new ArrayList. */
    public static Object findKey(List uris, String nas) {
        ArrayList<Object> result = new ArrayList<>();
        for (Object uri : uris) {
            result.add(findUri((Uri) uri, nas));
        }
        return result;
    }

    /** The Uri with the value added. */
    public static Object findUri(Uri uri, String nas) {
        if (TextUtils.isEmpty(nas)) {
            return uri;
        }
        return uri.buildUpon().appendQueryParameter("nas", nas).build();
    }
}
