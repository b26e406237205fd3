/*
 * Loads the list of network rows shown on the networks screen and reports progress to a single
 * listener. initAllNetworks clears the shared row list and starts a search for network facets,
 * then asks the network data provider to prefetch data for each entry found. Each non-null result
 * becomes a NetworksRowData, is added unless an equal row is already present, and the list is
 * sorted before the listener hears that loading finished. Callers read the rows through
 * getNetworkTiles and can stop the search with cancelRequest.
 */
package com.symerex.client.connect.mobile.networks;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.networks.NetworksDataProvider;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.ondemand.SearchRequest;
import com.symerex.client.rest.MobiRestURL;
import com.symerex.client.rest.data.Navigator;
import com.symerex.client.rest.data.NavigatorEntry;
import com.symerex.client.rest.data.NetworkData;
import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * View model for the Networks List Screen
 */

public class NetworksViewModel {
    public static final String TAG = NetworksViewModel.class.getSimpleName();
    private MobiRestURL mRestUrl;
    /**
     * Shared by the search callback, which fills it, and getNetworkTiles, which hands out this
     * same list; clearing or adding here is seen by any caller holding it.
     */
    private ArrayList<NetworksRowData> mNetworksRowDataList = new ArrayList<>();
    private NetworksResponseListener mNetworksResponseListener;
    private Subscription mNetworksSubscription;

    public NetworksViewModel(final MobiRestURL restUrl) {
        mRestUrl = restUrl;
    }

    /**
     * The listener must be set before the search starts, because every callback below reads this
     * field. The old rows are cleared first so a repeated call does not mix two loads.
     */
    public void initAllNetworks(final NetworksResponseListener responseListener) {
        mNetworksResponseListener = responseListener;

        clearNetworkTiles();
        addAllNetworks();
    }

    private void addAllNetworks() {

        // Asks for both VOD and channel results grouped by the network facet, with caching turned
        // off so each call fetches fresh data.
        final SearchRequest searchRequest = new SearchRequest.Builder().ofType(SearchRequest.MediaType.VOD)
                .ofType(SearchRequest.MediaType.CHANNEL)
                .withFacet(SearchRequest.Facet.NETWORK)
                .applyCacheExpireTime("no-cache")
                .build();
        // subscribeOn moves the search onto an io thread, and no observeOn follows, so both
        // callbacks run on the thread that emits rather than the UI thread.
        mNetworksSubscription = AppManager.getModels().getOnDemand().searchNetworks(searchRequest)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<Navigator>>() {
                               @Override
                               public void call(List<Navigator> navigators) {
                                   List<String> refIDs = new ArrayList<>();
                                   for (Navigator n : navigators) {
                                       // Only navigators whose name, upper-cased, matches the
                                       // NETWORK facet contribute ids; Facet.valueOf throws for a
                                       // name that matches no Facet constant.
                                       if (SearchRequest.Facet.valueOf(n.name.toUpperCase()) == SearchRequest.Facet.NETWORK) {
                                           for (NavigatorEntry e : n.entries) {
                                               refIDs.add(e.name);
                                           }
                                       }
                                   }

                                   // No network entries at all is reported as a data error instead
                                   // of going on to an empty prefetch.
                                   if (MobiUtil.isEmpty(refIDs)) {
                                       mNetworksResponseListener.onNetworksRequestFailed(new SimpleException(ErrorType.DATA_ERROR, ""));
                                   } else {
                                       final NetworksDataProvider networkDataProvider = AppManager.getModels().getNetworkDataProvider();
                                       networkDataProvider.prefetchNetworkData(refIDs, new NetworksDataProvider.NetworkDataListener() {
                                           @Override
                                           public void onNetworkDataResponseSuccess(List<NetworkData> networkDataList) {
                                               for (final NetworkData networkData : networkDataList) {
                                                   if (networkData != null) {
                                                       String thumbUrl = null;
                                                       // Only the first image URL becomes the thumbnail;
                                                       // with no images the row keeps a null thumbnail.
                                                       final List<String> imageUrls = networkDataProvider.getUrlsFromNetworkImageData(networkData.images, mRestUrl);
                                                       if (MobiUtil.hasFirstItem(imageUrls)) {
                                                           thumbUrl = imageUrls.get(0);
                                                       }
                                                       NetworksRowData networksRowData = new NetworksRowData(networkData.network, networkData.name, thumbUrl);
                                                       // contains relies on equals, which needs both id and
                                                       // thumbnail set. Two rows with id "abc" and the same
                                                       // thumbnail keep only the first; rows with the same
                                                       // id but different thumbnails, or any row with a
                                                       // null thumbnail, are all kept.
                                                       if (!mNetworksRowDataList.contains(networksRowData)) {
                                                           mNetworksRowDataList.add(networksRowData);
                                                       }
                                                   }
                                               }

                                               // Sort the rows by network id, ignoring case
                                               Collections.sort(mNetworksRowDataList);

                                               if (mNetworksResponseListener != null) {
                                                   mNetworksResponseListener.onNetworksRequestFinished();
                                               }
                                           }

                                           @Override
                                           public void onNetworkDataResponseFailed(String error) {
                                               if (mNetworksResponseListener != null) {
                                                   mNetworksResponseListener.onNetworksRequestFinished();
                                               }
                                           }
                                       });
                                   }
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable throwable) {
                                   if (mNetworksResponseListener != null) {
                                       mNetworksResponseListener.onNetworksRequestFailed(throwable);
                                   }
                               }
                           }
                );
    }

    /**
     * The only place in this class that stops the search subscription; it does nothing if no
     * search has been started.
     */
    public void cancelRequest() {
        if (mNetworksSubscription != null) {
            mNetworksSubscription.unsubscribe();
        }
    }

    public ArrayList<NetworksRowData> getNetworkTiles() {
        return mNetworksRowDataList;
    }

    private void clearNetworkTiles() {
        mNetworksRowDataList.clear();
    }


    public static class NetworksRowData implements Comparable<NetworksRowData> {
        private String mNetworkId;
        private String mNetworkName;
        private String mNetworkThumbUrl;

        public NetworksRowData(final String networkId, final String networkName, final String networkThumbUrl) {
            mNetworkId = networkId;
            mNetworkName = networkName;
            mNetworkThumbUrl = networkThumbUrl;
        }

        public String getNetworkId() {
            return mNetworkId;
        }

        public String getNetworkName() {
            return mNetworkName;
        }

        public String getNetworkThumbUrl() {
            return mNetworkThumbUrl;
        }

        @Override
        public int compareTo(NetworksRowData other) {
            // Case is ignored, so "abc" sorts before "ABD". Rows with a null network id sort
            // first.
            final String otherId = other.getNetworkId();
            if (mNetworkId == null || otherId == null) {
                // Null ids order as: both null gives 0, only this one null gives -1, only the
                // other null gives 1.
                return mNetworkId == null ? (otherId == null ? 0 : -1) : 1;
            }
            return mNetworkId.compareToIgnoreCase(otherId);
        }

        @Override
        public boolean equals(Object o) {
            NetworksRowData data = (NetworksRowData)o;
            return (mNetworkId != null && mNetworkThumbUrl != null &&
                    mNetworkId.equals(data.mNetworkId) && mNetworkThumbUrl.equals(data.mNetworkThumbUrl));
        }

        @Override
        public int hashCode() {
            // Matches equals when both values are set by hashing their concatenation; otherwise it
            // falls back to whichever value exists, or to the identity hash when both are null.
            return (mNetworkId != null && mNetworkThumbUrl != null) ? (mNetworkId + mNetworkThumbUrl).hashCode() :
                    (mNetworkId != null) ? mNetworkId.hashCode() : (mNetworkThumbUrl != null) ? mNetworkThumbUrl.hashCode() : super.hashCode();
        }
    }
}
