/*
 * Rating view for a live program on a channel, mirroring the media version but using the channel
 * rating endpoints. Ratings are sent with the program's channel_id and id. A RatingContentResponse
 * triggers requestProgram, whose Program body is stored through setProgram and shown with
 * updateLikeViews. A RatingCommentResponse triggers requestComment, whose Comment body replaces
 * commentInfo. setProgram must be called before a rating is created or updated.
 */
package app.mediainfo;

import android.widget.Toast;

import com.telraren.eitvcloudapi.model.Comment;
import com.telraren.eitvcloudapi.model.Program;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.responses.RatingCommentResponse;
import com.telraren.eitvcloudapi.network.responses.RatingContentResponse;

import retrofit2.Call;
import retrofit2.Response;

public class ProgramRatingFragment extends MediaLikesFragment {

    private Program program;

    @Override
    public void updateRating(String rating) {
        // Requires commentInfo from the base class to be loaded, since its id identifies the
        // rating being changed.
        HttpRequester.ratingCommentChannels(this, program.info.channel_id, program.info.id, commentInfo.id, rating);
    }

    @Override
    public void createRating(String rating) {
        HttpRequester.ratingContentChannels(this, program.info.channel_id, program.info.id, rating);
    }

    public void setProgram(Program program){
        this.program = program;
        // Pushes likes, dislikes and the user's rating into the base class, both on first setup
        // and after each refreshed program.
        setLikeState(program.info.likes, program.info.deslikes, program.rating);
    }



    @Override
    public void onResponse(Call call, Response response) {
        super.onResponse(call, response);

        if(response.isSuccessful()) {
            if (response.body() instanceof  RatingContentResponse){
                // The program is re-fetched by channel and program id so the like counts reflect
                // the new rating.
                HttpRequester.requestProgram(this, program.info.channel_id, program.info.id, 1);
            }
            else if(response.body() instanceof RatingCommentResponse){
                if (commentInfo != null) {
                    // The comment is fetched by the program's collection rather than its
                    // channel_id, and only if a comment is already known.
                    HttpRequester.requestComment(this, program.info.collection, program.info.id, commentInfo.id);
                }
            }

            else if(response.body() instanceof  Comment){
                commentInfo = ((Comment)response.body()).info;
                updateLikeViews();
            }

            else if(response.body() instanceof Program){
                setProgram((Program)response.body());
                updateLikeViews();
            }
            else{
                // Any other successful body type is reported as an error.
                Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
            }
        }
        else{
            Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {

        // Delegates failures entirely to the base class.
        super.onFailure(call, t); // hides the progress, shows the error

    }
}
