/*
 * Names the columns of a table keyed by ref_id, each pairing a column name with an SQL type
 * clause; toString yields the name, getConstraint the clause, and nameOfAllColumns gathers every
 * name in declaration order.
 */
package com.symerex.client.personalization.db;

public enum RecentsTableColumn implements TableColumn{

	REF_ID("ref_id", "text primary key"),
	REF_TYPE("ref_type", "text"),
	DURATION("duration", "Numeric"),
	STREAM_POS("current_stream_position","Numeric"), 
	CREATED("created_time", "Numeric"),
	SERVER_CONFIRMED("server_confirmed", "Integer"),
	PROFILE_ID("profile_id", "text"),
	COMPLETED("completed","text"),
	CATEGORY("category","text"),
	EM_FORMAT("em_format","text"),
	PERCENTAGE_COMPLETED("percent_completed","text");
	
	private String mName;
	private String mSqlConstraint;

	private RecentsTableColumn(String name, String constraint) {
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


	/**
	 * Builds a fresh array on each call, ordered as values() returns them, e.g. index 0 is
	 * "ref_id" and index 10 is "percent_completed".
	 */
	public static String[] nameOfAllColumns() {
		RecentsTableColumn[] cols = RecentsTableColumn.values();
		String[] result = new String[cols.length];
		for(int i=0; i<cols.length; i++) {
			result[i] = cols[i].toString();
		}
		return result;
	}
	
}
