package dialogs;

public interface CookieListener {

    /** The session ended (its cookies were removed) */
    void onCookiesCleanup();
}
