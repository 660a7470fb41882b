package com.tqltech.tqlpencomm.bean;

/**
 * Stand-in for the TQL pen SDK's element code (not served by any registry); the app only names
 * the type, and PenCommAgent's simulated pen reports none.
 */
public class ElementCode {
}
