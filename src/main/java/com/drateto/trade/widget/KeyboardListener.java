package com.drateto.trade.widget;

/**
 * StockEditText passes its back-pressed flag, which is always true here.
 */
public interface KeyboardListener {

	public void onKeyboardDismiss(boolean isKeyboardDismiss);
}
