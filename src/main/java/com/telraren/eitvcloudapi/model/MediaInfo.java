/*
 * Gson model for a single media item, covering metadata, permissions, call-to-action, TVOD
 * pricing, parental rating and streaming flags, almost all bound one-to-one to JSON keys. Two
 * behaviours sit on the data: canEnableChromecast decides castability from type, media_type and
 * event state, and equals/hashCode make identity depend on id alone, so list lookups such as
 * contains treat items with the same id as the same media. playlist_blocked is the one unannotated
 * field; Playlist.markBlockedMedias writes it and Playlist.isNextMediaBlocked reads it.
 */
package com.telraren.eitvcloudapi.model;

import com.telraren.eitvcloudapi.model.pages.PageItem;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class MediaInfo implements Serializable {

    /*
     * Legenda:
     * Universal
     */
    @SerializedName(value = "id")
    public String id;

    @SerializedName(value = "app_download")
    public boolean app_download;

    /**
     * The JSON key "download" lands in archive_download, which is separate from app_download
     * above.
     */
    @SerializedName(value = "download")
    public boolean archive_download;

    @SerializedName(value = "audio_only")
    public boolean audio_only;

    @SerializedName(value = "chat_perm")
    public boolean chat_perm;

    @SerializedName(value = "collection")
    public String collection;

    @SerializedName(value = "color")
    public String color;

    @SerializedName(value = "comment_perm")
    public boolean comment_perm;

    @SerializedName(value = "comments")
    public int comments;

    /**
     * Starts as an empty list when the object is built through its constructor, so an absent key
     * leaves it empty rather than null, unlike the other list fields here.
     */
    @SerializedName(value = "content_descriptor")
    public LinkedList<String> content_descriptor = new LinkedList<>();

    @SerializedName(value = "cta_enabled")
    public boolean cta_enabled;

    @SerializedName(value = "donation_enabled")
    public boolean donation_enabled;

    @SerializedName(value = "cta_position")
    public String cta_position;

    @SerializedName(value = "cta_text")
    public String cta_text;

    @SerializedName(value = "cta_url")
    public String cta_url;

    @SerializedName(value = "date")
    public String date;

    @SerializedName(value = "demote")
    public boolean demote;

    @SerializedName(value = "description")
    public String description;

    @SerializedName(value = "deslikes")
    public int deslikes;

    @SerializedName(value = "duration")
    public String duration;

    /**
     * Held as a String, like duration, so callers must parse it before doing arithmetic.
     */
    @SerializedName(value = "duration_in_seconds")
    public String duration_in_seconds;

    @SerializedName(value = "end")
    public String end;

    @SerializedName(value = "event_demote")
    public boolean event_demote;

    @SerializedName(value = "force_list")
    public boolean force_list;

    @SerializedName(value = "format")
    public LinkedList<String> formats;

    @SerializedName(value = "html_description")
    public String html_description;

    @SerializedName(value = "impressions")
    public int impressions;

    @SerializedName(value = "last_view_time")
    public int last_view_time;

    @SerializedName(value = "likes")
    public int likes;

    @SerializedName(value = "media_type")
    public String media_type;

    @SerializedName(value = "name")
    public String name;

    @SerializedName(value = "num_media")
    public int num_media;

    @SerializedName(value = "num_audios")
    public int num_audios;

    @SerializedName(value = "page_items")
    public LinkedList<PageItem> page_items;

    @SerializedName(value = "page_type")
    public String page_type;

    @SerializedName(value = "permanent")
    public boolean permanent;

    @SerializedName(value = "poster_url")
    public String poster_url;

    @SerializedName(value = "promote")
    public boolean promote;

    @SerializedName(value = "published")
    public boolean published;

    @SerializedName(value = "properties")
    public LinkedList<Property> properties;

    @SerializedName(value = "rating_perm")
    public boolean rating_perm;

    @SerializedName(value = "realtime")
    public boolean realtime;

    @SerializedName(value = "recurring")
    public boolean recurring;

    @SerializedName(value = "security")
    public String security;

    @SerializedName(value = "advertisement")
    public Advertisement advertisement;

    @SerializedName(value = "start")
    public String start;

    @SerializedName(value = "terminated")
    public boolean terminated;

    @SerializedName(value = "textColor")
    public String textColor;

    @SerializedName(value = "thumb_url")
    public String thumb_url;

    @SerializedName(value = "time_ago_in_words")
    public String time_ago_in_words;

    @SerializedName(value = "title")
    public String title;

    @SerializedName(value = "type")
    public String type;

    @SerializedName(value = "url")
    public String url;

    @SerializedName(value = "media_id")
    public String media_id;

    @SerializedName(value = "views")
    public int views;

    @SerializedName(value = "vr360")
    public boolean vr360;

    @SerializedName(value = "view_percent")
    public int view_percent;

    /**
     * TVOD purchase and rental each carry their own accepted payment methods and their own price
     * object.
     */
    @SerializedName(value = "tvod_purchase_payment_methods")
    public List<String> tvod_purchase_payment_methods;
    @SerializedName(value = "tvod_rental_payment_methods")
    public List<String> tvod_rental_payment_methods;
    @SerializedName(value = "tvod_purchase_price")
    public TVODPrice tvOdPurchasePrice;
    @SerializedName(value = "tvod_rental_price")
    public TVODPrice tvOdRentalPrice;
    @SerializedName(value = "tvod_enabled")
    public boolean tvod_enabled;
    @SerializedName(value = "tvod_html_description")
    public String tvod_html_description;
    @SerializedName(value = "tvod_subscription")
    public SubscriptionInfo tvod_subscription;
    @SerializedName(value = "tvod_user")
    public boolean tvod_user;
    /**
     * Nested MediaInfo items of this same type, so the model is recursive.
     */
    @SerializedName(value = "dvr_media")
    public LinkedList<MediaInfo> dvr_media;

    @SerializedName(value = "image_metadata")
    public ImageMetadata image_metadata;

    @SerializedName(value = "allDay")
    public boolean allDay;

    @SerializedName(value = "parental_rating")
    public String parental_rating;

    @SerializedName(value = "user_parental_permission")
    public boolean user_parental_permission;
    @SerializedName(value = "parental_rating_autoclassification")
    public boolean parental_rating_autoclassification;

    @SerializedName(value = "streaming")
    public boolean streaming;
    @SerializedName(value = "wowzaDNS")
    public String wowzaDNS;

    @SerializedName(value = "media_file_type")
    public String media_file_type;
    @SerializedName(value = "media_file_sub_type")
    public String media_file_sub_type;

    public boolean playlist_blocked;

    /**
     * Returns true in three cases, checked in order: any "video"; an "embed" whose media_type is
     * "m3u8"; or an "event" that is published, permanent and not realtime. type must be non-null
     * because it is dereferenced without a guard, while a null media_type only fails the embed
     * case. Example: an event with published=true, permanent=true, realtime=true yields false.
     */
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

    /**
     * Equality rests on id only, so two instances with the same id but different titles or flags
     * are equal, and two with null ids are equal too; the exact class must match, so a subclass
     * instance never equals a plain MediaInfo.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MediaInfo that = (MediaInfo) o;

        return id != null ? id.equals(that.id) : that.id == null;
    }

    /**
     * Consistent with equals: hashes id alone, and gives 0 for a null id.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
