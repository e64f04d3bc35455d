/*
 * Entry screen that guards ActivitySettings with a PIN kept in the AdminPass table. On first
 * launch it sets the isLockEnable flag, then loads the PIN, which also refreshes the copy held
 * through Utility.savepass. Without a PIN, the OK key runs a two-step create-and-confirm flow that
 * accepts 4 to 7 characters. With a PIN, a matching entry opens ActivitySettings. On versions
 * above KitKat, every resume checks the usage-stats app-op and prompts for it until it is granted.
 * A forgot link shows the PIN once the answer saved by ActivityQuestion is typed.
 */
package com.evrafen.lockerlogin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.evrafen.lockerservice.Utility;
import com.evrafen.lockwhatsapp.R;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener{
	private EditText edittext = null;
	private GridView gridview = null;
	private TextView textView = null;
	private TextView textViewForgotPass= null;
	private Button button = null;
	/**
	 * Empty means no PIN row was found in onCreate, which switches onClick into the create flow.
	 */
	private String pass = "";
	/**
	 * 1 means waiting for the first entry and 2 means waiting for the confirmation. It goes back
	 * to 1 after every confirmation attempt, whether it matched or not.
	 */
	private int step =1;
	/**
	 * The step-1 entry, kept until step 2 compares against it.
	 */
	private String firstPass="";
	private List<Button> arrayList = new ArrayList<Button>();

	private AdView adView;

	private String medation_ID = "ca-app-pub-0000000000000000/0000000000";

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.main);
			edittext=findViewById(R.id.editText1);
			gridview=findViewById(R.id.gridView1);
			textView=findViewById(R.id.textViewentrpin);
			textViewForgotPass=findViewById(R.id.textViewfrgpass);

			// getFirstTime is true only after saveFirstTime has stored First=true. As a result
			// this block runs only on the very first launch.
			boolean isFirst =getFirstTime();

			if(!isFirst)
			{
				initPrefrences(); 
				saveFirstTime();
			}

			// getPassWord also pushes the value into Utility.savepass, keeping the copy that
			// LockerLogin reads in line with the database.
			pass = getPassWord();

			if(pass.length()<=0)
			{ 
				textView.setText(getString(R.string.crt_pasrd));

				Typeface mFont = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-BoldItalic.ttf");
				textView.setTypeface(mFont);
				textViewForgotPass.setTypeface(mFont);
			}
			else
			{
				textView.setText(getString(R.string.entrpin));

				Typeface mFont = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-BoldItalic.ttf");
				textView.setTypeface(mFont);
				textViewForgotPass.setTypeface(mFont);
			}

			gridview.setAdapter(new ButtonAdapter(arrayList));
			// Same keypad as LockerLogin: ids 0 to 11, where 9 is delete, 10 is "0" and 11 is OK.
			// The id equals the index, and onClick dispatches on it.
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
				button.setId(i);
				arrayList.add(button);
				button.setOnClickListener(this);
				button.setTextColor(Color.WHITE);
				button.setBackgroundResource(R.drawable.button);
				registerForContextMenu(button);
			}
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v,int position, long id) 
				{
				}
			});

			textViewForgotPass.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {					
					String 	answer = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString("Avswer", "");
					if(answer.length()> 2)
					{
						showMyDialog(answer); 
					}
					else
					{
						Toast.makeText(MainActivity.this, getString(R.string.setques), Toast.LENGTH_SHORT).show(); 
					}
				}
			});
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		adView = new AdView(this);
		adView.setAdUnitId(medation_ID);
		adView.setAdSize(AdSize.SMART_BANNER);

		LinearLayout layout = findViewById(R.id.linearLayout);

		layout.addView(adView);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	protected void onResume() 
	{ 
		super.onResume(); 
		// Usage access is an app-op from Lollipop on, so it is checked only above KitKat. Because
		// this runs on every resume, coming back from the settings screen checks again and the
		// dialog keeps reappearing until access is granted.
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT)
			getUsageAccess();
	}

	private void getUsageAccess()
	{ 
		if (!hasUsageAccess())
		{ 
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setTitle("Info");
			builder.setMessage("This app needs new permission on android Lollipop. please enable permission on the next screen");
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
         	{
				public void onClick(DialogInterface dialog, int which)
				{ 
					dialog.cancel();
					// Cancel also closes this screen, not just the dialog.
					finish(); 
				} 
         	});
         builder.setPositiveButton("Settings", new DialogInterface.OnClickListener()
         	{ 
				public void onClick(DialogInterface dialog, int which) {
					// The user comes back to onResume, which runs the check again.
					startActivityForResult(new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS), 0); 
				}
         });
        builder.show();
		}
	}
 
	@SuppressLint("NewApi")
	private boolean hasUsageAccess()
	{
		try
		{
			PackageManager packageManager = getPackageManager(); 
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
			AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
			// checkOpNoThrow reports a mode instead of throwing. Only MODE_ALLOWED counts as
			// granted, so MODE_DEFAULT or MODE_IGNORED leads to the prompt.
			int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName);
			return (mode == AppOpsManager.MODE_ALLOWED);
		}
		catch (PackageManager.NameNotFoundException ex)
		{
			// If the app's own package cannot be looked up, access is treated as missing.
			return false;
		}
	}
 
	public static String getApplicationName(Context context) 
	{
		int stringId = context.getApplicationInfo().labelRes;
		return context.getString(stringId);
	}

	private void saveFirstTime()
	{
		// A separate private file, "first_time", kept apart from the default preferences that hold
		// the question and answer.
		SharedPreferences preferences = getSharedPreferences("first_time", MODE_PRIVATE); 
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.putBoolean("First", true);
		
		editor.commit();
	}

	private boolean getFirstTime()
	{
		SharedPreferences sp = getSharedPreferences("first_time", Activity.MODE_PRIVATE);
		boolean isFirst = sp.getBoolean("First",false);
		return isFirst;
	}

	private String getPassWord()
	{
		String pass ="";
		DBHandler dbHelper = new DBHandler(this);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		// Only the row with PID 1 holds the PIN. Concatenating the constant builds the query
		// "...where PID =1".
		Cursor cursor =database.rawQuery("Select *from AdminPass where PID ="+1,null);

		if(cursor.getCount()>0)
		{
			cursor.moveToFirst();
			pass = cursor.getString(cursor.getColumnIndex("Pass"));
			// Each successful read rewrites the Utility copy, so a database value always wins over
			// a stale saved copy.
			Utility.savepass(getApplicationContext(), pass);
		}
		cursor.close();
		database.close();
		return pass;
	}

	/**
	 * Reached only from the create flow while pass is empty. It updates the Utility copy first,
	 * then inserts the PID 1 row.
	 */
	private void savePassWord(String password)
	{
		DBHandler d = new DBHandler(this);
		SQLiteDatabase database = d.getWritableDatabase();
		Utility.savepass(getApplicationContext(), password);
		ContentValues cv = new ContentValues();
		cv.put("PID", 1);
		cv.put("Pass", password);
		database.insert("AdminPass", null, cv);
		database.close();
	}

	@Override
	public void onClick(View v) 
	{
		Button b = (Button)v;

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
			try 
			{ 
				// Create mode: no PIN row exists yet.
				if(pass.length()<=0)
				{	
					// Accepts lengths 4 to 7. A length of 3 or of 8 gets the minimum-length toast
					// and a cleared field, and step is left unchanged.
					if(edittext.getText().length()>3 && edittext.getText().length()<8)
					{
						if(step<=2)
						{
							// The confirm prompt is set on both steps. After a step-2 attempt it
							// is replaced below by the create prompt.
							textView.setText(getString(R.string.cnfrm_pass));
							// Worked flow: "1234" then "1234" sets firstPass="1234" and step=2 on
							// the first OK, and the second OK saves the PIN and opens
							// ActivitySettings. "1234" then "5678" shows not-matching and restarts
							// at step 1.
							if(edittext.getText().toString().equals(firstPass) && step==2)
							{ 
								try {
									savePassWord(edittext.getText().toString());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if(step==2)
							{
								if(firstPass!=null && edittext.getText().toString().equals(firstPass))
								{ 
									Intent intent = new Intent(this,ActivitySettings.class);
									startActivity(intent);
									finish();
								}
								else
								{
									Toast.makeText(this, getString(R.string.psrdnotmatching), Toast.LENGTH_SHORT).show(); 
								}

								// This reset also runs after a success; the activity is already
								// finishing by then.
								firstPass = "";
								edittext.setText("");  

								textView.setText(getString(R.string.crt_pasrd));
								step=1;
							}
							else
							{
								firstPass = edittext.getText().toString();
								edittext.setText("");
								step++;
							}
						}
					}
					else
					{
						Toast.makeText(this, getString(R.string.minimuforchar), Toast.LENGTH_SHORT).show(); 
						edittext.setText("");
					}

				}
				else
				{
					// Unlock mode: only an exact match with the loaded PIN opens the settings, and
					// anything else clears the field.
					if(pass!=null && edittext.getText().toString().equals(pass))
					{
						Intent intent = new Intent(this,ActivitySettings.class);
						startActivity(intent);
						finish();
					}
					else
					{
						Toast.makeText(this, getString(R.string.psrdnotmatching), Toast.LENGTH_SHORT).show(); 
						edittext.setText("");
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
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
				// The typed answer is trimmed, matching the trimmed answer that ActivityQuestion
				// stored.
				String txt = editText.getText().toString().trim();

				if(answer.length()> 2 && answer.equals(txt))
				{
					// A correct answer shows the PIN loaded in onCreate inside the dialog.
					txtView.setText(getString(R.string.uranswr)+ ": "+ pass );
				}
				else
				{
					Toast.makeText(MainActivity.this, getString(R.string.wrngans), Toast.LENGTH_SHORT).show(); 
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
		// Only the cancel button closes the dialog, because back and outside taps are disabled.
		dialog.setCancelable(false);
		dialog.show();
	}

	private void initPrefrences()
	{
		// The "isLockEnable" file and key are set to true once, from the first-launch branch of
		// onCreate.
		SharedPreferences preferences = getSharedPreferences("isLockEnable",MODE_PRIVATE);
		SharedPreferences.Editor editor =preferences.edit();
	    editor.putBoolean("isLockEnable", true);
	    editor.commit();
	}

}
