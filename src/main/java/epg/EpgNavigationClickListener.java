package epg;

/**
 * Clicks on the channel navigation bar shown over the video (EpgNavigationWidget).
 */
public interface EpgNavigationClickListener {

    /** 0: the channel list, 1: previous channel, 2: next channel */
    void onEpgItemClicked(int index);

    /** The bar now shows the channel at this index */
    void onEpgPageChanged(int page);
}
