/*
 * Holds one name and value pair.
 */
package com.symerex.client.rest.data;

public class ExtendedProperty {

    /**
     * Both fields start empty; the two-argument form stores its values as given.
     */
    public ExtendedProperty() {
        this.name = "";
        this.value = "";
    }

    public ExtendedProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String name;
    public String value;
}
