/*
 * Stand-in for the Baidu BOS SDK's com.baidubce.services.bos.model.PutObjectResponse, written from its
 * caller ui.activity.NewUploadActivity: the stored object's ETag.
 */
package com.baidubce.services.bos.model;

public class PutObjectResponse {

    private final String eTag;

    public PutObjectResponse(String eTag) {
        this.eTag = eTag;
    }

    public String getETag() {
        return eTag;
    }
}
