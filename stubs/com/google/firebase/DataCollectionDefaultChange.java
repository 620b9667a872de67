package com.google.firebase;

/**
 * Stand-in for Firebase's DataCollectionDefaultChange event: the event type the analytics
 * connector subscribes to. Only the type is used here.
 */
public final class DataCollectionDefaultChange {

    private DataCollectionDefaultChange() {
    }
}
