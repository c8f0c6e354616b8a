/*
 * Wraps the two QuestionApi calls in BaseSpiceRequests. Each one reads the current access token
 * when it loads, and each sends to a fixed host that overrides the inherited base URL.
 */
package com.quanerex.api.questions;

import com.quanerex.android.authentication.core.AuthenticationManager;
import com.quanerex.api.BaseSpiceRequest;
import com.quanerex.dto.generic.Question;

public class QuestionRequests {

    public static class PostQuestion extends BaseSpiceRequest<Question, QuestionApi> {

        private Question mQuestion;

        public PostQuestion(Question question) {
            super(Question.class, QuestionApi.class, true);
            mQuestion = question;
        }

        @Override
        protected Question loadData() {
            // Returns the Question the server sends back, which need not be the same object that
            // was posted.
            Question question = getService().postQuestion(mQuestion,
                    AuthenticationManager.getInstance().getAccessToken());
            return question;
        }

        @Override
        public String getBaseURL() {
            return "https://api.example";
        }
    }

    public static class DeleteQuestion extends BaseSpiceRequest<Question, QuestionApi> {

        private Question mQuestion;

        public DeleteQuestion(Question question) {
            super(Question.class, QuestionApi.class, true);
            mQuestion = question;
        }

        @Override
        protected Question loadData() {
            // Only the stored question's id is used; its other fields are ignored. A null question
            // throws a NullPointerException here.
            Question question = getService().deleteQuestion(mQuestion.getId(),
                    AuthenticationManager.getInstance().getAccessToken());
            return question;
        }

        @Override
        public String getBaseURL() {
            return "https://api.example";
        }
    }
}
