/*
 * An empty public class with no declared fields, constructors or methods.
 */
package com.symerex.client.connect.core.log.event;

public class EventIntegrationAttribute {
}
