/*
 * Converts between the REST data objects and database rows. toDbValues builds ContentValues keyed
 * by the column enums' names for GuideDataSource's inserts, and toProgramData and toChannelData
 * rebuild objects from the cursor's current row through DatabaseUtil readers. List fields are
 * written as comma-joined text by toCSV and read back with DatabaseUtil.getListFromCSV. Callers
 * position the cursor on a row before each read.
 */
package com.symerex.client.guide.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.symerex.client.rest.data.ChannelData;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.util.DatabaseUtil;

import java.util.List;

public class GuideMapper {
	// ------------------------------------------------------------------------------------------
	public static ProgramData toProgramData(Cursor cursor) {
		// Expects a cursor that selected every ProgramTableColumn, as GuideDataSource's queries
		// do.
		ProgramData p = new ProgramData();

		p.id = DatabaseUtil.getString(cursor, ProgramTableColumn.ID);

		p.name = DatabaseUtil.getString(cursor, ProgramTableColumn.NAME);
		p.description = DatabaseUtil.getString(cursor, ProgramTableColumn.DESC);
		// The program table has no type column, so every program read back gets the fixed type
		// "program".
		p.type = "program";
		p.start_time = DatabaseUtil.getLong(cursor, ProgramTableColumn.START_TIME);
		p.end_time = DatabaseUtil.getLong(cursor, ProgramTableColumn.END_TIME);
		p.duration = DatabaseUtil.getLong(cursor, ProgramTableColumn.DURATION);
		p.channel_id = DatabaseUtil.getString(cursor, ProgramTableColumn.CHANNEL_ID);
		p.genre_list = DatabaseUtil.getListFromCSV(cursor, ProgramTableColumn.GENRE_LIST);
		// Boolean fields are read through getBoolean from the INTEGER columns that toDbValues
		// filled.
		p.allow_recording = DatabaseUtil.getBoolean(cursor, ProgramTableColumn.ALLOW_REC);
		p.is_repeat = DatabaseUtil.getBoolean(cursor, ProgramTableColumn.IS_REPEAT);
		p.original_air_date = DatabaseUtil.getLong(cursor, ProgramTableColumn.ORIG_AIR_DATE);
		p.letter_box = DatabaseUtil.getBoolean(cursor, ProgramTableColumn.LETTER_BOX);
		// is_location_chk_reqd is kept in the is_blacked_out column in both directions.
		p.is_location_chk_reqd = DatabaseUtil.getBoolean(cursor, ProgramTableColumn.IS_BLACKED_OUT);
		p.thumbnail_id = DatabaseUtil.getString(cursor, ProgramTableColumn.THUMBNAIL_ID);
		p.thumbnail_formats = DatabaseUtil.getListFromCSV(cursor, ProgramTableColumn.THUMBNAIL_FORMATS);

		return p;
	}

	/**
	 * Every column is given a value, so a replacing insert leaves no field from the previous row
	 * behind.
	 */
	public static ContentValues toDbValues(ProgramData program) {
		ContentValues values = new ContentValues();

		values.put(ProgramTableColumn.ID.toString(), program.id);
		values.put(ProgramTableColumn.NAME.toString(), program.name);
		values.put(ProgramTableColumn.DESC.toString(), program.description);
		values.put(ProgramTableColumn.START_TIME.toString(), program.start_time);
		values.put(ProgramTableColumn.END_TIME.toString(), program.end_time);
		values.put(ProgramTableColumn.DURATION.toString(), program.duration);
		values.put(ProgramTableColumn.CHANNEL_ID.toString(), program.channel_id);
		// Lists are flattened by toCSV; a null list stores NULL in the column.
		values.put(ProgramTableColumn.GENRE_LIST.toString(), toCSV(program.genre_list));
		values.put(ProgramTableColumn.ALLOW_REC.toString(), program.allow_recording);
		values.put(ProgramTableColumn.IS_REPEAT.toString(), program.is_repeat);
		values.put(ProgramTableColumn.ORIG_AIR_DATE.toString(), program.original_air_date);
		values.put(ProgramTableColumn.LETTER_BOX.toString(), program.letter_box);
		values.put(ProgramTableColumn.IS_BLACKED_OUT.toString(), program.is_location_chk_reqd);
		values.put(ProgramTableColumn.THUMBNAIL_ID.toString(), program.thumbnail_id);
		values.put(ChannelTableColumn.THUMBNAIL_FORMATS.toString(), toCSV(program.thumbnail_formats));
		
		return values;
	}

	// ------------------------------------------------------------------------------------------
	public static ChannelData toChannelData(Cursor cursor) {
		// order_index is not read back; it only drives the sort in getChannels.
		ChannelData c = new ChannelData();

		c.id = DatabaseUtil.getString(cursor, ChannelTableColumn.ID);
		c.name = DatabaseUtil.getString(cursor, ChannelTableColumn.NAME);
		c.type = DatabaseUtil.getString(cursor, ChannelTableColumn.TYPE);
		c.has_program_data = DatabaseUtil.getBoolean(cursor,	ChannelTableColumn.HAS_PROGRAM_DATA);
		c.description = DatabaseUtil.getString(cursor, ChannelTableColumn.DESC );
		c.media_class = DatabaseUtil.getString(cursor, ChannelTableColumn.MEDIA_CLASS);
		c.media_id = DatabaseUtil.getString(cursor, ChannelTableColumn.MEDIA_ID);
		c.network = DatabaseUtil.getString(cursor, ChannelTableColumn.NETWORK);
		c.media_aspect_ratio = DatabaseUtil.getString(cursor, ChannelTableColumn.MEDIA_ASPECT_RATIO);
		c.event_media_id = DatabaseUtil.getString(cursor, ChannelTableColumn.EVENT_MEDIA_ID);
		c.thumbnail_id = DatabaseUtil.getString(cursor, ChannelTableColumn.THUMBNAIL_ID);
		c.tuner_position = DatabaseUtil.getInteger(cursor, ChannelTableColumn.TUNER_POSITION);
		c.is_location_chk_reqd = DatabaseUtil.getBoolean(cursor, ChannelTableColumn.IS_BLACKED_OUT);
		// sku_ids and thumbnail_formats are the channel's list fields, stored as comma-joined
		// text.
		c.sku_ids = DatabaseUtil.getListFromCSV(cursor, ChannelTableColumn.SKU_IDS);
		c.thumbnail_formats = DatabaseUtil.getListFromCSV(cursor,	ChannelTableColumn.THUMBNAIL_FORMATS);

		return c;
	}


	/**
	 * order_index comes from the caller rather than from channel; insertChannels passes a running
	 * counter.
	 */
	public static ContentValues toDbValues(ChannelData channel, int order_index) {
		ContentValues values = new ContentValues();

		values.put(ChannelTableColumn.ORDER_INDEX.toString(), order_index ); 
		values.put(ChannelTableColumn.ID.toString(), channel.id);
		values.put(ChannelTableColumn.NAME.toString(), channel.name);
		values.put(ChannelTableColumn.TYPE.toString(), channel.type);
		values.put(ChannelTableColumn.HAS_PROGRAM_DATA.toString(),	channel.has_program_data);
		values.put(ChannelTableColumn.DESC.toString(), channel.description );
		values.put(ChannelTableColumn.MEDIA_CLASS.toString(), channel.media_class);
		values.put(ChannelTableColumn.MEDIA_ID.toString(), channel.media_id);
		values.put(ChannelTableColumn.NETWORK.toString(), channel.network);
		values.put(ChannelTableColumn.MEDIA_ASPECT_RATIO.toString(), channel.media_aspect_ratio);
		values.put(ChannelTableColumn.EVENT_MEDIA_ID.toString(), channel.event_media_id);
		values.put(ChannelTableColumn.THUMBNAIL_ID.toString(), channel.thumbnail_id);
		values.put(ChannelTableColumn.TUNER_POSITION.toString(), channel.tuner_position);
		values.put(ChannelTableColumn.IS_BLACKED_OUT.toString(),	channel.is_location_chk_reqd);
		values.put(ChannelTableColumn.SKU_IDS.toString(), toCSV(channel.sku_ids));
		values.put(ChannelTableColumn.THUMBNAIL_FORMATS.toString(), toCSV(channel.thumbnail_formats));

		return values;
	}

	
	/**
	 * Joins items with commas and no escaping. A null list gives null, an empty list gives "", and
	 * ["a","b"] gives "a,b". A comma is added only once the buffer holds text, so leading empty
	 * items add none: ["", "b"] gives "b".
	 */
	private static String toCSV(List<String> data) {
		String result = null;

		if (data != null) {
			StringBuilder buffer = new StringBuilder();
			for (String item : data) {
				if (buffer.length() > 0) {
					buffer.append(",");
				}
				buffer.append(item);
			}
			result = buffer.toString();
		}

		return result;
	}

}
