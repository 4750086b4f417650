package com.drateto.function.object;

import android.os.Bundle;

import com.drateto.variable.object.EnumSet;

/**
 * An observer registered with ObserverDispatcher for one or more ObserverTypes.
 */
public interface StockItemListener {

    void onNotify(EnumSet.ObserverType type, Bundle data, Bundle extra);
}
