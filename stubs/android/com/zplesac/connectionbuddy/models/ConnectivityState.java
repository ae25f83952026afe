// Stand-in for ConnectivityState (com.zplesac:connectionbuddy), not served by any registry.
package com.zplesac.connectionbuddy.models;

public enum ConnectivityState {
    DISCONNECTED(0), CONNECTED(1);

    private final int value;

    ConnectivityState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
