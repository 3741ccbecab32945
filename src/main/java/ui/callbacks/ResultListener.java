/*
 * Single-method callback that hands back a result typed only as Object.
 */
package ui.callbacks;

public interface ResultListener {

    void onResult(Object result);
}
