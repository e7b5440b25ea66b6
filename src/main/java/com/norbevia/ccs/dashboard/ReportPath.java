package com.norbevia.ccs.dashboard;

/**
 * An interface for holding a search path and a store ID for a given report.
 */
public interface ReportPath {
    /**
     * Returns the store ID for this report.
     * @return a string.
     */
    public String storeID();

    /**
     * Returns the searchable path for this report.
     * @return a string.
     */
    public String searchPath();
}
