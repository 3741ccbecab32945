package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class EventMediaInfoList extends DefaultMediaList implements Serializable {
	
	@SerializedName(value = "events")
	private LinkedList<LantaRenInfo> mediaList;
        
        @SerializedName(value = "next_events")
        private LinkedList<LantaRenInfo> next_events;
        
        @SerializedName(value = "pagination")
        private Pagination pagination;
	
	@Override
	public List<LantaRenInfo> getMediaList() {
		return mediaList;
	}
        
        public LinkedList<LantaRenInfo> getNextEvents() {
          return next_events;
        }

	@Override
	public Pagination getPagination() {
		return pagination;
	}
	
}
