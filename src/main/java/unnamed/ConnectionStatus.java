/*
 * Checks connectivity by querying the system ConnectivityManager on each call, holding only the
 * Context.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network, from the ConnectivityManager's active network.
 */
public class ConnectionStatus {

    private final Context context;

    public ConnectionStatus(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as disconnected; an active network
        // must also report isConnected.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** The pre-check before a request goes out: the same as isConnected. */
    public boolean isOnline() {
        return isConnected();
    }
}
