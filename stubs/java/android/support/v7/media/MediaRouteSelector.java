/*
 * Stand-in for the support library's mediarouter-v7, which no registry serves here: which media
 * routes a router callback wants to hear of.
 */
package android.support.v7.media;

import java.util.ArrayList;
import java.util.List;

/**
 * The control categories that a route must offer (at least one of) to be selected.
 */
public final class MediaRouteSelector {

    private final List<String> mControlCategories;

    private MediaRouteSelector(List<String> controlCategories) {
        mControlCategories = controlCategories;
    }

    public boolean isEmpty() {
        return mControlCategories.isEmpty();
    }

    /**
     * Whether the route offers one of this selector's categories. A route that offers a category
     * offers the ones under it too: a Cast device's route runs any receiver application, whose
     * category is the Cast category followed by "/" and the application's id.
     */
    boolean matchesRoute(MediaRouter.RouteInfo route) {
        for (String category : route.mControlCategories) {
            for (String wanted : mControlCategories) {
                // The prefix rule belongs to this stub alone; the library's selector compares
                // categories exactly against the route's control filters.
                if (wanted.equals(category) || wanted.startsWith(category + "/")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaRouteSelector
                && mControlCategories.equals(((MediaRouteSelector) o).mControlCategories);
    }

    @Override
    public int hashCode() {
        return mControlCategories.hashCode();
    }

    @Override
    public String toString() {
        return "MediaRouteSelector{ controlCategories=" + mControlCategories + " }";
    }

    public static final class Builder {
        private final List<String> mControlCategories = new ArrayList<String>();

        public Builder() {
        }

        public Builder addControlCategory(String category) {
            if (category == null) {
                throw new IllegalArgumentException("category must not be null");
            }
            if (!mControlCategories.contains(category)) {
                mControlCategories.add(category);
            }
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector(new ArrayList<String>(mControlCategories));
        }
    }
}
