/*
 * Settings screen: each time it is created it starts LockerService, shows and stores the lock
 * switch in the "isLockEnable" preferences that the service reads, and hands over to the question
 * screen.
 */
package com.evrafen.lockerlogin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.evrafen.lockerservice.LockerService;
import com.evrafen.lockwhatsapp.R;

public class ActivitySettings extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		// Android keeps one instance of a service, so opening settings again only sends the
		// running service another start request.
		startService(new Intent(this, LockerService.class));

		final SharedPreferences preferences = getSharedPreferences("isLockEnable", MODE_PRIVATE);
		CheckBox checkBox = findViewById(R.id.checkBoxLock);
		// The default of true when nothing is stored matches the default LockerService reads, so
		// the lock is on until the box is cleared.
		checkBox.setChecked(preferences.getBoolean("isLockEnable", true));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				preferences.edit().putBoolean("isLockEnable", isChecked).commit();
			}
		});

		findViewById(R.id.buttonQuestion).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivitySettings.this, ActivityQuestion.class));
				// Finishing takes settings off the back stack; SettingsTest shows the question
				// screen starting settings anew on save or back.
				finish();
			}
		});
	}
}
