/*
 * Holds one subtitle read by Gson from the JSON keys named in the annotations, plus a localPath
 * field that has no annotation. equals and hashCode use the same five fields, so instances behave
 * consistently in hash-based collections.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

public class Subtitle {
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("type")
    public String type;
    @SerializedName("collection")
    public String collection;
    @SerializedName("url")
    public String url;

    /**
     * Without an annotation, Gson maps this under its own field name. It takes part in equals and
     * hashCode.
     */
    public String localPath;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Subtitle subtitle = (Subtitle) o;

        // url is never compared, so two subtitles that differ only in url are equal. hashCode also
        // leaves it out, which keeps the two consistent.
        if (id != null ? !id.equals(subtitle.id) : subtitle.id != null) return false;
        if (name != null ? !name.equals(subtitle.name) : subtitle.name != null) return false;
        if (type != null ? !type.equals(subtitle.type) : subtitle.type != null) return false;
        if (collection != null ? !collection.equals(subtitle.collection) : subtitle.collection != null)
            return false;
        return localPath != null ? localPath.equals(subtitle.localPath) : subtitle.localPath == null;

    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (collection != null ? collection.hashCode() : 0);
        result = 31 * result + (localPath != null ? localPath.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Returns name as it is, so this is null when the JSON had no name.
        return name;
    }
}
