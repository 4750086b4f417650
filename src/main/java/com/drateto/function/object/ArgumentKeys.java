/*
 * String constants that pages use as bundle keys, grouped in nested holder classes. BundleKeys
 * holds most of the literals. Its ITEM_POSITION, ITEM_SET and ITEM_TABLE are copied from the
 * top-level Keys.BundleKeys. The other nested classes mostly re-export BundleKeys fields under
 * other names and add a few literals of their own. Many names therefore resolve to one string, so
 * two pages agree on a key when the names they use lead to the same literal, not when the names
 * look alike. Every field is a compile-time constant, so its value is copied into the code that
 * reads it, and a change reaches that code only after it is recompiled.
 */
package com.drateto.function.object;

/**
 * Names of the values that pages hand each other in bundles (the page arguments, the shared
 * bundle of FunctionUtil and AppState's window state), under the name most pages use. The names
 * Keys.BundleKeys also has are the same strings.
 */
public final class ArgumentKeys {

    /**
     * Private constructors here and in each nested class keep these holders from being
     * instantiated; they only carry constants.
     */
    private ArgumentKeys() {
    }

    /** Keys of the bundles pages hand each other. */
    public static final class BundleKeys {

        private BundleKeys() {
        }

        public static final String ALLOW_ACCOUNTS = "AllowAccounts";
        public static final String ARGUMENTS = "Arguments";
        public static final String CODE_POSITIONS = "CodePositions";
        public static final String CONTENT_WIDTH = "ContentWidth";
        public static final String CURRENT_INDEX = "CurrentIndex";
        public static final String CURRENT_ITEM = "CurrentItem";
        public static final String CURRENT_POSITION = "CurrentPosition";
        public static final String DETAIL_SCROLL_STATE = "DetailScrollState";
        public static final String DISPLAY_INFO = "DisplayInfo";
        public static final String DOWN_CURRENT_PAGE = "DownCurrentPage";
        public static final String EXTRA_BUNDLE = "ExtraBundle";
        public static final String FORWARD_STOCK_CHANGE = "ForwardStockChange";
        public static final String INDEX = "Index";
        public static final String ITEM_INDEX = "ItemIndex";
        public static final String ITEM_LIST = "ItemList";
        /**
         * This is fully qualified because inside ArgumentKeys the simple name Keys means the
         * nested ArgumentKeys.Keys, whose ITEM_POSITION is itself copied from this field. The
         * top-level class supplies the value "ItemPosition", and ITEM_SET and ITEM_TABLE below get
         * "ItemSet" and "ItemTable" the same way.
         */
        public static final String ITEM_POSITION = com.drateto.function.object.Keys.BundleKeys.ITEM_POSITION;
        public static final String ITEM_SET = com.drateto.function.object.Keys.BundleKeys.ITEM_SET;
        public static final String ITEM_TABLE = com.drateto.function.object.Keys.BundleKeys.ITEM_TABLE;
        /**
         * KEY_ITEM_POSITION and KEY_ITEM_SET are their own literals ("KeyItemPosition",
         * "KeyItemSet") and so differ from ITEM_POSITION and ITEM_SET. KEY_ITEM_TABLE further down
         * is the same string as ITEM_TABLE.
         */
        public static final String KEY_ITEM_POSITION = "KeyItemPosition";
        public static final String KEY_ITEM_SET = "KeyItemSet";
        public static final String KEY_STK_ITEM = "KeyStkItem";
        public static final String LAST_INDEX = "LastIndex";
        public static final String NEW_DETAIL_WINDOW_STATUS = "NewDetailWindowStatus";
        public static final String NOTIFICATION = "Notification";
        public static final String NOTIFY_STOCK_CHANGE = "NotifyStockChange";
        public static final String OFFLINE_MESSAGE = "OfflineMessage";
        public static final String OFFLINE_READ = "OfflineRead";
        public static final String PAGE_STATE = "PageState";
        public static final String PAGING_STATE = "PagingState";
        public static final String POPUP_MENUS = "PopupMenus";
        public static final String POSITION = "Position";
        public static final String PUSH_ENABLED = "PushEnabled";
        public static final String PUSH_INFO = "PushInfo";
        public static final String QUERY_STATE = "QueryState";
        public static final String RANGE_INDEX = "RangeIndex";
        public static final String SELECTED_INDEX = "SelectedIndex";
        public static final String SELECTED_RANGE = "SelectedRange";
        public static final String SMI_ENABLED = "SmiEnabled";
        /**
         * Bundle keys are case-sensitive, so STKITEM ("Stkitem") and STK_ITEM ("StkItem") name two
         * different entries.
         */
        public static final String STKITEM = "Stkitem";
        public static final String STK_ITEM = "StkItem";
        public static final String STOCK_INDEX = "StockIndex";
        public static final String STOCK_INDEXES = "StockIndexes";
        public static final String STOCK_ITEM = "StockItem";
        public static final String STOCK_ITEMS = "StockItems";
        public static final String STOCK_ITEM_INDEX = "StockItemIndex";
        public static final String STOCK_ITEM_LIST = "StockItemList";
        public static final String STOCK_LIST = "StockList";
        public static final String STOCK_LIST_EXTRA = "StockListExtra";
        public static final String TOP_HEIGHT = "TopHeight";
        public static final String UP_CURRENT_PAGE = "UpCurrentPage";
        public static final String WINDOW_ID = "WindowId";
        public static final String WINDOW_MODE = "WindowMode";
        public static final String WINDOW_POSITION = "WindowPosition";
        public static final String WINDOW_STATUS = "WindowStatus";
        public static final String ZOOM_LEVEL = "ZoomLevel";

        /**
         * Several fields from here on copy another field rather than hold a literal.
         * KEY_ITEM_TABLE and tableKey are both "ItemTable", itemListKey is "ItemList" and
         * positionKey is "ItemPosition".
         */
        public static final String KEY_ITEM_TABLE = ITEM_TABLE;
        public static final String KEY_VIEW_MODE = "ViewMode";
        public static final String itemListKey = ITEM_LIST;
        public static final String pageKey = "Page";
        public static final String positionKey = ITEM_POSITION;
        public static final String tableKey = ITEM_TABLE;
        // the same keys under the lower-case names some pages use
        public static final String frameKey = "Frame";
        public static final String frameState = "FrameState";
        public static final String frequencyKey = "Frequency";
        /**
         * Keys of the chart page's window state; frameIndex and stockItemList are the
         * detail frame's shown stock's index and its list (as the page that opened it hands it on).
         */
        public static final String frameIndex = SELECTED_INDEX;
        public static final String stockItemList = ITEM_SET;
        public static final String stockItem = STOCK_ITEM;
        /**
         * frequency and frequencyKey are both "Frequency", a different key from Key.TECH_FREQUENCY
         * ("TechFrequency").
         */
        public static final String frequency = frequencyKey;
        public static final String displayMode = "DisplayMode";
        public static final String stockChangeEnabled = "StockChangeEnabled";
        public static final String infoBundle = "InfoBundle";
        public static final String item = "Item";
        public static final String itemKey = item;
        public static final String itemList = ITEM_LIST;
        public static final String itemPosition = ITEM_POSITION;
        public static final String itemTable = ITEM_TABLE;
        public static final String menuMode = "MenuMode";
        public static final String position = POSITION;
        public static final String screenHeight = "ScreenHeight";
        public static final String selectedFrame = "SelectedFrame";
        /**
         * selectedIndexKey is "Position", the same as POSITION and position, not "SelectedIndex".
         * It therefore names a different entry from SELECTED_INDEX or frameIndex.
         */
        public static final String selectedIndexKey = POSITION;
        public static final String skipStockChange = "SkipStockChange";
        public static final String statusKey = "Status";
        /**
         * stkItemKey ("StkItem") and stockItemKey ("StockItem") are different keys, as are the
         * STK_ITEM and STOCK_ITEM fields they copy.
         */
        public static final String stkItemKey = STK_ITEM;
        public static final String stockItemKey = STOCK_ITEM;
        public static final String stockList = STOCK_LIST;
        public static final String techniqueShownKey = "TechniqueShown";
        public static final String upperFrames = "UpperFrames";
        public static final String windowStatus = WINDOW_STATUS;
    }

    /** BundleKeys under the lower-case class name (the same strings where the names match). */
    public static final class bundleKeys {

        private bundleKeys() {
        }

        /**
         * Each field here without a literal copies a BundleKeys field, and the names don't always
         * match the value. WINDOW_STATE, windowStatus and windowStatusKey are all "WindowStatus",
         * and STATUS, status and statusKey are all "Status".
         */
        public static final String ITEM_INDEX = BundleKeys.ITEM_INDEX;
        public static final String ITEM_LIST = BundleKeys.ITEM_LIST;
        public static final String MEDIUM_HEIGHT = "MediumHeight";
        public static final String STATUS = BundleKeys.statusKey;
        public static final String STK_ITEM = BundleKeys.STK_ITEM;
        public static final String WINDOW_STATE = BundleKeys.WINDOW_STATUS;
        public static final String config = "Config";
        public static final String frequencyKey = BundleKeys.frequencyKey;
        public static final String item = BundleKeys.item;
        /**
         * itemSetKey and items both hold "ItemSet", the same key as BundleKeys.ITEM_SET and
         * BundleKeys.stockItemList.
         */
        public static final String itemSetKey = BundleKeys.ITEM_SET;
        public static final String items = BundleKeys.ITEM_SET;
        public static final String modeKey = "Mode";
        /**
         * newStockDetailStatusKey is "NewDetailWindowStatus", the value of
         * BundleKeys.NEW_DETAIL_WINDOW_STATUS.
         */
        public static final String newStockDetailStatusKey = BundleKeys.NEW_DETAIL_WINDOW_STATUS;
        public static final String position = BundleKeys.POSITION;
        /**
         * position and positionKey here are "Position", whereas BundleKeys.positionKey is
         * "ItemPosition", so the two classes' positionKey fields are not interchangeable.
         */
        public static final String positionKey = BundleKeys.POSITION;
        public static final String stageKey = "Stage";
        public static final String status = BundleKeys.statusKey;
        public static final String statusKey = BundleKeys.statusKey;
        public static final String stkItem = BundleKeys.STK_ITEM;
        public static final String stkItemKey = BundleKeys.STK_ITEM;
        public static final String stockDetailFlag = "StockDetailFlag";
        public static final String stockInfoTabIndex = "StockInfoTabIndex";
        public static final String stockItemKey = BundleKeys.STOCK_ITEM;
        public static final String techniqueDiagramFlag = "TechniqueDiagramFlag";
        public static final String windowStatus = BundleKeys.WINDOW_STATUS;
        public static final String windowStatusKey = BundleKeys.WINDOW_STATUS;
    }

    /** Keys under the class name Key. */
    public static final class Key {

        private Key() {
        }

        public static final String ITEM_POSITION = BundleKeys.ITEM_POSITION;
        public static final String ITEM_SET = BundleKeys.ITEM_SET;
        public static final String STOCK_ITEM = BundleKeys.STOCK_ITEM;
        /**
         * TECH_FREQUENCY and TECH_FULL_SCREEN are the only literals in Key; its other fields
         * repeat BundleKeys values.
         */
        public static final String TECH_FREQUENCY = "TechFrequency";
        public static final String TECH_FULL_SCREEN = "TechFullScreen";
        public static final String WINDOW_STATUS = BundleKeys.WINDOW_STATUS;
    }

    /** Keys under the class name Keys. */
    public static final class Keys {

        private Keys() {
        }

        /**
         * This holder is separate from the top-level Keys class of this package despite the shared
         * simple name. STK_INDEX is "StockIndex" and STK_ITEM_LIST is "StockItemList".
         * RT_WINDOW_STATUS ("RtWindowStatus") is a different key from WINDOW_STATUS
         * ("WindowStatus").
         */
        public static final String DETAIL_SCROLL_Y = "DetailScrollY";
        public static final String ITEM_POSITION = BundleKeys.ITEM_POSITION;
        public static final String ITEM_SET = BundleKeys.ITEM_SET;
        public static final String RT_WINDOW_STATUS = "RtWindowStatus";
        public static final String STK_INDEX = BundleKeys.STOCK_INDEX;
        public static final String STK_ITEM = BundleKeys.STK_ITEM;
        public static final String STK_ITEM_LIST = BundleKeys.STOCK_ITEM_LIST;
        public static final String STOCK_ITEM = BundleKeys.STOCK_ITEM;
        public static final String WINDOW_STATUS = BundleKeys.WINDOW_STATUS;
    }

    /** Keys of a composite page's pushed item. */
    public static final class Composite {

        private Composite() {
        }

        /**
         * Composite, Shared and Common reuse BundleKeys values where they exist, so
         * Composite.STOCK_ITEM and Shared.STOCK_ITEM are both "StockItem" and Common.STATUS is
         * "Status".
         */
        public static final String STOCK_ITEM = BundleKeys.STOCK_ITEM;
    }

    /** Keys of the shared window state (AppState). */
    public static final class Shared {

        private Shared() {
        }

        public static final String STOCK_ITEM = BundleKeys.STOCK_ITEM;
        /**
         * WINDOW_HEIGHT ("WindowHeight") is new here; WINDOW_STATUS is the same "WindowStatus" key
         * used across the other holders.
         */
        public static final String WINDOW_HEIGHT = "WindowHeight";
        public static final String WINDOW_STATUS = BundleKeys.WINDOW_STATUS;
    }

    /** Keys every page shares. */
    public static final class Common {

        private Common() {
        }

        public static final String DEVICE_TYPE = "DeviceType";
        public static final String STATUS = BundleKeys.statusKey;
    }

    public static final class Stock {

        private Stock() {
        }

        /**
         * Stock.ITEM is "Item", the BundleKeys.item value, not the "StockItem" of STOCK_ITEM.
         */
        public static final String ITEM = BundleKeys.item;
    }

    public static final class Chart {

        private Chart() {
        }

        /**
         * "ChartType" is a literal that no other holder in this class shares.
         */
        public static final String TYPE = "ChartType";
    }
}
