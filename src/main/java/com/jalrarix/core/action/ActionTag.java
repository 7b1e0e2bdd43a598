/*
 * Holds the Intent action name used for the logged-out event.
 */
package com.jalrarix.core.action;

public class ActionTag {
	public static final String INTENT_ACTION_LOGGED_OUT = "com.jalrarix.core.action.LOGGED_OUT";
}
