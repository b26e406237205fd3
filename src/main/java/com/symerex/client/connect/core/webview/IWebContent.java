package com.symerex.client.connect.core.webview;

import android.os.Bundle;

/**
 * Web content described by a Bundle of fields.
 */
public interface IWebContent {

    /**
     * Provide the information describing this web content.
     * @return Bundle with necessary fields
     */
    Bundle getBundle();
}
