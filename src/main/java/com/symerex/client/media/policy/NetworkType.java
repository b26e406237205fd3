/*
 * Network kinds whose toString gives the lowercase identifier, for example WIFI prints "wifi",
 * while valueOf still expects "WIFI".
 */
package com.symerex.client.media.policy;

public enum NetworkType
{
	DEFAULT ("default"),
	WIFI    ("wifi"   ),
	CDMA    ("cdma"   ),
	GSM     ("gsm"    ),
	LTE     ("lte"    ),
	ETH     ("eth"    ),
	WIMAX   ("wimax"  );

	NetworkType(String s)
	{
		mIdentifier = s;
	}

	@Override
    public final String toString()
    {
        return mIdentifier;
    }
	
	private String mIdentifier;
}
