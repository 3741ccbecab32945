/*
 * Views body with a name, a long value and the playlist flag as a boolean, sent through
 * MediaViewsRequest.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

public class MediaViewsBooleanData {
    public String name;
    public long value;
    public boolean playlist;

	public MediaViewsBooleanData(String name, long value, boolean playlist) {
        this.name = name;
        this.value = value;
        this.playlist = playlist;
	}
}
