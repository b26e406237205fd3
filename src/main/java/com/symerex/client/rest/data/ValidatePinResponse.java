/*
 * Adds no fields to AuthTokenResponse; it gives pin validation replies their own type.
 */
package com.symerex.client.rest.data;

public class ValidatePinResponse extends AuthTokenResponse{
    public ValidatePinResponse(){
        super();
    }
}
