/*
 * Stand-in for the Baidu Cloud (BCE) SDK's com.baidubce.BceServiceException, written from its caller
 * ui.activity.NewUploadActivity (error code, request id, status code, message, error type). Thrown
 * when the storage server answers a request with an error status.
 */
package com.baidubce;

public class BceServiceException extends BceClientException {

    private final String errorCode;
    private final String requestId;
    private final int statusCode;

    public BceServiceException(String message, String errorCode, String requestId, int statusCode) {
        super(message);
        this.errorCode = errorCode;
        this.requestId = requestId;
        this.statusCode = statusCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getRequestId() {
        return requestId;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /** "Client" for a refused request (4xx), "Service" for a server fault. */
    public String getErrorType() {
        return statusCode >= 400 && statusCode < 500 ? "Client" : "Service";
    }
}
