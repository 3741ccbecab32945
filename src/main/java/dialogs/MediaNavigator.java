package dialogs;

/**
 * Shows where the current media is in a list (previous / next); told when the media changes.
 */
public interface MediaNavigator {

    void onMediaChanged();
}
