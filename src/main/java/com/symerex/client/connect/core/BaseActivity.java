/*
 * Gives app activities shared plumbing: a static pointer to the activity most recently brought
 * forward, a main-thread Handler, and optional subscriptions to the startup sequence and to
 * app-wide alerts. Lifecycle callbacks keep the static pointer current, and onDestroy clears it
 * only if it still refers to the activity being destroyed. Subclasses supply UI refresh, launch
 * and screen logging, and the listener used for error alerts. Each subscribe method stores its
 * subscriber, and a matching unsubscribe method releases it.
 */
package com.symerex.client.connect.core;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.new_sequencer.RXSequenceEvent;
import com.symerex.client.connect.core.ui.alert.AbstractAlert;
import com.symerex.client.connect.core.ui.alert.ActivityAlertUtil;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.core.util.rx.EmptySubscriber;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public abstract class BaseActivity extends AppCompatActivity {
	public static final String TAG = BaseActivity.class.getSimpleName();

	/**
	 * Source retention means the compiler discards this annotation; it only marks the parameter of
	 * refreshUI.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface RefreshAction {}


	public interface IStartupSequencerCallback {
		void onCompleted();
	}
	
	/**
	 * This member is populated when a new base activity is started
	 */
	protected static BaseActivity sCurrentActivity = null;
	protected static String mCampaignUri;
	protected Handler mHandler;
	private Subscriber<RXSequenceEvent> mStartUpSequenceSubscriber;	
	private Subscriber<AbstractAlert> mAlertSubscriber;

	protected abstract void refreshUI(@RefreshAction String action);
	
	public abstract void logAppLaunchEvent();

	protected abstract ErrorAlert.DefaultErrorListener getOnErrorListener();

	protected abstract void logScreenView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Bound to the main looper, so anything posted to it runs on the UI thread.
		mHandler = new Handler(getMainLooper());
		BaseActivity.sCurrentActivity = this;
	}

	@Override 
	protected void onDestroy() {
		if(BaseActivity.sCurrentActivity != null)
		{
			// Checks against the stored activity so that a newer activity, which already replaced
			// the pointer, is not cleared when an older one is destroyed.
			if(this.equals(BaseActivity.sCurrentActivity))
			{
				BaseActivity.sCurrentActivity = null;
			}
		}
		
		super.onDestroy();
	}
	
	@Override 
	protected void onStart() {
		super.onStart();
		BaseActivity.sCurrentActivity = this;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		BaseActivity.sCurrentActivity = this;
		
		// Add the current Screen data to the EventContext
		MobiLog.getLog().getEventContext().setScreenInfo(getScreenName(), "");
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reassigned here because a result is delivered before this activity's onResume runs.
		BaseActivity.sCurrentActivity = this;
	}

	public static BaseActivity getCurrentActivity() {
		return sCurrentActivity;
	}
			
	protected void unSubscribeToStartupSequence() {
		if (mStartUpSequenceSubscriber != null) {
			mStartUpSequenceSubscriber.unsubscribe();
			mStartUpSequenceSubscriber = null;
		}		
	}
			
	public void subscribeToStartupSequence(final IStartupSequencerCallback startupSequencerCallback) {
		mStartUpSequenceSubscriber = new Subscriber<RXSequenceEvent>() {

			@Override
			public void onCompleted(){
				getLog().v(TAG, "this is an activity subscribing to on complete()");
				 // The callback runs only on completion. An error is only logged, so a failed
				 // sequence never invokes it.
				 startupSequencerCallback.onCompleted();
			}
			
			@Override
			public void onError(Throwable e){
				getLog().v(TAG,"this is an activity subscribing to on error()");
			}
		
			@Override
	        public void onNext(RXSequenceEvent event) {
	        	getLog().v(TAG,"this is an activity subscribing to on next(): " + event.getEventType());
			}
		}; 
		
		Observable<RXSequenceEvent> obs = AppManager.getStartUpSequence();
		// When AppManager has no startup sequence, the subscriber is still stored but nothing
		// subscribes it, so the callback is never called.
		if (obs != null)
		{
			obs.subscribe(mStartUpSequenceSubscriber);
		}
	}
	
	protected MobiLog getLog() {
		return MobiLog.getLog();
	}

	/**
	 * Get the current Screen name
	 * @return String - This should be a readable String
	 */
	public String getScreenName() {
		// Returns null here, and onResume passes this value to the event context, so subclasses
		// that keep this default report no screen name.
		return null;
	}

	/**
	 * Used to signify the items have been displayed
	 *
	 * @return List<String> - List of Item Ids displayed
	 */

	protected List<String> getSkuIds() {return null;}

	protected Object getContentInfo() {return null;}

	/**
	 * Subscribe for generic alerts triggered inside the application
	 */
	protected void subscribeForAlerts() {
		mAlertSubscriber = new EmptySubscriber<AbstractAlert>() {
			@Override
			public void onNext(AbstractAlert alert) {
				// Error alerts get the subclass's error listener. Every other alert type goes to
				// the generic display path without a listener.
				if (alert instanceof ErrorAlert) {
					ActivityAlertUtil.getInstance().showErrorAlertFromUIThread((ErrorAlert) alert, BaseActivity.this, getOnErrorListener());
				} else {
					ActivityAlertUtil.getInstance().showAlertFromUIThread(alert, BaseActivity.this);
				}
			}
		};
		// The subscriber stays active until unsubscribeFromAlerts releases it.
		ActivityAlertUtil.getInstance().subscribe(mAlertSubscriber);
	}

	protected void unsubscribeFromAlerts() {
		if (mAlertSubscriber != null) {
			mAlertSubscriber.unsubscribe();
			mAlertSubscriber = null;
		}
	}
}
