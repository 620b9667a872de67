package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

import app.analytics.AnalyticsBridgeApi;
import measurement.MeasurementClient;

/**
 * Stand-in for the connector's listener holder of the "fiam" origin (in-app messaging): registers
 * with the client and passes on the events the app itself logs (origin "app"), which are what
 * may trigger an in-app message.
 */
public final class b_2 implements MeasurementClient.Listener {

    private final AnalyticsBridgeApi.ListenerCallback callback;

    public b_2(MeasurementClient client, AnalyticsBridgeApi.ListenerCallback callback) {
        this.callback = callback;
        client.addListener(this);
    }

    @Override
    public void onEventLogged(String origin, String name, Bundle params) {
        if ("app".equals(origin)) {
            callback.onEventLogged(origin, name, params);
        }
    }
}
