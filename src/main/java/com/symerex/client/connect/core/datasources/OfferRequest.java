/*
 * Holds the filter lists and sort order that OfferDataSource applies to offers, filled through the
 * nested Builder. The Builder writes straight into one OfferRequest that it creates up front, and
 * build() hands back that same object, so changes made through the builder after build() still
 * show in the built request. The list setters append rather than replace. withQuery adds the
 * status and purchase_type values from a query string into those same lists.
 */
package com.symerex.client.connect.core.datasources;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import com.symerex.client.util.MobiUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfferRequest {
    public static final int CREATED_TIME = 1;
    public static final int DEFAULT_DISPLAY_POSITION = 2;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({CREATED_TIME, DEFAULT_DISPLAY_POSITION})
    public @interface SortType {}

    public static final String QUERY_PARAM_OFFER_STATUS = "status";
    public static final String QUERY_PARAM_OFFER_PURCHASE_TYPE = "purchase_type";

    /**
     * The getters return these lists themselves, not copies, so edits made by a caller change the
     * request.
     */
    private List<String> mPurchaseTypes = new ArrayList<>();
    private List<String> mPurchaseStates = new ArrayList<>();
    private List<String> mCatalogNames = new ArrayList<>();

    /**
     * Stays CREATED_TIME when sortBy is never called.
     */
    private int mSortType = CREATED_TIME;

    public List<String> getPurchaseTypes() {
        return mPurchaseTypes;
    }

    public List<String> getPurchasedStates() {
        return mPurchaseStates;
    }

    public List<String> getCatalogNames() {
        return mCatalogNames;
    }

    public int getSortType() {
        return mSortType;
    }

    public static class Builder {
        private OfferRequest mOfferRequest = new OfferRequest();

        public Builder() {
        }

        /**
         * Parses pairs such as "status=a,b&purchase_type=c" and passes each value through
         * MobiUtil.CSVToList. A key without "=" maps to null, and a later repeat of a key replaces
         * the earlier value. Only status and purchase_type reach the request; other keys are
         * ignored, and catalog names cannot be set this way.
         */
        public Builder withQuery(final String query) {
            if (!MobiUtil.isEmpty(query)) {
                Map<String, List<String>> queryPairs = new HashMap<>();
                String[] queryParams = query.split("&");
                for (String param : queryParams) {
                    String[] keyValue = param.split("=");
                    // Skips parts that split to nothing, such as a bare "=", for which split
                    // returns an empty array.
                    if (keyValue.length > 0) {
                        if (!queryPairs.containsKey(keyValue[0])) {
                            queryPairs.put(keyValue[0], null);
                        }
                        // With "a=b=c", only the second part, b, is kept as the value.
                        if (keyValue.length > 1) {
                            queryPairs.put(keyValue[0], MobiUtil.CSVToList(keyValue[1]));
                        }
                    }
                }

                if (queryPairs.containsKey(QUERY_PARAM_OFFER_STATUS)) {
                    ofPurchaseStates(queryPairs.get(QUERY_PARAM_OFFER_STATUS));
                }

                if (queryPairs.containsKey(QUERY_PARAM_OFFER_PURCHASE_TYPE)) {
                    ofPurchaseTypes(queryPairs.get(QUERY_PARAM_OFFER_PURCHASE_TYPE));
                }
            }

            return this;
        }

        /**
         * Appends to the list, so two calls keep the entries of both lists.
         */
        public Builder ofPurchaseTypes(@NonNull List<String> purchaseTypes) {
            mOfferRequest.mPurchaseTypes.addAll(purchaseTypes);
            return this;
        }

        public Builder ofPurchaseStates(@NonNull List<String> purchaseStates) {
            mOfferRequest.mPurchaseStates.addAll(purchaseStates);
            return this;
        }

        public Builder ofCatalog(@NonNull List<String> catalogNames) {
            mOfferRequest.mCatalogNames.addAll(catalogNames);
            return this;
        }

        /**
         * The SortType annotation lets lint flag values other than CREATED_TIME and
         * DEFAULT_DISPLAY_POSITION, but at runtime any int is stored.
         */
        public Builder sortBy(@SortType int type) {
            mOfferRequest.mSortType = type;
            return this;
        }

        public OfferRequest build() {
            return mOfferRequest;
        }
    }
}
