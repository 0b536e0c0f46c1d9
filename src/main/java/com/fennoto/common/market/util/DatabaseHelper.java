/*
 * Opens the app's SQLite file and creates its three tables on first use. execute is the single
 * entry point: it sends selects to rawQuery and every other statement to execSQL.
 */
package com.fennoto.common.market.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own database: the chosen broker, the last login and the brokers' servers.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		super(context, "gld_trade.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Queries must name the columns exactly as they are created here, borkerindex included.
		db.execSQL("create table trade_brokers_selection(brokercode text, borkerindex integer)");
		db.execSQL("create table trade_userinfo(userid text, password text)");
		db.execSQL("create table trade_servers(brokercode text, name text, host text, port integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Runs sql with args bound to its ? marks: a cursor for a select, else null.
	 */
	public Cursor execute(String sql, Object[] args) {
		SQLiteDatabase db = getWritableDatabase();
		// The statement kind is decided by its leading keyword, ignoring case and leading spaces,
		// so " SELECT ..." returns a cursor that the caller must close.
		if (sql.trim().toLowerCase().startsWith("select")) {
			String[] values = null;
			if (args != null) {
				values = new String[args.length];
				for (int i = 0; i < args.length; i++) {
					// rawQuery binds only strings, so each argument is turned into text: 5 becomes
					// "5" and null becomes "null".
					values[i] = String.valueOf(args[i]);
				}
			}
			return db.rawQuery(sql, values);
		}
		// With no args, execSQL gets an empty array.
		db.execSQL(sql, args == null ? new Object[0] : args);
		return null;
	}
}
