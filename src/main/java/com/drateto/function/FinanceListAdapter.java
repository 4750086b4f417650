package com.drateto.function;

/**
 * The adapter of a flat finance table, one row per period (the monthly revenue): its rows are the
 * groups, with no children.
 */
public abstract class FinanceListAdapter extends FinanceBaseAdapter {

    public FinanceListAdapter() {
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 0;
    }
}
