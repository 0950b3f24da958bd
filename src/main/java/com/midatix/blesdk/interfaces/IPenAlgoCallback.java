package com.midatix.blesdk.interfaces;

/**
 * Replies to the pen's algorithm-mode commands.
 */
public interface IPenAlgoCallback {

    void onGetAlgo(int algoMode);

    void onSetAlgoResult(boolean success);
}
