// Stand-in for Firebase Performance Monitoring (com.google.firebase.perf.metrics.HttpMetric): plain, no network; nothing is sent.
package com.google.firebase.perf.metrics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps timings, attributes and response details in fields only; no getter reads them and nothing
 * is uploaded, unlike the real metric.
 */
public class HttpMetric {
    private final String url;
    private final String httpMethod;
    private final Map<String, String> attributes = new ConcurrentHashMap<>();
    private int responseCode;
    private long requestPayloadSize;
    private long responsePayloadSize;
    private String responseContentType;
    private long startNanos;
    private long stopNanos;

    public HttpMetric(String url, String httpMethod) {
        this.url = url;
        this.httpMethod = httpMethod;
    }

    public void start() {
        startNanos = System.nanoTime();
    }

    public void stop() {
        stopNanos = System.nanoTime();
    }

    public void putAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }

    public void setHttpResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setRequestPayloadSize(long bytes) {
        this.requestPayloadSize = bytes;
    }

    public void setResponsePayloadSize(long bytes) {
        this.responsePayloadSize = bytes;
    }

    public void setResponseContentType(String contentType) {
        this.responseContentType = contentType;
    }
}
