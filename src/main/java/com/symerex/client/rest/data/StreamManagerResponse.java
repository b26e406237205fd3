/*
 * Holds a stream manager reply: a session id, keep-alive time, error details and a nested
 * recording.
 */
package com.symerex.client.rest.data;

public class StreamManagerResponse {
	public String id;
	public String keep_alive_time;
	public String errorMessage;
	public long errorCode;
	public StreamManagerResponseTstvRecording tstv_recording;
	
	public StreamManagerResponse(){
		id = "";
		keep_alive_time = "";
		errorMessage = "";
		// errorCode is a long, so the Integer default is widened with longValue().
		errorCode = DefaultConstants.INTEGER_VALUE.longValue();
		tstv_recording = new StreamManagerResponseTstvRecording();
	}
	
	/**
	 * Includes only id, keep_alive_time and the recording. A null recording prints as placeholder
	 * text instead of throwing.
	 */
	public String getString(){
		String response;
		response = "StreamManagerResponse [id="+id+
				", keep_alive_time="+ keep_alive_time+
				"," + (tstv_recording != null?tstv_recording.getString():"TstvRecording is null")+
				"]";
		return response;
	}

}
