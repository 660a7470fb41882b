/*
 * Three stroke phases a dot can be in: down, move, up.
 */
package com.zalnonor.blesdk.bean;

public enum DotType {
    PEN_DOWN,
    PEN_MOVE,
    PEN_UP
}
