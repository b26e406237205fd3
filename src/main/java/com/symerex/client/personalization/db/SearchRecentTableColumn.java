/*
 * Names the three columns of a table keyed by keyword, the only column marked "text primary key",
 * pairing each name with its SQL type clause; nameOfAllColumns returns profile_id, keyword,
 * modified_time in that order.
 */
package com.symerex.client.personalization.db;

public enum SearchRecentTableColumn implements TableColumn {

	PROFILE_ID("profile_id", "text"),
	KEYWORD("keyword", "text primary key"),
	MODIFIED("modified_time", "Numeric");
	
	private String mName;
	private String mSqlConstraints;
	
	private SearchRecentTableColumn(String name, String constraints) {
		mName = name;
		mSqlConstraints = constraints;
	}

	@Override
	public final String getConstraint() {
		return mSqlConstraints;
	}

	@Override
	public final String toString() {
		return mName;
	}
	
	public static String[] nameOfAllColumns() {
		SearchRecentTableColumn[] cols = SearchRecentTableColumn.values();
		String[] result = new String[cols.length];
		for(int i=0; i<cols.length; i++) {
			result[i] = cols[i].toString();
		}
		return result;
	}
}
