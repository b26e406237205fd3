package com.symerex.client.connect.mobile;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.symerex.client.uscctv";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "usc";
    public static final int VERSION_CODE = 20180725;
    public static final String VERSION_NAME = "7.9.124";
    public static final String JIRA_VERSION = "7.9.124";
    public static final String GIT_SHA = "7145fadd049267acf0fc70ea11a3d9af6a35e6d0";
    public static final boolean MULTIDEX_ENABLED = true;
    public static final boolean STETHO_ENABLED = false;
    public static final String BUILD_USER = "build";
}
