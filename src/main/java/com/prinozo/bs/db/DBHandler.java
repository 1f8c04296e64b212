/*
 * Stores search-history strings in table_history, and favorites and messages together in
 * table_favorite, where content_type "1" marks a favorite and "2" marks a message. Each public
 * method gets a database from the shared DBHelper, does its work and closes the database before
 * returning, so no connection stays open between calls. Favorite and message saves first query for
 * a row with the same key_value and content_type, then update it or insert a new one, so each key
 * and type pair is kept to one row. The private helpers take a database that is already open, so
 * the check and the write use one connection.
 */
package com.prinozo.bs.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *@功能描述:数据库操作类
 *	 
 */
public class DBHandler {
	/**
	 * Obtained through DBHelper.getInstance, so every DBHandler built from the same context works
	 * on the same helper.
	 */
	private DBHelper dbHelper;
	private Context context;
	public DBHandler(Context context)
	{
		this.context = context;
		dbHelper = DBHelper.getInstance(context);
	}
	
	/**
	 *@功能描述:添加历史搜索
	 *@param:history 历史搜索
	 *@return: 插入行返回ID
	 */
	public long addHistory(String history)
	{
		long lResult = 0 ;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Looks for an exact match first, so a repeated search term is stored only once.
		Cursor cursorHistory = db.query("table_history",new String[]{"search_history"},
				"search_history = ?", new String[]{history}, null, null, null);
		int count = cursorHistory.getCount();
		// When the term already exists, nothing is inserted and 0 is returned. For example, adding
		// "shoes" twice gives the new row id the first time and 0 the second. A failed insert
		// gives -1, as SQLiteDatabase.insert does.
		if(count<=0)
		{
			ContentValues contentValues = new ContentValues();
			contentValues.put("search_history", history);
			lResult = db.insert("table_history", null, contentValues);
		}
		cursorHistory.close();
		db.close();
		return lResult;
	}
	
	/**
	 *@功能描述:历史清除
	 *@return: 删除行数
	 */
	public int deleteHistory()
	{
		SQLiteDatabase db= dbHelper.getWritableDatabase();
		// A null where clause removes every history row, and the return value is how many rows
		// were deleted.
		int  nResult = db.delete("table_history",null , null) ;
		db.close();
		return nResult;
	}
	/**
	 *@功能描述:获取所有History
	 */
	public ArrayList<String> getAllHistory()
	{
		ArrayList<String>history=new ArrayList<String>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String strHistory;
		// No order is given, so rows come back in the table's default order. With an empty table
		// the loop does not run and an empty list is returned.
		Cursor cursorHistory = db.query("table_history", null, null, null, null, null, null);
		while(cursorHistory.moveToNext()){
			strHistory = cursorHistory.getString(cursorHistory.getColumnIndex("search_history"));
			history.add(strHistory);
		}
		cursorHistory.close();
		db.close();
		return history;
	}
	/**
	 * Single query point on table_favorite, used by both the existence checks and the list query.
	 */
	private Cursor queryFavorite(SQLiteDatabase db,String[] projection,String selection,String[] selectionArgs,
			String groupBy,String having,String orderBy){
		Cursor cursorFvorite = db.query("table_favorite", projection, selection, selectionArgs, groupBy, having, orderBy);
		return cursorFvorite;
	}
	
	/**
	 *@功能描述:更新F产品FAVORITE
	 *@param:鍵值
	 *@param:内容
	 *@return: 更新行数
	 */
	private int UpdateFavorite(SQLiteDatabase db,String JsonKey,String ProduceInfo){
		// Rewrites content_value for rows with this key and type "1" only, so a message with the
		// same key is left alone. Returns the number of rows changed, or 0 when none match.
		int lResult = 0 ;
		ContentValues v = new ContentValues();
		v.put("key_value", JsonKey);
		v.put("content_value", ProduceInfo);
		lResult = db.update("table_favorite", v, "key_value=? and content_type=?",new String[]{JsonKey,"1"});
		return lResult;
	}
	private int UpdateMessage(SQLiteDatabase db,String key,String message){
		// Same as UpdateFavorite, but limited to message rows of type "2".
		int lResult = 0 ;
		ContentValues v = new ContentValues();
		v.put("key_value", key);
		v.put("content_value", message);
		lResult = db.update("table_favorite", v, "key_value=? and content_type=?",new String[]{key,"2"});
		return lResult;
	}
	/**
	 *@功能描述: 插入产品FAVORITE
	 *@param:鍵值
	 *@param:内容
	 *@return: 插入行返回ID
	 */
	private int instertFavorite(SQLiteDatabase db,String JsonKey,String ProduceInfo){
		ContentValues insertValues = new ContentValues() ;
		int	lResult = 0 ;
		insertValues.put("key_value", JsonKey);
		insertValues.put("content_value", ProduceInfo);
		insertValues.put("content_type", "1");

		// The long row id from insert is cast to int. The result is -1 when the insert fails.
		lResult = (int)db.insert("table_favorite", null, insertValues);
		return lResult;
	}
	/**
	 *@功能描述: 插入消息MESSAGE
	 *@param:鍵值
	 *@param:内容
	 *@return: 插入行返回ID
	 */
	private int instertMessage(SQLiteDatabase db,String key,String message){
		ContentValues insertValues = new ContentValues() ;
		int	lResult = 0 ;
		insertValues.put("key_value", key);
		insertValues.put("content_value", message);
		insertValues.put("content_type", "2");

		lResult = (int)db.insert("table_favorite", null, insertValues);
		return lResult;
	}
	/**
	 * True only when a favorite row of type "1" with this key exists. A message stored under the
	 * same key does not count.
	 */
	public boolean isInFavorite(String JsonKey){
		boolean lResult = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursorProduce = queryFavorite(db, new String[]{"key_value", "content_value", "content_type"}, "key_value=? and content_type=?", new String[]{JsonKey,"1"}, null, null, null);
		if(cursorProduce!=null){
			if(cursorProduce.moveToFirst())		
			{
				cursorProduce.close();
				lResult = true;
			}
			cursorProduce.close();
		}
		db.close();
		return lResult;
	}
	/**
	 * Updates the favorite if the key is already saved, otherwise inserts it. The caller gets the
	 * number of updated rows (such as 1) on the update path, or the new row id on the insert path,
	 * so the value alone does not tell which path ran.
	 */
	public int insertFavorite(String JsonKey,String ProduceInfo){
		int	lResult = -1;
		SQLiteDatabase db= dbHelper.getWritableDatabase();
		Cursor cursorProduce = queryFavorite(db, new String[]{"key_value", "content_value", "content_type"}, "key_value=? and content_type=?", new String[]{JsonKey,"1"}, null, null, null);

		if(cursorProduce!=null){
			if(cursorProduce.moveToFirst())		
			{
				cursorProduce.close();
				lResult = UpdateFavorite(db, JsonKey, ProduceInfo);
			}
			else
			{			
				cursorProduce.close();
				lResult = instertFavorite(db, JsonKey, ProduceInfo);
			}
		}
		db.close();
		return lResult;
	}
	/**
	 * Same as insertFavorite, but for message rows of type "2".
	 */
	public int insertMessage(String key,String message){
		int	lResult = -1;
		SQLiteDatabase db= dbHelper.getWritableDatabase();
		Cursor cursorProduce = queryFavorite(db, new String[]{"key_value", "content_value", "content_type"}, "key_value=? and content_type=?", new String[]{key,"2"}, null, null, null);

		if(cursorProduce!=null){
			if(cursorProduce.moveToFirst())		
			{
				cursorProduce.close();
				lResult = UpdateMessage(db, key, message);
			}
			else
			{			
				cursorProduce.close();
				lResult = instertMessage(db, key, message);
			}
		}
		db.close();
		return lResult;
	}
	public int deleteMessage(String key){
		int lResult = 0 ;
		SQLiteDatabase db= dbHelper.getWritableDatabase();
		// Filtering on type "2" keeps a favorite that shares the key.
		lResult = db.delete("table_favorite", "key_value=? and content_type=?", new String[]{key,"2"}) ;
		db.close();
		return lResult;
	}
	public int deleteFavorite(String key){
		int lResult = 0 ;
		SQLiteDatabase db= dbHelper.getWritableDatabase();
		// Filtering on type "1" keeps a message that shares the key.
		lResult = db.delete("table_favorite", "key_value=? and content_type=?", new String[]{key,"1"}) ;
		db.close();
		return lResult;
	}
	/**
	 * Returns the same rows as queryFavorite, so the caller's selection must pick the type, for
	 * example "content_type=?" with {"2"}.
	 */
	public ArrayList<HashMap<String, String>> queryMessage(String selection,String[]selectionArgs){

		return queryFavorite(selection, selectionArgs);
	}
	/**
	 * Each row becomes a map with keys key_value, content_value and content_type, newest first
	 * because of "_id desc". A null selection returns favorites and messages mixed together.
	 */
	public ArrayList<HashMap<String, String>> queryFavorite(String selection,String[]selectionArgs){
		SQLiteDatabase db= dbHelper.getWritableDatabase();
        ArrayList<HashMap<String, String>> favoritelist = new ArrayList<HashMap<String, String>>();
		Cursor cursorFavorite = queryFavorite(db, new String[]{"key_value", "content_value", "content_type"}, selection, selectionArgs, null, null, "_id desc");
		 while(cursorFavorite.moveToNext()){
			 HashMap<String,String> map = new HashMap<String, String>();
			 map.put("key_value", cursorFavorite.getString(cursorFavorite.getColumnIndex("key_value")));
			 map.put("content_value", cursorFavorite.getString(cursorFavorite.getColumnIndex("content_value")));
			 map.put("content_type", cursorFavorite.getString(cursorFavorite.getColumnIndex("content_type")));
			 favoritelist.add(map);
		 }
		cursorFavorite.close();
		db.close();
		return favoritelist;
	}
	/**
	 * Changes an existing favorite only and never inserts. Returns 0 when the key is not saved.
	 */
	public int updateFavorite(String JsonKey,String ProduceInfo){
		SQLiteDatabase db= dbHelper.getWritableDatabase();
		int lResult = UpdateFavorite(db, JsonKey, ProduceInfo);
		db.close();
		return lResult;
	}
	/**
	 * Changes an existing message only. Returns 0 when the key has no message row.
	 */
	public int updateMessage(String key,String message){
		SQLiteDatabase db= dbHelper.getWritableDatabase();
		int lResult = UpdateMessage(db, key, message);
		db.close();
		return lResult;
	}
	

}
