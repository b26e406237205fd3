/*
 * Final, uninstantiable entry point for the shop helpers it inherits from BaseShopUtils.
 */
package com.symerex.client.connect.mobile.shop;

public final class ShopUtils extends BaseShopUtils {

    private ShopUtils() {}

}
