package com.drateto.function.dividend;

/**
 * The stock-information base page under the name the directors' page extends: the native
 * after-view page (selected stock, paging flags, the "NativeAfterSP" preferences).
 */
public class DividendBaseFragment extends NativePage {
}
