// Stand-in for xUtils 2's HttpHandler: the handle of a running download, which cancel() stops.
package com.lidroid.xutils.http;

public class HttpHandler<T> {

    private volatile boolean cancelled;

    /** Stops the transfer at its next chunk; no callback is delivered after this. */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
