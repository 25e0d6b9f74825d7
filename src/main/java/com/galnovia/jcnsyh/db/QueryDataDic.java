/*
 * Looks up dictionary entries in the EOS_DICT_ENTRY table through the database helper fetched once
 * in the constructor. It returns either a single name for a type/id pair or every id/name pair of
 * one type, and close releases that helper.
 */
package com.galnovia.jcnsyh.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QueryDataDic {

	MyDatabaseHelper helper;
	
	public QueryDataDic(Context context)
	{
		helper = MyDatabaseHelper.getInstance(context);
	}
	
	/**
	 * Returns the DICTNAME of the first row matching both ids, or "" when either id is null or no
	 * row matches; the cursor is closed on both branches.
	 */
	public String getStatusValue(String dicttypeid,String dictid)
	{
		String name = "";
		
		if(dicttypeid == null || dictid == null ){
			return name;
		}
		
		SQLiteDatabase db = helper.getWritableDatabase();
		
		String sql = "select * from EOS_DICT_ENTRY where DICTTYPEID=? and DICTID=?";
		
		Cursor cursor = db.rawQuery(sql, new String[]{dicttypeid,dictid});
		
		if(cursor.moveToNext())
		{
			name = cursor.getString(cursor.getColumnIndex("DICTNAME"));
			cursor.close();
		}else{
			cursor.close();
		}
		
		return name;	
	}
	
	/**
	 * Builds one Dict per matching row in cursor order, so a repeated DICTID appears twice in the
	 * list; an unknown type yields an empty list.
	 */
	public ArrayList<Dict> getStatusMap(String dicttypeid)
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		
		String sql = "select * from EOS_DICT_ENTRY where DICTTYPEID=?";
		
		Cursor cursor = db.rawQuery(sql, new String[]{dicttypeid});
		
		Map<String,String> map = new HashMap<String,String>();
		
		ArrayList<Dict> list = new ArrayList<Dict>();
		
		while(cursor.moveToNext())
		{
			String id = cursor.getString(cursor.getColumnIndex("DICTID"));
			String key = id;
			String tname = cursor.getString(cursor.getColumnIndex("DICTNAME"));
			String value = tname;			
			map.put(key, value);
			list.add(new Dict(key,value));
		}
		
		cursor.close();
		
		return list;	
	}
	
	public class Dict
	{
		public String key;
		public String value;
		public Dict(String key,String value)
		{
			this.key = key;
			this.value = value;
		}
		
		
	}
	
	public void close()
	{
		helper.close();
	}
}
