package com.symerex.client.guide.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.symerex.client.util.DatabaseUtil;

/**
 * Opens symerex_guide.db; creating and upgrading both derive the SQL from the column enums.
 */
public class GuideDbHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "symerex_guide.db";
	private static final int DATABASE_VERSION = 8;
    private static final int MAX_RETAIN_DB_COUNT = 0;

	public static final String TABLE_CHANNEL = "channel";
	public static final String TABLE_PROGRAM = "program";

	/**
	 * Very simple class to help interface with the guide database
	 * @param context application context
	 */
	public GuideDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DatabaseUtil.getCreateTableSQL(TABLE_CHANNEL, ChannelTableColumn.class));
		db.execSQL(DatabaseUtil.getCreateTableSQL(TABLE_PROGRAM, ProgramTableColumn.class));
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // With MAX_RETAIN_DB_COUNT at 0 any upgrade drops both tables and recreates them empty, so
        // cached guide data is lost and must be fetched again.
        if (newVersion - oldVersion > MAX_RETAIN_DB_COUNT) {
    		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROGRAM);
    		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHANNEL);
    		onCreate(db);
        }
	}

}
