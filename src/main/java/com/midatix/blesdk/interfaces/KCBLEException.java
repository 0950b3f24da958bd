/*
 * Checked exception that carries only a message, which it passes unchanged to Exception.
 */
package com.midatix.blesdk.interfaces;

public class KCBLEException extends Exception {

    public KCBLEException(String message) {
        super(message);
    }
}
