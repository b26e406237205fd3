package com.symerex.client.connect.core.jsonrpc;

/**
 * About:
 * This class is an interface providing an onCallback method which
 * can be implemented to receive JSON-RPC responses.
 * 
 */
public interface JSONRPCCallback {
    /**
     * This method should be implemented to receive JSON-RPC messages
     * by a transport (e.g. this would be the method implemented to handle
     * server responses over web-sockets)
     * @param obj  JSON object to handle
     */
    void onCallback(JSONRPCResponse obj);
}
