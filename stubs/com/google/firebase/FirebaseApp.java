package com.google.firebase;

/**
 * Stand-in for the Firebase app object the analytics connector reads (FirebaseApp): only its
 * data-collection default. A null default means the app has none set.
 */
public class FirebaseApp {

    private final Boolean dataCollectionDefault;

    public FirebaseApp(Boolean dataCollectionDefault) {
        this.dataCollectionDefault = dataCollectionDefault;
    }

    public boolean hasDefaultDataCollection() {
        return dataCollectionDefault != null;
    }

    public boolean isDataCollectionDefaultEnabled() {
        return Boolean.TRUE.equals(dataCollectionDefault);
    }
}
