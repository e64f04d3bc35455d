/*
 * Shared Robolectric helpers: launch resolves the app's launcher intent, asserts it names
 * MainActivity and builds that activity; idle drains the main looper so posted work runs; press
 * turns a key string into clicks on the keypad grid's children by view id. createPin runs the
 * whole first-start flow once.
 */
package com.evrafen.lockerlogin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.evrafen.lockwhatsapp.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher does and presses the keypad's real keys. */
class App {
	static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	static MainActivity launch()
	{
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// setup drives the activity through create, start and resume, so its views and keypad
		// exist when the test presses keys.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first start with PIN 1234, which opens settings. */
	static void createPin()
	{
		MainActivity activity = launch();
		press(activity, "1234K1234K");
		// Takes the queued settings intent off the queue, so a later getNextStartedActivity in the
		// caller sees only starts made after this.
		shadowOf(activity).getNextStartedActivity();
	}

	/** Keys: digits, D for DEL (id 9), K for OK (id 11); digit d is id d-1, 0 is id 10. */
	static void press(Activity activity, String keys)
	{
		GridView grid = (GridView) activity.findViewById(R.id.gridView1);
		for (char key : keys.toCharArray())
		{
			// For example '5' gives '5' - '1' = 4 and 'K' gives 11.
			int id = key == 'D' ? 9 : key == 'K' ? 11 : key == '0' ? 10 : key - '1';
			grid.findViewById(id).performClick();
		}
	}

	static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
