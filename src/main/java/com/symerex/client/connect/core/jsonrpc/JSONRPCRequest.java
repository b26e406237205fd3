package com.symerex.client.connect.core.jsonrpc;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class encapsulates a JSON-RPC request object.
 * 
 * ID numbering is done for the request, so unique event handlers handling
 * just one JSONRPCRequest object can be implemented.
 */
public class JSONRPCRequest extends JSONRPCNotification {
    private static final String TAG = "JSONRPCRequest";

    /**
     * This counter is static and not synchronized, so it is shared by every request in the
     * process. Concurrent constructors can produce duplicate ids.
     */
    private static int nextId = 1;
    
    /**
     * Construct a new JSONRPCRequest object.  Like in the super class,
     * the JSON-RPC version is set to VERSION.  This constructor sets the
     * id of this object equal to nextId and then increments nextId.
     * @param name
     *  The method name to use for this request.
     */
    public JSONRPCRequest(String name) {
        super(name);
          
        // Ids start at 1 and count up for each request built by name; requests made through
        // fromJSON keep the id they arrived with.
        setId(nextId++);
    }

    /**
     * Construct a new JSONRPCRequest object by using the JSONObject passed in as
     * the underlying JSON object (e.g. this creates a copy of this object).
     * @param obj
     *  JSONObject to clone in this instance.
     * @return
     *  Returns a JSONRPCRequest object with the same object as obj, or null
     *  if obj is not a request.
     */
    static public JSONRPCRequest fromJSON(JSONObject obj) {
    
        JSONRPCRequest req = null;
        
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
        if ( name == null || !(name instanceof String))
        	return req;
        
        // ensure id field (this is where a {@link JSONRPCRequest} and {@link JSONRPCNotification} are distinct)
        if( id == null )
        	return req;
        
        return new JSONRPCRequest(obj);
    }
    
    /**
     * Private constructor for creating request objects through {@link #fromJSON(JSONObject)}.
     * @param obj
     *  The JSONObject which backs this request object.
     */
    private JSONRPCRequest(JSONObject obj) {
    	try {
			this.obj = new JSONObject(obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Construct a response to this JSON-RPC request with the given result.
     * @param result
     *  The given result.  Cannot be null.
     * @return
     *  Returns a response to this JSON-RPC request with the given result
     * @throws IllegalArgumentException
     *  This method throws if the result submitted is null. 
     */
    public JSONRPCResponse createResponse(Object result) {
        // A null result is refused because fromJSON on the response side needs either a result or
        // an error.
        if (result == null)
            throw new IllegalArgumentException("Result is required");

        JSONRPCResponse response = null;
        
        try {
            response = new JSONRPCResponse();
            // obj.get throws if the id is missing. The catch then returns a response without a
            // result, whose id stays JSONObject.NULL.
            response.obj.put(ID, obj.get(ID));
            response.obj.put(RESULT, result);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to create response: " + e.getMessage());
        }
        return response;
    }
    
    /**
     * Construct an error response to this JSON-RPC request.
     * 
     * @param errorCode
     *  Error Code 
     * @param errorMessage
     *  Error Message
     * @param errorData
     *  Error Data, omitted if null
     * @return
     *  Returns an error response to this JSON-RPC request.
     */
    public JSONRPCResponse createErrorResponse(int errorCode, String errorMessage, Object errorData) {
        JSONRPCResponse response = new JSONRPCResponse();
        
        try {
            // If the id is missing, the exception skips setError, so the returned response has no
            // error and no result.
            response.obj.put(ID, obj.get(ID));
            response.setError(errorCode, errorMessage, errorData);
        } catch (JSONException e) {
        }
        return response;
    }
    
    /**
     * Get the JSON-RPC ID of this request.
     * @return the JSON-RPC ID of this request.
     */
    @Override
    public Object getId() {
        return super.getId();
    }

    @Override
    public JSONRPCRequest setParam(String key, Object value) {
        super.setParam(key, value);
        return this;
    }
    
    @Override
    public JSONRPCRequest addParam(Object value) {
        super.addParam(value);
        return this;
    }
}
