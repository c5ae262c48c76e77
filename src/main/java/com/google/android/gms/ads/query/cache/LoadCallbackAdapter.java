/*
 * Turns a ResultCallback outcome into calls on a ResultListener: a success passes on the result
 * list, and a failure reports an error message.
 */
package com.google.android.gms.ads.query.cache;

import android.os.RemoteException;

import java.util.ArrayList;

import com.google.android.gms.internal.ads.Logger;
import com.google.android.gms.internal.ads.ResultCallback;
import com.google.android.gms.internal.ads.ResultListener;

public final class LoadCallbackAdapter implements ResultCallback {

    public final ResultListener listener;

    public LoadCallbackAdapter(QueryHelper queryHelper, ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onSuccess(Object o) {
        // A success value that is not an ArrayList fails this cast with a ClassCastException.
        ArrayList results = (ArrayList) o;
        try {
            listener.onResults(results);

        } catch (RemoteException re) {
            // A RemoteException from the listener is logged, not rethrown.
            Logger.error("", re);
        }
    }

    @Override
    public final void onFailure(Throwable t) {
        try {
            // If the throwable has no message, string concatenation inserts the text null into the
            // report.
            listener.reportError(
                    "Internal error: " + t.getMessage()
            );
        } catch (RemoteException re) {
            Logger.error("", re);
        }
    }
}
