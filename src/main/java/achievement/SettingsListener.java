package achievement;

/**
 * What the settings page reports back to its screen.
 */
public interface SettingsListener {

    // A file of the user's was asked for from the settings page
    void onDownloadRequested(String description, String filePrefix, String id, String url);

    // The account page says the user's data was saved
    void onProfileEdited();
}
