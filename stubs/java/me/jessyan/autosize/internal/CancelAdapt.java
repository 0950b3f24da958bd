package me.jessyan.autosize.internal;

/**
 * Stand-in for AndroidAutoSize's CancelAdapt (me.jessyan.autosize), which no registry here serves:
 * the marker of activities that opt out of AutoSize's screen adaptation. AutoSize itself is not
 * used, so the marker has no effect.
 */
public interface CancelAdapt {
}
