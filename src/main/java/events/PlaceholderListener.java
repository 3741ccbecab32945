package events;

public interface PlaceholderListener {

    /** Load the content again (the event may have started) */
    void onReloadRequested();
}
