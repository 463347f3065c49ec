package com.eltenix.cheat.consts;

/**
 * How the device clock compares with the saved and the server time.
 */
public enum TimeStatus {
    /**
     * Java serialization stores enum constants by name, so renaming one changes what saved data
     * holds.
     */
    Valid,
    Forward,
    Rewind
}
