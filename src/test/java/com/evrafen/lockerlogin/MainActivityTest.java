/*
 * Checks MainActivity's PIN flow from launch. The first start shows "Create a PIN", stores the
 * lock and first_time flags, needs the same 4-to-7-digit PIN entered twice, then saves it both
 * through Utility and in AdminPass and opens settings; later starts ask for that PIN. The other
 * tests cover keypad editing, the forgot-PIN dialog, the usage-access prompt, the ad view and the
 * app label.
 */
package com.evrafen.lockerlogin;

import static com.evrafen.lockerlogin.App.app;
import static com.evrafen.lockerlogin.App.createPin;
import static com.evrafen.lockerlogin.App.idle;
import static com.evrafen.lockerlogin.App.launch;
import static com.evrafen.lockerlogin.App.press;
import static com.evrafen.lockerlogin.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrafen.lockerservice.Utility;
import com.evrafen.lockwhatsapp.R;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void firstStartCreatesThePinAndOpensSettings()
	{
		MainActivity activity = launch();
		assertEquals("Create a PIN", text(activity, R.id.textViewentrpin));
		// Read with false as the default, so only a value that launch actually stored passes.
		assertTrue(app().getSharedPreferences("isLockEnable", Context.MODE_PRIVATE).getBoolean("isLockEnable", false));
		assertTrue(app().getSharedPreferences("first_time", Context.MODE_PRIVATE).getBoolean("First", false));

		press(activity, "1234K");
		assertEquals("Confirm your PIN", text(activity, R.id.textViewentrpin));
		press(activity, "1234K");

		assertEquals("1234", Utility.getpass(app()));
		// The first PIN goes into the row with PID 1.
		Cursor cursor = new DBHandler(app()).getReadableDatabase().rawQuery("SELECT Pass FROM AdminPass WHERE PID = ?", new String[] {"1"});
		assertTrue(cursor.moveToFirst());
		assertEquals("1234", cursor.getString(0));
		cursor.close();
		assertEquals(ActivitySettings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The PIN screen finishes itself, so back from settings does not return to it.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void creatingRejectsAWrongConfirmationAndALengthOutside4To7()
	{
		MainActivity activity = launch();
		// The first 1234 is taken as the new PIN and 1235 fails to confirm it, so the flow goes
		// back to the create step.
		press(activity, "1234K1235K");
		assertEquals("PIN does not match", ShadowToast.getTextOfLatestToast());
		assertEquals("Create a PIN", text(activity, R.id.textViewentrpin));

		// Three digits is below the minimum of 4, so the length toast shows and the field is
		// cleared.
		press(activity, "123K");
		assertEquals("The PIN takes 4 to 7 digits", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(activity, R.id.editText1));
		// Neither attempt saved anything, and no screen was started.
		assertEquals("", Utility.getpass(app()));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void laterStartsAskForThePin()
	{
		createPin();
		MainActivity activity = launch();
		assertEquals("Enter your PIN", text(activity, R.id.textViewentrpin));

		press(activity, "9999K");
		// A wrong stored-PIN entry shows the same text as a failed confirmation.
		assertEquals("PIN does not match", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(activity, R.id.editText1));
		assertNull(shadowOf(activity).getNextStartedActivity());

		press(activity, "1234K");
		assertEquals(ActivitySettings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void keypadAppendsDigitsAndDeletes()
	{
		MainActivity activity = launch();
		// Ten digits are accepted: the 4-to-7 limit is checked only on OK, not as keys are typed.
		press(activity, "1234567890");
		assertEquals("1234567890", text(activity, R.id.editText1));
		press(activity, "D");
		assertEquals("123456789", text(activity, R.id.editText1));
		press(activity, "DDDDDDDDD");
		assertEquals("", text(activity, R.id.editText1));
		// DEL on an empty field shows a toast instead of deleting.
		press(activity, "D");
		assertEquals("Please enter your PIN", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void forgotPinShowsThePinForTheRightAnswer()
	{
		MainActivity activity = launch();
		activity.findViewById(R.id.textViewfrgpass).performClick();
		// With no answer stored, forgot-PIN shows a toast rather than a dialog.
		assertEquals("Please set the security question first", ShadowToast.getTextOfLatestToast());

		createPin();
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("Avswer", "Rex the dog").commit();
		activity = launch();
		activity.findViewById(R.id.textViewfrgpass).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		EditText answer = (EditText) dialog.findViewById(R.id.editText1);
		TextView shown = (TextView) dialog.findViewById(R.id.textViewans);

		// A partial answer is refused.
		answer.setText("Rex");
		dialog.findViewById(R.id.button1).performClick();
		assertEquals("Wrong answer", shown.getText().toString());

		// The trailing space does not stop the match, so the typed answer is trimmed before it is
		// compared.
		answer.setText("Rex the dog ");
		dialog.findViewById(R.id.button1).performClick();
		assertEquals("Your PIN: 1234", shown.getText().toString());

		// button2 closes the dialog.
		dialog.findViewById(R.id.button2).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void withoutUsageAccessTheInfoDialogOffersSettingsOrClosing()
	{
		launch();
		// With the default app-op mode, launch shows no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		AppOpsManager appOps = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
		// Refusing the usage-stats op for this app's uid makes the next launch show the "Info"
		// dialog.
		shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app().getApplicationInfo().uid, app().getPackageName(), AppOpsManager.MODE_IGNORED);
		MainActivity activity = launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Info", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button opens usage-access settings for a result.
		assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

		activity = launch();
		// The negative button finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void mainScreenHoldsTheAdStandIn()
	{
		LinearLayout layout = (LinearLayout) launch().findViewById(R.id.linearLayout);
		// The banner is the first child of linearLayout.
		assertTrue(layout.getChildAt(0) instanceof AdView);
	}

	@Test
	public void applicationNameIsTheLabel()
	{
		// The label resource is "Security".
		assertEquals("Security", MainActivity.getApplicationName(app()));
	}
}
