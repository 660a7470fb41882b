package com.nordeza.aishufa.pojo;

/**
 * Payload of the user update and mobile binding replies; the callers read none of it.
 */
public class BindingErrBean {
}
