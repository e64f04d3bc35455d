/*
 * Lets the user set the security question and answer that the forgot-PIN dialogs use, stored in
 * the default shared preferences under "Question" and "Avswer", and shows a banner ad. onCreate
 * binds the two fields and two buttons, fills the fields from the stored values through setValues,
 * then adds the ad. myClick dispatches on the clicked view's id: update saves both fields only
 * after validateQuestion passes and then returns to ActivitySettings, while clear only empties the
 * fields. Back also leads to ActivitySettings.
 */
package com.evrafen.lockerlogin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.evrafen.lockwhatsapp.R;

public class ActivityQuestion extends Activity {
	
	private AdView adView;
	
	private EditText editTextQustn = null;
	private EditText editTextAnswr = null;  
	private Button btnOk = null;
	private Button btnClr = null;
	
    private String medation_ID = "ca-app-pub-0000000000000000/0000000000";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
	
		editTextQustn = findViewById(R.id.editText_new_pass);
		editTextAnswr = findViewById(R.id.editText_cnrmpass);
		btnOk = findViewById(R.id.button_updte);
		btnClr = findViewById(R.id.button_clear);
		
		setValues();	
		
		adView = new AdView(this);
	     adView.setAdUnitId(medation_ID);
	     adView.setAdSize(AdSize.SMART_BANNER);
	  
	     LinearLayout layout = findViewById(R.id.linearLayout);
	    
	     layout.addView(adView);
	 
	     AdRequest adRequest = new AdRequest.Builder().build();
	     adView.loadAd(adRequest);
	}

	private void setValues()
	{
		// The "" default leaves the field blank when no question has been saved yet.
		String qst = PreferenceManager.getDefaultSharedPreferences(this).getString("Question", "");
		if(qst != null)
		{
			editTextQustn.setText(qst);
		}
		
		// "Avswer" is the key that saveQuestion writes and that both login screens read for the
		// forgot-PIN check, so it must stay the same in all three places.
		String ans = PreferenceManager.getDefaultSharedPreferences(this).getString("Avswer", "");
		if(ans != null)
		{
			editTextAnswr.setText(ans);
		}
	}
	
	public void myClick(View v)
	{
		switch (v.getId()) 
		{
			case R.id.button_updte:
				if(validateQuestion())
				{
					saveQuestion();
				}
				break;
				
			case R.id.button_clear:
				editTextQustn.setText("");
				editTextAnswr.setText("");
			break;
			
		}
	}
	
	private boolean validateQuestion()
	{
		boolean result = false;
		
		// Both checks count raw characters, untrimmed, while the answer is trimmed only when
		// saved. For example "abc " passes here with 4 characters but is stored as "abc"; that
		// still clears the login screens' more-than-2 check.
		if(editTextQustn.length() <4)
		{
			Toast.makeText(this, "Minimum 4 characters allowed.", Toast.LENGTH_SHORT).show(); 
		}
		else if(editTextAnswr.length()<4)
		{
			Toast.makeText(this, "Minimum 4 characters allowed.", Toast.LENGTH_SHORT).show(); 
		}
		
		else
		{
		   result = true;
		}
		return result;
	}
	
	private void saveQuestion()
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this); 
		SharedPreferences.Editor editor = preferences.edit(); 
		// commit writes synchronously. The question is stored as typed and the answer trimmed,
		// which matches the trimmed input that the forgot-PIN dialog compares against.
		editor.putString("Question",editTextQustn.getText().toString());
		editor.commit();
		
		editor.putString("Avswer",editTextAnswr.getText().toString().trim());
		editor.commit();
		
		
		Toast.makeText(this, getString(R.string.stscfly), Toast.LENGTH_LONG).show();
		startActivity(new Intent(this, ActivitySettings.class));
		// Finishing keeps this screen off the back stack once ActivitySettings is open.
		finish();
	}
	
	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back always leads to ActivitySettings, just as saving does.
		startActivity(new Intent(this, ActivitySettings.class));
		finish();
	}

}
