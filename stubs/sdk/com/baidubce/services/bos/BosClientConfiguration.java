/*
 * Stand-in for the Baidu BOS SDK's com.baidubce.services.bos.BosClientConfiguration, written from its
 * caller ui.activity.NewUploadActivity: credentials and endpoint.
 */
package com.baidubce.services.bos;

import com.baidubce.auth.DefaultBceCredentials;

public class BosClientConfiguration {

    private DefaultBceCredentials credentials;
    private String endpoint;

    public DefaultBceCredentials getCredentials() {
        return credentials;
    }

    public void setCredentials(DefaultBceCredentials credentials) {
        this.credentials = credentials;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }
}
