/*
 * Hosts the soft remote screen as a fragment and ties the SoftRemote singleton to its lifecycle:
 * every resume calls updateAfterAttach and detaching clears its references. A playback request
 * handed over through postPlayOnDongle is held until the next onResume and then started once.
 */
package com.symerex.client.connect.core.media.softremote;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symerex.client.connect.core.R;
import com.symerex.client.media.constants.MediaConstants;

public class SoftRemoteFragment extends Fragment {

    private boolean mIsPostponedPlay;

    private Intent mCurrentPlaybackData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_softremote, null);
    }

    @Override
    public void onResume() {
        super.onResume();

        SoftRemote.getInstance().updateAfterAttach();

        if(mIsPostponedPlay) {
            playOnDongle();
            mIsPostponedPlay = false;
        }
    }

    public void postPlayOnDongle(Intent currentPlaybackData) {
        mCurrentPlaybackData = currentPlaybackData;
        mIsPostponedPlay = true;
    }

    private void playOnDongle() {
        // The extras must carry a valid MEDIA_TYPE name, since valueOf throws for an unknown or
        // missing name. A missing seek position starts playback at 0.
        String mediaID = mCurrentPlaybackData.getStringExtra("media_id");
        MediaConstants.MEDIA_TYPE mediaType = MediaConstants.MEDIA_TYPE.valueOf(mCurrentPlaybackData.getStringExtra("media_type"));
        long seekPosition = mCurrentPlaybackData.getLongExtra("seek_position", 0);

        SoftRemote.getInstance().play(mediaType, mediaID, seekPosition);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        SoftRemote.getInstance().clearReferencesAfterDetach();
    }
}
