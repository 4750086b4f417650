package com.drateto.function.financelist;

import android.os.Bundle;

/**
 * Receives what happens on a finance list (see the ACTION_ codes of FinanceListView): data holds
 * the event's values ("ItemPosition", "PagePosition", "TitleSortTag", "TitleTapCount", ...) and
 * view the view it happened on (the row, the title), or null.
 */
public interface FinanceEventListener {

    void onEvent(int type, Bundle data, Object view);
}
