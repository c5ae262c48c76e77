// Stand-in for Firebase Performance Monitoring (com.google.firebase.perf.FirebasePerformance): plain, no network.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.HttpMetric;
import com.google.firebase.perf.metrics.Trace;

/**
 * Hands out metrics and traces that record locally and send nothing.
 */
public class FirebasePerformance {
    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    private FirebasePerformance() {
    }

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    public HttpMetric newHttpMetric(String url, String httpMethod) {
        return new HttpMetric(url, httpMethod);
    }

    public Trace newTrace(String traceName) {
        return new Trace(traceName);
    }
}
