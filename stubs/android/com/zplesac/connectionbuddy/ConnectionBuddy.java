// Stand-in for ConnectionBuddy (com.zplesac:connectionbuddy), not served by any registry:
// one CONNECTIVITY_ACTION receiver per registered object delivers connected/disconnected events.
package com.zplesac.connectionbuddy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.zplesac.connectionbuddy.interfaces.ConnectivityChangeListener;
import com.zplesac.connectionbuddy.models.ConnectivityEvent;
import com.zplesac.connectionbuddy.models.ConnectivityState;

import java.util.HashMap;
import java.util.Map;

/**
 * Registering an object again first drops its earlier receiver; registering before init throws,
 * and an event reads only EXTRA_NO_CONNECTIVITY, with absent meaning connected.
 */
public class ConnectionBuddy {
    private static final ConnectionBuddy instance = new ConnectionBuddy();
    private final Map<Object, BroadcastReceiver> receivers = new HashMap<>();
    private ConnectionBuddyConfiguration configuration;

    public static ConnectionBuddy getInstance() {
        return instance;
    }

    public void init(ConnectionBuddyConfiguration configuration) {
        this.configuration = configuration;
    }

    public void registerForConnectivityEvents(Object object, ConnectivityChangeListener listener) {
        unregisterFromConnectivityEvents(object);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean disconnected = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                listener.onConnectionChange(new ConnectivityEvent(
                        disconnected ? ConnectivityState.DISCONNECTED : ConnectivityState.CONNECTED));
            }
        };
        receivers.put(object, receiver);
        configuration.getContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregisterFromConnectivityEvents(Object object) {
        BroadcastReceiver receiver = receivers.remove(object);
        if (receiver != null) configuration.getContext().unregisterReceiver(receiver);
    }
}
