/*
 * Callback contract for receiving text messages and boolean flag changes.
 */
package app.pagelist;

public interface PageListCallback {
     void onMessage(String str);
     void onFlagChanged(boolean flag);
}
