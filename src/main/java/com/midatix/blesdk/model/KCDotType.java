package com.midatix.blesdk.model;

/**
 * Where a dot lies in its stroke.
 */
public enum KCDotType {
    PEN_DOWN,
    PEN_MOVE,
    PEN_UP
}
