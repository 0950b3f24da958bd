/*
 * Callback taking an ObservableScrollView plus its new and old x, y scroll coordinates.
 */
package com.oblarex.aishufa.v2.view;

public interface ScrollViewListener {

	void onScrollChanged(ObservableScrollView scrollView,
                         int x, int y, int oldx, int oldy);

}
