/*
 * Shows the details of a single media item or live program: its name, age, view count, a
 * collapsible plain and HTML description, parental rating, custom fields, and rating or download
 * child fragments. The caller sets the media or the program, plus the user and listeners, before
 * the view is created. onCreateView inflates the layout, hides the expandable sections, then runs
 * configureMediaInfo if media is set, otherwise configureProgramInfo. Both configure the views,
 * add child fragments and request custom fields with this fragment as the Retrofit callback, so
 * onResponse builds them. For "event" media the comment manager is subscribed and showWatchingNow
 * updates the count on the UI thread, until onDestroyView unsubscribes and drops all references.
 */
package app.mediainfo;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentTransaction;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.Media;
import com.telraren.eitvcloudapi.model.Program;
import com.telraren.eitvcloudapi.model.Property;
import com.telraren.eitvcloudapi.model.customfields.CustomField;
import com.telraren.eitvcloudapi.model.customfields.CustomFieldsList;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;

import utils.ThemeUtils;
import likes.LikeFragment;
import likes.RatingListener;
import comments.CommentData;
import comments.MediaCommentManager;
import base.BaseDetailFragment;
import webview.HtmlFragment;
import webview.HtmlListener;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment con informacion acerca de una pelicula o media
 * muestra nombre del media, hora aproximada desde que se subio
 * descripcion y el rating
 * muestra tambien la descripcion en html si la hay
 */
public class MediaInfoFragment extends BaseDetailFragment implements Callback, MediaCommentManager.CommentListener, HtmlListener{

    ////////////////////////////////////////
    private View rootView;
    /**
     * Root container; applyTheme paints its background when the instance has custom colors.
     */
    private View mainLayout;
    private AppCompatTextView nameView;

    /**
     * Shown only when a parental rating exists and the display position is not "hidden"; it is
     * hidden otherwise.
     */
    private LinearLayout parentalRatingLayout;
    private ImageView parentalRatingImage;
    private TextView contentDescriptorView;

    /**
     * Hidden for programs, and for media when the instance disables player_date.
     */
    private AppCompatTextView timeAgoView;
    private AppCompatImageView viewIcon;
    private AppCompatTextView viewCountView;
    /**
     * Arrow that toggles the description sections; its image is swapped between down and up arrows
     * by collapseDescription and expandDescription.
     */
    private AppCompatImageView descButton;

    /**
     * descView, webviewLayout and customFieldsLayout are always shown or hidden together by the
     * collapse and expand methods.
     */
    private AppCompatTextView descView;
    private LinearLayout webviewLayout;

    private LinearLayout customFieldsLayout;
    private RatingListener ratingListener;

    /**
     * Receives the HTML-loaded event that onHtmlLoaded forwards from the child HtmlFragment.
     */
    private HtmlListener descriptionListener;

    /**
     * Exactly one of media or program is expected to be set before onCreateView; if both are set,
     * the media branch is used there.
     */
    private Media media;
    private Program program;
    /**
     * Read once from the application when the fragment is constructed; setInstance ignores its
     * argument, so this is the only source.
     */
    private Instance instance = EitvApplication.getApplication().getCurrentInstance();
    private User user;

    /**
     * Created on the first showWebDescription call and reused afterwards, so later HTML updates
     * refresh it instead of adding a second fragment.
     */
    private HtmlFragment htmlFragment;
    /////////////////////////////////////////



    @Override
    public void setInstance(Instance instance) {
        //NO SE USA, LA REFERENCIA A LA INSTANCE SE OBTIENE DESDE LA APPLICATION
    }

    /**
     * Stored for the child fragments; checkDownloadAccess does nothing while it is null.
     */
    @Override
    public void setUser(User user) {
        this.user = user;
    }


    /**
     * muestra el layout del like
     */
    private void showLikeFragment() {
        // Added into the same container that showRatingFragment uses, and add does not replace, so
        // when both run the two fragments sit together in it.
        LikeFragment likeFragment = new LikeFragment();
        likeFragment.setInstance(this.instance);
        likeFragment.setUser(this.user);
        likeFragment.setMediaInfo(media.info);
        likeFragment.setRatingListener(ratingListener);
        getChildFragmentManager().beginTransaction().add(R.id.media_info_like_frag_layout, likeFragment).commit();
    }

    /**
     * cambia color de los textos
     */
    private void applyTheme(){
        // Custom colors apply only when the instance is present and the theme reports custom
        // colors; the hex strings go through Color.parseColor, which throws
        // IllegalArgumentException on an unrecognized format.
        if(instance != null && ThemeUtils.hasCustomColors()){
            int fontColor     = Color.parseColor(EitvApplication.currentInstanceInfo.color_body_font);
            int bgColor       = Color.parseColor(EitvApplication.currentInstanceInfo.color_body_bg);

            mainLayout.setBackgroundColor(bgColor);
            nameView.setTextColor(fontColor);
            contentDescriptorView.setTextColor(fontColor);
            descView.setTextColor(fontColor);
            timeAgoView.setTextColor(fontColor);
            viewCountView.setTextColor(fontColor);

            viewIcon.setColorFilter(fontColor, PorterDuff.Mode.SRC_ATOP);
            descButton.setColorFilter(fontColor, PorterDuff.Mode.SRC_ATOP);

        }
        // This step is what places the HTML description for media, because both configure methods
        // end by calling applyTheme; for programs media is null, so no HTML fragment is shown.
        if(media != null){
            String description = media.info.html_description;
            if(description != null && !description.isEmpty()){
                showWebDescription(media.info.html_description);
            }
        }
    }

    /**
     * si el contenido es un canal, muestra el rating de canal
     * selino, muestra el rating de media
     */
    private void showRatingFragment(){
        // The caller fills the variable with the concrete subclass, and the shared instance and
        // user setters are then applied through the base type.
        MediaLikesFragment mediaLikesFragment;

        // Here the program takes precedence when both are set, which is the opposite of the order
        // onCreateView checks.
        if(program != null){
            mediaLikesFragment = new ProgramRatingFragment();
            ((ProgramRatingFragment)mediaLikesFragment).setProgram(program);
        }
        else {
            mediaLikesFragment = new MediaRatingFragment();
            ((MediaRatingFragment)mediaLikesFragment).setMedia(media);
        }

        mediaLikesFragment.setInstance(this.instance);
        mediaLikesFragment.setUser(this.user);

        // The transaction is committed right away, so the fragment is added while this fragment is
        // building its view.
        getChildFragmentManager().
                beginTransaction().
                add(R.id.media_info_like_frag_layout,mediaLikesFragment ).
                commit();
    }

    /**
     * si el media es descargable muestra el like fragment para poder guardar el contenido
     */
    private void checkDownloadAccess(){
        // Only a logged-in user can get the download fragment.
        if(user == null){
            //se creo para que este método sólo se ejecuta al entrar a esta clase representado por un usuario conectado
            return;
        }
        // Example: the instance allows downloads, archive_download is true and tvod_enabled is
        // true, but tvod_user is false, so no fragment is shown. With tvod_enabled false, either
        // download flag alone is enough.
        if(EitvApplication.currentInstanceInfo.app_download){
            if(media.info.app_download || media.info.archive_download){
                if(media.info.tvod_enabled){
                    if(media.info.tvod_user){
                        showLikeFragment();
                    }
                }else{
                    showLikeFragment();
                }
            }
        }
    }

    /**
     * con estos datos se llena la interfaz del media
     */
    private void configureMediaInfo(){
        // This is the media path from onCreateView. The name here is not uppercased, while
        // configureMediaTexts uppercases it on refresh.
        Log.d("MEDIA_INFO", "CONFIGURE MEDIA INFO");
        if(media != null && media.info != null) {
            nameView.setText(media.info.name);
            descView.setText(media.info.description);
            timeAgoView.setText(media.info.time_ago_in_words);

            // When the instance turns off player_date, the age text is set but hidden.
            if(!instance.instanceInfo.player_date)
                timeAgoView.setVisibility(View.GONE);

            // The toggle is enabled if either the plain or the HTML description has text. Both the
            // title and the arrow share one listener.
            if((media.info.description != null && !media.info.description.isEmpty()) || (media.info.html_description != null && !media.info.html_description.isEmpty())){
                View.OnClickListener onClickListener =  new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The expanded state is read from descView's visibility. onCreateView
                        // starts it GONE, so the first tap expands.
                        if(descView.getVisibility() == View.VISIBLE){
                            collapseDescription();
                        }
                        else{
                            expandDescription();
                        }
                    }
                };
                nameView.setOnClickListener(onClickListener);
                descButton.setOnClickListener(onClickListener);
            }
            else{
                // With no description of either kind, the arrow is hidden and both click listeners
                // are cleared, so tapping the title does nothing.
                descButton.setVisibility(View.GONE);
                nameView.setOnClickListener(null);
                descButton.setOnClickListener(null);
            }


            // la clasificación parental no se muestra si la posición configurada es hidden
            if(!EitvApplication.currentInstanceInfo.parental_rating_display_position.equals("hidden") ){
                // When present, the rating string is parsed as an integer, and the image and
                // content descriptors are then filled by showParentalRating.
                if(media.info.parental_rating != null){
                    parentalRatingLayout.setVisibility(View.VISIBLE);
                    int parentalRating = Integer.parseInt(media.info.parental_rating);
                    showParentalRating(parentalRating, media.info.parental_rating_autoclassification, media.info.content_descriptor);

                } else {
                    parentalRatingLayout.setVisibility(View.GONE);
                }
            }else{
                parentalRatingLayout.setVisibility(View.GONE);
            }


            // The rating child fragment is added only when the media grants rating permission.
            if(media.info.rating_perm){
                showRatingFragment();
            }

            checkDownloadAccess();

            // Custom fields are fetched only when the media has properties. The reply arrives at
            // this fragment's onResponse, which renders them into customFieldsLayout.
            if(media.info.properties != null && !media.info.properties.isEmpty()){
                HttpRequester.requestCustomFields(this, media.info.collection);
            }

            // Runs after the views are filled so the colors apply to them; it also triggers the
            // HTML description.
            applyTheme();

            // Live events subscribe to comments, viewers and likes on the shared manager, keyed by
            // media id. The static view count is hidden because showWatchingNow later shows the
            // live count in the same view, and the description starts expanded.
            if(media.info.type.equals("event")) {
                MediaCommentManager commentManager = MediaCommentManager.getInstance();
                commentManager.subscribeComments(media.info.id, this, user);
                commentManager.subscribeViewers(media.info.id, this, user);
                commentManager.subscribeLikes(media.info.id, this, user);
                viewIcon.setVisibility(View.GONE);
                viewCountView.setVisibility(View.GONE);
                expandDescription();
            }
            else {

                if(!instance.instanceInfo.player_views){
                    viewIcon.setVisibility(View.GONE);
                    viewCountView.setVisibility(View.GONE);
                }else{
                    viewIcon.setVisibility(View.VISIBLE);
                    // Views are formatted with the default locale, so digits follow the device
                    // language.
                    viewCountView.setText(String.format(Locale.getDefault(), "%d", media.info.views));
                }

            }
        }
    }

    /**
     * configura los textos del program
     */
    private void configureProgramInfo(){
        // Program path: the name is uppercased, and only the plain description enables the toggle,
        // because programs have no HTML description here.
        nameView.setText(program.info.name.toUpperCase());
        descView.setText(program.info.description);

        if(program.info.description != null && !program.info.description.isEmpty()){
            View.OnClickListener onClickListener =  new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(descView.getVisibility() == View.VISIBLE){
                        collapseDescription();
                    }
                    else{
                        expandDescription();
                    }
                }
            };
            nameView.setOnClickListener(onClickListener);
            descButton.setOnClickListener(onClickListener);
        }
        else{
            // Unlike the media path, the click listeners are left as they were; only the arrow is
            // hidden.
            descButton.setVisibility(View.GONE);
        }

        // Programs never show an upload age.
        timeAgoView.setVisibility(View.GONE);


        if(program.info.rating_perm){
            showRatingFragment();
        }

        // Same custom-field request as for media, keyed by the program's collection.
        if(program.info.properties != null && !program.info.properties.isEmpty()){
            HttpRequester.requestCustomFields(this, program.info.collection);
        }

        if(!instance.instanceInfo.player_views){
            viewIcon.setVisibility(View.GONE);
            viewCountView.setVisibility(View.GONE);
        }else{
            viewIcon.setVisibility(View.VISIBLE);
            // Shows the program's stored view count when views are enabled. There is no live count
            // subscription on this path.
            viewCountView.setText(String.format(Locale.getDefault(), "%d", program.info.views));
        }

        applyTheme();
    }

    /**
     * obtiene la descripcion del video en html y lo muestra
     * @param webviewHTML
     */
    private void showWebDescription(String webviewHTML){
        // On the first call the fragment is placed into webviewLayout with replace and pushed on
        // the child back stack. Later calls only swap the HTML and refresh it.
        if(htmlFragment == null){
            htmlFragment = new HtmlFragment();
            htmlFragment.setInstance(instance);
            htmlFragment.setHtml(webviewHTML);
            htmlFragment.setHtmlListener(this);

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(webviewLayout.getId() , htmlFragment );
            transaction.addToBackStack(null);
            transaction.commit();
        }
        else {
            htmlFragment.setHtml(webviewHTML);
            htmlFragment.refresh();
        }
    }

    /**
     * contraer fragment con información y descripción del video
     */
    private void collapseDescription(){
        // Hides all three description sections and points the arrow down. expandDescription below
        // is the exact reverse.
        descView.setVisibility(View.GONE);
        descButton.setImageResource(R.drawable.down_arrow);
        webviewLayout.setVisibility(View.GONE);
        customFieldsLayout.setVisibility(View.GONE);
    }

    /**
     * expander la fragment con la información y descripción del media
     */
    private void expandDescription(){
        descView.setVisibility(View.VISIBLE);
        descButton.setImageResource(R.drawable.up_arrow);
        webviewLayout.setVisibility(View.VISIBLE);
        customFieldsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * actualiza los textos del media
     */
    private void configureMediaTexts(){
        //SOLO ACTUALIZANDO TEXTOS
        nameView.setText(media.info.name.toUpperCase());
        // Called after a server refresh. It only rewrites the texts and the HTML; visibility,
        // rating and custom fields are left as configured.
        descView.setText(media.info.description);
        timeAgoView.setText(media.info.time_ago_in_words);

        String webviewHTML = media.info.html_description;
        if(webviewHTML != null && !webviewHTML.isEmpty()){
            showWebDescription(media.info.html_description);
        }
    }




    /**
     * Inflate the layout for this fragment
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.media_info_frag_layout, container, false);
        mainLayout = rootView.findViewById(R.id.media_info_main_layout);
        nameView = rootView.findViewById(R.id.media_info_name);


        parentalRatingLayout = rootView.findViewById(R.id.media_info_parental_rating_layout);
        parentalRatingImage = rootView.findViewById(R.id.media_info_parental_rating);
        contentDescriptorView = rootView.findViewById(R.id.media_info_content_descriptor);



        timeAgoView = rootView.findViewById(R.id.media_info_time_ago);
        viewIcon = rootView.findViewById(R.id.media_info_view_icon);
        viewCountView = rootView.findViewById(R.id.media_info_view_count);
        descButton = rootView.findViewById(R.id.media_info_desc_btn);
        descView = rootView.findViewById(R.id.media_info_desc);
        webviewLayout = rootView.findViewById(R.id.media_info_webview_layout);


        customFieldsLayout = rootView.findViewById(R.id.media_info_custom_fields_layout);


        //landing info
        descView.setVisibility(View.GONE);
        // All expandable sections start collapsed; configureMediaInfo expands them again for
        // events.
        webviewLayout.setVisibility(View.GONE);
        customFieldsLayout.setVisibility(View.GONE);

        // setMediaInfo or setProgram must be called before the view is created. If neither is set,
        // the layout is returned unfilled.
        if(media != null) {
            configureMediaInfo();
        }
        else if(program != null){
            configureProgramInfo();
        }
        return rootView;
    }

    public void setRatingListener(RatingListener ratingListener){
        this.ratingListener = ratingListener;
    }

    public void setDescriptionListener(HtmlListener htmlListener){
        this.descriptionListener = htmlListener;
    }

    public void setMediaInfo(Media media){
        // Only stores the reference. Calling it after the view exists does not update the screen;
        // refreshMediaFromServer covers that case.
        Log.d("MEDIA_INFO", "SET MEDIA INFO");
        this.media = media;
    }

    /**
     * se muestra la clasificación parental y los descriptores de contenido
     * @param parentalRating
     * @param autoClasification
     * @param contentDescriptor
     */
    public void showParentalRating(int parentalRating, boolean autoClasification, LinkedList<String> contentDescriptor){
        // Example: a rating of 14 with auto-classification true maps to parental_rating_a14. Any
        // value not listed, such as 0 or 11, falls to the default "l" drawables. A value of -1
        // passes 0, which is not a drawable id.
        int parenalRatingId = 0;

        switch (parentalRating){
            case -1:
                parenalRatingId = 0;
                break;
            case 10:
                parenalRatingId = autoClasification? R.drawable.parental_rating_a10:R.drawable.parental_rating_10;
                break;
            case 12:
                parenalRatingId = autoClasification? R.drawable.parental_rating_a12:R.drawable.parental_rating_12;
                break;
            case 14:
                parenalRatingId = autoClasification? R.drawable.parental_rating_a14:R.drawable.parental_rating_14;
                break;
            case 16:
                parenalRatingId = autoClasification? R.drawable.parental_rating_a16:R.drawable.parental_rating_16;
                break;
            case 18:
                parenalRatingId = autoClasification? R.drawable.parental_rating_a18:R.drawable.parental_rating_18;
                break;
            default:
                parenalRatingId = autoClasification? R.drawable.parental_rating_al:R.drawable.parental_rating_l;
        }

        parentalRatingImage.setImageResource(parenalRatingId);

        // Descriptors are joined with ", ", so ["violence", "drugs"] becomes "violence, drugs".
        // Existing text in the view is kept, so a second call continues the same list.
        if(contentDescriptor.size() > 0){
            for( String descriptor : contentDescriptor){
                if(contentDescriptorView.length() > 0){
                    contentDescriptorView.append(", " + descriptor);
                }
                else{
                    contentDescriptorView.setText(descriptor);
                }
            }
        }

    }

    public void setProgram(Program program){
        this.program = program;
    }

    /**
     * resources cleanup here
     */
    @Override
    public void onDestroyView() {
        // The shared comment manager is unsubscribed so events stop reaching this fragment. The
        // view fields are then nulled, which late callbacks check through nameView or
        // viewCountView before touching the UI.
        super.onDestroyView();

        releaseLayout(mainLayout);
        MediaCommentManager.getInstance().unsubscribe();

        instance = null;
        user = null;
        media = null;
        program = null;
        htmlFragment = null;

        mainLayout = null;
        nameView = null;
        timeAgoView = null;
        viewIcon = null;
        viewCountView = null;
        descButton = null;
        descView = null;
        webviewLayout = null;
        customFieldsLayout = null;
        descriptionListener = null;
        rootView = null;

    }

    @Override
    public void refreshMediaFromServer(){
        // A separate callback keeps the media response away from the fragment's own onResponse,
        // which handles only custom fields; failures are ignored.
        Callback self = new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {

            }

            @Override
            public void onResponse(Call call, Response response) {
                // nameView is null once onDestroyView has run, so a response that arrives after
                // the view is gone is dropped.
                if (!response.isSuccessful() || nameView == null) return; // an error, or the view is gone
                // Replaces the held media with the server copy; only its texts are reapplied by
                // configureMediaTexts.
                MediaInfoFragment.this.media = (Media) response.body();
                configureMediaTexts();
            }
        };
        // Needs media to be set, since the collection and id come from it.
        HttpRequester.requestMedia(self, media.info.collection,media.info.id,1,false,false);
        // The description is expanded immediately, before the request returns.
        expandDescription();
    }




    /**
     * respuesta de los custom fields
     * @param call
     * @param response
     */
    @Override
    public void onResponse(Call call, Response response) {
        // Only a successful CustomFieldsList with at least one entry is rendered. Any other body
        // or an empty list leaves customFieldsLayout untouched.
        if (response.isSuccessful()) {
            if (response.body() instanceof CustomFieldsList) {
                CustomFieldsList list = (CustomFieldsList) response.body();
                if (list.customFieldsList.size() > 0) {
                    // Takes the instance font color when custom colors exist, otherwise the app
                    // text color while attached; if neither applies, it stays 0.
                    int fontColor = 0;

                    if(ThemeUtils.hasCustomColors()){
                        fontColor = Color.parseColor(EitvApplication.currentInstanceInfo.color_body_font);
                    }else if(getActivity() != null){
                            fontColor =  getActivity().getResources().getColor(R.color.general_text_color);
                    }


                    // Properties come from whichever content is loaded, checking media first, the
                    // same order as onCreateView.
                    List<Property> properties = null;
                    if(media != null) {
                        properties = media.info.properties;
                    }
                    else if(program != null){
                        properties = program.info.properties;
                    }

                    String appLanguage = "";
                    if (instance != null) {
                        appLanguage = EitvApplication.currentInstanceInfo.language;
                    }

                    // Builds the field views into customFieldsLayout, which collapse and expand
                    // then show or hide with the description.
                    CustomField.buildCustomFields(getContext(), properties, list, customFieldsLayout, appLanguage, fontColor);
                }
            }
        }
    }

    /**
     * Custom-field request failures are ignored and the section stays empty.
     */
    @Override
    public void onFailure(Call call, Throwable t) {

    }



    /**
     * CommentListener
     * @param comment
     */
    @Override
    public void onCommentReceived(CommentData comment) {
    }




    /**
     * actualiza en el hilo de la UI la cantidad de personas viendo el contenido
     * @param watching
     */
    @Override
    public void showWatchingNow(final int watching) {
        // Called by the comment manager, possibly off the UI thread. A null activity means the
        // fragment is detached, so the update is skipped.
        Activity activity = getActivity();
        if(activity != null){
            activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // viewCountView is null after onDestroyView, so a late update is
                            // dropped.
                            if(viewCountView != null) {
                                if (instance.instanceInfo.player_views) {
                                    viewCountView.setVisibility(View.VISIBLE);
                                    // Example: watching = 5 shows "5 " followed by the
                                    // watching_now string. Only the count view is made visible;
                                    // the icon stays hidden for events.
                                    viewCountView.setText(String.format(Locale.getDefault(), "%d %s", watching, getString(R.string.watching_now)));
                                }
                            }
                        }
                    }
            );
        }
    }


    @Override
    public void onUrlSelected(String url) {

    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onHtmlLoaded(String html) {
        // Forwards the child HtmlFragment's loaded HTML to the listener set by the caller, if any.
        if(descriptionListener != null){
            descriptionListener.onHtmlLoaded(html);
        }
    }

    @Override
    public void onPageFinished() {

    }
}
