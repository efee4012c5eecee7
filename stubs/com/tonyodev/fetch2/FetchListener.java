/*
 * Stand-in for the Fetch2 download library's listener, which no registry here serves. Its calls
 * arrive on the main thread. Written for this project from its callers.
 */
package com.tonyodev.fetch2;

public interface FetchListener {
    void onProgress(Request request, int progress);

    void onCompleted(Request request);

    void onError(Request request, Exception error);
}
