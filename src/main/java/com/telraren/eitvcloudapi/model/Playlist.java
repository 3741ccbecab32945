package com.telraren.eitvcloudapi.model;

import android.util.Log;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

import com.google.gson.annotations.SerializedName;

public class Playlist extends CommentableMedia implements Serializable {

    @SerializedName(value = "videos")
    public LinkedList<LantaRenInfo> videos;

    @SerializedName(value = "playlist")
    public LantaRenInfo playlistInfo;

    @SerializedName(value = "media")
    public LinkedList<LantaRenInfo> media;

    @SerializedName(value = "initial_media")
    public LantaRenInfo initial_media;

    @SerializedName(value = "media_pagination")
    public Pagination media_pagination;

    @SerializedName(value = "audio_only")
    public boolean audio_only;

    @SerializedName(value = "initial_video")
    public LantaRenInfo initial_video;

    @SerializedName(value = "view_percent")
    public int view_percent;

    @SerializedName(value = "unblocked_media")
    public LinkedList<String> unblocked_media;

    public boolean isNextMediaBlocked(String currentMedia, String currentCollection) {
        if (playlistInfo != null) {
            if (playlistInfo.force_list) {
                boolean hasPassedCurrentMedia = false;
                Iterator<LantaRenInfo> iterator = media.iterator();
                while (iterator.hasNext()) {
                    LantaRenInfo nextMedia = iterator.next();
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

    public void markBlockedMedias() {
        if (playlistInfo != null) {
            if (playlistInfo.force_list) {
                Log.d("viewsStatistic", "markBlockedMedias = unblocked_media count: " + unblocked_media.size() + " - " + unblocked_media.toString());
                Iterator<LantaRenInfo> iterator = media.iterator();

                while (iterator.hasNext()) {
                    LantaRenInfo media = iterator.next();
                    if (!unblocked_media.contains(media.id)) {
                        media.playlist_blocked = true;
                    } else {
                        media.playlist_blocked = false;
                    }
                }
            }
        }
    }

    public LantaRen getLantaRen() {
        LantaRen lantaRen = new LantaRen();
        lantaRen.info = initial_media;
        lantaRen.comments = comments;
        lantaRen.comments_pagination = comments_pagination;
        lantaRen.rating = rating;
        lantaRen.user_parental_permission = user_parental_permission;

        return lantaRen;
    }
}
