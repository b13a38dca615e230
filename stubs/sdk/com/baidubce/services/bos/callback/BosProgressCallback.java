/*
 * Stand-in for the Baidu BOS SDK's com.baidubce.services.bos.callback.BosProgressCallback, written
 * from its caller ui.activity.NewUploadActivity: told the bytes sent so far and the total while the
 * stand-in BosClient sends a file.
 */
package com.baidubce.services.bos.callback;

public interface BosProgressCallback<T> {

    void onProgress(T request, long currentSize, long totalSize);
}
