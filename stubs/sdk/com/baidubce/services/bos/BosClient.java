/*
 * Stand-in for the Baidu BOS SDK's com.baidubce.services.bos.BosClient, written from its caller
 * ui.activity.NewUploadActivity (constructor with the configuration, putObject).
 * Why a stand-in: the served com.baidubce:bce-java-sdk (0.10.300, 0.10.448) loads under Robolectric,
 * but without a path-style switch (the caller sets none) it sends each object to the host
 * "<bucket>.<endpoint host>" without the endpoint's port or path, which cannot reach an endpoint given
 * as "http://host:port/bos".
 * putObject PUTs the file to <endpoint>/<bucket>/<key> (each key segment URL-encoded) with the
 * metadata's Content-Type, reports progress while sending, and returns the ETag header of the reply.
 * Signing (this stand-in's own): header x-bce-date (UTC, yyyy-MM-dd'T'HH:mm:ss'Z') and
 * Authorization "<access key id>:<hex HMAC-SHA256 with the secret key over "PUT\n" + path + "\n" + date>".
 */
package com.baidubce.services.bos;

import com.baidubce.BceClientException;
import com.baidubce.BceServiceException;
import com.baidubce.auth.DefaultBceCredentials;
import com.baidubce.services.bos.callback.BosProgressCallback;
import com.baidubce.services.bos.model.PutObjectRequest;
import com.baidubce.services.bos.model.PutObjectResponse;
import com.baidubce.util.BLog;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BosClient {

    private final BosClientConfiguration config;

    public BosClient(BosClientConfiguration config) {
        this.config = config;
    }

    public PutObjectResponse putObject(PutObjectRequest request) {
        StringBuilder path = new StringBuilder();
        try {
            String endpoint = config.getEndpoint();
            path.append(new URL(endpoint.endsWith("/") ? endpoint : endpoint + "/").getPath());
            path.append(URLEncoder.encode(request.getBucketName(), "UTF-8"));
            for (String segment : request.getKey().split("/")) {
                path.append('/').append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
            }
            URL url = new URL(new URL(endpoint), path.toString());
            BLog.d("PUT " + url);
            long total = request.getFile().length();
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(total);
            if (request.getObjectMetadata().getContentType() != null) {
                conn.setRequestProperty("Content-Type", request.getObjectMetadata().getContentType());
            }
            sign(conn, path.toString());
            BosProgressCallback<PutObjectRequest> callback = request.getProgressCallback();
            InputStream in = new FileInputStream(request.getFile());
            try {
                OutputStream out = conn.getOutputStream();
                byte[] buffer = new byte[8192];
                long sent = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    sent += n;
                    if (callback != null) {
                        callback.onProgress(request, sent, total);
                    }
                }
                out.close();
            } finally {
                in.close();
            }
            int status = conn.getResponseCode();
            String requestId = conn.getHeaderField("x-bce-request-id");
            if (status / 100 != 2) {
                throw new BceServiceException(readAll(conn.getErrorStream()), conn.getResponseMessage(), requestId, status);
            }
            readAll(conn.getInputStream());
            BLog.d("PUT " + url + " -> " + status + " ETag " + conn.getHeaderField("ETag"));
            return new PutObjectResponse(conn.getHeaderField("ETag"));
        } catch (IOException e) {
            throw new BceClientException("Unable to execute HTTP request: " + e.getMessage(), e);
        }
    }

    private void sign(HttpURLConnection conn, String path) {
        DefaultBceCredentials credentials = config.getCredentials();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = format.format(new Date());
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(credentials.getSecretKey().getBytes("UTF-8"), "HmacSHA256"));
            byte[] signature = mac.doFinal(("PUT\n" + path + "\n" + date).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : signature) {
                hex.append(String.format("%02x", b & 0xff));
            }
            conn.setRequestProperty("x-bce-date", date);
            conn.setRequestProperty("Authorization", credentials.getAccessKeyId() + ":" + hex);
        } catch (Exception e) {
            throw new BceClientException("Unable to sign the request: " + e.getMessage(), e);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
