/*
 * Keeps FLAG_KEEP_SCREEN_ON set on an activity's window while at least one lockScreen call for it
 * lacks a matching unlockScreen. One shared instance holds a list of entries, each a weak
 * reference to an activity plus a count. The first lock adds the entry and sets the flag, and the
 * unlock that brings the count to zero clears the flag and removes the entry. Flag changes are
 * posted to the activity's UI thread.
 */
package com.symerex.client.mediaengine.util;

import android.app.Activity;
import android.view.WindowManager;

import com.symerex.client.mediaengine.MobiLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Thread safe class to keep the screen on, reference counted per activity.
 */

public class ScreenLock
{	
	private static final boolean DEBUG = false;
	
	private static ScreenLock mInstance = null;
	
	private List<ActivityRefCount> mRefLst = null;

    public static ScreenLock getInstance()
    {
        if (mInstance == null)
        {
              mInstance = new ScreenLock();
        }
        return mInstance;
    }
    
	private ScreenLock()
	{
		mRefLst = new ArrayList<ActivityRefCount>();
	}
	public synchronized void lockScreen(final Activity activity)
	{
		for(ActivityRefCount arf : mRefLst)
		{
			// Matches by identity; an entry whose activity was collected yields null and never
			// matches a live activity.
			if(activity == arf.getActivity())
			{
				_logDebug("Refrence incremented for " + activity);
				arf.incRefCount();
				return;
			}
		}
		
		_logDebug("Refrence Added for " + activity);

		mRefLst.add(new ActivityRefCount(activity));

		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});		
	}
	
	public synchronized void unlockScreen(final Activity activity)
	{		
		ActivityRefCount arf = null;
		for(ActivityRefCount _arf : mRefLst)
		{
			if(activity != _arf.getActivity()) continue;
			
			arf = _arf;
			break;
		}
		
		// Unlocking an activity that was never locked does nothing.
		if(arf == null) return;

		
		arf.decRefCount();
		// Example: two locks give count 2; the first unlock leaves 1 and the flag stays, the
		// second reaches 0 and the flag is cleared.
		if(arf.getRefCount() == 0) { // remove it!
			
			_logDebug("Refrence removed for " + activity);

			activity.runOnUiThread(new Runnable() {
			
				@Override
				public void run() {
					activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			});	
			
			mRefLst.remove(arf);
			return;
		}
		
		_logDebug("Refrence decremented for " + activity);
	}

	private static void _logDebug(String debug)
	{
		MobiLogger.MelogLevel();
	}

	private static class ActivityRefCount
	{
		/**
		 * Weak, so an entry does not keep its activity alive.
		 */
		private WeakReference<Activity> mActiviy = null;
		private int mRefCount = 0;

		public ActivityRefCount(Activity activity)
		{
			mActiviy = new WeakReference<Activity>(activity);
			mRefCount = 1;
		}
		public Activity getActivity()
		{
			return mActiviy.get();
		}
		public int getRefCount()
		{
			return mRefCount;
		}
		public void incRefCount()
		{
			mRefCount ++;
		}
		public void decRefCount()
		{
			mRefCount --;
		}
	}
}
