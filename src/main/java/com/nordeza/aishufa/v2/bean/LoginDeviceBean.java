package com.nordeza.aishufa.v2.bean;

/**
 * Payload of the device login reply; no caller reads it.
 */
public class LoginDeviceBean {
}
