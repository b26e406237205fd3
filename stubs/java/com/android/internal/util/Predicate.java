/*
 * Stand-in for Android's hidden com.android.internal.util.Predicate, which Fresco 1.3.0's image
 * pipeline uses and which the API 35 framework jar no longer holds.
 */
package com.android.internal.util;

public interface Predicate<T> {

    boolean apply(T t);
}
