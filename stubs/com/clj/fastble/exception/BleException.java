// Stand-in for the FastBle library, written for this app: why a BLE operation failed (a code and a description).
package com.clj.fastble.exception;

/**
 * Unlike FastBle's class, this stub has no getCode or getDescription.
 */
public class BleException {
    /** The device answered with a GATT error status. */
    public static final int ERROR_CODE_GATT = 101;
    /** Anything else: not connected, no such characteristic, request refused... */
    public static final int ERROR_CODE_OTHER = 102;

    private final int code;
    private final String description;

    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        return "BleException { code=" + code + ", description='" + description + "' }";
    }
}
