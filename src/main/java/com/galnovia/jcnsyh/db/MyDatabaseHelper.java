/*
 * Keeps one SQLite dictionary helper per process, built from the application context on the first
 * getInstance call. When the database is first created, onCreate makes EOS_DICT_ENTRY and inserts
 * every ID_TYPES row under the type "idType". An upgrade drops the table and runs onCreate again,
 * so any rows beyond ID_TYPES are lost.
 */
package com.galnovia.jcnsyh.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据字典库。表 EOS_DICT_ENTRY 以 (DICTTYPEID, DICTID) 查 DICTNAME，建库时写入证件类型字典。
 */
public class MyDatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "dict.db";
	/**
	 * Raising this on an existing install makes onUpgrade drop and rebuild the table from
	 * ID_TYPES.
	 */
	private static final int DB_VERSION = 1;

	/** 证件类型字典：DICTID, DICTNAME */
	private static final String[][] ID_TYPES = {
			{"001", "身份证"},
			{"002", "军官证"},
			{"003", "护照"},
			{"004", "户口簿"},
			{"005", "港澳居民来往内地通行证"},
			{"006", "台湾居民来往大陆通行证"},
	};

	private static MyDatabaseHelper instance;

	/**
	 * Synchronized so that two threads calling this at once cannot each build a helper; the
	 * application context keeps the helper from holding on to a caller's activity.
	 */
	public static synchronized MyDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new MyDatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	private MyDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table EOS_DICT_ENTRY (DICTTYPEID text not null, DICTID text not null, "
				+ "DICTNAME text, primary key (DICTTYPEID, DICTID))");
		// The rows go in through bound arguments, so names containing quotes need no escaping; the
		// composite primary key rejects a duplicate DICTID within "idType".
		for (String[] idType : ID_TYPES) {
			db.execSQL("insert into EOS_DICT_ENTRY (DICTTYPEID, DICTID, DICTNAME) values (?, ?, ?)",
					new Object[]{"idType", idType[0], idType[1]});
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists EOS_DICT_ENTRY");
		onCreate(db);
	}
}
