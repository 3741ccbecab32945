/*
 * Callback interface that is notified when stored cookies are cleaned up.
 */
package com.telraren.eitvcloudapi.network.utils;

public interface CookiesCleanupListener {
    void onCookiesCleanup();
}
