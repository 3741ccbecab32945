package com.telraren.eitvcloudapi.network.requests.puts;

public class ChangeCreditCardData {

    /**
     * Class with just one variable
     * Used to change the credit card from user
     */

    String card_token;

    public ChangeCreditCardData(String card_token) {
        this.card_token = card_token;
    }
}
