/*
 * Runs LockerService and the LockerLogin lock screen together: foreground events go into the
 * shadow UsageStatsManager, the main looper is moved on one second so the service's poll runs, and
 * any activity it started is read back. setUp stores PIN 1234 and enables the lock before the
 * service is created, so the first poll already sees both. The lock screen is built from the very
 * intent the service started, and its bindService is answered with the real service binder, or
 * with null to leave the binding pending.
 */
package com.evrafen.lockerlogin;

import static com.evrafen.lockerlogin.App.app;
import static com.evrafen.lockerlogin.App.press;
import static com.evrafen.lockerlogin.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evrafen.lockerservice.LockerService;
import com.evrafen.lockerservice.Utility;
import com.evrafen.lockwhatsapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LockerTest {
	private LockerService service;
	/**
	 * Starts 5 s in the past and grows by 1 ms per injected event, so each event falls inside the
	 * service's 10-second query window and is later than the one before, making it the newest.
	 */
	private long eventTime = System.currentTimeMillis() - 5000;

	@Before
	public void setUp()
	{
		Utility.savepass(app(), "1234");
		enableLock(true);
		service = Robolectric.setupService(LockerService.class);
	}

	private void enableLock(boolean enable)
	{
		app().getSharedPreferences("isLockEnable", Context.MODE_PRIVATE).edit().putBoolean("isLockEnable", enable).commit();
	}

	/** The app comes to the foreground, and the service takes its next look a second later. */
	private Intent foreground(String packageName)
	{
		UsageStatsManager usageStats = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
		shadowOf(usageStats).addEvent(packageName, ++eventTime, UsageEvents.Event.MOVE_TO_FOREGROUND);
		// The service posted its check one INTERVAL after creation and reposts after each run, so
		// each second of idling runs exactly one poll.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// null here means the poll started nothing, which the tests read as "not locked".
		return shadowOf(app()).getNextStartedActivity();
	}

	/** The lock screen that the service started, bound to the real service as Android would. */
	private ActivityController<LockerLogin> lockScreen()
	{
		return lockScreen(service.onBind(null));
	}

	/** The lock screen, handed this binder when it binds; null stands for a binding that has not completed yet. */
	private ActivityController<LockerLogin> lockScreen(IBinder binder)
	{
		Intent started = foreground("com.whatsapp");
		assertEquals(LockerLogin.class.getName(), started.getComponent().getClassName());
		Intent bind = new Intent(app(), LockerService.class);
		// Ties the bind intent to this binder, so the lock screen's bindService receives it; null
		// keeps the connection from completing.
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app(), LockerService.class), binder);
		ActivityController<LockerLogin> controller = Robolectric.buildActivity(LockerLogin.class, started).setup();
		// Lets the queued connection callback reach the lock screen before the test acts.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private void unlock(LockerLogin lock)
	{
		// Puts this app in front, as it is while the lock screen shows, so the following polls
		// neither relock nor reset isLocked.
		foreground(app().getPackageName());
		press(lock, "1234K");
		assertTrue(lock.isFinishing());
	}

	@Test
	public void whatsAppInTheForegroundStartsTheLockScreenWhenEnabled()
	{
		// Another app is not locked; this poll also sets isLocked back to true.
		assertNull(foreground("com.android.chrome"));
		enableLock(false);
		// With the switch off, WhatsApp passes even though isLocked is true.
		assertNull(foreground("com.whatsapp"));
		enableLock(true);
		Intent started = foreground("com.whatsapp");
		assertEquals(LockerLogin.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void theRightPinUnlocksWhatsAppAndAWrongOneIsRefused()
	{
		// The binding is left pending, so the PIN checks run before the lock screen holds a
		// binder.
		LockerLogin lock = lockScreen(null).get();
		assertEquals("Enter your PIN", text(lock, R.id.textViewentrpin));
		press(lock, "9999K");
		assertEquals("Incorrect PIN", ShadowToast.getTextOfLatestToast());
		// A wrong PIN gives a toast and clears the entry field.
		assertEquals("", text(lock, R.id.editText1));

		press(lock, "1234K");	// the binding completes only after the right PIN
		// Completing the connection only after the right PIN checks that the lock screen still
		// clears isLocked once the binder arrives; the null assertion on WhatsApp below depends on
		// it.
		shadowOf(app()).getBoundServiceConnections().get(0).onServiceConnected(null, service.onBind(null));
		assertTrue(lock.isFinishing());
		assertNull(foreground("com.whatsapp"));
		// Five more polls with WhatsApp still newest start nothing, so the cleared flag holds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void leavingWhatsAppLocksItAgain()
	{
		unlock(lockScreen().get());
		// Right after unlocking, WhatsApp stays open, since isLocked is false.
		assertNull(foreground("com.whatsapp"));
		// Moving to the launcher sets isLocked to true again, so the next return to WhatsApp
		// starts the lock screen.
		assertNull(foreground("com.android.launcher"));
		assertEquals(LockerLogin.class.getName(), foreground("com.whatsapp").getComponent().getClassName());
	}

	@Test
	public void forgotPinOnTheLockScreenShowsThePin()
	{
		// The question screen keeps the answer in the default preferences under "Avswer", as
		// SettingsTest shows.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("Avswer", "Beetle").commit();
		LockerLogin lock = lockScreen().get();
		lock.findViewById(R.id.textViewfrgpass).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText1)).setText("Beetle");
		dialog.findViewById(R.id.button1).performClick();
		assertEquals("Your PIN: 1234", ((TextView) dialog.findViewById(R.id.textViewans)).getText().toString());
	}

	@Test
	public void backGoesHomeAndStoppingUnbinds()
	{
		ActivityController<LockerLogin> controller = lockScreen();
		// Back on the lock screen starts the home screen instead of returning to WhatsApp.
		controller.get().onBackPressed();
		Intent home = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

		controller.pause().stop();
		// Exactly one connection is unbound once the lock screen stops.
		assertEquals(1, shadowOf(app()).getUnboundServiceConnections().size());
	}
}
