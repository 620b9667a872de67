package config;

/**
 * Stand-in for Firebase's FirebaseRemoteConfigSettings. The local remote config never fetches
 * from a server, so the minimum fetch interval is accepted and not kept.
 */
public final class RemoteConfigSettings {

    private RemoteConfigSettings() {
    }

    public static final class Builder {

        public Builder setFetchInterval(long seconds) {
            return this;
        }

        public RemoteConfigSettings build() {
            return new RemoteConfigSettings();
        }
    }
}
