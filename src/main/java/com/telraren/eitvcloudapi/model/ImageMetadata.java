package com.telraren.eitvcloudapi.model;

import java.io.Serializable;

import tc.c_2;

public class ImageMetadata implements Serializable {

    @c_2(value = "poster_width")
    public int poster_width;

    @c_2(value = "poster_height")
    public int poster_height;

    @c_2(value = "thumb_width")
    public int thumb_width;

    @c_2(value = "thumb_height")
    public int thumb_height;

    @c_2(value = "thumbs")
    public ThumbData thumbs;

    @c_2(value = "posters")
    public PosterData posters;

    public class ThumbResolutions implements Serializable {
        @c_2(value = "width")
        public int width;

        @c_2(value = "height")
        public int height;

        @c_2(value = "url")
        public String url;
    }

    public class PosterData implements Serializable {
        @c_2(value = "original")
        public ThumbResolutions original;

        @c_2(value = "thumb")
        public ThumbResolutions thumb;
    }

    public class ThumbData implements Serializable {
        @c_2(value = "180p")
        public ThumbResolutions resolution_180p;

        @c_2(value = "240p")
        public ThumbResolutions resolution_240p;

        @c_2(value = "480p")
        public ThumbResolutions resolution_480p;

        @c_2(value = "720p")
        public ThumbResolutions resolution_720p;

        @c_2(value = "thumb")
        public ThumbResolutions thumb;

        @c_2(value = "original")
        public ThumbResolutions original;
    }
}
