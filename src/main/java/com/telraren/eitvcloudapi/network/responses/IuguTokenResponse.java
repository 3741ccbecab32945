/*
 * Holds a card token reply and turns its errors, which come as either one string or per-field
 * arrays, into usable fields. The custom deserializer removes the errors from a copy of the JSON,
 * binds the remaining keys with a plain Gson, then reads the errors itself. A string error goes
 * into errors, while an object fills three lists for the method, number and year fields. The lists
 * are set only by this deserializer, so a response bound any other way leaves them null.
 */
package com.telraren.eitvcloudapi.network.responses;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.annotations.SerializedName;

public class IuguTokenResponse implements Serializable {

    @SerializedName("method")
    public String method;

    @SerializedName("test")
    public boolean test;

    /**
     * The token value arrives under the JSON key "id".
     */
    @SerializedName("id")
    public String token;

    @SerializedName("errors")
    public String errors;

    @SerializedName("extra_info")
    public ExtraInfo extraInfo;

    /**
     * Set only in the object-errors case; after a string error or no errors they stay null.
     */
    public List<String> methodList;
    public List<String> numberList;
    public List<String> yearList;

    /**
     * Card details sent with the token: display number, bin, expiry month and year, brand and
     * holder name.
     */
    public class ExtraInfo {
        @SerializedName("display_number")
        public String display_number;

        @SerializedName("bin")
        public String bin;

        @SerializedName("month")
        public int month;

        @SerializedName("year")
        public int year;

        @SerializedName("brand")
        public String brand;

        @SerializedName("holder_name")
        public String holder_name;
    }

    public static class ErrorStateDeserializer implements JsonDeserializer<IuguTokenResponse> {

        @Override
        public IuguTokenResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // Throws if the top-level element is not a JSON object.
            JsonObject jsonObject = json.getAsJsonObject();
            // the errors, a string or per-field lists, are read below
            JsonObject fields = jsonObject.deepCopy();
            // The errors field is a String, so binding an errors object with Gson would fail; it
            // is removed before binding and handled by hand.
            fields.remove("errors");
            // A fresh Gson without this deserializer registered binds the other fields, which
            // keeps this method from calling itself.
            IuguTokenResponse iuguTokenResponse = new Gson().fromJson(fields, IuguTokenResponse.class);
            List<String> methodList = new ArrayList<>();
            List<String> numberList = new ArrayList<>();
            List<String> yearList = new ArrayList<>();

            if(jsonObject.has("errors")) {
                JsonElement jsonElementErrors = jsonObject.get("errors");
                    if (jsonElementErrors != null && !jsonElementErrors.isJsonNull()) {
                        // A string such as "invalid" is stored directly, and the three lists stay
                        // null.
                        if(jsonElementErrors.isJsonPrimitive()){
                            iuguTokenResponse.errors = jsonElementErrors.getAsString();
                        } else {
                            // If the org.json parse or a read throws, the exception is only
                            // printed and the lists are never assigned.
                            try {
                            // Errors given as an object hold per-field lists
                            JSONObject jObj = new JSONObject(jsonElementErrors.toString());

                            // optJSONArray returns null for a missing or non-array key, so absent
                            // fields are skipped and give empty lists.
                            JSONArray methodErrors = jObj.optJSONArray("method");
                            JSONArray numberErrors = jObj.optJSONArray("number");
                            JSONArray yearErrors = jObj.optJSONArray("year");

                            if (methodErrors != null) {
                                for (int i=0; i<methodErrors.length(); i++){
                                    methodList.add(methodErrors.getString(i));
                                }
                            }

                            if (numberErrors!= null) {
                                for (int i=0; i<numberErrors.length(); i++){
                                    numberList.add(numberErrors.getString(i));
                                }
                            }

                            if (yearErrors != null) {
                                for (int i=0; i<yearErrors.length(); i++){
                                    yearList.add(yearErrors.getString(i));
                                }
                            }

                            // Example: {"number":["is invalid"]} leaves numberList holding "is
                            // invalid", and methodList and yearList empty but non-null.
                            iuguTokenResponse.methodList = methodList;
                            iuguTokenResponse.numberList = numberList;
                            iuguTokenResponse.yearList = yearList;

                        } catch (JSONException e) {
                            e.printStackTrace();
                            }
                        }

                    }
                }
            return iuguTokenResponse;
        }
    }
}
