package com.symerex.client.rest.data.sharedref;

/**
 * Shared reference found by a search; id and name come from SharedRefBaseObject.
 */
public class SharedRefSearchHit extends SharedRefBaseObject {
}
