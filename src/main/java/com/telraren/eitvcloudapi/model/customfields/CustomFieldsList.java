/*
 * Holds a public map from string keys to CustomField objects.
 */
package com.telraren.eitvcloudapi.model.customfields;

import java.util.Map;

public class CustomFieldsList {

    public Map<String, CustomField> customFieldsList;

}
