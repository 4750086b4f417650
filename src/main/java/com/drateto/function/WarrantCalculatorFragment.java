/*
 * Runs a warrant calculator screen: the user searches a warrant by code or name, edits the pricing
 * inputs the lookup returns, picks a valuation day no later than the warrant's expiry, and submits
 * a calculation request. Both requests go out through the shared PublishTelegram instance with
 * this fragment as callback. onResponse hands each reply to responseHandler. The requestType field
 * decides how the underscore-separated reply is parsed: a lookup fills the form, and a calculation
 * result is packed into a Bundle and sent on as an event. A completed lookup sets the state that
 * the date picker and submit button check first: hasQueried, expiryDate and productCode.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.function.util.FunctionUtil;
import com.drateto.function.util.InputRuleUtil;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.skin.theme.color.ThemeColors;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Implementing TelegramCallback lets this fragment be passed directly to sendRequest; replies come
 * back through onResponse and onTimeout.
 */
public class WarrantCalculatorFragment extends BaseFragment implements TelegramCallback {
    /**
     * Singleton obtained in onCreate; builds the lookup key and the calculation command strings.
     */
    private RequestBuilder model;
    /**
     * Singleton obtained in onCreate; sends each command, always with the "S" type and this
     * fragment as callback.
     */
    private PublishTelegram telegram;

    /**
     * 分割電文回傳資料之字串陣列
     */
    private String[] resultParts;

    /**
     * 權證試算器搜尋說明文字
     */
    private TextView searchTitleText;

    /**
     * 權證試算器搜尋輸入框
     */
    private DratetoEditText searchEdit;

    /**
     * 權證試算器搜尋按鈕
     */
    private ImageView searchButton;

    /**
     * 輸入項目1說明文字
     */
    private TextView inputTitle1;

    /**
     * 輸入項目2說明文字
     */
    private TextView inputTitle2;

    /**
     * 輸入項目3說明文字
     */
    private TextView inputTitle3;

    /**
     * 輸入項目4說明文字
     */
    private TextView inputTitle4;

    /**
     * 輸入項目5說明文字
     */
    private TextView inputTitle5;

    /**
     * 輸入項目6說明文字
     */
    private TextView inputTitle6;

    /**
     * 輸入項目7說明文字
     */
    private TextView inputTitle7;

    /**
     * 輸入項目1輸入框
     */
    private DratetoEditText inputEdit1;

    /**
     * 輸入項目2輸入框
     */
    private TextView inputEdit2;

    /**
     * 輸入項目3輸入框
     */
    private TextView inputEdit3;

    /**
     * 輸入項目4輸入框
     */
    private DratetoEditText inputEdit4;

    /**
     * 輸入項目5輸入框
     */
    private DratetoEditText inputEdit5;

    /**
     * 輸入項目6輸入框
     */
    private DratetoEditText inputEdit6;

    /**
     * 輸入項目7輸入框
     */
    private TextView expiryDateText;

    /**
     * 輸入項目5輸入框附註
     */
    private TextView inputTitle5Subhint;

    /**
     * 輸入項目6輸入框附註
     */
    private TextView inputTitle6Subhint;

    /**
     * 輸入項目7輸入框顯示選擇日期按鈕
     */
    private ImageView datePickerButton;

    /**
     * 計算按鈕
     */
    private Button submitButton;

    /**
     * Action bar 佈局
     */
    private View actionBarView;

    /**
     * 顯示標題文字
     */
    private String title;

    /**
     * InputMethodManager
     */
    private InputMethodManager inputMethodManager;

    /**
     * 日期選擇物件
     */
    private DatePickerDialog datePickerDialog = null;

    /**
     * Root of the inflated form, kept so onResume can re-apply the theme to it.
     */
    private View contentView;

    /**
     * year, month and day hold the day shown in the date field, in Calendar form: month is
     * zero-based, so month 2 is shown as "03".
     */
    private int year;
    private int month;
    private int day;
    /**
     * Expiry as "yyyy-MM-dd" text taken from the lookup reply; null until a lookup succeeds, and
     * the date picker refuses to open while it is null.
     */
    private String expiryDate;

    /**
     * 設定錯誤訊息布局
     */
    private LinearLayout errorLayout;

    /**
     * 基本資料欄位項目
     */
    private String[] basicData = new String[8];

    /**
     * 計算結果項目
     */
    private String[] calculateResult = new String[11];

    /**
     * 儲存目前 request 類型
     */
    private int requestType = 0;

    /**
     * 儲存權證試算器資訊
     */
    private String productCode;

    /**
     * 已查詢權證代碼
     */
    private boolean hasQueried;

    /**
     * Handler to handle response telegram
     */
    private Handler responseHandler = new Handler() {

        // Runs on the thread whose Looper the Handler was built with; the reply object arrives in
        // msg.obj from onResponse.
        @Override
        public void handleMessage(Message msg) {

            // Hidden first so the loading indicator closes on every branch below, including the
            // error dialogs.
            host.hideLoading();
            TelegramResponse res = (TelegramResponse)msg.obj;

            // 是否成功收到回應
            if (res.resultCode == 0) {

                // 從電文中取出資料
                if (res.subCode == 0) {

                    // 解析電文內容
                    String result = FunctionUtil.extractResult(res.data);

                    // An empty or missing result means the server found no product, which is
                    // reported with the NO_MATCH_PRODUCT text.
                    if (result == null || result.equals("")) {

                        DialogHelper.createAlert(
                                activity, textProperties.getProperty("NO_MATCH_PRODUCT")).show();
                    } else {
                        // String.split drops trailing empty fields, so a reply whose last values
                        // are empty yields a shorter array and the fixed indexes below would be
                        // out of range.
                        resultParts = result.split("_");

                        // Reads the field rather than msg.what; both hold the type of the latest
                        // request, which was set just before sending.
                        switch (requestType) {
                            case 0:
                                // 無動作
                                break;
                            // Lookup reply layout: 0 code, 1 name, 2 to 7 fill the six boxes in
                            // order, 8 expiry date.
                            case 1:

                                // 依名稱欄位的查詢結果決定代碼與名稱之間以空白或換行分隔
                                String lookupKey = PropertyLoader.lookupValue(resultParts[1]);

                                if (lookupKey == null) {
                                    searchEdit.setText(resultParts[0] + " " + resultParts[1]);
                                } else {
                                    searchEdit.setText(resultParts[0] + "\n" + resultParts[1]);
                                }

                                // Boxes 1, 4, 5 and 6 become editable; boxes 2 and 3 are
                                // display-only values from the server.
                                inputEdit1.setEnabled(true);
                                inputEdit1.setText(resultParts[2]);
                                inputEdit2.setText(resultParts[3]);
                                inputEdit3.setText(resultParts[4]);
                                inputEdit4.setEnabled(true);
                                inputEdit4.setText(resultParts[5]);
                                inputEdit5.setEnabled(true);
                                inputEdit5.setText(resultParts[6]);
                                inputEdit6.setEnabled(true);
                                inputEdit6.setText(resultParts[7]);

                                // Must be "yyyy-MM-dd" with a two-digit month, because
                                // compareDates and daysBetween read it at fixed character
                                // positions.
                                expiryDate = resultParts[8];
                                // The code part alone is kept for the calculation request, since
                                // the search box now also holds the name.
                                productCode = resultParts[0];

                                // Also makes the four boxes focusable in touch mode, which the
                                // explicit setEnabled calls above do not.
                                setInputEnabled(true);
                                break;
                            // Calculation reply: the first ten parts form eight basic-data entries
                            // (parts 0 and 1, and parts 3 and 4, are joined with no separator);
                            // parts 10 to 20 are the eleven results.
                            case 2:
                                basicData[0] = resultParts[0] + resultParts[1];
                                basicData[1] = resultParts[2];
                                basicData[2] = resultParts[3] + resultParts[4];
                                basicData[3] = resultParts[5];
                                basicData[4] = resultParts[6];
                                basicData[5] = resultParts[7];
                                basicData[6] = resultParts[8];
                                basicData[7] = resultParts[9];
                                // Copies exactly calculateResult.length (11) parts starting at
                                // index 10, so the reply needs at least 21 parts or arraycopy
                                // throws ArrayIndexOutOfBoundsException.
                                System.arraycopy(resultParts, 10, calculateResult, 0, calculateResult.length);

                                Bundle bundle = new Bundle();

                                bundle.putStringArray("BasicData", basicData);
                                bundle.putStringArray("CalculateResult", calculateResult);
                                // Passes both arrays on through BaseFragment.sendEvent under this
                                // event name; this fragment does not display them.
                                sendEvent("StockOptonCalculateResult", bundle);
                                break;
                        }
                    }
                } else {

                    // A reply that arrived but carries a non-zero subCode is shown using the
                    // server's own message.
                    DialogHelper.createAlert(activity, res.message).show();
                }
            } else {

                // A non-zero resultCode means the request itself failed; its message is shown as
                // is.
                DialogHelper.createAlert(activity, res.message).show();
            }
        }
    };

    /**
     * Toggles only the four user-editable boxes; focusability in touch mode is switched together
     * with enabled so disabled boxes cannot take focus by touch either.
     */
    private void setInputEnabled(boolean enabled) {

        inputEdit1.setEnabled(enabled);
        inputEdit1.setFocusableInTouchMode(enabled);
        inputEdit4.setEnabled(enabled);
        inputEdit4.setFocusableInTouchMode(enabled);
        inputEdit5.setEnabled(enabled);
        inputEdit5.setFocusableInTouchMode(enabled);
        inputEdit6.setEnabled(enabled);
        inputEdit6.setFocusableInTouchMode(enabled);
    }

    /**
     * Clears all boxes, locks the inputs and shows the current year, month and day as
     * "yyyy-MM-dd". It drops the cached dialog and expiryDate so the next date pick needs a new
     * lookup. It reads the date fields but does not reload today, so loadToday must run before the
     * first call.
     */
    private void resetForm() {

        String showMonth, showDay;

        inputEdit1.setText("");
        inputEdit2.setText("");
        inputEdit3.setText("");
        inputEdit4.setText("");
        inputEdit5.setText("");
        inputEdit6.setText("");
        searchEdit.setText("");

        searchEdit.invalidate();
        inputEdit1.invalidate();
        inputEdit2.invalidate();
        inputEdit3.invalidate();
        inputEdit4.invalidate();
        inputEdit5.invalidate();
        inputEdit6.invalidate();

        setInputEnabled(false);

        // month is zero-based, so +1 before display; one-digit values get a leading zero, e.g.
        // month 0 becomes "01" and day 9 becomes "09".
        if ( (month + 1) < 10 ) {
            showMonth = "0" + String.valueOf( (month + 1) );
        } else {
            showMonth = String.valueOf( (month + 1) );
        }

        if (day < 10) {
            showDay = "0" + String.valueOf(day);
        } else {
            showDay = String.valueOf(day);
        }

        expiryDateText.setText(year + "-" + showMonth + "-" + showDay );

        // Forces the date dialog to be rebuilt later, so it binds to the expiry of the next
        // looked-up product.
        datePickerDialog = null;
        hasQueried = false;
        expiryDate = null;
    }

    /**
     * Defers the work 100 ms through a new Handler on the calling thread; the view then requests
     * focus before the soft keyboard is asked for with SHOW_IMPLICIT.
     */
    private final void showKeyboardDelayed (final View view) {

        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                view.requestFocusFromTouch();
                inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        };

        handler.sendEmptyMessageDelayed(0, 100);
    }

    /**
     * A null view is ignored; otherwise the keyboard attached to that view's window is closed.
     */
    private final void hideKeyboard(View view) {

        if (view != null) {

            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * OnDateSetListener
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        // Called when the dialog's confirm button is pressed; it stores the picked values and then
        // checks them against expiryDate.
        @Override
        public void onDateSet(DatePicker view, int setYear, int monthOfYear, int dayOfMonth) {
            String showMonth, showDay;

            year = setYear;
            month = monthOfYear;
            day = dayOfMonth;

            // Same two-digit padding as resetForm, needed so the built text fits the fixed
            // positions compareDates parses.
            if ( (month + 1) < 10 ) {
                showMonth = "0" + String.valueOf( (month + 1) );
            } else {
                showMonth = String.valueOf( (month + 1) );
            }

            if (day < 10) {
                showDay = "0" + String.valueOf(day);
            } else {
                showDay = String.valueOf(day);
            }

            // compareDates yields 1 only when the picked day is after expiry; then the field shows
            // the expiry itself and a long toast names it.
            if (compareDates( String.valueOf(year) + "-" + showMonth + "-" + showDay, expiryDate) == 1) {

                expiryDateText.setText(expiryDate);
                Toast.makeText(activity, "設定日期超過到期日:" + expiryDate, Toast.LENGTH_LONG).show();
            } else {

                expiryDateText.setText(year + "-" + showMonth + "-" + showDay);
            }
        }
    };

    /**
     * Parses two "yyyy-MM-dd" strings at fixed offsets (year 0 to 4, month 5 to 7, day from 8 to
     * the end) and compares them as midnight instants. A later first date gives 1, equal dates 0,
     * an earlier first date -1, and callers test for 1. Static so the anonymous dialog subclass
     * can call it.
     */
    public static int compareDates(String dateVal1,String dateVal2) {

        int date1Year = Integer.parseInt(dateVal1.substring(0,4)); // yyyy
        int date1Month = Integer.parseInt(dateVal1.substring(5,7)); // MM
        int date1Day = Integer.parseInt(dateVal1.substring(8)); // dd

        int date2Year = Integer.parseInt(dateVal2.substring(0,4));
        int date2Month = Integer.parseInt(dateVal2.substring(5,7));
        int date2Day = Integer.parseInt(dateVal2.substring(8));

        // GregorianCalendar months are zero-based, hence the -1 on the parsed month.
        GregorianCalendar dateVal1Cal = new GregorianCalendar(date1Year, date1Month - 1, date1Day);
        GregorianCalendar dateVal2Cal = new GregorianCalendar(date2Year,date2Month - 1,date2Day);

        return dateVal1Cal.compareTo(dateVal2Cal);
    }

    /**
     * 設定錯誤訊息
     */
    private String errorMessage = null;

    /**
     * Loads the device's current date into year, month and day, with month zero-based as Calendar
     * gives it.
     */
    private void loadToday() {

        // 讀取今日日期
        Calendar cal = Calendar.getInstance(); 
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);
    }


    /**
     * Wires the search box, search button, date button and submit button. All four listeners use
     * the view fields, so this must run after they are looked up in onCreateView.
     */
    private void bindListeners() {

        // Touching the search box starts over: it clears every box and the query state, locks the
        // inputs and resets the date to today.
        searchEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String showMonth, showDay;

                // The keyboard appears only after the delay, so the clearing below happens first.
                showKeyboardDelayed(v);
                searchEdit.setText("");
                inputEdit1.setText("");
                inputEdit2.setText("");
                inputEdit3.setText("");
                inputEdit4.setText("");
                inputEdit5.setText("");
                inputEdit6.setText("");
                inputEdit1.setEnabled(false);
                inputEdit4.setEnabled(false);
                inputEdit5.setEnabled(false);
                inputEdit6.setEnabled(false);
                hasQueried = false;
                // requestType 0 makes a late reply do nothing in responseHandler, and it also lets
                // validateInputs report an empty search box with the search prompt.
                requestType = 0;
                expiryDate = null;
                datePickerDialog = null;
                productCode = null;
                resultParts = null;

                // Reloads today so a previously picked date is not carried over to the next
                // product.
                loadToday();

                if ( (month + 1) < 10 ){

                    showMonth = "0" + String.valueOf( (month + 1) );
                } else {

                    showMonth = String.valueOf( (month + 1) );
                }

                if (day < 10) {

                    showDay = "0" + String.valueOf(day);
                } else {

                    showDay = String.valueOf(day);
                }

                expiryDateText.setText(year + "-" + showMonth + "-" + showDay);
            }
        });

        // Hides the keyboard, then either prompts for input, flags the text as not matching the
        // KEY_IN_RULE7 / INPUT_RULE7 rule, or sends a lookup.
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                hideKeyboard(searchEdit);

                if (searchEdit.getText().toString().trim().equals("")) {

                    DialogHelper.createAlert(
                            activity,
                            "請輸入要查詢的權證代碼或名稱,並按下搜尋按鈕取得權證資訊").show();
                } else if (! InputRuleUtil.matchesRule(
                        searchEdit.getText().toString(),
                        configProperties.getProperty("KEY_IN_RULE7"),
                        configProperties.getProperty("INPUT_RULE7"))) {

                    // The red text and the error row stay until the next edit, which the
                    // TextWatcher in onCreateView clears.
                    searchEdit.setTextColor(ColorUtil.getColor(ThemeColors.errorColor));
                    errorLayout.setVisibility(View.VISIBLE);
                } else {
                    // Hidden again at the top of responseHandler when the reply arrives.
                    host.showLoading();

                    String cmd = model.buildQueryKey(searchEdit.getText().toString());
                    // Set before sending, because onResponse and the handler read requestType to
                    // decide how to parse the reply.
                    requestType = 1;
                    // Marks the query as sent before any reply arrives; submit then relies on
                    // validateInputs to catch boxes still empty.
                    hasQueried = true;
                    telegram.sendRequest("S", cmd, WarrantCalculatorFragment.this);
                }
            }
        });

        /**
         * 日期選擇器
         */
        datePickerButton.setOnClickListener(new View.OnClickListener(){

            // Builds the dialog once per looked-up product, then only refreshes its title and
            // shows it.
            @Override
            public void onClick(View v) {

                // 沒有查詢過權證的話，提示錯誤訊息
                if (datePickerDialog == null) {

                    // Both guards apply only when no dialog exists yet; a dialog built earlier is
                    // shown without rechecking.
                    if (searchEdit.getText().toString().trim().equals("")) {

                        DialogHelper.createAlert(
                                activity,
                                "未選擇試算商品，請先選擇商品。").show();
                        return;
                    }

                    // A non-empty search box is not enough: expiryDate is set only by a successful
                    // lookup reply.
                    if (expiryDate == null) {

                        DialogHelper.createAlert(
                                activity,
                                "未取得輸入商品權證資訊，請點選輸入框旁圖示取得權證資訊。").show();
                        return;
                    }

                    /**
                     * 建立DatePickerDialog物件
                     */
                    datePickerDialog = new DatePickerDialog(activity,dateSetListener, year, month, day) {

                        // Runs while the user scrolls the picker; if the scrolled day is past
                        // expiry, the title shows the expiry instead, so the heading never shows a
                        // day beyond it.
                        @Override
                        public void onDateChanged(DatePicker v, int setYear, int monthOfYear, int dayOfMonth) {
                            String monTemp, dayTemp;

                            // Pads by string length; this gives the same result as the "< 10"
                            // checks used elsewhere.
                            if ( String.valueOf(monthOfYear+1).length() == 1 ) {

                                monTemp  = "0" + String.valueOf(monthOfYear+1);
                            } else {

                                monTemp = String.valueOf(monthOfYear+1);
                            }

                            if ( String.valueOf(dayOfMonth).length() == 1 ) {

                                dayTemp  = "0" + String.valueOf(dayOfMonth);
                            } else {

                                dayTemp = String.valueOf(dayOfMonth);
                            }

                            if ( WarrantCalculatorFragment.compareDates(
                                    setYear + "-" + monTemp + "-" + dayTemp, expiryDate )
                                    == 1 ) {

                                // Splits the stored expiry at the same fixed offsets compareDates
                                // uses.
                                int newYear = Integer.parseInt( expiryDate.substring(0,4) ); // yyyy
                                int newMonth = Integer.parseInt( expiryDate.substring(5,7) ); // MM
                                int newDay = Integer.parseInt( expiryDate.substring(8) ); // dd

                                // updateDialogTitle takes a zero-based month, so the parsed
                                // one-based month is lowered by one.
                                updateDialogTitle(newYear, newMonth - 1, newDay);
                            } else {

                                updateDialogTitle(setYear, monthOfYear, dayOfMonth);
                            }
                        }
                    };

                    /**
                     * 對話視窗按鈕顯示確定文字
                     */
                    datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "設定", datePickerDialog);

                    /**
                     * 對話視窗按鈕顯示取消文字
                     */
                    datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

                        // Cancel only closes the dialog; the date field and stored date stay as
                        // they were.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                }

                // Refreshed on every show because year, month and day may have changed since the
                // dialog was built.
                updateDialogTitle(year, month, day);

                datePickerDialog.show();
            }
        });

        // Submits only after a lookup has been sent and every box passes validateInputs;
        // validateInputs sets errorMessage, which is shown on failure.
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!hasQueried) {

                    DialogHelper.createAlert(
                            activity,
                            "請輸入要查詢的權證代碼或名稱,並按下搜尋按鈕取得權證資訊").show();
                } else if (!validateInputs()) {

                    DialogHelper.createAlert(
                            activity,
                            errorMessage).show();
                } else {
                    String cmd = null;
                    // Days from the chosen day to expiry, e.g. a chosen day nine days before
                    // expiry gives "9", and choosing the expiry itself gives "0".
                    String exeDate = String.valueOf(daysBetween(expiryDate,expiryDateText
                            .getText().toString()));

                    host.showLoading();
                    // Boxes 2 and 3 are not sent; only boxes 1, 4, 5 and 6 go with the code and
                    // day count.
                    cmd = model.buildCalculateRequest(
                            productCode,
                            inputEdit1.getText().toString(),
                            inputEdit4.getText().toString(),
                            inputEdit5.getText().toString(),
                            inputEdit6.getText().toString(),
                            exeDate);

                    // Set before sending so the reply is parsed as a calculation result.
                    requestType = 2;
                    telegram.sendRequest("S", cmd, WarrantCalculatorFragment.this);
                }
            }
        });
    }

    /**
     * Sizes are converted from dp to whole pixels and applied with COMPLEX_UNIT_PX, so setTextSize
     * applies no further scaling; titles and edit boxes use 16 dp, the search box and sub-hints 14
     * dp.
     */
    private void applyTextSizes() {

        int inputTitleSize = (int) ViewUtil.dpToPixels(activity, 16);
        int inputEditSize = (int) ViewUtil.dpToPixels(activity, 16);
        int searchEditSize = (int) ViewUtil.dpToPixels(activity, 14);

        searchTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTitleSize);
        searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, searchEditSize);

        inputTitle1.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTitleSize);
        inputTitle2.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTitleSize);
        inputTitle3.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTitleSize);
        inputTitle4.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTitleSize);
        inputTitle5.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTitleSize);
        inputTitle6.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTitleSize);
        inputTitle7.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTitleSize);

        inputEdit1.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputEditSize);
        inputEdit2.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputEditSize);
        inputEdit3.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputEditSize);
        inputEdit4.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputEditSize);
        inputEdit5.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputEditSize);
        inputEdit6.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputEditSize);
        expiryDateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputEditSize);

        inputTitle5Subhint.setTextSize(TypedValue.COMPLEX_UNIT_PX, searchEditSize);
        inputTitle6Subhint.setTextSize(TypedValue.COMPLEX_UNIT_PX, searchEditSize);
    }

    /**
     * Installs actionBarView as a custom action bar. The IDs looked up here must match the layout
     * chosen in onCreateView by the same buildNumber check. Build 3 gets a menu button that calls
     * host.onMenuClick; any other build gets a back button that pops the navigator.
     */
    private void setupActionBar() {

        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionBarView);

        if (GlobalConfig.buildNumber == 3) {

            TextView titleTextView = (TextView) actionBarView.findViewById(IdRes.text);
            Button left = (Button) actionBarView.findViewById(IdRes.left);

            // The menu button is given a 30 by 30 dp size with a 5 dp left margin by editing its
            // existing layout params in place.
            left.setBackgroundResource(DrawableRes.btn_menu);
            ((ViewGroup.MarginLayoutParams)left.getLayoutParams()).leftMargin = (int) ViewUtil.dpToPixels(activity, 5);
            ((ViewGroup.MarginLayoutParams)left.getLayoutParams()).width = (int) ViewUtil.dpToPixels(activity, 30);
            ((ViewGroup.MarginLayoutParams)left.getLayoutParams()).height = (int) ViewUtil.dpToPixels(activity, 30);

            left.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    host.onMenuClick();
                }
            });

            titleTextView.setTextColor(Color.WHITE);
            titleTextView.setText(title);
        } else {

            DratetoTextView titleTextView = (DratetoTextView) actionBarView.findViewById(IdRes.actionbar_title);
            DratetoActionBarButton left = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_left);

            // The back label comes from the BACK text property, falling back to an empty label.
            left.setText(textProperties.getProperty("BACK", ""));
            left.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    getNavigator().popBack();
                }
            });

            titleTextView.setText(title);
            titleTextView.setTextSize(ViewUtil.dpToPixels(activity, 20));
            titleTextView.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Update Dialog Title
     */
    private void updateDialogTitle(int y, int m, int d){

        // m is zero-based and is shown plus one, without zero padding, followed by the stored
        // expiry; it needs datePickerDialog to exist already.
        datePickerDialog.setTitle(y + "年" + (m + 1) + "月" + d + "日" + "\n到期日：" + expiryDate);
    }

    /**
     * 取得兩日期間相差天數
     */
    private long daysBetween(String sd1,String sd2)
    {
        // Parses both "yyyy-MM-dd" strings at fixed offsets and returns sd1 minus sd2 in whole
        // days; the millisecond difference is divided by 86400000 and truncated toward zero, and
        // it is negative when sd1 is earlier.
        int date1Year = Integer.parseInt(sd1.substring(0,4)); // yyyy
        int date1Month = Integer.parseInt(sd1.substring(5,7)); // MM
        int date1Day = Integer.parseInt(sd1.substring(8)); // dd

        int date2Year = Integer.parseInt(sd2.substring(0,4));
        int date2Month = Integer.parseInt(sd2.substring(5,7));
        int date2Day = Integer.parseInt(sd2.substring(8));

        GregorianCalendar date1 = new GregorianCalendar(date1Year,date1Month - 1,date1Day);
        GregorianCalendar date2 = new GregorianCalendar(date2Year,date2Month - 1,date2Day);

        long diff = date1.getTime().getTime() - date2.getTime().getTime();

        // 求算兩個日期之間相差的天數
        return diff / 86400000;
    }
    
    /**
     * 確認是否為 0 或不以 0 開頭的整數
     */
    private boolean isPositiveInteger(String input){
        
        // Accepts "0", or any digit string whose first digit is 1 to 9, e.g. "120" passes and
        // "012" fails.
        if (input.equals("0"))
            return true;
        
        String num = "^[1-9]{1,}[0-9]*$";
        return input.matches(num);
    }
    
    /**
     * Accepts one to five integer digits and an optional point with up to four fraction digits, so
     * "3." and "12.3456" pass. The integer part must then be a single digit, or have no leading
     * zero: "0.5" passes, "05.5" fails.
     */
    private boolean isValidDecimal(String str) {

        String decimalRegEx = "^(\\d{1,5})(\\.\\d{0,4})?$";
        boolean isOK = str.matches(decimalRegEx);
        String firstParts = null;

        if (isOK) {

            if (str.contains(".")) {

                firstParts = str.substring(0, str.indexOf("."));
            } else {

                firstParts = str;
            }

            // A single digit, including "0", is always allowed, which is why "0.5" passes even
            // though isPositiveInteger would also accept "0".
            if (firstParts.length() == 1) {
                isOK = true;
            } else {

                isOK = isPositiveInteger(firstParts) ? true : false;
            }
        }

        return isOK;
    }

    /**
     * 合法性檢查，如果合法就回傳true。
     * 
     * @return 檢查結果。
     */
    private boolean validateInputs() {

        // Checks run in a fixed order, and the first failure stores its message in errorMessage
        // and returns false; on success errorMessage is set back to null.
        boolean isValid;
        float input1, inputEdit4Value, inputEdit5Value, inputEdit6Value;

        // With no request made yet and an empty search box, the search prompt is used instead of
        // the generic empty-field message.
        if ( (requestType == 0) && searchEdit.getText().toString().equals("") ) {

            errorMessage = "請輸入要查詢的權證代碼或名稱,並按下搜尋按鈕取得權證資訊";
            isValid = false;
        } else {

            // Boxes 2 and 3 are display-only and are not checked.
            if ( searchEdit.getText().toString().equals("")
                    || inputEdit1.getText().toString().equals("")
                    || inputEdit4.getText().toString().equals("")
                    || inputEdit5.getText().toString().equals("")
                    || inputEdit6.getText().toString().equals("") ) {

                errorMessage = "所有輸入欄位均不可為空白。";
                isValid = false;
            } else {

                // Parsing runs before the format check. Any text Float.parseFloat cannot read
                // is taken as 0 here and then fails the format check below.
                input1 = parseFloatOrZero( inputEdit1.getText().toString() );
                inputEdit4Value = parseFloatOrZero( inputEdit4.getText().toString() );
                inputEdit5Value = parseFloatOrZero( inputEdit5.getText().toString() );
                inputEdit6Value = parseFloatOrZero( inputEdit6.getText().toString() );
                // Box 1 must pass isValidDecimal and be at least 0.01, e.g. "0.005" passes the
                // format but fails the bound.
                if (
                        !(
                                (isValidDecimal(inputEdit1.getText().toString()))
                                && (input1 >= (float)0.01)
                                )
                    ) {

                    errorMessage = "權證價格欄位檢核錯誤，限輸入0.01~99999.99，兩位小數";
                    isValid = false;

                } else if (
                        !(
                                (isValidDecimal(inputEdit4.getText().toString()))
                                && (inputEdit4Value >= (float)0.01)
                                )
                    ) {

                    errorMessage = "標的價格欄位檢核錯誤，限輸入0.01~99999.99，兩位小數";
                    isValid = false;

                } else if (
                        !(
                                (isValidDecimal(inputEdit5.getText().toString()))
                                && (inputEdit5Value >= (float)1)
                                && (inputEdit5Value <= (float)300)
                                )
                    ) {

                    errorMessage = "標的波動率欄位檢核錯誤，限輸入1~300，兩位小數";
                    isValid = false;

                } else if (
                        !(
                                (isValidDecimal(inputEdit6.getText().toString()))
                                && (inputEdit6Value >= (float)0.1)
                                && (inputEdit6Value <= (float)20)
                                )
                    ) {

                    errorMessage = "無風險利率欄位檢核錯誤，限輸入0.1~20，兩位小數";
                    isValid = false;

                } else {

                    errorMessage = null;
                    isValid = true;
                }
            }
        }

        return isValid;
    }

    /**
     * Returns 0 for text Float.parseFloat rejects with NumberFormatException, so an unreadable box
     * fails the lower-bound checks in validateInputs.
     */
    static float parseFloatOrZero(String text) {

        try {
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * Wraps the reply in a Message whose what is the current requestType and posts it, so the UI
     * work in handleMessage runs on the handler's thread rather than on whichever thread invokes
     * this callback.
     */
    @Override
    public void onResponse(TelegramResponse response) {

        responseHandler.sendMessage(responseHandler.obtainMessage(requestType, response));
    }

    /**
     * Fetches the shared request builder and sender and loads the text and config properties.
     * Locale.setDefault changes the default locale for the whole process, not just this screen.
     */
    @Override
    public void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Locale.setDefault(Locale.TAIWAN);

        model = RequestBuilder.getInstance();
        telegram = PublishTelegram.getInstance();
        textProperties = PropertyLoader.loadTextProperties(activity);
        configProperties = PropertyLoader.loadConfigProperties(activity);

        // On a fresh start the title comes from the text properties on build 3 and from the
        // fragment config otherwise; after recreation it is restored from the state saved in
        // onSaveInstanceState.
        if (savedInstanceState == null) {

            if (GlobalConfig.buildNumber == 3) {

                title = textProperties.getProperty("STOCK_INFO_TITLE");
            } else {

                title = config.getString("title");
            }
        } else {

            title = savedInstanceState.getString("title");
        }
    }

    /**
     * Order matters here. The action bar is set up first, then today's date is loaded, because
     * resetForm formats year, month and day. Every view is looked up before resetForm,
     * applyTextSizes and bindListeners, since all three use those fields.
     */
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (GlobalConfig.buildNumber == 3) {

            actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
        } else {

            actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
        }

        setupActionBar();

        /**
         * InputMethod Manager
         */
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);


        /**
         * 讀取今日日期
         */
        loadToday();

        contentView = inflater.inflate(LayoutIds.fragment_warrant_calculator, container, false);

        /**
         * 權證試算器搜尋說明文字
         */
        searchTitleText = (TextView)contentView.findViewById(IdRes.warrant_calculator_search_title_text);

        /**
         * 設定錯誤訊息布局
         */
        errorLayout = (LinearLayout)contentView.findViewById(IdRes.error_layout);

        /**
         * 權證試算器搜尋輸入框
         */
        searchEdit = (DratetoEditText)contentView.findViewById(IdRes.warrant_calculator_search_title_edit);
        // Fixed content descriptions label the search box, search button and submit button for
        // accessibility services.
        searchEdit.setContentDescription("EnterTheCode");

        /**
         * 加入 EditText 輸入框錯誤監聽
         */
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any edit clears the invalid-input state that the search button sets, restoring
                // the theme's text color.
                if(errorLayout.getVisibility() == View.VISIBLE) {

                    errorLayout.setVisibility(View.GONE);
                    searchEdit.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        /**
         * 權證試算器搜尋按鈕
         */
        searchButton = (ImageView)contentView.findViewById(IdRes.warrant_calculator_search_button);
        searchButton.setContentDescription("權證查詢鈕");

        /**
         * 輸入項目1說明文字
         */
        inputTitle1 = (TextView)contentView.findViewById(IdRes.warrant_calculator_input_title1);

        /**
         * 輸入項目2說明文字
         */
        inputTitle2 = (TextView)contentView.findViewById(IdRes.warrant_calculator_input_title2);

        /**
         * 輸入項目3說明文字
         */
        inputTitle3 = (TextView)contentView.findViewById(IdRes.warrant_calculator_input_title3);

        /**
         * 輸入項目4說明文字
         */
        inputTitle4 = (TextView)contentView.findViewById(IdRes.warrant_calculator_input_title4);

        /**
         * 輸入項目5說明文字
         */
        inputTitle5 = (TextView)contentView.findViewById(IdRes.warrant_calculator_input_title5);

        /**
         * 輸入項目6說明文字
         */
        inputTitle6 = (TextView)contentView.findViewById(IdRes.warrant_calculator_input_title6);

        /**
         * 輸入項目7說明文字
         */
        inputTitle7 = (TextView)contentView.findViewById(IdRes.warrant_calculator_input_title7);

        /**
         * 輸入項目1輸入框
         */
        inputEdit1 = (DratetoEditText)contentView.findViewById(IdRes.warrant_calculator_input_edit1);

        /**
         * 輸入項目2輸入框
         */
        inputEdit2 = (TextView)contentView.findViewById(IdRes.warrant_calculator_input_edit2);

        /**
         * 輸入項目3輸入框
         */
        inputEdit3 = (TextView)contentView.findViewById(IdRes.warrant_calculator_input_edit3);

        /**
         * 輸入項目4輸入框
         */
        inputEdit4 = (DratetoEditText)contentView.findViewById(IdRes.warrant_calculator_input_edit4);

        /**
         * 輸入項目5輸入框
         */
        inputEdit5 = (DratetoEditText)contentView.findViewById(IdRes.warrant_calculator_input_edit5);

        /**
         * 輸入項目6輸入框
         */
        inputEdit6 = (DratetoEditText)contentView.findViewById(IdRes.warrant_calculator_input_edit6);

        /**
         * 輸入項目7輸入框
         */
        expiryDateText = (TextView)contentView.findViewById(IdRes.warrant_calculator_input_edit7);

        /**
         * 輸入項目5輸入框附註
         */
        inputTitle5Subhint = (TextView)contentView.findViewById(IdRes.warrant_calculator_input_title5_subhint);

        /**
         * 輸入項目6輸入框附註
         */
        inputTitle6Subhint = (TextView)contentView.findViewById(IdRes.warrant_calculator_input_title6_subhint);

        /**
         * 輸入項目7輸入框顯示選擇日期按鈕
         */
        datePickerButton = (ImageView)contentView.findViewById(IdRes.warrant_calculator_input_title7_image);

        /**
         * 權證試算器送出按鈕
         */
        submitButton = (Button)contentView.findViewById(IdRes.warrant_calculator_button_submit);
        submitButton.setContentDescription("查詢");

        // Puts the form into its locked, empty state with today's date before listeners are
        // attached.
        resetForm();
        applyTextSizes();
        bindListeners();

        return contentView;
    }

    @Override
    public void onResume () {

        super.onResume();

        // Runs on every resume, so theme changes made elsewhere show up when the user returns.
        FunctionUtil.applyTheme(activity, contentView);
    }

    @Override
    public void onStart() {

        super.onStart();

        // Runs each time the fragment starts, so coming back to this screen always shows an empty,
        // locked form and needs a new lookup.
        resetForm();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Only the title survives recreation; the form is rebuilt empty by onCreateView and
        // onStart.
        outState.putString("title", title);
    }

    /**
     * A timeout triggers no action in this fragment.
     */
    @Override
    public void onTimeout() {

    }
}
