/*
 * Tests the question screen of an item page against the ApiStubServer that AppHost.server returns.
 * The first test starts logged out from the motors item page, follows the contact menu into
 * PostAQuestionActivity and logs in through the dialogs with the VIPMotorsActivityTest helpers. It
 * then reads the stored question back from the stub's store. The second test logs in first, builds
 * the intent from the item extra of vipIntent, and checks a blank question and a refused one,
 * counting /questions requests with posts.
 */
package com.quanerex.activities.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.quanerex.AppHost;
import com.quanerex.R;
import com.quanerex.services.CountryConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import apistub.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class PostAQuestionActivityTest {

    @After
    public void tearDown() {
        AppHost.endProcess();
    }

    @Test
    public void askingLoggedOutLogsInThenPostsTheSignedQuestionAndCloses() throws Exception {
        ApiStubServer server = AppHost.server();
        CountryConfig.updateCountry("MLB");
        VIPMotorsActivity vip = VIPMotorsActivityTest.openItem("MLB6");
        VIPMotorsActivityTest.contact(vip, "Ask a question");
        Intent askIntent = shadowOf(vip).getNextStartedActivity();
        assertEquals(PostAQuestionActivity.class.getName(), askIntent.getComponent().getClassName());
        // Robolectric only records the intent the item page started, so the question screen is
        // launched by hand from the captured intent.
        PostAQuestionActivity ask = AppHost.launch(PostAQuestionActivity.class, askIntent);

        ((EditText) ask.findViewById(R.id.post_a_question_text)).setText("Is it still available?");
        // The send is clicked while logged out, which brings up the login prompt that the next
        // call completes.
        ask.findViewById(R.id.make_a_question_replay_button).performClick();
        // No second click follows the login, so the test expects the question to be posted once
        // the login finishes.
        VIPMotorsActivityTest.logIn(ask, "VENDEDOR_AR", "secret-ar");

        assertTrue(AppHost.await(ask::isFinishing));
        // A finishing screen with RESULT_OK is the signal that the post succeeded.
        assertEquals(Activity.RESULT_OK, shadowOf(ask).getResultCode());
        List<Map<String, Object>> questions = server.getStore().questions("MLB6");
        assertEquals(1, questions.size());
        // The stored text is the typed question, a blank line and the app's signature line, so a
        // match proves the screen appended the suffix before posting.
        assertEquals("Is it still available?\n\nSent from the AutoPlaza app", questions.get(0).get("text"));
        assertEquals(1001, ((Map<?, ?>) questions.get(0).get("from")).get("id"));
    }

    @Test
    public void aBlankQuestionIsNotSentAndARefusedOneOffersARetry() throws Exception {
        ApiStubServer server = AppHost.server();
        CountryConfig.updateCountry("MLB");
        AppHost.logIn("VENDEDOR_BR", "secret-br");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostAQuestionActivity.class);
        // Only the serialized item is copied from vipIntent; its FROM_SEARCH flag is not carried
        // over.
        intent.putExtra("EXTRA_ITEM", VIPMotorsActivityTest.vipIntent("MLB6").getSerializableExtra("EXTRA_ITEM"));
        PostAQuestionActivity ask = AppHost.launch(PostAQuestionActivity.class, intent);
        EditText text = (EditText) ask.findViewById(R.id.post_a_question_text);

        // Text made only of spaces counts as blank: the field shows an error and no request goes
        // out, which the count of 2 below confirms.
        text.setText("   ");
        ask.findViewById(R.id.make_a_question_replay_button).performClick();
        assertEquals("Write your question", String.valueOf(text.getError()));

        text.setText("Can I see it on Monday?");
        ask.findViewById(R.id.make_a_question_replay_button).performClick();
        // The stub refuses a question on the seller's own item, so the error overlay with its
        // reload button is expected.
        assertTrue("the seller's own item is refused", AppHost.await(() -> ask.findViewById(R.id.error_overlay_reload_button) != null));
        ask.findViewById(R.id.error_overlay_reload_button).performClick();
        // Two /questions requests are expected: the refused send and the retry. The blank attempt
        // added none. The overlay showing again means the retry was refused too.
        assertTrue(AppHost.await(() -> posts(server) == 2 && ask.findViewById(R.id.error_overlay_reload_button) != null));
        assertFalse(ask.isFinishing());
        // Neither refused post left a question in the store.
        assertTrue(server.getStore().questions("MLB6").isEmpty());
    }

    /**
     * Counts every recorded request whose path is exactly /questions, whatever its method or
     * response.
     */
    private static long posts(ApiStubServer server) {
        return server.getRequests().stream().filter(call -> call.path().equals("/questions")).count();
    }
}
