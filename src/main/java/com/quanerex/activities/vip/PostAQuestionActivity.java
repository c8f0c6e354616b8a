/*
 * Lets the user type a question about an item and posts it through the spice manager. Sending can
 * start from the menu action or the hidden button; either way the text must be non-blank, gets a
 * signature appended unless a preference turns it off, and is stored in questionText. It is sent
 * at once if the session is valid, or else from the login or register callback. shouldCheckCache
 * marks a request in flight and is saved across recreation along with the text, so onResume can
 * reattach a listener to the pending request under the same key. Success sends tracking events and
 * finishes with RESULT_OK; failure shows a full-screen error whose retry resends questionText.
 */
package com.quanerex.activities.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.quanerex.MainApplication;
import com.quanerex.R;
import com.quanerex.activities.AbstractActivity;
import com.quanerex.activities.myaccount.RegisterAbstractActivity;
import com.quanerex.api.AbstractRequestListener;
import com.quanerex.api.questions.QuestionRequests;
import com.quanerex.aso.ASOEventType;
import com.quanerex.aso.ASOManager;
import com.quanerex.components.dialogs.LoginDialog;
import com.quanerex.dto.generic.Question;
import com.quanerex.dto.item.Item;
import com.quanerex.tracking.AbstractGAWrapper;
import com.quanerex.tracking.AppsFlyerWrapper;
import com.quanerex.tracking.GAWrapper;
import com.quanerex.android.logging.Log;
import com.octo.android.robospice.persistence.exception.SpiceException;

import org.springframework.util.StringUtils;

/**
 * Question item from within the VIP activity
 */
public class PostAQuestionActivity extends AbstractActivity {

    /**
     * Key to retrieve the track for appsflyer event.
     */
    private static final String APPSFLYER_SEND_QUESTION_TRACK = "send_question";
    /**
     * {@link Item} being viewed.
     */
    private Item item;
    /**
     * The current question text.
     */
    private String questionText;
    /**
     * Input for user to type the new question.
     */
    private EditText questionTextInput;
    /**
     * Whether activity should re-do the cache query to look for
     * pending question creation requests.
     */
    private boolean shouldCheckCache = false;
    /**
     * Runnable to execute when retrying to send a question.
     */
    private Runnable retryRunnable = new Runnable() {

        // Retrying resends the stored questionText, which already carries the signature, so the
        // signature is not appended a second time.
        @Override
        public void run() {
            sendQuestion();
        }
    };
    /**
     * If this value is {@link Boolean#TRUE} the soft keyboard should be requested the when the
     * activity is displayed.
     */
    private Boolean shouldRequestKeyboard;

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.FragmentActivity#onCreate(android.os. Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_a_question);
        setActionBarTitle(R.string.question_list_question_button_label);
        setSideNavigationStatus(false);
        // The item comes from the EXTRA_ITEM extra; sendQuestion uses its id, and the tracking
        // hits use the item itself.
        this.item = (Item) getIntent().getSerializableExtra("EXTRA_ITEM");
        this.questionTextInput = (EditText) findViewById(R.id.post_a_question_text);
        // The keyboard is requested once, on the first onResume after this onCreate; the delayed
        // runnable then resets the flag to FALSE.
        this.shouldRequestKeyboard = Boolean.TRUE;
        setUpSendQuestionButton();

        // After recreation, for example a rotation while a send is running, the pending flag and
        // the signed text are restored so onResume can reattach to the request.
        if (savedInstanceState != null) {
            this.shouldCheckCache = savedInstanceState.getBoolean("pendingRequest");
            this.questionText = savedInstanceState.getString("SAVED_QUESTION_TEXT");
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The pending flag and the text are saved here so that onCreate can restore them under the
        // same keys.
        outState.putBoolean("pendingRequest", this.shouldCheckCache);
        outState.putString("SAVED_QUESTION_TEXT", this.questionText);
        super.onSaveInstanceState(outState);
    }

    private String addSignature(final String questionText) {

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        // The preference defaults to TRUE, so when it is missing the signature is appended. For
        // example, "Is it new?" becomes "Is it new?" followed by the signature string.
        Boolean isSignatureActive = sharedPreferences.getBoolean(
                "questions_signature", Boolean.TRUE);

        return isSignatureActive ? questionText + getString(R.string.post_a_question_signature)
                : questionText;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.make_a_question_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The send action counts as handled; any other menu id is left to the superclass.
        boolean onOptionsItemSelectedResult = Boolean.TRUE;

        switch (item.getItemId()) {
            case R.id.make_a_question_replay_button:
                handleSendQuestionClick();
                break;
            default:
                onOptionsItemSelectedResult = super.onOptionsItemSelected(item);
        }
        return onOptionsItemSelectedResult;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.quanerex.activities.AbstractActivity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();

        // A request started before recreation is picked up again in two steps. First a cached
        // result is read under key 0; then the listener is attached if the request is still
        // running. Either way the outcome reaches this instance's listener, and the progress
        // dialog is shown again meanwhile.
        if (this.shouldCheckCache) {

            String message = getApplicationContext().getString(
                    R.string.post_a_question_operation_in_progress);

            if (!isFinishing()) {
                showProgressDialog(message);
            }

            this.shouldCheckCache = true;
            final QuestionRequestListener requestListener = new QuestionRequestListener();
            // The key 0 has to equal the key used in sendQuestion for the cache read and the
            // pending lookup to find that request.
            Object temporalKey = new Integer(0);
            getSpiceManager().getFromCache(Question.class, temporalKey,
                    -1L, requestListener);
            getSpiceManager().addListenerIfPending(Question.class, temporalKey, requestListener);
        }

        // The focus and soft-keyboard request is posted to run 100 ms after resume rather than
        // inline. It only takes effect while shouldRequestKeyboard is TRUE.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                if (shouldRequestKeyboard) {
                    questionTextInput.requestFocus();
                    questionTextInput.setSelection(0);

                    InputMethodManager imm = (InputMethodManager) getApplicationContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(questionTextInput, InputMethodManager.SHOW_IMPLICIT);
                    shouldRequestKeyboard = Boolean.FALSE;
                }
            }
        }, 100);
    }

    /**
     * Initialize send button status. The button is hidden.
     */
    private void setUpSendQuestionButton() {

        final Button sendButton = (Button) findViewById(R.id.post_a_question_send_question);
        // The button is hidden, so sending normally goes through the menu action; both paths call
        // handleSendQuestionClick.
        sendButton.setVisibility(View.GONE);
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                handleSendQuestionClick();
            }
        });
    }

    /**
     * Validates question field value and sends the question.
     */
    private void handleSendQuestionClick() {
        String questionText = this.questionTextInput.getText().toString();
        // Text that is empty or only whitespace fails hasText. It shows an error on the field and
        // nothing is sent.
        if (!StringUtils.hasText(questionText)) {
            this.questionTextInput.setError(getString(R.string.post_a_question_required));
        } else {

            /*
             * Signature is added at the end of the text just before sending the question to the
             * API.
             */
            questionText = addSignature(questionText);
            validateSessionAndSendQuestion(questionText);
        }
    }

    /**
     * Validates if a session exists. In case session doesn't exist, the login dialog is shown. If
     * session exists, send question is executed.
     *
     * @param questionText the question to send
     */
    private void validateSessionAndSendQuestion(final String questionText) {

        this.questionText = questionText;

        // When validateToken returns false, nothing is sent here; onLoginResult or
        // onRegisterResult send later using the questionText stored on the line above.
        if (validateToken(Boolean.TRUE, LoginRequestCode.LOGIN_ASK)) {
            sendQuestion();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.quanerex.activities.AbstractActivity#onLoginResult(com.quanerex.components
     * .dialogs.LoginDialog.LoginResult,
     * com.quanerex.activities.AbstractActivity.LoginRequestCode)
     */
    @Override
    protected void onLoginResult(LoginDialog.LoginResult loginResult, LoginRequestCode requestCode) {

        // Any other login result does nothing; the stored text stays for a later attempt.
        if (loginResult == LoginDialog.LoginResult.LOGIN_SUCCESSFUL) {
            sendQuestion();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.quanerex.activities.AbstractActivity#onRegisterResult(com.quanerex.activities
     * .myaccount .RegisterAbstractActivity.RegisterResult,
     * com.quanerex.activities.AbstractActivity.LoginRequestCode, android.content.Intent)
     */
    @Override
    protected void onRegisterResult(RegisterAbstractActivity.RegisterResult registerResult,
            LoginRequestCode requestCode, Intent data) {

        super.onRegisterResult(registerResult, requestCode, data);

        // Both registration outcomes trigger the send, including the one where login after
        // registering failed, but only when the request came from LOGIN_ASK.
        if (((registerResult == RegisterAbstractActivity.RegisterResult.REGISTER_AND_LOGIN_SUCCESS)
                || (registerResult == RegisterAbstractActivity.RegisterResult.REGISTER_SUCCESS_LOGIN_FAILED))
                && (requestCode == LoginRequestCode.LOGIN_ASK)) {
            sendQuestion();
        }
    }

    /**
     * Sends the question through the API.
     */
    private void sendQuestion() {

        String message = getApplicationContext().getString(
                R.string.post_a_question_operation_in_progress);

        if (!isFinishing()) {
            showProgressDialog(message);
        }

        // The question is built from the item id and the already-signed questionText.
        Question newQuestion = new Question();
        newQuestion.setItemId(this.item.getId());
        newQuestion.setText(this.questionText);

        QuestionRequestListener requestListener = new QuestionRequestListener();
        Object temporalKey = new Integer(0);
        QuestionRequests.PostQuestion questionRequest = new QuestionRequests.PostQuestion(
                newQuestion);

        // The flag is set before executing, so a recreation during the request saves it as pending
        // and onResume reattaches.
        this.shouldCheckCache = true;
        // The request runs under key 0, the same key that onResume uses to find it again.
        getSpiceManager().execute(questionRequest, temporalKey, -1L,
                requestListener);
    }

    /**
     * Records the question as an ASO event, an AppsFlyer "send_question" event and a GA CONTACT
     * hit, then finishes with RESULT_OK and an empty data intent.
     */
    public void onQuestionSuccessfullyCreated() {
        ASOManager.getInstance().addEvent(ASOEventType.QUESTION_CREATED);

        AppsFlyerWrapper
                .sendTrackingWithEvent(MainApplication.getApplication().getApplicationContext(),
                        APPSFLYER_SEND_QUESTION_TRACK, "");

        GAWrapper.sendEventHit("CONTACT", "ITEM",
                "VIP", AbstractGAWrapper.createCustomDimensions(item));

        Intent data = new Intent();
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Request listener for question creation requests.
     */
    private final class QuestionRequestListener extends AbstractRequestListener<Question> {

        @Override
        public void onClientRequestFailure(SpiceException spiceException) {

            // Clearing the flag means a later resume or recreation no longer looks for this
            // request.
            shouldCheckCache = Boolean.FALSE;

            Log.e(PostAQuestionActivity.class.getCanonicalName(), "Error sending: ", spiceException);

            // UI work is skipped once the activity is finishing. Otherwise the dialog is closed
            // and the error screen is given retryRunnable, which resends the same text.
            if (!isFinishing()) {
                dismissProgressDialog();
                showFullscreenError(null, Boolean.TRUE, retryRunnable);
            }
        }

        @Override
        public void onClientRequestSuccess(Question result) {

            shouldCheckCache = Boolean.FALSE;

            // A result that arrives while the activity is finishing clears the flag but skips the
            // dialog, the tracking and the finish call.
            if (!isFinishing()) {
                dismissProgressDialog();
                onQuestionSuccessfullyCreated();
            }
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.octo.android.robospice.PendingRequestListener#onRequestNotFound()
         */
        @Override
        public void onRequestNotFound() {
            // Called when no request matches the key; it only logs.
            Log.e(QuestionRequestListener.class.getCanonicalName(), "onRequestNotFound");
        }
    }

}
