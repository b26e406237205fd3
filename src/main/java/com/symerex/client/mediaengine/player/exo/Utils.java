/*
 * Static helper that makes a blocking HTTP POST, returns the raw response body and turns non-2xx
 * statuses into exceptions. It does network I/O synchronously, so it must run off the main thread.
 */
package com.symerex.client.mediaengine.player.exo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTP helpers for the DRM provisioning and licence requests.
 */
public class Utils {

    /**
     * Private, so the class is used only through its static method.
     */
    private Utils() {
    }

    /**
     * Posts data to the URL with the given request properties, which may be null, and returns the
     * response body. An empty body gives null, which the licence request retries. A status other
     * than 2xx throws an IOException whose message is the status code, read later as a hex error
     * code (403 becomes MediaException.getLicenseFail + 0x403).
     */
    public static byte[] executePost(String url, byte[] data, Map<String, String> requestProperties)
            throws IOException {
        HttpURLConnection cxn = (HttpURLConnection) new URL(url).openConnection();
        try {
            cxn.setRequestMethod("POST");
            // With null data no body is written and output stays off, so the request still goes
            // out as a POST with no content.
            cxn.setDoOutput(data != null);
            cxn.setDoInput(true);
            if (requestProperties != null) {
                for (Map.Entry<String, String> property : requestProperties.entrySet()) {
                    cxn.setRequestProperty(property.getKey(), property.getValue());
                }
            }
            if (data != null) {
                OutputStream out = cxn.getOutputStream();
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            }
            int code = cxn.getResponseCode();
            // Checked before getInputStream, which throws on error statuses; a 404, for example,
            // gives an IOException whose message is "404".
            if (code < 200 || code > 299) {
                throw new IOException(String.valueOf(code));
            }
            InputStream in = cxn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                // Copies in reads of up to 4096 bytes until the stream reports -1, so a body of
                // any length is collected.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            return body.size() > 0 ? body.toByteArray() : null;
        } finally {
            // Runs on every path, including a thrown status and any write or read failure.
            cxn.disconnect();
        }
    }
}
