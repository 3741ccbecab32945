/*
 * Holds one custom field value as a public string.
 */
package com.telraren.eitvcloudapi.model.customfields;

public class SimpleValueCustomField {

    public String field_value;
}
