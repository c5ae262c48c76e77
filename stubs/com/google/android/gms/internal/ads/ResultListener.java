// Stand-in for the Google Mobile Ads SDK (plain, no network): an SDK-internal type with no public name.
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

import java.util.ArrayList;

/** The remote side that receives query results or an error message. */
public interface ResultListener {
    void onResults(ArrayList results) throws RemoteException;

    void reportError(String message) throws RemoteException;
}
