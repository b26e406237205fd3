/*
 * Collects optional recording request parameters. Every reference field starts null and no
 * constructor fills them, so only the fields a caller assigns carry values.
 */
package com.symerex.client.rest.data;

import java.util.List;

public class RecordingInput {
	public String recording_id = null;
	public String program_id = null;
	public List<String> recording_devices = null;
	public String post_roll_duration = null;
	public String series_recording = null;
	public String recording_type = null;
	public String recording_status = null;
	public String carrier = null;
	public String product = null;
	public String version = null;
	public String profile_id = null;
	public String account_id = null;
	public String guide_provider = null;
	public String conflict_id = null;
	public String solution_id = null;
	public String session_id = null;
	public String channel_id = null;
	public String media_id = null;
	public List<String> program_ids = null;
	public List<String> recording_ids = null;
	public List<String> sku_ids = null;
	public String ref_type = null;
	public String sort_order = null;
	public String sort_on = null;
	/**
	 * The two flags are primitives, so they cannot be null. They start at the shared boolean
	 * default instead.
	 */
	public boolean carrier_confirmation_required = DefaultConstants.BOOLEAN_VALUE;
	public boolean allow_repeat_recording = DefaultConstants.BOOLEAN_VALUE;
}
