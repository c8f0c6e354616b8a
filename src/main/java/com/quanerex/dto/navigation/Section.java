/*
 * Describes one navigation entry: its name and resource ids, the flow class it opens and related
 * flow classes, login and platform flags, an optional method name with parameter types and values,
 * and launch extras. isCurrentFlow is its only logic, matching a caller class against the flow
 * and, on request, the related classes; every other member stores or returns a field as given.
 */
package com.quanerex.dto.navigation;

import java.io.Serializable;
import java.util.ArrayList;

public class Section implements Serializable {

	private String name;
	private String resourceId;
	private String drawableResourceId;
	/**
	 * requireLogin, needsLogin and needsLoggedOut are separate flags with their own accessors;
	 * setting one leaves the others unchanged.
	 */
	private boolean requireLogin = false;
	private Class<?> flow;
	private ArrayList<Class<?>> flowClasses;
	private boolean needsLogin = false;
	private boolean needsLoggedOut = false;

	/**
	 * Defaults to true, unlike the other flags, which start false.
	 */
	private boolean showMarkerShape = true;

	private boolean requireGooglePlay = false;

	// Possibility to call a method
	private String methodName;
	/**
	 * Parameter types and argument values sit in two arrays that are set independently; nothing
	 * here checks that their lengths agree.
	 */
	private Class<?> methodClasses[];
	private Object[] methodValues;
	
	private IntentExtra intentExtras[];

	public IntentExtra[] getIntentExtras() {
		return intentExtras;
	}

	public void setIntentExtras(IntentExtra[] intentValues) {
		this.intentExtras = intentValues;
	}

	public boolean isNeedsLogin() {
		return needsLogin;
	}

	public void setNeedsLogin(boolean needsLogin) {
		this.needsLogin = needsLogin;
	}

	public boolean isNeedsLoggedOut() {
		return needsLoggedOut;
	}

	public void setNeedsLoggedOut(boolean needsLoggedOut) {
		this.needsLoggedOut = needsLoggedOut;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public Class<?>[] getMethodClasses() {
		return methodClasses;
	}

	public void setMethodClasses(Class<?>[] methodClasses) {
		this.methodClasses = methodClasses;
	}

	public Object[] getMethodValues() {
		return methodValues;
	}

	public void setMethodValues(Object[] methodValues) {
		this.methodValues = methodValues;
	}

	public boolean isShowMarkerShape() {
		return showMarkerShape;
	}

	public void setShowMarkerShape(boolean showMarkerShape) {
		this.showMarkerShape = showMarkerShape;
	}

	public ArrayList<Class<?>> getFlowClasses() {
		return flowClasses;
	}

	public void setFlowClasses(ArrayList<Class<?>> flowClasses) {
		this.flowClasses = flowClasses;
	}

	public boolean isRequireGooglePlay() {
		return requireGooglePlay;
	}

	public void setRequireGooglePlay(boolean requireGooglePlay) {
		this.requireGooglePlay = requireGooglePlay;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Class<?> getFlow() {
		return flow;
	}

	public void setFlow(Class<?> flow) {
		this.flow = flow;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getDrawableResourceId() {
		return drawableResourceId;
	}

	public void setDrawableResourceId(String drawableResourceId) {
		this.drawableResourceId = drawableResourceId;
	}

	public boolean isRequireLogin() {
		return requireLogin;
	}

	public void setRequireLogin(boolean requireLogin) {
		this.requireLogin = requireLogin;
	}
	
	/**
	 * Returns true when callerClass equals the main flow. Only when that fails and checkInner is
	 * set does it scan flowClasses. For example, with flow A and flowClasses [B, C], caller B
	 * gives false when checkInner is false and true when it is true. A null flow or a null list
	 * just skips that check.
	 */
	public boolean isCurrentFlow(Class callerClass, boolean checkInner) {

		if (getFlow() != null && getFlow().equals(callerClass)) {
			return true;
		} else if (checkInner && getFlowClasses() != null) {
			for (Class<?> c : getFlowClasses()) {
				if (c.equals(callerClass)) {
					return true;
				}
			}
		}
		return false;
	}

}
