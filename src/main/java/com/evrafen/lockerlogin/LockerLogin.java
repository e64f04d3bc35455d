/*
 * PIN screen opened by the locker. onCreate builds a 12-key keypad and loads the saved PIN through
 * Utility.getpass. A matching entry calls writeSharePrefrence(false) on LockerService through
 * IRemote and then finishes. onStart binds to the service and onStop unbinds, so mService can only
 * be used between them. An OK press that arrives before the binding completes is recorded in
 * okPending and replayed from onServiceConnected. A forgot link opens a dialog that shows the PIN
 * once the stored security answer is typed. Back goes to the home screen.
 */
package com.evrafen.lockerlogin;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.evrafen.lockerservice.LockerService;
import com.evrafen.lockerservice.Utility;
import com.evrafen.lockwhatsapp.R;

import java.util.ArrayList;
import java.util.List;

public class LockerLogin extends Activity implements View.OnClickListener{
	private EditText edittext = null;
	private GridView gridview = null;
	private TextView textView = null;
	private Button button = null;
	/**
	 * Loaded once in onCreate. An empty value means no PIN exists yet, and onResume then shows the
	 * create prompt instead of the enter-PIN prompt.
	 */
	private String pass="";
	private TextView textViewForgotPass= null;
	/**
	 * Keypad buttons in id order 0 to 11. Index 11 is the OK key that onServiceConnected replays.
	 */
	private List<Button> arrayList = new ArrayList<Button>();
	private ServiceConnection mServiceConnection = null;
	private boolean okPending = false;	// OK pressed before the service was bound


	private AdView adView;

	private String medation_ID = "ca-app-pub-0000000000000000/0000000000";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try
		{
			setContentView(R.layout.main);
			gridview=findViewById(R.id.gridView1);
			gridview.setAdapter(new ButtonAdapter(arrayList));
			// Key layout: i 0 to 8 show "1" to "9", i 9 is delete, i 10 shows "0" and i 11 is OK.
			// For i=10 the else branch first sets "11", and the next check overwrites it with "0".
			for(int i=0;i<12;i++)
			{
				button= new Button(this);
				if(i==9)
				{
					button.setText(R.string.del);
				}
				else
				{
					button.setText(Integer.toString(i+1));
				}
				if(i==10)
				{
					button.setText("0");
				}
				if(i==11)
				{
					button.setText(R.string.ok);
				}
				// The id equals the loop index, and onClick dispatches on that id rather than on
				// the label.
				button.setId(i);
				arrayList.add(button);
				button.setOnClickListener(this);
				button.setTextColor(Color.WHITE);
				button.setBackgroundResource(R.drawable.button);
				registerForContextMenu(button);
			}
			edittext=findViewById(R.id.editText1);
			textView=findViewById(R.id.textViewentrpin);
			textViewForgotPass=findViewById(R.id.textViewfrgpass);

			pass =Utility.getpass(getApplicationContext());
			
			textViewForgotPass.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View vv) {					
					String 	answer = PreferenceManager.getDefaultSharedPreferences(LockerLogin.this).getString("Avswer", "");
					// An answer of 2 characters or fewer counts as no question set.
					// ActivityQuestion only saves answers that reach 4 characters before trimming.
					if(answer.length()> 2)
					{
						showMyDialog(answer); 
					}
					else
					{
						Toast.makeText(LockerLogin.this, getString(R.string.setques), Toast.LENGTH_SHORT).show(); 
					} 
				}
			});

			adView = new AdView(this);
			adView.setAdUnitId(medation_ID);
			adView.setAdSize(AdSize.SMART_BANNER);

			LinearLayout layout = findViewById(R.id.linearLayout);

			layout.addView(adView);

			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

			super.onCreate(savedInstanceState);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	protected void onStart() 
	{
		// Binding here pairs with the unbind in onStop, so every visible period gets a fresh
		// connection.
		initConnection();
		
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if(pass.length()<=0)
		{
			textView.setText(getString(R.string.crt_pasrd));
		}
		else
		{
			textView.setText(getString(R.string.entrpin));
		}
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		if (mServiceConnection != null)
		{
			unbindService(mServiceConnection);
			// Clearing both fields lets the next initConnection bind again, because it only binds
			// while mService is null.
			mService = null;
			mServiceConnection = null;
		}
	}

	protected IRemote mService;
	void initConnection()				// Connect With service
	{
		mServiceConnection = new ServiceConnection() 
		{
			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				mService = null;
			}
			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				// Stub.asInterface turns the raw binder into the IRemote proxy used by onClick.
				mService = IRemote.Stub.asInterface(service);
				if (okPending)
				{
					okPending = false;
					// Replays OK so that a correct PIN entered before binding finished still
					// unlocks. The field still holds the digits, because a deferred press does not
					// clear it.
					onClick(arrayList.get(11));
				}
			}
		};
		
		if (mService == null)
		{
			Intent intent = new Intent(this, LockerService.class);
			bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	
	
	public static String getApplicationName(Context context) {
		int stringId = context.getApplicationInfo().labelRes;
		return context.getString(stringId);
	}

	@Override
	public void onClick(View v) 
	{
		Button b = (Button)v;//so you don't have to cast every time!

		// Ids 0 to 8 and 10 append the button's own label, so the digit comes from the text set in
		// onCreate.
		if(v.getId()==0)
		{
			edittext.append(b.getText());
		}
		else if(v.getId()==1)
		{
			edittext.append(b.getText());
		}
		else if(v.getId()==2)
		{
			edittext.append(b.getText());
		}
		else if(v.getId()==3)
		{
			edittext.append(b.getText());
		}
		else if(v.getId()==4)
		{
			edittext.append(b.getText());
		}
		else if(v.getId()==5)
		{
			edittext.append(b.getText());
		}
		else if(v.getId()==6)
		{
			edittext.append(b.getText());
		}
		else if(v.getId()==7)
		{
			edittext.append(b.getText());
		}
		else if(v.getId()==8)
		{
			edittext.append(b.getText());
		}
		else if(v.getId()==9)
		{

			// Deleting from an empty field would call substring(0, -1) and throw, so a toast is
			// shown instead.
			if(edittext.length()==0)
			{
				Toast.makeText(getBaseContext(), getString(R.string.plzentrPass) , Toast.LENGTH_SHORT).show();
			}
			else
			{
				String ss = edittext.getText().toString();
				ss = ss.substring(0, ss.length()-1);
				edittext.setText(ss);
			}
		}
		else if(v.getId()==10)
		{
			edittext.append(b.getText());
		}
		else if(v.getId()==11)
		{
			// This is an exact string match against the stored PIN. A wrong entry clears the field
			// so the next attempt starts empty.
			if(pass != null && edittext.getText().toString().equals(pass))
			{
				try 
				{
					if (mService != null)
					{
						// The screen finishes only after the service has been told. When the
						// service is not bound yet, okPending defers this step to
						// onServiceConnected.
						mService.writeSharePrefrence(false);
						finish();
					}
					else
					{
						okPending = true;
					}
				} 
				catch (RemoteException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				Toast.makeText(this, getString(R.string.Incrtpin), Toast.LENGTH_SHORT).show(); 
				edittext.setText("");
			}
		}
	}
	
	protected void showMyDialog(final String answer)
	{
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.frgt_dialog);

		final EditText editText = dialog.findViewById(R.id.editText1);
		final Button btnOk = dialog.findViewById(R.id.button1);
		final Button btnCnl = dialog.findViewById(R.id.button2);
		final TextView txtView = dialog.findViewById(R.id.textViewans);
		
		Typeface mFont = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-BoldItalic.ttf");
		txtView.setTypeface(mFont);

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{	 
				// The typed answer is trimmed to match how ActivityQuestion stored it, so
				// surrounding spaces do not cause a mismatch.
				String txt = editText.getText().toString().trim();

				if(answer.length()> 2 && answer.equals(txt))
				{
					// A correct answer shows the current PIN inside the dialog rather than
					// unlocking.
					txtView.setText(getString(R.string.uranswr)+ ": "+ pass );
				}
				else
				{
					Toast.makeText(LockerLogin.this, getString(R.string.wrngans), Toast.LENGTH_SHORT).show(); 
					txtView.setText(getString(R.string.wrngans));
				}
			}
		});
		btnCnl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Outside taps and back do not close it, so only the cancel button dismisses it.
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	public void onBackPressed() 
	{	
		// Starting the HOME category in a new task moves the user to the launcher instead of the
		// screen underneath.
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);
		finish();
		super.onBackPressed();
	}
}
