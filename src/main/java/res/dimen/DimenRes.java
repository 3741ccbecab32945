/*
 * Holds two int compile-time constants, which javac copies into every class that reads them.
 */
package res.dimen;

public final class DimenRes {
    public static final int dimenSmall = 2131165276;
    public static final int dimenLarge = 2131165277;
}
