/*
 * Lets callers cancel a request through a single abortRequest call.
 */
package com.rentavik.lib.network.request;

public interface IAbortableRequest {
    void abortRequest();
}
