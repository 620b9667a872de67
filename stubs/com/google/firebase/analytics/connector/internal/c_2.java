package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

import app.analytics.AnalyticsBridgeApi;
import measurement.MeasurementClient;

/**
 * Stand-in for the analytics connector's checks and converters, with this project's own simple
 * rules: the known origins are "fiam", "clx" and "app"; a name is 1 to 40 letters, digits or
 * underscores starting with a letter, and not starting with "firebase_", "google_" or "ga_";
 * "fiam" and "clx" may log only events named with their own prefix ("fiam_...", "clx_..."),
 * "app" any other; a user property value is a string of at most 100 characters.
 */
public final class c_2 {

    /** The parameter under which d() stamps an event's origin. */
    public static final String EVENT_ORIGIN = "event_origin";

    private c_2() {
    }

    /** Whether origin is a known origin. */
    public static boolean j(String origin) {
        return "fiam".equals(origin) || "clx".equals(origin) || "app".equals(origin);
    }

    /** Whether name, and every parameter name in params (may be null), is a valid name. */
    public static boolean e(String name, Bundle params) {
        if (!isValidName(name)) {
            return false;
        }
        if (params != null) {
            for (String key : params.keySet()) {
                if (!isValidName(key)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Whether origin may log the event name. */
    public static boolean h(String origin, String name, Bundle params) {
        if ("app".equals(origin)) {
            return !name.startsWith("fiam_") && !name.startsWith("clx_");
        }
        return name.startsWith(origin + "_");
    }

    /** Prepares an accepted event's parameters: stamps the origin under EVENT_ORIGIN. */
    public static void d(String origin, String name, Bundle params) {
        params.putString(EVENT_ORIGIN, origin);
    }

    /** A stored user property bundle as a UserProperty. */
    public static AnalyticsBridgeApi.UserProperty a(Bundle bundle) {
        AnalyticsBridgeApi.UserProperty property = new AnalyticsBridgeApi.UserProperty();
        property.origin = bundle.getString(MeasurementClient.ORIGIN);
        property.name = bundle.getString(MeasurementClient.NAME);
        property.value = bundle.getString(MeasurementClient.VALUE);
        property.creationTimestamp = bundle.getLong(MeasurementClient.CREATION_TIMESTAMP);
        return property;
    }

    /** A UserProperty as the bundle the measurement client stores. */
    public static Bundle b(AnalyticsBridgeApi.UserProperty property) {
        Bundle bundle = new Bundle();
        bundle.putString(MeasurementClient.ORIGIN, property.origin);
        bundle.putString(MeasurementClient.NAME, property.name);
        bundle.putString(MeasurementClient.VALUE, property.value);
        bundle.putLong(MeasurementClient.CREATION_TIMESTAMP, property.creationTimestamp);
        return bundle;
    }

    /** Whether property may be stored: known origin, valid name, value of at most 100 characters. */
    public static boolean g(AnalyticsBridgeApi.UserProperty property) {
        return property != null && j(property.origin) && isValidName(property.name)
                && property.value != null && property.value.length() <= 100;
    }

    private static boolean isValidName(String name) {
        return name != null && name.length() <= 40 && name.matches("[A-Za-z][A-Za-z0-9_]*")
                && !name.startsWith("firebase_") && !name.startsWith("google_") && !name.startsWith("ga_");
    }
}
