package app.mediainfo;

import android.widget.Toast;

import com.telraren.eitvcloudapi.model.Comment;
import com.telraren.eitvcloudapi.model.LantaRen;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.responses.RatingCommentResponse;
import com.telraren.eitvcloudapi.network.responses.RatingContentResponse;

import ze.b_2;
import ze.r_2;

/**
 * Muestra el rating y los likes y deslikes de un media
 */
public class MediaRatingFragment extends MediaLikesFragment{

    private LantaRen media;

    @Override
    public void updateRating(String rating) {
        HttpRequester.ratingCommentMedia(this, media.info.collection, media.info.id, commentInfo.id, rating);
    }

    @Override
    public void createRating(String rating) {
        HttpRequester.ratingContentMedia(this, media.info.collection, media.info.id, rating);
    }

    public void setMedia(LantaRen media){
        this.media = media;
        setLikeState(media.info.likes, media.info.deslikes, media.rating);
    }


   @Override
    public void onResponse(b_2 call, r_2 response) {
        super.onResponse(call, response);

        if(response.e()) {
            if (response.a() instanceof RatingContentResponse) {
                HttpRequester.requestMedia(this, media.info.collection, media.info.id, 1, false, false);
            }
            else if (response.a() instanceof RatingCommentResponse) {
                if (commentInfo != null) {
                    HttpRequester.requestComment(this, media.info.collection, media.info.id, commentInfo.id);
                }
            }
            else if(response.a() instanceof  Comment){
                commentInfo = ((Comment)response.a()).info;
                updateLikeViews();
            }
            else if(response.a() instanceof LantaRen){
                setMedia((LantaRen)response.a());
                updateLikeViews();
            }
            else{
                Toast.makeText(o1(), "Error", Toast.LENGTH_SHORT).show();
            }
        }
        else{
            Toast.makeText(o1(), "Error", Toast.LENGTH_SHORT).show();
        }
    }




}
