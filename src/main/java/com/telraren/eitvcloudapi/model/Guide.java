package com.telraren.eitvcloudapi.model;

/**
 * ChannelInfoList do guia
 */
public class Guide extends ChannelInfoList {

}
