package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

import app.analytics.AnalyticsBridgeApi;
import measurement.MeasurementClient;

/**
 * Stand-in for the connector's listener holder of the "clx" origin (crash reporting): registers
 * with the client and passes on every logged event, of any origin, as a breadcrumb.
 */
public final class d_2 implements MeasurementClient.Listener {

    private final AnalyticsBridgeApi.ListenerCallback callback;

    public d_2(MeasurementClient client, AnalyticsBridgeApi.ListenerCallback callback) {
        this.callback = callback;
        client.addListener(this);
    }

    @Override
    public void onEventLogged(String origin, String name, Bundle params) {
        callback.onEventLogged(origin, name, params);
    }
}
