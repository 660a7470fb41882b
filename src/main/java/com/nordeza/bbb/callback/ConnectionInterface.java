/*
 * Callback contract that passes a status string alongside a value string.
 */
package com.nordeza.bbb.callback;

public interface ConnectionInterface {

    public void callback(String status, String value);
}
