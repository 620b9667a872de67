package app.analytics;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

/**
 * What the analytics bridge offers other parts of the app: events, user properties and
 * per-origin listeners, backed by the measurement client.
 */
public interface AnalyticsBridgeApi {

  /**
   * Registers callback for origin ("fiam" or "clx"). Returns null for an unknown origin or when
   * the origin already has a listener.
   */
  ListenerRegistration registerListener(String origin, ListenerCallback callback);

  /** Name to value of the user properties. */
  Map<String, Object> getUserProperties(boolean getPropertiesForGlobalUser);

  /** The conditional user properties of origin named propertyName (null or empty: all). */
  List<UserProperty> getConditionalUserProperties(String origin, String propertyName);

  void clearConditionalUserProperty(String origin, String name, Bundle clearConditionalUserPropertyMap);

  /** Stores userProperty when it is valid; an invalid one is dropped. */
  void setUserProperty(UserProperty userProperty);

  /** Logs the event when origin, name and parameters are valid; otherwise drops it. */
  void logEvent(String origin, String name, Bundle params);

  int getMaxUserProperties(String appId);

  /** Handle of a registered listener. */
  interface ListenerRegistration {
  }

  /** Hears the logged events a registered origin's listener passes on. */
  interface ListenerCallback {
    void onEventLogged(String origin, String name, Bundle params);
  }

  /** A user property as the bridge hands it in and out. */
  class UserProperty {
    public String origin;
    public String name;
    public String value;
    public long creationTimestamp;
  }
}
