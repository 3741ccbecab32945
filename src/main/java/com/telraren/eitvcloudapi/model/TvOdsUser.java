/*
 * A paged list of SubscriptionInfo from the tvods key. Its fields are package-private, so only
 * Gson reflection or code in this package can reach them.
 */
package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class TvOdsUser implements Serializable {
    @SerializedName("pagination")
    Pagination pagination;
    @SerializedName("tvods")
    List<SubscriptionInfo> tvods;
}
