/*
 * Stand-in for ActionBar-PullToRefresh (uk.co.senab.actionbarpulltorefresh), which no registry
 * serves here: the options of a pull-to-refresh layout.
 */
package uk.co.senab.actionbarpulltorefresh.library;

/**
 * How far to pull: scrollDistance is the part of the layout's height that a pull must cover to
 * start a refresh.
 */
public final class Options {

    /**
     * Only the pull distance is kept, whereas the library's Options also choose the header layout
     * and transformer.
     */
    float scrollDistance = 0.5f;

    private Options() {
    }

    public static Builder create() {
        return new Builder();
    }

    public static class Builder {
        /** The options being built; build() hands them out. */
        public final Options mOptions = new Options();

        Builder() {
        }

        public Builder scrollDistance(float scrollDistance) {
            mOptions.scrollDistance = scrollDistance;
            return this;
        }

        public Options build() {
            return mOptions;
        }
    }
}
