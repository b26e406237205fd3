/*
 * Hosts the full channel guide fragment and requests the complete channel list when created. It
 * records when the screen goes to the background. On a return after BACKGROUND_REFRESH_DELAY or
 * more, it clears the shared EpgData and makes the fragment reload. It also answers the fragment's
 * Callbacks query and forwards UI refreshes and the screen name to that fragment.
 */
package com.symerex.client.connect.mobile.epg;

import android.os.Bundle;

import com.symerex.client.connect.core.Constants;
import com.symerex.client.connect.core.epg.ChannelRequestInfo;
import com.symerex.client.connect.core.epg.EpgData;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.mobile.BaseMobileActivity;
import com.symerex.client.connect.mobile.R;

public class FullGuideActivity extends BaseMobileActivity implements FullGuideFragment.Callbacks {

  private FullGuideFragment mFullGuideFragment;
  /**
   * Set only in onPause; onResume reads it to tell a return from the background apart from the
   * first start.
   */
  private int mActivityResult;
  private long mBackgroundStartTime = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_full_guide);
    mFullGuideFragment = (FullGuideFragment) getSupportFragmentManager().findFragmentById(R.id.full_guide_fragment);
    mHasBottomContainer = true;
    initActionBar();
    initEpg();
  }

  @Override
  protected void onPause() {
    super.onPause();
    mActivityResult = Constants.COMING_BACK_FROM_BACKGROUND;
    mBackgroundStartTime = System.currentTimeMillis();
  }

  @Override
  protected void onResume() {
    super.onResume();
    long newTime = System.currentTimeMillis();
    // reload the guide after at least five minutes in the background
    if (mActivityResult == Constants.COMING_BACK_FROM_BACKGROUND
        && (newTime - mBackgroundStartTime) >= Constants.BACKGROUND_REFRESH_DELAY) {
      // The reset comes first so that the fragment's refresh runs against an emptied EpgData
      // rather than the data loaded before the pause.
      EpgData.getInstance().reset();
      mFullGuideFragment.refreshData();
    }
  }

  /**
   * This method call full channel list
   */
  private void initEpg() {
    // CHANNEL_ALL with both other arguments null asks for the whole channel list; the fragment
    // listens for the resulting channel events on the bus.
    ChannelRequestInfo request = new ChannelRequestInfo(ChannelRequestInfo.RequestType.CHANNEL_ALL, null,
        null);
    EpgData.getInstance().getChannels(request);
  }

  @Override
  protected void refreshUI(String eventName) {
    if (mFullGuideFragment != null) {
      // The event name is not passed on; the fragment ignores its argument and calls refreshData
      // on its EpgView.
      mFullGuideFragment.refreshUI(null);
    }
  }

  @Override
  protected ErrorAlert.DefaultErrorListener getOnErrorListener() {
    return null;
  }

  @Override
  public boolean isAutomaticTimeDisabled() {
    // Answers FullGuideFragment.Callbacks; the fragment asks on each onResume and refreshes its
    // layout when this returns true.
    return checkIsAutomaticTimeDisabled();
  }

  @Override
  public String getScreenName() {
    // Returns empty when the layout has no fragment with that id; otherwise returns the fragment's
    // fixed name.
    if (mFullGuideFragment != null) {
      return mFullGuideFragment.getScreenName();
    } else {
      return "";
    }
  }
}
