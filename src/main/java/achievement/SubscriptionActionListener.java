/*
 * Receives taps from SubscriptionAdapter rows, each carrying that row's user group id.
 */
package achievement;

public interface SubscriptionActionListener {
    void onViewClick(String userGroupId);
    void onInfoClick(String userGroupId);
}
