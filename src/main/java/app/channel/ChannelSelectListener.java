/*
 * Callbacks through which channel lists and detail pages report a picked channel, sub-channel, or
 * media within a sub-channel.
 */
package app.channel;

import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.MediaInfo;
import com.telraren.eitvcloudapi.model.SubChannel;

public interface ChannelSelectListener {

    void onChannelSelected(ChannelInfo channelInfo, boolean fromMain);

    void onSubChannelSelected(SubChannel subChannel, boolean fromMain);

    void onSubChannelMediaSelected(SubChannel subChannel, MediaInfo mediaInfo, boolean fromMain);

}
