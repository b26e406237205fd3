/*
 * Pages the shop into one tab per offer type, each page a grid of offers with a no-data message.
 * The constructor fixes the tab count and creates an empty offer list and a title for each tab.
 * updateWithData later groups incoming offers by tab and refills those same lists in place. Pages
 * built by instantiateItem are tracked as ShopTabItem entries until destroyItem drops them, so
 * refreshAllTabs only updates pages that currently have views.
 */
package com.symerex.client.connect.mobile.shop;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.metova.cappuccino.Cappuccino;
import com.symerex.client.connect.core.shop.ShopView;
import com.symerex.client.connect.core.ui.SpacesItemDecoration;
import com.symerex.client.connect.core.ui.VerticalSpacesItemDecoration;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.vending.Offer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopViewPagerAdapter extends PagerAdapter {
    private final Activity mActivity;
    private final ShopView mShopView;
    /**
     * Keyed by tab position 0..count-1; each list object lives as long as the adapter and is
     * handed to that page's ShopRecyclerAdapter.
     */
    private final Map<Integer, List<Offer>> mOffers;
    /**
     * Holds only pages that currently exist; entries are added in instantiateItem and removed in
     * destroyItem.
     */
    private final Map<Integer, ShopTabItem> mShopTabItems;
    private final Map<Integer, String> mTabTitles;

    public ShopViewPagerAdapter(final Activity activity, final ShopView shopView) {
        mActivity = activity;
        mShopView = shopView;
        mOffers = new HashMap<>();
        mShopTabItems = new HashMap<>();
        mTabTitles = new HashMap<>();
        for (int i = 0; i < ShopUtils.getTabsCount(); i++) {
            mOffers.put(i, new ArrayList<Offer>());
            mTabTitles.put(i, ShopUtils.getShopTabTitleByPosition(i, activity.getApplicationContext()));
        }
    }
    @Override
    public Object instantiateItem(final ViewGroup collection, final int position) {
        ViewGroup root = null;

        // A position with no list gets no view, and null is returned.
        if (mOffers.size() > position && mOffers.get(position) != null) {
            List<Offer> offers = mOffers.get(position);
            Context context = collection.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            root = (ViewGroup) inflater.inflate(R.layout.activity_shop_listview, collection, false);
            RecyclerView shopOffersList = (RecyclerView) root.findViewById(R.id.shop_list);

            // The view is attached here as PagerAdapter requires, and the same root is returned so
            // isViewFromObject can match it by identity.
            collection.addView(root);

            int numberOfColumns = context.getResources().getInteger(R.integer.shop_packages_column_count);
            shopOffersList.setLayoutManager(new GridLayoutManager(context, numberOfColumns));

            int spacingInPixels = context.getResources().getDimensionPixelSize(R.dimen.shop_packages_spacing);

            shopOffersList.addItemDecoration(new SpacesItemDecoration(spacingInPixels, numberOfColumns));
            shopOffersList.addItemDecoration(new VerticalSpacesItemDecoration(20));

            ShopRecyclerAdapter adapter = new ShopRecyclerAdapter(mActivity, mShopView, offers);
            shopOffersList.setAdapter(adapter);
            Cappuccino.setTagForTesting();

            // refresh runs right away, so a tab whose list is still empty shows its no-data text.
            ShopTabItem shopTabItem = new ShopTabItem(adapter, (TextView) root.findViewById(R.id.no_data), ShopUtils.getShopTabNoDataMessageByPosition(position, context));
            shopTabItem.refresh();

            mShopTabItems.put(position, shopTabItem);
        }
        return root;
    }

    public void updateWithData(final List<Offer> offers) {
        Map<Integer, List<Offer>> offersPerTab = ShopUtils.groupOffersByType(offers);

        // Relies on the keys being exactly 0..n-1, as set in the constructor; clearing and
        // refilling keeps the list objects already given to live pages.
        for (int i = 0; i < mOffers.keySet().size(); i++) {
            List<Offer> currentOffers = mOffers.get(i);
            currentOffers.clear();
           currentOffers.addAll(offersPerTab.get(i));
        }

        refreshAllTabs();
    }

    @Override
    public void destroyItem(final ViewGroup collection, final int position, final Object view) {
        collection.removeView((View) view);
        mShopTabItems.remove(position);
    }


    @Override
    public int getCount() {
        return mOffers.size();
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        return mTabTitles.get(position);
    }

    /**
     * Touches only live pages; a page created later is built from the refilled list when it is
     * instantiated.
     */
    private void refreshAllTabs() {
        for (ShopTabItem tabItem : mShopTabItems.values()) {
            tabItem.refresh();
        }
    }

    /**
     * Ties a page's recycler adapter to its no-data label so both are updated together.
     */
    class ShopTabItem {

        private final RecyclerView.Adapter adapter;
        private final TextView noDataText;
        private final String noDataMessage;

        ShopTabItem(final RecyclerView.Adapter adapter, final TextView noDataText, final String noDataMessage) {
            this.adapter = adapter;
            this.noDataText = noDataText;
            this.noDataMessage = noDataMessage;
        }

        void refresh() {
            noDataText.setText(noDataMessage);
            // The message shows only when the adapter has no items, for example zero offers of
            // that type; otherwise the label is removed from layout.
            noDataText.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            adapter.notifyDataSetChanged();
        }
    }
}
