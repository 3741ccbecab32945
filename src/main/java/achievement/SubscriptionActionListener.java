package achievement;

public interface SubscriptionActionListener {
    void onViewClick(String smediaId);
    void onInfoClick(String smediaId);
}
