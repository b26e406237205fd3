/*
 * Holds analytics custom dimensions and metrics keyed by index and copies them onto a hit builder.
 * Subclasses fill slots through addDimension and addMetric, then a caller passes a builder to
 * addEventInfo. All methods synchronize on the block, so adding and copying from different threads
 * do not interleave.
 */
package com.symerex.GA.InfoBlocks;

import android.util.SparseArray;

import com.google.android.gms.analytics.HitBuilders;

public abstract class InfoBlockBase {

    /**
     * Both maps are created lazily on the first add, so a block with nothing set keeps them null.
     */
    SparseArray<String> dimensions;
    SparseArray<Float> metrics;

    /**
     * The builder is typed as Object and matched against four builder classes; any other object is
     * silently left untouched.
     */
    public final synchronized void addEventInfo(Object builder) {

        if (dimensions != null) {
            for (int i = 0; i < dimensions.size(); i++) {
                int keyAt = dimensions.keyAt(i);
                String item = dimensions.get(keyAt);
                // A null dimension value is stored by addDimension but skipped here, so it never
                // reaches the builder.
                if (item != null) {
                    if (builder instanceof HitBuilders.EventBuilder) {
                        ((HitBuilders.EventBuilder) builder).setCustomDimension(keyAt, item);
                    } else if (builder instanceof HitBuilders.TimingBuilder) {
                        ((HitBuilders.TimingBuilder) builder).setCustomDimension(keyAt, item);
                    } else if (builder instanceof HitBuilders.AppViewBuilder) {
                        ((HitBuilders.AppViewBuilder) builder).setCustomDimension(keyAt, item);
                    } else if (builder instanceof HitBuilders.ScreenViewBuilder) {
                        ((HitBuilders.ScreenViewBuilder) builder).setCustomDimension(keyAt, item);
                    }
                }
            }
        }

        if (metrics != null) {
            for (int i = 0; i < metrics.size(); i++) {
                int keyAt = metrics.keyAt(i);
                Float item = metrics.get(keyAt);
                // Metrics stored through addMetric are never null, so in practice every metric
                // slot is copied.
                if (item != null) {
                    if (builder instanceof HitBuilders.EventBuilder) {
                        ((HitBuilders.EventBuilder) builder).setCustomMetric(keyAt, item);
                    } else if (builder instanceof HitBuilders.TimingBuilder) {
                        ((HitBuilders.TimingBuilder) builder).setCustomMetric(keyAt, item);
                    } else if (builder instanceof HitBuilders.AppViewBuilder) {
                        ((HitBuilders.AppViewBuilder) builder).setCustomMetric(keyAt, item);
                    } else if (builder instanceof HitBuilders.ScreenViewBuilder) {
                        ((HitBuilders.ScreenViewBuilder) builder).setCustomMetric(keyAt, item);
                    }
                }
            }
        }
    }

    protected final synchronized void addDimension(int DimensionIndex, String dimension) {
        if (dimensions == null)
            dimensions = new SparseArray<String>();

        // SparseArray.append falls back to put when the key is not above the last one, so writing
        // an index again replaces its value instead of duplicating it.
        dimensions.append(DimensionIndex, dimension);
    }

    protected final synchronized String getDimension(int DimensionIndex) {

        // Returns null both when nothing was added and when the index is absent.
        return dimensions != null ? dimensions.get(DimensionIndex) : null;
    }

    protected final synchronized Float getMetric(int metricIndex) {

        return metrics != null ? metrics.get(metricIndex) : null;
    }

    protected final synchronized void addMetric(final int MetricIndex, final String metric) {
        if (metrics == null)
            metrics = new SparseArray<Float>();

        try {
            // Parses the text as a float: "2.5" stores 2.5, null stores 0.0.
            metrics.append(MetricIndex, metric != null ? Float.valueOf(metric) : 0);
        } catch (final NumberFormatException e) {
            // Unparseable text such as "abc" stores 0.0, so a metric slot is never left empty once
            // set.
            metrics.append(MetricIndex, (float) 0.0);
        }
    }
}
