package app.analytics;

import measurement.MeasurementClient;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.W0_2;
import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.connector.internal.b_2;
import com.google.firebase.analytics.connector.internal.c_2;
import com.google.firebase.analytics.connector.internal.d_2;
import com.google.firebase.events.Subscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implementation of {@link AnalyticsBridgeApi} for communication between Firebase and AM.
 */
public class AnalyticsBridge implements AnalyticsBridgeApi {

  /**
   * Volatile so the unsynchronized read in getInstance sees a fully built bridge that another
   * thread has published.
   */
  private static volatile AnalyticsBridgeApi instance = null;

  private final MeasurementClient client;

  /**
   * Keyed by origin, with at most one registration object per origin. ConcurrentHashMap refuses
   * null keys and values.
   */
  final Map listeners;

  private AnalyticsBridge(MeasurementClient client) {
    Preconditions.checkNotNull(client);
    this.client = client;
    this.listeners = new ConcurrentHashMap();
  }

  public static AnalyticsBridgeApi getInstance(
    FirebaseApp firebaseApp, Context appContext, Subscriber subscriber) {

    Preconditions.checkNotNull(firebaseApp);
    Preconditions.checkNotNull(appContext);
    Preconditions.checkNotNull(subscriber);
    Preconditions.checkNotNull(appContext.getApplicationContext());
    // Double-checked locking: the outer check skips the lock once the bridge is set, and the inner
    // check stops two racing callers from both building one.
    if (instance == null) {
      synchronized (AnalyticsBridge.class) {
        if (instance == null) {
          // The bundle gets the data-collection flag only when the app has a default setting;
          // otherwise it goes out empty.
          Bundle bundle = new Bundle(1);
          if (firebaseApp.hasDefaultDataCollection()) {
            subscriber.subscribe(
              DataCollectionDefaultChange.class,
              Runnable::run,
              event -> {
                throw null;
              });
            bundle.putBoolean("dataCollectionDefaultEnabled",
              firebaseApp.isDataCollectionDefaultEnabled());
          }
          // The shared field is assigned only after the client is built, so no caller ever sees a
          // half-made bridge.
          instance = new AnalyticsBridge(W0_2.f(appContext, null, null, null, bundle).v());
        }
      }
    }
    return instance;
  }

  /**
   * Returns true if we have encountered an analytics listener previously for a particular origin.
   */
  private final boolean hasListener(String origin) {
    // True only for a non-empty origin already mapped to a value, so an empty origin always reads
    // as unregistered. A null origin throws at isEmpty.
    return !(origin.isEmpty() || !listeners.containsKey(origin) || listeners
      .get(origin) == null);
  }

  @Override
  public AnalyticsBridgeApi.ListenerRegistration registerListener(
    String origin,
    AnalyticsBridgeApi.ListenerCallback listener) {

    // Null check.
    Preconditions.checkNotNull(listener);

    // Check if we have valid arguments.
    if (!c_2.j(origin)) {
      // A rejected origin gets null, not an exception.
      return null;
    }

    // Check if a listener already exists for this origin.
    if (hasListener(origin)) {
      // A second registration for the same origin returns null and leaves the first one in place.
      return null;
    }
    Object obj = null;
    // Register in appropriate manner based on origin
    if ("fiam".equals(origin)) {
      obj = new b_2(client, listener);
    } else if ("clx".equals(origin)) {
      obj = new d_2(client, listener);
    }
    if (obj != null) {
      // Make a note of the listener.
      this.listeners.put(origin, obj);
      // Return empty listener registration.
      return new AnalyticsBridgeApi.ListenerRegistration() {};
    }
    return null;
  }

  /**
   * Returns the user properties from the measurement client.
   */
  @Override
  public Map getUserProperties(boolean getPropertiesForGlobalUser) {
    // Both filter arguments are passed as null.
    return client.getUserProperties(null, null, getPropertiesForGlobalUser);
  }

  /** Get a List of Conditional User Property Bundles for the given origin, conditional user property Name */
  @Override
  public List getConditionalUserProperties(String origin, String propertyName) {
    // One converted entry per bundle, in the same order. An empty result gives an empty list.
    List<Bundle> bundles = client.getConditionalUserProperties(origin, propertyName);
    List conditionalProperties = new ArrayList<>();
    for (Bundle bundle : bundles) {
      conditionalProperties.add(c_2.a(bundle));
    }
    return conditionalProperties;
  }

  @Override
  public void clearConditionalUserProperty(
    String origin, String name, Bundle clearConditionalUserPropertyMap) {

    // Proceed when no name is given or the name and map are valid.
    if (name == null || c_2.e(name, clearConditionalUserPropertyMap)) {
      client.clearConditionalUserProperty(origin, name, clearConditionalUserPropertyMap);
    }
  }

  @Override
  public void setUserProperty(AnalyticsBridgeApi.UserProperty userProperty) {

    // Check that the user property is valid.
    if (c_2.g(userProperty)) {
      this.client.setConditionalUserProperty(c_2.b(userProperty));
    }
  }

  @Override
  public void logEvent(String origin, String name, Bundle events) {
    // Swapped for an empty bundle so the validators and the client never receive null.
    if (events == null) {
      events = new Bundle();
    }

    // Check that event origin, name and parameters are valid.
    if (c_2.j(origin) && c_2.e(name, events)
      && c_2.h(origin, name, events)) {

      // Runs only after all three checks pass, and always before the event reaches the client.
      c_2.d(origin, name, events);

      client.logEvent(origin, name, events);
    }
  }

  @Override
  public int getMaxUserProperties(String appId) {
    return client.getMaxUserProperties(appId);
  }
}
