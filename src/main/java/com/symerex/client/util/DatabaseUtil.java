/*
 * Builds SQL schema statements from enums that list a table's columns, and reads typed values from
 * a Cursor by column name. An enum implementing TableColumn gives each column's name through
 * toString and its type and constraint text through getConstraint. The enum's declaration order
 * fixes the column order in nameOfAllColumns and getCreateTableSQL.
 */
package com.symerex.client.util;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseUtil {

	// Implemented by enums that describe table columns; the generic helpers below
	// require the type argument to be such an enum (<E extends Enum<E> & TableColumn>).
	public interface TableColumn {
		public abstract String toString();
		public abstract String getConstraint();
	}

	public static <E extends Enum<E> & TableColumn> String[] nameOfAllColumns(final Class<E> tableColumnClass) {
		final TableColumn[] columns = tableColumnClass.getEnumConstants();
		final String[] result = new String[columns.length];
		for(int i = 0; i < columns.length; i++) {
			result[i] = columns[i].toString();
		}
		return result;
	}

	/**
	 * For a table t whose enum columns give _id with constraint integer primary key and name with
	 * text, this yields: create table t (_id integer primary key, name text). A null or empty
	 * table name throws IllegalArgumentException.
	 */
	public static <E extends Enum<E> & TableColumn> String getCreateTableSQL(final String tableName, final Class<E> tableColumnClass) {
		if(TextUtils.isEmpty(tableName)) {
			throw new IllegalArgumentException("Error in table name");
		}

		final StringBuilder builder = new StringBuilder();
		builder.append("create table ").append(tableName); //$NON-NLS-1$

		// Form the list of all columns with their respective constraints.
		builder.append(" ("); //$NON-NLS-1$
		final TableColumn[] columns = tableColumnClass.getEnumConstants();
		for(int i = 0; i < columns.length; i++) {
			final TableColumn column = columns[i];
			builder.append(column.toString()).append(" ").append(column.getConstraint());  //$NON-NLS-1$
			
			// If it's not the last column, add ",".
			if(i < (columns.length - 1)) {
				builder.append(", "); //$NON-NLS-1$
			}
		}
		
		// Attach the ")".
		builder.append(")"); //$NON-NLS-1$
		return builder.toString();
	}

	public static <E extends Enum<E> & TableColumn> String getAlterTableSQL(final String tableName, final TableColumn column) {
		if(TextUtils.isEmpty(tableName)) {
			throw new IllegalArgumentException("Error in table name");
		}

		final StringBuilder builder = new StringBuilder();
		builder.append("alter table ").append(tableName);  //$NON-NLS-1$
		// Produces a statement that appends one column, e.g. alter table t add column name text.
		builder.append(" add column ").append(column.toString()).append(" ").append(column.getConstraint());  //$NON-NLS-1$ //$NON-NLS-2$
		return builder.toString();
	}

	public static boolean getBoolean(final Cursor cursor, final TableColumn column) {
		// Any stored integer above zero reads as true; zero or a negative value reads as false.
		return cursor.getInt(cursor.getColumnIndex(column.toString())) > 0;
	}

	public static String getString(final Cursor cursor, final TableColumn column) {
		return cursor.getString(cursor.getColumnIndex(column.toString()));
	}

	public static long getLong(final Cursor cursor, final TableColumn column) {
		int index = cursor.getColumnIndex(column.toString());
		// A SQL NULL returns -1, so callers cannot tell it apart from a stored -1; getInteger
		// follows the same rule.
		if(cursor.isNull(index)) {
			return -1;
		}
		return cursor.getLong(index);
	}

	public static int getInteger(final Cursor cursor, final TableColumn column) {
		int index = cursor.getColumnIndex(column.toString());
		if(cursor.isNull(index)) {
			return -1;
		}
		return cursor.getInt(index);
	}

	public static List<String> getListFromCSV(Cursor cursor, TableColumn column) {
		String csv = getString(cursor, column);
		if(TextUtils.isEmpty(csv)) {
			return new ArrayList<>();
		}
		// Splits on commas with no trimming; a null or empty value gives a new mutable list, while
		// any other value gives a fixed-size list backed by the split array.
		return Arrays.asList(csv.split(","));
	}
}
