package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.List;

import tc.c_2;

public class Invoice implements Serializable {

    @c_2(value = "date")
    public String date;

    @c_2(value = "status")
    public String status;

    @c_2(value = "url")
    public String url;

    @c_2(value = "errors")
    public List<InvoiceError> errors;

    @c_2(value = "value")
    public double value;

    @c_2(value = "expires_at")
    public String expires_at;
}
