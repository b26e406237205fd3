package com.symerex.client.connect.core.jsonrpc;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONRPCResponse extends JSONRPCMessage {
    @SuppressWarnings("unused")
    private static final String TAG = "JSONRPCResponse";
    
    /**
     * These are the reserved error codes from the JSON-RPC 2.0 specification.
     */
    public static final int INTERNAL_ERROR = -32603;
    public static final int PARSE_ERROR = -32700;
    public static final int INVALID_PARAMS = -32602;
    public static final int INVALID_REQUEST = -32600;
    public static final int METHOD_NOT_FOUND = -32601;
    
    private static final String ERROR_DATA = "data";
    private static final String ERROR_MESSAGE = "message";
    private static final String ERROR_CODE = "code";
    
    /**
     * Construct a new JSONRPCResponse object.  Like in the super class,
     * the JSON-RPC version is set to VERSION.
     * 
     * Not accessible to clients
     */    
    JSONRPCResponse() {
        super();
        
        // The id starts out as JSON null until a request id is set
        try {
            // Seeding id with JSONObject.NULL keeps the key present, so the response passes the id
            // check in fromJSON.
            obj.put(ID, JSONObject.NULL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    JSONRPCResponse(JSONObject obj) {
        // Unlike the request and notification copies, this keeps the caller's object itself, so
        // changes show on both sides.
        this.obj = obj;
    }
    
    /**
     * Parse the JSON for a JSONRPCResponse object.
     * @param obj
     *      Object to parse into a JSONRPCResponse.
     * @return
     *      JSONRPCResponse object, or null if JSON did not parse properly into a
     *      a JSONRPCResponse.
     */
    public static JSONRPCResponse fromJSON(JSONObject obj) {
        
        JSONRPCResponse res = null;
        
        // Version
        Object jsonrpc = obj.opt(JSONRPCMessage.JSONRPC);
        
        // ID
        Object id = obj.opt(JSONRPCMessage.ID);
        
        // Error
        Object error = obj.opt(JSONRPCMessage.ERROR);
        
        // Result
        Object result = obj.opt(JSONRPCMessage.RESULT);
        
        // check version (should be 2.0)
        if (jsonrpc == null || !jsonrpc.equals(JSONRPCMessage.VERSION))
        	return res;
        
        
        // ensure id field
        if( id == null )
        	return res;
        
        // A response may carry both a result and an error; this only rejects one that has neither.
        if(error == null && result == null )
        	return res;
        
        return new JSONRPCResponse(obj);
    }
    
    /**
     * Set the error for this response
     * @param errorCode
     *  Associated error code 
     * @param errorMessage
     *  Associated error message
     * @param errorData
     *  Associated error data
     */
    public void setError(int errorCode, String errorMessage, Object errorData) {
        try {
            JSONObject errorObj = new JSONObject();
            errorObj.put(ERROR_CODE, errorCode);
            errorObj.put(ERROR_MESSAGE, errorMessage);
            if (errorData != null)
                errorObj.put(ERROR_DATA, errorData);
            
            obj.put(ERROR, errorObj);
            // Removing the result keeps error and result mutually exclusive, which isError and
            // isSuccess rely on.
            obj.remove(RESULT);
        } catch (JSONException e) {
        }
    }
    
    /**
     * Construct an error object with just an error code and
     * error message, no error data will be saved.
     * @param errorCode
     * @param errorMessage
     */
    public void setError(int errorCode, String errorMessage) {
        setError(errorCode, errorMessage, null);
    }
    
    /**
     * Construct an error with just an error code.  Known error codes
     * within this class (e.g. JSONRPCResponse.PARSE_ERROR) get a default
     * message, otherwise no message is set.
     * @param errorCode
     */
    public void setError(int errorCode) {
        switch (errorCode) {
        case PARSE_ERROR:
            setError(errorCode, "Parse Error");
            break;
        case INTERNAL_ERROR:
            setError(errorCode, "Internal Error");
            break;
        case INVALID_PARAMS:
            setError(errorCode, "Invalid Parameters");
            break;
        case METHOD_NOT_FOUND:
            setError(errorCode, "Method not Found");
            break;
        case INVALID_REQUEST:
            setError(errorCode, "Invalid Request");
            break;
        default:
            // A null message makes put remove the key, so unknown codes produce an error object
            // holding only the code.
            setError(errorCode, null, null);
            break;
        }
    }
    
    private JSONObject getError() {
        // This cast throws ClassCastException if a parsed response's error is not an object.
        return (JSONObject) obj.opt(ERROR);
    }

    /**
     * Retrieve an error code for an error response.
     * @return The error code or null if an error doesn't exist
     */
    public Integer getErrorCode() {
        Integer errCode = null;
        JSONObject error = getError();
        if (error != null) {
            // If the error object has no usable code, this returns 0 rather than null.
            errCode = error.optInt(ERROR_CODE);
        }
        return errCode;        
    }
    
    public String getErrorMessage() {
        String errMessage = null;
        JSONObject error = getError();
        if (error != null) {
            // Returns "" when the error object has no message, and null only when there is no
            // error.
            errMessage = error.optString(ERROR_MESSAGE);
        }
        return errMessage;
    }
    
    /**
     * Retrieve data for an error response.
     * @return The data for an error or null if an error doesn't exist.
     */
    public Object getErrorData() {
        Object data = null;
        JSONObject error = getError();
        if (error != null) {
            data = error.opt(ERROR_DATA);
        }
        return data;
    }
    
    /**
     * This method sets the result for this response.  If this gets
     * called, any error data will be removed so it would not be
     * allowed to have an error and result at the same time.
     * @param result
     *  The result that'll be returned in the resulting JSON response.
     */
    public void setResult(Object result) {
        try {
            // A null result removes the result key, and the error is removed as well, leaving
            // neither.
            obj.put(RESULT, result);
            obj.remove(ERROR);
        } catch (JSONException e) {
        }
    }

    /**
     * Retrieve the result object for this response.
     * @return
     *  Returns the underlying object stored as a result for
     *  this response.
     */
    public Object getResult() {
        Object res = null;
        try {
            // Returns null when there is no result. JSON null is returned as JSONObject.NULL.
            res = obj.get(RESULT);
        } catch (JSONException e) {
        }
        return  res;
    }
    
    /**
     * Get the JSON-RPC ID of this response.
     * @return the JSON-RPC ID of this response.
     */
    @Override
    public Object getId() {
        return super.getId();
    }
    
    /**
     * Check whether or not this response has an error.
     * 
     * @return Whether or not the underlying JSON object has an entry for error.
     */
    public boolean isError() {
        return  obj.has(ERROR);
    }
    
    /**
     * This method is not part of the JSON-RPC specification.  It allows a caller to check
     * if this response object represents a successful response (e.g. it has a result).
     * 
     * @return
     *  Returns true if the underlying JSON object has an entry for result.
     */
    public boolean isSuccess() {
        return  obj.has(RESULT);
    }
}
