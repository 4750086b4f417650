/*
 * Shows a paged, sortable table of risk-hedging results for one held stock, together with that
 * stock's latest quote. onCreate takes the query parameters and a first page of rows from the
 * fragment's arguments, and onCreateView asks for the stock's quote, puts a header row at index 0
 * of rows, sizes the columns and binds ResultAdapter. Replies arrive in onResponse, which
 * dismisses the progress dialog and passes the view work to messageHandler: hedge pages are parsed
 * into rows and re-measured, and quote replies update the title and price. Tapping a header cell
 * re-sorts rows through ColumnComparator, and the right action-bar button asks for the previous,
 * next or same page. rows, sortColumn, sortOrder and currentPage are shared by the adapter, the
 * comparator and these handlers.
 */
package com.drateto.function;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.finance.sqlite.util.CryptoUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.widget.dialog.DialogHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class RiskHedgingFragment2 extends BaseFragment implements TelegramCallback {
    private String queryParam, accountParam, branchParam, holdingParam, strategyType;               //送出的查詢條件
    /**
     * totalRecords starts as the "hedgCount" argument and is replaced by each parsed reply;
     * pageCount is derived from it only in requestFirstPage, so a later page reply leaves
     * pageCount unchanged.
     */
    private int totalRecords, pageCount;
    /**
     * While the table is shown, index 0 holds the header (the configured column names) and every
     * later entry is one data row whose field 0 is not displayed, so data field i+1 lines up with
     * header column i. Code that sorts or measures rows must skip or remove index 0 first.
     */
    public Vector<String[]> rows = new Vector<String[]>();
    private ResultAdapter resultAdapter = new ResultAdapter();
    /**
     * Pixel width of each header column, rebuilt by computeColumnWidths; data field i is drawn
     * with width columnWidths[i-1].
     */
    private int columnWidths[];

    private View rootView;
    private STKItem stockItem;
    private String stockName = "";
    /**
     * Multiplier applied to the 18sp base text size; set in requestFirstPage before any width is
     * measured.
     */
    private float textScale;
    /**
     * Divides the screen height in inches to give textScale.
     */
    private float densityDivisor = 3;

    private int sortColumn = -1;           //當前選取的要排序的欄位(-1代表沒選取欄位)
    private int sortOrder = 0;             //0:未排序 1:升冪 2:降冪
    private int currentPage = 1;           //目前顯示的頁數

    /**
     * Compares two data rows on the field behind the selected header column, which is field
     * sortColumn+1. Fields 1, 4 and 9 are compared as strings, field 11 is parsed as a number
     * after dropping its last two characters, and any other field is parsed as a number, so a
     * non-numeric value there throws NumberFormatException. With sortOrder 0 every pair compares
     * equal and the sort keeps the current order. Header rows must not be passed in.
     */
    public class ColumnComparator implements Comparator<String[]> {
        @Override
        public int compare(String[] item1, String[] item2) {
            if (sortOrder == 1) {
                // String order: comparing "B" with "A" gives 1, so "A" comes first.
                if (sortColumn + 1 == 1 || sortColumn + 1 == 4 || sortColumn + 1 == 9) {
                    if (item1[sortColumn + 1].compareTo(item2[sortColumn + 1]) > 0) {
                        return 1;
                    } else if (item1[sortColumn + 1].compareTo(item2[sortColumn + 1]) < 0) {
                        return -1;
                    }
                } else if (sortColumn + 1 == 11) {
                    // Example: a value made of "2.5" followed by two more characters parses to
                    // 2.5; a value shorter than two characters throws.
                    double itemCol1 = Double.parseDouble(item1[sortColumn + 1].substring(0, item1[sortColumn + 1].length() - 2));
                    double itemCol2 = Double.parseDouble(item2[sortColumn + 1].substring(0, item2[sortColumn + 1].length() - 2));
                    if (itemCol1 > itemCol2) {
                        return 1;
                    } else if (itemCol1 < itemCol2) {
                        return -1;
                    }
                } else {
                    double itemCol1 = Double.parseDouble(item1[sortColumn + 1]);
                    double itemCol2 = Double.parseDouble(item2[sortColumn + 1]);
                    if (itemCol1 > itemCol2) {
                        return 1;
                    } else if (itemCol1 < itemCol2) {
                        return -1;
                    }
                }
            } else if (sortOrder == 2) {
                // The same three cases as above with the results swapped, giving descending order.
                if (sortColumn + 1 == 1 || sortColumn + 1 == 4 || sortColumn + 1 == 9) {
                    if (item1[sortColumn + 1].compareTo(item2[sortColumn + 1]) < 0) {
                        return 1;
                    } else if (item1[sortColumn + 1].compareTo(item2[sortColumn + 1]) > 0) {
                        return -1;
                    }
                } else if (sortColumn + 1 == 11) {
                    double itemCol1 = Double.parseDouble(item1[sortColumn + 1].substring(0, item1[sortColumn + 1].length() - 2));
                    double itemCol2 = Double.parseDouble(item2[sortColumn + 1].substring(0, item2[sortColumn + 1].length() - 2));
                    if (itemCol1 < itemCol2) {
                        return 1;
                    } else if (itemCol1 > itemCol2) {
                        return -1;
                    }
                } else {
                    double itemCol1 = Double.parseDouble(item1[sortColumn + 1]);
                    double itemCol2 = Double.parseDouble(item2[sortColumn + 1]);
                    if (itemCol1 < itemCol2) {
                        return 1;
                    } else if (itemCol1 > itemCol2) {
                        return -1;
                    }
                }
            }

            // Reached for equal values and for any sortOrder other than 1 or 2.
            return 0;
        }
    }

    /**
     * The reply text starts at byte 11 and is split on CRLF: the first line is the total record
     * count and each later line is one row with fields separated by "_". Example:
     * "2\r\na_b_c\r\nd_e_f" gives totalRecords 2 and rows header, [a,b,c], [d,e,f]. An empty first
     * line, or a body with only the count line, sets totalRecords to 0 and leaves rows as they
     * were. A non-numeric first line throws NumberFormatException.
     */
    private void parseResult(byte[] reqWarrantResult) {
        String str = CryptoUtil.readString(reqWarrantResult, 11, reqWarrantResult.length-11);
        String rowAry[] = str.split("\r\n");
        if(rowAry != null && !rowAry[0].equals("") && rowAry.length > 1) {
            totalRecords = Integer.parseInt(rowAry[0]);
            // Clearing also drops the header row that onCreateView put at index 0, so it is put back.
            rows.clear();
            rows.add(configProperties.getProperty("RISK_HEDGING_RESULT_COLUMN_LIST").split(","));
            for (int i = 1; i < rowAry.length; i++) {
                String colAry[] = rowAry[i].split("_");
                rows.add(colAry);
            }
        } else {
            totalRecords = 0;
        }
    }

    /**
     * Serves rows to the result ListView. Each call builds a fresh row layout and ignores
     * convertView; position 0 is drawn as the clickable header and every other position as a data
     * row.
     */
    private class ResultAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            // Nothing reads items through the adapter; getView reads rows directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout ll = new LinearLayout(activity);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            String itemAry[] = rows.get(position);
            // Header cells carry their column index as view id so the click listener can tell
            // which column was tapped.
            if (position == 0) {
                for (int i = 0; i < itemAry.length; i++) {
                    TextView singleText = new TextView(activity);
                    singleText.setSingleLine();
                    singleText.setGravity(Gravity.CENTER);

                    singleText.setId(i);
                    singleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textScale * 18);

                    singleText.setWidth(columnWidths[i]);

                    // The sorted column is blue, with "↓" for ascending (sortOrder 1) and "↑" for
                    // descending (sortOrder 2).
                    if (sortColumn == i) {
                        singleText.setTextColor(Color.BLUE);
                        if (sortOrder == 1) {
                            singleText.setText(itemAry[i] + "↓");
                        } else if (sortOrder == 2) {
                            singleText.setText(itemAry[i] + "↑");
                        }
                    } else {
                        singleText.setTextColor(Color.WHITE);
                        singleText.setText(itemAry[i]);
                    }

                    singleText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping the sorted column again flips between ascending and
                            // descending; tapping another column selects it and starts ascending.
                            if (sortColumn == view.getId()) {
                                if (sortOrder == 1) {
                                    sortOrder = 2;
                                } else if (sortOrder == 2) {
                                    sortOrder = 1;
                                }
                            } else {
                                sortColumn = view.getId();
                                sortOrder = 1;
                            }
                            // The header is taken out before sorting because the comparator would
                            // parse its column names as numbers, and a fresh header is put back at
                            // index 0 afterwards.
                            rows.remove(0);         //去掉table表頭的那行
                            Collections.sort(rows, new ColumnComparator());
                            rows.add(0, configProperties.getProperty("RISK_HEDGING_RESULT_COLUMN_LIST").split(","));
                            resultAdapter.notifyDataSetChanged();
                        }
                    });

                    singleText.setPadding(5, 0, 0, 5);
                    ll.setPadding(0, 5, 0, 0);

                    ll.setBackgroundColor(Color.GRAY);

                    ll.addView(singleText);
                }
            } else {
                // Starts at field 1 because field 0 of a data row is not shown; field i is sized
                // by header column i-1.
                for (int i = 1; i < itemAry.length; i++) {
                    TextView singleText = new TextView(activity);
                    singleText.setSingleLine();
                    singleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textScale * 18);

                    singleText.setText(itemAry[i]);
                    singleText.setWidth(columnWidths[i - 1]);
                    singleText.setPadding(5, 0, 0, 5);

                    switch (i) {
                        case 1:
                            singleText.setTextColor(Color.WHITE);
                            singleText.setGravity(Gravity.CENTER);
                            break;
                        case 2:
                            singleText.setGravity(Gravity.RIGHT);
                            // Fields 2 and 3 are coloured by sign: blue above zero, magenta below
                            // and yellow at zero. A non-numeric value throws.
                            if (Float.parseFloat(itemAry[i]) > 0) {
                                singleText.setTextColor(Color.rgb(100, 100, 255));
                            } else if (Float.parseFloat(itemAry[i]) < 0){
                                singleText.setTextColor(Color.rgb(255, 100, 255));
                            } else {
                                singleText.setTextColor(Color.YELLOW);
                            }
                            break;
                        case 3:
                            singleText.setGravity(Gravity.RIGHT);
                            if (Float.parseFloat(itemAry[i]) > 0) {
                                singleText.setTextColor(Color.rgb(100, 100, 255));
                            } else if (Float.parseFloat(itemAry[i]) < 0){
                                singleText.setTextColor(Color.rgb(255, 100, 255));
                            } else {
                                singleText.setTextColor(Color.YELLOW);
                            }
                            break;
                        case 4:
                            singleText.setGravity(Gravity.CENTER);
                            // Field 4's colour follows the strategy type of the whole query, not
                            // the field's value: red for 1, green for 2, white otherwise.
                            // strategyType must be numeric or parseInt throws.
                            if (Integer.parseInt(strategyType) == 1) {
                                singleText.setTextColor(Color.RED);
                            } else if (Integer.parseInt(strategyType) == 2){
                                singleText.setTextColor(Color.GREEN);
                            } else {
                                singleText.setTextColor(Color.WHITE);
                            }
                            break;
                        case 5:
                            singleText.setTextColor(Color.GREEN);
                            singleText.setGravity(Gravity.CENTER);
                            break;
                        case 6:
                            singleText.setGravity(Gravity.RIGHT);
                            singleText.setTextColor(Color.YELLOW);
                            break;
                        case 7:
                            singleText.setGravity(Gravity.RIGHT);
                            singleText.setTextColor(Color.YELLOW);
                            break;
                        case 8:
                            singleText.setGravity(Gravity.RIGHT);
                            singleText.setTextColor(Color.WHITE);
                            break;
                        case 9:
                            singleText.setGravity(Gravity.CENTER);
                            singleText.setTextColor(Color.WHITE);
                            break;
                        case 10:
                            singleText.setGravity(Gravity.RIGHT);
                            singleText.setTextColor(Color.WHITE);
                            break;
                        case 11:
                            singleText.setGravity(Gravity.CENTER);
                            // Field 11 is magenta when its text contains 內, blue when it contains
                            // 外, and white when it contains neither.
                            if (itemAry[i].contains("內")) {
                                singleText.setTextColor(Color.rgb(255, 100, 255));
                            } else if (itemAry[i].contains("外")) {
                                singleText.setTextColor(Color.rgb(100, 100, 255));
                            } else {
                                singleText.setTextColor(Color.WHITE);
                            }
                            break;
                        case 12:
                            singleText.setGravity(Gravity.RIGHT);
                            singleText.setTextColor(Color.WHITE);
                            break;
                        default:
                            break;
                    }

                    ll.addView(singleText);
                }
            }

            return ll;
        }
    }

    /**
     * Sets the text scale and page count, sizes the columns and sends the stock quote query for
     * queryParam; the reply comes back through onResponse under a function code other than
     * WRNTHEDGE.
     */
    private void requestFirstPage() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // heightPixels / (density * 160) is the screen height in inches. Example: 1920 px at
        // density 3.0 is 4 inches, and dividing by 3 gives textScale 1.33, so cells use about
        // 24sp.
        textScale = ((float) dm.heightPixels / (dm.density * 160)) / densityDivisor;

        int itemsPerPage = Integer.parseInt(configProperties.getProperty("RISK_HEDGING_MAX_PAGE"));
        // Ceiling division; RISK_HEDGING_MAX_PAGE must be a non-zero number. Example: 45 records
        // at 20 per page leave 45 % 20 = 5, so pageCount = 2 + 1 = 3; 40 records give exactly 2; 0
        // records give 0.
        if (totalRecords % itemsPerPage == 0) {
            pageCount = totalRecords / itemsPerPage;
        } else {
            pageCount = totalRecords / itemsPerPage + 1;
        }

        computeColumnWidths();
        String warrantQueryRequest = RequestBuilder.getInstance().getStockQuery(queryParam);
        PublishTelegram.getInstance().send("S", warrantQueryRequest, this);
    }

    /**
     * Each column's width is the widest of its header text plus two spaces and the data fields
     * shown in it, plus the configured extra for that column. The width list must have at least as
     * many entries as the column list, and no data row may have more than one field beyond the
     * header count, or an index goes out of range.
     */
    private void computeColumnWidths() {
        if(columnWidths != null) {
            columnWidths = null;
        }

        String strCol[] = configProperties.getProperty("RISK_HEDGING_RESULT_COLUMN_LIST").split(",");
        columnWidths = new int[strCol.length];

        for (int i = 0; i < strCol.length; i++) {
            TextView tv_column = new TextView(activity);
            tv_column.setTextSize(TypedValue.COMPLEX_UNIT_SP, textScale * 18);
            TextPaint p = tv_column.getPaint();
            columnWidths[i] = (int) p.measureText(strCol[i] + "  ");
        }

        // Starts at 1 to skip the header row at index 0; data field r can widen column r-1.
        for (int i = 1; i < rows.size(); i++) {
            String colArr[] = rows.get(i);
            for (int r = 1; r < colArr.length; r++) {
                TextView tv_column = new TextView(activity);
                tv_column.setTextSize(TypedValue.COMPLEX_UNIT_SP, textScale * 18);
                TextPaint p = tv_column.getPaint();
                if ((int) p.measureText(colArr[r]) > columnWidths[r - 1]) {
                    columnWidths[r - 1] = (int) p.measureText(colArr[r]);
                }
            }
        }

        // Example: a measured 120 px with a configured extra of 30 gives a width of 150.
        String nxtClmWth[] = configProperties.getProperty("RISK_HEDGING_RESULT_COLUMN_WIDTH").split(",");
        for (int i = 0; i < columnWidths.length; i++) {
            columnWidths[i] += Integer.parseInt(nxtClmWth[i]);
        }
    }

    @Override
    public void onPublishTimeout() {
        // The progress dialog is dismissed before the timeout alert is shown, so the alert is not
        // hidden behind it.
        if (host.isProgressDialogShowing()) {
            host.dismissProgressDialog();
        }
        DialogHelper.createAlertDialog(activity, configProperties.getProperty("ERROR_PUBLISH_TIMEOUT")).show();
    }

    /**
     * Routes each reply. Hedge pages (function code WRNTHEDGE) are parsed into rows here and
     * message 0 redraws them. Any other successful reply is parsed as a stock query and its first
     * item goes out as message 1. A failed reply goes out as message 2 for an alert. Changes to
     * views are left to messageHandler.
     */
    @Override
    public void onResponse(final TelegramResponse response) {
        if (host.isProgressDialogShowing()) {
            host.dismissProgressDialog();
        }

        if (response.isSuccess()) {
            if (response.functionCode.equals("WRNTHEDGE")) {
                parseResult(response.content);
                messageHandler.sendEmptyMessage(0);
            } else {
                // Takes only the first parsed item; an empty item list throws.
                stockItem = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, PropertyLoader.load(response.content)).items.get(0);
                messageHandler.sendMessage(messageHandler.obtainMessage(1, stockItem));
            }
        } else {
            messageHandler.sendMessage(messageHandler.obtainMessage(2, response));
        }
    }

    /**
     * Runs the view work for replies: 0 re-measures columns and redraws the table, 1 shows the
     * quoted stock or its error, and 2 shows the failure message. Unknown codes return false so
     * they count as unhandled.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Widths are re-measured because the new page can hold wider values than the
                    // last.
                    computeColumnWidths();
                    resultAdapter.notifyDataSetChanged();
                    break;
                case 1: {
                    STKItem etfitem = (STKItem) msg.obj;
                    if (etfitem != null) {
                        // A non-empty error on the item is shown instead of the quote and leaves
                        // the name and price unchanged.
                        if (etfitem.error != null && !etfitem.error.equals("")) {
                            DialogHelper.createAlertDialog(activity, etfitem.error).show();
                        } else {
                            stockName = etfitem.name;
                            resultAdapter.notifyDataSetChanged();
                            // rootView is null until onCreateView has run; the stored stockName
                            // and stockItem are used there instead.
                            if (rootView != null) {
                                ((TextView) rootView.findViewById(IdRes.ItemText)).setText("持有:" + stockName + "(" + holdingParam + ")");
                                showQuote((TextView) rootView.findViewById(IdRes.PriceValue));
                            }
                        }
                    }
                    break;
                }
                case 2: {
                    TelegramResponse response = (TelegramResponse)msg.obj;
                    DialogHelper.createAlertDialog(activity, response.message).show();
                    break;
                }
                default:
                    return false;
            }

            return true;
        }
    });

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Reads the query parameters, the first page of rows and the record count from the fragment
     * arguments. "hedgeItem" must hold a List of String arrays, and its entries go into a new
     * Vector with no header row.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        queryParam = config.getString("itemID");
        strategyType = config.getString("type");
        accountParam = config.getString("date");
        branchParam = config.getString("trade_unit");
        holdingParam = config.getString("item_unit");
        rows = new Vector<String[]>((java.util.List<String[]>) config.getSerializable("hedgeItem"));
        totalRecords = config.getInt("hedgCount");
    }

    /**
     * Sends the quote request, sets up the action bar and its paging menu, puts the header row
     * into rows and inflates the table. It can run more than once on the same instance; a rootView
     * left from the last run means rows still holds a header.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run first, since it sets textScale, which every later text size and width
        // measurement uses.
        requestFirstPage();

        View menutab = inflater.inflate(LayoutRes.actionbar_normal, container, false);
        Button Btn_back = (Button) menutab.findViewWithTag("BtnLeft");
        Btn_back.setText(textProperties.getProperty("BACK", ""));
        Btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        Button Btn_func = (Button)menutab.findViewWithTag("BtnRight");
        Btn_func.setText(Html.fromHtml(configProperties.getProperty("RISK_HEDGING_RESULT_RIGHT_BUTTON")));
        Btn_func.setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
        Btn_func.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String appName = "", appMode = "";
                // Builds a display list and a parallel list of action keys in the same order, so
                // the index the dialog reports picks the action. Example with pageCount 3: page 1
                // offers next and reload, page 2 offers previous, next and reload, and page 3
                // offers previous and reload.
                if (currentPage <= pageCount && currentPage != 1) {
                    appName += "上一頁";
                    appMode += "previous";
                }
                if (currentPage >= 1 && currentPage != pageCount) {
                    if (appName.equals("")) {
                        appName += "下一頁";
                        appMode += "next";
                    } else {
                        appName += ",下一頁";
                        appMode += ",next";
                    }
                }
                if (appName.equals("")) {
                    appName += "重新整理";
                    appMode += "reload";
                } else {
                    appName += ",重新整理";
                    appMode += ",reload";
                }
                final String itemAry[] = appMode.split(",");
                showOptionDialog(activity, appName.split(","), "功能選項", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // currentPage is changed before the request is sent; reload sends the same
                        // page again.
                        if (itemAry[which].equals("previous")) {
                            currentPage--;
                        } else if (itemAry[which].equals("next")) {
                            currentPage++;
                        } else if (itemAry[which].equals("reload")) {
                            ;
                        }

                        // The request takes a zero-based page index, hence currentPage - 1, and
                        // the reply comes back as a WRNTHEDGE page through onResponse.
                        String reqWrntRslt = RequestBuilder.getInstance().getRiskHedgeQuery(queryParam, strategyType, accountParam,
                            branchParam, holdingParam, textProperties.getProperty("RISK_HEDGING_MAX_PAGE"), String.valueOf(currentPage - 1));
                        host.showProgressDialog();
                        PublishTelegram.getInstance().send("S", reqWrntRslt, RiskHedgingFragment2.this);
                    }
                });
            }
        });

        // On a repeat onCreateView rows still begins with the old header; it is dropped so the
        // sort sees only data rows and exactly one header is put back.
        if (rootView != null) {
            rows.remove(0);
        }
        if (sortColumn >= 0) {
            Collections.sort(rows, new ColumnComparator());
        }
        rows.add(0, configProperties.getProperty("RISK_HEDGING_RESULT_COLUMN_LIST").split(","));
        computeColumnWidths();

        LayoutInflater inflater2 = LayoutInflater.from(activity);
        // rootView is inflated with no parent; the caller attaches the returned view.
        rootView = inflater2.inflate(LayoutRes.fragment_risk_hedging_table, null);

        TextView tv_item = (TextView) rootView.findViewById(IdRes.ItemText);
        tv_item.setText("持有:" + stockName + "(" + holdingParam + ")");
        tv_item.setTextSize(TypedValue.COMPLEX_UNIT_SP, textScale * 18);

        TextView tv_type = (TextView) rootView.findViewById(IdRes.TypeText);
        tv_type.setTextSize(TypedValue.COMPLEX_UNIT_SP, textScale * 18);
        // Strategy type "1" shows the BTN2 text in green and "2" shows the BTN1 text in red; any
        // other type leaves the label as inflated.
        if (strategyType.equals("1")) {
            tv_type.setText(configProperties.getProperty("RISK_HEDGING_STRATEGY_BTN2"));
            tv_type.setTextColor(Color.GREEN);
        } else if (strategyType.equals("2")) {
            tv_type.setText(configProperties.getProperty("RISK_HEDGING_STRATEGY_BTN1"));
            tv_type.setTextColor(Color.RED);
        }

        TextView tv_price = (TextView) rootView.findViewById(IdRes.PriceText);
        tv_price.setTextSize(TypedValue.COMPLEX_UNIT_SP, textScale * 18);
        tv_price.setText(Html.fromHtml(configProperties.getProperty("RISK_HEDGING_RESULT_PRICE_TEXT")));

        TextView tv_priceval = (TextView) rootView.findViewById(IdRes.PriceValue);
        tv_priceval.setTextSize(TypedValue.COMPLEX_UNIT_SP, textScale * 18);
        // The text and background colours follow upDnFlag. "+" and "-" use red or green text on
        // white, "*" and "/" use white text on red or green, and "=" or any other flag is black on
        // white.
        // The held stock's quote is asked for above and arrives after the view is built; message 1
        // shows it then.
        if (stockItem != null) {
            showQuote(tv_priceval);
        }

        ListView lv_result = (ListView) rootView.findViewById(IdRes.dataList);
        lv_result.setDivider(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        lv_result.setAdapter(resultAdapter);

        return rootView;
    }

    /** Shows the held stock's price, coloured by its up/down flag. */
    private void showQuote(TextView tv_priceval) {
        // stockItem and its upDnFlag must be non-null, since equals is called on the flag.
        tv_priceval.setText(stockItem.deal);
        if (stockItem.upDnFlag.equals("+")) {
            tv_priceval.setBackgroundColor(Color.WHITE);
            tv_priceval.setTextColor(Color.RED);
        } else if (stockItem.upDnFlag.equals("-")) {
            tv_priceval.setBackgroundColor(Color.WHITE);
            tv_priceval.setTextColor(Color.GREEN);
        } else if (stockItem.upDnFlag.equals("*")) {
            tv_priceval.setBackgroundColor(Color.RED);
            tv_priceval.setTextColor(Color.WHITE);
        } else if (stockItem.upDnFlag.equals("/")) {
            tv_priceval.setBackgroundColor(Color.GREEN);
            tv_priceval.setTextColor(Color.WHITE);
        } else if (stockItem.upDnFlag.equals("=")) {
            tv_priceval.setBackgroundColor(Color.WHITE);
            tv_priceval.setTextColor(Color.BLACK);
        } else {
            tv_priceval.setBackgroundColor(Color.WHITE);
            tv_priceval.setTextColor(Color.BLACK);
        }
    }

    /**
     * Shows a list dialog whose listener receives the tapped item's index. The title may be null,
     * and the BACK button only closes the dialog.
     */
    public void showOptionDialog(Activity activity, String[] items, String title, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(items, listener);

        if (title != null) {
            builder.setTitle(title);
        }

        String backString = configProperties.getProperty("BACK");
        builder.setNegativeButton(backString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }
}
