package com.drateto.function.financelist;

import android.app.Activity;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.StockItemUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A finance list whose column titles sort: a tap on a title sends ACTION_SORT with the column's
 * key ("TitleSortTag") and the tap count ("TitleTapCount": 1 ascending, 2 descending, 0 back to
 * the list's own order); the page sorts with sortItems / sort and binds the result.
 */
public class FinanceSortableListView extends FinanceListView {

    public FinanceSortableListView(Activity activity) {
        super(activity);
        sortable = true;
    }

    /**
     * The items ordered by the column key (CODE, NAME, DEAL, RANGE, UPDN_PRICE, VOLUME, ...):
     * numbers by value, other text alphabetically; items without the value go last either way.
     * A null item is dropped. The list passed in is not changed.
     */
    public ArrayList<STKItem> sortItems(List<STKItem> items, final String key, final boolean descending) {
        ArrayList<STKItem> sorted = new ArrayList<STKItem>();
        if (items == null) {
            return sorted;
        }
        for (STKItem item : items) {
            if (item != null) {
                sorted.add(item);
            }
        }
        if (key == null) {
            return sorted;
        }
        Collections.sort(sorted, new Comparator<STKItem>() {
            @Override
            public int compare(STKItem lhs, STKItem rhs) {
                String a = StockItemUtil.getValue(lhs, key);
                String b = StockItemUtil.getValue(rhs, key);
                boolean emptyA = isEmptyValue(a);
                boolean emptyB = isEmptyValue(b);
                if (emptyA || emptyB) {
                    return emptyA == emptyB ? 0 : emptyA ? 1 : -1;
                }
                int result;
                BigDecimal na = toNumber(a);
                BigDecimal nb = toNumber(b);
                if (na != null && nb != null) {
                    result = na.compareTo(nb);
                } else {
                    result = a.compareTo(b);
                }
                return descending ? -result : result;
            }
        });
        return sorted;
    }

    /** Same as sortItems. */
    public ArrayList<STKItem> sort(List<STKItem> items, String key, boolean descending) {
        return sortItems(items, key, descending);
    }

    private static boolean isEmptyValue(String value) {
        return value == null || value.trim().length() == 0 || PriceFormatUtils.EMPTY.equals(value.trim());
    }

    private static BigDecimal toNumber(String value) {
        try {
            return new BigDecimal(PriceFormatUtils.toRawValue(value.trim()).replace("%", "").replace("+", ""));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
