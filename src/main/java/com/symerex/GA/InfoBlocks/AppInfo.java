/*
 * Records four constructor strings as custom dimensions 3, 4, 73 and 74.
 */
package com.symerex.GA.InfoBlocks;

public final class AppInfo extends InfoBlockBase {

    public AppInfo(final String dataOrigin, final String carrier, final String cpv, final String hostname) {

        addDimension(3, dataOrigin);
        addDimension(4, carrier);
        addDimension(73, cpv);
        addDimension(74, hostname);

    }
}
