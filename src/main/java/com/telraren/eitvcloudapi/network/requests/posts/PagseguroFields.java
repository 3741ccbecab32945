/*
 * Carries card data between Java and a page in an Android WebView, and signals the registered
 * Observer when the page returns results. Java fills the inputs through plain setters, and the
 * page reads them through the JavascriptInterface getters. The page then hands back the brand,
 * token, sender hash or an error flag through annotated setters. Each of those four setters calls
 * setChanged before notifyObservers, so every change fires an update with a null argument, and
 * observers must read the getters to learn what arrived.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import android.util.Log;
import android.webkit.JavascriptInterface;

import java.util.Observable;
import java.util.Observer;

public class PagseguroFields extends Observable {
    private String card_brand,
            sender_hash,
            card_token;
    private boolean pagseguro_error;
    private String expirationMonth;
    private String expirationYear;
    private boolean isCard;
    private String card_number;
    private String cvv;
    private String first_6_digits;
    private String session_id;


    public PagseguroFields(Observer observer) {
        this.addObserver(observer);
    }

    @JavascriptInterface
    public String getCard_brand() {
        return card_brand;
    }

    @JavascriptInterface
    public String getCard_number() {
        return card_number;
    }

    /**
     * This getter is not annotated, so only Java can call it; the same holds for getSender_hash
     * and isPagseguro_error.
     */
    public String getCard_token() {
        return card_token;
    }

    @JavascriptInterface
    public String getCvv() {
        return cvv;
    }

    @JavascriptInterface
    public String getExpirationMonth() {
        return expirationMonth;
    }

    @JavascriptInterface
    public String getExpirationYear() {
        return expirationYear;
    }

    @JavascriptInterface
    public String getFirst_6_digits() {
        return first_6_digits;
    }

    public String getSender_hash() {
        return sender_hash;
    }

    @JavascriptInterface
    public String getSession_id() {
        return session_id;
    }

    @JavascriptInterface
    public boolean isCard() {
        return isCard;
    }

    public boolean isPagseguro_error() {
        return pagseguro_error;
    }

    public void setCard(boolean boolValue) {
        isCard = boolValue;
    }

    /**
     * The page calls this on the WebView's background JavaScript thread, so observers are notified
     * there, not on the UI thread.
     */
    @JavascriptInterface
    public void setCard_brand(String card_brand) {
        this.card_brand = card_brand;
        Log.i("card_brand", card_brand.toString());
        setChanged();
        notifyObservers();
    }

    public void setCard_number(String card_number) {
        this.card_number = card_number;
    }

    @JavascriptInterface
    public void setCard_token(String card_token) {
        this.card_token = card_token;
        // Logs only a fixed message, not the token value.
        Log.i("card_token", "card token received");
        setChanged();
        notifyObservers();
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public void setExpirationMonth(String expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public void setExpirationYear(String expirationYear) {
        this.expirationYear = expirationYear;
    }


    /**
     * Clears the three page results to empty strings and resets the error flag without notifying
     * observers; call it before a new attempt so stale values are not read.
     */
    public void setFieldsEmptyErrorsFalse() {
        card_brand =
            sender_hash =
            card_token = "";
        pagseguro_error = false;
    }

    public void setFirst_6_digits(String first_6_digits) {
        this.first_6_digits = first_6_digits;
    }

    @JavascriptInterface
    public void setPagseguro_error(boolean pagseguro_error) {
        this.pagseguro_error = pagseguro_error;
        Log.i("pagseguro_error", String.valueOf(pagseguro_error));
        setChanged();
        notifyObservers();
    }

    @JavascriptInterface
    public void setSender_hash(String sender_hash) {
        this.sender_hash = sender_hash;
        Log.i("sender_hash", "sender hash received");
        setChanged();
        notifyObservers();
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }
}
