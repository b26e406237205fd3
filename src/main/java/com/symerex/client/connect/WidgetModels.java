/*
 * Lazily creates and shares the widget's REST settings, REST connector, URL builder and data
 * cache, along with a static pool of two background threads. The connector and URL builder are
 * both built from the settings object, so settings are read from string resources on first use.
 * Each getter checks its field, then creates the object under one shared lock and returns that
 * same object on every later call, so any Context or settings passed later are ignored.
 */
package com.symerex.client.connect;

import android.content.Context;
import android.os.Process;

import com.symerex.client.connect.database.WidgetDataCache;
import com.symerex.client.rest.MobiRestConnector;
import com.symerex.client.rest.MobiRestSettings;
import com.symerex.client.rest.MobiRestURL;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WidgetModels {

	private final static int kNumberOfCoreExecutorThreads = 2;
    private final static int kNumberOfMaxExecutorThreads = 2;

    private static WidgetModels mInstance;
    /**
     * Core and maximum sizes are both two and the queue is unbounded, so extra tasks wait in the
     * queue instead of adding threads; the zero keep-alive has no effect because core threads do
     * not time out by default.
     */
    private static ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(
    		kNumberOfCoreExecutorThreads, kNumberOfMaxExecutorThreads, 0L,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
            new ThreadFactory() {
        public final Thread newThread(Runnable r) {
            Thread t = new Thread(r) {
                // Priority is set inside run so it applies to the pool thread itself before it
                // begins taking tasks.
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    super.run();
                }
            };
            t.setName("AppModelsThreadPool");
            return t;
        }
    });

    static {
        // Both threads start when the class loads, so the first submitted task does not wait for a
        // thread to be created.
        mExecutor.prestartAllCoreThreads();
    }

    private final Object objectCreationLock = new Object();
	private volatile MobiRestSettings mRestSettings = null;
	private volatile MobiRestConnector mRestConnector = null;
    private volatile MobiRestURL mRestUrl = null;
	private volatile WidgetDataCache mWidgetCache = null;
	
	private WidgetModels() {
	}
	
	public static WidgetModels getInstance() {
		if (mInstance == null) {
			mInstance = new WidgetModels();
		}
		return mInstance;
	}
	
	public MobiRestSettings getRestSettings(Context context) {
		if (mRestSettings == null) {
			// Checks again under the lock so only one instance is built; the field is
			// volatile, so another thread sees only a fully built object.
			synchronized (objectCreationLock) {
				if (mRestSettings == null ) {
					mRestSettings =  new MobiRestSettings(context.getString(R.string.widget_protocol),
                            context.getString(R.string.widget_host),
                            Integer.valueOf(context.getString(R.string.port)),
                            context.getString(R.string.widget_carrier),
                            context.getString(R.string.widget_product),
                            context.getString(R.string.widget_version));
				}
			}
		}
		return mRestSettings;
	}
	
	public MobiRestConnector getRestConnector(MobiRestSettings restSettings) {
		// After the first connector is built, the restSettings argument is ignored.
		if (mRestConnector == null) {
			synchronized (objectCreationLock) {
				if (mRestConnector == null) {
					mRestConnector = new MobiRestConnector(restSettings);
				}
			}
		}
		return mRestConnector;
	}

    public ThreadPoolExecutor getThreadPoolExecutor(){
        return mExecutor;
    }

	public MobiRestConnector getRestConnector(Context context) {
		return getRestConnector(getRestSettings(context));
	}

    public MobiRestURL getRestUrl(Context context) {
        if (mRestUrl == null) {
            synchronized (objectCreationLock) {
                if (mRestUrl == null) {
                    // This calls getRestSettings while already holding objectCreationLock, which
                    // works because Java monitors are reentrant.
                    mRestUrl = new MobiRestURL(getRestSettings(context));
                }
            }
        }
        return mRestUrl;
    }
	
	public WidgetDataCache getWidgetCache(Context context) {
		if (mWidgetCache == null) {
			synchronized (objectCreationLock) {
				if (mWidgetCache == null) {
					mWidgetCache = new WidgetDataCache(context);
				}
			}
		}
		return mWidgetCache;
	}
}
