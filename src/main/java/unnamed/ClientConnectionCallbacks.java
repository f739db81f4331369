package unnamed;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.Preconditions;

/**
 * A class which implements the connection and connection failure callbacks, passing them through
 * to an attached {@link ConnectionHelper}.
 */
public class ClientConnectionCallbacks implements ApiClient.ConnectionListener, ApiClient.ConnectionFailedListener {
    // The client for which these callbacks were created
    public final ClientApi<?> client;

    /**
     * Passed to the helper on failure so it can tell which client failed.
     */
    private final int clientId;

    /**
     * Null until setHelper is called; every callback throws through checkHelperAttached while it
     * is unset.
     */
    private ConnectionHelper helper;

    /**
     * Creates an instance of ClientConnectionCallbacks for the given client. Callbacks will be
     * propagated to clients through the attached ConnectionHelper.
     *
     * @param client The client for which these callbacks should operate.
     */
    public ClientConnectionCallbacks(ClientApi<?> client, int clientId) {
        this.client = client;
        this.clientId = clientId;
    }

    private void checkHelperAttached() {
        Preconditions.checkNotNull(
                this.helper,
                "Callbacks must be attached to a ClientConnectionHelper instance before connecting the client.");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        checkHelperAttached();
        helper.onConnectionSuspended(cause);
    }

    @Override
    public void onConnected(Bundle hint) {
        checkHelperAttached();
        helper.onConnected(hint);
    }

    /**
     * Must be called before the client connects, because events arriving earlier are not held for
     * a later helper.
     */
    public void setHelper(ConnectionHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        checkHelperAttached();
        helper.onClientFailed(result, client, clientId);
    }
}
