/*
 * Adds nothing to SubscriptionInfo, but gives TvOdInfoId and TvOdInfoList their own element type.
 */
package com.telraren.eitvcloudapi.model;

public class TvOdInfo extends SubscriptionInfo{

}
