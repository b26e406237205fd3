/*
 * Records Wi-Fi details as dimensions, storing the SSID only as an MD5 hash and the frequency and
 * channel as given.
 */
package com.symerex.GA.InfoBlocks;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class WiFiNetworkInfo extends InfoBlockBase {

    public WiFiNetworkInfo(final String ssid, final String frequency, final String channel) {
        setSSID(ssid);
        addDimension(30, frequency);
        addDimension(31, channel);
    }

    /**
     * The constructor also routes the SSID through here, so it is hashed there too.
     */
    public final void setSSID(final String ssid) {

            if (ssid != null) {
                MessageDigest mdEnc;
                try {
                    mdEnc = MessageDigest.getInstance("MD5");
                    // Uses the platform default charset, so the hash depends on that encoding.
                    byte[] bytesOfMessage = ssid.getBytes();
                    byte[] thedigest = mdEnc.digest(bytesOfMessage);
                    BigInteger bigInt = new BigInteger(1,thedigest);
                    // Sign 1 makes the number positive; hex output drops leading zeros, so the
                    // string can be shorter than 32 characters.
                    String md5Str = bigInt.toString(16);

                    addDimension(29, md5Str);
                } catch (NoSuchAlgorithmException e) {
                }
            }
            else {
                // A null SSID is stored as null and skipped when copied to a builder.
                addDimension(29, ssid);
            }
    }

    public final void setFrequency(final String frequency) {

        addDimension(30, frequency);
    }

    public final void setChannel(final String channel) {

        addDimension(31, channel);
    }
}
