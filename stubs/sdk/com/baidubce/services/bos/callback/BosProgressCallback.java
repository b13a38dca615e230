/*
 * Stand-in for the Baidu BOS Android SDK's com.baidubce.services.bos.callback.BosProgressCallback,
 * which the served bce-java-sdk lacks, written from its caller ui.activity.NewUploadActivity. The served
 * PutObjectRequest.setProgressCallback takes the served model.BosProgressCallback, whose
 * onProgress(currentSize, totalSize, data) this class hands on in the Android SDK's order
 * (request, currentSize, totalSize); the request is the callback's data (null unless set with setData).
 */
package com.baidubce.services.bos.callback;

public abstract class BosProgressCallback<T> extends com.baidubce.services.bos.model.BosProgressCallback<T> {

    public abstract void onProgress(T request, long currentSize, long totalSize);

    @Override
    public void onProgress(long currentSize, long totalSize, T data) {
        onProgress(data, currentSize, totalSize);
    }
}
