/*
 * Loads a quiz by the id in the intent, builds one row per question, collects the typed, chosen
 * and picked-file answers into a nested form keyed by question index, posts it, then fetches the
 * quiz again to show or act on the result. Control runs from onCreate through requestQuiz to
 * onResponse and showQuestions; the send button leads to sendAnswers and postQuiz; a QuizResponse
 * reply sets answered and fetches again, and that reply leads to showResult or finishQuiz. The
 * fields quiz, quizResult and answered carry state between these callbacks. Rows are added in the
 * order of quiz.questions, and sendAnswers relies on row i matching question i.
 */
package com.telraren.eitvplay.userinterface.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.UploadData;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.quizzes.Answer;
import com.telraren.eitvcloudapi.model.quizzes.AnswerValue;
import com.telraren.eitvcloudapi.model.quizzes.Question;
import com.telraren.eitvcloudapi.model.quizzes.QuizMedia;
import com.telraren.eitvcloudapi.model.quizzes.QuizResult;
import com.telraren.eitvcloudapi.model.quizzes.QuizzInfo;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.requests.posts.AnswersAttributes;
import com.telraren.eitvcloudapi.network.requests.posts.PostQuizData;
import com.telraren.eitvcloudapi.network.requests.posts.QuestionAttributes;
import com.telraren.eitvcloudapi.network.requests.posts.QuizAttributes;
import com.telraren.eitvcloudapi.network.responses.QuizResponse;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.upload.ActionOpenDocumentActivity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import base.BaseActivity;
import dialogs.DialogUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Um questionario respondido no app (BaseActivity.openQuiz, pedido 5000): as perguntas do quiz, as respostas
 * enviadas (arquivos inclusive), os erros de cada pergunta e o resultado. Devolve 5100 (aprovado) ou 5200 com
 * "userObj" (o id recebido) e "externalActivityFinished"
 */
public class QuizActivity extends BaseActivity implements Callback {

    private Instance instance;
    private User user;
    private QuizzInfo quiz;
    private QuizResult quizResult;
    /**
     * Set only after a post succeeds, so the next quiz fetch is read as the outcome of this
     * attempt and not of an earlier one.
     */
    private boolean answered;
    private LinearLayout questionsLayout;
    private TextView resultText;
    private Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quiz_activity_layout);
        instance = EitvApplication.getApplication().getCurrentInstance();
        user = (User) getIntent().getSerializableExtra("user");

        questionsLayout = findViewById(R.id.quiz_questions);
        resultText = findViewById(R.id.quiz_result);
        sendButton = findViewById(R.id.quiz_send_button);
        // One button serves two steps: it sends the answers until showResult stores a result, and
        // afterwards it ends the activity with that result.
        sendButton.setOnClickListener(v -> {
            if (quizResult != null) {
                finishQuiz(quizResult);
            } else {
                sendAnswers();
            }
        });
        // The reply reaches onResponse as a QuizMedia, which fills in the questions.
        pendingCall = HttpRequester.requestQuiz(this, getIntent().getStringExtra("quizId"));
    }

    @Override
    public void showProgress(boolean refresh) {
        findViewById(R.id.quiz_progress).setVisibility(refresh ? View.VISIBLE : View.GONE);
        // The button is disabled while a request runs, so answers cannot be posted twice.
        sendButton.setEnabled(!refresh);
    }

    private void showQuestions(QuizzInfo quizInfo) {
        // Kept so later callbacks can map uploads, answers and errors back to questions.
        quiz = quizInfo;
        ((TextView) findViewById(R.id.quiz_title)).setText(quiz.name);
        ((TextView) findViewById(R.id.quiz_message)).setText(quiz.message);
        for (Question question : quiz.questions) {
            View item = getLayoutInflater().inflate(R.layout.quiz_question_item, questionsLayout, false);
            // The question id is the row's tag, which onActivityResult and showErrors use with
            // findViewWithTag to find the row again.
            item.setTag(question.id);
            ((TextView) item.findViewById(R.id.quiz_question_text)).setText(question.question_text);
            // answers_type picks the input: "text" shows a free-text field, "upload" and "image"
            // show a file picker, and any other type gets a radio group built from answers_values.
            if ("text".equals(question.answers_type)) {
                item.findViewById(R.id.quiz_question_answer).setVisibility(View.VISIBLE);
            } else if ("upload".equals(question.answers_type) || "image".equals(question.answers_type)) {
                View upload = item.findViewById(R.id.quiz_question_upload);
                upload.setVisibility(View.VISIBLE);
                upload.setOnClickListener(v -> {
                    Intent intent = new Intent(this, ActionOpenDocumentActivity.class);
                    // Only the question id is filled in, so the picked file can be matched back to
                    // its question when the picker returns.
                    intent.putExtra("UPLOAD_DATA", new UploadData(question.id, "", "", ""));
                    intent.putExtra("UPLOAD_DATA_TYPE_ONLY_IMAGE", "image".equals(question.answers_type));
                    // Request code 1 is the one onActivityResult checks.
                    startActivityForResult(intent, 1);
                });
            } else {
                RadioGroup choices = item.findViewById(R.id.quiz_question_choices);
                choices.setVisibility(View.VISIBLE);
                for (AnswerValue value : question.answers_values) {
                    RadioButton choice = new RadioButton(this);
                    choice.setText(value.text);
                    choices.addView(choice);
                }
            }
            // sendAnswers reads the comment field under the same answers_comment condition.
            item.findViewById(R.id.quiz_question_comment).setVisibility(question.answers_comment ? View.VISIBLE : View.GONE);
            questionsLayout.addView(item);
        }
        // The send button is shown only once the question rows exist.
        sendButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            UploadData uploadData = (UploadData) data.getSerializableExtra("UPLOAD_DATA");
            // The returned id selects the question; the file becomes its only answer, replacing an
            // earlier pick, and sendAnswers reads it back from question.answers.
            for (Question question : quiz.questions) {
                if (question.id.equals(uploadData.getId())) {
                    Answer answer = new Answer();
                    answer.question_id = question.id;
                    answer.uploadData = uploadData;
                    question.answers = new LinkedList<>(Collections.singletonList(answer));
                    ((TextView) questionsLayout.findViewWithTag(question.id).findViewById(R.id.quiz_question_upload)).setText(uploadData.getFileFancyName());
                }
            }
        }
    }

    /**
     * Returns the trimmed text, or null when it is blank, so empty inputs are sent as absent
     * values; for example "  " gives null and " 42 " gives "42".
     */
    private static String text(View item, int id) {
        String text = ((EditText) item.findViewById(id)).getText().toString().trim();
        return text.isEmpty() ? null : text;
    }

    private void sendAnswers() {
        Map<String, QuestionAttributes> questions = new LinkedHashMap<>();
        Map<String, UploadData> files = new LinkedHashMap<>();
        // The index i ties together the question, its row, its map key and the form prefix of its
        // file.
        for (int i = 0; i < quiz.questions.size(); i++) {
            Question question = quiz.questions.get(i);
            View item = questionsLayout.getChildAt(i);
            // Hides any error left from an earlier attempt; showErrors shows it again if the
            // server still rejects the answer.
            item.findViewById(R.id.quiz_question_error).setVisibility(View.GONE);
            AnswersAttributes answer = new AnswersAttributes();
            answer.question_id = question.id;
            // With no "user" extra the answer goes out without a user id.
            answer.user_id = user != null ? user.userInfo.id : null;
            answer.comment = question.answers_comment ? text(item, R.id.quiz_question_comment) : null;
            RadioGroup choices = item.findViewById(R.id.quiz_question_choices);
            // Text questions take the text field; other types take the label of the checked radio
            // button. Upload questions have a hidden, unchecked group, so their value stays null.
            if ("text".equals(question.answers_type)) {
                answer.value = text(item, R.id.quiz_question_answer);
            } else if (choices.getCheckedRadioButtonId() != View.NO_ID) {
                answer.value = ((RadioButton) choices.findViewById(choices.getCheckedRadioButtonId())).getText().toString();
            }
            // For i = 2 this gives
            // "quiz_result[quiz_attributes][questions_attributes][2][answers_attributes][0]", and
            // the file is filed under that plus "[upload]", the same index the question uses in
            // the questions map.
            String prefix = "quiz_result[quiz_attributes][questions_attributes][" + i + "][answers_attributes][0]";
            if (question.answers != null && question.answers.getFirst().uploadData != null) {
                files.put(prefix + "[upload]", question.answers.getFirst().uploadData);
            }
            QuestionAttributes attributes = new QuestionAttributes();
            attributes.id = question.id;
            // Each question carries exactly one answer, under the key "0".
            attributes.answers_attributes = Collections.singletonMap("0", answer);
            questions.put(String.valueOf(i), attributes);
        }
        PostQuizData data = new PostQuizData();
        data.quiz_result = new com.telraren.eitvcloudapi.network.requests.posts.QuizResult();
        data.quiz_result.quiz_attributes = new QuizAttributes();
        data.quiz_result.quiz_attributes.id = quiz.id;
        data.quiz_result.quiz_attributes.question_attributes = questions;
        showProgress(true);
        // A successful post comes back to onResponse as a QuizResponse; any other body goes to
        // parseQuizError.
        pendingCall = HttpRequester.postQuiz(this, quiz.id, data, files);
    }

    private void showErrors(QuizResponse error) {
        // Reduces a null response, null errors or null quizResult to a single null check.
        QuizResponse.QuizResult errors = error != null && error.errors != null ? error.errors.quizResult : null;
        // Per-question errors appear under their own rows; otherwise the field errors, or a
        // generic message, appear in a dialog.
        if (errors != null && errors.quizQuestionAnswers != null) {
            for (QuizResponse.QuizQuestionAnswers answer : errors.quizQuestionAnswers) {
                TextView errorText = questionsLayout.findViewWithTag(answer.question_id).findViewById(R.id.quiz_question_error);
                errorText.setText(TextUtils.join("\n", answer.errors.value));
                errorText.setVisibility(View.VISIBLE);
            }
        } else {
            DialogUtils.showErrorDialog(this, instance, errors != null && errors.field != null
                    ? TextUtils.join("\n", errors.field) : getString(R.string.error_try_again_later));
        }
    }

    private void showResult(QuizResult result) {
        // Once quizResult is set, the send button finishes the activity instead of posting again.
        quizResult = result;
        questionsLayout.setVisibility(View.GONE);
        if (quiz.show_result) {
            // The score shows only when the quiz allows it and is rounded, so 66.7 shows as 67.
            resultText.setText(getString(R.string.quiz_result, Math.round(result.score_percent),
                    getString("approved".equals(result.status) ? R.string.quiz_approved : R.string.quiz_not_approved)));
            resultText.setVisibility(View.VISIBLE);
        }
        sendButton.setText(R.string.quiz_finish);
    }

    private void finishQuiz(QuizResult result) {
        Intent data = new Intent();
        // Hands back the "userObj" extra exactly as it was received.
        data.putExtra("userObj", getIntent().getSerializableExtra("userObj"));
        data.putExtra("externalActivityFinished", true);
        // 5100 only for status "approved"; a null result or any other status gives 5200.
        setResult(result != null && "approved".equals(result.status) ? 5100 : 5200, data);
        finish();
    }

    @Override
    public void onResponse(Call call, Response response) {
        showProgress(false);
        // The body type picks the step: QuizMedia is a quiz fetch, QuizResponse is a successful
        // post, and anything else is parsed as a quiz error.
        if (response.body() instanceof QuizMedia) {
            QuizMedia quizMedia = (QuizMedia) response.body();
            // After a post, a quiz that hides its results ends at once with the new result.
            if (answered && !quizMedia.quiz.show_result) {
                finishQuiz(quizMedia.quiz_result);
                return;
            }
            // Questions are built only on the first load, so the fetch after posting adds no
            // duplicate rows.
            if (quiz == null) {
                showQuestions(quizMedia.quiz);
            }
            // On first load an earlier result is shown only when max_attempts is set; after
            // posting, any result is shown.
            if (quizMedia.quiz_result != null && (answered || quizMedia.quiz_result.max_attempts)) {
                showResult(quizMedia.quiz_result);
            }
        } else if (response.body() instanceof QuizResponse) {
            answered = true;
            showProgress(true);
            // Fetches the quiz again to read the result of the post just made.
            pendingCall = HttpRequester.requestQuiz(this, quiz.id);
        } else {
            showErrors(HttpRequester.parseQuizError(response));
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        showProgress(false);
        DialogUtils.showErrorDialog(this, instance, getString(R.string.error_try_again_later));
    }

    @Override
    public void onCookiesCleanup() {
    }
}
