/*
 * SQLiteOpenHelper that creates a single table, named by the caller, with an integer Id primary
 * key and a required MsgString text column.
 */
package com.jallatix.android.ads;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据操作类
 */
public class JallaTixSqlite extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 10;
	private String tableName = null;
	
	public JallaTixSqlite(final Context c, final String databasename,
			final String tableName) {
		super(c, databasename, null, DATABASE_VERSION);
		this.tableName = tableName;
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		String createSql = "create table if not exists " + tableName
		+ " ([Id] INTEGER PRIMARY KEY,[MsgString] text not null)";
		if(db != null)
		{
			db.execSQL(createSql);
		}
	}

	/**
	 * A version change makes no schema change here, so the table built by onCreate stays as it
	 * was.
	 */
	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
			final int newVersion) {

	}
}
