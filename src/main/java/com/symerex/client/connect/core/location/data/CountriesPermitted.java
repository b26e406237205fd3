/*
 * Parse target for that JSON. The field name is the key, and the list stays null when the key is
 * absent.
 */
package com.symerex.client.connect.core.location.data;

import java.util.List;

/**
 * The "locations_permitted" client config value: {"countriesPermitted":[{"countryCode":..,
 * "countryName":..}, ..]}.
 */
public class CountriesPermitted {

    public List<CountryInformation> countriesPermitted;

}
