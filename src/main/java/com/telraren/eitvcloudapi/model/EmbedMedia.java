/*
 * A subtype of Media that adds no fields or methods of its own.
 */
package com.telraren.eitvcloudapi.model;

public class EmbedMedia extends Media {
}
