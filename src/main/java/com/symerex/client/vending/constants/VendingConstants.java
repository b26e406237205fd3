/*
 * Collects the vending client's shared constants. Most of the enums pair each constant with a
 * fixed lowercase string that getValue returns. PURCHASE_STATE has no string form, and two plain
 * strings give an intent action name and a date pattern. Callers use getValue to write a value
 * out. For purchase status only, fromString maps a received string back to its constant.
 */
package com.symerex.client.vending.constants;

/**
 * Defines the VendingConstants.
 *
 */
public class VendingConstants {

    public enum PURCHASE_TABLE {
        CONTENT("content"),
        MHD("mhd"),
        EXPIRED_TRIAL("expired_trial");

        private final String mPurchaseTable;

        PURCHASE_TABLE(String purchaseTable) {
            this.mPurchaseTable = purchaseTable;
        }

        public final String getValue() {
            return mPurchaseTable;
        }
    }

    /**
     * CONTENT and MHD carry the same strings here as in PURCHASE_TABLE, but the two enums are
     * distinct types, so a constant of one cannot be passed where the other is expected.
     */
    public enum PURCHASE_TYPE {
        CONTENT("content"),
        EXTERNAL_APP("external_app"),
        MHD("mhd");

        private final String mPurchaseType;

        PURCHASE_TYPE(String purchaseType) {
            this.mPurchaseType = purchaseType;
        }

        public final String getValue() {
            return mPurchaseType;
        }
    }

    public enum OFFER_TYPE {
        SUBSCRIPTION("subscription"),
        RENTAL("rental"),
        FREE("free");

        private final String mOfferType;

        OFFER_TYPE(String contentType) {
            this.mOfferType = contentType;
        }

        public final String getValue() {
            return mOfferType;
        }
    }

    /**
     * Holds only the strings include and exclude, the same pair that SCHEDULED_PURCHASES uses.
     */
    public enum EXPIRED_PURCHASES {
        INCLUDE("include"),
        EXCLUDE("exclude");

        private final String mExpiredPurchases;

        EXPIRED_PURCHASES(String expiredPurchases) {
            this.mExpiredPurchases = expiredPurchases;
        }

        public final String getValue() {
            return mExpiredPurchases;
        }
    }

    public enum SCHEDULED_PURCHASES {
        INCLUDE("include"),
        EXCLUDE("exclude");
        private final String mScheduledPurchases;

        SCHEDULED_PURCHASES(String expiredPurchases) {
            this.mScheduledPurchases = expiredPurchases;
        }

        public final String getValue() {
            return mScheduledPurchases;
        }
    }

    public enum PURCHASED_STATUS {
        ACTIVE("active"),
        CANCELED("canceled"),
        EXPIRED("expired"),
        SCHEDULED("scheduled");
        private final String mPurchasedStatus;

        PURCHASED_STATUS(String purchaseStatus) {
            this.mPurchasedStatus = purchaseStatus;
        }

        public final String getValue() {
            return mPurchasedStatus;
        }

        /**
         * Compares status with each constant's string while ignoring case, so "Canceled" and
         * "CANCELED" both give CANCELED, and valueOf(name()) returns that same constant. The
         * method returns null when nothing matches, including for null input, so callers must
         * check the result.
         */
        public static PURCHASED_STATUS fromString(String status) {
            for (PURCHASED_STATUS purchasedStatus : PURCHASED_STATUS.values()) {
                if (purchasedStatus.getValue().equalsIgnoreCase(status)) {
                    return PURCHASED_STATUS.valueOf(purchasedStatus.name());
                }
            }
            return null;
        }
    }

    public enum TRIAL_TYPE {
        OPT_IN("opt-in"),
        OPT_OUT("opt-out");

        private final String mTrialType;

        TRIAL_TYPE(String trialType) {
            this.mTrialType = trialType;
        }

        public final String getValue() {
            return mTrialType;
        }
    }

    /**
     * Unlike the enums above, these states carry no string value, so only their enum names
     * identify them.
     */
    public enum PURCHASE_STATE {
        FREE, TRIAL_AVAILABLE,
        TRIAL_ACTIVE, TRIAL_CANCELED,
        MRC_AVAILABLE, MRC_ACTIVE, MRC_CANCELED,
        PREPAID,
        NOT_PURCHASABLE
    }

    public static final String INTENT_ACTION_SUBSCRIPTION_CHANGED = "com.symerex.vending.SUBSCRIPTION_CHANGED";

    /**
     * The pattern has millisecond precision, a literal T between the date and time parts, and a
     * trailing zone offset written by the ZZZZZ letters.
     */
    public static final String MRC_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ";
}
