/*
 * Rating view for a media item that maps the base class's create and update actions to the media
 * rating endpoints. Each reply triggers a fresh fetch so the like counts stay current.
 * createRating yields a RatingContentResponse, which leads to requestMedia, then a Media body,
 * then setMedia and updateLikeViews. updateRating yields a RatingCommentResponse, which leads to
 * requestComment, then a Comment body that replaces commentInfo. setMedia must run before either
 * rating call.
 */
package app.mediainfo;

import android.widget.Toast;

import com.telraren.eitvcloudapi.model.Comment;
import com.telraren.eitvcloudapi.model.Media;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.responses.RatingCommentResponse;
import com.telraren.eitvcloudapi.network.responses.RatingContentResponse;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Muestra el rating y los likes y deslikes de un media
 */
public class MediaRatingFragment extends MediaLikesFragment{

    private Media media;

    @Override
    public void updateRating(String rating) {
        // Updating an existing rating uses commentInfo, inherited from the base class, so a
        // previous rating comment must already be loaded.
        HttpRequester.ratingCommentMedia(this, media.info.collection, media.info.id, commentInfo.id, rating);
    }

    @Override
    public void createRating(String rating) {
        HttpRequester.ratingContentMedia(this, media.info.collection, media.info.id, rating);
    }

    public void setMedia(Media media){
        this.media = media;
        // Seeds the base class with likes, dislikes and the user's rating. It is also called again
        // with each refreshed media from the server.
        setLikeState(media.info.likes, media.info.deslikes, media.rating);
    }


   @Override
    public void onResponse(Call call, Response response) {
        // The base class handles the response first, then the body type chooses the follow-up
        // request or view update.
        super.onResponse(call, response);

        if(response.isSuccessful()) {
            if (response.body() instanceof RatingContentResponse) {
                HttpRequester.requestMedia(this, media.info.collection, media.info.id, 1, false, false);
            }
            else if (response.body() instanceof RatingCommentResponse) {
                if (commentInfo != null) {
                    HttpRequester.requestComment(this, media.info.collection, media.info.id, commentInfo.id);
                }
            }
            else if(response.body() instanceof  Comment){
                commentInfo = ((Comment)response.body()).info;
                updateLikeViews();
            }
            else if(response.body() instanceof Media){
                setMedia((Media)response.body());
                updateLikeViews();
            }
            else{
                // A successful body of any other type is treated as an error.
                Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
            }
        }
        else{
            Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
        }
    }




}
