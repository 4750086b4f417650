/*
 * Shows one page of stocks picked by a smart screen condition, switches between the matched list
 * and the list of deleted stocks, and keeps the rows live with pushed quotes. A page refresh goes
 * through uiHandler message 3 to requestPage or loadSmartPage. When rows come back, both rebuild
 * items with status 'A' rows first, record each code's row in positionBundle, then post messages
 * 10, 4, 8 and 5, so the adapter, counters, list height and quote subscription follow in that
 * order. subscribeStocks sends a quote query; its answer replaces the rows through stockHandler,
 * registers pushListener and publishes a push request, and later pushes are merged into rows
 * through pushHandler and updateItem. onResume asks for quotes again, and onPause unregisters the
 * listener and cancels the push.
 */
package com.drateto.function.mtksmart;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.telegram.request.RequestFactory;
import com.drateto.telegram.request.RequestHelper;

import com.drateto.function.AnimationResources;
import com.drateto.function.BaseFragment;
import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.function.util.ActivityNavigator;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.parser.ParseResult;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.RDXParser;
import com.drateto.telegram.parser.TelegramParser;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.FaceInfo;
import com.drateto.variable.object.PageQueryResult;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SmartFace;
import com.drateto.variable.object.SmartPageResult;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.ActionDialog;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.UpDownImage;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.widget.hlistview.StickyScrollView;

import java.util.ArrayList;

public class SmartHistoryFragment extends BaseFragment {

    private static String TAG = SmartHistoryFragment.class.getSimpleName();
    /**
     * Guards the Log.d calls in applyPageResult; the push log in onPush is not behind it.
     */
    private static boolean DEBUG = false;

    private View rootView;

    // item data
    private SmartFace smartItem;
    /**
     * Receives the date labels from each match or page response; while it is null the labels are
     * dropped.
     */
    private ListDataCallback dataListener;
    /**
     * Condition text built by buildConditionText; saved under "allCondition" in
     * onSaveInstanceState and read back from it in onCreate.
     */
    private StringBuilder conditionBuilder;
    /**
     * Codes of the current page in row order, with status 'A' first; subscribeStocks builds the
     * quote query from them, and a null value makes it dismiss the progress instead of querying.
     */
    private String[] stockIds;
    /**
     * Maps each code on the current page to its row index in items; the quote and push handlers
     * use it to find a code's row and to drop codes that are not on the page. Page navigation
     * clears it before the new page refills it.
     */
    private Bundle positionBundle;
    /**
     * Maps each code to the status char from the last response that listed it; 'A' puts the row in
     * the first group and shows its status icon, and a code that is absent reads as char 0.
     */
    private Bundle statusBundle;
    /**
     * Result of RequestHelper.splitCodes for stockIds; subscribeStocks joins the second column of
     * its first five rows.
     */
    private String[][] keyPairs;

    private RelativeLayout topConditionLayout; // 最上方的無下拉功能標籤區
    // none spin layout
    private LinearLayout calculateLayout;
    private TextView totalText; // 共
    private TextView countText; // 檔數
    private TextView stocksText; // 檔
    private TextView deleteTotalText; // 汰除
    private TextView deleteCountText; // 檔數
    private TextView deleteText; // 檔
    private View focusLine;

    // action bar
    private TextView titleNameText;
    private TextView titleNowPriceText;
    private RelativeLayout otherPriceLayout;
    private boolean otherPriceEnabled = false; // 是否有「幅度」
    private boolean otherPriceShown = false; // 是否顯示「幅度」
    private ImageView otherPriceBtn;
    private TextView titleSelfChooseText;
    private TextView titleOtherPriceText;

    // Bottom Action Bar
    private PercentRelativeLayout bottomLayout;
    private LinearLayout totalLayout;
    private LinearLayout deleteLayout;
    private Button nextPageBtn;
    private Button prePageBtn;
    private TextView pageCountText;
    private ActionDialog pageDialog;

    private StickyScrollView scrollView;
    private ListView detailList;
    private SmartListAdapter adapter;
    private ArrayList<STKItem> items;
    private ArrayList<float[]> prices;
    /**
     * Read from the activity result and from saved state; while true, every page refresh scrolls
     * back to the top first.
     */
    private boolean onChangeGroup;// 是否換組

    /**
     * Set by onPush just before it posts; pushHandler ignores messages while it is false.
     */
    private boolean dataReady = false;
    /**
     * Zero-based page index; the page label shows currentPage + 1.
     */
    private int currentPage = 0;
    /**
     * Page count from the last response; it starts at 1, so before any answer the button logic
     * sees a single page.
     */
    private int totalPage = 1;
    private int matchCount = 0;
    private int deleteCount = 0;
    private int screenWidth;
    private int screenHeight;
    private int rowHeight;

    private boolean fromOtherPage = false;
    /**
     * True while the deleted list is shown; it is passed to every postPageRefresh, so paging stays
     * within the list being shown.
     */
    private Boolean deleteSelected = false;

    private int rowBgColor = 0xff111416;
    private int titleColor = 0xffedeeee;
    private int countColor = 0xffffb600;


    /**
     * Comes from the arguments or saved state; every query passes 4 - dateIndex, so 0 sends 4 and
     * 4 sends 0.
     */
    private int dateIndex = 0;


    /**
     * Handler on the looper of the thread that creates the fragment. Page turns, page loads and
     * the view updates that follow a response are posted to it as what codes, so they run one at a
     * time in the order they were posted.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                // Next page, ignored on the last page: with totalPage 3, currentPage goes 0, 1, 2
                // and then stops. positionBundle is cleared so codes from the old page stop
                // matching pushes, and focus moves to focusLine before the reload.
                case 1:
                    // 下一頁
                    if (currentPage + 1 < totalPage) {
                        currentPage++;
                        positionBundle.clear();// 重新產生position
                        if (focusLine != null) {
                            focusLine.setFocusable(true);
                            focusLine.setFocusableInTouchMode(true);
                            focusLine.requestFocus();
                        }
                        postPageRefresh(deleteSelected);

                    }
                    return true;
                // Previous page: currentPage + 1 > 1 holds only for currentPage above 0, so page 0
                // is the lower bound.
                case 2:

                    if (currentPage + 1 > 1) {
                        currentPage--;
                        positionBundle.clear();// 重新產生position
                        if (focusLine != null) {
                            focusLine.setFocusable(true);
                            focusLine.setFocusableInTouchMode(true);
                            focusLine.requestFocus();
                        }
                        postPageRefresh(deleteSelected);

                    }
                    return true;

                // Page load posted by postPageRefresh. A group change first resets the scroll,
                // then fromOtherPage picks the single-type page query over the multi-condition
                // match or deleted query.
                case 3:
                    Bundle bundle = msg.getData();
                    boolean isG = bundle.getBoolean("isChangeGroup", false);
                    boolean isD = bundle.getBoolean("isD", false);
                    if (isG) {
                        // 重置scrollView
                        scrollView.setScrollY(0);
                    }
                    if (fromOtherPage) {
                        loadSmartPage(isD);
                    } else {
                        requestPage(isD);
                    }
                    return true;
                // Refreshes the counters and the one-based page label, e.g. currentPage 1 with
                // totalPage 3 shows "2/3". deleteLayout is disabled when deleteCount is 0, so an
                // empty deleted list cannot be opened.
                case 4:
                    // 更新數字
                    int count = currentPage + 1;
                    ViewUtil.setFitTextColor(countText, Integer.toString(matchCount), screenWidth / 7, (int) ViewUtil.dpToPx(activity, 14), countColor);
                    ViewUtil.setFitText(pageCountText, count + "/" + totalPage, screenWidth / 5, ViewUtil.dpToPx(activity, 12));
                    ViewUtil.setFitTextColor(deleteCountText, Integer.toString(deleteCount), screenWidth / 7, (int) ViewUtil.dpToPx(activity, 14), countColor);

                    // 沒有被淘汰股票
                    if (deleteCount == 0) {

                        deleteLayout.setEnabled(false);
                    } else {
                        deleteLayout.setEnabled(true);
                    }

                    updatePageButtons();

                    return true;
                // Both loaders post this last, after 10, 4 and 8, so the quote query uses the
                // stockIds they just rebuilt.
                case 5:
                    // 送查詢
                    subscribeStocks();
                    return true;
                // Rebuilds conditionBuilder from smartItem's face ids.
                case 6:
                    // 製作status text
                    if (smartItem != null) {
                        buildConditionText();
                        if (conditionBuilder != null) {
                            if (conditionBuilder.toString().endsWith("、")) {
                                conditionBuilder.toString().substring(0, conditionBuilder.toString().length() - 1);
                            } else {
                                conditionBuilder.toString();
                            }
                        }
                    }
                    return true;
                // Posted when the price column is toggled, so getView rebinds every visible row
                // and swaps the range and other-price views.
                case 7:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    return true;
                // Sizes the ListView to show every row at once: rows times rowHeight plus a 1dp
                // gap between neighbouring rows. With 3 rows, rowHeight 80px and 1dp = 2px, the
                // height is 3 * 80 + 2 * 2 = 244px; an empty list gets 0.
                case 8:
                    if (items != null) {
                        LinearLayout.LayoutParams detailPms = (LinearLayout.LayoutParams) detailList.getLayoutParams();
                        // 改成用height來放因為與titlebar同高
                        if (items.size() > 0) {
                            detailPms.height = (rowHeight * items.size()) + (((int) ViewUtil.dpToPx(activity, 1) * (items.size() - 1)));
                        } else {
                            detailPms.height = (rowHeight * items.size());
                        }

                        detailList.setLayoutParams(detailPms);
                    }
                    return true;
                // Hands the adapter a copy of items; later replacements in items reach the list
                // only after another setItems.
                case 10:
                    if (adapter != null) {
                        adapter.setItems(items);
                    }
                    return true;
                // msg.obj is the Boolean deleteSelected from the callers. true gives totalLayout
                // the level2 drawable and deleteLayout the flat colour; false does the reverse.
                case 11:
                    // 根據進的bool來改總檔或淘汰顏色
                    boolean inTotal = (boolean) msg.obj;
                    if (inTotal) {
                        totalLayout.setBackgroundResource(DrawableRes.shape_smart_level2);
                        deleteLayout.setBackgroundColor(0xff2c3235);
                    } else {
                        totalLayout.setBackgroundColor(0xff2c3235);
                        deleteLayout.setBackgroundResource(DrawableRes.shape_smart_level2);
                    }
                    return true;
            }
            return false;
        }
    });

    /**
     * Receives the first quote answer for the page from queryCallback and writes each listed item
     * into its row without merging, then gives the adapter a fresh copy of items and redraws.
     */
    private Handler stockHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            ParseResult pr = (ParseResult) message.obj;

            if (pr != null) {
                for (STKItem item : pr.list) {
                    // These rows come from the first query, so each item replaces its row instead
                    // of being merged. Codes not on this page are skipped, since Bundle.getInt
                    // would give 0.
                    if (!positionBundle.containsKey(item.code)) {
                        continue;
                    }
                    final int position = positionBundle.getInt(item.code);
                    // 第一次進不用更新資訊
                    updateItem(position, item, false);
                }
            }

            if (adapter != null) {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }

            return true;
        }
    });

    /**
     * Callback for the quote query sent by subscribeStocks; the answer's key is then used to
     * subscribe pushes.
     */
    private TelegramCallback queryCallback = new TelegramCallback() {

        @Override
        public void onResponse(TelegramResponse response) {
            // The content is decoded and read into a string before the QUERY parser runs on it.
            String message = PropertyLoader.readString(PropertyLoader.decode(response.content));
            ParseResult pr = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, message);

            // An empty answer leaves the rows as they were and starts no push subscription.
            if (pr.count > 0) {
                // 解析query給的資料
                Message msg = new Message();
                msg.what = 0;
                msg.obj = pr;
                stockHandler.sendMessage(msg);

                // rdxBuffer keeps this full answer so later partial pushes can be decoded against
                // it; onPush also creates one if none exists yet.
                if (rdxBuffer == null) {
                    rdxBuffer = new RDXParser.RdxBuffer();
                }

                rdxBuffer.load(pr);
                // 註冊推播回調
                if (!PushManager.getInstance().isRegistered(pushListener)) {
                    PushManager.getInstance().register(pushListener);
                }
                // 訂閱行情
                String key = response.key;
                // The push request is built only from the answered query's key.
                PublishTelegram.getInstance().publish(RequestHelper.buildPushRequest(key, null));
            }

        }

        @Override
        public void onFailure() {
        }
    };

    /**
     * Enables and styles the previous and next buttons from currentPage and totalPage: both
     * disabled for a single page, only next on page 0, only previous on the last page, and both in
     * between. Example: totalPage 3 and currentPage 2 leave only previous enabled.
     */
    private void updatePageButtons() {
        if (nextPageBtn != null && prePageBtn != null) {
            if (currentPage == 0 && totalPage == 1) {
                prePageBtn.setBackgroundResource(DrawableRes.b_stab_btn_up_mid_d);
                prePageBtn.setEnabled(false);
                nextPageBtn.setBackgroundResource(DrawableRes.b_stab_btn_down_mid_d);
                nextPageBtn.setEnabled(false);
            } else if (currentPage == 0) {
                prePageBtn.setBackgroundResource(DrawableRes.b_stab_btn_up_mid_d);
                prePageBtn.setEnabled(false);
                nextPageBtn.setEnabled(true);
                nextPageBtn.setBackgroundResource(DrawableRes.smart_next_page_selector);
            } else if (currentPage == totalPage - 1) {
                prePageBtn.setBackgroundResource(DrawableRes.smart_pre_page_selector);
                prePageBtn.setEnabled(true);
                nextPageBtn.setEnabled(false);
                nextPageBtn.setBackgroundResource(DrawableRes.b_stab_btn_down_mid_d);
            } else {
                prePageBtn.setEnabled(true);
                prePageBtn.setBackgroundResource(DrawableRes.smart_pre_page_selector);
                nextPageBtn.setEnabled(true);
                nextPageBtn.setBackgroundResource(DrawableRes.smart_next_page_selector);
            }
        }
    }

    /**
     * Builds conditionBuilder from smartItem's comma-separated face ids and skips ids with no
     * FaceInfo. When opened from another page, each description becomes bullet lines, "a&&b"
     * turning into "● a\n●b"; otherwise each name is followed by "、". When smartItem or the face
     * table is null, nothing is built and the previous text stays.
     */
    private void buildConditionText() {
        if (smartItem != null && SmartPrefs.faceInfos != null) {
            String[] group = smartItem.faceIds.split(",");
            conditionBuilder = new StringBuilder();

            for (int i = 0; i < group.length; i++) {
                FaceInfo faceInfo = SmartPrefs.faceInfos.get(group[i]);

                if (faceInfo != null) {
                    if (fromOtherPage) {
                        conditionBuilder.append("● " + faceInfo.description.replaceAll("&&", "\n●"));
                    } else {
                        conditionBuilder.append(faceInfo.name + "、");
                    }
                }
            }
        }
    }

    /**
     * Base for decoding partial pushes; it is loaded by each non-empty quote answer and shared
     * with onPush.
     */
    private RDXParser.RdxBuffer rdxBuffer;

    /**
     * Writes one quote into row pos. A push is merged into the stored item, while a first answer
     * replaces it. When the row is on screen, its child view is found at pos minus the first
     * visible position, and its name, price and range views are redrawn. Any exception, such as
     * pos past the end of items, is printed and the update is dropped.
     */
    private void updateItem(int pos, STKItem item, boolean isPush) {
        try {
            STKItem orgItem;
            // The row is on screen when it lies in the visible window, e.g. first visible 10 with
            // 8 children covers positions 10 to 17, so pos 12 maps to child 2.
            if (pos >= detailList.getFirstVisiblePosition() && pos < detailList.getFirstVisiblePosition() + detailList.getChildCount()) {
                int index = pos - detailList.getFirstVisiblePosition();
                View childView = detailList.getChildAt(index);
                ViewHolder viewHolder = (ViewHolder) childView.getTag();

                orgItem = items.get(pos);
                StockItemUtil.format(item);

                if (isPush) {
                    StockItemUtil.merge(orgItem, item);
                    items.set(pos, orgItem);
                } else {
                    items.set(pos, item);
                }

                // 更新資料
                if (((Integer) viewHolder.nameText.getTag()).intValue() == pos
                        && ((Integer) viewHolder.subText1.getTag()).intValue() == pos
                        && ((Integer) viewHolder.subText2.getTag()).intValue() == pos) {
                    viewHolder.nameText.setSTKItem(orgItem);
                    viewHolder.nameText.invalidate();
                }

                // As with the name view above, the tag check stops a view recycled for another row
                // from showing this row's quote.
                if (((Integer) viewHolder.nowPriceText.getTag()).intValue() == pos) {
                    viewHolder.nowPriceText.setSTKItem(orgItem);
                    viewHolder.nowPriceText.invalidate();
                }

                if (((Integer) viewHolder.rangeText.getTag()).intValue() == pos) {
                    viewHolder.rangeText.setSTKItem(orgItem);
                    viewHolder.rangeText.invalidate();
                }
            } else {
                // Off-screen rows only change the data; getView shows them when they scroll in.
                orgItem = items.get(pos);
                StockItemUtil.format(item);
                if (isPush) {
                    StockItemUtil.merge(orgItem, item);
                    items.set(pos, orgItem);
                } else {
                    items.set(pos, item);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Queries one page of the multi-condition result for currentPage: matched stocks, or deleted
     * ones when isDelete is true. Face ids "3,7" become {3, 7}. A non-numeric id throws
     * NumberFormatException out of this method, and empty faceIds sends nothing.
     */
    private void requestPage(Boolean isDelete) {
        if (smartItem != null && !smartItem.faceIds.equals("")) {
            String[] group = smartItem.faceIds.split(",");
            int[] groupIds = new int[group.length];
            for (int i = 0; i < group.length; i++) {
                groupIds[i] = Integer.parseInt(group[i]);
            }
            final int page = currentPage;
            if (isDelete) {
                PublishTelegram.getInstance().query(RequestFactory.buildDeletedQuery(4 - dateIndex, groupIds, page, 50), new TelegramCallback() {

                    @Override
                    public void onResponse(TelegramResponse response) {
                        final SmartPageResult smartPageResult = TelegramParser.parseDeletedResult(response.content);
                        applyPageResult(smartPageResult, page, isDelete);
                    }

                    @Override
                    public void onFailure() {
                    }
                });

            } else {
                PublishTelegram.getInstance().query(RequestFactory.buildMatchQuery(4 - dateIndex, groupIds, page, 50), new TelegramCallback() {

                    @Override
                    public void onResponse(TelegramResponse response) {
                        final SmartPageResult smartPageResult = TelegramParser.parseMatchResult(response.content);
                        // Only the match answer reports dates. They are passed on in reverse
                        // order, each string of eight or more characters cut to characters 4–5 and
                        // 6–7 around a slash ("abcdefgh" gives "ef/gh"), shorter ones as they are.
                        if (smartPageResult != null && smartPageResult.dates != null) {
                            if (dataListener != null) {
                                ArrayList<String> dateItem = new ArrayList<>();
                                for (int i = smartPageResult.dates.size() - 1; i >= 0; i--) {
                                    String date = smartPageResult.dates.get(i).length() >= 8 ? smartPageResult.dates.get(i).substring(4, 6) + "/" + smartPageResult.dates.get(i).substring(6, 8) : smartPageResult.dates.get(i);
                                    dateItem.add(date);
                                }
                                dataListener.onListReady(dateItem);
                            }
                        }
                        applyPageResult(smartPageResult, page, isDelete);
                    }

                    @Override
                    public void onFailure() {
                    }
                });
            }
        }
    }

    /**
     * Turns a match or deleted answer into the page's rows. With rows, it stores each code's
     * status, puts items with status 'A' first and the rest after in received order, maps every
     * code to its new index in positionBundle, and rewrites stockIds in that order. With no rows,
     * it resets to page 0 and empties items and stockIds. It ends by posting 10, 4, 8 and 5. The
     * currentPage parameter shadows the field, which is why the empty branch writes
     * this.currentPage.
     */
    private void applyPageResult(SmartPageResult smartPageResult, int currentPage, Boolean isDelete) {
        StringBuilder builder = new StringBuilder();

        // Match answer: the page count and both counts come from it, and each entry's status is
        // stored for ordering and for the status icon.
        if (!isDelete && smartPageResult.entries != null) {
            totalPage = smartPageResult.totalPage;

            String subTitle = smartPageResult.title;

            String dateText = smartPageResult.date != null ? (smartPageResult.date.length() >= 8 ? smartPageResult.date.substring(4, 6) + "/" + smartPageResult.date.substring(6, 8) : smartPageResult.date) : "";

            matchCount = smartPageResult.matchCount;
            deleteCount = smartPageResult.deleteCount;

            for (SmartPageResult.Entry entry : smartPageResult.entries) {
                builder.append(entry.code).append(",");
                if (statusBundle != null) {
                    statusBundle.putChar(entry.code, entry.status);
                }
            }


            if (builder != null) {
                if (DEBUG) {
                    Log.d(TAG, " stockId " + builder.toString());
                }
            }

            if (DEBUG) {
                Log.d(TAG, " matchCount = " + matchCount + " page = " + currentPage + "  totalPage = " + totalPage);
            }
            // Example: "X,Y,Z," trims to X, Y, Z; with Y and Z at status 'A', items becomes Y, Z,
            // X, and positionBundle maps Y to 0, Z to 1 and X to 2.
            if (!builder.toString().isEmpty()) {
                // 根據條件產生追蹤序號
                if (builder.toString().endsWith(",")) {
                    stockIds = builder.toString().substring(0, builder.toString().length() - 1).split(",");
                } else {
                    stockIds = builder.toString().split(",");
                }


                if (items != null) {
                    items.clear();
                } else {
                    items = new ArrayList<STKItem>();
                }


                if (stockIds != null) {
                    StringBuffer orderBuffer = new StringBuffer();
                    // sort the item list.
                    for (int i = 0; i < stockIds.length; i++) {

                        // getChar reads char 0 for a code with no stored status, so such codes
                        // fall into the second pass.
                        if (statusBundle != null && statusBundle.getChar(stockIds[i]) == 'A') {
                            STKItem temp = new STKItem();
                            temp.code = stockIds[i];
                            if (items != null) {
                                items.add(temp);
                            } else {
                                items = new ArrayList<STKItem>();
                            }
                            orderBuffer.append(stockIds[i]).append(",");
                        }
                    }
                    for (int i = 0; i < stockIds.length; i++) {
                        if (statusBundle != null && statusBundle.getChar(stockIds[i]) != 'A') {
                            STKItem temp = new STKItem();
                            temp.code = stockIds[i];
                            if (items != null) {
                                items.add(temp);
                            } else {
                                items = new ArrayList<STKItem>();
                            }

                            orderBuffer.append(stockIds[i]).append(",");
                        }
                    }
                    // A code listed twice gets two rows, but only its last index stays here.
                    for (int i = 0; i < items.size(); i++) {
                        if (positionBundle != null) {
                            positionBundle.putInt(items.get(i).code, i);
                        }
                    }
                    stockIds = orderBuffer.toString().split(",");
                }
            }
        } else if (isDelete && smartPageResult.deletedCodes != null) {
            // Deleted answer: only the page count is taken from it. matchCount and deleteCount
            // keep their earlier values, and ordering uses statuses already stored from earlier
            // answers.
            totalPage = smartPageResult.totalPage;

            String subTitle = smartPageResult.title;

            String dateText = smartPageResult.date != null ? (smartPageResult.date.length() >= 8 ? smartPageResult.date.substring(4, 6) + "/" + smartPageResult.date.substring(6, 8) : smartPageResult.date) : "";

            for (String temp : smartPageResult.deletedCodes) {
                builder.append(temp).append(",");
            }

            if (builder != null) {
                if (DEBUG) {
                    Log.d(TAG, " stockId " + builder.toString());
                }
            }

            if (DEBUG) {
                Log.d(TAG, " matchCount = " + matchCount + " page = " + currentPage + "  totalPage = " + totalPage);
            }
            if (!builder.toString().isEmpty()) {
                // 根據條件產生追蹤序號
                if (builder.toString().endsWith(",")) {
                    stockIds = builder.toString().substring(0, builder.toString().length() - 1).split(",");
                } else {
                    stockIds = builder.toString().split(",");
                }


                if (items != null) {
                    items.clear();
                } else {
                    items = new ArrayList<STKItem>();
                }


                if (stockIds != null) {
                    StringBuffer orderBuffer = new StringBuffer();
                    // sort the item list.
                    for (int i = 0; i < stockIds.length; i++) {

                        if (statusBundle != null && statusBundle.getChar(stockIds[i]) == 'A') {
                            STKItem temp = new STKItem();
                            temp.code = stockIds[i];
                            if (items != null) {
                                items.add(temp);
                            } else {
                                items = new ArrayList<STKItem>();
                            }
                            orderBuffer.append(stockIds[i]).append(",");
                        }
                    }
                    for (int i = 0; i < stockIds.length; i++) {
                        if (statusBundle != null && statusBundle.getChar(stockIds[i]) != 'A') {
                            STKItem temp = new STKItem();
                            temp.code = stockIds[i];
                            if (items != null) {
                                items.add(temp);
                            } else {
                                items = new ArrayList<STKItem>();
                            }

                            orderBuffer.append(stockIds[i]).append(",");
                        }
                    }
                    for (int i = 0; i < items.size(); i++) {
                        if (positionBundle != null) {
                            positionBundle.putInt(items.get(i).code, i);
                        }
                    }
                    stockIds = orderBuffer.toString().split(",");
                }
            }
        }  else {
            // No rows: page 0 and an empty list. stockIds becomes null, so message 5 dismisses the
            // progress instead of querying.
            this.currentPage = 0;
            totalPage = smartPageResult.totalPage;
            String subTitle = smartPageResult.title;
            String dateText = smartPageResult.date.length() >= 8 ? smartPageResult.date.substring(4, 6) + "/" + smartPageResult.date.substring(6, 8) : smartPageResult.date;
            deleteCount = smartPageResult.deleteCount;
            matchCount = smartPageResult.matchCount;
            if (items != null) {
                items.clear();
            } else {
                items = new ArrayList<STKItem>();
            }
            stockIds = null;
        }
        uiHandler.sendEmptyMessage(10);
        uiHandler.sendEmptyMessage(4);
        uiHandler.sendEmptyMessage(8);
        uiHandler.sendEmptyMessage(5);
    }


    /**
     * Sends one "S" quote query for the current page's codes, answered through queryCallback;
     * without codes it only dismisses the host's progress. The column order joins the second entry
     * of the first five rows from splitCodes, in order.
     */
    private void subscribeStocks() {
        if (stockIds != null) {
            keyPairs = RequestHelper.splitCodes(stockIds);
            String columnOrder = keyPairs[0][1] + keyPairs[1][1] + keyPairs[2][1] + keyPairs[3][1] + keyPairs[4][1];

            PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().buildStockQuery(columnOrder), queryCallback);
        } else {
            host.dismissProgress();
        }

    }

    /**
     * Page query used when the screen was opened from another page. faceIds must hold a single id,
     * optionally with a trailing comma, so "3," becomes 3 and "3,7" throws NumberFormatException.
     * typeChar 'D' asks for deleted rows and a space for matched ones. The answer is handled
     * inline in the same way as applyPageResult, but it also fills prices.
     */
    private void loadSmartPage(Boolean isDelete) {

        if (smartItem != null) {
            String type = smartItem.faceIds;
            if (type.endsWith(",")) {
                type = type.substring(0, type.length() - 1);
            }
            int typeNum = Integer.parseInt(type);
            final int page = currentPage;
            final char typeChar = isDelete ? 'D' : ' ';
            PublishTelegram.getInstance().query(RequestFactory.buildPageQuery(4 - dateIndex, typeNum, typeChar, page, 50), new TelegramCallback() {

                @Override
                public void onResponse(TelegramResponse response) {
                    PageQueryResult smartPageResult = TelegramParser.parsePageResult(response.content);
                    StringBuffer pageItemBuffer = new StringBuffer();
                    // prices is replaced on every answer and grows in entry order, with one array,
                    // or null, per entry.
                    prices = new ArrayList<>();

                    if (smartPageResult != null && smartPageResult.dates != null) {
                        if (dataListener != null) {
                            ArrayList<String> dateItem = new ArrayList<>();
                            for (int i = smartPageResult.dates.size() - 1; i >= 0; i--) {
                                String date = smartPageResult.dates.get(i).length() >= 8 ? smartPageResult.dates.get(i).substring(4, 6) + "/" + smartPageResult.dates
                                        .get(i).substring(6, 8) : smartPageResult.dates.get(i);
                                dateItem.add(date);
                            }
                            dataListener.onListReady(dateItem);
                        }
                    }

                    // matchCount keeps its matched-list value while deleted rows are shown;
                    // deleteCount is refreshed on every answer.
                    if (smartPageResult.entries != null) {
                        totalPage = smartPageResult.totalPage;
                        if ((char) typeChar != 'D') {
                            matchCount = smartPageResult.matchCount;
                        }
                        deleteCount = smartPageResult.deleteCount;

                        for (PageQueryResult.Entry temp : smartPageResult.entries) {
                            pageItemBuffer.append(temp.code).append(",");
                            if (statusBundle != null) {
                                statusBundle.putChar(temp.code, temp.status);
                            }

                            // 價錢的陣列
                            prices.add(temp.values != null && temp.values.length > 0 ? temp.values : null);
                        }

                        // 子商品追蹤序號
                        if (pageItemBuffer.toString().endsWith(",")) {
                            stockIds = pageItemBuffer.toString().substring(0, pageItemBuffer.toString().length() - 1).split(",");
                        } else {
                            stockIds = pageItemBuffer.toString().split(",");
                        }


                        if (items != null) {
                            items.clear();
                        } else {
                            items = new ArrayList<STKItem>();
                        }


                        // Same two-pass ordering as applyPageResult: 'A' rows first, then the
                        // others, each group in received order.
                        if (stockIds != null) {
                            StringBuffer orderBuffer = new StringBuffer();
                            // sort the item list.

                            for (int i = 0; i < stockIds.length; i++) {

                                if (statusBundle != null && statusBundle.getChar(stockIds[i]) == 'A') {
                                    STKItem temp = new STKItem();
                                    temp.code = stockIds[i];
                                    if (items != null) {
                                        items.add(temp);
                                    } else {
                                        items = new ArrayList<STKItem>();
                                    }
                                    orderBuffer.append(stockIds[i]).append(",");
                                }
                            }
                            for (int i = 0; i < stockIds.length; i++) {
                                if (statusBundle != null && statusBundle.getChar(stockIds[i]) != 'A') {
                                    STKItem temp = new STKItem();
                                    temp.code = stockIds[i];
                                    if (items != null) {
                                        items.add(temp);
                                    } else {
                                        items = new ArrayList<STKItem>();
                                    }

                                    orderBuffer.append(stockIds[i]).append(",");
                                }
                            }
                            for (int i = 0; i < items.size(); i++) {
                                if (positionBundle != null) {
                                    positionBundle.putInt(items.get(i).code, i);
                                }
                            }
                            stockIds = orderBuffer.toString().split(",");
                        }
                    } else {
                        // No rows: back to page 0 with an empty list and null stockIds, so message
                        // 5 only dismisses the progress.
                        currentPage = 0;
                        totalPage = smartPageResult.totalPage;
                        deleteCount = smartPageResult.deleteCount;
                        if ((char) typeChar != 'D') {
                            matchCount = smartPageResult.matchCount;
                        }
                        if (items != null) {
                            items.clear();
                        } else {
                            items = new ArrayList<STKItem>();
                        }
                        stockIds = null;
                    }

                    // Posted in this order, so the adapter has the rows before the counters, the
                    // list height and the quote query are handled.
                    uiHandler.sendEmptyMessage(10);
                    uiHandler.sendEmptyMessage(4);
                    uiHandler.sendEmptyMessage(8);
                    uiHandler.sendEmptyMessage(5);
                }

                @Override
                public void onFailure() {
                }
            });
        }
    }

    /**
     * Registered by queryCallback and unregistered in onPause. It turns each push into a
     * ParseResult and posts it to pushHandler with the first code's row in msg.what.
     */
    private PushListener pushListener = new PushListener() {

        @Override
        public void onError(String s, String code) {
            // Errors only show the code through the host.
            host.showMessage(activity, code);
        }

        @Override
        public void onPush(String s, String data, byte[] buffer) {
            ParseResult pr = null;

            if (rdxBuffer == null) {
                rdxBuffer = new RDXParser.RdxBuffer();
            }

            // A key containing "_C" after its first character is a partial update. It is decoded
            // against rdxBuffer, which was loaded from the last query result, using only the part
            // after "_C". Any other key is parsed as a full quote. Either is dropped unless its
            // first code is on the current page.
            if (s.indexOf("_C") > 0) {
                // Example: key "K_CABC" has "_C" at index 1, so "ABC" is passed on; a key that
                // starts with "_C" gives index 0 and is parsed as a full quote.
                s = s.substring(s.indexOf("_C") + 2);
                pr = rdxBuffer.parse(s, data, PropertyLoader.decode(buffer));
                if (!positionBundle.containsKey(pr.list.get(0).code)) {
                    pr = null;
                }
            } else {
                pr = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, PropertyLoader.decode(buffer));
                STKItem item = pr.list.get(0);
                if (!positionBundle.containsKey(item.code)) {
                    pr = null;
                }
            }

            if (pr != null) {
                Log.d(TAG, "stks.list.size() " + pr.list.size());

                dataReady = true;

                Message msg = new Message();
                // msg.what carries the first code's row; pushHandler uses it only when the push
                // holds a single item.
                msg.what = positionBundle.getInt(pr.list.get(0).code);
                msg.obj = pr;
                pushHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Merges pushed quotes into their rows on the handler's thread, then gives the adapter a fresh
     * copy; the redraw lets getView start the flash for changed deals.
     */
    private Handler pushHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (!dataReady) {
                return true;
            }
            int pos = msg.what;
            ParseResult pr = (ParseResult) msg.obj;

            // A single-item push uses the position carried in msg.what. A multi-item push looks up
            // each code's row again in positionBundle; codes not on this page are skipped, since
            // Bundle.getInt would give 0.
            if (pr.list.size() == 1) {
                STKItem item = pr.list.get(0);
                updateItem(pos, item, true);
            } else {
                for (STKItem item : pr.list) {
                    if (!positionBundle.containsKey(item.code)) {
                        continue;
                    }
                    int position = positionBundle.getInt(item.code);
                    updateItem(position, item, true);
                }
            }

            if (adapter != null) {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    });

    /**
     * Loads texts and config. It then either starts with empty position and status maps and the
     * dateIndex argument, or restores the item, maps, condition text, flags and dateIndex under
     * the keys that onSaveInstanceState writes. Without arguments, the exception is caught before
     * the maps are created. Screen size and the 40dp row height are fixed here for all later
     * layout sums.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 語系檔案的處理
        textProperties = PropertyLoader.loadMessageProperties(activity);
        // 設定檔的處理
        configProperties = PropertyLoader.loadConfigProperties(activity);

        if (savedInstanceState == null) {
            try {
                Bundle argument = getArguments();
                dateIndex = argument.getInt("dateIndex",0);

                positionBundle = new Bundle();
                statusBundle = new Bundle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            smartItem = savedInstanceState.getParcelable("SaveItem");
            positionBundle = savedInstanceState.getBundle("Position");
            statusBundle = savedInstanceState.getBundle("SmartStatus");
            // status text
            conditionBuilder = new StringBuilder().append(savedInstanceState.getString("allCondition"));
            fromOtherPage = savedInstanceState.getBoolean("otherPageClickBool", false);
            onChangeGroup = savedInstanceState.getBoolean("isOnChangeGroup", false);
            dateIndex = savedInstanceState.getInt("dateIndex",0);
        }

        screenWidth = (int) ViewUtil.getScreenWidth(activity);
        screenHeight = (int) ViewUtil.getScreenHeight(activity);
        rowHeight = (int) ViewUtil.dpToPx(activity, 40); // 比照XML
    }

    /**
     * Binds the header counters, column titles, bottom bar and list, and wires the tab, paging and
     * row clicks. It ends by posting message 11 for the first highlight and message 3 for the
     * first load, so both run after every view here is assigned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = LayoutInflater.from(activity).inflate(LayoutIds.main_smart_group_history_layout, container, false);
        topConditionLayout = (RelativeLayout) rootView.findViewById(IdRes.top_conditition_layout);

        if (topConditionLayout != null) {
            topConditionLayout.setFocusable(true);
            topConditionLayout.setFocusableInTouchMode(true);
            topConditionLayout.requestFocus();
        }

        // Runs before the header views are bound; it depends only on smartItem and the face table.
        buildConditionText();

        // none spin layout
        totalLayout = (LinearLayout) rootView.findViewById(IdRes.total_layout);
        deleteLayout = (LinearLayout) rootView.findViewById(IdRes.delete_layout);
        calculateLayout = (LinearLayout) rootView.findViewById(IdRes.calculute_howmany_stock_layout);
        calculateLayout.setBackgroundColor(rowBgColor);
        // 共
        totalText = (TextView) rootView.findViewById(IdRes.txt_total);
        ViewUtil.setFitTextColor(totalText, "共", screenWidth / 7, (int) ViewUtil.dpToPx(activity, 14), titleColor);
        // 檔數
        countText = (TextView) rootView.findViewById(IdRes.count_of_stocks);
        ViewUtil.setFitTextColor(countText, Integer.toString(matchCount), screenWidth / 7, (int) ViewUtil.dpToPx(activity, 14), countColor);
        // 檔
        stocksText = (TextView) rootView.findViewById(IdRes.txt_stocks);
        ViewUtil.setFitTextColor(stocksText, "檔", screenWidth / 7, (int) ViewUtil.dpToPx(activity, 14), titleColor);
        // 汰除
        deleteTotalText = (TextView) rootView.findViewById(IdRes.delete_total);
        ViewUtil.setFitTextColor(deleteTotalText, "汰除", screenWidth / 7, (int) ViewUtil.dpToPx(activity, 14), titleColor);
        // 淘汰檔數
        deleteCountText = (TextView) rootView.findViewById(IdRes.count_of_delete_stocks);
        ViewUtil.setFitTextColor(deleteCountText, Integer.toString(matchCount), screenWidth / 7, (int) ViewUtil.dpToPx(activity, 14), countColor);
        // 淘汰檔
        deleteText = (TextView) rootView.findViewById(IdRes.txt_delete);
        ViewUtil.setFitTextColor(deleteText, "檔", screenWidth / 7, (int) ViewUtil.dpToPx(activity, 14), titleColor);

        // 換頁的線
        focusLine = rootView.findViewById(IdRes.focusline_id);

        // action bar
        FinanceRowLayout titleLayout = (FinanceRowLayout) rootView.findViewById(IdRes.stick_bar_layout);
        titleLayout.setIsTitle(true);
        titleNameText = (TextView) rootView.findViewById(IdRes.title_column_name);
        titleNameText.setBackgroundColor(0xff000000);
        titleNameText.setPadding(rowHeight * 3 / 10, 0, 0, 0);
        ViewUtil.setFitText(titleNameText, textProperties.getProperty("SMART_CONTENT_TITLE_PRODUCT", "商品"), screenWidth * 3 / 10, ViewUtil.dpToPx(activity, 12));


        titleNowPriceText = (TextView) rootView.findViewById(IdRes.title_column_nowprice);
        titleNowPriceText.setBackgroundColor(0xff000000);
        ViewUtil.setFitText(titleNowPriceText, textProperties.getProperty("SMART_CONTENT_TITLE_NOWPRICE", "現價"), screenWidth / 4, ViewUtil.dpToPx(activity, 12));

        titleOtherPriceText = (TextView) rootView.findViewById(IdRes.title_column_other_price);
        titleOtherPriceText.setBackgroundColor(0xff000000);
        // The other-price title shows the face's first title only while that column is toggled on;
        // otherwise, or without a FaceInfo, it shows the localized range title.
        if (smartItem != null && SmartPrefs.faceInfos != null) {
            FaceInfo faceInfo = SmartPrefs.faceInfos.get(smartItem.faceIds);
            if (faceInfo != null) {

                if (otherPriceShown) {
                    ViewUtil.setFitText(titleOtherPriceText, faceInfo.otherPriceTitles[0], screenWidth / 4, ViewUtil.dpToPx(activity, 12));
                } else {
                    ViewUtil.setFitText(titleOtherPriceText, textProperties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE", "幅度"), screenWidth / 4, ViewUtil.dpToPx(activity, 12));
                }
            } else {
                ViewUtil.setFitText(titleOtherPriceText, textProperties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE", "幅度"), screenWidth / 4, ViewUtil.dpToPx(activity, 12));
            }
        } else {

            ViewUtil.setFitText(titleOtherPriceText, textProperties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE", "幅度"), screenWidth / 4, ViewUtil.dpToPx(activity, 12));
        }


        otherPriceLayout = (RelativeLayout) rootView.findViewById(IdRes.other_price_layout);
        otherPriceBtn = (ImageView) rootView.findViewById(IdRes.have_other_price_btn);

        RelativeLayout.LayoutParams otherPricePms = (RelativeLayout.LayoutParams) otherPriceBtn.getLayoutParams();
        otherPricePms.height = (int) ViewUtil.dpToPx(activity, 8);
        otherPricePms.width = (int) ViewUtil.dpToPx(activity, 8);

        otherPriceBtn.setLayoutParams(otherPricePms);

        // Must run after otherPriceBtn and titleOtherPriceText are bound, since it styles both.
        updateOtherPriceVisibility();

        // Toggling works only after updateOtherPriceVisibility found a non-empty title. It swaps
        // the header text and posts message 7, so every row swaps columns.
        otherPriceLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (otherPriceEnabled && SmartPrefs.faceInfos != null) {
                    String faceId = smartItem.faceIds;
                    FaceInfo faceInfo = SmartPrefs.faceInfos.get(faceId);
                    if (faceInfo != null) {
                        otherPriceShown = !otherPriceShown;
                        if (otherPriceShown) {
                            ViewUtil.setFitText(titleOtherPriceText, faceInfo.otherPriceTitles[0], screenWidth / 4, ViewUtil.dpToPx(activity, 12));
                        } else {
                            ViewUtil.setFitText(titleOtherPriceText, textProperties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE", "幅度"), screenWidth / 4, ViewUtil.dpToPx(activity, 12));
                        }

                        uiHandler.sendEmptyMessage(7);
                    }
                }
            }
        });

        titleSelfChooseText = (TextView) rootView.findViewById(IdRes.title_column_selfchoose);
        titleSelfChooseText.setBackgroundColor(0xff000000);
        ViewUtil.setFitText(titleSelfChooseText, textProperties.getProperty("SMART_CONTENT_TITLE_SELFCHOOSE", "自選"), screenWidth / 5, ViewUtil.dpToPx(activity, 12));

        // action bottom
        bottomLayout = (PercentRelativeLayout) rootView.findViewById(IdRes.smart_content_bottom_layout);
        bottomLayout.setBackgroundColor(rowBgColor);
        RelativeLayout.LayoutParams tempPms;
        tempPms = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        // The bar is 8% of the screen height in whole pixels, e.g. 1920px gives 153px; the params
        // object is changed in place.
        tempPms.height = screenHeight * 8 / 100;

        deleteLayout.setEnabled(false); // 預設禁用

        /*點選click*/
        deleteLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switching to the deleted list restarts at page 0 and posts the refresh before
                // the highlight; clicking the tab already shown does nothing.
                if (!deleteSelected) {
                    deleteSelected = true;
                    currentPage = 0;
                    postPageRefresh(deleteSelected);
                    Message msg = new Message();
                    msg.what = 11;
                    msg.obj = deleteSelected;
                    uiHandler.sendMessage(msg);
                }
            }
        });
        totalLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returns to the matched list at page 0; ignored when that list is already shown.
                if (deleteSelected) {
                    deleteSelected = false;
                    currentPage = 0;
                    postPageRefresh(deleteSelected);
                    Message msg = new Message();
                    msg.what = 11;
                    msg.obj = deleteSelected;
                    uiHandler.sendMessage(msg);
                }
            }
        });
        // The paging buttons only post messages; handler cases 1 and 2 check the bounds again,
        // besides updatePageButtons disabling them.
        nextPageBtn = (Button) rootView.findViewById(IdRes.next_content_page);
        nextPageBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                uiHandler.sendEmptyMessage(1);
            }
        });
        prePageBtn = (Button) rootView.findViewById(IdRes.pre_content_page);
        prePageBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                uiHandler.sendEmptyMessage(2);
            }
        });
        pageCountText = (TextView) rootView.findViewById(IdRes.now_page_count_txt);
        pageCountText.setBackgroundColor(0xff000000);
        ViewUtil.setFitText(pageCountText, currentPage + "/" + totalPage, screenWidth / 5, ViewUtil.dpToPx(activity, 12));
        // Opens a list of pages "1" to totalPage; choosing item i loads zero-based page i, so
        // picking "3" loads page 2. The dialog also receives currentPage as its last argument.
        pageCountText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String[] temp = new String[totalPage];
                // 頁碼選單
                for (int i = 0; i < totalPage; i++) {
                    int tmp = i + 1;
                    temp[i] = String.valueOf(tmp);
                }

                Bundle b = new Bundle();
                b.putString("title", textProperties.getProperty("PAGE_DOALOG_TITLE", ""));
                b.putString("back", textProperties.getProperty("CLOSE", ""));
                b.putStringArray("menu", temp);

                pageDialog = DialogHelper.createListDialog(activity, b, new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        pageDialog.dismiss();
                        currentPage = arg2;
                        // Cleared as in cases 1 and 2, so the new page rebuilds the code-to-row
                        // map.
                        positionBundle.clear();// 重新產生position
                        if (focusLine != null) {
                            focusLine.setFocusable(true);
                            focusLine.setFocusableInTouchMode(true);
                            focusLine.requestFocus();
                        }
                        postPageRefresh(deleteSelected);
                    }
                }, currentPage);

                pageDialog.show();
            }
        });

        // content
        scrollView = (StickyScrollView) rootView.findViewById(IdRes.smart_content_scrollview);
        detailList = (ListView) rootView.findViewById(IdRes.smart_detail_listview);
        // 设定List内容的栏位
        adapter = new SmartListAdapter();

        detailList.setAdapter(adapter);
        // Opens the stock detail through the host, passing the whole item list and the tapped
        // index.
        detailList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // 为StockDetail指定呼叫的Function
                Bundle bundle1 = new Bundle();
                bundle1.putString("FunctionType", "EventManager");
                bundle1.putString("FunctionEvent", "StockDetail");

                Bundle bundle2 = new Bundle();
                bundle2.putParcelableArrayList("ItemSet", items);
                bundle2.putInt("ItemPosition", arg2);
                // 设定Config
                bundle1.putBundle("Config", bundle2);
                // 执行切换
                host.doFunctionEvent(bundle1);

            }
        });

        // deleteSelected is false on a fresh view, so this gives the matched tab its highlight
        // before the first load.
        Message msg = new Message();
        msg.what = 11;
        msg.obj = deleteSelected;
        uiHandler.sendMessage(msg);

        postPageRefresh(deleteSelected);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // the page's quotes are asked again, whose answer registers and subscribes the push as at first
        subscribeStocks();
    }

    @Override
    public void onPause() {
        // Unregisters pushListener and cancels "P", so pushes stop reaching the rows while paused;
        // onResume starts both again through a new quote query.
        super.onPause();
        // 反註冊推播回調
        if (PushManager.getInstance().isRegistered(pushListener)) {
            PushManager.getInstance().unregister(pushListener);
        }
        // 取消訂閱行情
        stopPushQuery();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the keys that onCreate reads back; conditionBuilder is saved only when it exists.
        super.onSaveInstanceState(outState);
        outState.putParcelable("SaveItem", smartItem);
        outState.putBundle("Position", positionBundle);
        outState.putBundle("SmartStatus", statusBundle);
        if (conditionBuilder != null) {
            outState.putString("allCondition", conditionBuilder.toString());
        }
        outState.putBoolean("otherPageClickBool", fromOtherPage);
        outState.putBoolean("isOnChangeGroup", onChangeGroup);
        outState.putInt("dateIndex",dateIndex);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 is handled. The extras give a new smart item, the other-page flag
        // when that key is present, and the group-change flag. The other-price title is reset as
        // in onCreateView, and the page is reloaded in the list now shown.
        if (requestCode == 10) {
            Bundle bundle = data.getExtras();
            smartItem = bundle.getParcelable("SmartItem");

            if (bundle.containsKey("SMART_OTHER_PAGE_ENTER")) {
                fromOtherPage = bundle.getBoolean("SMART_OTHER_PAGE_ENTER", false);

            }

            // 是否換組
            onChangeGroup = bundle.getBoolean("isOnChangeGroup", false);

            // 如果有幅度文字選擇要顯示
            if (smartItem != null && SmartPrefs.faceInfos != null) {
                FaceInfo faceInfo = SmartPrefs.faceInfos.get(smartItem.faceIds);
                if (faceInfo != null) {
                    if (otherPriceShown) {
                        ViewUtil.setFitText(titleOtherPriceText, faceInfo.otherPriceTitles[0], screenWidth / 4, ViewUtil.dpToPx(activity, 12));
                    } else {
                        ViewUtil.setFitText(titleOtherPriceText, textProperties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE", "幅度"), screenWidth / 4, ViewUtil.dpToPx(activity, 12));
                    }
                } else {
                    ViewUtil.setFitText(titleOtherPriceText, textProperties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE", "幅度"), screenWidth / 4, ViewUtil.dpToPx(activity,
                            12));
                }
            } else {

                ViewUtil.setFitText(titleOtherPriceText, textProperties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE", "幅度"), screenWidth / 4, ViewUtil.dpToPx(activity, 12));
            }

            postPageRefresh(deleteSelected);

        }
    }

    /**
     * Views of one list row, cached in the row's tag. getView tags each view with its row
     * position, so updateItem can tell whether a view still shows that row.
     */
    private class ViewHolder {
        public DratetoTextView nameText;
        public TextView subText1;
        public TextView subText2;
        public ImageView statusIcon;
        public DratetoTextView nowPriceText;
        public UpDownImage upDownIcon;
        public DratetoTextView rangeText;
        public TextView otherPriceText;
        public ImageView selfChooseIcon; // 加自選
        public View dealLight;
        public View updnLight;
    }

    /**
     * Adapter over its own copy of the rows, set through setItems; prices, statusBundle and
     * otherPriceShown are read from the fragment at bind time.
     */
    private class SmartListAdapter extends BaseAdapter {

        float name_font = ViewUtil.dpToPx(activity, 16);
        int selfChooseTextSize = (int) ViewUtil.dpToPx(activity, 25);
        /**
         * test is the pixel size given to the other-price text.
         */
        int test = (int) ViewUtil.dpToPx(activity, 16);

        ArrayList<STKItem> items;

        /**
         * Copies the list, not the STKItem objects, so clearing or replacing entries in the
         * fragment's items does not reach the adapter until setItems runs again.
         */
        public void setItems(ArrayList<STKItem> s) {
            items = new ArrayList<STKItem>(s);
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int arg0) {
            if (items == null || arg0 < 0 || arg0 >= items.size()) {
                return null;
            }

            return items.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @SuppressLint("RtlHardcoded")
        @Override
        public View getView(final int position, View v, ViewGroup arg2) {
            View view;
            ViewHolder holder;

            if (v == null) {
                holder = new ViewHolder();
                view = activity.getLayoutInflater().inflate(LayoutIds.smart_content_adapter_layout, arg2, false);
                // Set only when the row is inflated, so a recycled row keeps the description of
                // the position it was first made for.
                view.setContentDescription("smartposition" + position);
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));

                holder.nameText = (DratetoTextView) view.findViewById(IdRes.text_name);
                holder.nameText.setStkItemKeyWithType("NAME", "Portfolio");
                holder.nameText.setGravity(Gravity.LEFT);
                holder.nameText.setTextSize(name_font);
                ViewGroup.MarginLayoutParams namePms = (ViewGroup.MarginLayoutParams) holder.nameText.getLayoutParams();
                namePms.leftMargin = rowHeight / 4;
                holder.nameText.setLayoutParams(namePms);

                holder.subText1 = (TextView) view.findViewById(IdRes.text_name_sub_1);
                holder.subText2 = (TextView) view.findViewById(IdRes.text_name_sub_2);
                holder.nowPriceText = (DratetoTextView) view.findViewById(IdRes.adapter_nowprice_textview);
                holder.nowPriceText.setGravity(Gravity.RIGHT);
                holder.nowPriceText.setTextSize(name_font);

                holder.upDownIcon = (UpDownImage) view.findViewById(IdRes.smart_range_status_icon);
                holder.rangeText = (DratetoTextView) view.findViewById(IdRes.adapter_range_textview);
                holder.rangeText.setGravity(Gravity.RIGHT);
                holder.rangeText.setTextSize(name_font);

                holder.otherPriceText = (TextView) view.findViewById(IdRes.adapter_otherprice_textview);
                holder.otherPriceText.setGravity(Gravity.CENTER);

                holder.selfChooseIcon = (ImageView) view.findViewById(IdRes.adapter_selfchoose_textview);

                RelativeLayout.LayoutParams tempPms = (RelativeLayout.LayoutParams) holder.selfChooseIcon.getLayoutParams();
                tempPms.height = tempPms.width = selfChooseTextSize;

                holder.selfChooseIcon.setLayoutParams(tempPms);

                holder.statusIcon = (ImageView) view.findViewById(IdRes.product_status_img);

                RelativeLayout.LayoutParams statusPms = (RelativeLayout.LayoutParams) holder.statusIcon.getLayoutParams();
                statusPms.height = rowHeight / 2;
                statusPms.width = rowHeight / 2;

                holder.statusIcon.setLayoutParams(statusPms);

                RelativeLayout.LayoutParams rangePms = (RelativeLayout.LayoutParams) holder.upDownIcon.getLayoutParams();
                rangePms.height = rowHeight * 5 / 12;
                rangePms.width = rowHeight * 5 / 12;

                holder.upDownIcon.setLayoutParams(rangePms);

                // 閃爍
                holder.dealLight = view.findViewById(IdRes.light_deal);
                holder.updnLight = view.findViewById(IdRes.light_updn);

                view.setTag(holder);
            } else {
                view = v;
                holder = (ViewHolder) view.getTag();
            }

            STKItem item = (STKItem) getItem(position);

            if (item == null) {
                return view;
            }

            // Alternates the background between rowBgColor and a second colour by row position.
            if (position % 2 == 0) {
                view.setBackgroundColor(rowBgColor);
            } else {
                view.setBackgroundColor(0xff171b1e);
            }

            // otherPriceShown swaps the range text and icon for the other-price text on every row.
            if (otherPriceShown) {
                holder.rangeText.setVisibility(View.GONE);
                holder.upDownIcon.setVisibility(View.GONE);
                holder.otherPriceText.setVisibility(View.VISIBLE);
            } else {
                holder.rangeText.setVisibility(View.VISIBLE);
                holder.upDownIcon.setVisibility(View.VISIBLE);
                holder.otherPriceText.setVisibility(View.GONE);
            }

            if (items != null && position < items.size()) {
                if (item != null) {

                    // 商品名稱
                    if (item != null && item.code != null && item.code.contains(".US")) {
                        holder.nameText.setStkItemKey("CODE");
                    } else {
                        holder.nameText.setStkItemKeyWithType("NAME", "Portfolio");
                    }
                    holder.nameText.setSTKItem(item);
                    holder.nameText.invalidate();

                    // update item data
                    holder.nowPriceText.setStkItemKey("DEAL");
                    holder.nowPriceText.setSTKItem(item);
                    holder.nowPriceText.invalidate();

                    // update item data
                    holder.rangeText.setStkItemKey("RANGE");
                    holder.rangeText.setSTKItem(item);
                    holder.rangeText.invalidate();
                    // equal,up,down
                    if (item.deal == null) {
                        if (otherPriceShown) {
                            holder.upDownIcon.setVisibility(View.GONE);
                        } else {
                            holder.upDownIcon.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        if (otherPriceShown) {
                            holder.upDownIcon.setVisibility(View.GONE);
                        } else {
                            holder.upDownIcon.setVisibility(View.VISIBLE);
                        }
                        // compareStrings(yClose, deal) is 1 when the deal is higher, so "10" and
                        // "10.5" give UP, and -1 when it is lower. A deal of "--", "0" or "-"
                        // parses to 0, compares as 0 and reaches the hide branch.
                        if (compareStrings(item.yClose, item.deal) == 1) {
                            holder.upDownIcon.setUpDownType(UpDownImage.UpDownType.UP);
                        } else if (compareStrings(item.yClose, item.deal) == -1) {
                            holder.upDownIcon.setUpDownType(UpDownImage.UpDownType.DOWN);
                        } else if (item.deal.equals("--") || item.deal.equals("0") || item.deal.equals("-")) {
                            if (!otherPriceShown) {
                                holder.upDownIcon.setVisibility(View.INVISIBLE);

                            }
                        } else {
                            holder.upDownIcon.setUpDownType(UpDownImage.UpDownType.BALANCE);
                        }

                        holder.upDownIcon.invalidate();
                    }

                    // 幅度
                    if (prices != null && prices.size()>0 && prices.get(position)!=null) {
                        ViewUtil.setFitTextColor(holder.otherPriceText, String.valueOf(prices.get(position)[0]), screenWidth / 5, test, Color.WHITE);
                    }
                    // Status 'A' shows the status icon; any other or missing status hides it.
                    if (statusBundle != null) {

                        if (items != null && items.size() > 0) {
                            if (statusBundle.getChar(item.code) == 'A') {
                                holder.statusIcon.setVisibility(View.VISIBLE);
                            } else {
                                holder.statusIcon.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            holder.statusIcon.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }

            // The listener is set again on each bind, so it captures this row's position.
            holder.selfChooseIcon.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (items != null && position < items.size()) {
                        if (items.get(position) != null) {
                            ActivityNavigator.addSelfChoose(activity, host, config, items.get(position), true);
                        }
                    }
                }
            });

            holder.dealLight.setVisibility(View.INVISIBLE);
            holder.updnLight.setVisibility(View.INVISIBLE);

            // A changed DEAL key flashes both the deal and the up/down lights once; removing DEAL
            // and RANGE stops the same change from flashing again on the next bind.
            boolean isDealLight = items.get(position).changedKeys != null && items
                    .get(position).changedKeys.containsKey("DEAL");

            // 漲跌閃爍隨成交一起
            boolean isUpDnLight = isDealLight;

            if (isDealLight) {
                items.get(position).changedKeys.remove("DEAL");
                items.get(position).changedKeys.remove("RANGE");
            }

            if (isDealLight) {
                FunctionUtil.startAnimation(getContext(), holder.dealLight, AnimationResources.push_fade_in_out);
            }

            if (isUpDnLight) {
                FunctionUtil.startAnimation(getContext(), holder.updnLight, AnimationResources.push_fade_in_out);
            }

            // updateItem compares these tags with the row position it is writing.
            holder.nameText.setTag(Integer.valueOf(position));
            holder.subText1.setTag(Integer.valueOf(position));
            holder.subText2.setTag(Integer.valueOf(position));
            holder.nowPriceText.setTag(Integer.valueOf(position));
            holder.rangeText.setTag(Integer.valueOf(position));
            holder.otherPriceText.setTag(Integer.valueOf(position));
            holder.dealLight.setTag(Integer.valueOf(position));
            holder.updnLight.setTag(Integer.valueOf(position));

            return view;
        }

    }

    /**
     * Posts message 3 with the current group-change flag and list choice; every page load goes
     * through here, so loads run in the order they were posted.
     */
    private void postPageRefresh(Boolean isD) {
        Message msg = new Message();
        msg.what = 3;
        Bundle b = new Bundle();
        b.putBoolean("isChangeGroup", onChangeGroup);
        b.putBoolean("isD", isD);
        msg.setData(b);
        uiHandler.sendMessage(msg);
    }

    /**
     * Acts only for screens opened from another page. A FaceInfo with a non-empty first
     * other-price title enables the toggle and shows its button; an empty title disables and hides
     * them. Without a FaceInfo, the flag and views are left as they were.
     */
    private void updateOtherPriceVisibility() {
        // 如果有幅度文字選擇要顯示
        if (fromOtherPage && SmartPrefs.faceInfos != null) {
            FaceInfo faceInfo = SmartPrefs.faceInfos.get(smartItem.faceIds);
            if (faceInfo != null) {
                if (!faceInfo.otherPriceTitles[0].equals("")) {
                    otherPriceEnabled = true;
                    titleOtherPriceText.setBackgroundColor(0xff1a2125);
                    otherPriceBtn.setVisibility(View.VISIBLE);
                } else {
                    otherPriceEnabled = false;
                    titleOtherPriceText.setBackgroundColor(0xFF000000);
                    otherPriceBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Cancels requests under "P" through the publisher; called from onPause.
     */
    private void stopPushQuery() {
        PublishTelegram.getInstance().cancel("P");
    }

    /**
     * Receives a match or page answer's date labels in reversed order, each cut to characters 4–5
     * and 6–7 joined by a slash when long enough.
     */
    public interface ListDataCallback {
        void onListReady(ArrayList<String> dateItem);
    }

    /**
     * Must be set before an answer arrives for that answer's labels to be delivered.
     */
    public void setDataListener(ListDataCallback dataListener) {
        this.dataListener = dataListener;
    }


    /**
     * Parses both strings as doubles and compares them with compareDoubles. A null string leaves
     * both sides at 0, and an unparsable one counts as 0 after the error is printed. Example:
     * ("10", "9") gives -1, and ("10", "--") gives 0.
     */
    public int compareStrings(String str1, String str2) {
        double value1 = 0;
        double value2 = 0;
        // 比較空值
        if (str1 != null && str2 != null) {
            try {
                value1 = Double.parseDouble(str1);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                value2 = Double.parseDouble(str2);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return compareDoubles(value1, value2);
        } else {
            return compareDoubles(value1, value2);
        }
    }

    // -1 0 1
    public int compareDoubles(double value1, double value2) {
        // 漲跌無變動
        if (value2 == 0) {
            // A zero second value gives 0, so a missing or zero deal shows no direction.
            return 0;
        }
        // 大于
        if (value1 > value2) {
            // 跌
            return -1;
            // 小于
        } else if (value1 < value2) {
            // 漲
            return 1;
        }
        // 等于
        return 0;
    }
}
