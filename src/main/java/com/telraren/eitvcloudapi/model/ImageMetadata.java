/*
 * Gson model for the image sizes of a media item. The top-level ints give the poster and thumbnail
 * sizes. The "thumbs" and "posters" objects each hold one or more ThumbResolutions entries, and
 * each entry pairs a width and height with its URL.
 */
package com.telraren.eitvcloudapi.model;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class ImageMetadata implements Serializable {

    /**
     * The poster size is held as two separate ints, poster_width and poster_height.
     */
    @SerializedName(value = "poster_width")
    public int poster_width;

    @SerializedName(value = "poster_height")
    public int poster_height;

    @SerializedName(value = "thumb_width")
    public int thumb_width;

    @SerializedName(value = "thumb_height")
    public int thumb_height;

    @SerializedName(value = "thumbs")
    public ThumbData thumbs;

    @SerializedName(value = "posters")
    public PosterData posters;

    /**
     * One image variant, shared by both PosterData and ThumbData, so every size carries its own
     * URL.
     */
    public class ThumbResolutions implements Serializable {
        @SerializedName(value = "width")
        public int width;

        @SerializedName(value = "height")
        public int height;

        @SerializedName(value = "url")
        public String url;
    }

    public class PosterData implements Serializable {
        @SerializedName(value = "original")
        public ThumbResolutions original;

        @SerializedName(value = "thumb")
        public ThumbResolutions thumb;
    }

    public class ThumbData implements Serializable {
        /**
         * The JSON keys "180p", "240p" and so on begin with a digit and are not valid Java
         * identifiers, so they map onto resolution_-prefixed fields.
         */
        @SerializedName(value = "180p")
        public ThumbResolutions resolution_180p;

        @SerializedName(value = "240p")
        public ThumbResolutions resolution_240p;

        @SerializedName(value = "480p")
        public ThumbResolutions resolution_480p;

        @SerializedName(value = "720p")
        public ThumbResolutions resolution_720p;

        @SerializedName(value = "thumb")
        public ThumbResolutions thumb;

        @SerializedName(value = "original")
        public ThumbResolutions original;
    }
}
