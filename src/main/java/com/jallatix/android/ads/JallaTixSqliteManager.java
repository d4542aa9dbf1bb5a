/*
 * Stores message strings keyed by integer Id in the TrackMsgTable table of the JallatixDb database
 * through JallaTixSqlite. Callers can read all rows as TrackEntity objects, read one row as an id
 * and message pair, get the largest Id, insert with an explicit id, or delete by id. Each call
 * gets its database from the helper, which keeps the connection open between calls, and finalize
 * closes it.
 */
package com.jallatix.android.ads;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jallatix.android.ads.msg.JallaTixUtility;
import com.jallatix.android.ads.msg.TrackEntity;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 数据库操作类
 */
public class JallaTixSqliteManager {
	private JallaTixSqlite sqlite = null;
	private String databaseName = "JallatixDb";
	private String tableName = "TrackMsgTable";
	private String msgColumn = "MsgString";
	private String idColumn = "Id";
	public JallaTixSqliteManager(Context context)
	{
		sqlite = new JallaTixSqlite(context, databaseName, tableName);
	}
	/**
	 * This leaves sqlite null, so an instance built this way can't run the database methods.
	 */
	public JallaTixSqliteManager(JallaTixView jallaTixAdView)
	{
	}
	public CopyOnWriteArrayList GetAllRecord() 
	{
		String sql = String.format("SELECT * from %s order by 'id' desc", tableName);
		SQLiteDatabase database = sqlite.getReadableDatabase();
		Cursor cursor = database.rawQuery(sql, new String[] {});
		// A copy-on-write list, so callers can iterate it while other threads add to it.
		CopyOnWriteArrayList list = new CopyOnWriteArrayList();
		while (cursor.moveToNext()) 
		{
			String msgString = cursor.getString(cursor.getColumnIndex(msgColumn));
			int id = cursor.getInt(cursor.getColumnIndex(idColumn));
			TrackEntity entity = new TrackEntity(id, msgString);
			list.add(entity);
		}
		cursor.close();
		return list;
	}
	public void deleteRecord(String condition)
	{
		if(condition != null)
		{
			String sql = "DELETE from " + tableName + " where Id=?";
			SQLiteDatabase db = sqlite.getWritableDatabase();
			// The id is bound as a parameter rather than joined into the SQL text; a null
			// condition skips the delete.
			db.execSQL(sql, new Object[] {condition});
		}
	}
	public void execSQl(String sql)
	{
		// The given SQL runs exactly as passed, with no parameter binding.
		SQLiteDatabase db = sqlite.getWritableDatabase();
		db.execSQL(sql);
	}
	@Override
	protected void finalize() throws Throwable {
		sqlite.close();
		super.finalize();
	}
	public int getMaxIndex() 
	{
		String sql = String.format("SELECT Max(Id) from %s", tableName);
		SQLiteDatabase database = sqlite.getReadableDatabase();
		Cursor cursor = database.rawQuery(sql, new String[] {});
		int id = 0;
		// MAX over an empty table still returns one row whose NULL reads as 0, so a result of 0
		// means either an empty table or a largest Id of 0.
		if(!cursor.moveToFirst())
		{
			cursor.close();
			return 0;
		}
		id = cursor.getInt(0);
		cursor.close();
		return id;
	}
	public void insertRecord(int id, String msg) 
	{
		JallaTixUtility.DebugLog("InsertMsg", msg);
		JallaTixUtility.DebugLog("insertM4", msg);
		String sql = String.format("INSERT INTO [%s] values(?,?)", tableName);
		SQLiteDatabase db = sqlite.getWritableDatabase();
		// Values go in column order (Id, MsgString); an Id that already exists breaks the primary
		// key, and execSQL throws.
		db.execSQL(sql, new Object[] {id, msg});
	}
	public String[] queryRecord() {
		String sql = String.format("SELECT * from %s order by 'id' desc limit 0,1", tableName);
		SQLiteDatabase db = sqlite.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] {});
		String[] results = null;
		// Returns null when the table has no rows; otherwise it returns the id as text followed by
		// the message.
		if(!cursor.moveToFirst())
		{
			cursor.close();
			return results;
		}
		String msgString = cursor.getString(cursor.getColumnIndex(msgColumn));
		int id = cursor.getInt(cursor.getColumnIndex(idColumn));		
		cursor.close();
		
		results = new String[]{String.valueOf(id),msgString};
		return results;
	}

}
