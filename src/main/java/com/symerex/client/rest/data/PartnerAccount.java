/*
 * Both identifiers default to empty strings, not null.
 */
package com.symerex.client.rest.data;

/**
 * Account of the user at a partner, linked to the profile.
 */
public class PartnerAccount {
    public String partner_name = "";
    public String partner_account_id = "";
}
