/*
 * Wraps an Offer together with an optional promotional home-screen tile and reads three link
 * fields from the tile's extended metadata. The constructor passes the base offer's details,
 * purchase details and expiration to Offer, then scans the metadata. hasLinkout reports whether
 * any of the three link values is valid.
 */
package com.symerex.client.connect.core.shop;

import com.symerex.client.connect.core.aggregator.rest.ExtendedMetadata;
import com.symerex.client.connect.core.aggregator.rest.HomeScreenResponse;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.vending.Offer;

import java.util.List;

public class ExtendedOffer extends Offer {

    public static final String PACKAGE_NAME = "android_app_id";
    public static final String OPEN_URL = "android_open_url";
    public static final String INSTALL_URL = "android_install_url";

    /**
     * Each link field stays an empty string unless a metadata entry with the matching field name
     * supplies a value, including when the tile or its list is null.
     */
    private String mPackageName = "";
    private String mOpenUrl = "";
    private String mInstallUrl = "";

    private HomeScreenResponse.Tiles mPromotionalTile;

    public ExtendedOffer(Offer offer, HomeScreenResponse.Tiles tiles) {
        super(offer.getOfferDetails(), offer.getPurchasedDetails(), offer.getExpirationTimeSeconds());
        mPromotionalTile = tiles;
        List<ExtendedMetadata> extendedMetadataList = mPromotionalTile != null ? mPromotionalTile.extended_metadata_attributes : null;
        if (extendedMetadataList != null) {
            // Entries with other field names are ignored, and when a name repeats, the value from
            // the last entry wins.
            for (ExtendedMetadata nextEm : extendedMetadataList) {
                switch (nextEm.field_name) {
                    case PACKAGE_NAME:
                        mPackageName = nextEm.field_value;
                        break;
                    case OPEN_URL:
                        mOpenUrl = nextEm.field_value;
                        break;
                    case INSTALL_URL:
                        mInstallUrl = nextEm.field_value;
                        break;
                }
            }
        }
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getOpenUrl() {
        return mOpenUrl;
    }

    public String getInstallUrl() {
        return mInstallUrl;
    }

    public HomeScreenResponse.Tiles getPromotionalTile() {
        return mPromotionalTile;
    }

    public boolean hasLinkout() {
        return MobiUtil.isValid(getPackageName()) || MobiUtil.isValid(getOpenUrl()) || MobiUtil.isValid(getInstallUrl());
    }
}
