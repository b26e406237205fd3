package com.symerex.client.connect.core.jsonrpc;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class encapsulates a JSON-RPC notification object.  This could
 * be used by a server to send stream control commands to a
 * client when the client doesn't need to respond.
 */
public class JSONRPCNotification extends JSONRPCMessage {
    @SuppressWarnings("unused")
    private static final String TAG = "JSONRPCNotification";

    /**
     * Construct a new JSONRPCNotification with the given name and
     * {@link JSONRPCMessage#VERSION} set.
     * @param name
     *  The name for this notification
     * @throws IllegalArgumentException
     *  This exception is thrown if the name passed into the constructor is null
     *  or an empty string.
     */
    public JSONRPCNotification(String name)
            throws IllegalArgumentException {
        // Null and empty names are rejected here before setMethod repeats the same check with a
        // message.
        if (name == null)
            throw new IllegalArgumentException();
        
        if ("".equals(name))
            throw new IllegalArgumentException();
        
        setMethod(name);
    }
    
    /**
     * Construct a new JSONRPCNotification object by using the
     * JSONObject passed in as the underlying JSON object (e.g.
     * this creates a copy of this object).
     * @param obj
     *  JSONObject to clone in this instance.
     * @return
     *  Returns a JSONRPCNotification object with the same object as
     *  obj, or null if obj is not a notification.
     */
    static public JSONRPCNotification fromJSON(JSONObject obj) {
        
        // Returning null rather than throwing lets a caller try each message type's fromJSON in
        // turn.
        JSONRPCNotification req = null;
        
        // Version
        Object jsonrpc = obj.opt(JSONRPCMessage.JSONRPC);
        
        // Name
        Object name = obj.opt(JSONRPCMessage.METHOD);
        
        // ID
        Object id = obj.opt(JSONRPCMessage.ID);
        
        // check version (should be 2.0)
        if (jsonrpc == null || !jsonrpc.equals(JSONRPCMessage.VERSION))
        	return req;
        
        // ensure name field
        if (name == null || !(name instanceof String))
        	return req;
        
        // ensure no id field (this is where a {@link JSONRPCRequest} and
        // {@link JSONRPCNotification} are distinct)
        if( id != null )
        	return req;
        
        // The copy means later edits to this notification do not change the caller's object.
        return new JSONRPCNotification(obj);
    }
    
    /**
     * Default Constructor
     * Created package private for internal use only.
     */
    JSONRPCNotification() {        
    }
    
    /**
     * Clone another JSONObject to back this notification object.
     * Created so that fromJSON can be used to instantiate notification objects.
     * @param obj
     *  The JSONObject which backs this notification object.
     */
    private JSONRPCNotification(JSONObject obj) {
    	try {
			// Copying by serializing and reparsing gives a deep copy. If that fails, the object
			// keeps whatever the field initializer gave it.
			this.obj = new JSONObject(obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Set the parameters for this notification.  Note that this method 
     * overwrites any existing parameters.
     * @param params
     *  Map to use as the `PARAMS` element in the underlying JSON object.
     */
    public void setParams(Map<?, ?> params) {
        try {
            // This replaces any existing params, even an array that addParam built up.
            obj.put(PARAMS, new JSONObject(params));
        } catch (JSONException e) {
        }
    }
    
    /**
     * Set the parameters for this notification. Note that this method overwrites
     * any existing parameters.
     * 
     * @param params The params to set for this request
     */
    public void setParams(List<?> params) {
        try {
            obj.put(PARAMS, new JSONArray(params));
        } catch (JSONException e) {
        }
    }
    
    /**
     * Add the given key-value pair to the PARAMS object for this notification.  This may be used repeatedly to add more parameters to this notification.
     * @param key
     *  The key to be added to the parameters map for this notification.
     * @param value
     *  The value to put into the parameters map with the given key.
     * @return This object, so that parameters can be added in a
     * fluent style in code.
     */
    public JSONRPCNotification setParam(String key, Object value) {
        try {
            // If params is currently an array, optJSONObject returns null and the array is
            // replaced by an object, so earlier positional params are lost.
            JSONObject p = obj.optJSONObject(PARAMS);
            if (p == null) {
                p = new JSONObject();
                obj.put(PARAMS, p);
            }
            p.put(key, value);
        } catch (JSONException e) {
        }
        return this;
    }
    
    /**
     * Add the given value as a parameter to this notification
     * @param value
     *  Object to add.
     * @return
     *  This object, so that client code can use this in a fluent style.
     */
    public JSONRPCNotification addParam(Object value) {
        try {
            // The reverse also holds: an existing params object is replaced by a new array, so
            // earlier named params are lost.
            JSONArray p = obj.optJSONArray(PARAMS);
            if (p == null) {
                p = new JSONArray();
                obj.put(PARAMS, p);
            }
            p.put(value);
        } catch (JSONException e) {
        }
        return this;
    }
    
    /**
     * This method retrieves the method name associated with JSON this
     * notification is based on.
     * @return 
     *  Returns the given method name, or the empty string if one wasn't set.
     */
    public String getMethod() {
        // Returns "" rather than null when no method is set, because optString falls back to an
        // empty string.
        return obj.optString(METHOD);
    }
    
    /**
     * This method sets the method name which this notification should 
     * be identified with
     * @param methodName
     *  String for the method name.
     * @throws IllegalArgumentException
     *  This exception is thrown if the methodName passed to this method
     *  is null or an empty string.
     */
    public void setMethod(String methodName) throws IllegalArgumentException {
        if (methodName == null || methodName.isEmpty())
            throw new IllegalArgumentException("Method name must not be a null or empty string");
        try {
            obj.put(METHOD, methodName);
        } catch (JSONException e) {
        }
    }
    
    /**
     * Get the parameters of this JSON-RPC notification/request
     * @return Will return either the Object or the Array depending on how the JSON message sets the parameters
     */
    public Object getParams() {
        return obj.opt(PARAMS);
    }
    
    /**
     * Retrieve the parameter with the given name.  You can use this
     * method to retrieve a parameter from the params JSON object in
     * either a request or a notification.
     * @param name
     *  Name of the parameter to retrieve
     * @return
     *  This returns the parameter corresponding to the given name
     *  if set, otherwise null. 
     */
    public Object getParam(String name) {
        Object result = null;
        try {
            // Returns null whether params is missing, is an array, or lacks this key. It also
            // returns null when the key holds JSON null, because get then throws.
            result = obj.getJSONObject(PARAMS).get(name);
        } catch (JSONException e) {
            // The message is built but never logged, so a failed lookup leaves no trace.
            @SuppressWarnings("unused")
            StringBuilder message = new StringBuilder("Failed to get parameter named '");
            message.append(name);
            message.append("'");
        }
        return result;
    }
    
    /**
     * This method will tell a caller if this notification object has a parameter
     * with the given name.
     * @param name
     *  The name of the parameter to check for
     * @return
     *  Returns true if the underlying JSON object has the PARAMS
     *  object with a key = name.  Otherwise, returns false.
     */
    public boolean hasParam(String name) {
        boolean retVal = false;
        try {
            // Returns false when params is missing or is an array, not only when the key is
            // absent.
            retVal = obj.getJSONObject(PARAMS).has(name);
        } catch (JSONException e) {
            @SuppressWarnings("unused")
            StringBuilder message = new StringBuilder("Failed to retrieve params object : ");
            message.append(e);
        } 
        return retVal;
    }
    
    /**
     * Retrieve the parameter with the given index from the underlying JSON
     * event object.
     * @param idx
     *  The index of the parameter to retrieve
     * @return
     *  Returns the attached parameter or null if none specified or 
     *  the index is out of range.
     */
    public Object getParam(int idx) {
        Object result = null;
        try {
            // Returns null for a missing params, a params object, or an idx outside 0 to length
            // minus 1.
            result = obj.getJSONArray(PARAMS).get(idx);
        } catch (JSONException e) {
        }
        return result;
    }
    
    /**
     * Return the number of params parameters associated with this
     * event. This will work for both JSONObject and JSONArray.
     * 
     * @return Number of parameters for this event
     */
    public int getNumParams() {
        int result = 0;
        Object params = getParams();
        
        if (params != null) {
            if (params instanceof JSONArray) {
                result = ((JSONArray)params).length();
            } else if (params instanceof JSONObject) {
                // names() returns null for an empty object, hence the null check. For example,
                // {"a":1,"b":2} gives 2.
                JSONArray names = ((JSONObject)params).names();
                if (names != null) {
                    result = names.length();
                }
            }
        }
        return result;
    }
}
