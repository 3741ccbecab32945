/*
 * Empty type with no fields, so a decoded body keeps none of its values.
 */
package com.telraren.eitvcloudapi.network.responses;

public class DefaultDeleteResponse {
}
