/*
 * Declares an empty final class with no fields or methods.
 */
package com.metova.cappuccino;

public final class CappuccinoResourceWatcher {
}
