/*
 * Groups the two callback types a client reports through: one for connecting and suspension with
 * its cause code, and one for a failed connection with its ConnectionResult.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/**
 * The connection events of a client.
 */
public interface ApiClient {

    interface ConnectionListener {
        void onConnected(Bundle hint);

        void onConnectionSuspended(int cause);
    }

    interface ConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
