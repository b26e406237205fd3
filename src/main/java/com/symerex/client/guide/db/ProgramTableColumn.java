/*
 * Defines the program table's columns as name and SQL type pairs. toString() yields the name used
 * in selections and ContentValues, and getConstraint() gives the type text used at table creation.
 */
package com.symerex.client.guide.db;

import com.symerex.client.util.DatabaseUtil;

public enum ProgramTableColumn implements DatabaseUtil.TableColumn {
	// Database columns
	ID("id", "text primary key"),
	NAME("name", "TEXT"),
	DESC("desc", "TEXT"),
	/**
	 * Start and end times are compared as numbers, against the window bounds in getProgramData and
	 * against the cutoff in removePrograms.
	 */
	START_TIME("start_time", "NUMERIC"),
	END_TIME("end_time", "NUMERIC"),
	DURATION("duration","INTEGER"),
	ALLOW_REC("allow_recording", "INTEGER"),
	CHANNEL_ID("channel_id", "TEXT"),
	GENRE_LIST("genre_list", "TEXT"), // comma separated string
	IS_REPEAT("is_repeat", "INTEGER"),
	ORIG_AIR_DATE("original_air_date", "NUMERIC"),
	LETTER_BOX("letter_box", "INTEGER"),
	IS_BLACKED_OUT("is_blacked_out", "INTEGER"),
	THUMBNAIL_ID("thumbnail_id", "TEXT"),
	THUMBNAIL_FORMATS("thumbnail_formats", "TEXT"); // comma separated string

	
	private String mName;  // column name
	private String mSqlConstraint; // sql type and constraint

	private ProgramTableColumn(String name, String constraint) {
	    mName = name;
	    mSqlConstraint = constraint;
	 }

	@Override
	public final String toString() {
	    return mName;
	}

	@Override
	public final String getConstraint() {
	    return mSqlConstraint;
	}

}
