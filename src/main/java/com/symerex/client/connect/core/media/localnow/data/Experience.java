/*
 * One experience entry with id, description, network and state, all strings that default to empty.
 */
package com.symerex.client.connect.core.media.localnow.data;

public class Experience {
    public String experienceId = "";
    public String description = "";
    public String network = "";
    public String state = "";
}
