/*
 * Keeps one shared registry of GeneralCustomField definitions, keyed by getId() and kept in
 * insertion order. Every read and write runs under the same static lock, so threads see one
 * consistent map.
 */
package com.telraren.eitvcloudapi.model.customfields;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomFieldManager {
    // objeto de sincronização para garantir operacionalidade das Thread's.
    private static final Object lock = new Object();

    private static CustomFieldManager instance = null;

    private Map<String, GeneralCustomField> fields;

    private CustomFieldManager() {
        this.fields = new LinkedHashMap<String, GeneralCustomField>();
    }

    public static CustomFieldManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new CustomFieldManager();
            }

            return instance;
        }
    }

    /**
     * A null field is ignored. Adding a second field with an existing id replaces the old one but
     * keeps its original position in iteration order. Calling setId later does not re-key the
     * entry.
     */
    public void addField(GeneralCustomField customField) {
        synchronized (lock) {
            if (customField != null) {
                fields.put(customField.getId(), customField);
            }
        }
    }

    /**
     * Returns null when no field with that id was added.
     */
    public GeneralCustomField getField(String customFieldId) {
        synchronized (lock) {
            return fields.get(customFieldId);
        }
    }
}
