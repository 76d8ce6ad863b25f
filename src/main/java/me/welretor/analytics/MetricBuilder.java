package me.welretor.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a view or action metric. No analytics service is attached: track() writes the metric to
 * the log under the tag "Metric".
 */
public class MetricBuilder {

    public static final String TAG = "Metric";

    private String mMetricType;
    private String mIdentifier;
    private final Map<String, Object> mMetadata = new LinkedHashMap<>();

    public static MetricBuilder create() {
        return new MetricBuilder();
    }

    public static MetricBuilder create(String metricType, String identifier) {
        return create().setMetricType(metricType).setIdentifier(identifier);
    }

    public MetricBuilder setMetricType(String metricType) {
        mMetricType = metricType;
        return this;
    }

    public MetricBuilder setIdentifier(String identifier) {
        mIdentifier = identifier;
        return this;
    }

    public MetricBuilder addMetadata(String key, Object value) {
        mMetadata.put(key, value);
        return this;
    }

    public void track() {
        Log.i(TAG, mMetricType + " " + mIdentifier + " " + mMetadata);
    }
}
