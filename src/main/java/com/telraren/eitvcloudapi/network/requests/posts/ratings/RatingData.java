package com.telraren.eitvcloudapi.network.requests.posts.ratings;

public class RatingData {
    /**
     * Class with just one variable
     * Used to rate comments/content
     */

    String rating;

    public RatingData(String rating) {
        this.rating = rating;
    }
}
