/*
 * Holds one int compile-time constant, viewId, inlined into each class that reads it.
 */
package res.id;

public final class IdRes {
    public static final int viewId = 2131363239;
}
