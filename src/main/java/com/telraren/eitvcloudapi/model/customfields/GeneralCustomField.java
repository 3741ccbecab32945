/*
 * Describes one custom field: its id, name, input type, display names per language, selectable
 * value sets, required flag, model name and parent id. Names and values are added one at a time
 * after construction. Equality and hashing use only the id, which is also the key
 * CustomFieldManager stores it under.
 */
package com.telraren.eitvcloudapi.model.customfields;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeneralCustomField {

    /**
     * These are the string values for type. The constructor and setType accept any string, not
     * only these.
     */
    public static final String TYPE_TEXT_BOX = "text_box";
    public static final String TYPE_DATE_PICKER = "date_picker";
    public static final String TYPE_COMBO_BOX = "combo_box";
    public static final String TYPE_RADIO_BUTTON = "radio_button";
    public static final String TYPE_CHECK_BOX = "check_box";

    private String id;
    private String name;
    /**
     * Maps a language key to that language's display name. Iteration follows insertion order.
     */
    private Map<String, String> field_name;
    private String type;
    /**
     * Each entry is one map of value data. Entries stay in the order addFieldValues was called,
     * and duplicates are kept.
     */
    private List<Map<String, String>> field_values;
    private boolean required;
    private String model_name;
    private String parent_id;

    public GeneralCustomField(String id, String name, String type, boolean required, String model_name, String parent_id) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.required = required;
        this.model_name = model_name;
        this.parent_id = parent_id;

        this.field_name = new LinkedHashMap<String, String>();
        this.field_values = new ArrayList<Map<String, String>>();
    }

    /**
     * Adding a second name for the same lang replaces the first.
     */
    public void addFieldName(String lang, String value) {
        this.field_name.put(lang, value);
    }

    public void addFieldValues(Map<String, String> values) {
        this.field_values.add(values);
    }

    /**
     * Returns null when no name was added for lang.
     */
    public String getFieldName(String lang) {
        return this.field_name.get(lang);
    }

    /**
     * Returns the internal list itself, so changes the caller makes to it change this field.
     */
    public List<Map<String, String>> getFieldValues() {
        return this.field_values;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getType() {
        return this.type;
    }

    public boolean isRequired() {
        return required;
    }

    public String getModelName() {
        return model_name;
    }

    public String getParentId() {
        return parent_id;
    }


    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setModelName(String model_name) {
        this.model_name = model_name;
    }

    public void setParentId(String parent_id) {
        this.parent_id = parent_id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GeneralCustomField that = (GeneralCustomField) o;
        // Two fields with the same id are equal even if every other property differs. id must be
        // non-null here, or this throws a NullPointerException.
        return this.id.equals(that.id);
    }

    @Override
    public int hashCode() {
        // Hashes only the id, matching equals, so changing id while the object is in a hash-based
        // collection leaves it under its old bucket.
        return this.id.hashCode();
    }

    @Override
    public String toString() {
        return "GeneralCustomField{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", field_name=" + field_name +
                ", type='" + type + '\'' +
                ", field_values=" + field_values +
                ", required=" + required +
                ", model_name='" + model_name + '\'' +
                ", parent_id='" + parent_id + '\'' +
                '}';
    }
}
