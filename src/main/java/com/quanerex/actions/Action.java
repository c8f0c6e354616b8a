/*
 * Base for user actions bound to an activity; subclasses perform their action in send.
 */
package com.quanerex.actions;

import android.app.Activity;

public abstract class Action {

    protected Activity activity;

    public Action(Activity activity) {
        this.activity = activity;
    }

    public abstract void send();

}
