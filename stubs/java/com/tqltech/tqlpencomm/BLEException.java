package com.tqltech.tqlpencomm;

/**
 * Stand-in for the TQL pen SDK's BLEException (not served by any registry): the same exception
 * as the partial copy of that SDK in com.zalnonor.blesdk.
 */
public class BLEException extends com.zalnonor.blesdk.bean.BLEException {
}
