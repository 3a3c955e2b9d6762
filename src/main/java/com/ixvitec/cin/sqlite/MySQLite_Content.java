/*
 * Stores JSON strings in a one-table database with an autoincrement id and a content column. query
 * reads every row, insert adds one, and deleteAll empties the table. Nothing here limits the table
 * to one row, so keeping only the newest answer takes deleteAll before insert.
 */
package com.ixvitec.cin.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the last news list answer (its JSON in the content column), read when there is no network.
 */
public class MySQLite_Content extends SQLiteOpenHelper {
	private static final String TABLE = "news_content";

	public MySQLite_Content(Context context) {
		super(context, "news_content.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT)");
	}

	/**
	 * Empty at version 1; raising the version passed to super with no code here leaves the old
	 * table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Cursor query() {
		return getReadableDatabase().query(TABLE, null, null, null, null, null, null);
	}

	public void insert(String content) {
		ContentValues values = new ContentValues();
		values.put("content", content);
		getWritableDatabase().insert(TABLE, null, values);
	}

	public void deleteAll() {
		getWritableDatabase().delete(TABLE, null, null);
	}
}
