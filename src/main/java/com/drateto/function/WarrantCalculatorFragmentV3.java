/*
 * Android fragment that looks up a warrant by code or name, lets the user adjust the pricing
 * inputs and a valuation date, and asks a server to calculate a result. Tapping the search icon
 * sends a request with requestType 1. The reply is split on underscores, fills the input fields,
 * and stores the expiry date and product code. The action bar's right button validates the inputs,
 * counts the days from the chosen date to expiry and sends a request with requestType 2; that
 * reply is packed into two string arrays and passed on as an event. Replies arrive through
 * onResponse and go to a Handler, which hides the progress indicator and picks its branch from the
 * current requestType. The date picker keeps both its title and the set date at or before the
 * expiry date.
 */
package com.drateto.function;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.telegram.request.RequestBuilder;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.skin.theme.color.ThemeColors;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.dialog.DialogHelper;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class WarrantCalculatorFragmentV3 extends BaseFragment implements TelegramCallback {

    /**
     * Obtained in onCreateView and used to show and hide the soft keyboard for the search field.
     */
    private InputMethodManager inputMethodManager;
    /**
     * Created lazily by whichever of the expiry field or the expiry icon is tapped first, then
     * shared by both. Its expiry-limit set-up therefore runs once, on the first tap.
     */
    private DatePickerDialog datePicker = null;
    /**
     * Built in the constructor with the no-argument Handler, so it is bound to the Looper of the
     * thread that constructs the fragment. onResponse posts to it, so reply handling always runs
     * on that thread.
     */
    private Handler resultHandler;

    /**
     * Singleton fetched in onAttach. It sends the request strings built by warrantApi, with this
     * fragment as the callback.
     */
    private PublishTelegram publisher;
    private RequestBuilder warrantApi;

    //Action bar
    private String title;
    /**
     * Inflated in onCreateView before setupActionBar reads its title text and buttons from it.
     */
    private View actionBarView;

    //Layout, UI
    private TextView searchTitleText,
            priceTitle,
            exercisePriceTitle,
            proportionTitle,
            resultPriceTitle,
            fluxRateTitle,
            nonRiskRateTitle,
            dateTitle,
            searchTitleName,
            strikeText,
            ratioText,
            fluxRateHint,
            nonRiskRateHint;
    /**
     * Editable inputs. All of them except searchEdit start disabled and are enabled when a search
     * reply fills them.
     */
    private DratetoEditText searchEdit,
            priceEdit,
            volatilityEdit,
            periodEdit,
            rateEdit,
            expiryEdit;
    private ImageView expiryImage,
            searchButton;

    //數據
    private int year,
            month,
            day;
    /**
     * Names the request in progress: 0 before any request or after the search field is tapped, 1
     * for a search, 2 for a calculation. It must be set before publisher.send because the reply
     * handler switches on it.
     */
    private int requestType;
    /**
     * expiryDate comes from a search reply and is null until one arrives. It must be in the
     * four-digit-year, dash-separated layout that compareDate parses. productCode is sent with the
     * calculation. errorMessage holds the text from the last failed validateInputs call.
     */
    private String expiryDate,
            productCode,
            errorMessage;
    /**
     * basicData and calculateResult are sized for the calculation reply (8 and 11 entries) and are
     * reused for every reply. responseParts holds the last reply split on underscores.
     */
    private String[] basicData,
            calculateResult,
            responseParts;
    /**
     * Set true when a search request is sent and false on every reset. The calculate button
     * refuses to run while it is false.
     */
    private boolean searching;

    /**
     * The array sizes fixed here decide how much of a calculation reply is copied. The handler is
     * also built here, before any view exists, and only touches the views once a reply arrives.
     */
    public WarrantCalculatorFragmentV3() {
        basicData = new String[8];
        calculateResult = new String[11];
        requestType = 0;
        errorMessage = null;

        resultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Hidden first, so every outcome, whether filled fields or an error dialog, ends
                // the progress shown before the send.
                host.hideProgress();

                TelegramResponse response = (TelegramResponse) msg.obj;
                String data;
                // Both status and resultCode must be 0 before the payload is read. Otherwise the
                // server's message is shown as it is.
                if (response.status == 0) {
                    if (response.resultCode == 0) {
                        data = FunctionUtil.extractData(response.data);
                        // A null or empty payload shows the NO_MATCH_PRODUCT text. This check
                        // comes before the split, so an empty reply never reaches the index reads.
                        if (data != null && !data.equals("")) {
                            responseParts = data.split("_");
                            // The branch follows the requestType field as it stands when the
                            // message is handled, not msg.what.
                            switch (requestType) {
                                case 1:
                                    // A search reply needs at least nine parts: the code, a
                                    // display name, then values for priceEdit, strikeText,
                                    // ratioText, volatilityEdit, periodEdit and rateEdit, with the
                                    // expiry date at index 8. A shorter reply throws at the first
                                    // missing index, before expiryDate is set.
                                    searchEdit.setText(responseParts[0]);

                                    searchTitleName.setText(responseParts[1]);

                                    priceEdit.setEnabled(true);
                                    priceEdit.setText(responseParts[2]);

                                    strikeText.setText(responseParts[3]);
                                    ratioText.setText(responseParts[4]);

                                    volatilityEdit.setEnabled(true);
                                    volatilityEdit.setText(responseParts[5]);

                                    periodEdit.setEnabled(true);
                                    periodEdit.setText(responseParts[6]);

                                    rateEdit.setEnabled(true);
                                    rateEdit.setText(responseParts[7]);

                                    // Storing expiryDate is what lets the expiry field and icon
                                    // open the picker later, since both refuse while it is null.
                                    expiryDate = responseParts[8];//取得到期日
                                    productCode = responseParts[0];//取得商品代號

                                    // Also turns on focusable-in-touch mode, which the setEnabled
                                    // calls above leave unchanged, and enables expiryEdit.
                                    setInputsEnabled(true);
                                    break;
                                case 2:
                                    // A calculation reply needs at least 21 parts. Parts 0 and 1
                                    // are joined into basicData[0] and parts 3 and 4 into
                                    // basicData[2], so parts 0 to 9 fill eight entries: for
                                    // example, parts A, B, C, D, E give AB, C, DE. Parts 10 to 20
                                    // are copied in order into calculateResult.
                                    basicData[0] = responseParts[0] + responseParts[1];
                                    basicData[1] = responseParts[2];
                                    basicData[2] = responseParts[3] + responseParts[4];
                                    basicData[3] = responseParts[5];
                                    basicData[4] = responseParts[6];
                                    basicData[5] = responseParts[7];
                                    basicData[6] = responseParts[8];
                                    basicData[7] = responseParts[9];
                                    System.arraycopy(responseParts, 10, calculateResult, 0, calculateResult.length);

                                    // The two arrays travel under the keys BasicData and
                                    // CalculateResult, and they are the same field arrays that the
                                    // next reply overwrites.
                                    Bundle result = new Bundle();
                                    result.putStringArray("BasicData", basicData);
                                    result.putStringArray("CalculateResult", calculateResult);
                                    sendEvent("StockOptonCalculateResult", result);
                                    break;
                            }
                        } else {
                            DialogHelper.createDialog(activity, textProperties.getProperty("NO_MATCH_PRODUCT")).show();
                        }
                    } else {
                        DialogHelper.createDialog(activity, response.message).show();
                    }
                } else {
                    DialogHelper.createDialog(activity, response.message).show();
                }
            }
        };
    }

    /**
     * Builds midnight GregorianCalendars from fixed character positions: year from 0 to 4, month
     * from 5 to 7 (1-based, so 1 is subtracted), and day from 8 to the end. The month must
     * therefore be two digits, which is why every caller pads it. Callers treat a result of 1 as
     * the first date being after the second; equal dates give 0. A null or too-short string
     * throws.
     */
    public static int compareDate(String expiryDate, String dateString) {
        int expiryYear, expiryMonth, expiryDay;
        int compareYear, compareMonth, compareDay;
        GregorianCalendar expiryCal, assignCal;

        expiryYear = Integer.parseInt(expiryDate.substring(0, 4));
        expiryMonth = Integer.parseInt(expiryDate.substring(5, 7));
        expiryDay = Integer.parseInt(expiryDate.substring(8));

        compareYear = Integer.parseInt(dateString.substring(0, 4));
        compareMonth = Integer.parseInt(dateString.substring(5, 7));
        compareDay = Integer.parseInt(dateString.substring(8));

        expiryCal = new GregorianCalendar(expiryYear, expiryMonth - 1, expiryDay);
        assignCal = new GregorianCalendar(compareYear, compareMonth - 1, compareDay);

        return expiryCal.compareTo(assignCal);
    }

    /**
     * Toggles the five value fields together and leaves searchEdit alone, so a new search stays
     * possible. Focusable-in-touch mode is switched with the enabled state so a disabled field
     * cannot take focus by touch.
     */
    private void setInputsEnabled(boolean enable) {
        priceEdit.setEnabled(enable);
        priceEdit.setFocusableInTouchMode(enable);

        volatilityEdit.setEnabled(enable);
        volatilityEdit.setFocusableInTouchMode(enable);

        periodEdit.setEnabled(enable);
        periodEdit.setFocusableInTouchMode(enable);

        rateEdit.setEnabled(enable);
        rateEdit.setFocusableInTouchMode(enable);

        expiryEdit.setEnabled(enable);
        expiryEdit.setFocusableInTouchMode(enable);
    }

    /**
     * Empties the reply-driven fields, disables editing and shows the year, month and day fields
     * as the default valuation date. Those fields must already be set, which onCreateView does
     * through initDefaultDate. Clearing searching and expiryDate blocks both the calculate button
     * and the date picker until a new search is made.
     */
    private void resetInputs() {
        String dateString, monthString, dayString;

        priceEdit.setText("");
        strikeText.setText("");
        ratioText.setText("");

        volatilityEdit.setText("");
        periodEdit.setText("");
        rateEdit.setText("");

        setInputsEnabled(false);

        //設置到期日期
        if ((month + 1) < 10) {
            monthString = "0" + String.valueOf(month + 1);
        } else {
            monthString = String.valueOf(month + 1);
        }
        if (day < 10) {
            dayString = "0" + String.valueOf(day);
        } else {
            dayString = String.valueOf(day);
        }
        dateString = year + "-" + monthString + "-" + dayString;
        expiryEdit.setText(dateString);

        searching = false;
        expiryDate = null;
    }

    /**
     * Uses the view's window token to close the keyboard; a null view is ignored.
     */
    private final void hideKeyboard(final View view) {
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Loads today's date into the shared year, month (0-based, as Calendar gives it) and day
     * fields. resetInputs, the search-field reset and the date picker all read these fields.
     */
    private void initDefaultDate() {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Runs when the picker's set button is pressed. It copies the chosen date into the shared
     * fields first, then accepts the padded text only if it is not after expiryDate. Otherwise the
     * field shows expiryDate and a toast names it. The fields keep the chosen date in both cases,
     * so the next showing of the picker opens at that date.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            WarrantCalculatorFragmentV3.this.year = year;
            WarrantCalculatorFragmentV3.this.month = monthOfYear;
            WarrantCalculatorFragmentV3.this.day = dayOfMonth;

            String monthUTX, dayUTX;

            // Here month and day are the fields just assigned, while year is the parameter; all
            // three hold the chosen date.
            if ((month + 1) < 10) {
                monthUTX = "0" + String.valueOf(month + 1);
            } else {
                monthUTX = String.valueOf(month + 1);
            }
            if (day < 10) {
                dayUTX = "0" + String.valueOf(day);
            } else {
                dayUTX = String.valueOf(day);
            }
            String dateString = String.valueOf(year) + "-" + monthUTX + "-" + dayUTX;//設定的日期
            // compareDate gives 1 only when the chosen date is after expiry, so the expiry day
            // itself is accepted.
            if (compareDate(dateString, expiryDate) != 1) {
                expiryEdit.setText(year + "-" + monthUTX + "-" + dayUTX);
            } else {
                expiryEdit.setText(expiryDate);
                Toast.makeText(activity, "設定日期超過到期日:" + expiryDate, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Wires the search field, the search icon, the expiry field and the expiry icon. The expiry
     * field and icon run the same checks and share one datePicker, so any change to the picker
     * set-up must be made in both places.
     */
    private void setClickListeners() {
        searchEdit.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the search field starts over: it clears every reply-driven
                        // field, forgets the product and resets requestType to 0.
                        showKeyboardDelayed(view);

                        searchEdit.setText(""); // 清空輸入欄位。
                        priceEdit.setText("");
                        strikeText.setText("");
                        ratioText.setText("");

                        volatilityEdit.setText("");
                        periodEdit.setText("");
                        rateEdit.setText("");

                        // Only these four fields are disabled here, so expiryEdit keeps its
                        // enabled state and no focusable-in-touch flag changes.
                        priceEdit.setEnabled(false);

                        volatilityEdit.setEnabled(false);
                        periodEdit.setEnabled(false);
                        rateEdit.setEnabled(false);

                        // With searching false the calculate button refuses, and with expiryDate
                        // null the date picker refuses, until the next search is made.
                        searching = false;
                        requestType = 0;
                        expiryDate = null;
                        productCode = null;
                        responseParts = null;

                        //設置到期日期
                        String monthUTX, dayUTX, dateString;
                        // Reloads today's date, so the picker's next showing starts from today
                        // rather than from a date picked for the previous product.
                        initDefaultDate();

                        if ((month + 1) < 10) {
                            monthUTX = "0" + String.valueOf(month + 1);
                        } else {
                            monthUTX = String.valueOf(month + 1);
                        }
                        if (day < 10) {
                            dayUTX = "0" + String.valueOf(day);
                        } else {
                            dayUTX = String.valueOf(day);
                        }
                        dateString = year + "-" + monthUTX + "-" + dayUTX;
                        expiryEdit.setText(dateString);
                    }
                });

        searchButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the keyboard, then turns away blank or whitespace-only input with
                        // a hint dialog before any request is built.
                        hideKeyboard(searchEdit);

                        if (searchEdit.getText().toString().trim().equals("")) {
                            DialogHelper.createDialog(activity, "請輸入要查詢的權證代碼或名稱,並按下搜尋按鈕取得權證資訊").show();
                            return;
                        }

                        // requestType and searching are set before the send, so the handler takes
                        // the search branch when the reply comes. The request carries the
                        // untrimmed text.
                        host.showProgress();
                        String api = warrantApi.buildSearchRequest(searchEdit.getText().toString());
                        requestType = 1;
                        searching = true;
                        publisher.send("S", api, WarrantCalculatorFragmentV3.this);
                    }
                });

        // TYPE_NULL keeps the soft keyboard from opening on this field, so the date changes only
        // through the picker.
        expiryEdit.setInputType(InputType.TYPE_NULL);
        expiryEdit.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Two gates apply: a product must be typed, and a search reply must have
                        // set expiryDate, because the picker compares every date against it.
                        if (searchEdit.getText().toString().trim().equals("")) {
                            DialogHelper.createDialog(activity, "未選擇試算商品，請先選擇商品。").show();
                            return;
                        }

                        if (expiryDate == null) {
                            DialogHelper.createDialog(activity, "未取得輸入商品權證資訊，請點選輸入框旁圖示取得權證資訊。").show();
                            return;
                        }

                        // The dialog is created once and then reused. The year/month/day passed
                        // here set its first date; later showings are moved back to them below.
                        if (datePicker == null) {
                            // onDateChanged is overridden so the title tracks the date while the
                            // user scrolls, and shows the expiry date whenever the scrolled date
                            // is after it. This only changes the title; dateSetListener checks the
                            // picked date again.
                            datePicker = new DatePickerDialog(
                                    activity, dateSetListener, year, month, day) {
                                @Override
                                public void onDateChanged(DatePicker view, int year,
                                                          int monthOfYear, int dayOfMonth) {
                                    String monthUTX, dayUTX, dateString;

                                    if ((monthOfYear + 1) < 10) {
                                        monthUTX = "0" + String.valueOf(monthOfYear + 1);
                                    } else {
                                        monthUTX = String.valueOf(monthOfYear + 1);
                                    }
                                    if (dayOfMonth < 10) {
                                        dayUTX = "0" + String.valueOf(dayOfMonth);
                                    } else {
                                        dayUTX = String.valueOf(dayOfMonth);
                                    }

                                    dateString = year + "-" + monthUTX + "-" + dayUTX;

                                    if (compareDate(dateString, expiryDate) != 1) {
                                        updateDatePickerTitle(year, monthOfYear, dayOfMonth);
                                    } else {
                                        int y = Integer.parseInt(expiryDate.substring(0, 4));
                                        int m = Integer.parseInt(expiryDate.substring(5, 7));
                                        int d = Integer.parseInt(expiryDate.substring(8));
                                        // 到期日的月份為 1 起算，標題需 0 起算
                                        updateDatePickerTitle(y, m - 1, d);
                                    }
                                }
                            };
                            // -1 and -2 are the positive and negative button ids. The positive
                            // button's listener is the dialog itself, which hands the date to
                            // dateSetListener; the negative button only closes the dialog.
                            datePicker.setButton(-1, "設定", datePicker);
                            datePicker.setButton(-2, "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                        }

                        // The title is rebuilt on every showing because it includes expiryDate,
                        // which can belong to a different product than the one the dialog was
                        // first built for.
                        datePicker.updateDate(year, month, day);
                        updateDatePickerTitle(year, month, day);
                        datePicker.show();
                    }
                });

        // Runs the same checks and the same picker set-up as the expiry field, so tapping the icon
        // and tapping the field behave alike.
        expiryImage.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (searchEdit.getText().toString().trim().equals("")) {
                            DialogHelper.createDialog(activity, "未選擇試算商品，請先選擇商品。").show();
                            return;
                        }

                        if (expiryDate == null) {
                            DialogHelper.createDialog(activity, "未取得輸入商品權證資訊，請點選輸入框旁圖示取得權證資訊。").show();
                            return;
                        }

                        if (datePicker == null) {
                            datePicker = new DatePickerDialog(
                                    activity, dateSetListener, year, month, day) {
                                @Override
                                public void onDateChanged(DatePicker view, int year,
                                                          int monthOfYear, int dayOfMonth) {
                                    String monthUTX, dayUTX, dateString;

                                    if ((monthOfYear + 1) < 10) {
                                        monthUTX = "0" + String.valueOf(monthOfYear + 1);
                                    } else {
                                        monthUTX = String.valueOf(monthOfYear + 1);
                                    }
                                    if (dayOfMonth < 10) {
                                        dayUTX = "0" + String.valueOf(dayOfMonth);
                                    } else {
                                        dayUTX = String.valueOf(dayOfMonth);
                                    }

                                    dateString = year + "-" + monthUTX + "-" + dayUTX;

                                    if (compareDate(dateString, expiryDate) != 1) {
                                        updateDatePickerTitle(year, monthOfYear, dayOfMonth);
                                    } else {
                                        int y = Integer.parseInt(expiryDate.substring(0, 4));
                                        int m = Integer.parseInt(expiryDate.substring(5, 7));
                                        int d = Integer.parseInt(expiryDate.substring(8));
                                        // 到期日的月份為 1 起算，標題需 0 起算
                                        updateDatePickerTitle(y, m - 1, d);
                                    }
                                }
                            };
                            datePicker.setButton(-1, "設定", datePicker);
                            datePicker.setButton(-2, "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                        }

                        datePicker.updateDate(year, month, day);
                        updateDatePickerTitle(year, month, day);
                        datePicker.show();
                    }
                });
    }

    /**
     * Converts dp to pixels and sets the sizes in pixel units, so text scales with screen density
     * but not with the system font-size setting. Titles and content are 16 dp; the two hints are
     * 14 dp.
     */
    private void applyTextSizes() {
        int titleSize = (int) ViewUtil.dpToPx(activity, 16);
        int contentSize = (int) ViewUtil.dpToPx(activity, 16);
        int hintSize = (int) ViewUtil.dpToPx(activity, 14);

        searchTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        priceTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        exercisePriceTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        proportionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        resultPriceTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        fluxRateTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        nonRiskRateTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        dateTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);

        priceEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);
        strikeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);
        ratioText.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);
        volatilityEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);
        periodEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);
        rateEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);
        expiryEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);

        fluxRateHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintSize);
        nonRiskRateHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintSize);
    }

    /**
     * Installs actionBarView as a custom action bar with no home icon; onCreateView calls it only
     * while StockOptionFragment.hideActionBar is false. The left button goes back through the
     * host, and the right button starts a calculation.
     */
    private void setupActionBar() {
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBarView);

        TextView titleTextView = actionBarView.findViewById(R.id.text);

        Button leftButton = actionBarView.findViewById(R.id.left);
        leftButton.setBackgroundResource(R.drawable.btn_menu);

        ((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams())
                .leftMargin = (int) ViewUtil.dpToPx(activity, 5);
        ((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams())
                .width = (int) ViewUtil.dpToPx(activity, 30);
        ((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams())
                .height = (int) ViewUtil.dpToPx(activity, 30);

        leftButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        host.goBack();
                    }
                });

        Button rightButton = (Button) actionBarView.findViewById(R.id.right);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setEnabled(true);
        rightButton.setBackgroundResource(ColorUtil.getColor(ThemeColors.actionButtonColor));
        rightButton.setText(textProperties.getProperty("WARRANT_CALCULATOR_ACTIONBAR_RIGHT", ""));
        rightButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The calculation runs only after a search has been sent, and then only if
                        // validateInputs passes. The dialog shows the text for whichever check
                        // failed first.
                        if (!searching) {
                            DialogHelper.createDialog(activity, "請輸入要查詢的權證代碼或名稱,並按下搜尋按鈕取得權證資訊").show();
                            return;
                        }

                        if (!validateInputs()) {
                            DialogHelper.createDialog(activity, errorMessage).show();
                            return;
                        }

                        // Counts days from the date shown in expiryEdit to expiryDate. If the
                        // picker was never used, that is today's date from the reset. A shown date
                        // three days before expiry gives 3.
                        String days = String.valueOf(daysBetween(expiryDate, expiryEdit.getText().toString()));

                        host.showProgress();
                        // requestType is set to 2 before the send so the reply goes to the
                        // calculation branch. productCode comes from the search reply, not from
                        // the text now in searchEdit.
                        requestType = 2;
                        String api = warrantApi.buildCalculateRequest(
                                productCode,
                                priceEdit.getText().toString(),
                                volatilityEdit.getText().toString(),
                                periodEdit.getText().toString(),
                                rateEdit.getText().toString(),
                                days);
                        publisher.send("S", api, WarrantCalculatorFragmentV3.this);
                    }
                });

        // The title set in onCreate, or restored from saved state, goes into the custom bar in
        // white.
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setText(title);
    }

    // 延遲 100 ms 後取得焦點並顯示鍵盤。
    private final void showKeyboardDelayed(final View view) {
        // The anonymous Handler is bound to the calling thread's Looper. Focus is requested before
        // showSoftInput because the input method is shown for the focused view.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                view.requestFocusFromTouch();
                inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }.sendEmptyMessageDelayed(0, 100); // 只執行一次
    }

    // 更新日期 title
    private void updateDatePickerTitle(int year, int monthOfYear, int dayOfMonth) {
        // Needs datePicker to exist. It adds 1 to the 0-based month, so year Y, month 0, day 5
        // reads Y年1月5日, and puts the stored expiryDate on a second line.
        datePicker.setTitle(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日\n到期日：" + expiryDate);
    }

    /**
     * Builds midnight calendars from the same fixed positions as compareDate, then divides the
     * millisecond difference by 86,400,000, truncating toward zero. The result is positive when
     * assignDate is before expiryDate, 0 on the same day and negative after it. For example,
     * expiry two days after the assigned date gives 172,800,000 / 86,400,000 = 2.
     */
    private long daysBetween(String expiryDate, String assignDate) {
        int expiryYear, expiryMonth, expiryDay;
        int assignYear, assignMonth, assignDay;
        GregorianCalendar expiryCal, assignCal;

        expiryYear = Integer.parseInt(expiryDate.substring(0, 4));
        expiryMonth = Integer.parseInt(expiryDate.substring(5, 7));
        expiryDay = Integer.parseInt(expiryDate.substring(8));

        assignYear = Integer.parseInt(assignDate.substring(0, 4));
        assignMonth = Integer.parseInt(assignDate.substring(5, 7));
        assignDay = Integer.parseInt(assignDate.substring(8));

        expiryCal = new GregorianCalendar(expiryYear, expiryMonth - 1, expiryDay);
        assignCal = new GregorianCalendar(assignYear, assignMonth - 1, assignDay);
        long times = expiryCal.getTime().getTime() - assignCal.getTime().getTime();

        return (times / (24 * 60 * 60 * 1000));
    }

    /**
     * "0" is accepted by the first check. Otherwise the string must be all digits with no leading
     * zero, so "12" passes while "05" and an empty string fail.
     */
    private boolean isPositiveInteger(String str) {
        if (str.equals("0")) {
            return true;
        }
        String integerRule = "^[1-9]{1,}[0-9]*$";
        return str.matches(integerRule);
    }

    /**
     * Accepts one to four digits, optionally followed by a point and up to two more digits; no
     * sign is allowed. The part before the point may be a single digit, including 0, or else must
     * not start with 0. So "0.5", "12.34" and "7." pass, "012" fails on the leading zero, and
     * "12345" and "1.234" fail the pattern.
     */
    private boolean isValidDecimal(String str) {
        if (str.matches("^(\\d{1,4})(\\.\\d{0,2})?$")) {
            if (str.contains(".")) {
                str = str.substring(0, str.indexOf("."));
            }
            if (str.length() == 1) {
                return true;
            } else if (!isPositiveInteger(str)) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Returns true only when every check passes, and then clears errorMessage. On failure,
     * errorMessage holds the text for the first failing check only, in this order: search, blanks,
     * then each field from priceEdit to rateEdit.
     */
    private boolean validateInputs() {
        boolean result = false;
        if (requestType == 0 && searchEdit.getText().toString().equals("")) {
            errorMessage = "請輸入要查詢的權證代碼或名稱,並按下搜尋按鈕取得權證資訊";
        } else if (searchEdit.getText().toString().equals("") ||
                priceEdit.getText().toString().equals("") ||
                volatilityEdit.getText().toString().equals("") ||
                periodEdit.getText().toString().equals("") ||
                rateEdit.getText().toString().equals("")) {
            errorMessage = "所有輸入欄位均不可為空白。";
        } else {
            // Each field must pass both the decimal pattern and a float range. The bounds are cast
            // to float, so a text of 0.01 equals the lower bound and passes. "0" or "0.00" fits
            // the pattern but fails the range.
            float price = WarrantCalculatorFragment.parseFloatOrZero(priceEdit.getText().toString());
            float volatility = WarrantCalculatorFragment.parseFloatOrZero(volatilityEdit.getText().toString());
            float period = WarrantCalculatorFragment.parseFloatOrZero(periodEdit.getText().toString());
            float rate = WarrantCalculatorFragment.parseFloatOrZero(rateEdit.getText().toString());

            if (!isValidDecimal(priceEdit.getText().toString()) || price < (float) 0.01 || price > (float) 9999.99) {
                errorMessage = "權證價格欄位檢核錯誤，限輸入0.01~9999.99，兩位小數";
            } else if (!isValidDecimal(volatilityEdit.getText().toString()) || volatility < (float) 0.01 || volatility > (float) 9999.99) {
                errorMessage = "標的價格欄位檢核錯誤，限輸入0.01~9999.99，兩位小數";
            } else if (!isValidDecimal(periodEdit.getText().toString()) || period < (float) 1 || period > (float) 300) {
                errorMessage = "標的波動率欄位檢核錯誤，限輸入1~300，兩位小數";
            } else if (!isValidDecimal(rateEdit.getText().toString()) || rate < (float) 0.1 || rate > (float) 20) {
                errorMessage = "無風險利率欄位檢核錯誤，限輸入0.1~20，兩位小數";
            } else {
                result = true;
                errorMessage = null;
            }
        }

        return result;
    }

    @Override
    public void onResponse(TelegramResponse response) {
        // Wraps the reply as the message object with requestType as its what, so handling moves
        // onto the Handler's thread.
        resultHandler.sendMessage(resultHandler.obtainMessage(requestType, response));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clearing this shared static flag means the next onCreateView of this fragment sets up
        // the action bar again.
        StockOptionFragment.hideActionBar = false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Changes the default Locale for the whole process, not only for this fragment.
        Locale.setDefault(Locale.TAIWAN);
        warrantApi = RequestBuilder.getInstance();
        publisher = PublishTelegram.getInstance();
        // textProperties is loaded here because onCreate and onCreateView both read it later.
        textProperties = PropertyLoader.loadTextProperties(activity);
        configProperties = PropertyLoader.loadConfigProperties(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start takes the title from textProperties for build 3 and from config otherwise.
        // A restore takes the title that onSaveInstanceState saved.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the action bar
        if (GlobalConfig.buildNumber == 3) {
            actionBarView = inflater.inflate(R.layout.actionbar_normal_v2_long_button, container, false);
        } else {
            actionBarView = inflater.inflate(R.layout.actionbar_normal, container, false);
        }

        // setupActionBar needs actionBarView, so it runs after the inflate above; it is skipped
        // while StockOptionFragment.hideActionBar is true.
        if (!StockOptionFragment.hideActionBar) {
            setupActionBar();
        }

        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Must run before resetInputs below, which writes year, month and day into expiryEdit.
        initDefaultDate();

        View root = inflater.inflate(R.layout.fragment_warrant_calculator_v3, container, false);

        searchTitleText = root.findViewById(R.id.warrant_calculator_search_title_text);
        searchTitleText.setText(textProperties.getProperty("WARRANT_CALCULATOR_TITLE_SEARCH", ""));
        searchTitleText.setTextColor(Color.WHITE);

        searchEdit = root.findViewById(R.id.warrant_calculator_search_title_edit);
        searchEdit.setBackgroundColor(ColorUtil.getColor(ThemeColors.inputBackgroundColor));
        searchEdit.setTextColor(Color.WHITE);

        searchTitleName = root.findViewById(R.id.warrant_calculator_search_title_name);

        searchButton = root.findViewById(R.id.warrant_calculator_search_button);
        searchButton.setBackgroundResource(R.drawable.tbar_search_n);
        searchButton.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 40);
        searchButton.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 40);

        priceTitle = root.findViewById(R.id.warrant_calculator_input_title1);
        priceTitle.setText(textProperties.getProperty("WARRANT_CALCULATOR_TITLE_PRICE", ""));
        priceTitle.setTextColor(Color.WHITE);

        exercisePriceTitle = root.findViewById(R.id.warrant_calculator_input_title2);
        exercisePriceTitle.setText(textProperties.getProperty("WARRANT_CALCULATOR_TITLE_EXERCISE_PRICE", ""));
        exercisePriceTitle.setTextColor(Color.WHITE);

        proportionTitle = root.findViewById(R.id.warrant_calculator_input_title3);
        proportionTitle.setText(textProperties.getProperty("WARRANT_CALCULATOR_TITLE_PROPORTION", ""));
        proportionTitle.setTextColor(Color.WHITE);

        resultPriceTitle = root.findViewById(R.id.warrant_calculator_input_title4);
        resultPriceTitle.setText(textProperties.getProperty("WARRANT_CALCULATOR_TITLE_RESULT_PRICE", ""));
        resultPriceTitle.setTextColor(Color.WHITE);

        fluxRateTitle = root.findViewById(R.id.warrant_calculator_input_title5);
        fluxRateTitle.setText(textProperties.getProperty("WARRANT_CALCULATOR_TITLE_RESULT_FLUX_RATE", ""));
        fluxRateTitle.setTextColor(Color.WHITE);

        nonRiskRateTitle = root.findViewById(R.id.warrant_calculator_input_title6);
        nonRiskRateTitle.setText(textProperties.getProperty("WARRANT_CALCULATOR_TITLE_RESULT_NON_RISK_RATE", ""));
        nonRiskRateTitle.setTextColor(Color.WHITE);

        dateTitle = root.findViewById(R.id.warrant_calculator_input_title7);
        dateTitle.setText(textProperties.getProperty("WARRANT_CALCULATOR_TITLE_DATE", ""));
        dateTitle.setTextColor(Color.WHITE);

        priceEdit = root.findViewById(R.id.warrant_calculator_input_edit1);
        priceEdit.setBackgroundColor(ColorUtil.getColor(ThemeColors.inputBackgroundColor));
        priceEdit.setTextColor(Color.WHITE);

        strikeText = root.findViewById(R.id.warrant_calculator_input_edit2);
        ratioText = root.findViewById(R.id.warrant_calculator_input_edit3);

        volatilityEdit = root.findViewById(R.id.warrant_calculator_input_edit4);
        volatilityEdit.setBackgroundColor(ColorUtil.getColor(ThemeColors.inputBackgroundColor));
        volatilityEdit.setTextColor(Color.WHITE);

        periodEdit = root.findViewById(R.id.warrant_calculator_input_edit5);
        periodEdit.setBackgroundColor(ColorUtil.getColor(ThemeColors.inputBackgroundColor));
        periodEdit.setTextColor(Color.WHITE);

        rateEdit = root.findViewById(R.id.warrant_calculator_input_edit6);
        rateEdit.setBackgroundColor(ColorUtil.getColor(ThemeColors.inputBackgroundColor));
        rateEdit.setTextColor(Color.WHITE);

        expiryEdit = root.findViewById(R.id.warrant_calculator_input_edit7);
        expiryEdit.setBackgroundColor(ColorUtil.getColor(ThemeColors.inputBackgroundColor));
        expiryEdit.setTextColor(Color.WHITE);

        fluxRateHint = root.findViewById(R.id.warrant_calculator_input_title5_subhint);
        nonRiskRateHint = root.findViewById(R.id.warrant_calculator_input_title6_subhint);
        expiryImage = root.findViewById(R.id.warrant_calculator_input_title7_image);

        // Runs only after every view field has been found, because it and the two calls after it
        // use those fields. It leaves the value fields disabled until a search reply arrives.
        resetInputs();

        applyTextSizes();

        setClickListeners();

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key that onCreate reads back on restore.
        outState.putString("title", title);
    }

    /**
     * A timeout changes nothing here; only onResponse reaches the handler.
     */
    @Override
    public void onTimeout() {
    }
}
