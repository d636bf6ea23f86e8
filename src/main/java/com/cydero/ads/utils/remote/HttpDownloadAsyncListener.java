/*
 * Receives either the downloaded body or the exception that stopped it.
 */
package com.cydero.ads.utils.remote;

public interface HttpDownloadAsyncListener {
    void onRemoteSuccess(String data);
    void onRemoteError(Exception e);
}
