/*
 * Static null checks; the requireNonNull variants return their argument, so a check can sit inside
 * an assignment.
 */
package app.di;

public final class Preconditions {

    /**
     * Reports a missing required value as an IllegalStateException naming the class.
     */
    public static <T> void requireSet(T reference, Class<T> clazz) {
        if (reference == null) {
            throw new IllegalStateException(clazz.getCanonicalName() + " must be set");
        }
    }

    public static <T> T requireNonNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T requireNonNullWithMessage(T reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }
}
