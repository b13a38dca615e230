/*
 * Stand-in for the Baidu BOS SDK's com.baidubce.services.bos.model.ObjectMetadata, written from its
 * caller ui.activity.NewUploadActivity: the object's content type.
 */
package com.baidubce.services.bos.model;

public class ObjectMetadata {

    private String contentType;

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
