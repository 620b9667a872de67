package measurement;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the measurement (Google Analytics) client behind the analytics connector: keeps
 * everything in memory, sends nothing. Logged events are written to the log (tag
 * "MeasurementClient"), kept, and passed to the registered listeners; conditional user
 * properties are kept per origin and name, as bundles with the keys below. With data collection
 * off, logged events are dropped.
 */
public class MeasurementClient {

    public static final String ORIGIN = "origin";
    public static final String NAME = "name";
    public static final String VALUE = "value";
    public static final String CREATION_TIMESTAMP = "creation_timestamp";

    private static final String TAG = "MeasurementClient";

    private final boolean collectionEnabled;
    private final List<Event> events = new ArrayList<>();
    private final Map<String, Bundle> properties = new LinkedHashMap<>();
    private final List<Listener> listeners = new ArrayList<>();

    public MeasurementClient(boolean collectionEnabled) {
        this.collectionEnabled = collectionEnabled;
    }

    /** Hears every event this client keeps. */
    public interface Listener {
        void onEventLogged(String origin, String name, Bundle params);
    }

    /** One logged event. */
    public static final class Event {
        public final String origin;
        public final String name;
        public final Bundle params;

        Event(String origin, String name, Bundle params) {
            this.origin = origin;
            this.name = name;
            this.params = params;
        }
    }

    public synchronized void addListener(Listener listener) {
        listeners.add(listener);
    }

    public synchronized void logEvent(String origin, String name, Bundle params) {
        if (!collectionEnabled) {
            Log.i(TAG, "dropped, data collection off: " + origin + " " + name);
            return;
        }
        Log.i(TAG, "event: " + origin + " " + name + " " + params);
        events.add(new Event(origin, name, params));
        for (Listener listener : listeners) {
            listener.onEventLogged(origin, name, params);
        }
    }

    /** The events kept so far, oldest first. */
    public synchronized List<Event> getLoggedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }

    /**
     * Name to value of the stored user properties, narrowed to origin and to names starting with
     * namePrefix when those are not null. Names starting with "_" are internal and only included
     * when includeInternal is true.
     */
    public synchronized Map<String, Object> getUserProperties(String origin, String namePrefix, boolean includeInternal) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Bundle property : properties.values()) {
            String name = property.getString(NAME);
            if ((origin == null || origin.equals(property.getString(ORIGIN)))
                    && (namePrefix == null || name.startsWith(namePrefix))
                    && (includeInternal || !name.startsWith("_"))) {
                result.put(name, property.getString(VALUE));
            }
        }
        return result;
    }

    /** Copies of the stored properties of origin named name; a null or empty name matches all. */
    public synchronized List<Bundle> getConditionalUserProperties(String origin, String name) {
        List<Bundle> result = new ArrayList<>();
        for (Bundle property : properties.values()) {
            if (matches(property, origin, name)) {
                result.add(new Bundle(property));
            }
        }
        return result;
    }

    /** Removes the stored properties of origin named name; a null or empty name removes all of origin's. */
    public synchronized void clearConditionalUserProperty(String origin, String name, Bundle params) {
        for (Iterator<Bundle> it = properties.values().iterator(); it.hasNext(); ) {
            if (matches(it.next(), origin, name)) {
                it.remove();
            }
        }
    }

    /** Stores a copy of property, replacing the one with the same origin and name. */
    public synchronized void setConditionalUserProperty(Bundle property) {
        properties.put(property.getString(ORIGIN) + "/" + property.getString(NAME), new Bundle(property));
    }

    /** How many user properties an app may set: 25 here, whatever the app id. */
    public int getMaxUserProperties(String appId) {
        return 25;
    }

    private static boolean matches(Bundle property, String origin, String name) {
        return (origin == null || origin.equals(property.getString(ORIGIN)))
                && (name == null || name.isEmpty() || name.equals(property.getString(NAME)));
    }
}
