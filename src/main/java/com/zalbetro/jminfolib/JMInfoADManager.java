/*
 * Keeps the last Activity given to setActivity in a static field.
 */
package com.zalbetro.jminfolib;

import android.app.Activity;

public class JMInfoADManager {
	public static void setActivity(Activity activity) {
		activity_ = activity;
	}

	private static Activity activity_ = null;
}
