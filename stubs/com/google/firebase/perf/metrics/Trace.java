// Stand-in for Firebase Performance Monitoring (com.google.firebase.perf.metrics.Trace): plain, no network; nothing is sent.
package com.google.firebase.perf.metrics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Records times and attributes locally; unlike the real trace, nothing is ever sent.
 */
public class Trace {
    private final String name;
    private final Map<String, String> attributes = new ConcurrentHashMap<>();
    private long startNanos;
    private long stopNanos;

    public Trace(String name) {
        this.name = name;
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
}
