/*
 * Body that sends an access token and provider name with the inherited device fields, plus
 * optional permission, version, language and properties under snake_case keys.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

import com.telraren.eitvcloudapi.model.user.DeviceInfo;
import com.telraren.eitvcloudapi.network.requests.posts.PropertiesAttributes;

import java.util.Map;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SocialUserData extends DeviceInfo {

    @SerializedName("access_token") @Expose
    public String access_token;

    @SerializedName("provider") @Expose
    public String provider;

    @SerializedName("permission") @Expose
    public String permission;

    @SerializedName("version") @Expose
    public String version;

    @SerializedName("language") @Expose
    public String language;

    @SerializedName("properties_attributes") @Expose
    public Map<String, PropertiesAttributes> properties_attributes;

    /**
     * Only the token and provider are set here; the other public fields stay null until the caller
     * assigns them.
     */
    public SocialUserData(String access_token, String provider) {
        this.access_token = access_token;
        this.provider = provider;
    }
}
