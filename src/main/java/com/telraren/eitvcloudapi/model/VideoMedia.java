/*
 * Media subtype for videos that adds no members of its own.
 */
package com.telraren.eitvcloudapi.model;

public class VideoMedia extends Media {
}
