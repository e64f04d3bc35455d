/*
 * Reaches each screen as a user would: a first-start PIN of 1234 opens settings, its question
 * button opens ActivityQuestion, and follow builds every next activity from the intent the
 * previous one started. The tests cover the lock switch and the service start, the question
 * screen's clear, length check and save, back navigation, and that a saved answer is the one the
 * forgot-PIN dialog on MainActivity accepts.
 */
package com.evrafen.lockerlogin;

import static com.evrafen.lockerlogin.App.app;
import static com.evrafen.lockerlogin.App.launch;
import static com.evrafen.lockerlogin.App.press;
import static com.evrafen.lockerlogin.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evrafen.lockerservice.LockerService;
import com.evrafen.lockwhatsapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The default preferences, where the question screen keeps its "Question" and "Avswer" keys.
	 */
	private final SharedPreferences answers = PreferenceManager.getDefaultSharedPreferences(app());

	/** Follows the intent that the activity started, as Android would. */
	private <T extends Activity> T follow(Activity from, Class<T> type)
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup brings the new activity to the resumed state, so its views can be clicked.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The settings screen, as it opens after the first PIN is made. */
	private ActivitySettings openSettings()
	{
		MainActivity main = launch();
		press(main, "1234K1234K");
		return follow(main, ActivitySettings.class);
	}

	private ActivityQuestion openQuestion()
	{
		ActivitySettings settings = openSettings();
		settings.findViewById(R.id.buttonQuestion).performClick();
		return follow(settings, ActivityQuestion.class);
	}

	@Test
	public void settingsShowsAndStoresTheLockAndStartsTheService()
	{
		ActivitySettings settings = openSettings();
		// The service start is recorded on the settings activity itself.
		assertEquals(LockerService.class.getName(), shadowOf(settings).getNextStartedService().getComponent().getClassName());

		CheckBox lock = (CheckBox) settings.findViewById(R.id.checkBoxLock);
		// Ticked because the first start stored true.
		assertTrue(lock.isChecked());
		lock.performClick();
		// The click fires the listener, which commits false; reading with true as the default
		// proves that false was stored.
		assertFalse(app().getSharedPreferences("isLockEnable", Context.MODE_PRIVATE).getBoolean("isLockEnable", true));
	}

	@Test
	public void questionButtonOpensTheQuestionScreen()
	{
		assertEquals(ActivityQuestion.class, openQuestion().getClass());
	}

	@Test
	public void questionScreenShowsClearsAndSavesOnlyFourOrMoreCharacters()
	{
		answers.edit().putString("Question", "Pet name?").putString("Avswer", "Rex the dog").commit();
		ActivityQuestion question = openQuestion();
		// Values already stored are loaded into the two fields when the screen opens.
		assertEquals("Pet name?", text(question, R.id.editText_new_pass));
		assertEquals("Rex the dog", text(question, R.id.editText_cnrmpass));

		question.findViewById(R.id.button_clear).performClick();
		assertEquals("", text(question, R.id.editText_new_pass));
		assertEquals("", text(question, R.id.editText_cnrmpass));

		((EditText) question.findViewById(R.id.editText_new_pass)).setText("First car?");
		((EditText) question.findViewById(R.id.editText_cnrmpass)).setText("VW");
		// "VW" has 2 characters, fewer than 4, so nothing is saved and no screen is started.
		question.findViewById(R.id.button_updte).performClick();
		assertEquals("Minimum 4 characters allowed.", ShadowToast.getTextOfLatestToast());
		assertEquals("Rex the dog", answers.getString("Avswer", ""));
		assertNull(shadowOf(question).getNextStartedActivity());

		((EditText) question.findViewById(R.id.editText_cnrmpass)).setText("Beetle ");
		question.findViewById(R.id.button_updte).performClick();
		assertEquals("Saved successfully", ShadowToast.getTextOfLatestToast());
		assertEquals("First car?", answers.getString("Question", ""));
		assertEquals("Beetle", answers.getString("Avswer", ""));
		// A successful save starts settings again and finishes the question screen.
		follow(question, ActivitySettings.class);
		assertTrue(question.isFinishing());
	}

	@Test
	public void backFromTheQuestionScreenReturnsToSettings()
	{
		ActivityQuestion question = openQuestion();
		// Back does the same as a save: it starts settings and finishes.
		question.onBackPressed();
		follow(question, ActivitySettings.class);
		assertTrue(question.isFinishing());
	}

	@Test
	public void theSavedAnswerIsTheOneForgotPinChecks()
	{
		ActivityQuestion question = openQuestion();
		((EditText) question.findViewById(R.id.editText_new_pass)).setText("First car?");
		((EditText) question.findViewById(R.id.editText_cnrmpass)).setText("Beetle");
		question.findViewById(R.id.button_updte).performClick();

		// The answer saved above is what this fresh MainActivity's forgot-PIN dialog checks.
		launch().findViewById(R.id.textViewfrgpass).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText1)).setText("Beetle");
		dialog.findViewById(R.id.button1).performClick();
		assertEquals("Your PIN: 1234", ((TextView) dialog.findViewById(R.id.textViewans)).getText().toString());
	}
}
