package achievement;

public interface TvodActionListener {
    void onViewTvod(String subscriptableId, String subscriptionType, String subType);
    void onInfoTvod(String tvodId);
}
