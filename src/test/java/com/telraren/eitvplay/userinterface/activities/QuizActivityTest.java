/*
 * Drives the quiz screen end to end. Each test signs user u1 in against the server through
 * HttpRequester, has a BaseActivity host call openQuiz, and builds QuizActivity from the intent
 * the host started for result. Answers go to the server, and the tests read its JSON store under
 * u1's _quiz_results to see what was saved. The fields screen and root are set by open and must be
 * set before click, choose or texts work on them. One test routes a document through the upload
 * screen and back, and the other checks that an empty required question blocks sending.
 */
package com.telraren.eitvplay.userinterface.activities;

import static com.telraren.eitvplay.userinterface.activities.MainActivityTest.click;
import static com.telraren.eitvplay.userinterface.activities.MainActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.upload.ActionOpenDocumentActivity;
import com.telraren.eitvplay.upload.ActionOpenDocumentActivityTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import standin.StandInTest;

/** The quiz screen as BaseActivity.openQuiz opens it, answering at the stand-in server. */
public class QuizActivityTest extends StandInTest {

    /**
     * The QuizActivity built by open; its finishing state and result code are what the tests
     * check.
     */
    private Activity screen;
    /**
     * The activity's content view, searched by text and by tag for the question views.
     */
    private View root;

    @Test
    public void anUploadedFileReachesTheServerWithTheAnswers() {
        open("q8");
        Robolectric.setupContentProvider(ActionOpenDocumentActivityTest.Documents.class, "test.documents");
        Uri document = Uri.parse("content://test.documents/d/7");
        // The content resolver returns these bytes for that URI, and the submitted answer must
        // carry them unchanged, as the last assertion checks.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(document, new ByteArrayInputStream("%PDF-1.4 trabalho".getBytes()));

        // the question's button opens the upload screen, which hands back the document picked
        click(root, "Enviar arquivo");
        // The click started the upload screen for result, and its intent is kept so that the same
        // request can be answered further down.
        ShadowActivity.IntentForResult upload = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ActionOpenDocumentActivity.class.getName(), upload.intent.getComponent().getClassName());
        // The picker is built from that intent, so it gets the extras the quiz screen passed.
        Activity picker = Robolectric.buildActivity(ActionOpenDocumentActivity.class, upload.intent).setup().get();
        // The archive icon makes the picker start its own document request for result, and the
        // next line answers it with RESULT_OK and the registered URI.
        picker.findViewById(R.id.archive_icon).performClick();
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(document));
        // The picker's own result code and intent are relayed to the quiz screen under the
        // original upload intent, as the system would do once the picker finishes.
        shadowOf(screen).receiveResult(upload.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The file name shown proves the quiz screen took the returned document, and texts(root)
        // is the message, so a failure prints every text on screen.
        assertTrue(texts(root).toString(), texts(root).contains("Apostila.pdf"));

        click(root, "Enviar respostas");
        // Sending is asynchronous, so the test waits until the screen finishes itself.
        await(screen::isFinishing);
        // 5100 is the result code the quiz screen hands its caller after a successful send.
        assertEquals(5100, shadowOf(screen).getResultCode());
        // Walks u1's stored results: the first quiz result, its first answer, and that answer's
        // upload object with name, MIME type and data.
        JsonObject file = results().get(0).getAsJsonObject().getAsJsonArray("_answers").get(0).getAsJsonObject().getAsJsonObject("upload");
        assertEquals("Apostila.pdf", file.get("_name").getAsString());
        assertEquals("application/pdf", file.get("type").getAsString());
        assertEquals("%PDF-1.4 trabalho", file.get("_data").getAsString());
    }

    @Test
    public void aRequiredAnswerLeftEmptyIsRefusedOnItsQuestion() {
        open("q7");
        // Only the choice "45" is picked, which leaves the written question tagged qq5 empty.
        choose(root, "45");
        click(root, "Enviar respostas");
        View written = root.findViewWithTag("qq5");
        // The error view of qq5 turns visible once validation has run, and the test waits for
        // that.
        await(() -> written.findViewById(R.id.quiz_question_error).getVisibility() == View.VISIBLE);
        assertTrue(texts(written).toString(), texts(written).contains("Resposta obrigatoria"));
        // The answered question, tagged qq4, keeps its error hidden, so the refusal is shown per
        // question and not for the whole form.
        assertEquals(View.GONE, root.findViewWithTag("qq4").findViewById(R.id.quiz_question_error).getVisibility());
        assertFalse(screen.isFinishing());
        // Nothing reaches the server, because u1 has no stored quiz result.
        assertEquals(0, results().size());
    }

    // ---------------------------------------------------------------------------------------------- helpers

    private void open(String quizId) {
        // Double-brace initialization: an anonymous Result subclass hands itself to the request as
        // callback in its initializer, and body() then gives the response, cast here to Instance.
        Instance instance = (Instance) new Result() {{ HttpRequester.requestInstanceInfo(this); }}.body();
        // The instance is set on the application before login and the user request. Login is
        // awaited, so requestUser runs under the new session.
        EitvApplication.getApplication().setInstance(instance);
        new Result() {{ HttpRequester.login(this, "maria@centuryplay.test", "senha123"); }}.await();
        User user = (User) new Result() {{ HttpRequester.requestUser(this); }}.body();
        // SubscribeActivityTest.Host serves only as a BaseActivity that can call openQuiz.
        SubscribeActivityTest.Host host = Robolectric.buildActivity(SubscribeActivityTest.Host.class).setup().get();
        host.openQuiz(instance, user, quizId, null, null, false);
        // openQuiz starts the quiz for result, and request code 5000 is asserted, so any change in
        // how it launches fails here.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(5000, started.requestCode);
        // Built from the captured intent, so QuizActivity gets the quiz id and the other extras
        // openQuiz set.
        screen = Robolectric.buildActivity(QuizActivity.class, started.intent).setup().get();
        root = screen.findViewById(android.R.id.content);
        // The send button's text appears once the quiz has loaded, so tests never act on an empty
        // screen.
        await(() -> texts(root).contains("Enviar respostas"));
    }

    /** Checks the choice with that text */
    public static void choose(View root, String text) {
        // findViewsWithText matches views whose text contains the string, ignoring case, so "45"
        // would also match a longer label that holds it. The first match is checked. An empty list
        // throws, and a first match that is no CompoundButton fails the cast.
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        ((CompoundButton) found.get(0)).setChecked(true);
    }

    private JsonArray results() {
        // Looks up user u1 in the server's store and returns its _quiz_results array. When no user
        // has that id, an AssertionError naming the id is thrown.
        for (JsonElement u : server.store().getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id").getAsString().equals("u1")) return u.getAsJsonObject().getAsJsonArray("_quiz_results");
        }
        throw new AssertionError("u1");
    }
}
