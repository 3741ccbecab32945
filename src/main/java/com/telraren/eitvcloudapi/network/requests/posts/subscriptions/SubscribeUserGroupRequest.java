/*
 * Retrofit endpoint that subscribes to a user group: the group id fills the URL path, and
 * SubscriptionUserData, with its nested payer and card holder, is sent as the body.
 */
package com.telraren.eitvcloudapi.network.requests.posts.subscriptions;

import com.telraren.eitvcloudapi.network.responses.SubscribeUserGroupResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface SubscribeUserGroupRequest {

    @POST("user_groups/{user_group_id}/subscribe.json")
    public Call<SubscribeUserGroupResponse> subscribeUserGroup(
            @Path("user_group_id") String user_group_id,
            @Body SubscriptionUserData data);

}
