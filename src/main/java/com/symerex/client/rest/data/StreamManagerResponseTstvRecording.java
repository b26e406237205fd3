/*
 * Carries the recording details returned with a stream manager reply, all as strings, and formats
 * them as one bracketed line.
 */
package com.symerex.client.rest.data;

public class StreamManagerResponseTstvRecording {
	public String id;
	public String sku_id;
	public String recording_status;
	public String media_id;
	public String netpvr_shard_id;
	/**
	 * recording_start_time is a string here, unlike the long field of the same name in Recording.
	 */
	public String recording_start_time;
	
	public StreamManagerResponseTstvRecording(){
		id = "";
		sku_id = "";
		recording_status = "";
		media_id = "";
		netpvr_shard_id = "";
		recording_start_time = "";
	}
	
	/**
	 * StreamManagerResponse.getString embeds this text, so a change in format also shows up there.
	 */
	public String getString(){
		String response;
		response = "StreamManagerResponseTstvRecording [id="+id+
				", sku_id="+ sku_id+
				", recording_status="+ recording_status+
				", media_id="+ media_id+
				", netpvr_shard_id="+ netpvr_shard_id+ 
				", recording_start_time="+ recording_start_time+ "]" ;
		return response;
	}
}
