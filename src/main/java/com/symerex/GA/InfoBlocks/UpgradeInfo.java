/*
 * Records target and source versions as dimensions and the upgrade duration as a metric.
 */
package com.symerex.GA.InfoBlocks;

public final class UpgradeInfo extends InfoBlockBase {

    public UpgradeInfo(final String targetVersion, final String sourceVersion) {
        addDimension(43, targetVersion);
        addDimension(107, sourceVersion);
    }

    public final void setTargetVersion(final String targetVersion) {
        addDimension(43, targetVersion);
    }

    public final void setSourceVersion(final String sourceVersion) {
        addDimension(107, sourceVersion);
    }

    /**
     * Duration is parsed as a float into metric 20; unparseable text stores 0.
     */
    public final void setUpgradeDuration(final String upgradeDuration) {
        addMetric(20, upgradeDuration);
    }
}
