package com.dalrilor.bpen.common;

/**
 * The pens this package drives advertise names starting with "BBB".
 */
public class PenNameMatcher {
    public static boolean matches(String name) {
        return name.startsWith("BBB");
    }
}
