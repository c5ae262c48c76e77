// Stand-in for the Google Mobile Ads SDK (plain, no network): an SDK-internal type with no public name, kept under its vendor name.
package vendor.mobile.platform.services.impl.ads;

import android.os.RemoteException;

import java.util.ArrayList;

/** The remote side that receives query results or an error message. */
public interface ResultListener {
    void onResults(ArrayList results) throws RemoteException;

    void reportError(String message) throws RemoteException;
}
