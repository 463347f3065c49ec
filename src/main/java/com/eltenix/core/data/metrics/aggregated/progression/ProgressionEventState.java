package com.eltenix.core.data.metrics.aggregated.progression;

/**
 * Opened when an event starts, Closing for the record that finishes it, Closed once merged.
 */
public enum ProgressionEventState {
    Opened,
    Closing,
    Closed
}
