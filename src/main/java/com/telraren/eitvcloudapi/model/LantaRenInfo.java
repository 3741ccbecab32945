package com.telraren.eitvcloudapi.model;

import com.telraren.eitvcloudapi.model.pages.PageItem;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import tc.c_2;

public class LantaRenInfo implements Serializable {

    /*
     * Legenda:
     * Universal
     */
    @c_2(value = "id")
    public String id;

    @c_2(value = "app_download")
    public boolean app_download;

    @c_2(value = "download")
    public boolean archive_download;

    @c_2(value = "audio_only")
    public boolean audio_only;

    @c_2(value = "chat_perm")
    public boolean chat_perm;

    @c_2(value = "collection")
    public String collection;

    @c_2(value = "color")
    public String color;

    @c_2(value = "comment_perm")
    public boolean comment_perm;

    @c_2(value = "comments")
    public int comments;

    @c_2(value = "content_descriptor")
    public LinkedList<String> content_descriptor;

    @c_2(value = "cta_enabled")
    public boolean cta_enabled;

    @c_2(value = "donation_enabled")
    public boolean donation_enabled;

    @c_2(value = "cta_position")
    public String cta_position;

    @c_2(value = "cta_text")
    public String cta_text;

    @c_2(value = "cta_url")
    public String cta_url;

    @c_2(value = "date")
    public String date;

    @c_2(value = "demote")
    public boolean demote;

    @c_2(value = "description")
    public String description;

    @c_2(value = "deslikes")
    public int deslikes;

    @c_2(value = "duration")
    public String duration;

    @c_2(value = "duration_in_seconds")
    public String duration_in_seconds;

    @c_2(value = "end")
    public String end;

    @c_2(value = "event_demote")
    public boolean event_demote;

    @c_2(value = "force_list")
    public boolean force_list;

    @c_2(value = "format")
    public LinkedList<String> formats;

    @c_2(value = "html_description")
    public String html_description;

    @c_2(value = "impressions")
    public int impressions;

    @c_2(value = "last_view_time")
    public int last_view_time;

    @c_2(value = "likes")
    public int likes;

    @c_2(value = "media_type")
    public String media_type;

    @c_2(value = "name")
    public String name;

    @c_2(value = "num_media")
    public int num_media;

    @c_2(value = "num_audios")
    public int num_audios;

    @c_2(value = "page_items")
    public LinkedList<PageItem> page_items;

    @c_2(value = "page_type")
    public String page_type;

    @c_2(value = "permanent")
    public boolean permanent;

    @c_2(value = "poster_url")
    public String poster_url;

    @c_2(value = "promote")
    public boolean promote;

    @c_2(value = "published")
    public boolean published;

    @c_2(value = "properties")
    public LinkedList<Property> properties;

    @c_2(value = "rating_perm")
    public boolean rating_perm;

    @c_2(value = "realtime")
    public boolean realtime;

    @c_2(value = "recurring")
    public boolean recurring;

    @c_2(value = "security")
    public String security;

    @c_2(value = "advertisement")
    public Advertisement advertisement;

    @c_2(value = "start")
    public String start;

    @c_2(value = "terminated")
    public boolean terminated;

    @c_2(value = "textColor")
    public String textColor;

    @c_2(value = "thumb_url")
    public String thumb_url;

    @c_2(value = "time_ago_in_words")
    public String time_ago_in_words;

    @c_2(value = "title")
    public String title;

    @c_2(value = "type")
    public String type;

    @c_2(value = "url")
    public String url;

    @c_2(value = "media_id")
    public String media_id;

    @c_2(value = "views")
    public int views;

    @c_2(value = "vr360")
    public boolean vr360;

    @c_2(value = "view_percent")
    public int view_percent;

    @c_2(value = "tvod_purchase_payment_methods")
    public List<String> tvod_purchase_payment_methods;
    @c_2(value = "tvod_rental_payment_methods")
    public List<String> tvod_rental_payment_methods;
    @c_2(value = "tvod_purchase_price")
    public TVODPrice tvOdPurchasePrice;
    @c_2(value = "tvod_rental_price")
    public TVODPrice tvOdRentalPrice;
    @c_2(value = "tvod_enabled")
    public boolean tvod_enabled;
    @c_2(value = "tvod_html_description")
    public String tvod_html_description;
    @c_2(value = "tvod_subscription")
    public SubscriptionInfo tvod_subscription;
    @c_2(value = "tvod_user")
    public boolean tvod_user;
    @c_2(value = "dvr_media")
    public LinkedList<LantaRenInfo> dvr_media;

    @c_2(value = "image_metadata")
    public ImageMetadata image_metadata;

    @c_2(value = "allDay")
    public boolean allDay;

    @c_2(value = "parental_rating")
    public String parental_rating;

    @c_2(value = "user_parental_permission")
    public boolean user_parental_permission;
    @c_2(value = "parental_rating_autoclassification")
    public boolean parental_rating_autoclassification;

    @c_2(value = "streaming")
    public boolean streaming;
    @c_2(value = "wowzaDNS")
    public String wowzaDNS;

    @c_2(value = "media_file_type")
    public String media_file_type;
    @c_2(value = "media_file_sub_type")
    public String media_file_sub_type;

    public boolean playlist_blocked;

    public boolean canEnableChromecast() {
        if (type.equals("video")) {
            return true;
        }
        if (type.equals("embed") && media_type != null && media_type.equals("m3u8")) {
            return true;
        }
        if (type.equals("event") && published && !realtime && permanent) {
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LantaRenInfo that = (LantaRenInfo) o;

        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
