package com.google.android.gms.internal.measurement;

import android.content.Context;
import android.os.Bundle;

import measurement.MeasurementClient;

/**
 * Stand-in for the Play services measurement entry point: f(...) makes one in-memory
 * MeasurementClient, v() hands it out. Of the arguments only the bundle's
 * "dataCollectionDefaultEnabled" flag is used (missing means enabled).
 */
public final class W0_2 {

    private final MeasurementClient client;

    private W0_2(MeasurementClient client) {
        this.client = client;
    }

    public static W0_2 f(Context context, String appId, String origin, String name, Bundle params) {
        return new W0_2(new MeasurementClient(params.getBoolean("dataCollectionDefaultEnabled", true)));
    }

    public MeasurementClient v() {
        return client;
    }
}
