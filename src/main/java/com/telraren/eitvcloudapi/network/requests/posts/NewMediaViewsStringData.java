/*
 * Like NewMediaViewsBooleanData, with played and time values, but playlist is sent as a string.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

public class NewMediaViewsStringData {
    public String name;
    public long played;
    public long time;
    public String playlist;

	public NewMediaViewsStringData(String name, long played, long time, String playlist) {
        this.name = name;
        this.played = played;
        this.time = time;
        this.playlist = playlist;
	}
}
