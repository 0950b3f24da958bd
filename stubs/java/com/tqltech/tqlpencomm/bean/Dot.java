package com.tqltech.tqlpencomm.bean;

/**
 * Stand-in for another pen vendor's dot bean, which can't be had: only the fields the app reads,
 * whole units in x/y and hundredths in fx/fy.
 */
public class Dot {
    public int x;
    public int y;
    public int fx;
    public int fy;
}
