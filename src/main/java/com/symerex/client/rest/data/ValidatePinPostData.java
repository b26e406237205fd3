/*
 * Token request body for the pin grant, holding a refresh token and a pin.
 */
package com.symerex.client.rest.data;

public class ValidatePinPostData extends AuthTokenPostData {
    public String refresh_token;
    public String pin;
    
    public ValidatePinPostData(){
      super();
      // This is set after super() to override the parent's grant type.
      grant_type = "pin";
      refresh_token = "";
      pin = "";
    }
}
