/*
 * Request body describing a stream session: content, device, transport, position and network
 * details, all as strings. The no-argument constructor delegates to the full one with empty
 * strings, so every field is assigned in one place. getString renders every field, in declaration
 * order, as one bracketed text line.
 */
package com.symerex.client.rest.data;

public class StreamManagerPostData {
	public String sku_id;
	public String ref_id;
	public String native_device_id;
	public String device_name;
	public String firmware;
	public String transport;
	public String current_stream_position;
	public String duration;
	public String stream_url;
	public String stream_session_id;
	public String network_type;
	
	public StreamManagerPostData(){
		// Passes eleven empty strings in parameter order. Adding a field means updating both this
		// argument list and the full constructor's parameters.
		this("", "", "", "", "", "", "", "", "", "", "");
	}
	
	/**
	 * Arguments are stored exactly as given, including null.
	 */
	public StreamManagerPostData(String sku_id, String ref_id, String native_device_id, String device_name, String firmware,
			String transport, String current_stream_position, String duration,
			String stream_url, String stream_session_id, String network_type){
		
		this.sku_id = sku_id;
		this.ref_id = ref_id;
		this.native_device_id = native_device_id;
		this.device_name = device_name;
		this.firmware = firmware;
		this.transport = transport;
		this.current_stream_position = current_stream_position;
		this.duration = duration;
		this.stream_url = stream_url;
		this.stream_session_id = stream_session_id;
		this.network_type = network_type;
	}
	
	/**
	 * The text is built by plain concatenation, so a null field prints as the word null.
	 */
	public String getString(){
		return "StreamManagerPostData [sku_id="+sku_id+ ", ref_id="+ref_id+ ", native_device_id="+native_device_id+
				", device_name="+ device_name+ ", firmware="+firmware+ ", transport="+transport+ ", current_stream_position="+ current_stream_position
				+ ", duration="+duration+ ", stream_url="+stream_url+ ", stream_session_id="+stream_session_id+ ", network_type="+ network_type+"]";
	}	
}
