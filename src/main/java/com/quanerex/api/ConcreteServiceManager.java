/*
 * Tracks pending HTTP calls per caller and routes each call's response events back to its
 * callback. Each request method registers the caller and callback through the ServiceManager
 * singleton, then starts the call on the callback's MLAPIClient with a new
 * MLAsyncTaskHttpResponseHandler. The handler finds the caller by scanning for its callback, and
 * on success or failure removes the pair before notifying the callback. Removing a caller cancels
 * the client of each of its callbacks and drops their handlers. Both maps are static, so every
 * instance shares them.
 */
package com.quanerex.api;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quanerex.android.logging.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;

public class ConcreteServiceManager extends AbstractServiceManager {

  /**
   * Keyed by caller; one caller may have several concurrent callbacks, each of which is found
   * again only through this map.
   */
  private static ConcurrentHashMap<Object, HashSet<AbstractServiceCallback>> mCallbackCache = new ConcurrentHashMap<Object, HashSet<AbstractServiceCallback>>();

  /**
   * loopj 1.4.4 reaches a response handler only through a weak reference, so each handler is kept
   * here while its call is registered; otherwise it may be collected and its events lost.
   */
  private static ConcurrentHashMap<AbstractServiceCallback, AsyncHttpResponseHandler> mHandlers = new ConcurrentHashMap<AbstractServiceCallback, AsyncHttpResponseHandler>();

  private static ConcurrentHashMap<Object, HashSet<AbstractServiceCallback>> getCallbackCache() {
    return mCallbackCache;
  }

  @Override
  public boolean isServiceCallPendingForClass(Object key, Class<?> serviceClass) {
    HashSet<AbstractServiceCallback> callbacks = mCallbackCache.get(key);
    if (callbacks != null) {
      Iterator<AbstractServiceCallback> iterator = callbacks.iterator();
      while (iterator.hasNext()) {
        AbstractServiceCallback callback = iterator.next();
        BaseService service = callback.getService();
        if (serviceClass.equals(service.getClass())) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public void register(Object caller, AbstractServiceCallback callback) {
    HashSet<AbstractServiceCallback> callbacks = mCallbackCache.get(caller);

		if (callbacks == null) {
			callbacks = new HashSet<AbstractServiceCallback>();
		}

		callbacks.add(callback);
		mCallbackCache.put(caller, callbacks);
	}


  @Override
  public void replace(int oldCallerHashCode, Object newCaller) {

    boolean replaced = false;
    Set<Object> callers = mCallbackCache.keySet();
    Log.d("ServiceManager", "New hashCode " + newCaller.hashCode());

    for (Object caller : callers) {
      if (oldCallerHashCode == caller.hashCode()) {
        Log.d("ServiceManager", "Replaced old hashCode " + oldCallerHashCode);
        mCallbackCache.put(newCaller, mCallbackCache.get(caller));
        mCallbackCache.remove(caller);
        replaced = true;
        // No break: every caller matching the old hash code is replaced.
      }
    }

    if (!replaced) {
      Log.d("ServiceManager", "Caller hashCode (" + oldCallerHashCode + ") not found in callbacks array");
    }
  }

  @Override
  public boolean remove(Object caller) {
    boolean removed;

    HashSet<AbstractServiceCallback> currentCallbacks = mCallbackCache.get(caller);
    if (currentCallbacks != null) {
      for (AbstractServiceCallback callback : currentCallbacks) {
        MLAPIClient client = callback.getClient();
        client.cancel();
        mHandlers.remove(callback);
      }
      Log.d("ServiceManager", "Removed hashCode " + caller.hashCode() + " on remove(Object caller)");
      mCallbackCache.remove(caller);
      removed = true;
    } else {
      removed = false;
    }
    return removed;

  }

  @Override
  public boolean remove(Object caller, AbstractServiceCallback callback) {

    MLAPIClient client = callback.getClient();
    client.cancel();
    mHandlers.remove(callback);

    HashSet<AbstractServiceCallback> currentCallbacks = mCallbackCache.get(caller);
    boolean isEmpty = false;
    if (currentCallbacks != null) {
      currentCallbacks.remove(callback);
      isEmpty = currentCallbacks.size() == 0;
      if (isEmpty) {
        Log.d("ServiceManager", "Removed hashCode " + caller.hashCode() + " on remove(Object caller, AbstractServiceCallback callback)");
        mCallbackCache.remove(caller);
      }
    }
    return isEmpty;
  }

  @Override
  public void get(String uri, RequestParams params, Object caller, AbstractServiceCallback callback, boolean isAuthenticated) {
    MLAPIClient client = callback.getClient();
    // Registered before the call starts, so the handler's onStart lookup can already find the
    // caller.
    ServiceManager.getInstance().register(caller, callback);
    client.get(uri, params, new MLAsyncTaskHttpResponseHandler(callback), isAuthenticated);
  }

  @Override
  public void post(String uri, RequestParams params, Object caller, AbstractServiceCallback callback, boolean isAuthenticated) {
    MLAPIClient client = callback.getClient();
    ServiceManager.getInstance().register(caller, callback);
    client.post(uri, params, new MLAsyncTaskHttpResponseHandler(callback), isAuthenticated);
  }

  @Override
  public void post(String requestUrl, String bodyAsJSON, Object caller, AbstractServiceCallback callback, boolean isAuthenticated) {
    MLAPIClient client = callback.getClient();
    ServiceManager.getInstance().register(caller, callback);
    client.post(requestUrl, bodyAsJSON, new MLAsyncTaskHttpResponseHandler(callback), isAuthenticated);
  }

  @Override
  public void delete(String uri, MLAPIClient client, boolean isAuthenticated) {
    // Not registered and given no handler, so this call cannot be cancelled through remove and
    // reports no result.
    client.delete(uri, null, isAuthenticated);
  }

  @Override
  public void delete(String requestUrl, Object caller, AbstractServiceCallback callback, boolean isAuthenticated) {
    MLAPIClient client = callback.getClient();
    ServiceManager.getInstance().register(caller, callback);
    client.delete(requestUrl, new MLAsyncTaskHttpResponseHandler(callback), isAuthenticated);
  }

  @Override
  public void put(String uri, RequestParams params, Object caller, AbstractServiceCallback callback, boolean isAuthenticated) {
    MLAPIClient client = callback.getClient();
    ServiceManager.getInstance().register(caller, callback);
    client.put(uri, params, new MLAsyncTaskHttpResponseHandler(callback), isAuthenticated);
  }

  @Override
  public void put(String uri, String body, Object caller, AbstractServiceCallback callback, boolean isAuthenticated) {
    MLAPIClient client = callback.getClient();
    ServiceManager.getInstance().register(caller, callback);
    client.put(uri, body, new MLAsyncTaskHttpResponseHandler(callback), isAuthenticated);
  }

  /**
   * Adapts the HTTP library's response events to an AbstractServiceCallback and its caller; the
   * constructor stores it in mHandlers until the call is removed.
   */
  private static class MLAsyncTaskHttpResponseHandler extends AsyncHttpResponseHandler {

    private AbstractServiceCallback callback;

    /**
     * The caller of a call that succeeded or failed; the call is removed by then, so onFinish
     * would find no caller by lookup.
     */
    private Object finishedCaller;

    /**
     * Linear scan over every registered caller and its callbacks; returns null when the callback
     * is not registered, for example after its caller was removed, and then the event is ignored.
     */
    private Object getCaller(AbstractServiceCallback callback) {
      Set<Object> keys = mCallbackCache.keySet();
      for (Object caller : keys) {
        HashSet<AbstractServiceCallback> calls = mCallbackCache.get(caller);
        for (AbstractServiceCallback call : calls) {
          if (call.equals(callback)) {
            return caller;
          }
        }
      }
      return null;
    }

    public MLAsyncTaskHttpResponseHandler(AbstractServiceCallback callback) {
      this.callback = callback;
      mHandlers.put(callback, this);
    }

    @Override
    public void onStart() {
      Object caller = getCaller(callback);
      if (caller != null) {
        callback.onStart(caller);
      }
    }

    @Override
    public void onFinish() {
      // After success or failure the pair is already removed, so the saved caller is used instead
      // of a lookup.
      Object caller = finishedCaller != null ? finishedCaller : getCaller(callback);
      if (caller != null) {
        callback.onFinish(caller);
      }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
      Object caller = getCaller(callback);
      if (caller != null) {
        // Removed before the callback runs, so the callback no longer sees this call as pending.
        // Only onFinish still reaches the caller afterwards.
        finishedCaller = caller;
        ServiceManager.getInstance().remove(caller, callback);
        callback.onSuccess(caller, response, headers);
      }
    }

    @Override
    public void onFailure(Throwable error, String response) {
      // Same order as onSuccess: remember the caller, remove the pair, then notify.
      Object caller = getCaller(callback);
      if (caller != null) {
        finishedCaller = caller;
        ServiceManager.getInstance().remove(caller, callback);
        callback.onFailure(caller, error, response);
      }
    }

  }

}
