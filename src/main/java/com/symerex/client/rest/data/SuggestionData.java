/*
 * Describes one search suggestion with its identity, text, keys, timestamps and type.
 */
package com.symerex.client.rest.data;

public class SuggestionData {

	public String id;
	public String name;
	public String sub_title;
	public String description;
	public String key;
	public String rowKey;
	public long createDateTime;
	public long lastModifiedDateTime;
	public String type;

	/**
	 * The constructor is package-private, so only package code constructs it directly. Each string
	 * starts empty and both timestamps take the shared long default.
	 */
	SuggestionData(){
		id = "";
		name = "";
		sub_title = "";
		description = "";
		key = "";
		rowKey = "";
		createDateTime = DefaultConstants.LONG_VALUE;
		lastModifiedDateTime = DefaultConstants.LONG_VALUE;
		type = "";
	}

}
