/*
 * Stand-in for the Baidu Cloud (BCE) SDK's com.baidubce.auth.DefaultBceCredentials, written from its
 * caller ui.activity.NewUploadActivity: the access key id and secret key that sign BOS requests.
 */
package com.baidubce.auth;

public class DefaultBceCredentials {

    private final String accessKeyId;
    private final String secretKey;

    public DefaultBceCredentials(String accessKeyId, String secretKey) {
        this.accessKeyId = accessKeyId;
        this.secretKey = secretKey;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getSecretKey() {
        return secretKey;
    }
}
