package unnamed;

import com.google.android.gms.common.ConnectionResult;

/**
 * Callbacks essential to running multi-client connections.
 */
public interface ConnectionHelper extends ApiClient.ConnectionListener {

    /**
     * Passes through a connection failure event from a client.
     *
     * @param result   The {@link ConnectionResult} provided by the callbacks interface.
     * @param api      The {@link ClientApi} that corresponds with the failing client.
     * @param clientId The value identifying which client failed.
     */
    void onClientFailed(ConnectionResult result, ClientApi<?> api, int clientId);
}
