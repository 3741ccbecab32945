package app.usergroup;

public final class UserGroupListenerHelper {
    public static void notifySubscriptionRequired(UserGroupListener listener) {
    }
}
