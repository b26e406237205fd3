/*
 * Turns widget broadcasts into app launches, or fetches recommendations and sends them back to the
 * widget. onReceive picks a URL for each action. A tile tap decodes the tile's JSON: MARKETING and
 * RECOMMENDATION tiles are routed by handleMarketingClick, while NEWS and LIVE tiles map straight
 * to PathHelper paths. A non-empty URL gets campaign parameters from setCampaignQueryParam and
 * starts a VIEW activity that carries the incoming extras. The recommendation action instead
 * subscribes to a recommendation source off the main thread and broadcasts the resulting tiles as
 * JSON in WIDGET_RECOMMENDATION_UPDATED. PathHelper's deep-link flag is set to true before the
 * action switch and set back to false after the launch.
 */
package com.symerex.client.connect.mobile.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.symerex.client.connect.core.aggregator.rest.Tile;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.login.Login;
import com.symerex.client.connect.datasource.WidgetDataSource;
import com.symerex.client.connect.dto.WidgetData;
import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WidgetClickHandler extends BroadcastReceiver {

    public static final String TAG = WidgetClickHandler.class.getSimpleName();

    /**
     * Passed to setMaxResults on the recommendation source before the request is built.
     */
    static final int MAX_RECOMMENDATION = 2;

    @Override
    public void onReceive(Context context, Intent i) {
        // The flag stays true across every PathHelper call below, including those in
        // handleMarketingClick. It is cleared at the end of this method, before any asynchronous
        // recommendation callback runs.
        PathHelper.setIsDeepLink(true);
        String url = null;
        // Only a tile tap sets a title here, so the empty-tile and search launches send an empty
        // utm_campaign.
        String campaignName = "";
        switch (i.getAction()) {
            case "com.symerex.client.WIDGET_EMPTY_TILE_CLICK":
                url  = PathHelper.getHome();
                break;

            case "com.symerex.client.WIDGET_TILE_CLICK":
                // The tapped tile arrives as a JSON string extra. Its title becomes the campaign
                // name, and its ref id, ref type, data type and categories decide the target.
                WidgetData data = WidgetData.fromJsonString(i.getStringExtra("widget_selected_json_string"));
                campaignName = data.getTitle();
                String contentId = data.getRefId();
                String refType = data.getRefType();
                WidgetDataSource.DataType type = data.getType();
                List<String> categoryList = data.getCategoryList();
                // A tile with no ref id or no data type leaves url null, so nothing is launched.
                if (!MobiUtil.isEmpty(contentId) && type != null) {
                    switch (type) {
                        case MARKETING:
                        case RECOMMENDATION:
                            // handleMarketingClick may start the web view itself and return null,
                            // in which case no second launch happens below.
                            url = handleMarketingClick(refType, contentId, categoryList, context);
                            break;
                        case NEWS:
                            url = PathHelper.getPlayVODNews(contentId);
                            break;
                        case LIVE:
                            url = PathHelper.getChannelDetails(contentId);
                            break;
                    }
                }
                break;

            case "com.symerex.client.WIDGET_SEARCH":
                url = PathHelper.getSearch();
                break;

            case "com.symerex.client.WIDGET_REQUEST_RECOMMENDATION":
                MobiLog.getLog().d(TAG, "ACTION_WIDGET_REQUEST_RECOMMENDATION received:");
                // Logged-out users get no request and no broadcast, and url stays null.
                if (!Login.isUserLoggedIn(context)) {
                    MobiLog.getLog().d(TAG, "user not logged in");
                    break;
                }
                final ContentDataSource recommendationSource = ContentDataSourceFactory.createSource(ContentDataSource.Type.RECOMMENDATION);
                final Observable recommendationObservable;
                MobiLog.getLog().d(TAG, "making recommendation request...");
                recommendationSource.setMaxResults(MAX_RECOMMENDATION);
                // toList gathers every item into one list, so onNext runs at most once. The fetch
                // runs on the io scheduler, and the callbacks run on the main thread.
                recommendationObservable = recommendationSource.getData(null).toList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                recommendationObservable.subscribe(new Subscriber<List<ContentData>>() {
                    // Collects one JSON string per tile across onNext. It is read only in
                    // onCompleted.
                    ArrayList<String> tileJsonList = new ArrayList<>();

                    @Override
                    public void onCompleted() {
                        MobiLog.getLog().d(TAG, "recommendation for widget complete");
                        // The reply is sent only when at least one tile was converted, so an empty
                        // result leaves the widget's data unchanged.
                        if (MobiUtil.hasFirstItem(tileJsonList)) {
                            MobiLog.getLog().d(TAG, "sending recommendation data back to widget");
                            Intent i = new Intent();
                            i.setAction("com.symerex.client.WIDGET_RECOMMENDATION_UPDATED");
                            // Limits delivery to this app's package. WidgetProvider handles this
                            // action and caches the tiles.
                            i.setPackage(context.getPackageName());
                            i.putStringArrayListExtra("widget_recommendations", tileJsonList);
                            context.sendBroadcast(i);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Errors are only logged. No broadcast is sent, so the widget keeps what
                        // it already had.
                        MobiLog.getLog().i(TAG, "error while making recommendation request for widget: {}", throwable.toString());
                    }

                    @Override
                    public void onNext(List<ContentData> contentData) {
                        if (MobiUtil.hasFirstItem(contentData)) {
                            MobiLog.getLog().d(TAG, "got recommendation data size of {}", contentData.size());
                            for (ContentData d : contentData) {
                                Tile tile = ContentDataFactory.toTile(d);
                                tileJsonList.add(tile.toJsonString());
                            }
                        }
                    }
                });
                break;

            default:
                break;
        }
        // url is still null for the recommendation action, for unknown actions, for unroutable
        // tiles, and after a web-view launch.
        if (MobiUtil.isValid(url)) {
            String campaignSource = i.getStringExtra("widget_selected_campaign_source");
            url = setCampaignQueryParam(url, campaignSource, campaignName);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // All incoming extras are copied onto the launch intent, including the tile JSON and
            // the campaign source.
            intent.putExtras(i);
            intent.putExtra("com.symerex.client.connect.core.APP_LAUNCH_TYPE", "widget");
            context.startActivity(intent);
        }
        PathHelper.setIsDeepLink(false);
    }

    /**
     * Appends three parameters, each joined with '&', and leaves the values unencoded. Invalid
     * values become empty. For example, source "4x2" and name "Sale" append
     * &utm_medium=Widget&utm_source=4x2&utm_campaign=Sale.
     */
    private String setCampaignQueryParam(String url, String campaignSource, String campaignName) {
        StringBuilder builder = new StringBuilder(url);
        builder.append("&" + "utm_medium" + "=" + "Widget");
        String source = (MobiUtil.isValid(campaignSource)) ? campaignSource : "";
        builder.append("&" + "utm_source" + "=" + source);
        String name = (MobiUtil.isValid(campaignName)) ? campaignName : "";
        builder.append("&" + "utm_campaign" + "=" + name);
        return builder.toString();
    }

    /**
     * Builds a target URL from refType, compared case-insensitively, and returns null for
     * unmatched types. External ref ids are tested in this order: containing "///shop", then
     * containing "http", then starting with the app scheme, and otherwise home. A web link
     * containing "///shop" therefore goes to the shop, not the web view.
     */
    private String handleMarketingClick(String refType, String refId, List<String> categoryList, Context context) {
        StringBuilder builder = new StringBuilder();
        if ("external".equalsIgnoreCase(refType)) {
            if (refId.toLowerCase().contains("///shop")) {
                builder.append(PathHelper.getShop());
            } else if (refId.toLowerCase().contains("http")) {
                // web links open in the in-app web view instead of returning a deep link
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PathHelper.getWeb()));
                // The web view receives the raw link through extras, not through the URI. The
                // builder stays empty, so the method returns null.
                intent.putExtra("webViewUrl", refId);
                intent.putExtra("webViewButtonActionVisibility",false);
                intent.putExtra("webViewControlVisibility",true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (refId.toLowerCase().startsWith(PathHelper.getScheme())) {
                //deeplink URL
                builder.append(refId);
            } else {
                builder.append(PathHelper.getHome());
            }
        } else if ("vod".equalsIgnoreCase(refType)) {
            // Music is checked before movies, so a tile listing both categories opens music
            // details. Matching is exact and case-sensitive.
            if (MobiUtil.isValid(categoryList) && categoryList.contains("music")) {
                builder.append(PathHelper.getMusicDetails(refId));
            } else if (MobiUtil.isValid(categoryList) && categoryList.contains("movies")) {
                builder.append(PathHelper.getMovieDetails(refId));
            } else {
                builder.append(PathHelper.getVodDetails(refId));
            }
        } else if ("channel".equalsIgnoreCase(refType) || "program".equalsIgnoreCase(refType)) {
            // Program references open the same channel details as channels.
            builder.append(PathHelper.getChannelDetails(refId));
        } else if ("network".equalsIgnoreCase(refType)) {
            builder.append(PathHelper.getNetworkDetails(refId));
        } else if ("series".equalsIgnoreCase(refType)) {
            builder.append(PathHelper.getSeriesDetails(refId));
        } else if ("offer".equalsIgnoreCase(refType)) {
            builder.append(PathHelper.getOfferDetails(refId));
        }
        // An empty builder becomes null, which makes onReceive skip the launch.
        return builder.length() > 0 ? builder.toString() : null;
    }
}
