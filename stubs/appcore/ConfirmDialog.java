package appcore;

/**
 * Stand-in for the Firebase app object the analytics connector reads (FirebaseApp): only its
 * data-collection default. A null default means the app has none set.
 */
public class ConfirmDialog {

    private final Boolean dataCollectionDefault;

    public ConfirmDialog(Boolean dataCollectionDefault) {
        this.dataCollectionDefault = dataCollectionDefault;
    }

    public boolean hasDefaultDataCollection() {
        return dataCollectionDefault != null;
    }

    public boolean isDataCollectionDefaultEnabled() {
        return Boolean.TRUE.equals(dataCollectionDefault);
    }
}
