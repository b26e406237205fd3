/*
 * Stand-in for Crashlytics Answers (com.crashlytics.android.answers), which no registry serves
 * here. The app names the kit but sends it nothing.
 */
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

/**
 * The usage-statistics kit.
 */
public class Answers extends Kit<Boolean> {
}
