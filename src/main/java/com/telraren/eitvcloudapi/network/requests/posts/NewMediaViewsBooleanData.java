/*
 * Views body with separate played and time values and a boolean playlist, used by the newer
 * overloads of MediaViewsRequest.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

public class NewMediaViewsBooleanData {
    public String name;
    public long played;
    public long time;
    public boolean playlist;

	public NewMediaViewsBooleanData(String name, long played, long time, boolean playlist) {
        this.name = name;
        this.played = played;
        this.time = time;
        this.playlist = playlist;
	}
}
