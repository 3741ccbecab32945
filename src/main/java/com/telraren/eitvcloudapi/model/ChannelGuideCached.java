/*
 * Serializable type with no fields, so it carries no data of its own.
 */
package com.telraren.eitvcloudapi.model;

import java.io.Serializable;

public class ChannelGuideCached implements Serializable {
}
