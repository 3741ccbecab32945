/*
 * Serializable holder of four strings describing a file: an id, a path, a type and a display name.
 * It has plain getters and setters and does no checking.
 */
package com.telraren.eitvcloudapi.model;

import android.net.Uri;

import java.io.Serializable;

public class UploadData implements Serializable {
    private String id, filePath, type, fileFancyName;

    /**
     * Any argument may be null, since none is checked.
     */
    public UploadData(String id, String filePath, String type, String fileFancyName) {
        this.id = id;
        this.filePath = filePath;
        this.type = type;
        this.fileFancyName = fileFancyName;
    }

    public String getFileFancyName() {
        return fileFancyName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    /**
     * filePath is parsed on each call, so a later setFilePath changes the result. A bare path such
     * as /data/x parses to a Uri with no scheme. The Uri is built on demand rather than stored, so
     * only the String fields go through Java serialization.
     */
    public Uri getUri() {
        return Uri.parse(filePath);
    }

    public void setFileFancyName(String fileFancyName) {
        this.fileFancyName = fileFancyName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }
}
