/*
 * Stand-in for the Baidu Cloud (BCE) SDK's com.baidubce.BceClientException. The served Java SDK
 * cannot reach the app's BOS endpoint (see services/bos/BosClient.java), so the BOS names that
 * ui.activity.NewUploadActivity imports are stand-ins. Thrown when the request cannot be made.
 */
package com.baidubce;

public class BceClientException extends RuntimeException {

    public BceClientException(String message) {
        super(message);
    }

    public BceClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
