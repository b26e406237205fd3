/*
 * Supplies the shared empty or zero defaults that the other data classes assign to their fields.
 */
package com.symerex.client.rest.data;

public class DefaultConstants {

    public final static String STRING_VALUE = "";
    /**
     * These are boxed values: assigning them to primitive fields unboxes them, and boxed fields
     * share these instances.
     */
    public final static Boolean BOOLEAN_VALUE = false;
    public final static Integer INTEGER_VALUE = 0;
    public final static Long LONG_VALUE = 0L;
    public final static Double DOUBLE_VALUE = 0d;

}
