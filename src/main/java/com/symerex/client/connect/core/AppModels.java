/*
 * Acts as a per-app registry that builds REST settings, connectors and the data models on top of
 * them on first request, then returns the same instance on every later call. Each model getter
 * fetches its API from a connector, and each connector getter gets its settings from a settings
 * getter, so one call can build a whole chain while holding the single creation lock. Settings
 * read host, carrier, product and version values from ClientConfigManager, so that manager must be
 * loaded before the constructor runs. A static thread pool is shared by every instance and started
 * when the class loads.
 */
package com.symerex.client.connect.core;

import android.content.Context;

import com.symerex.client.connect.core.abtesting.ExperimentModel;
import com.symerex.client.connect.core.abtesting.clientconfig.ClientConfigExperimentProvider;
import com.symerex.client.connect.core.abtesting.clientconfig.EasterEggCCHashFunction;
import com.symerex.client.connect.core.aggregator.datamodel.AggregatorDataModel;
import com.symerex.client.connect.core.aggregator.rest.AggregatorAPI;
import com.symerex.client.connect.core.epg.EpgConfig;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.media.localnow.LocalNowAPI;
import com.symerex.client.connect.core.media.localnow.LocalNowDataModel;
import com.symerex.client.connect.core.networks.NetworksDataProvider;
import com.symerex.client.connect.core.personalization.PrefsModelProxy;
import com.symerex.client.connect.core.util.ClientConfigManager;
import com.symerex.client.guide.TVGuide;
import com.symerex.client.guide.db.GuideDataSource;
import com.symerex.client.ondemand.OnDemand;
import com.symerex.client.personalization.PrefsDataModel;
import com.symerex.client.rest.GuideAPI;
import com.symerex.client.rest.GuideAPIv2;
import com.symerex.client.rest.MobiRestConnector;
import com.symerex.client.rest.MobiRestSettings;
import com.symerex.client.rest.MobiRestURL;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Holds the lazily created REST settings, connectors and data models
 * shared across the app.
 */
public class AppModels {
	public static final String TAG = AppModels.class.getSimpleName();
	
	/**
	 * Core and maximum sizes are equal and the queue below is unbounded, so the pool never grows
	 * past eight threads. Once all eight are busy, further tasks wait in the queue instead of
	 * being rejected.
	 */
	private static final int kNumberOfCoreExecutorThreads = 8;
	private static final int kNumberOfMaxExecutorThreads = 8;
	/**
	 * Static, so all AppModels instances hand out this same executor. The zero keep-alive has no
	 * effect because core threads do not time out by default.
	 */
	private static ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(
		kNumberOfCoreExecutorThreads, kNumberOfMaxExecutorThreads, 
		0L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r) {
					@Override
					public void run() {
						// Set inside run because setThreadPriority changes the priority of the
						// calling thread. It must therefore execute on the pool thread itself, not
						// in newThread, which runs on whichever thread causes the pool to create a
						// thread.
						android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
						super.run();
					}
				};
				t.setName("AppModelsThreadPool");
				return t;
			}
	});
	static {
		// Creates all eight threads at class load, so the first submitted tasks do not pay thread
		// start-up cost.
		mExecutor.prestartAllCoreThreads();
	}

	/**
	 * One lock guards lazy creation of every model below. The getters use double-checked locking,
	 * and the lazily created fields are volatile, so another thread sees only fully built objects.
	 */
	protected final Object objectCreationLock = new Object();
	private final Context mApplicationContext;
	
	private volatile MobiRestSettings mRestSettings = null;
	private volatile MobiRestSettings mSecureRestSettings = null;
	private volatile MobiRestSettings mCarrierRestSettings = null;
	private volatile MobiRestConnector mRestConnector = null;
	private volatile MobiRestConnector mSecureRestConnector = null;
	private volatile MobiRestConnector mCarrierRestConnector = null;
	private MobiRestConnector mPSARestConnector = null;
	private MobiRestURL mRestUrl = null;
	private MobiRestURL mSecureRestUrl = null;
	private volatile TVGuide mTVGuideInstance = null;
	private volatile OnDemand mOnDemandInstance = null;

	private volatile PrefsModelProxy mPrefsModel = null;
	private volatile AggregatorDataModel mAggregatorModel = null;
	private volatile NetworksDataProvider mNetworksDataProvider = null;
	private volatile ExperimentModel mExperimentModel = null;
	private volatile LocalNowDataModel mLocalNowDataModel = null;
	private ClientConfigExperimentProvider mExperimentProvider = null;
	
	/**
	 * Builds both URL objects eagerly, which forces the plain and secure settings, and thus their
	 * ClientConfigManager reads, to happen during construction. Later getRestUrl and
	 * getSecureRestUrl calls just return these.
	 */
	public AppModels(Context appContext) {
		mApplicationContext = appContext;
		mRestUrl = new MobiRestURL(getRestSettings());
		mSecureRestUrl = new MobiRestURL(getSecureRestSettings());
	}

	public ThreadPoolExecutor getThreadPoolExecutor() {
		return mExecutor;
	}
	
	public MobiRestSettings getRestSettings() {
		// Double-checked locking: the unlocked check skips the lock once the field is set, and the
		// second check inside the lock stops two racing threads from both creating settings.
		if (mRestSettings == null) {
			synchronized (objectCreationLock) {
				if (mRestSettings == null) {
					ClientConfigManager ccm = ClientConfigManager.getInstance();
					mRestSettings = new MobiRestSettings("http", 
							ccm.getString("CONFIG_HOST"),
							80,
							ccm.getString("CONFIG_CARRIER"),
							ccm.getString("CONFIG_PRODUCT"),
							ccm.getString("CONFIG_VERSION"));
				}
			}
		}
		return mRestSettings;
	}

	public MobiRestSettings getSecureRestSettings() {
		if (mSecureRestSettings == null) {
			synchronized (objectCreationLock) {
				if (mSecureRestSettings == null) {
					ClientConfigManager ccm = ClientConfigManager.getInstance();
					mSecureRestSettings = new MobiRestSettings("https", 
							ccm.getString("CONFIG_SECURE_HOST"),
							Constants.HTTPS_PORT,
							ccm.getString("CONFIG_CARRIER"),
							ccm.getString("CONFIG_PRODUCT"),
							ccm.getString("CONFIG_VERSION"));
				}
			}
		}
		return mSecureRestSettings;
	}
	
	public MobiRestSettings getCarrierRestSettings() {
		if (mCarrierRestSettings == null) {
			synchronized (objectCreationLock) {
				if (mCarrierRestSettings == null) {
					ClientConfigManager ccm = ClientConfigManager.getInstance();
					// Takes the host from CONFIG_SECURE_HOST, as the secure settings do, but pairs
					// it with http on port 80.
					mCarrierRestSettings = new MobiRestSettings("http", 
							ccm.getString("CONFIG_SECURE_HOST"),
							80,
							ccm.getString("CONFIG_CARRIER"),
							ccm.getString("CONFIG_PRODUCT"),
							ccm.getString("CONFIG_VERSION"));
				}
			}
		}
		return mCarrierRestSettings;
	}
	
	public MobiRestConnector getRestConnector() {
		return getRestConnector(getRestSettings());
	}

	/**
	 * Only the settings passed on the first call are used. Once mRestConnector exists, any later
	 * argument is ignored and the cached connector comes back. The same holds for the secure and
	 * carrier overloads below.
	 */
	public MobiRestConnector getRestConnector(MobiRestSettings mobiRestSettings) {
		if (mRestConnector == null) {
			synchronized (objectCreationLock) {
				if (mRestConnector == null) {
					mRestConnector = new MobiRestConnector(mobiRestSettings);
				}
			}
		}
		return mRestConnector;
	}
	
	public MobiRestConnector getSecureRestConnector() {
		return getSecureRestConnector(getSecureRestSettings());
	}

	public MobiRestConnector getSecureRestConnector(MobiRestSettings mobiRestSettings) {
		if (mSecureRestConnector == null) {
			synchronized (objectCreationLock) {
				if (mSecureRestConnector == null) {
					mSecureRestConnector = new MobiRestConnector(mobiRestSettings);
				}
			}
		}
		return mSecureRestConnector;
	}
	
	public MobiRestConnector getCarrierRestConnector() {
		return getCarrierRestConnector(getCarrierRestSettings());
	}

	public MobiRestConnector getCarrierRestConnector(MobiRestSettings mobiRestSettings) {
		if (mCarrierRestConnector == null) {
			synchronized (objectCreationLock) {
				if (mCarrierRestConnector == null) {
					mCarrierRestConnector = new MobiRestConnector(mobiRestSettings);
				}
			}
		}
		return mCarrierRestConnector;
	}

	public TVGuide getTVGuide() {
		if (mTVGuideInstance == null) {
			// Calls getRestConnector while holding objectCreationLock. That method locks the same
			// object again, which works because Java monitors are reentrant.
			synchronized (objectCreationLock) {
				if (mTVGuideInstance == null) {
					GuideAPI guideAPI = getRestConnector().getGuideServices(mApplicationContext);
					GuideDataSource guideDataSource = new GuideDataSource(mApplicationContext);
					// The day count given to TVGuide is one more than EpgConfig.DAYS_AFTER; for
					// example, a DAYS_AFTER of 7 passes 8.
					mTVGuideInstance = new TVGuide(guideAPI, guideDataSource, EpgConfig.DAYS_AFTER + 1);
				}
			}
		}
		return mTVGuideInstance;
	}

	public OnDemand getOnDemand() {
		if (mOnDemandInstance == null) {
			synchronized (objectCreationLock) {
				if (mOnDemandInstance == null) {
					GuideAPIv2 guideAPI = getRestConnector().getGuideV2Services(mApplicationContext);
					// Needs both connectors, so this call may also create the secure settings and
					// connector along with the plain one.
					GuideAPIv2 guideAPISecure = getSecureRestConnector().getGuideV2Services(mApplicationContext);
					OnDemand onDemand = new OnDemand(guideAPI, guideAPISecure);
					// The search mode is set on a local before it is published to the volatile
					// field, so no other thread can obtain an OnDemand that lacks it.
					onDemand.setSearchMode(OnDemand.SearchMode.SEARCH_V5);
					mOnDemandInstance = onDemand;
				}
			}
		}
		return mOnDemandInstance;
	}
	
	public NetworksDataProvider getNetworkDataProvider() {
		if (mNetworksDataProvider == null) {
			synchronized (objectCreationLock) {
				if (mNetworksDataProvider == null) {
					GuideAPI guideAPI = getRestConnector().getGuideServices(mApplicationContext);
					mNetworksDataProvider = new NetworksDataProvider(guideAPI, mApplicationContext);
				}
			}
		}
		return mNetworksDataProvider;
	}
	
    /**
     * Exposes the proxy only through its PrefsDataModel type. The switch methods below act on this
     * same proxy instance instead of replacing it.
     */
    public PrefsDataModel getPrefDataModel() {
        return getPrefProxy();
    }

	private PrefsModelProxy getPrefProxy() {
		if (mPrefsModel == null) {
			synchronized (objectCreationLock) {
				if (mPrefsModel == null) {
					mPrefsModel = new PrefsModelProxy();
				}
			}
		}
		return mPrefsModel;
	}

	public boolean isPrefDataModelAuthenticated() {
		return getPrefProxy().isAuthenticatedModel();
	}
	
	public void switchToDefaultPrefDataModel() {
		getPrefProxy().useAnonymousProfile();
	}
	
	public boolean switchToAuthenticatedPrefDataModel(Context context) {
		return getPrefProxy().useAuthenticatedProfile(context);
	}


    public AggregatorDataModel getAggregator() {
        if(mAggregatorModel == null) {
            synchronized (objectCreationLock) {
                if(mAggregatorModel == null) {
                    // Both this and getLocalNow get their API from the plain connector through
                    // getNewServiceV2, passing the interface class to build.
                    AggregatorAPI mAggregatorAPI = getRestConnector().getNewServiceV2(mApplicationContext, AggregatorAPI.class);
                   	mAggregatorModel = new AggregatorDataModel(mApplicationContext, mAggregatorAPI);
                }
            }
        }

        return mAggregatorModel;
    }
    
    public LocalNowDataModel getLocalNow() {
    	if (mLocalNowDataModel == null) {
    		synchronized(objectCreationLock) {
    			if (mLocalNowDataModel == null) {
    				LocalNowAPI mLocalNowAPI = getRestConnector().getNewServiceV2(mApplicationContext, LocalNowAPI.class);
    				mLocalNowDataModel = new LocalNowDataModel(mLocalNowAPI);
    			}
    		}
    	}
    	
    	return mLocalNowDataModel;
    }
    
    public MobiRestURL getRestUrl() {
        return mRestUrl;
    }

	public MobiRestURL getSecureRestUrl() {
		return mSecureRestUrl;
	}

	public ExperimentModel getExperimentModel() {
		if (mExperimentModel == null) {
			synchronized (objectCreationLock) {
				if (mExperimentModel == null) {
					// As with OnDemand, the provider is attached before the model is published, so
					// readers never see a model without it.
					ExperimentModel experimentModel = new ExperimentModel();
					// Takes this object's monitor while already holding objectCreationLock,
					// because getExperimentProvider is a synchronized method. The lock order here
					// is objectCreationLock first, then this.
					experimentModel.addExperimentProvider(getExperimentProvider());
					mExperimentModel = experimentModel;
				}
			}
		}
		return mExperimentModel;
	}
	
	/**
	 * Guarded by the instance monitor rather than objectCreationLock, so the field needs no
	 * volatile: every read and write of it happens inside this method.
	 */
	public synchronized ClientConfigExperimentProvider getExperimentProvider() {
		if (mExperimentProvider == null) {
			mExperimentProvider = new ClientConfigExperimentProvider(mApplicationContext);
			JSONObject abOverrides = ClientConfigManager.getInstance().getJSONObject("CONFIG_OVERRIDE_AB_TESTING");
			MobiLog.getLog().d(TAG, "Initialize AB Testing, CC AB Experiment Override Json: " + abOverrides);
			// The override hash function is installed only when the CONFIG_OVERRIDE_AB_TESTING
			// object exists and has at least one key. A null or empty object leaves the provider's
			// hash function unchanged.
			if (abOverrides != null && abOverrides.length() > 0) {
				MobiLog.getLog().d(TAG, "USing Easter Egg hash func");
				mExperimentProvider.setHashFunction(new EasterEggCCHashFunction(abOverrides));
			}
		}
		return mExperimentProvider;
	}
	
}
