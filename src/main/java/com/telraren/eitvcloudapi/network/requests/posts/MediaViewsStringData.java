/*
 * Same as MediaViewsBooleanData except that playlist is a string, so the views body carries a
 * playlist value instead of a flag.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

public class MediaViewsStringData {
    public String name;
    public long value;
    public String playlist;

	public MediaViewsStringData(String name, long value, String playlist) {
        this.name = name;
        this.value = value;
        this.playlist = playlist;
	}
}
