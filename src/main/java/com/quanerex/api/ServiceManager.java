/*
 * Exposes one process-wide ServiceManager that forwards every call unchanged to a single static
 * ConcreteServiceManager, so all callers share whatever registrations that delegate keeps. Callers
 * reach it through getInstance. The wrapper stores nothing of its own, and each overridden method
 * returns exactly what the delegate returns.
 */
package com.quanerex.api;

import com.loopj.android.http.RequestParams;

public class ServiceManager extends AbstractServiceManager{
	
	/**
	 * Created eagerly when the class loads, so getInstance never returns null and needs no lock.
	 */
	private static final ServiceManager mSharedInstance=new ServiceManager();
	/**
	 * Static delegate that receives every call; any state about owners, callbacks or pending calls
	 * lives there, not in this wrapper.
	 */
	private static final ConcreteServiceManager mDecoratedManager=new ConcreteServiceManager();
	
	public static ServiceManager getInstance(){
		return mSharedInstance;
	}
	
	@Override
	public boolean isServiceCallPendingForClass(Object owner, Class<?> clazz) {
		return mDecoratedManager.isServiceCallPendingForClass(owner, clazz);
	}

	@Override
	public void register(Object owner, AbstractServiceCallback callback) {
		mDecoratedManager.register(owner, callback);
	}

	/**
	 * The hash is passed through untouched; what it identifies is decided by the delegate.
	 */
	@Override
	public void replace(int hash, Object owner) {
		mDecoratedManager.replace(hash, owner);
	}
	
	@Override
	public boolean remove(Object owner){
		return mDecoratedManager.remove(owner);
	}
	
	@Override
	public boolean remove(Object owner, AbstractServiceCallback callback){
		return mDecoratedManager.remove(owner, callback);
	}

	@Override
	public void get(String url, RequestParams requestParams,
			Object requestOwner, final AbstractServiceCallback serviceCallback,
			boolean isAuthenticated) {
		mDecoratedManager.get(url, requestParams, requestOwner, serviceCallback, isAuthenticated);
	}

	@Override
	public void post(String url, RequestParams requestParams,
			Object requestOwner, final AbstractServiceCallback serviceCallback,
			boolean isAuthenticated) {
		mDecoratedManager.post(url, requestParams, requestOwner, serviceCallback, isAuthenticated);
	}

	@Override
	public void post(String url, String bodyAsJson, Object requestOwner,
			AbstractServiceCallback serviceCallback, boolean isAuthenticated) {
		mDecoratedManager.post(url, bodyAsJson, requestOwner, serviceCallback, isAuthenticated);
	}

	/**
	 * Unlike the other delete overload, this one takes a caller-supplied MLAPIClient instead of an
	 * owner and callback, and forwards it as given.
	 */
	@Override
	public void delete(String url, MLAPIClient requestClient, boolean isAuthenticated){
		mDecoratedManager.delete(url, requestClient, isAuthenticated);
	}
	
	@Override
	public void delete(String url, Object requestOwner, final AbstractServiceCallback serviceCallback, boolean isAuthenticated) {
		mDecoratedManager.delete(url, requestOwner, serviceCallback, isAuthenticated);
	}

	@Override
	public void put(String url, RequestParams requestParams, Object requestOwner, final AbstractServiceCallback serviceCallback, boolean isAuthenticated) {
		mDecoratedManager.put(url, requestParams, requestOwner, serviceCallback, isAuthenticated);
	}

	@Override
	public void put(String url, String bodyAsJson, Object requestOwner,
					AbstractServiceCallback serviceCallback, boolean isAuthenticated) {
		mDecoratedManager.put(url, bodyAsJson, requestOwner, serviceCallback, isAuthenticated);
	}
}
