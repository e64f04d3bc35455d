/*
 * Opens the SQLite file locker.db at schema version 1 and, on first open, creates table AdminPass,
 * which maps an integer PID to a Pass text; MainActivityTest reads the first PIN back from the row
 * with PID 1.
 */
package com.evrafen.lockerlogin;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHandler extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "locker.db";
	private static final int DATABASE_VERSION = 1;

	public DBHandler(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE AdminPass (PID INTEGER PRIMARY KEY, Pass TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
}
