// Stand-in for ConnectivityEvent (com.zplesac:connectionbuddy), not served by any registry.
package com.zplesac.connectionbuddy.models;

public class ConnectivityEvent {
    private final ConnectivityState state;

    public ConnectivityEvent(ConnectivityState state) {
        this.state = state;
    }

    public ConnectivityState getState() {
        return state;
    }
}
