/*
 * Holds a user profile as public string fields, a nested Account and a list of extended
 * properties, all set by the constructor so that none starts null.
 */
package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

public class Profile {

    public Account account;
    public String profile_id;
    public String carrier;
    public String product;
    /**
     * Independent of account.account_id; nothing here copies one into the other.
     */
    public String account_id;
    public String email;
    public String alternate_email;
    public String first_name;
    public String last_name;
    public String address_street;
    public String address_street_2;
    public String address_city;
    public String address_state;
    public String address_country;
    public String address_postal_code;
    public String phone;
    public String parental_control_tv;
    public String parental_control_movie;
    public String avatar_url;
    public String partner_profile_id;
    public String partner_code;
    /**
     * Yes/no values such as this and has_uv_access are kept as strings here, while Account stores
     * has_uv_access as a boolean.
     */
    public String is_admin_profile;
    public String eula_accepted;
    public String has_uv_access;
    public String eula_version;
    public String user_name;
    public String user_nick_name;
    public String epg_headend;
    /**
     * Kept as a plain string field, like every other value here.
     */
    public String pin;
    public String systemRoleList;
    public String status;
    public String deletable;
    public String can_purchase;
    public String include_in_shared_mode;
    public String switch_profile_auth_type;
    public String purchase_auth_type;
    public String is_shared;
    /**
     * Starts as an empty list, so callers can add properties directly.
     */
    public List<ExtendedProperty> extended_property;


    /**
     * Every string becomes "", account becomes a new Account with its own defaults, and
     * extended_property becomes an empty list. A field added later without a line here would start
     * as null.
     */
    public Profile() {

        account = new Account();
        profile_id = "";
        carrier = "";
        product = "";
        account_id = "";
        email = "";
        alternate_email = "";
        first_name = "";
        last_name = "";
        address_street = "";
        address_street_2 = "";
        address_city = "";
        address_state = "";
        address_country = "";
        address_postal_code = "";
        phone = "";
        parental_control_tv = "";
        parental_control_movie = "";
        avatar_url = "";
        partner_profile_id = "";
        partner_code = "";
        is_admin_profile = "";
        eula_accepted = "";
        has_uv_access = "";
        eula_version = "";
        user_name = "";
        user_nick_name = "";
        epg_headend = "";
        pin = "";
        systemRoleList = "";
        status = "";
        deletable = "";
        can_purchase = "";
        include_in_shared_mode = "";
        switch_profile_auth_type = "";
        purchase_auth_type = "";
        is_shared = "";
        extended_property = new ArrayList<ExtendedProperty>();
    }
}
