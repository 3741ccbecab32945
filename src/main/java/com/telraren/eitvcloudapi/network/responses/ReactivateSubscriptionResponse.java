/*
 * Adds no members; all its content comes from DefaultStatusResponse.
 */
package com.telraren.eitvcloudapi.network.responses;

public class ReactivateSubscriptionResponse extends DefaultStatusResponse {


}
