/*
 * Declares a package-private SelectionCallback implementation with an empty body.
 */
package com.drateto.function.dividend;

import com.drateto.function.object.SelectionCallback;

class ProfitAbilityObserver implements SelectionCallback {
}
