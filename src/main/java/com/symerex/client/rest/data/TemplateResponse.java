/*
 * Holds one URL template string, which starts empty rather than null.
 */
package com.symerex.client.rest.data;

/**
 * URL template of a media class and transport.
 */
public class TemplateResponse {
    public String template = "";
}
