/*
 * Wrapper whose subtitles field receives a JSON subtitles array as a LinkedList.
 */
package com.telraren.eitvcloudapi.model;

import java.util.LinkedList;

public class SubtitleList {
    public LinkedList<Subtitle> subtitles;
}
