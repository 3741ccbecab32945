/*
 * Holds one custom field definition as mapped by Gson, and renders a list of Property values as
 * labelled TextViews in a LinearLayout. buildCustomFields looks up each property's definition by
 * custom_field_id and skips missing or hidden ones. It then formats the value by field_type and
 * takes the label from getFieldNameByLanguage. Option values resolve through
 * getFieldValueByLanguage against multi_values_list. The language code picks among pt, en, es and
 * de, and any other code yields an empty string.
 */
package com.telraren.eitvcloudapi.model.customfields;

import android.content.Context;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraren.eitvcloudapi.model.MultiLanguageText;
import com.telraren.eitvcloudapi.model.Property;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import com.google.gson.annotations.SerializedName;

public class CustomField implements Serializable {

    /**
     * These constants spell the field_type values; the switch in buildCustomFields compares
     * against the same literals.
     */
    public static final String TEXT_BOX = "text_box";
    public static final String DATE_PICKER = "date_picker";
    public static final String COMBO_BOX = "combo_box";
    public static final String RADIO_BUTTON = "radio_button";
    public static final String CHECK_BOX = "check_box";

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("field_type")
    public String field_type;

    @SerializedName("field_name")
    public MultiLanguageText field_name;

    @SerializedName("display")
    public boolean display;

    @SerializedName("required")
    public boolean required;

    @SerializedName("model_name")
    public String model_name;

    @SerializedName("parent_id")
    public String parent_id;

    /**
     * Has no SerializedName, so Gson maps it by the field name itself; property values refer to
     * entries by 1-based position.
     */
    public List<MultiValueCustomField> multi_values_list;

    public SimpleValueCustomField simple_value;

    public String property_id;

    public String userInputValue;


    /**
     * A null lang makes the string switch throw NullPointerException, and an unlisted code returns
     * "".
     */
    public static String getFieldValueByLanguage(MultiValueCustomField multiValueCustomField, String lang) {
        String value = "";

        switch (lang) {
            case "pt":
                value = multiValueCustomField.pt;
                break;
            case "en":
                value = multiValueCustomField.en;
                break;
            case "es":
                value = multiValueCustomField.es;
                break;
            case "de":
                value = multiValueCustomField.de;
                break;
        }
        return value;
    }

    public static String getFieldNameByLanguage(CustomField customField, String lang) {
        String value = "";

        switch (lang) {
            case "pt":
                value = customField.field_name.pt;
                break;
            case "en":
                value = customField.field_name.en;
                break;
            case "es":
                value = customField.field_name.es;
                break;
            case "de":
                value = customField.field_name.de;
                break;
        }
        return value;
    }

    /**
     * textDescription is passed straight to setTextColor, so it must be a color int. The outer
     * catch handles only NullPointerException: one raised outside the inner handlers, such as a
     * null field_type or language, stops the loop and keeps the views already added.
     */
    public static void buildCustomFields(Context context, List<Property> property, CustomFieldsList customFields,
                                         LinearLayout ll_generalInfo,
                                         String eitv_language,
                                         int textDescription) {

        try {
            if (property == null || property.isEmpty())
                return;
            // Cleared only after the empty check, so a null or empty list leaves the previous
            // views on screen.
            ll_generalInfo.removeAllViews();
            // Adicionamos as informacoes relacionadas com esta propriedade, dado os custom fields. Caso existam.
            for (Property p : property) {
                CustomField customField = customFields.customFieldsList.get(p.custom_field_id);
                if (customField == null || !customField.display) {
                    continue;
                }

                boolean shouldAppendToList = false;
                String fieldName = CustomField.getFieldNameByLanguage(customField, eitv_language);
                StringBuilder sb_value = new StringBuilder();

                // An unknown field_type leaves sb_value empty, so nothing is added for that
                // property.
                switch (customField.field_type) {
                    case "text_box":
                        if (p.value != null && !p.value.isEmpty()) {
                            shouldAppendToList = true;
                            sb_value.append(fieldName).append(": ").append(p.value);
                        }
                        break;
                    case "date_picker":
                        try {
                            Locale myLocale = Locale.getDefault();

                            // A null value throws here and is caught below, dropping only this
                            // property.
                            if (!p.value.isEmpty()) {
                                shouldAppendToList = true;
                                SimpleDateFormat sdfPortuguese = new SimpleDateFormat("yyyy-MM-dd",
                                        myLocale);

                                try {
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(sdfPortuguese.parse(p.value));

                                    // Calendar.MONTH is zero-based, hence the +1. For a stored
                                    // month 3 and day 7, "en" gives 03/07/YYYY and every other
                                    // language gives 07/03/YYYY.
                                    int month = cal.get(Calendar.MONTH) + 1;
                                    int day = cal.get(Calendar.DAY_OF_MONTH);
                                    int year = cal.get(Calendar.YEAR);
                                    if (eitv_language.equals("en")) {
                                        sb_value.append(fieldName).append(": ")
                                                .append(String.format(myLocale, "%02d/%02d/%d", month, day, year));
                                    } else {
                                        sb_value.append(fieldName).append(": ")
                                                .append(String.format(myLocale, "%02d/%02d/%d", day, month, year));
                                    }
                                } catch (ParseException e) {
                                    shouldAppendToList = false;
                                }
                            }
                        } catch (Exception e) {
                            // Um valor invalido ignora apenas esta propriedade
                            shouldAppendToList = false;
                        }
                        break;
                    case "combo_box":
                    case "radio_button":
                        try {
                            // The flag is set before parsing so any failure resets it: a
                            // non-numeric value, a position outside the list or a null list. A
                            // value of "2" selects multi_values_list index 1.
                            shouldAppendToList = true;
                            sb_value.append(fieldName).append(": ");

                            int value_pos = Integer.parseInt(p.value);
                            String text_value = CustomField.getFieldValueByLanguage(customField.multi_values_list.get(value_pos - 1), eitv_language);
                            // The trailing ", " is removed once the text is complete.
                            sb_value.append(text_value).append(", ");
                        } catch (Exception e) {
                            shouldAppendToList = false;
                        }
                        break;
                    case "check_box":
                        try {
                            if (p.value != null && !p.value.isEmpty()) {
                                shouldAppendToList = true;
                                // The value is pipe-separated 1-based positions, so "1|3" lists
                                // the first and third options joined by ", ". One bad token hides
                                // the whole field even though sb_value keeps its partial text.
                                StringTokenizer st2 = new StringTokenizer(p.value, "|", false);
                                sb_value.append(fieldName).append(": ");
                                while (st2.hasMoreTokens()) {

                                    int value_pos2 = Integer.parseInt(st2.nextToken());
                                    String text_value2 = CustomField.getFieldValueByLanguage(customField.multi_values_list.get(value_pos2 - 1), eitv_language);
                                    sb_value.append(text_value2).append(", ");
                                }

                            }
                        } catch (Exception e) {
                            shouldAppendToList = false;
                        }
                        break;
                }

                // Both checks are needed, because a failed branch can leave text in sb_value with
                // the flag false.
                if (sb_value.length() > 0 && shouldAppendToList) {
                    String value = sb_value.toString();
                    // Strips the separator left by the combo, radio and check box branches.
                    if (value.endsWith(", ")) {
                        value = value.substring(0, value.length() - 2);
                    }

                    final TextView tv_msg = new TextView(context);
                    tv_msg.setTextColor(textDescription);
                    tv_msg.setPadding(0, 10, 0, 10);

                    try {

                        // split takes a regular expression. "Color: Red" split on "Color:" gives
                        // an empty string and " Red", so element 1 is the text after the label.
                        String[] splittedResult = value.split(fieldName + ":");
                        if (splittedResult.length > 1) {
                            // The label is rebuilt in bold, followed by the remaining text.
                            tv_msg.setText(Html.fromHtml("<b>" + fieldName + ": " + "</b>" + splittedResult[1]));
                        } else {
                            // Temos que validar as strings que abrem e fecham parentesis, para as querermos como "\\(" e "\\)"
                            StringBuilder sb = new StringBuilder();
                            // Parentheses in a label are regex groups, so the pattern does not
                            // match them literally and the first split returns one piece. Here
                            // each ( and ) is escaped and the split is retried.
                            char[] chars = fieldName.toCharArray();
                            for (char c : chars) {
                                String _c = String.valueOf(c);
                                if (c == "(".charAt(0)
                                        || c == ")".charAt(0))
                                    _c = "\\" + String.valueOf(c);

                                sb.append(_c);
                            }
                            String[] splittedErrorResult = value.split(sb.toString() + ":");
                            // If this split still yields one piece, index 1 throws and the catch
                            // below shows the plain text instead.
                            tv_msg.setText(Html.fromHtml("<b>" + fieldName + ": " + "</b>" + splittedErrorResult[1]));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Fallback: the unformatted "label: value" string without bold.
                        tv_msg.setText(value);
                    }

                    ll_generalInfo.addView(tv_msg);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
