/*
 * Receives taps from TvodAdapter rows: view an item by id, collection and type, or show its
 * details.
 */
package achievement;

public interface TvodActionListener {
    void onViewTvod(String subscriptableId, String collection, String type);
    void onInfoTvod(String tvodId);
}
