/*
 * Shows an offer's screenshots full screen in a swipeable pager, opened at a chosen position. The
 * list comes from the intent extras and the starting index from the last path segment of the
 * intent URI. Each page loads its image at the display size. The pager's shared-element transition
 * name carries the page index. It is set when the activity opens and set again when back is
 * pressed.
 */
package com.symerex.client.connect.mobile.shop;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.symerex.client.connect.core.util.FrescoHelper;
import com.symerex.client.connect.core.util.UIUtils;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.util.MobiUtil;

import java.util.List;

/**
 * UI class representing the screenshots view page for content images.
 */
public class ScreenshotsActivity extends AppCompatActivity {

    private List<ServiceDetailsModel.Screenshot> mScreenshots;
    /**
     * Defaults to 0 when the URI has no usable last path segment.
     */
    private int mSelectedPosition;
    private ViewPager mViewPager;
    /**
     * The display width and height are used as the image load size for every page.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // The intent is parsed before the adapter is created, because getCount reads the
        // screenshot list. The list is read only when the intent has a data URI.
        parseUri(getIntent());
        setContentView(R.layout.details_screenshots_activity);
        calculateScreenSize();

        // Add adapter to view pager
        mViewPager = (ViewPager) findViewById(R.id.screenshots_viewpager);
        mViewPager.setAdapter(createAdapter());
        // The starting page is applied after the adapter is attached.
        mViewPager.setCurrentItem(mSelectedPosition);
        // The transition name is built from the index, so opening at position 2 gives
        // "service_screenshot2".
        UIUtils.setTransitionName(mViewPager, "service_screenshot" + mSelectedPosition);
        UIUtils.initSharedTransitions(this);
    }

    private void calculateScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        mScreenWidth = size.x;
        mScreenHeight = size.y;
    }

    private PagerAdapter createAdapter() {
        return new PagerAdapter() {
            @Override
            public int getCount() {
                // The page count equals the number of screenshots in the list read from the
                // intent.
                return mScreenshots.size();
            }

            @Override
            public Object instantiateItem(ViewGroup collection, int position) {
                LayoutInflater inflater = LayoutInflater.from(collection.getContext());
                // The view is inflated without attaching it and then added explicitly, so it can
                // also be returned as the page key.
                ImageView imageView = (ImageView) inflater.inflate(
                        R.layout.activity_details_offer_full_screenshot, collection, false);
                collection.addView(imageView);

                // Load image
                ServiceDetailsModel.Screenshot screenshot = mScreenshots.get(position);
                FrescoHelper.loadImage(
                        screenshot.getImageId(), screenshot.getImageFormat(), mScreenWidth,
                        mScreenHeight, imageView);
                // The page key is the view itself, which lets isViewFromObject compare by identity
                // and destroyItem remove it directly.
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup collection, int position, Object view) {
                collection.removeView((View) view);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
    }

    private void parseUri(Intent intent) {
        if (intent != null && intent.getData() != null) {
            List<String> list = intent.getData().getPathSegments();
            if (MobiUtil.isValid(list)) {
                // The last path segment is parsed as the start index, with 0 passed as the
                // fallback. For example, a path ending in /3 gives index 3.
                mSelectedPosition = MobiUtil.parseInt(list.get(list.size() - 1), 0);
            }
            // The extras key is the nested class's simple name, "Screenshot", so the caller must
            // store the list under that key.
            String key = ServiceDetailsModel.Screenshot.class.getSimpleName();
            mScreenshots = intent.getExtras().getParcelableArrayList(key);
        }
    }

    @Override
    public void onBackPressed() {
        // The name is reset to the page shown now, so if the user swiped to page 4 the return
        // transition uses "service_screenshot4".
        UIUtils.setTransitionName(mViewPager, "service_screenshot" + mViewPager.getCurrentItem());
        super.onBackPressed();
    }
}
