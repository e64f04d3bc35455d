/*
 * Keeps a single PIN string in the "Utility" preferences under key "pass"; getpass gives an empty
 * string until savepass has run.
 */
package com.evrafen.lockerservice;

import android.content.Context;

public class Utility {
	private static final String PREFS = "Utility";
	private static final String PASS = "pass";

	public static void savepass(Context context, String pass)
	{
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(PASS, pass).commit();
	}

	public static String getpass(Context context)
	{
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PASS, "");
	}
}
