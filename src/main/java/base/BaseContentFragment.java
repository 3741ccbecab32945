package base;

/**
 * Base of the content pages (channel, user group) that are built from child fragments and can be reloaded.
 */
public class BaseContentFragment extends BaseDetailFragment {

    // Shows the content again from the server (e.g. when coming back from the player)
    public void refresh() {
        reload();
    }

    // Loads the content again; no-op here
    public void reload() {
    }

    // Removes what the page shows (its child fragments)
    public void clearContent() {
        clearChildFragments();
        onReset();
    }

    // Hook, no-op here: the page was cleared
    public void onReset() {
    }
}
