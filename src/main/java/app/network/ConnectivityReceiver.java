/*
 * Tracks the device's connection state from connectivity broadcasts and reports it to registered
 * listeners. The state starts unknown (null), so no listener is called until a broadcast has set
 * it. Each broadcast notifies every listener, and a newly added listener is told the current state
 * at once.
 */
package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

public class ConnectivityReceiver extends BroadcastReceiver {

    //storing connectivity listeners
    private final List<ConnectivityListener> listeners = new ArrayList<>();

    //connected to the internet flag
    private Boolean connected = null;

    //notify all listeners that connection status context changed
    private void notifyListeners() {

        for (ConnectivityListener listener : listeners) {
            notifyListener(listener);
        }

    }

    private void notifyListener(ConnectivityListener listener) {
        // A null state means no broadcast has arrived yet, so nothing is reported; null listeners
        // are skipped.
        if (connected != null && listener != null) {
            if (connected) {
                listener.onConnected();
            } else {
                listener.onDisconnected();
            }
        }
    }


    public void addListener(ConnectivityListener listener) {
        listeners.add(listener);
        // Replays the last known state so a late listener need not wait for the next broadcast.
        notifyListener(listener);
    }

    public void removeListener(ConnectivityListener listener) {
        listeners.remove(listener);
    }

    public interface ConnectivityListener {
        void onConnected();
        void onDisconnected();
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getExtras() == null)
            return;

        //checking for the connection
        if (NetworkUtils.isOnline(context)) {
            connected = true;
        } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
            connected = false;
        }

        //notify listeners of new context
        notifyListeners();

    }
}
