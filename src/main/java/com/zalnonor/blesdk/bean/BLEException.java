/*
 * Checked exception for Bluetooth LE errors; its four constructors only pass message and cause
 * through to Exception.
 */
package com.zalnonor.blesdk.bean;

/**
 * bluetooth le exception
 */
public class BLEException extends Exception {

    public BLEException() {
        super();
    }

    public BLEException(String detailMessage) {
        super(detailMessage);
    }

    public BLEException(Throwable throwable) {
        super(throwable);
    }

    public BLEException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
