/*
 * Plain holder for an invoice error, formatted as text by toString.
 */
package com.telraren.eitvcloudapi.model;

public class InvoiceError {

    public String code;
    public String text;
    public String date;

    @Override
    public String toString() {
        // With date "d", code "c" and text "t", this yields "\n[d - c]\nt\n".
        return "\n[" + date + " - " + code + "]\n" + text + "\n";
    }
}
