package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import tc.c_2;

public class EventMediaInfoList extends DefaultMediaList implements Serializable {
	
	@c_2(value = "events")
	private LinkedList<LantaRenInfo> mediaList;
        
        @c_2(value = "next_events")
        private LinkedList<LantaRenInfo> next_events;
        
        @c_2(value = "pagination")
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
