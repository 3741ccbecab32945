/*
 * Gson model of an instance's configuration: theme colours as strings, language, legal texts,
 * currency and subscription settings, feature and display toggles, watermark settings,
 * per-content-type titles and flags, a cancellation quiz and the menu items. Missing objects read
 * as null and missing numbers as 0. Two helpers answer questions from these fields: whether the
 * running app build is below the required minimum, and whether any menu item is available.
 */
package com.telraren.eitvcloudapi.model.instance;

import com.telraren.eitvcloudapi.model.quizzes.QuizzInfo;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class InstanceInfo implements Serializable {

    @SerializedName(value = "color_body_bg")
    public String color_body_bg;

    @SerializedName(value = "color_body_font")
    public String color_body_font;

    @SerializedName(value = "color_header_bg")
    public String color_header_bg;

    @SerializedName(value = "color_header_font")
    public String color_header_font;

    @SerializedName(value = "color_primary_bg")
    public String color_primary_bg;

    @SerializedName(value = "color_primary_font")
    public String color_primary_font;

    @SerializedName(value = "language")
    public String language;

    @SerializedName(value = "parental_rating_display_position")
    public String parental_rating_display_position;

    @SerializedName(value = "privacy_policy")
    public String privacy_policy;

    @SerializedName(value = "terms_of_service")
    public String terms_of_service;

    @SerializedName(value = "subscription_currency_symbol")
    public String subscription_currency_symbol;

    @SerializedName(value = "subscription_type")
    public String subscription_type;

    @SerializedName(value = "chromecast_app_id")
    public String chromecast_app_id;

    @SerializedName(value = "achievement_certificate")
    public boolean achievement_certificate;

    /**
     * The app_display_ and app_poster_ groups toggle the same seven items each: comments, created
     * date, duration, progress, rating, title and views.
     */
    @SerializedName(value = "app_display_comments")
    public boolean app_display_comments;

    @SerializedName(value = "app_display_created_at")
    public boolean app_display_created_at;

    @SerializedName(value = "app_display_duration")
    public boolean app_display_duration;

    @SerializedName(value = "app_display_progress")
    public boolean app_display_progress;

    @SerializedName(value = "app_display_rating")
    public boolean app_display_rating;

    @SerializedName(value = "app_display_title")
    public boolean app_display_title;

    @SerializedName(value = "app_display_views")
    public boolean app_display_views;

    @SerializedName(value = "app_poster_comments")
    public boolean app_poster_comments;

    @SerializedName(value = "app_poster_created_at")
    public boolean app_poster_created_at;

    @SerializedName(value = "app_poster_duration")
    public boolean app_poster_duration;

    @SerializedName(value = "app_poster_progress")
    public boolean app_poster_progress;

    @SerializedName(value = "app_poster_rating")
    public boolean app_poster_rating;

    @SerializedName(value = "app_poster_title")
    public boolean app_poster_title;

    @SerializedName(value = "app_poster_views")
    public boolean app_poster_views;

    /**
     * Each absent feature key reads as false, so a feature stays off unless the server turns it
     * on.
     */
    @SerializedName(value = "app_download")
    public boolean app_download;

    @SerializedName(value = "app_login_screen")
    public boolean app_login_screen;

    @SerializedName(value = "chromecast_enabled")
    public boolean chromecast_enabled;

    @SerializedName(value = "donation_enabled")
    public boolean donation_enabled;

    @SerializedName(value = "tvod_enabled")
    public boolean tvod_enabled;

    @SerializedName(value = "menu_customization")
    public boolean menu_customization;

    @SerializedName(value = "player_date")
    public boolean player_date;

    @SerializedName(value = "player_progress")
    public boolean player_progress;

    @SerializedName(value = "player_views")
    public boolean player_views;

    @SerializedName(value = "subchannel_navigation")
    public boolean subchannel_navigation;

    @SerializedName(value = "subscription_enabled")
    public boolean subscription_enabled;

    @SerializedName(value = "subscription_multiple")
    public boolean subscription_multiple;

    @SerializedName(value = "player_watermark")
    public boolean player_watermark;

    @SerializedName(value = "player_watermark_show")
    public int player_watermark_show;

    @SerializedName(value = "player_watermark_hide")
    public int player_watermark_hide;

    /**
     * Compared with the app's version code by isAppOutOfDate; 0 when absent.
     */
    @SerializedName(value = "app_min_version")
    public int app_min_version;

    /**
     * Each content type's title, singular title and enabled flag; null when the server omits that
     * type.
     */
    @SerializedName(value = "achievement_info")
    public TypeInfo achievementInfo;

    @SerializedName(value = "category_info")
    public TypeInfo categoryInfo;

    @SerializedName(value = "channel_info")
    public TypeInfo channelInfo;

    @SerializedName(value = "donation_info")
    public TypeInfo donationInfo;

    @SerializedName(value = "home_info")
    public TypeInfo homeInfo;

    @SerializedName(value = "quiz_info")
    public TypeInfo quizInfo;

    @SerializedName(value = "subchannel_info")
    public TypeInfo subchannelInfo;

    @SerializedName(value = "user_group_info")
    public TypeInfo userGroupInfo;

    @SerializedName(value = "cancellation_quiz")
    public QuizzInfo cancellation_quiz;

    /**
     * May be null; haveAvailableMenuItems treats null and empty alike.
     */
    @SerializedName(value = "menu_items")
    public List<EitvMenuItem> menu_items;

    /**
     * Strict less-than: with app_min_version 42, version code 41 is out of date and 42 is not; an
     * absent value of 0 never marks a non-negative version code out of date.
     */
    public boolean isAppOutOfDate(int versionCode) {
        return versionCode < app_min_version;
    }

    /**
     * Returns at the first item whose available flag is set; a null or empty list, or one where
     * every item is unavailable, gives false.
     */
    public boolean haveAvailableMenuItems() {
        if (menu_items != null) {
            for (EitvMenuItem item : menu_items) {
                if (item.available) {
                    return true;
                }
            }
        }
        return false;
    }
}
