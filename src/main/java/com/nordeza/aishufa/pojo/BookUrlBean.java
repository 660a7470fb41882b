package com.nordeza.aishufa.pojo;

/**
 * Reply of the book image lookup; no caller reads it.
 */
public class BookUrlBean {
}
