package app.core.trade.menu;

import app.trade.setup.ActionDispatcher;

import com.drateto.variable.object.IFunction;

/**
 * Opens an account function from an order page's buttons (entrusts, deals, modify) through the
 * host's ActionDispatcher: with(host).open(action, list) runs the action of the account list
 * (LIST, FOLIST, ...).
 */
public final class MenuHelper {

    private final ActionDispatcher dispatcher;

    private MenuHelper(ActionDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public static MenuHelper with(IFunction host) {
        return new MenuHelper(ActionDispatcher.from(host));
    }

    public void open(String action, String list) {
        dispatcher.dispatch(action, list);
    }
}
