/*
 * Callback contract taking a value, with or without an integer type.
 */
package com.nordeza.bbb.callback;

public interface CommonInterface {
    public void callback(int type, Object value);
    public void callback(Object value);
}
