/*
 * Chooses the content data source and request for a featured module from its group name, data
 * source id and query. An "app:" query with a valid id selects by id. Otherwise a query containing
 * "search.json?" selects a full search, and otherwise a valid group name selects an aggregator
 * tile list. A source left without a request gets one from createRequestData and is wrapped in a
 * DataSourceContainer; if nothing matched, null is returned.
 */
package com.symerex.client.connect.core.modules.mapper;

import com.symerex.client.connect.core.Constants;
import com.symerex.client.connect.core.aggregator.rest.AggregatorRequest;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory;
import com.symerex.client.connect.core.datasources.OfferRequest;
import com.symerex.client.connect.core.modules.DataSourceContainer;
import com.symerex.client.connect.core.modules.FeaturedModuleConstants;
import com.symerex.client.ondemand.SearchRequest;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.vending.constants.VendingConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.symerex.client.connect.core.datasources.ContentDataSource.Type.AGGREGATOR_LIST;
import static com.symerex.client.connect.core.datasources.ContentDataSource.Type.FULL_SEARCH_QUERY;
import static com.symerex.client.connect.core.datasources.ContentDataSource.Type.LIVE;
import static com.symerex.client.connect.core.datasources.ContentDataSource.Type.NETWORK;
import static com.symerex.client.connect.core.datasources.ContentDataSource.Type.OFFER;
import static com.symerex.client.connect.core.datasources.ContentDataSource.Type.RECENTLY_WATCHED;
import static com.symerex.client.connect.core.datasources.ContentDataSource.Type.RECOMMENDATION;

// TODO clean up the dependency on VendingConstants and SearchRequest.
public class ModuleDataSourceMapper {
    /**
     * The branches are tried in order and only the first whose condition holds runs. An "app:"
     * query with a valid id never falls through to the search or group checks, even when the id
     * matches no case and the result is null.
     */
    public DataSourceContainer mapToDataSource(String groupName, String datasourceId, String dataSourceQuery) {
        ContentDataSource contentDataSource = null;
        Object contentRequest = null;

        if (MobiUtil.isValid(dataSourceQuery) && dataSourceQuery.startsWith(FeaturedModuleConstants.APP_QUERY_PREFIX) && MobiUtil.isValid(datasourceId)) {

            switch(datasourceId) {

                // Asks for series and movie recommendations on one builder; the chained builder
                // result itself is stored as the request.
                case FeaturedModuleConstants.APP_DATA_SOURCE_RECOMMENDATIONS:
                    contentDataSource = ContentDataSourceFactory.createSource(RECOMMENDATION);
                    contentRequest = new SearchRequest.Builder()
                            .ofRecommendationType(SearchRequest.RecommendationType.SERIES)
                            .ofRecommendationType(SearchRequest.RecommendationType.MOVIE);

                    break;
                case FeaturedModuleConstants.APP_DATA_SOURCE_RECOMMENDATIONS_SERIES:
                    contentDataSource = ContentDataSourceFactory.createSource(RECOMMENDATION);
                    contentRequest = new SearchRequest.Builder()
                            .ofRecommendationType(SearchRequest.RecommendationType.SERIES);
                    break;

                // Clip recommendations share the recommendation source and differ only in the
                // requested type.
                case FeaturedModuleConstants.APP_DATA_SOURCE_CLIP_RECOMMENDATIONS:
                    contentDataSource = ContentDataSourceFactory.createSource(RECOMMENDATION);
                    contentRequest = new SearchRequest.Builder()
                            .ofRecommendationType(SearchRequest.RecommendationType.CLIP);

                    break;

                // Purchase states are passed by enum name; this case handles "available_packages"
                // and limits offers to the two available states and to the content purchase type.
                case FeaturedModuleConstants.APP_DATA_SOURCE_RECOMMENDED_PACKAGES:
                    List<String>  recommendedPackageStates = new ArrayList<>();
                    recommendedPackageStates.add(VendingConstants.PURCHASE_STATE.MRC_AVAILABLE.name());
                    recommendedPackageStates.add(VendingConstants.PURCHASE_STATE.TRIAL_AVAILABLE.name());

                    contentDataSource = ContentDataSourceFactory.createSource(OFFER);
                    contentRequest = new OfferRequest.Builder()
                            .ofPurchaseStates(recommendedPackageStates)
                            .ofPurchaseTypes(Collections.singletonList(VendingConstants.PURCHASE_TYPE.CONTENT.getValue()));
                    break;

                // Unlike the recommended case, no purchase type filter is set, so offers in any of
                // these six states qualify.
                case FeaturedModuleConstants.APP_DATA_SOURCE_MY_PACKAGES:
                    List<String> myPackageStates = new ArrayList<>();
                    myPackageStates.add(VendingConstants.PURCHASE_STATE.FREE.name());
                    myPackageStates.add(VendingConstants.PURCHASE_STATE.MRC_ACTIVE.name());
                    myPackageStates.add(VendingConstants.PURCHASE_STATE.MRC_CANCELED.name());
                    myPackageStates.add(VendingConstants.PURCHASE_STATE.TRIAL_ACTIVE.name());
                    myPackageStates.add(VendingConstants.PURCHASE_STATE.TRIAL_CANCELED.name());
                    myPackageStates.add(VendingConstants.PURCHASE_STATE.PREPAID.name());

                    contentDataSource = ContentDataSourceFactory.createSource(OFFER);
                    contentRequest = new OfferRequest.Builder()
                            .ofPurchaseStates(myPackageStates);

                    break;
                // No request is set here, so the source's createRequestData supplies it below;
                // live programs and networks work the same way.
                case FeaturedModuleConstants.APP_DATA_SOURCE_RESUME_WATCHING:
                    contentDataSource = ContentDataSourceFactory.createSource(RECENTLY_WATCHED);
                    break;
                case FeaturedModuleConstants.APP_DATA_SOURCE_LIVE_PROGRAMS:
                    contentDataSource = ContentDataSourceFactory.createSource(LIVE);
                    break;

                case FeaturedModuleConstants.APP_DATA_SOURCE_OFFERS:
                    contentDataSource = ContentDataSourceFactory.createSource(OFFER);
                    String query;
                    // Keeps the text after the first question mark: "app:offers?limit=5" gives
                    // "limit=5", and a query without "offers?" gives a null query.
                    if (dataSourceQuery.contains("offers?")) {
                        query = dataSourceQuery.substring(dataSourceQuery.indexOf("?") + 1);
                    } else {
                        query = null;
                    }
                    contentRequest = new OfferRequest.Builder()
                            .withQuery(query);
                    break;

                case FeaturedModuleConstants.APP_DATA_SOURCE_NETWORKS:
                    contentDataSource = ContentDataSourceFactory.createSource(NETWORK);
                    break;

                // Unlisted ids such as watchlist or related_titles leave the source null, so the
                // method returns null.
                default:
                    break;
            }
        }
        else if (MobiUtil.isValid(dataSourceQuery) && dataSourceQuery.contains("search.json?")) {
            contentDataSource = ContentDataSourceFactory.createSource(FULL_SEARCH_QUERY);
            // Unlike the offers case, the question mark is kept: "/search.json?q=news" gives
            // "?q=news".
            contentRequest = dataSourceQuery.substring(dataSourceQuery.indexOf("?"));
        } else if (MobiUtil.isValid(groupName)) {
            contentDataSource = ContentDataSourceFactory.createSource(AGGREGATOR_LIST);
            // The group name is sent as a tile-by-name aggregator request; this is the fallback
            // when the query carries neither an app id nor a search.
            contentRequest =  new AggregatorRequest(Constants.AggregatorRequestType.TILE_BY_NAME, groupName);
        }

        DataSourceContainer container = null;
        if (contentDataSource != null) {
            // Cases that set no request get the source's own default request here, before
            // wrapping.
            if (contentRequest == null) {
                contentRequest = contentDataSource.createRequestData();
            }
            container = new DataSourceContainer(contentDataSource, contentRequest);
        }
        // Null whenever no branch chose a source.
        return container;
    }
}
