package com.drateto.function.object;

/**
 * Names of the values that pages hand each other in bundles.
 */
public final class Keys {

    private Keys() {
    }

    /** Keys of the item list a quote page is opened with, as FunctionUtil.setItemBundle keeps it. */
    public static final class BundleKeys {

        private BundleKeys() {
        }

        /** The items (ArrayList of STKItem). */
        public static final String ITEM_SET = "ItemSet";

        /** Index of the shown item in ITEM_SET. */
        public static final String ITEM_POSITION = "ItemPosition";

        /** Bundle mapping each code to its index in ITEM_SET. */
        public static final String ITEM_TABLE = "ItemTable";

        /** Panel layout of the TV pages (AppState.stateBundle): 1 the complex four-panel page. */
        public static final String PANEL_TYPE = "PanelType";
    }
}
