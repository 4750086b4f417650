/*
 * Shows one server-paged list of stocks and keeps its rows current with live quotes. Control runs
 * through uiHandler messages. Message 0 requests the current page in one of two forms, chosen by
 * smartOtherPageEnter. The reply fills stockIds, positionBundle (stock code to row index) and
 * placeholder rows in stockItems, then posts 1 to relabel the pager, 5 to format the rows and 2 to
 * query full quotes. Quote replies arrive through quoteHandler and pushes through pushListener and
 * pushHandler. Each of these ends in updateStockItem, which writes into stockItems and redraws the
 * matching visible cells.
 */
package com.drateto.function.mtksmart;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;

import com.drateto.network.PushListener;
import com.drateto.variable.object.PushManager;
import com.drateto.network.SessionInfo;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;

import com.drateto.telegram.request.RequestBuilder;
import com.drateto.telegram.request.RequestHelper;
import com.drateto.telegram.request.SmartRequest;

import com.drateto.function.AnimationResources;
import com.drateto.function.BaseFragment;
import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes;
import com.drateto.function.IntegerRes;
import com.drateto.function.LayoutIds;
import com.drateto.function.util.ActivityNavigator;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.parser.ParseResult;
import com.drateto.telegram.parser.RDXParser;
import com.drateto.telegram.parser.TelegramParser;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.FaceInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SmartDetailResult;
import com.drateto.variable.object.SmartPageResult;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.ActionDialog;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.UpDownImage;
import com.drateto.widget.dialog.DialogHelper;

import java.util.ArrayList;

/**
 * The fields activity, host, config, textProperties and configProperties are not declared here, so
 * they come from BaseFragment. onCreate reads config before onCreateView uses the property fields,
 * which onCreateView loads itself.
 */
public class CrossDayDeletedPage extends BaseFragment {

    private static String TAG = CrossDayDeletedPage.class.getSimpleName();
    /**
     * When true, requestPageQuotes logs the joined stock ids it received. Nothing else in the
     * class reads this flag.
     */
    private static boolean DEBUG = false;
    private View actionBarView;
    private DratetoActionBarButton backButton;
    private DratetoTextView titleText;
    private DratetoActionBarButton editButton;
    private DratetoActionBarButton addConditionButton;

    private View rootView;
    private FinanceRowLayout barLayout;
    private TextView nameTitleText;
    private TextView priceTitleText;
    private TextView rangeTitleText;
    private RelativeLayout otherPriceLayout;
    private ImageView otherPriceButton;
    private TextView selfChooseTitleText;
    private PercentRelativeLayout bottomLayout;
    private Button nextPageButton;
    private Button prePageButton;
    private TextView pageCountText;
    private ActionDialog pageDialog;

    private ListView listView;

    /**
     * Holds one entry per list row, in the order of stockIds. After a page reply each entry holds
     * only its code. Quote and push handling later replace or merge entries by row index.
     */
    private ArrayList<STKItem> stockItems;
    /**
     * Runs parallel to stockItems, with a null entry where the server sent no values, so index i
     * always matches row i. Only loadOtherPageItems fills it. getView shows the first value of
     * each entry when showOtherPrice is on.
     */
    private ArrayList<float[]> priceValues;
    private StockListAdapter adapter;

    private String[] stockIds;
    /**
     * Maps each stock code on the page to its row index. Quote and push handlers use it to find
     * the row an item belongs to. Bundle.getInt returns 0 for an unknown code, so callers check
     * containsKey or rely on the map holding only current-page codes. It is cleared on every page
     * change.
     */
    private Bundle positionBundle;
    /**
     * Holds the result of RequestHelper.splitStockIds. queryStockIds reads column 1 of its first
     * five rows.
     */
    private String[][] stockDataArrays;

    private int screenWidth;
    private int screenHeight;
    private int itemHeight;

    /**
     * currentPage is zero-based, and pageCount is replaced by each page reply. The pager label and
     * the page dialog show currentPage + 1.
     */
    private int currentPage = 0;
    private int pageCount = 1;
    /**
     * A comma-separated list of integers sent in the page request. In other-page mode it is read
     * as a single integer, after one trailing comma is removed. It is also the key into
     * SmartPrefs.faceInfoTable.
     */
    private String stockCodes = "";
    private boolean hasOtherPrice = false;
    /**
     * hasOtherPrice decides whether the header toggle responds. showOtherPrice swaps the range
     * column for the extra price column in every row.
     */
    private boolean showOtherPrice = false;
    /**
     * Codes subscribed to in onResume, split on commas. Empty pieces are skipped.
     */
    private String pushStockIds = "";

    /**
     * Set on the first accepted push. pushHandler ignores messages until then.
     */
    private boolean receivedPush = false;
    /**
     * Chooses the request used for a page. True means the single-id detail request in
     * loadOtherPageItems; false means the multi-id page request in requestPageQuotes.
     */
    private boolean smartOtherPageEnter = false;
    private int rowColorEven = 0xff111416;

    /**
     * Created lazily, either by the first quote reply or the first push. A quote reply hands it
     * the query result, which parseRecover later uses for pushes whose id carries "_C".
     */
    private RDXParser.PushParser pushParser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh start reads the id list and mode from the fragment's config and starts an empty
        // position map. A restore reads the same three values under the keys that
        // onSaveInstanceState writes.
        if (savedInstanceState == null) {
            stockCodes = config.getString("CrossDayDelUid", "");
            smartOtherPageEnter = config.getBoolean("SMART_OTHER_PAGE_ENTER", false);
            positionBundle = new Bundle();
        } else {
            stockCodes = savedInstanceState.getString("CrossDayDelUid");
            smartOtherPageEnter = savedInstanceState.getBoolean("OtherPageClickBool");
            positionBundle = savedInstanceState.getBundle("Position");
        }

        screenWidth = (int) ViewUtil.getScreenWidth(activity);
        screenHeight = (int) ViewUtil.getScreenHeight(activity);
        // Row height in pixels, used as the base for several sizes in the list. At a density of 2,
        // 40dp gives 80px.
        itemHeight = (int) ViewUtil.dpToPx(activity, 40);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        host.resetTitleBar();
        host.setBottomMenuEnabled(false);

        textProperties = PropertyLoader.loadTextProperties(activity);
        configProperties = PropertyLoader.loadConfigProperties(activity);

        actionBarView = LayoutInflater.from(activity).inflate(LayoutIds.smart_choose_actionbar_layout, null);
        backButton = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_left);
        backButton.setText(textProperties.getProperty("BACK", ""));
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getPageManager().popPage();
            }
        });
        titleText = (DratetoTextView) actionBarView.findViewById(IdRes.actionbar_title);
        titleText.setTextSize(ViewUtil.dpToPx(activity, 20));
        titleText.setGravity(Gravity.CENTER);
        titleText.setText(configProperties.getProperty("SMART_CROSSDAY_TITLE", "跨日已汰除"));
        editButton = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_smart_edit);
        editButton.setVisibility(View.INVISIBLE);
        addConditionButton = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_smart_addnewcondition);
        addConditionButton.setVisibility(View.INVISIBLE);
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(actionBarView);

        rootView = LayoutInflater.from(activity).inflate(LayoutIds.smart_crossday_already_delete_layout, container, false);
        barLayout = (FinanceRowLayout) rootView.findViewById(IdRes.smart_crossday_bar_layout);
        // The bar's parent is a LinearLayout, so the cast only holds while the layout file keeps
        // that parent type.
        LinearLayout.LayoutParams barLayoutParams = (LinearLayout.LayoutParams) barLayout.getLayoutParams();
        barLayoutParams.height = (int) ViewUtil.dpToPx(activity, 16);
        barLayout.setLayoutParams(barLayoutParams);

        nameTitleText = (TextView) rootView.findViewById(IdRes.title_column_name);
        nameTitleText.setBackgroundColor(Color.BLACK);
        // A left padding of one fifth of the row height, for example 80 / 5 = 16px at density 2.
        nameTitleText.setPadding(itemHeight / 5, 0, 0, 0);
        ViewUtil.setFitText(nameTitleText, textProperties.getProperty("SMART_CONTENT_TITLE_PRODUCT", "商品"), screenWidth * 3 / 10, ViewUtil.dpToPx(activity, 12));
        priceTitleText = (TextView) rootView.findViewById(IdRes.title_column_nowprice);
        priceTitleText.setBackgroundColor(Color.BLACK);
        ViewUtil.setFitText(priceTitleText, textProperties.getProperty("SMART_CONTENT_TITLE_NOWPRICE", "現價"), screenWidth / 4, ViewUtil.dpToPx(activity, 12));
        rangeTitleText = (TextView) rootView.findViewById(IdRes.title_column_other_price);
        rangeTitleText.setBackgroundColor(Color.BLACK);
        ViewUtil.setFitText(rangeTitleText, textProperties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE", "幅度"), screenWidth / 4, ViewUtil.dpToPx(activity, 12));

        otherPriceLayout = (RelativeLayout) rootView.findViewById(IdRes.other_price_layout);
        otherPriceButton = (ImageView) rootView.findViewById(IdRes.have_other_price_btn);
        RelativeLayout.LayoutParams otherPriceBtnLayoutParams = (RelativeLayout.LayoutParams) otherPriceButton.getLayoutParams();
        otherPriceBtnLayoutParams.height = (int) ViewUtil.dpToPx(activity, 8);
        otherPriceBtnLayoutParams.width = (int) ViewUtil.dpToPx(activity, 8);
        otherPriceButton.setLayoutParams(otherPriceBtnLayoutParams);
        // This runs once, while the view is built. It reads SmartPrefs.faceInfoTable at that
        // moment, so hasOtherPrice reflects whatever the table holds then.
        updateOtherPriceVisibility();
        otherPriceLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The toggle does nothing unless updateOtherPriceVisibility found a non-empty
                // first title. It also needs an entry for stockCodes that is still in the table.
                if (hasOtherPrice) {
                    if (SmartPrefs.faceInfoTable != null) {
                        final String NAME_KEY = stockCodes;
                        FaceInfo stockInfos = SmartPrefs.faceInfoTable.get(NAME_KEY);
                        if (stockInfos != null) {
                            showOtherPrice = !showOtherPrice;
                            if (showOtherPrice) {
                                ViewUtil.setFitText(rangeTitleText, stockInfos.titles[0], screenWidth / 4, ViewUtil.dpToPx(activity,
                                        12));
                            } else {
                                ViewUtil.setFitText(rangeTitleText, textProperties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE", "幅度"),
                                        screenWidth / 4, ViewUtil.dpToPx(activity, 12));
                            }
                            // Message 7 only notifies the adapter. getView then swaps the range
                            // and extra price columns on every visible row to match
                            // showOtherPrice.
                            uiHandler.sendEmptyMessage(7);
                        }
                    }
                }
            }
        });
        selfChooseTitleText = (TextView) rootView.findViewById(IdRes.title_column_selfchoose);
        selfChooseTitleText.setBackgroundColor(Color.BLACK);
        ViewUtil.setFitText(selfChooseTitleText, textProperties.getProperty("SMART_CONTENT_TITLE_SELFCHOOSE", "自選"), screenWidth / 5,
                ViewUtil.dpToPx(activity, 12));

        bottomLayout = (PercentRelativeLayout) rootView.findViewById(IdRes.smart_crossday_bottom_layout);
        bottomLayout.setBackgroundColor(rowColorEven);
        RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        // The bottom bar is 8% of the screen height, for example 1920 * 8 / 100 = 153px.
        bottomLayoutParams.height = screenHeight * 8 / 100;

        nextPageButton = (Button) rootView.findViewById(IdRes.next_content_page);
        nextPageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                uiHandler.sendEmptyMessage(3);
            }

        });
        prePageButton = (Button) rootView.findViewById(IdRes.pre_content_page);
        prePageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                uiHandler.sendEmptyMessage(4);
            }

        });
        pageCountText = (TextView) rootView.findViewById(IdRes.now_page_count_txt);
        pageCountText.setBackgroundColor(Color.BLACK);
        // The label is set before any page arrives. Message 1 rewrites it as currentPage + 1 over
        // pageCount once a page reply comes in.
        ViewUtil.setFitText(pageCountText, (currentPage) + "/" + pageCount, screenWidth / 5, ViewUtil.dpToPx(activity, 12));
        pageCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Menu entries are labelled 1 to pageCount, and the clicked zero-based position
                // becomes currentPage directly. With pageCount 3, choosing "2" sets currentPage to
                // 1. The current page is passed in as the preselected entry.
                int pageCnt = pageCount;
                String[] pages = new String[pageCnt];
                for (int i = 0; i < pageCnt; i++) {
                    pages[i] = String.valueOf(i + 1);
                }

                Bundle config = new Bundle();
                config.putString("title", textProperties.getProperty("PAGE_DOALOG_TITLE", ""));
                config.putString("back", textProperties.getProperty("CLOSE", ""));
                config.putStringArray("menu", pages);
                pageDialog = DialogHelper.createMenuDialog(activity,
                        config,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position,
                                                    long id) {
                                pageDialog.dismiss();
                                currentPage = position;
                                // The map is cleared before reloading so that codes from the old
                                // page cannot be matched by late quote or push replies.
                                positionBundle.clear();
                                uiHandler.sendEmptyMessage(0);
                                if (adapter.getCount() > 0) {
                                    listView.setSelection(0);
                                }
                            }
                        },
                        currentPage);
                pageDialog.show();
            }
        });

        listView = (ListView) rootView.findViewById(IdRes.cross_day_listview);
        stockItems = new ArrayList<STKItem>();
        adapter = new StockListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle b = new Bundle();
                b.putString("FunctionType", "EventManager");
                b.putString("FunctionEvent", "StockDetail");
                Bundle config = new Bundle();
                // The detail event receives the whole row list and the tapped index, so it can
                // move between the stocks of this page.
                config.putParcelableArrayList("ItemSet", stockItems);
                config.putInt("ItemPosition", position);
                b.putBundle("Config", config);
                host.doFunctionEvent(b);
            }
        });

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Subscribes for every non-empty code in pushStockIds each time the page resumes.
        subscribeStocks();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the push listener that queryStockIds registered, so pushes stop reaching this
        // fragment once it is destroyed.
        if (PushManager.getInstance().hasListener(pushCallback)) {
            PushManager.getInstance().removeListener(pushCallback);
        }
    }

    /**
     * Dispatches page-level work on the main thread. 0 loads the current page; 1 relabels the
     * pager and its buttons; 2 queries quotes; 3 and 4 step forward and back; 5 formats the
     * placeholder rows; 7 redraws the list. Any other code returns false, so the message counts as
     * unhandled.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean result = true;
            switch (msg.what) {
                case 0:
                    // The reply to either request posts 1, 5 and 2 in that order. The quote query
                    // therefore starts only after stockItems and positionBundle hold the new page.
                    if (smartOtherPageEnter) {
                        loadOtherPageItems();
                    } else {
                        requestPageQuotes();
                    }
                    break;
                case 1:
                    // Shows a one-based page number. currentPage 0 of 3 pages reads "1/3".
                    int page = currentPage + 1;
                    ViewUtil.setFitText(pageCountText, (page)
                            + "/" +
                            pageCount, screenWidth / 5, ViewUtil.dpToPx(activity, 12));
                    updatePageButtons();
                    break;
                case 2:
                    queryStockIds();
                    break;
                case 3:
                    // Steps forward only while a next page exists. With pageCount 3, currentPage
                    // goes 0 to 1 to 2 and then stays at 2. The list scrolls to its top before the
                    // new page arrives.
                    if (currentPage + 1 < pageCount) {
                        currentPage++;
                        positionBundle.clear();
                        uiHandler.sendEmptyMessage(0);
                        if (adapter.getCount() > 0) {
                            listView.setSelection(0);
                        }
                    }
                    break;
                case 4:
                    // The test is equivalent to currentPage >= 1, so page 0 never steps back.
                    if (currentPage + 1 > 1) {
                        currentPage--;
                        positionBundle.clear();
                        uiHandler.sendEmptyMessage(0);
                        if (adapter.getCount() > 0) {
                            listView.setSelection(0);
                        }
                    }
                    break;
                case 5:
                    // Each placeholder is passed back to its own row with checkPush false. Its
                    // code is the only field set, and formatItem runs on it before it is stored
                    // again.
                    for (STKItem item : stockItems) {
                        int position = positionBundle.getInt(item.code);
                        updateStockItem(position, item, false);
                    }
                    break;
                case 7:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        }
    });

    /**
     * Sets each button's drawable and enabled state from the page position. With a single page
     * both are disabled. On the first page only next is enabled; on the last page, for example
     * currentPage 2 of 3, only previous is enabled; on any other page both are enabled. The method
     * does nothing until both buttons exist.
     */
    private void updatePageButtons() {
        if (nextPageButton != null) {
            if (prePageButton != null) {
                if (currentPage == 0 && pageCount == 1) {
                    prePageButton.setBackgroundResource(DrawableRes.b_stab_btn_up_mid_d);
                    prePageButton.setEnabled(false);
                    nextPageButton.setBackgroundResource(DrawableRes.b_stab_btn_down_mid_d);
                    nextPageButton.setEnabled(false);
                } else if (currentPage == 0) {
                    prePageButton.setBackgroundResource(DrawableRes.b_stab_btn_up_mid_d);
                    prePageButton.setEnabled(false);
                    nextPageButton.setEnabled(true);
                    nextPageButton.setBackgroundResource(DrawableRes.smart_next_page_selector);
                } else if (currentPage == pageCount - 1) {
                    prePageButton.setBackgroundResource(DrawableRes.smart_pre_page_selector);
                    prePageButton.setEnabled(true);
                    nextPageButton.setEnabled(false);
                    nextPageButton.setBackgroundResource(DrawableRes.b_stab_btn_down_mid_d);
                } else {
                    prePageButton.setEnabled(true);
                    prePageButton.setBackgroundResource(DrawableRes.smart_pre_page_selector);
                    nextPageButton.setEnabled(true);
                    nextPageButton.setBackgroundResource(DrawableRes.smart_next_page_selector);
                }
            }
        }
    }

    /**
     * Only other-page mode can enable the extra price toggle, and only when the table has an entry
     * for stockCodes. If the table or the entry is missing, the current state and visuals stay as
     * they are.
     */
    private void updateOtherPriceVisibility() {
        if (smartOtherPageEnter) {
            if (SmartPrefs.faceInfoTable != null) {
                FaceInfo stockInfos = SmartPrefs.faceInfoTable.get(stockCodes);
                if (stockInfos != null) {
                    // A non-empty first title both enables the toggle and gives the header text
                    // shown when the toggle is on.
                    if (!stockInfos.titles[0].equals("")) {
                        hasOtherPrice = true;
                        rangeTitleText.setBackgroundColor(0xff1a2125);
                        otherPriceButton.setVisibility(View.VISIBLE);
                    } else {
                        hasOtherPrice = false;
                        rangeTitleText.setBackgroundColor(Color.BLACK);
                        otherPriceButton.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Requests one page of the detail list for the single integer in stockCodes. The reply
     * rebuilds stockIds, positionBundle, stockItems and priceValues for that page. A timeout
     * leaves all state unchanged and posts nothing.
     */
    private void loadOtherPageItems() {
        String code = stockCodes;
        // Only one trailing comma is removed. Anything else that is not a plain integer makes
        // parseInt throw.
        if (code.endsWith(",")) {
            code = stockCodes.substring(0, code.length() - 1);
        }
        int face = Integer.parseInt(code);
        int page = currentPage;
        // Passes the zero-based currentPage as the page index.
        PublishTelegram.getInstance().send(SmartRequest.getDetailPageRequest(face, 'D', page, 50),
                new TelegramCallback() {
                    @Override
                    public void onResponse(TelegramResponse res) {
                        SmartDetailResult response = TelegramParser.parseSmartDetail(res.data);
                        StringBuffer stringBuffer = new StringBuffer();
                        // Reset on every reply, even when the reply has no items. In that case
                        // getView finds an empty list and shows no extra prices.
                        priceValues = new ArrayList<float[]>();
                        if (response.items != null) {
                            pageCount = response.pageCount;
                            for (SmartDetailResult.Item stock : response.items) {
                                stringBuffer.append(stock.stockId);
                                stringBuffer.append(",");
                                // Empty or null value arrays are stored as null, so each row still
                                // has an entry and indexes stay aligned with stockIds.
                                priceValues.add(stock.values != null && stock.values.length > 0 ? stock.values : null);
                            }
                            // The ids are joined with commas and split again; the last comma is
                            // removed first. With no items the buffer is empty, and "".split(",")
                            // yields one empty string, so the page gets one row with an empty
                            // code.
                            if (stringBuffer.toString().endsWith(",")) {
                                stockIds = stringBuffer.toString().substring(0, stringBuffer.toString
                                        ().length() -
                                        1).split(",");
                            } else {
                                stockIds = stringBuffer.toString().split(",");
                            }
                            // If response.items is null, this block is skipped: rows, positions
                            // and pageCount keep their previous values, yet messages 1, 5 and 2
                            // are still posted.
                            if (stockItems != null) {
                                stockItems.clear();
                            }
                            if (stockIds != null) {
                                for (int i = 0; i < stockIds.length; i++) {
                                    if (positionBundle != null) {
                                        // Row i gets code stockIds[i]. A code that appears twice
                                        // keeps its last index in the map.
                                        positionBundle.putInt(stockIds[i], i);
                                        STKItem object = new STKItem();
                                        object.code = stockIds[i];
                                        if (stockItems != null)
                                            stockItems.add(object);
                                    }
                                }
                            }
                        }
                        // These run on the main thread in order: pager label, placeholder
                        // formatting, then the quote query for the new stockIds.
                        uiHandler.sendEmptyMessage(1);
                        uiHandler.sendEmptyMessage(5);
                        uiHandler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onTimeout() {

                    }
                });
    }

    private void requestPageQuotes() {

        // Every comma-separated piece must parse as an integer. split drops trailing empty pieces,
        // so "12,34," gives two ids, but an empty stockCodes gives one empty piece and parseInt
        // throws.
        String[] ids = stockCodes.split(",");
        int[] data = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            data[i] = Integer.parseInt(ids[i]);
        }
        int page = currentPage;
        PublishTelegram.getInstance().send(SmartRequest.getPageRequest(data, page, 50),
                new TelegramCallback() {

                    @Override
                    public void onTimeout() {
                    }

                    @Override
                    public void onResponse(TelegramResponse res) {
                        SmartPageResult response = TelegramParser.parseSmartPage(res.data);
                        StringBuffer stringBuffer = new StringBuffer();
                        // A null stockIds array in the reply leaves rows, positions and pageCount
                        // as they were. The three follow-up messages are still posted. priceValues
                        // is never touched in this mode.
                        if (response.stockIds != null) {
                            pageCount = response.pageCount;
                            for (String stock : response.stockIds) {
                                stringBuffer.append(stock);
                                stringBuffer.append(",");
                            }

                            if (DEBUG) {
                                Log.d(TAG, " stockId " + stringBuffer.toString());
                            }
                            if (stringBuffer.toString().endsWith(",")) {
                                stockIds = stringBuffer.toString().substring(0, stringBuffer.toString
                                        ().length() -
                                        1).split(",");
                            } else {
                                stockIds = stringBuffer.toString().split(",");
                            }
                            if (stockItems != null) {
                                stockItems.clear();
                            }
                            if (stockIds != null) {
                                for (int i = 0; i < stockIds.length; i++) {
                                    if (positionBundle != null) {
                                        positionBundle.putInt(stockIds[i], i);
                                        STKItem object = new STKItem();
                                        object.code = stockIds[i];
                                        if (stockItems != null)
                                            stockItems.add(object);
                                    }
                                }
                            }
                        }
                        uiHandler.sendEmptyMessage(1);
                        uiHandler.sendEmptyMessage(5);
                        uiHandler.sendEmptyMessage(2);
                    }
                });
    }

    /**
     * Stores a quote or push item at a row and redraws that row's cells if it is on screen. With
     * checkPush false the new item replaces the stored one. With checkPush true, mergeItem
     * combines the new item into the stored item, which stays in the list. Any exception, such as
     * an index past the end of stockItems, is printed and swallowed. The adapter is notified
     * either way, so getView still redraws the rows.
     */
    private void updateStockItem(int position, STKItem item, boolean checkPush) {
        try {
            // A row is on screen when firstVisible <= position < firstVisible + childCount. With
            // firstVisible 10 and 8 children, rows 10 to 17 qualify, and row 12 is child index 2.
            if (position >= listView.getFirstVisiblePosition() && position < listView
                    .getFirstVisiblePosition() + listView.getChildCount()) {
                int index = position - listView.getFirstVisiblePosition();
                View v = listView.getChildAt(index);
                ItemViewHolder viewholder = (ItemViewHolder) v.getTag();
                // The stored item is read before formatItem runs on the incoming one. The cells
                // below are redrawn from this stored reference.
                STKItem tmpItem = stockItems.get(position);
                StockItemUtil.formatItem(item);
                if (checkPush) {
                    StockItemUtil.mergeItem(tmpItem, item);
                    stockItems.set(position, tmpItem);
                } else {
                    stockItems.set(position, item);
                }
                // Each cell's tag holds the row getView last bound it to. A recycled view may now
                // belong to another row, so a cell is redrawn only when its tag matches position.
                if (((Integer) viewholder.nameText.getTag()).intValue() == position
                        && ((Integer) viewholder.nameSub1Text.getTag()).intValue() == position
                        && ((Integer) viewholder.nameSub2Text.getTag()).intValue() == position) {
                    viewholder.nameText.setSTKItem(tmpItem);
                    viewholder.nameText.invalidate();
                }
                if (((Integer) viewholder.nowPriceText.getTag()).intValue() == position) {
                    viewholder.nowPriceText.setSTKItem(tmpItem);
                    viewholder.nowPriceText.invalidate();
                }
                if (((Integer) viewholder.rangeText.getTag()).intValue() == position) {
                    viewholder.rangeText.setSTKItem(tmpItem);
                    viewholder.rangeText.invalidate();
                }
            } else {
                // For rows that are off screen only the model changes. getView picks the new data
                // up when the row scrolls into view.
                STKItem tmpItem = stockItems.get(position);
                StockItemUtil.formatItem(item);
                if (checkPush) {
                    StockItemUtil.mergeItem(tmpItem, item);
                    stockItems.set(position, tmpItem);
                } else {
                    stockItems.set(position, item);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends one stock query for the current stockIds. A reply with at least one item updates rows
     * through quoteHandler, gives pushParser the query result and registers pushCallback. When
     * there are no ids, only the progress dialog is dismissed.
     */
    private void queryStockIds() {
        if (stockIds != null) {
            stockDataArrays = RequestHelper.splitStockIds(stockIds);

            // Column 1 of the first five rows from splitStockIds is joined without separators into
            // one query string. splitStockIds must return at least five rows, or this throws.
            String dataArray = stockDataArrays[0][1]
                    + stockDataArrays[1][1]
                    + stockDataArrays[2][1]
                    + stockDataArrays[3][1]
                    + stockDataArrays[4][1];
            PublishTelegram.getInstance().sendToServer("S", RequestBuilder.getInstance().buildStockQuery(dataArray), new
                    TelegramCallback() {
                        @Override
                        public void onResponse(TelegramResponse response) {
                            ParseResult stks = RDXParser.parse(RDXParser.ParserType.QUERY,
                                    PropertyLoader.readString(response.data));
                            // A reply with no items changes no rows and registers no push
                            // listener.
                            if (stks.count > 0) {
                                Message msg = new Message();
                                msg.what = 0;
                                msg.obj = stks;
                                quoteHandler.sendMessage(msg);
                                // Setting the query result here gives the push parser the data
                                // that parseRecover works from for later pushes.
                                if (pushParser == null) {
                                    pushParser = new RDXParser.PushParser();
                                }
                                pushParser.setQueryResult(stks);
                                // The hasListener check keeps repeated queries, such as after each
                                // page change, from adding the same listener twice.
                                if (!PushManager.getInstance().hasListener(pushCallback)) {
                                    PushManager.getInstance().addListener(pushCallback);
                                }
                                String index = response.index;
                            }

                        }

                        @Override
                        public void onTimeout() {
                        }
                    });
        }else{
            host.dismissProgressDialog();
        }
    }

    /**
     * Applies a quote reply on the main thread. Each item replaces the row for its code, then one
     * final notify redraws the list.
     */
    private Handler quoteHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ParseResult stks = (ParseResult) msg.obj;
            for (STKItem stk : stks.list) {
                // Codes that are not on the current page are skipped, because Bundle.getInt would
                // return 0 for a missing key.
                if (!positionBundle.containsKey(stk.code)) {
                    continue;
                }
                // After the containsKey check, getInt returns the real row index rather than the
                // default 0.
                int pos = positionBundle.getInt(stk.code);
                updateStockItem(pos, stk, false);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    });

    /**
     * Sends one push command per non-empty code. For "a,,b", commands go out for "a" and "b" only.
     */
    private void subscribeStocks() {
        if (pushStockIds != null) {
            String[] stockArray = pushStockIds.split(",");
            for (int i = 0; i < stockArray.length; i++) {
                if (stockArray[i].length() > 0) {
                    PublishTelegram call = PublishTelegram.getInstance();
                    call.publish(call.getPushCommand(stockArray[i], false));
                }
            }
        }
    }

    /**
     * Turns raw pushes into ParseResults and forwards those for current-page stocks to
     * pushHandler. Errors go to the host's error message display.
     */
    private PushListener pushCallback = new PushListener() {

        @Override
        public void onError(String id, String error) {
            host.showErrorMessage(activity, error);
        }

        @Override
        public void onPush(String id, String flag, byte[] data) {
            ParseResult stks = null;
            if (pushParser == null) {
                pushParser = new RDXParser.PushParser();
            }
            // ids with a "_C" suffix go to the push parser with the part after the suffix
            if (id.indexOf("_C") > 0) {
                // The part after "_C" is kept. For an id "x_Cy", indexOf returns 1 and uid becomes
                // "y". An id that starts with "_C" gives index 0 and takes the other branch.
                String uid = id.substring(id.indexOf("_C") + 2);
                stks = pushParser.parseRecover(uid, flag, PropertyLoader.readString(data));
            } else {
                stks = RDXParser.parse
                        (RDXParser.ParserType.PUSH, PropertyLoader.readString(data));
                // Plain pushes are checked by their first item only. If that item's code is not on
                // the current page, the whole push is dropped.
                STKItem item = stks.list.get(0);
                if (!positionBundle.containsKey(item.code)) {
                    stks = null;
                }
            }
            if (stks != null) {
                Log.d(TAG, "stks.list.size() " + stks.list.size());
                receivedPush = true;
                Message msg = new Message();
                // The message code carries the row of the first item, and getInt returns 0 if that
                // code is missing. pushHandler uses this row only when the push holds a single
                // item.
                msg.what = positionBundle.getInt(stks.list.get(0).code);
                msg.obj = stks;
                pushHandler.sendMessage(msg);
            }
        }

    };

    /**
     * Merges pushed items into the stored rows on the main thread, with checkPush true, so the
     * stored entries are updated in place rather than replaced.
     */
    private Handler pushHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Messages are ignored until onPush has accepted at least one push.
            if (!receivedPush) {
                return true;
            }
            int id = msg.what;
            ParseResult stks = (ParseResult) msg.obj;
            // A single-item push uses the row sent in msg.what. Multi-item pushes look each code
            // up again, and an unknown code maps to row 0.
            if (stks.list.size() == 1) {
                STKItem stkItem = stks.list.get(0);
                updateStockItem(id, stkItem, true);
            } else {
                for (STKItem stk : stks.list) {
                    int pos = positionBundle.getInt(stk.code);
                    updateStockItem(pos, stk, true);
                    updateStockItem(pos, stk, true);
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    });

    /**
     * Loads SmartPrefs for the current session's uid and access key before requesting the page, so
     * every showing of the page reloads both.
     */
    @Override
    public void onPageShow() {
        super.onPageShow();
        SessionInfo sessionInfo = SessionInfo.getInstance();
        String ak = sessionInfo.getAccessKey();
        String uid = sessionInfo.getUid();
        SmartPrefs.load(uid, ak);
        uiHandler.sendEmptyMessage(0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the three values onCreate restores, under the same keys.
        super.onSaveInstanceState(outState);
        outState.putString("CrossDayDelUid", stockCodes);
        outState.putBoolean("OtherPageClickBool", smartOtherPageEnter);
        outState.putBundle("Position", positionBundle);
    }

    // 1 when nowPrice is above yestodayPrice, -1 when below, 0 when equal or nowPrice is zero
    public int compareDoubles(double yestodayPrice, double nowPrice) {
        // A zero now price always counts as equal. compareDoubles(10.5, 11) returns 1,
        // compareDoubles(11, 10.5) returns -1, and compareDoubles(5, 0) returns 0.
        if (nowPrice == 0) {
            return 0;
        } else {
            if (yestodayPrice > nowPrice) {
                return -1;
            } else if (yestodayPrice < nowPrice) {
                return 1;
            }
        }
        return 0;
    }

    // Unparsable values count as zero
    public int compareValues(String val1, String val2) {
        double value1 = 0;
        double value2 = 0;
        // If either string is null, both are treated as zero. With "abc" and "3", the first fails
        // to parse and stays 0, so the result is compareDoubles(0, 3) = 1.
        if ((val1 != null) && (val2 != null)) {
            try {
                value1 = Double.parseDouble(val1);
            } catch (NumberFormatException e) {
            }
            try {
                value2 = Double.parseDouble(val2);
            } catch (NumberFormatException e) {
            }
            return compareDoubles(value1, value2);
        }
        return compareDoubles(0.0D, 0.0D);
    }

    /**
     * Binds each row of stockItems to a recycled view whose holder sits in the view's tag. Each
     * cell's tag records the row it shows, which updateStockItem checks before redrawing it.
     */
    private class StockListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (stockItems != null) {
                return stockItems.size();
            } else {
                return 0;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            if (stockItems != null) {
                return stockItems.get(position);
            } else {
                return null;
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            // Sizing and lookups run only when a view is first inflated. Recycled views reuse the
            // holder stored in their tag.
            if (convertView == null) {
                holder = new ItemViewHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutIds
                                .smart_content_adapter_layout,
                        parent,
                        false);
                // Every row is one itemHeight tall. At 80px, the name margin is 80 / 6 = 13px, the
                // arrow icon is 80 * 5 / 12 = 33px square and the status icon is 80 / 2 = 40px
                // square.
                AbsListView.LayoutParams lparams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        itemHeight);
                convertView.setLayoutParams(lparams);

                holder.nameText = (DratetoTextView) convertView.findViewById(IdRes.text_name);
                holder.nameText.setStkItemKeyAndType("NAME", "Portfolio");
                holder.nameText.setGravity(Gravity.LEFT);
                holder.nameText.setTextSize(ViewUtil.dpToPx(activity,
                        activity.getResources().getInteger(IntegerRes.list_two_line_font_size)));
                ViewGroup.MarginLayoutParams nameLayoutParams =
                        (ViewGroup
                                .MarginLayoutParams) holder.nameText.getLayoutParams();
                nameLayoutParams.leftMargin = itemHeight / 6;
                holder.nameText.setLayoutParams(nameLayoutParams);
                holder.nameSub1Text = (TextView) convertView.findViewById(IdRes.text_name_sub_1);
                holder.nameSub2Text = (TextView) convertView.findViewById(IdRes.text_name_sub_2);
                holder.nowPriceText = (DratetoTextView) convertView.findViewById(IdRes
                        .adapter_nowprice_textview);
                holder.nowPriceText.setGravity(Gravity.RIGHT);
                holder.nowPriceText.setTextSize(ViewUtil.dpToPx(activity, activity.getResources()
                        .getInteger(IntegerRes.list_two_line_font_size)));
                holder.selfChooseImage = (UpDownImage) convertView.findViewById(IdRes
                        .smart_range_status_icon);
                holder.rangeText = (DratetoTextView) convertView.findViewById(IdRes
                        .adapter_range_textview);
                holder.rangeText.setGravity(Gravity.RIGHT);
                holder.rangeText.setTextSize(ViewUtil.dpToPx(activity, activity.getResources()
                        .getInteger(IntegerRes.list_two_line_font_size)));
                holder.otherPriceText = (TextView) convertView.findViewById(IdRes
                        .adapter_otherprice_textview);
                holder.otherPriceText.setGravity(Gravity.CENTER);
                holder.statusImage = (ImageView) convertView.findViewById(IdRes
                        .adapter_selfchoose_textview);
                RelativeLayout.LayoutParams statusImageLayoutParams =
                        (RelativeLayout.LayoutParams)
                                holder.statusImage.getLayoutParams();
                statusImageLayoutParams.height = (int) ViewUtil.dpToPx(activity, 25);
                statusImageLayoutParams.width = (int) ViewUtil.dpToPx(activity, 25);
                holder.statusImage.setLayoutParams(statusImageLayoutParams);
                RelativeLayout.LayoutParams selfChooseImageParams = (RelativeLayout.LayoutParams)
                        holder
                                .selfChooseImage.getLayoutParams();
                selfChooseImageParams.height = itemHeight * 5 / 12;
                selfChooseImageParams.width = itemHeight * 5 / 12;
                holder.selfChooseImage.setLayoutParams(selfChooseImageParams);

                holder.upDownImage = (ImageView) convertView.findViewById(IdRes.product_status_img);
                RelativeLayout.LayoutParams upDownImageParams = (RelativeLayout.LayoutParams) holder
                        .upDownImage.getLayoutParams();
                upDownImageParams.height = itemHeight / 2;
                upDownImageParams.width = itemHeight / 2;

                holder.upDownImage.setLayoutParams(upDownImageParams);
                holder.dealLight = convertView.findViewById(IdRes.light_deal);
                holder.upDownLight = convertView.findViewById(IdRes.light_updn);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            // Rows alternate colours by index; even rows share the bottom bar's colour.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(rowColorEven);
            } else {
                convertView.setBackgroundColor(0xff171b1e);
            }
            // The range column and the extra price column take turns in the same place according
            // to showOtherPrice.
            if (showOtherPrice) {
                holder.rangeText.setVisibility(View.GONE);
                holder.otherPriceText.setVisibility(View.VISIBLE);
            } else {
                holder.rangeText.setVisibility(View.VISIBLE);
                holder.otherPriceText.setVisibility(View.GONE);
            }

            if (stockItems != null) {
                if (stockItems.get(position) != null && stockItems.get(position).code != null && stockItems
                        .get(position).code.contains(".US")) {
                    // Codes containing ".US" show their code; all others show their name. The key
                    // is set again on each bind, because a recycled view may have shown the other
                    // kind.
                    holder.nameText.setStkItemKey("CODE");
                } else {
                    holder.nameText.setStkItemKeyAndType("NAME",
                            "Portfolio");
                }
                holder.nameText.setSTKItem(stockItems.get(position));
                holder.nameText.invalidate();
                holder.nowPriceText.setStkItemKey("DEAL");
                holder.nowPriceText.setSTKItem(stockItems.get(position));
                holder.nowPriceText.invalidate();
                holder.rangeText.setStkItemKey("RANGE");
                holder.rangeText.setSTKItem(stockItems.get(position));
                holder.rangeText.invalidate();
                // With no deal value the arrow keeps its space but is hidden. When the extra price
                // column is on, it is removed instead.
                if (stockItems.get(position).deal == null) {
                    if (showOtherPrice) {
                        holder.selfChooseImage.setVisibility(View.GONE);
                    } else {
                        holder.selfChooseImage.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (showOtherPrice) {
                        holder.selfChooseImage.setVisibility(View.GONE);
                    } else {
                        holder.selfChooseImage.setVisibility(View.VISIBLE);
                    }
                    // yClose is compared with deal. A higher deal, such as "11" against "10.5",
                    // shows UP; a lower deal shows DOWN.
                    if (compareValues(stockItems.get(position).yClose,
                            stockItems.get(position).deal) == 1) {
                        holder.selfChooseImage.setUpDownType(UpDownImage.UpDownType.UP);
                    } else if (compareValues(stockItems.get(position).yClose,
                            stockItems.get(position).deal) == -1) {
                        holder.selfChooseImage.setUpDownType(UpDownImage.UpDownType.DOWN);
                    } else {
                        // A tie whose deal is "--", "0" or "-" hides the arrow rather than showing
                        // BALANCE. A zero deal always compares as a tie.
                        if (stockItems.get(position).deal.equals("--") || stockItems.get(position).deal.equals
                                ("0") || stockItems.get(position).deal.equals("-")) {
                            if (!showOtherPrice) {
                                holder.selfChooseImage.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            holder.selfChooseImage.setUpDownType(UpDownImage.UpDownType.BALANCE);
                        }
                    }
                    holder.selfChooseImage.invalidate();
                }
                // The priceValues entry exists only in other-page mode, and only its first value
                // is shown. A null entry leaves the text from the last row this view showed.
                if (priceValues != null && priceValues.size() > 0) {
                    if (priceValues.get(position) != null) {
                        ViewUtil.setFitTextColor(holder.otherPriceText, priceValues.get(position)[0] + "", screenWidth /
                                        4,
                                (int) ViewUtil.dpToPx(activity, 16), Color.WHITE);
                    }
                }
            }

            // The listener is set again on every bind, so it always adds the row the view
            // currently shows.
            holder.statusImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (stockItems != null && stockItems.get(position) != null) {
                        ActivityNavigator.addToSelfChoose(activity, host, config, (STKItem)
                                stockItems.get(position), true);
                    }
                }
            });

            boolean tmp = false;

            holder.dealLight.setVisibility(View.INVISIBLE);
            // The "DEAL" change flag is removed as soon as it is seen, so a price change flashes
            // the light once and not on every later bind.
            if (stockItems.get(position).changedFields != null) {
                if (stockItems.get(position).changedFields.containsKey("DEAL")) {
                    stockItems.get(position).changedFields.remove("DEAL");
                    tmp = true;
                }
            }
            if (tmp) {
                FunctionUtil.startAnimation(getActivity(), holder.dealLight,
                        AnimationResources.push_fade_in_out);
            }
            // The "RANGE" flag is removed without any animation, and the light stays hidden.
            holder.upDownLight.setVisibility(View.INVISIBLE);
            if (stockItems.get(position).changedFields != null) {
                if (stockItems.get(position).changedFields.containsKey("RANGE")) {
                    stockItems.get(position).changedFields.remove("RANGE");
                }
            }

            // These tags let updateStockItem check whether a cell still shows a given row after
            // recycling.
            holder.nameText.setTag(Integer.valueOf(position));
            holder.nameSub1Text.setTag(Integer.valueOf(position));
            holder.nameSub2Text.setTag(Integer.valueOf(position));
            holder.nowPriceText.setTag(Integer.valueOf(position));
            holder.rangeText.setTag(Integer.valueOf(position));
            holder.otherPriceText.setTag(Integer.valueOf(position));
            holder.dealLight.setTag(Integer.valueOf(position));
            holder.upDownLight.setTag(Integer.valueOf(position));
            return convertView;
        }

    }

    /**
     * Caches one row's views for reuse between getView calls.
     */
    private class ItemViewHolder {
        DratetoTextView nameText;
        TextView nameSub1Text;
        TextView nameSub2Text;
        DratetoTextView nowPriceText;
        DratetoTextView rangeText;
        UpDownImage selfChooseImage;
        TextView otherPriceText;
        ImageView statusImage;
        ImageView upDownImage;
        View dealLight;
        View upDownLight;
    }

}
