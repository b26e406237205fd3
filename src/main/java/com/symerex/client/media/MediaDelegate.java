/*
 * Supplies auth tokens, an observable of token updates and the REST connector; MediaManager.init
 * requires one.
 */
package com.symerex.client.media;

import com.symerex.client.rest.MobiRestConnector;

import rx.Observable;

public interface MediaDelegate {
	
	Observable<String> getAuthTokenUpdateObservable();
	String getAuthToken() ;
	String getAuthTokenBearer() ;
	public MobiRestConnector getRestConnector();
	
}
