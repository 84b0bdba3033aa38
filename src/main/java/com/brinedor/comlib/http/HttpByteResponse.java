package com.brinedor.comlib.http;

/**
 * Callbacks of one AsyncHttpClient request, all delivered on the main thread.
 */
public abstract class HttpByteResponse {

    public abstract void onStart();

    /**
     * totalSize is -1 when the server does not tell the length.
     */
    public abstract void onProgress(long downSize, long totalSize);

    /**
     * errorNo is the HTTP status, or -1 when no response was received.
     */
    public abstract void onFailure(int errorNo, String err);

    public abstract void onSuccess(int returnCode, byte[] data);
}
