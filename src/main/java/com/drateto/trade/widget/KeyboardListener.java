package com.drateto.trade.widget;

/**
 * StockEditText passes its back-pressed flag, which is always true here.
 */
public interface KeyboardListener {

	public default void onKeyboardDismiss(boolean isKeyboardDismiss) {
		onInputDone(isKeyboardDismiss);
	}

	/** onKeyboardDismiss under the name the stock order page implements; ignored unless a page overrides it. */
	public default void onInputDone(boolean done) {
	}
}
