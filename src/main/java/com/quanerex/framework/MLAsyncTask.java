/*
 * Base for background tasks that call a remote API through a shared client and report back to an
 * activity. Subclasses use the excecuteGet, excecutePost, excecutePut and executeDelete helpers.
 * Each helper catches failures and routes them to onClientError, onServerError or onException,
 * which log, set exceptionOnResponse and show a toast; the helper then returns null instead of
 * throwing. The activity is held weakly and can be swapped: after suspendExecution,
 * executeWhenReady stores a callback instead of posting it, and restartExecution binds the new
 * activity and replays that callback, all under the task's lock.
 */
package com.quanerex.framework;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.quanerex.MainApplication;
import com.quanerex.R;
import com.quanerex.android.oauth.MercadoLibre;
import com.quanerex.android.sdk.MLResponse;
import com.quanerex.android.logging.Log;

import java.lang.ref.WeakReference;

import org.json.JSONObject;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;

/**
 * MyActivity fixes the concrete activity type so the weak reference and restartExecution stay
 * typed. The other three type parameters pass straight through to AsyncTask.
 */
public abstract class MLAsyncTask<Params, Progress, Result, MyActivity extends Activity> extends AsyncTask<Params, Progress, Result> {

    /**
     * Taken from the runtime class, so log lines carry the concrete subclass name rather than
     * MLAsyncTask.
     */
    protected final String TAG = this.getClass().getSimpleName();

    protected final MainApplication application;
    protected final Context applicationContext;
    protected final MercadoLibre mercadoLibre;
    /**
     * Weak, so the task does not keep a finished activity reachable. It is replaced by
     * restartExecution, and any get() may return null.
     */
    protected WeakReference<MyActivity> activityReference;
    /**
     * Set true by any of the three error handlers and never reset here, so one failed call marks
     * the whole task.
     */
    protected Boolean exceptionOnResponse;
    /**
     * False between suspendExecution and restartExecution. While it is false, executeWhenReady
     * stores the callback instead of posting it.
     */
    protected Boolean isReady;
    /**
     * Becomes true once a callback is posted. After that, restartExecution neither calls the hook
     * nor replays a pending callback.
     */
    protected Boolean callbackExecuted;
    /**
     * Holds at most one deferred callback; a later call made while suspended overwrites an earlier
     * one.
     */
    protected Runnable pendingCallback;

    /**
     * Gates only showToast; errors are still logged when it is false.
     */
    protected Boolean showToastOnError;
    
    /**
     * Creates the task bound to the given activity
     * 
     * @param activity containing this AsyncTask
     */
    public MLAsyncTask(MyActivity activity) {
        // Throws ClassCastException if the activity's application is not a MainApplication.
        this.application = (MainApplication) activity.getApplication();
        this.applicationContext = activity.getApplicationContext();
        this.activityReference = new WeakReference<MyActivity>(activity);
        this.mercadoLibre = MercadoLibre.getInstance(applicationContext);
        // The boxed flags are all set here, so later unboxing in conditions never meets null.
        this.exceptionOnResponse = false;
        this.isReady = true;
        this.callbackExecuted = false;
        this.showToastOnError = true;
    }
    
    public void setShowToastOnError(boolean showToastOnError){
    	this.showToastOnError = showToastOnError;
    }

    /**
     * Shows a long toast on the UI thread if toasts on error are enabled and the activity is still running
     * 
     * @param message text to show
     */
    protected void showToast(final String message) {
    	if(showToastOnError) {
	        // Copied into a final local so the runnable keeps this activity even if
	        // restartExecution swaps the reference in the meantime.
	        final Activity activity = activityReference.get();
	        if (isActivityRunning(activity)) {
	            activity.runOnUiThread(new Runnable() {
	
	                public void run() {
	                    // Checked again inside the runnable because the activity may start
	                    // finishing between posting and running on the UI thread.
	                    if (isActivityRunning(activity)) {
	                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	                    }
	                }
	            });
	        }
    	}
    }

    /**
     * Handle fail in the JSON parsing with a user friendly toast
     * 
     * @param response
     *            response that failed to parse
     * 
     * @param e
     *            root exception
     */
    protected void handleParseError(MLResponse response, Exception e) {
        // cancel(false) marks the task cancelled without interrupting the running thread, so
        // AsyncTask calls onCancelled instead of onPostExecute once background work returns.
        cancel(false);
        // The response must be non-null, since its status code and body are read for the log.
        Log.e(TAG, "Json parse exception while parsing response with status: " + response.getStatusCode() + " body: " + response.getBody(), e);
        showToast(applicationContext.getString(R.string.exception_parsing_reponse));
    }

    /**
     * Each shorter overload fills in defaults and delegates down the chain. A params-only call
     * ends as cacheable true, access token true, isMobile false.
     */
    protected MLResponse excecuteGet(String uri, Bundle params) {
        return this.excecuteGet(uri, params, true);
    }

    protected MLResponse excecuteGet(String uri, Bundle params, boolean isCacheable) {
        return this.excecuteGet(uri, params, isCacheable, true);
    }

    protected MLResponse excecuteGet(String uri, boolean isMobile) {
        // Sends null params, cacheable and with the access token. It is the only short form that
        // sets isMobile.
        return this.excecuteGet(uri, null, true, true, isMobile);
    }

    protected MLResponse excecuteGet(String uri, Bundle params, boolean isCacheable, boolean includeAccessToken) {
        return this.excecuteGet(uri, params, isCacheable, includeAccessToken, false);
    }

    protected MLResponse excecuteGet(String uri, Bundle params, boolean isCacheable, boolean includeAccessToken, boolean isMobile) {
        MLResponse mlResponse = null;
        try {
            // mlResponse stays null whenever this call throws, so callers must check the result
            // for null.
            mlResponse = mercadoLibre.get(uri, params, isCacheable, includeAccessToken, isMobile);
        } catch (HttpClientErrorException e) {
            this.onClientError(uri, e);
        } catch (HttpServerErrorException e) {
            this.onServerError(uri, e);
        } catch (Exception e) {
            this.onException(uri, e);
        }
        return mlResponse;
    }

    /**
     * Handles anything other than the two HTTP status exceptions. Subclasses may override this
     * handler and the two below, but the helpers still return null afterwards.
     */
    protected void onException(String uri, Exception e) {
        exceptionOnResponse = true;
        Log.e(TAG, "Unknown error in api call: " + uri, e);
        showToast(applicationContext.getString(R.string.exception_api_call_failure));
    }

    protected void onServerError(String uri, HttpServerErrorException e) {
        exceptionOnResponse = true;
        Log.e(TAG, "Server error in request: " + uri + " status: " + e.getStatusCode() + "\n" + "response: " + e.getResponseBodyAsString(), e);
        showToast(applicationContext.getString(R.string.exception_server_error));
    }

    protected void onClientError(String uri, HttpClientErrorException e) {
        exceptionOnResponse = true;
        Log.e(TAG, "Client error in request: " + uri + " status: " + e.getStatusCode() + "\n" + "response: " + e.getResponseBodyAsString(), e);
        showToast(applicationContext.getString(R.string.exception_client_error));
    }

    private MLResponse excecute(HttpMethod method, String uri, JSONObject object, boolean useAccessToken) {
        MLResponse mlResponse = null;
        try {
        	// Only PUT is tested; every other method value is sent through post.
        	mlResponse = method == HttpMethod.PUT ? mercadoLibre.put(uri, object, useAccessToken) : mercadoLibre.post(uri, object, useAccessToken);
        } catch (HttpClientErrorException e) {
            this.onClientError(uri, e);
        } catch (HttpServerErrorException e) {
            this.onServerError(uri, e);
        } catch (Exception e) {
            this.onException(uri, e);
        }
        return mlResponse;
    }

    protected MLResponse excecutePost(String uri, JSONObject object, boolean useAccessToken) {
        return excecute(HttpMethod.POST, uri, object, useAccessToken);
    }

    protected MLResponse excecutePost(String uri, JSONObject object) {
        return this.excecutePost(uri, object, true);
    }

    /**
     * Calls put directly with the same error handling, so its outcome matches excecutePut with the
     * same arguments.
     */
    protected MLResponse executeRealPut(String uri, JSONObject object, boolean useAccessToken) {
        MLResponse mlResponse = null;
        try {
        	mlResponse = mercadoLibre.put(uri, object, useAccessToken);
        } catch (HttpClientErrorException e) {
            this.onClientError(uri, e);
        } catch (HttpServerErrorException e) {
            this.onServerError(uri, e);
        } catch (Exception e) {
            this.onException(uri, e);
        }
        return mlResponse;
    }

    protected MLResponse excecutePut(String uri, JSONObject object, boolean useAccessToken) {
        return excecute(HttpMethod.PUT, uri, object, useAccessToken);
    }

    protected MLResponse excecutePut(String uri, JSONObject object) {
        // Defaults to sending the access token.
        return excecute(HttpMethod.PUT, uri, object, true);
    }

    /**
     * Takes a Bundle of params like excecuteGet and returns null on failure.
     */
    protected MLResponse executeDelete(String uri, Bundle params, boolean useAccessToken) {
        MLResponse mlResponse = null;
        try {
        	mlResponse = mercadoLibre.delete(uri, params, useAccessToken);
        } catch (HttpClientErrorException e) {
            this.onClientError(uri, e);
        } catch (HttpServerErrorException e) {
            this.onServerError(uri, e);
        } catch (Exception e) {
            this.onException(uri, e);
        }
        return mlResponse;
    }

    protected boolean isActivityRunning(Activity activity) {
        // Null covers an activity the weak reference has already lost.
        return (activity != null && !activity.isFinishing());
    }

    /**
     * Synchronized with executeWhenReady and restartExecution, so no callback is posted halfway
     * through a suspend.
     */
    public synchronized void suspendExecution() {
        isReady = false;
    }

    public synchronized void restartExecution(MyActivity activity) {
        // Must be replaced before the replay, because executeWhenReady reads this reference to
        // pick the activity to post on.
        this.activityReference = new WeakReference<MyActivity>(activity);

        isReady = true;

        if (!callbackExecuted) {

            onExecutionRestarted();

            if (pendingCallback != null) {
                // executeWhenReady now sees isReady true, and the re-entrant lock lets this
                // synchronized call proceed. If the new activity is null, the callback is dropped,
                // since the field is cleared right after.
                executeWhenReady(pendingCallback);
                pendingCallback = null;
            }
        }
    }

    /**
     * Posts cb to the current activity's UI thread, or stores it while suspended. For example,
     * after suspend, executeWhenReady(r) stores r; then restartExecution(a) posts r on a and sets
     * callbackExecuted. When the task is ready but the activity is gone or cb is null, nothing is
     * posted or stored and callbackExecuted stays false.
     */
    public synchronized void executeWhenReady(Runnable cb) {
        if (isReady) {
            MyActivity activity = activityReference.get();

            if (activity != null && cb != null) {
                activity.runOnUiThread(cb);

                callbackExecuted = true;
            }
        } else {
            pendingCallback = cb;
        }
    }

    /**
     * Hook called from restartExecution while the task's lock is held, before the pending callback
     * is replayed. It is not called once a callback has run.
     */
    public void onExecutionRestarted() {
        // Override me
    }
}
