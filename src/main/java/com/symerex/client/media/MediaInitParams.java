/*
 * Holds the settings that MediaManager.init validates before it builds its DASH and HLS URL
 * managers from them and stores this object through PlaybackInstance.setInitParams. The setters
 * make no checks, so a missing value shows up only as a MediaException from init. Init tests each
 * required field for null in a fixed order and stops at the first one that is missing. The
 * DRM-related fields are checked only when DRM is enabled.
 */
package com.symerex.client.media;

import android.content.Context;

import com.symerex.client.media.constants.SupportedMediaType;
import com.symerex.client.rest.CoreAPI;

import java.util.List;

/**
 * Initialization data required for operation of the Media Library.
 * 
 */
public class MediaInitParams {
    // Required (carrier and product only if DRM is enabled)
    private String               mSID;
    private String               mDeviceType;
    /**
     * Init checks carrier and product only after enableDRM(true) has been called; otherwise a null
     * value is accepted.
     */
    private String               mCarrier;
    private String               mProduct;
    private String               mAppVersion;
    private List<SupportedMediaType> mSupportedTypes;
    private CoreAPI              mCoreAPI;
    private String               mProfileID;
    private String               mAppID;
    private Context              mContext;

    // Required only if DRM is enabled
    private boolean              mEnableDRM = false;
    /**
     * Init requires both server URLs only when DRM is enabled.
     */
    private String               mLMServer;    // License Manager server URL
    private String               mRMServer;    // Rights Manager server URL
    /**
     * Init does not check this one, even with DRM enabled.
     */
    private String               mWidevineClientProxyHost;

    /**
     * Stays off until enableLog(true) is called.
     */
    private boolean              mEnableLog = false;

    // Optional (the delegate is required)
    private String               mCellCap;
    /**
     * Unlike the cell cap, a null delegate makes init throw.
     */
    private MediaDelegate        mDelegate;

    /**
     * Defaults to false until setStreamManagerEnabled is called.
     */
    private boolean              mIsStreamManagerEnabled;

    /**
     * Init requires this to be non-null, and MediaManager keeps it as its own context until
     * close() clears it.
     */
    public void setContext(Context context) {
        this.mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Required by init; a null SID makes it throw "SID is null".
     */
    public void setSID(String sID) {
        this.mSID = sID;
    }

    public String getSID() {
        return mSID;
    }

    public void setDeviceType(String deviceType) {
        this.mDeviceType = deviceType;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public void setCarrier(String carrier) {
        this.mCarrier = carrier;
    }

    public String getCarrier() {
        return mCarrier;
    }

    public void setProduct(String product) {
        this.mProduct = product;
    }

    public String getProduct() {
        return mProduct;
    }

    public void setAppVersion(String appVersion) {
        this.mAppVersion = appVersion;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    /**
     * Init checks only that the list is not null, so an empty list passes.
     */
    public void setSupportedMediaTypes(List<SupportedMediaType> supportedTypes) {
        this.mSupportedTypes = supportedTypes;
    }

    public List<SupportedMediaType> getSupportedMediaTypes() {
        return mSupportedTypes;
    }

    public void setCoreAPI(CoreAPI coreAPI) {
        this.mCoreAPI = coreAPI;
    }

    public CoreAPI getCoreAPI() {
        return mCoreAPI;
    }

    public void setCellCap(String cellCap) {
        this.mCellCap = cellCap;
    }

    public String getCellCap() {
        return mCellCap;
    }

    public void setProfileID(String profileID) {
        this.mProfileID = profileID;
    }

    public String getProfileID() {
        return mProfileID;
    }

    public void setAppID(String appID) {
        this.mAppID = appID;
    }

    public String getAppID() {
        return this.mAppID;
    }

    /**
     * Turning this on makes the LM server, RM server, carrier and product required by init.
     */
    public void enableDRM(boolean enable) {
        this.mEnableDRM = enable;
    }

    public boolean isDrmEnabled() {
        return this.mEnableDRM;
    }

    public void setLMServer(String lMServer) {
        this.mLMServer = lMServer;
    }

    public String getLMServer() {
        return mLMServer;
    }

    public void setRMServer(String rMServer) {
        this.mRMServer = rMServer;
    }

    public String getRMServer() {
        return mRMServer;
    }

    public void setDelegate(MediaDelegate delegate) {
        this.mDelegate = delegate;
    }

    public MediaDelegate getDelegate() {
        return mDelegate;
    }

    public boolean isStreamManagerEnabled() {
        return mIsStreamManagerEnabled;
    }

    public void enableLog(boolean enable) {
        mEnableLog = enable;
    }

    public boolean isLogEnabled() {
        return mEnableLog;
    }

    public void setStreamManagerEnabled(boolean isStreamManagerEnabled) {
        mIsStreamManagerEnabled = isStreamManagerEnabled;
    }

    public void setWidevineClientProxyHost(String widevineClientProxyHost) {
        this.mWidevineClientProxyHost = widevineClientProxyHost;
    }

    public String getWidevineClientProxyHost() {
        return mWidevineClientProxyHost;
    }
}
