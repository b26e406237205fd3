/*
 * Wraps the guide SQLite database in synchronized methods that store and read channel and program
 * lists. Each method first calls open(), which reuses the shared connection or gets a writable one
 * from GuideDbHelper. Writes run inside a transaction that commits only when
 * setTransactionSuccessful is reached. GuideMapper converts between data objects and rows, and the
 * column enums supply every column name. Writers return false after logging a caught exception,
 * while readers log it and return what they collected.
 */
package com.symerex.client.guide.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.symerex.client.rest.data.ChannelData;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.util.DatabaseUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GuideDataSource {
    // Database fields
	private SQLiteDatabase database;
	private final Logger mLogger = LoggerFactory.getLogger(GuideDataSource.class);	
	private GuideDbHelper dbHelper;
	
	public GuideDataSource(Context context) {
		dbHelper = new GuideDbHelper(context);
	}

	/**
	 * Reconnects only when there is no connection or close() has closed it, so the open() call at
	 * the start of each method reuses the same handle.
	 */
	public void open() throws SQLException {
		if (database == null || !database.isOpen()) {
			database = dbHelper.getWritableDatabase();
		}
	}

	/**
	 * Closing the helper closes the shared database, so the next open() fetches a new one.
	 */
	public void close() {
		dbHelper.close();
	}

	//------------------------------------------------------------------------------------------
	
	public synchronized void destroyAllData() {
		// Empties both tables in one transaction and then closes the helper, while the other
		// methods leave the connection open.
		try {
			open();
			database.beginTransaction();

			// The where clause "1" is true for every row, so the whole table is deleted.
			database.delete(GuideDbHelper.TABLE_CHANNEL, "1", null);
			database.delete(GuideDbHelper.TABLE_PROGRAM, "1", null);

			database.setTransactionSuccessful();		
		} catch (SQLException e) {
			mLogger.warn("Exception thrown:{}", e);
		} finally {
			database.endTransaction();
		}
		
		close();
	}
	
	
	//------------------------------------------------------------------------------------------
	// channel table access methods


	/**
	 * add/replace the list of channels in the db, keeping their order.
	 * @param channels channels to be added, replaced, or updated
	 * @return true if successful
	 */
	public synchronized boolean insertChannels(List<ChannelData> channels) {
		// CONFLICT_REPLACE replaces a row whose id already exists instead of failing. An exception
		// thrown in the loop skips setTransactionSuccessful, so endTransaction rolls back the
		// whole batch.
		try {
			open();
			database.beginTransaction();

			// Post-increment passes the value before adding one, so the first channel is stored
			// with -1, the second with 0 and the third with 1, preserving list order.
			int order_index = -1;

			for (ChannelData channel: channels) {
				ContentValues values = GuideMapper.toDbValues(channel, order_index++);
				// force update if there are already rows in the table 
				database.insertWithOnConflict(GuideDbHelper.TABLE_CHANNEL, null,  values, SQLiteDatabase.CONFLICT_REPLACE);
			}

			database.setTransactionSuccessful();

		} catch (Exception e) {
			mLogger.warn("Exception thrown:{}", e);
			return false;
		} finally {
			database.endTransaction();
		}	

		return true;
	}
	
	
	/**
	 * Deletes the row whose id matches, passing the id as a bound argument; an unknown id deletes
	 * nothing and still returns true.
	 */
	public synchronized boolean removeChannel(String channelId) {
		try {
			open();
			database.beginTransaction();

			database.delete(GuideDbHelper.TABLE_CHANNEL,
							ChannelTableColumn.ID.toString() + " = ?",
							new String[] { String.valueOf(channelId) });


			database.setTransactionSuccessful();
		} catch (Exception e) {
			mLogger.warn("Exception thrown:{}", e);
			return false;
		} finally {
			database.endTransaction();
		}	

		return true;
	}

	public synchronized List<ChannelData> getChannels() {
		List<ChannelData> channels = new ArrayList<ChannelData>();
		Cursor cursor = null;

		try {
			open();


			// Sorting on order_index returns channels in the order insertChannels stored them.
			cursor = database.query(GuideDbHelper.TABLE_CHANNEL, // table
					DatabaseUtil.nameOfAllColumns(ChannelTableColumn.class), // columns
					null, // selection
					null,  // selection args
					null, // group by
					null, // having
					ChannelTableColumn.ORDER_INDEX.toString()); // order by
					
					// On an empty table moveToFirst leaves the cursor past the end, so the loop is
					// skipped and an empty list is returned.
					cursor.moveToFirst();		
					while (!cursor.isAfterLast()) {
						ChannelData channel = GuideMapper.toChannelData(cursor);
						channels.add(channel);							
						cursor.moveToNext();
					}
			
		} catch (SQLException e) {
			mLogger.warn("Exception thrown:{}", e);
		} finally {
			 if (cursor != null && !cursor.isClosed()) {
				    cursor.close();
				}	
		}
		return channels;
	}
	
		
	//------------------------------------------------------------------------------------------
	// program table access methods

	/**
	 * add/replace the list of programs into the db. 
	 * @param programList program data from service
	 * @return true if successful
	 */
	public synchronized boolean insertPrograms(List<ProgramData> programList) {
		// Uses the same upsert pattern as insertChannels: a program whose id already exists
		// replaces the stored row, and the batch commits only if no exception is thrown.
		try {
			open();
			database.beginTransaction();

			for (ProgramData program: programList) {
				ContentValues values = GuideMapper.toDbValues(program);
				// force update if there are already rows in the table 
				database.insertWithOnConflict(GuideDbHelper.TABLE_PROGRAM, null,  values, SQLiteDatabase.CONFLICT_REPLACE);
			}

			database.setTransactionSuccessful();

		} catch (Exception e) {
			mLogger.warn("Exception thrown:{}", e);
			return false;
		} finally {
			database.endTransaction();
		}	

		return true;
	}

	public synchronized boolean removePrograms(long olderThanMillis) {
		try {
			open();
			database.beginTransaction();

			// Deletes programs that start before the cutoff regardless of their end. For example,
			// a cutoff of 1000 removes a program running from 999 to 5000. The number is
			// concatenated into the SQL, so no arguments are bound.
			database.delete(GuideDbHelper.TABLE_PROGRAM, 
					ProgramTableColumn.START_TIME.toString() + " < " + olderThanMillis,
					null);

			database.setTransactionSuccessful();

		} catch (Exception e) {
			mLogger.warn("Exception thrown:{}", e);
			return false;
		} finally {
			database.endTransaction();
		}	

		return true;
	}


	/**
	 * Wraps the single id in a list so the multi-channel query does the work.
	 */
	public synchronized List<ProgramData> getProgramData(String channelId, long start_time, long end_time) {
		ArrayList<String> channelIds = new ArrayList<String>();
		channelIds.add(channelId);
		return getProgramData(channelIds, start_time, end_time);
	}

	/** 
	 * returns a list of programs intersecting the start_time and end_time
	 * @param channelIds channels to look in, or null/empty for all channels
	 * @param start_time start of the time window
	 * @param end_time end of the time window
	 * @return programs ordered by channel and start time
	 */
	public synchronized List<ProgramData> getProgramData(List<String> channelIds, long start_time, long end_time) {
		assert  end_time > start_time;
		StringBuilder selection = new StringBuilder();
		String[] selectionArgs = null;

		// With ids, each id adds one bound "channel_id = ?" term, joined by OR and parenthesised,
		// and the result is ANDed with the time test. For example, ids a and b give "(channel_id =
		// ? OR channel_id = ?) AND ((...))".
		if (channelIds != null  && channelIds.size() > 0 ) {
			selectionArgs = new String[channelIds.size()];
			selection.append("(");

			for (int i = 0; i < channelIds.size(); i++) {
				String channelId = channelIds.get(i);
				selection.append(ProgramTableColumn.CHANNEL_ID.toString() + " = ?");
				selectionArgs[i] = String.valueOf(channelId);
				if (i < channelIds.size() - 1) {
					selection.append(" OR ");
				}
			}

			selection.append(") AND (");
		} else {
			// matches the closing parenthesis of the time conditions
			selection.append('(');
		}

		// Three alternatives form the time test. For a window of 100 to 200, a program from 120 to
		// 180 matches the first, 90 to 150 and 50 to 300 match the second, and 150 to 250 matches
		// the third. A program from 90 to 100 matches none, since its end must pass the window
		// start.
		selection.append('(');		

		selection.append(ProgramTableColumn.START_TIME.toString() + " >= "	+ start_time);
		selection.append(" AND ");
		selection.append(ProgramTableColumn.END_TIME.toString() + " <= "	+ end_time);

		// programs already running at start_time
		selection.append(") OR (");
		selection.append(ProgramTableColumn.START_TIME.toString() + " < "	+ start_time);
		selection.append(" AND ");
		selection.append(ProgramTableColumn.END_TIME.toString() + " > "	+ start_time);

		// programs still running at end_time
		selection.append(") OR (");
		selection.append(ProgramTableColumn.START_TIME.toString() + " < "	+ end_time);
		selection.append(" AND ");
		selection.append(ProgramTableColumn.END_TIME.toString() + " > "	+ end_time);

		selection.append(')');
		selection.append(')');

		List<ProgramData> programList = new ArrayList<ProgramData>();
		Cursor cursor = null;
		try {
			open();

			// Rows are ordered by channel_id as stored text, then by start time within each
			// channel.
			cursor = database.query(GuideDbHelper.TABLE_PROGRAM,
					DatabaseUtil.nameOfAllColumns(ProgramTableColumn.class),
					selection.toString(), selectionArgs, null, null, 
					ProgramTableColumn.CHANNEL_ID.toString() + "," + ProgramTableColumn.START_TIME.toString());

			if (cursor != null && cursor.moveToFirst()) {				
				while (!cursor.isAfterLast()) {
					ProgramData program = GuideMapper.toProgramData(cursor);
					programList.add(program);						
					cursor.moveToNext();
				}
			}
			
		} catch (SQLException e) {
			mLogger.warn("Exception thrown:{}", e);
		} finally {
			 if (cursor != null && !cursor.isClosed()) {
				    cursor.close();
				}	
		}
		
		return programList;
	}

	/**
	 * Looks up one program by its primary key and returns null when no row matches.
	 */
	public synchronized ProgramData getProgram(String ProgramId) {
		StringBuilder selection = new StringBuilder();

		selection.append(ProgramTableColumn.ID.toString() + " = ?");

		ProgramData program = null;
		Cursor cursor = null;
		try {
			open();

			cursor = database.query(GuideDbHelper.TABLE_PROGRAM,
					DatabaseUtil.nameOfAllColumns(ProgramTableColumn.class),
					selection.toString(), new String[] { String.valueOf(ProgramId) }, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {				
				program = GuideMapper.toProgramData(cursor);
			}
			
		} catch (SQLException e) {
			mLogger.warn("Exception thrown:{}", e);
		} finally {
			 if (cursor != null && !cursor.isClosed()) {
				    cursor.close();
				}	
		}
				
		return program;
	}

}
