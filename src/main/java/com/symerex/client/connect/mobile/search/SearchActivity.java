/*
 * Runs a search screen that swaps a suggestion fragment and a result fragment in R.id.main_layout,
 * tagged "suggestion_fragment" and "search_result_fragment". The action bar's SearchView is
 * wrapped as an RxJava stream of query text. Changes are debounced for 300 ms and passed to the
 * suggestion fragment, which is recreated if absent. Choosing a suggestion or submitting a query
 * stops that stream, shows results for the keyword, and then subscribes again. mSearchView is set
 * only in onCreateOptionsMenu, so the stream and onSuggestionSelected rely on the menu already
 * existing.
 */
package com.symerex.client.connect.mobile.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.symerex.client.connect.core.flow.Flow;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.ui.SearchViewStyle;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.core.util.AppUtils;
import com.symerex.client.connect.mobile.BaseMobileActivity;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.search.result.SearchResultFragment;
import com.symerex.client.connect.mobile.search.suggestion.SuggestionFragment;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.internal.operators.OperatorDebounceWithTime;
import rx.schedulers.Schedulers;

/**
 * Activity to show search screen for keyword filtering and search suggestions.
 */
public class SearchActivity extends BaseMobileActivity implements SuggestionFragment.Callbacks {

    private SearchView mSearchView;
    /**
     * Holds the current debounced text stream. It is reassigned by each observeSearchViewEvents
     * call and unsubscribed before results are shown and on destroy.
     */
    private Subscription mTextChangeSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mHasBottomContainer = true;
        initActionBar();

        // Only on first creation; after recreation, the fragment manager restores whichever
        // fragment was showing.
        if (savedInstanceState == null) {
            loadSuggestionFragment("");
        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Any new intent resets the screen to an empty suggestion list.
        loadSuggestionFragment("");
    }

    @Override
    public void onSuggestionSelected(String text) {
        // setQuery below fires onQueryTextChange. Without this unsubscribe, the debounced callback
        // would find no suggestion fragment 300 ms later and would replace the results with
        // suggestions.
        if (mTextChangeSubscription != null) {
            mTextChangeSubscription.unsubscribe();
        }

        // Put the selected suggestion into the search view
        mSearchView.setQuery(text, false);
        // hide the keyboard
        View view = getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        Bundle bundle = new Bundle();
        bundle.putString("com.symerex.client.connect.core.SELECTED_KEYWORD", text);
        Fragment fragment = SearchResultFragment.newInstance(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, fragment, "search_result_fragment")
                .commit();

        // Subscribing again installs a fresh listener, so later typing returns to suggestions.
        observeSearchViewEvents();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void loadSuggestionFragment(String keyword) {
        Fragment fragment = SuggestionFragment.newInstance(keyword);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, fragment, "suggestion_fragment").commit();
    }

    public void logScreenEvent() {
        logScreenView();
    }

    @Override
    public String getScreenName() {
        // If both fragments are added, the suggestion fragment's name wins; if neither is, the
        // result is an empty string.
        SuggestionFragment suggestionFragment = (SuggestionFragment) getSupportFragmentManager().findFragmentByTag("suggestion_fragment");
        SearchResultFragment searchResultFragment = (SearchResultFragment) getSupportFragmentManager().findFragmentByTag("search_result_fragment");
        String result = "";
        if (suggestionFragment != null && suggestionFragment.isAdded()) {
            result = suggestionFragment.getScreenName();
        } else if (searchResultFragment != null && searchResultFragment.isAdded()) {
            result = searchResultFragment.getScreenName();
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() != 0) {
            getFragmentManager().popBackStack();
        } else {
            // Once there is no back stack left, a deep-linked launch first goes to the featured
            // screen and then finishes as normal.
            if (mIsDeepLink) {
                Flow.goTo(this, PathHelper.getFeatured());
            }
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first stops items from being duplicated when the menu is rebuilt.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) searchItem.getActionView();

        mSearchView.setIconifiedByDefault(false);
        mSearchView.setQueryHint(getString(R.string.search_title));
        // The maximum width is the usable screen width, so the search field can span the whole
        // bar.
        mSearchView.setMaxWidth(AppUtils.getAppUsableScreenSize().x);
        styleSearchView();
        mSearchView.requestFocus();

        observeSearchViewEvents();
        return true;
    }

    public void styleSearchView() {
        // Use a custom drawable as the search plate and remove the default
        // search icon, margin and padding so the text box lines up with it.
        SearchViewStyle.on(mSearchView)
                .setSearchPlateDrawableId(R.drawable.searchview_light_grey)
                .setCursorResId(0);

        // Framework-internal views are found by resource name; any that don't resolve are skipped.
        ImageView icon = findViewInSearchView("android:id/search_mag_icon");
        if (icon != null) {
            icon.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
            // Hiding the icon alone keeps its layout width, so the width is also set to zero to
            // collapse the space it takes.
            layoutParams.width = 0;
            icon.setLayoutParams(layoutParams);
        }

        View edit = findViewInSearchView("android:id/search_edit_frame");
        if (edit != null) {
            // This assumes the edit frame sits in a LinearLayout; otherwise the cast throws.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) edit.getLayoutParams();
            layoutParams.leftMargin = 0;
            edit.setLayoutParams(layoutParams);
        }

        View src = findViewInSearchView("android:id/search_src_text");
        if (src != null) {
            // Only the left, top and bottom padding are removed; the right padding is kept.
            src.setPadding(0, 0, src.getPaddingRight(), 0);
        }
    }

    public <T extends View> T findViewInSearchView(String idResourceName) {
        // getIdentifier takes a full "package:type/name" and returns 0 when no match is found, so
        // null is returned and callers' null checks skip that step.
        final int id = getResources().getIdentifier(idResourceName, null, null);
        return id != 0 ? (T) mSearchView.findViewById(id) : null;
    }

    @Override
    protected ErrorAlert.DefaultErrorListener getOnErrorListener() {
        return null;
    }

    @Override
    protected void refreshUI(String s) {
    }

    private void observeSearchViewEvents() {
        // Nothing is wired up until subscription; RXSearchView then sets the query listener.
        Observable<CharSequence> searchViewQueryTextObservable = Observable.create(new RXSearchView(mSearchView));

        // The debounce times on the computation scheduler; the callback touches fragments, so it
        // runs on the main thread.
        mTextChangeSubscription = searchViewQueryTextObservable.lift(new OperatorDebounceWithTime<CharSequence>(
                300, TimeUnit.MILLISECONDS,
                Schedulers.computation()
        )).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence newQuery) {
                // When results are showing, no suggestion fragment is found, so typing replaces
                // the results with suggestions for the new query.
                SuggestionFragment fragment = (SuggestionFragment) getSupportFragmentManager().findFragmentByTag("suggestion_fragment");
                if (fragment != null) {
                    fragment.getData(newQuery.toString());
                } else {
                    loadSuggestionFragment(newQuery.toString());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This releases the stream so the callback no longer runs against a destroyed activity.
        if (mTextChangeSubscription != null) {
            mTextChangeSubscription.unsubscribe();
        }
    }

    /**
     * Connects SearchView query events to one subscriber. A SearchView keeps a single listener, so
     * each subscription replaces the listener set by the one before.
     */
    private class RXSearchView implements Observable.OnSubscribe<CharSequence> {
        final SearchView searchView;

        public RXSearchView(SearchView sv) {
            searchView = sv;
        }

        @Override
        public void call(final Subscriber<? super CharSequence> subscriber) {
            SearchView.OnQueryTextListener mExpandListener = new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextChange(String query) {
                    // Unsubscribing doesn't remove the listener, so this check stops events
                    // reaching a cancelled subscriber.
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(query);
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // A submitted query is handled like a selected suggestion
                    onSuggestionSelected(query);
                    // Returning false lets SearchView carry out its default submit action after
                    // the results are shown.
                    return false;
                }
            };
            searchView.setOnQueryTextListener(mExpandListener);
        }

    }
}
