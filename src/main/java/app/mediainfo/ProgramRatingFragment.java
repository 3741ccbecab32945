package app.mediainfo;

import android.widget.Toast;

import com.telraren.eitvcloudapi.model.Comment;
import com.telraren.eitvcloudapi.model.Program;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.responses.RatingCommentResponse;
import com.telraren.eitvcloudapi.network.responses.RatingContentResponse;

import ze.b_2;
import ze.r_2;

public class ProgramRatingFragment extends MediaLikesFragment {

    private Program program;

    @Override
    public void updateRating(String rating) {
        HttpRequester.ratingCommentChannels(this, program.info.channel_id, program.info.id, commentInfo.id, rating);
    }

    @Override
    public void createRating(String rating) {
        HttpRequester.ratingContentChannels(this, program.info.channel_id, program.info.id, rating);
    }

    public void setProgram(Program program){
        this.program = program;
        setLikeState(program.info.likes, program.info.deslikes, program.rating);
    }



    @Override
    public void onResponse(b_2 call, r_2 response) {

        if(response.e()) {
            if (response.a() instanceof  RatingContentResponse){
                HttpRequester.requestProgram(this, program.info.channel_id, program.info.id, 1);
            }
            else if(response.a() instanceof RatingCommentResponse){
                HttpRequester.requestComment(this, program.info.collection, program.info.id, commentInfo.id);
            }

            else if(response.a() instanceof  Comment){
                commentInfo = ((Comment)response.a()).info;
                updateLikeViews();
            }

            else if(response.a() instanceof Program){
                setProgram((Program)response.a());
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

    @Override
    public void onFailure(b_2 call, Throwable t) {

        Toast.makeText(o1(), "Error: "+t.getMessage(), Toast.LENGTH_SHORT).show();

    }
}
