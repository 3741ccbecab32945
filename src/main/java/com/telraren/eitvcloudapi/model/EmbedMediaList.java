/*
 * Serializable type with no fields; it holds no data.
 */
package com.telraren.eitvcloudapi.model;

import java.io.Serializable;

public class EmbedMediaList implements Serializable {
}
