/*
 * Serializable Gson-bound reply holding a PagSeguro session id string and a page string.
 */
package com.telraren.eitvcloudapi.network.responses;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class PagSeguroSessionIdResponse implements Serializable{

    @SerializedName("pagseguro_session_id")
    public String pagseguro_session_id;

    @SerializedName("page")
    public String page;
}
