/*
 * Immutable pair of a memory summary text and the available-memory percentage; only the text has a
 * getter.
 */
package com.landeto.common.modelobjects;

public final class MemoryInfoObject {
    private final String memoryInfoString;
    private final double percentAvailable;

    public MemoryInfoObject(double percentAvailable, String memoryInfoString) {
        this.percentAvailable = percentAvailable;
        this.memoryInfoString = memoryInfoString;
    }

    public String getMemoryInfoString() {
        return this.memoryInfoString;
    }
}
