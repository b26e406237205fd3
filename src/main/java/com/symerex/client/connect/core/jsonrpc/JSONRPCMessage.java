package com.symerex.client.connect.core.jsonrpc;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is intended as a base class for the other JSON
 * message type classes.  It provides constants for JSON message
 * formatting and some basic functionality common to all classes.
 */
class JSONRPCMessage {
    // Context
    static final String JSONRPC = "jsonrpc";
    /**
     * fromJSON in every subclass compares this value with equals, so an incoming version sent as a
     * number instead of the string "2.0" is rejected.
     */
    static final String VERSION = "2.0";
    
    // Request + Notifications
    static final String PARAMS  = "params";
    static final String METHOD  = "method";
    
    // Response
    static final String RESULT  = "result";
    static final String ERROR   = "error";
    
    // Request + Response
    static final String ID      = "id";
    
    // The JSON object this class encapsulates
    JSONObject obj = new JSONObject();
    
    /**
     * Construct a new JSONRPCMessage object.  
     * This constructor also sets the JSONRPC version to the 
     * version constant.
     */
    JSONRPCMessage() {
        try {
            // JSONException is swallowed here and in the setters below; with a literal key and a
            // string value this put has nothing to fail on.
            obj.put(JSONRPC, VERSION);
        } catch (JSONException e) {
        }
    }
    
    /**
     * Get the JSON-RPC ID of this message.
     * @return the JSON-RPC ID of this message.
     */
    Object getId() {
        // Returns null when no id is set; a response built here holds JSONObject.NULL instead,
        // which is not null.
        return obj.opt(ID);
    }
    
    /**
     * Set the ID of this message to the given string.
     * @param id
     *  ID to use for this message.
     */
    void setId(String id) {
        try {
            obj.put(ID, id);
        } catch (JSONException e) {
        }
    }
    
    /**
     * Set the ID of this message to the given integer.
     * @param id
     *  ID to use for this message.
     */
    void setId(int id) {
        try {
            // An int id and a String id with the same digits are stored as different JSON types
            // and do not compare equal.
            obj.put(ID, id);
        } catch (JSONException e) {
        }
    }
    
    /**
     * Calls {@link JSONObject#toString()} on the JSONObject obj and
     * returns the resulting String.
     * 
     * @return The JSON text of this message.
     * @see org.json.JSONObject#toString()
     */
    @Override
    public String toString() {
        return obj.toString();
    }
}
