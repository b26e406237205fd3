/*
 * Stand-in for Crashlytics Beta (com.crashlytics.android.beta), which no registry serves here. The
 * app names the kit but sends it nothing.
 */
package com.crashlytics.android.beta;

import io.fabric.sdk.android.Kit;

/**
 * The beta-distribution kit.
 */
public class Beta extends Kit<Boolean> {
}
