/*
 * Shows a tappable list of either recently searched keywords or suggestions that match a keyword,
 * and lets the user clear the search history. init builds a SuggestionProvider once the activity
 * exists, then loads data for the keyword passed through newInstance. getData can then be called
 * again with new text. Each load cancels the previous subscription, runs on the io scheduler, and
 * delivers its result on the main thread to onSuggestionResult, which rewrites the list shared
 * with the adapter. Taps are forwarded to the hosting activity through Callbacks.
 */
package com.symerex.client.connect.mobile.search.suggestion;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.symerex.client.connect.core.Constants;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.mobile.BaseMobileActivity;
import com.symerex.client.connect.mobile.MainFragment;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.search.SearchActivity;
import com.symerex.client.connect.mobile.search.suggestion.SuggestionProvider.Type;
import com.symerex.client.ondemand.SearchRequest;
import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.List;

import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Search suggestion fragment. Shows recent searched keywords or suggestions matching the entered keyword.
 */
public class SuggestionFragment extends MainFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private static final String TAG = SuggestionFragment.class.getSimpleName();

    /**
     * Created in init. getData depends on it, so getData must not run before init has completed.
     */
    private SuggestionProvider mSuggestionProvider;

    private ArrayAdapter<String> mArrayAdapter = null;
    /**
     * Backing list handed to mArrayAdapter. It is only ever cleared and refilled in place, because
     * the adapter keeps this same list and would not show a new list assigned here.
     */
    private List<String> mData;
    private Button mClearHistoryBtn;

    private Callbacks mActivityCallbacks;

    /**
     * Holds the single in-flight load or clear request, so that the next request or onDetach can
     * cancel it before it reaches the views.
     */
    private Subscription mSuggestionSubscription;
    // Required empty public constructor
    public SuggestionFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement Callbacks, otherwise this cast throws ClassCastException
        // when the fragment attaches.
        mActivityCallbacks = (Callbacks) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_suggestion, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init runs here because it needs both getView() and getActivity() to be non-null. The
        // cast below also requires the host to be a SearchActivity.
        init();
        ((SearchActivity) getActivity()).logScreenEvent();
    }

    @Override
    public void onDetach() {
        // Cancels any pending load so that its result is not delivered to the views of a fragment
        // that is going away.
        unsubscribeSuggestionSubscription();
        super.onDetach();
    }

    private void init() {
        BaseMobileActivity activity = (BaseMobileActivity) getActivity();
        View view = getView();
        if (view == null || activity == null) {
            return;
        }

        // Defaults to empty, so a missing argument bundle loads recent searches instead of
        // suggestions.
        String keyword = "";
        if (getArguments() != null) {
            // This key must match the one written in newInstance.
            keyword = getArguments().getString("com.symerex.client.connect.core.SELECTED_KEYWORD", "");
        }
        ListView mSuggestionList = (ListView) view.findViewById(R.id.suggestion_list);
        mClearHistoryBtn = (Button) view.findViewById(R.id.search_clear_history);

        mData = new ArrayList<>();

        mArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.search_suggestions_list,
                android.R.id.text1, mData);
        mSuggestionList.setAdapter(mArrayAdapter);

        mClearHistoryBtn.setOnClickListener(this);
        mSuggestionList.setOnItemClickListener(this);

        // The provider keeps this same builder and reuses it for every keyword. It asks for
        // results in the range 0 to Constants.SEARCH_SUGGESTION_LENGTH.
        SearchRequest.Builder searchRequest = new SearchRequest.Builder().ofType(SearchRequest.MediaType.PROGRAM).ofType(SearchRequest.MediaType.SERIES).ofType(SearchRequest.MediaType.VOD)
                .inRange(0, Constants.SEARCH_SUGGESTION_LENGTH);
        mSuggestionProvider = new SuggestionProvider(searchRequest);
        getData(keyword);
    }

    /**
     * Construct the {@link SuggestionFragment}
     * @param keyword the keyword to populate search list upon loading
     * @return {@link SuggestionFragment}
     */
    public static SuggestionFragment newInstance(String keyword) {
        Bundle bundle = new Bundle();
        bundle.putString("com.symerex.client.connect.core.SELECTED_KEYWORD", keyword);

        SuggestionFragment suggestionFragment = new SuggestionFragment();
        suggestionFragment.setArguments(bundle);

        return suggestionFragment;
    }

    @Override
    public String getScreenName() {
        return "Search/Keyword";
    }

    @Override
    public void refreshUI(String s) {
        // not in use
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mData directly because the adapter is backed by that list.
        String keyword = mData.get(position);
        if (mActivityCallbacks != null) {
            mActivityCallbacks.onSuggestionSelected(keyword);
        }
    }

    /**
     * Populate the suggestion with matching keywords
     */
    public void getData(String keyword) {
        // Cancelling first stops a slower, earlier request from overwriting the results for newer
        // text.
        unsubscribeSuggestionSubscription();

        // Mirrors the provider's own empty check. An empty or null keyword yields recent keywords
        // and the clear button, and any other text yields suggestions.
        Type suggestionType = MobiUtil.isEmpty(keyword) ? Type.RECENT : Type.SUGGESTION;
        mSuggestionSubscription = mSuggestionProvider.loadSuggestions(keyword).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createSuggestionSubscriber(suggestionType));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_clear_history:
                if (mSuggestionProvider != null) {
                    unsubscribeSuggestionSubscription();

                    mSuggestionSubscription = mSuggestionProvider.clearRecentSearch().subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new SingleSubscriber<Boolean>() {

                                @Override
                                public void onSuccess(Boolean value) {
                                    // Passing null empties the list and hides the clear button,
                                    // the same as an empty recent list.
                                    onSuggestionResult(null, Type.RECENT);
                                }

                                @Override
                                public void onError(Throwable error) {
                                    // The list is emptied on failure as well, so the displayed
                                    // history disappears whether or not the clear succeeded.
                                    onSuggestionResult(null, Type.RECENT);
                                    MobiLog.getLog().e(TAG, "Error in clearing recent search keyword. Message: " + error.getMessage());
                                }
                            });
                }

                break;
            default:
        }
    }

    /**
     * Binds the type chosen at request time so that the result handler knows whether to show the
     * clear button. An error is handled as an empty result.
     */
    private SingleSubscriber<List<String>> createSuggestionSubscriber(final Type resultType) {
        return new SingleSubscriber<List<String>>() {
            @Override
            public void onSuccess(List<String> suggestions) {
                onSuggestionResult(suggestions, resultType);
            }

            @Override
            public void onError(Throwable throwable) {
                onSuggestionResult(null, resultType);
            }
        };
    }

    /**
     * An empty or null list clears the view and hides the clear button for either type. Otherwise
     * the rows are replaced and the button is shown only for RECENT. For example, three recent
     * keywords show three rows plus the button, while three suggestions show three rows without
     * it.
     */
    private void onSuggestionResult(List<String> suggestionList, Type resultType) {
        if (MobiUtil.isEmpty(suggestionList)) {
            mData.clear();
            mArrayAdapter.notifyDataSetChanged();
            mClearHistoryBtn.setVisibility(View.GONE);
        }
        else {
            // Populate suggestion list
            mData.clear();
            mData.addAll(suggestionList);
            mArrayAdapter.notifyDataSetChanged();

            switch (resultType) {
                case RECENT:
                    mClearHistoryBtn.setVisibility(View.VISIBLE);
                    break;
                case SUGGESTION:
                    mClearHistoryBtn.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    private void unsubscribeSuggestionSubscription() {
        if (mSuggestionSubscription != null) {
            mSuggestionSubscription.unsubscribe();
        }
    }

    /**
     * Implemented by the host activity, which receives the keyword of a tapped row.
     */
    public interface Callbacks {

        void onSuggestionSelected(String keyword);
    }
}
