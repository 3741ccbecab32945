package epg;

import com.telraren.eitvcloudapi.model.ChannelInfo;

public interface ChannelSelectionListener {

    /** A channel of the guide was chosen; position: its index in the guide */
    void onChannelSelected(ChannelInfo channelInfo, int position);
}
