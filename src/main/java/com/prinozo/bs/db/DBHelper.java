/*
 * Opens the local SQLite database bestsearch.db and creates its two tables on first use. A version
 * change drops both tables and recreates them empty, so stored rows are lost on upgrade.
 * getInstance keeps a single shared helper tied to one application context.
 */
package com.prinozo.bs.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 *@功能描述:数据库创建
 *	table_history: 搜索历史<br>
 *	table_favorite: 收藏的商品(content_type为1)和推送消息(content_type为2)
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "bestsearch.db";

	/**
	 * Raising this triggers onUpgrade, which discards all existing rows.
	 */
	private static final int DB_VERSION = 1;

	private static DBHelper instance;

	private Context context;

	public static synchronized DBHelper getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// 每个Application一个实例
		if (instance == null || instance.context != appContext) {
			instance = new DBHelper(appContext);
		}
		return instance;
	}

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE table_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, search_history TEXT)");
		// content_type is a TEXT column, so type values are stored as strings.
		db.execSQL("CREATE TABLE table_favorite (_id INTEGER PRIMARY KEY AUTOINCREMENT, key_value TEXT, content_value TEXT, content_type TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS table_history");
		db.execSQL("DROP TABLE IF EXISTS table_favorite");
		onCreate(db);
	}

}
