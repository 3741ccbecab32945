/*
 * Callback contract a page uses to talk to its host, exposing the host's fragment list and taking
 * readiness, top/bottom state, back, reload, messages, refresh indicator and URL requests.
 */
package ui.callbacks;

import androidx.fragment.app.Fragment;

import java.util.LinkedList;

public interface PageNavigator {

    LinkedList<Fragment> getFragments();
    void onPageReady();
    void updateState(boolean top, boolean bottom);
    void onBack();
    void onReload();
    void showMessage(String text);
    void setRefreshing(boolean loading);
    void openUrl(String title, String url);
}
