package com.symerex.client.rest.data.sharedref;

/**
 * One shared reference of a shared-ref details answer.
 */
public class SharedRef extends SharedRefBaseObject {
}
