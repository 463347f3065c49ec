/*
 * HTTP verbs a Request can use; GET unless POST data is set.
 */
package com.eltenix.core.network;

public enum HttpMethod {
    GET,
    POST
}
