package com.symerex.client.connect.mobile.epg;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symerex.client.connect.core.epg.EpgData;
import com.symerex.client.connect.core.epg.EpgEvents;
import com.symerex.client.connect.core.epg.view.EpgView;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.util.BusProvider;
import com.symerex.client.connect.mobile.MainFragment;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.util.NetworkUtil;
import com.squareup.otto.Subscribe;

/**
 * MainFragment for EPG view
 */
public class FullGuideFragment extends MainFragment {

  public static final String TAG = FullGuideFragment.class.getSimpleName();

  private Callbacks mActivityCallbacks;
  private EpgView mEpgView;
  private View mView;
  private boolean mIsErrorOccured;

  public interface Callbacks {
    boolean isAutomaticTimeDisabled();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The host activity must implement Callbacks, or this cast throws ClassCastException.
    mActivityCallbacks = (Callbacks) activity;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The inflated view is kept and reused across view recreations. mView is only null on first
    // creation.
    if (mView == null) {
      mView = inflater.inflate(R.layout.fragment_full_guide, container, false);
      mEpgView = (EpgView) mView.findViewById(R.id.epg_view);
      // The EPG view only accepts interaction while the fragment is visible to the user.
      mEpgView.setEnabled(getUserVisibleHint());
      MobiLog.getLog().i(TAG, "Inflated fragment");
    }
    return mView;
  }
  @Override
  public void onDestroyView() {
    super.onDestroyView();
   /* 
    * Detach mView from viewgroup on destroyView and re-attach on on Create view
    */
    if (mView != null) {
      ViewGroup parent = (ViewGroup) mView.getParent();
      if (parent != null) {
        parent.removeView(mView);
      }
    }
  }
  @Override
  public void onStart() {
    super.onStart();
    MobiLog.getLog().i(TAG, "onStart()");
    // Bus registration in onStart is paired with unregistration in onStop, so events are only
    // received while the fragment is started.
    BusProvider.getInstance().register(this);
    EpgData.getInstance().registerWithBus(); // Register OTTO event to EpgData to receive event
    mEpgView.onStart();
  }

  @Override
  public void onResume() {
    super.onResume();
    // refresh the layout when automatic time is disabled
    if (mActivityCallbacks.isAutomaticTimeDisabled()) {
      mEpgView.refreshLayout();
    }
    mEpgView.onResume();
  }

  @Override
  public void onStop() {
    MobiLog.getLog().i(TAG, "onStop()");
    // Teardown runs in the reverse order of onStart before super.onStop().
    mEpgView.onStop();
    BusProvider.getInstance().unregister(this);
    EpgData.getInstance().unRegisterWithBus();
    super.onStop();
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (mEpgView != null) {
      mEpgView.setEnabled(isVisibleToUser);
    }
    // When the fragment becomes visible without data, an initial load runs. Otherwise, a failure
    // recorded while hidden is cleared by resetting the view's data.
    if (isVisibleToUser && mEpgView != null && !mEpgView.hasData()) {
      // no data yet, so run the initial load
      mEpgView.setInitialLoad(true);
      mEpgView.refreshLayout();
    } else if (isVisibleToUser && mEpgView != null && mIsErrorOccured) {
      mIsErrorOccured = false;
      // a previous request failed, so reset the view's data
      if (mEpgView != null) {
        mEpgView.resetData();
      }
    }
  }

  @Override
  public String getScreenName() {
    return "Home/LiveEPG";
  }

  /**
   * Event handler that is called when processing was successful
   */
  @Subscribe
  public void onChannelDataParsedAndIndexed(EpgEvents.ChannelDataParsedAndIndexedEvent event) {
    if (mEpgView != null) {
      mEpgView.onChannelDataParsedAndIndexed(event);
    }

  }


  /**
   * Event handler that is called when request to get channels data fails
   */
  @Subscribe
  public void onChannelDataRequestFailed(EpgEvents.ChannelDataRequestFailedEvent event) {
    if (isVisible()) {
      if (mEpgView != null) {
        mEpgView.onChannelDataRequestFailed(event);
      }
    }
    // remember the failure so the view is reset when it becomes visible
    mIsErrorOccured = true;
  }
  @Subscribe
  public void onProgramDataRequestFailed(EpgEvents.ProgramDataRequestFailedEvent event) {
    MobiLog.getLog().d(TAG, "onProgramDataRequestFailed received.");
    if (isVisible()) {
      // The alert type depends on connectivity: with no network a network error is queued,
      // otherwise a server error.
      if (!NetworkUtil.isNetworkAvailable(getContext())) {
        new ErrorAlert.Builder(ErrorType.NETWORK_ERROR).queue();
      } else {
        new ErrorAlert.Builder(ErrorType.SERVER_ERROR).queue();
      }
    }
    // remember the failure so the view is reset when it becomes visible
    mIsErrorOccured = true;
  }

  /**
   * Method to refresh UI
   *
   * @param requestType String
   */
  @Override
  public void refreshUI(String requestType) {
    if (mEpgView != null) {
      mEpgView.refreshData();
    }
  }

}
