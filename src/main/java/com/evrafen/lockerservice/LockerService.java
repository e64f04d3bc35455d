/*
 * Checks once a second which app last came to the foreground and starts the LockerLogin lock
 * screen when it is WhatsApp, the lock is enabled and the "isLocked" flag is set. That flag lives
 * in the "LockerService" preferences: a bound client writes it through the IRemote binder, and a
 * move to any app other than WhatsApp or this one sets it back to true. The check runs on the main
 * looper from onCreate until onDestroy.
 */
package com.evrafen.lockerservice;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.evrafen.lockerlogin.IRemote;
import com.evrafen.lockerlogin.LockerLogin;

public class LockerService extends Service {
	private static final String LOCKED_APP = "com.whatsapp";
	private static final long INTERVAL = 1000;

	private Handler handler = new Handler(Looper.getMainLooper());
	private String foregroundApp = "";

	private final Runnable check = new Runnable() {
		@Override
		public void run()
		{
			checkForegroundApp();
			// Reposting after each check keeps the poll going, so the gap between checks is
			// INTERVAL plus the check's own time; removeCallbacks in onDestroy ends the loop.
			handler.postDelayed(this, INTERVAL);
		}
	};

	private final IRemote.Stub binder = new IRemote.Stub() {
		@Override
		public void writeSharePrefrence(boolean value)
		{
			getLockPrefrences().edit().putBoolean("isLocked", value).commit();
		}
	};

	@Override
	public void onCreate()
	{
		super.onCreate();
		handler.postDelayed(check, INTERVAL);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	@Override
	public void onDestroy()
	{
		handler.removeCallbacks(check);
		super.onDestroy();
	}

	private SharedPreferences getLockPrefrences()
	{
		return getSharedPreferences("LockerService", MODE_PRIVATE);
	}

	private void checkForegroundApp()
	{
		String app = getForegroundApp();
		if(LOCKED_APP.equals(app))
		{
			boolean isLockEnable = getSharedPreferences("isLockEnable", MODE_PRIVATE).getBoolean("isLockEnable", true);
			// Both flags read true when unset, and the lock screen is started again on every poll
			// while WhatsApp stays newest and the flag stays true.
			if(isLockEnable && getLockPrefrences().getBoolean("isLocked", true))
			{
				Intent intent = new Intent(this, LockerLogin.class);
				// Required because the start comes from a service context rather than from an
				// activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}
		else if(!getPackageName().equals(app))
		{
			// Skipping this app's own package keeps the flag as it is while the lock screen is in
			// front, so an unlock written through the binder is not undone.
			getLockPrefrences().edit().putBoolean("isLocked", true).commit();
		}
	}

	// The app of the newest move to the foreground in the last seconds, else the one seen before
	private String getForegroundApp()
	{
		UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
		long now = System.currentTimeMillis();
		// The window is 10 × 1000 ms = 10 seconds; events arrive in time order, so the last
		// MOVE_TO_FOREGROUND wins, and with none the stored value, "" at first, is returned.
		UsageEvents events = usageStatsManager.queryEvents(now - 10 * INTERVAL, now);
		UsageEvents.Event event = new UsageEvents.Event();
		while(events != null && events.hasNextEvent())
		{
			events.getNextEvent(event);
			if(event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND)
			{
				foregroundApp = event.getPackageName();
			}
		}
		return foregroundApp;
	}
}
