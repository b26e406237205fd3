/*
 * Builds a token request preset to the gateway-header grant with one fixed scope.
 */
package com.symerex.client.rest.data;

public class CarrierGatewayPostData extends AuthTokenPostData {

    public CarrierGatewayPostData() {
        this.grant_type = "gateway_header";
        // The scope array holds the single value "role_verified_identity".
        this.scope = new String[]{"role_verified_identity"};
    }

    /**
     * Private with no accessor, so only this constructor sets it and no method in this class reads
     * it.
     */
    private String[] scope;

}
