/*
 * Wraps one SQLite table of friend rows, mapped to and from Friend objects. The constructor only
 * stores a Context; open() builds the helper and obtains the database handle. The insert, query,
 * update and delete methods then run against that handle until close() releases it. Both query
 * methods turn their Cursor into a Friend array through ConvertToFriend, which returns null rather
 * than an empty array when nothing matches. Rows are addressed by the autoincrement _id column,
 * and the inner DBOpenHelper creates the table, or drops and recreates it on a version change.
 */
package com.rallavik.myzke.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.rallavik.myzke.im.Friend;

public class DBAdapter {

	/**
	 * These column names are shared by the create statement and every query, so renaming one
	 * changes the schema as well as the lookups.
	 */
	public static final String KEY_ID = "_id";
	
	public static final String KEY_USERID = "userId";

	public static final String KEY_USERNAME = "userName";

	public static final String KEY_URL = "portraitUri";

	private final Context context;

	private DBOpenHelper dbOpenHelper;
	
	private SQLiteDatabase db;

	// 数据库名，数据库表名，数据库版本
	private static final String DB_NAME = "friend.db";

	private static final String DB_TABLE = "friendinfo";

	private static final int DB_VERSION = 1;

	/**
	 * Does not touch the database: open() must be called before any other method, because db stays
	 * null until then.
	 */
	public DBAdapter(Context _context) {

		this.context = _context;
	
	}

	/**
	 * Setting db to null after closing makes repeated close() calls harmless; any other method
	 * then needs a fresh open().
	 */
	public void close() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	/**
	 * Each call builds a new helper. If getWritableDatabase throws SQLiteException, the readable
	 * database is used instead; an exception from that second call propagates to the caller.
	 */
	public void open() throws SQLiteException {
		dbOpenHelper = new DBOpenHelper(context, DB_NAME, null, DB_VERSION);
		try {
			db = dbOpenHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			db = dbOpenHelper.getReadableDatabase();
		}
	}

	// 插入一条记录
	public long insert(Friend friend) {
		// 创建一个空的ContentValues
		ContentValues newValues = new ContentValues();
		// 在newValues中装入数据
		newValues.put(KEY_USERID, friend.getUserId());
		// Only the three data columns are written; _id is assigned by autoincrement, so the
		// Friend's rId is ignored. db.insert reports failure as -1 rather than throwing.
		newValues.put(KEY_USERNAME, friend.getUserName());
		newValues.put(KEY_URL, friend.getPortraitUri());
		// 插入数据，返回值为插入记录的行号
		return db.insert(DB_TABLE, null, newValues);
	}
	

	// 查询所有记录
	public Friend[] queryAllData() {
		// With null selection, grouping and ordering, every row is returned in whatever order
		// SQLite yields.
		Cursor results = db.query(DB_TABLE, new String[] { KEY_ID, KEY_USERID,KEY_USERNAME,
				KEY_URL }, null, null, null, null, null);
		return ConvertToFriend(results);
	}

	// 根据行号查找
	public Friend[] queryOneData(long id) {
		// The id is concatenated into the where clause, so id 5 gives _id=5. The result holds at
		// most one Friend, or is null when no row has that id.
		Cursor result = db.query(DB_TABLE, new String[] { KEY_ID, KEY_USERID,KEY_USERNAME,
				KEY_URL }, KEY_ID + "=" + id, null, null, null,
				null);
		return ConvertToFriend(result);
	}
	
	// 将Cursor转换为Friend[]对象
	private Friend[] ConvertToFriend(Cursor cursor) {
		int resultCounts = cursor.getCount();
		// An empty result, or a cursor that cannot move to its first row, yields null, so callers
		// must check for null. The cursor is closed on both paths.
		if (resultCounts == 0 || !cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		Friend[] friends = new Friend[resultCounts];
		for (int i = 0; i < resultCounts; i++) {
			friends[i] = new Friend();
			// Column 0 is _id, because both queries list KEY_ID first in their projection.
			friends[i].setrId(cursor.getInt(0));
			friends[i].setUserId(cursor.getString(cursor
					.getColumnIndex(KEY_USERID)));
			friends[i].setUserName(cursor.getString(cursor
					.getColumnIndex(KEY_USERNAME)));
			friends[i].setPortraitUri(cursor.getString(cursor
					.getColumnIndex(KEY_URL)));
			// Advancing at the end of each pass keeps cursor row i aligned with array slot i. The
			// loop is bounded by getCount, so the final moveToNext result is never needed.
			cursor.moveToNext();
		}
		cursor.close();
		return friends;
	}

	// 删除所有数据
	public long deleteAllData() {
		// A null where clause removes every row in the table.
		return db.delete(DB_TABLE, null, null);
	}

	// 根据行号删除数据
	public long deleteOneData(long id) {
		// Returns the number of deleted rows, which is 0 when no row has that _id.
		return db.delete(DB_TABLE, KEY_ID + "=" + id, null);
	}

	// 更新一条记录
	public long updateOneData(long id, Friend friend) {
		// Overwrites userId, userName and portraitUri. The _id only selects the row and is never
		// changed. The result counts updated rows, 0 for an unknown id.
		ContentValues updateValues = new ContentValues();
		
		updateValues.put(KEY_USERID, friend.getUserId());
		updateValues.put(KEY_USERNAME, friend.getUserName());
		updateValues.put(KEY_URL, friend.getPortraitUri());
		// 返回值为更新的条数
		return db.update(DB_TABLE, updateValues, KEY_ID + "=" + id, null);
	}
	
	/**
	 * Runs the create statement when the database file is first made. When DB_VERSION rises, it
	 * drops the table and recreates it, discarding every stored friend.
	 */
	private static class DBOpenHelper extends SQLiteOpenHelper {

		public DBOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		// 建立数据库
		private static final String DB_CREATE = "create table "
				+ DB_TABLE
				+ " ("
				+ KEY_ID
				+ " integer primary key autoincrement, "
				+ KEY_USERID
				+ " text not null, "
				+ KEY_USERNAME
				+ " integer,"
				+ KEY_URL
				+ " float" + ");";
				

		// 创建数据库
		@Override
		public void onCreate(SQLiteDatabase _db) {
			_db.execSQL(DB_CREATE);
		}

		// 升级数据库版本
		@Override
		public void onUpgrade(SQLiteDatabase _db, int _oldVersion,
				int _newVersion) {
			_db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
			onCreate(_db);
		}

	}

}
