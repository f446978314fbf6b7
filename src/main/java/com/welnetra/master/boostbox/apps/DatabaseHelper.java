/*
 * Opens boostbox.db at schema version 2 and creates the apps and shortcut tables if they are
 * absent.
 */
package com.welnetra.master.boostbox.apps;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welnetra.base.AppContext;

class DatabaseHelper extends SQLiteOpenHelper {
	final BoostDatabase owner;

	public DatabaseHelper(BoostDatabase owner) {
		super(AppContext.getAppContext(), "boostbox.db", null, 2);
		this.owner = owner;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists apps (package TEXT, category INTEGER)");
		db.execSQL("create table if not exists shortcut (category INTEGER, name TEXT, apps TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrades rerun the create-if-absent statements, so tables that already exist keep their
		// columns and rows.
		onCreate(db);
	}
}
