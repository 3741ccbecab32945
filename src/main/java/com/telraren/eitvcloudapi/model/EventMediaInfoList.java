/*
 * Gson model for a paged event listing: the JSON "events" array is served through getMediaList,
 * "next_events" through getNextEvents and "pagination" through getPagination, so callers can
 * handle it like any DefaultMediaList.
 */
package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class EventMediaInfoList extends DefaultMediaList implements Serializable {
	
	@SerializedName(value = "events")
	private LinkedList<MediaInfo> mediaList;
        
        @SerializedName(value = "next_events")
        private LinkedList<MediaInfo> next_events;
        
        @SerializedName(value = "pagination")
        private Pagination pagination;
	
	@Override
	public List<MediaInfo> getMediaList() {
		return mediaList;
	}
        
        /**
         * Returns the deserialized list as is, which stays null when the JSON has no next_events
         * key.
         */
        public LinkedList<MediaInfo> getNextEvents() {
          return next_events;
        }

	@Override
	public Pagination getPagination() {
		return pagination;
	}
	
}
