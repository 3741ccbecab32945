/*
 * Gson model for a playlist response that also holds logic for force_list playlists.
 * markBlockedMedias must run first: it flags each entry in media as blocked unless its id is in
 * unblocked_media, and isNextMediaBlocked then reads that flag on the entry after the current one.
 * getMedia repackages the initial media and inherited comment fields as a Media.
 */
package com.telraren.eitvcloudapi.model;

import android.util.Log;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

import com.google.gson.annotations.SerializedName;

public class Playlist extends CommentableMedia implements Serializable {

    @SerializedName(value = "videos")
    public LinkedList<MediaInfo> videos;

    @SerializedName(value = "playlist")
    public MediaInfo playlistInfo;

    @SerializedName(value = "media")
    public LinkedList<MediaInfo> media;

    @SerializedName(value = "initial_media")
    public MediaInfo initial_media;

    @SerializedName(value = "media_pagination")
    public Pagination media_pagination;

    @SerializedName(value = "audio_only")
    public boolean audio_only;

    @SerializedName(value = "initial_video")
    public MediaInfo initial_video;

    @SerializedName(value = "view_percent")
    public int view_percent;

    @SerializedName(value = "unblocked_media")
    public LinkedList<String> unblocked_media;

    /**
     * Walks media in order to the entry matching both id and collection, then returns the
     * following entry's playlist_blocked. Example: with media A, B, C and current B, C's flag is
     * returned; with current C, or no match, the result is false, as it is when playlistInfo is
     * null or force_list is off. Needs non-null media, currentMedia and currentCollection.
     */
    public boolean isNextMediaBlocked(String currentMedia, String currentCollection) {
        if (playlistInfo != null) {
            if (playlistInfo.force_list) {
                boolean hasPassedCurrentMedia = false;
                Iterator<MediaInfo> iterator = media.iterator();
                while (iterator.hasNext()) {
                    MediaInfo nextMedia = iterator.next();
                    if (hasPassedCurrentMedia)
                        return nextMedia.playlist_blocked;
                    if (currentMedia.equals(nextMedia.id) && currentCollection.equals(nextMedia.collection))
                        hasPassedCurrentMedia = true;
                }
                // no media after the current one
                return false;
            }
        }
        return false;
    }

    /**
     * Overwrites every entry's flag on each run, so repeated calls follow the current
     * unblocked_media; needs non-null media and unblocked_media when force_list is set.
     */
    public void markBlockedMedias() {
        if (playlistInfo != null) {
            if (playlistInfo.force_list) {
                Log.d("viewsStatistic", "markBlockedMedias = unblocked_media count: " + unblocked_media.size() + " - " + unblocked_media.toString());
                Iterator<MediaInfo> iterator = media.iterator();

                while (iterator.hasNext()) {
                    MediaInfo media = iterator.next();
                    if (!unblocked_media.contains(media.id)) {
                        media.playlist_blocked = true;
                    } else {
                        media.playlist_blocked = false;
                    }
                }
            }
        }
    }

    public Media getMedia() {
        Media media = new Media();
        media.info = initial_media;
        media.comments = comments;
        media.comments_pagination = comments_pagination;
        media.rating = rating;
        media.user_parental_permission = user_parental_permission;

        return media;
    }
}
