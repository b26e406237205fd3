/*
 * Response half of an all-experiences exchange, holding a list of Experience entries that starts
 * empty.
 */
package com.symerex.client.connect.core.media.localnow.data;

import java.util.ArrayList;
import java.util.List;

public class AllExpResponse {
    public List<Experience> experiences = new ArrayList<Experience>(0);
}
