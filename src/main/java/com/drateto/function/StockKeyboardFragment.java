/*
 * Numeric on-screen keypad page, driven by directional keys, that either looks up a stock code on
 * the server and offers to add it to a custom group, or collects a position number and hands it
 * back to a listener. A one-shot layout listener measures the keypad, then posts to uiHandler to
 * size every key and move focus to the 1 key; digit keys append to a text field capped at nine
 * characters. In lookup mode the confirm key sends a product query, and the reply drives uiHandler
 * to show a popup that either names the matched product or reports no match. The popup's button
 * calls submitAddStock, which rebuilds the group's code list with the new code last, sends an
 * update and, on success, saves it locally and notifies groupListener. The callbacks that
 * onCreateView registers with KeyEventHub and two other fragments are cleared in onDestroyView.
 */
package com.drateto.function;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.function.object.ActionCallback;
import com.drateto.function.object.AppState;
import com.drateto.function.object.BackListener;
import com.drateto.function.object.DataReadyListener;
import com.drateto.function.object.ItemClickListener;
import com.drateto.function.util.CustomListDb;
import com.drateto.function.util.FunctionUtil;
import com.drateto.function.util.GroupUtil;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.ItemListResult;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

/**
 * Keypad page whose mode is fixed in onCreate from the config bundle and whose views are all built
 * in onCreateView; refreshKeyboard and moveFocus need those views to exist before they run.
 */
public class StockKeyboardFragment extends BaseFragment {

    /**
     * Static, so it is shared by every instance and set from outside through setGroupListener; it
     * gets onProductAdded after a successful group update and onPositionEntered in position mode,
     * and every use checks it for null.
     */
    private static DataReadyListener groupListener = null;
    private TextView confirmButton;
    private TextView deleteButton;
    private String groupId;
    private String accountId;
    private Button addStockButton;
    private EditText codeEdit;
    /**
     * Chooses the mode: true sends a product query on confirm, false treats the typed number as a
     * position and returns it without any network call. It also chooses the hint refreshKeyboard
     * shows.
     */
    private boolean sendToServer = true;
    private TextView popupProductName;
    /**
     * Set together with productName from the query reply just before message 2 is posted;
     * submitAddStock adds this code to the group, and its success path passes both values to
     * groupListener.
     */
    private String productCode;
    private String productName;
    /**
     * Comma-joined code list built in submitAddStock; it is kept in a field because the update
     * request and the success callback must both use the same string.
     */
    private String updatedGroupCodes;
    private static ItemListResult productList;
    /**
     * True while the popup offers to add a product, false while it only shows a notice (no match
     * or group full). The popup button and the back key both set it back to true, so the next
     * popup starts in add mode unless its message clears it.
     */
    private boolean popupEnabled = true;
    private PopupWindow confirmPopup;
    private View popupView;
    private Button digitButton7;
    private Button digitButton8;
    private Button digitButton9;
    private Button digitButton4;
    private Button digitButton5;
    private Button digitButton6;
    private Button digitButton1;
    private Button digitButton2;
    private Button digitButton3;
    private Button digitButton0;
    /**
     * Measured width of the inflated keypad, written by the global layout listener; it stays 0
     * until the first layout, which is why message 0 is only posted after it is set.
     */
    private int keyboardWidth;
    private int keyboardHeight;
    private View keyboardView;

    /**
     * Handler(Callback) binds to the looper of the thread that creates the fragment, so network
     * callbacks post here to change views there. Message codes: 0 lays out the keys, 1 shows the
     * no-match notice, 2 shows the found product with the add label, 3 gives the 1 key focus, 4
     * shows the group-full notice.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    refreshKeyboard();
                    return true;
                case 1: {
                    // Notice mode: the popup button will only dismiss and go back instead of
                    // submitting.
                    popupEnabled = false;
                    ViewUtil.setTextLayout(addStockButton, "確認",
                            keyboardWidth / 2,
                            ViewUtil.dpToPx(activity, 12), Color.WHITE);
                    ViewUtil.setTextLayout(popupProductName,
                            PropertyLoader
                                    .getTextProperties(activity)
                                    .getProperty("ADD_CUSTOM_NO_MATCH_DATA", ""),
                            keyboardWidth,
                            ViewUtil.dpToPx(activity, 14), Color.WHITE);
                    // The popup is resized after being shown: for example a 1920 x 1080 screen
                    // gives 1920 * 3 / 8 = 720 wide and 1080 * 2 / 7 = 308.57, cut to 308 high.
                    if (confirmPopup != null) {
                        confirmPopup.showAtLocation(keyboardView, Gravity.CENTER, 0, 0);
                        confirmPopup.update((int) (ViewUtil
                                        .getScreenWidth(activity) * 3f / 8),
                                (int) (ViewUtil
                                        .getScreenHeight(activity) * 2f / 7)
                        );
                    }
                    return true;
                }
                case 2: {
                    // Add mode: productName and productCode were set by the query reply just
                    // before this message was posted, so the popup shows the product that the add
                    // button will submit.
                    popupEnabled = true;
                    ViewUtil.setTextLayout(addStockButton, "新增",
                            keyboardWidth / 2,
                            ViewUtil.dpToPx(activity, 12), Color.WHITE);
                    ViewUtil.setTextLayout(popupProductName, productName,
                            keyboardWidth / 2,
                            ViewUtil.dpToPx(activity, 14), Color.WHITE);
                    if (confirmPopup != null) {
                        confirmPopup.showAtLocation(keyboardView, Gravity.CENTER, 0, 0);
                        confirmPopup.update((int) (ViewUtil.getScreenWidth(activity) * 3f / 8),
                                (int) (ViewUtil.getScreenHeight(activity) * 2f / 7)
                        );
                    }
                    return true;
                }
                case 3:
                    // Focus goes to the 1 key after layout because moveFocus only moves from
                    // whichever key is focused; with no key focused, a directional key would do
                    // nothing.
                    digitButton1.setFocusable(true);
                    digitButton1.requestFocus();
                    return true;
                case 4: {
                    // Same notice popup as message 1, but with the text for a group that has
                    // reached its size limit.
                    popupEnabled = false;
                    ViewUtil.setTextLayout(addStockButton, "確認",
                            keyboardWidth / 2,
                            ViewUtil.dpToPx(activity, 12), Color.WHITE);
                    ViewUtil.setTextLayout(popupProductName,
                            PropertyLoader
                                    .getTextProperties(activity)
                                    .getProperty("CUSTOM_GROUP_SIZE_REACH_MAX", ""),
                            keyboardWidth,
                            ViewUtil.dpToPx(activity, 14), Color.WHITE);
                    if (confirmPopup != null) {
                        confirmPopup.showAtLocation(keyboardView, Gravity.CENTER, 0, 0);
                        confirmPopup.update((int) (ViewUtil.getScreenWidth(activity) * 3f / 8),
                                (int) ((ViewUtil.getScreenHeight(activity) * 2f / 7))
                        );
                    }
                    return true;
                }
            }


            return false;
        }
    });

    /**
     * Sets text, width and font size of every key from keyboardWidth, so it must run after
     * measurement. Each key is (keyboardWidth - 28 * dpToPx(1)) / 3 wide; with a width of 600 and
     * dpToPx(1) = 2, that is (600 - 56) / 3 = 181 pixels.
     */
    private void refreshKeyboard() {
        // Clears the field and makes it the keypad width minus 5dp on each side, so any code typed
        // before a relayout is dropped.
        ViewUtil.setEditTextLayout(codeEdit, "", keyboardWidth - (int) ((ViewUtil.dpToPx(activity, 5)) * 2f),
                ViewUtil.dpToPx(activity, 12));
        // The hint follows the mode: a position prompt when nothing is sent to the server, a stock
        // code prompt otherwise.
        if (!sendToServer)
            codeEdit.setHint("請輸入欲換位置");
        else
            codeEdit.setHint("請輸入股號");

        ViewUtil.setTextLayout(digitButton0, "0",
                (keyboardWidth - (int) ((ViewUtil.dpToPx(activity, 1)) * (28))) / 3,
                ViewUtil.dpToPx(activity, 14), Color.BLACK);

        ViewUtil.setTextLayout(digitButton1, "1",
                (keyboardWidth - (int) ((ViewUtil.dpToPx(activity, 1)) * (28))) / 3,
                ViewUtil.dpToPx(activity, 14), Color.BLACK);
        ViewUtil.setTextLayout(digitButton2, "2",
                (keyboardWidth - (int) ((ViewUtil.dpToPx(activity, 1)) * (28))) / 3,
                ViewUtil.dpToPx(activity, 14), Color.BLACK);
        ViewUtil.setTextLayout(digitButton3, "3",
                (keyboardWidth - (int) ((ViewUtil.dpToPx(activity, 1)) * (28))) / 3,
                ViewUtil.dpToPx(activity, 14), Color.BLACK);
        ViewUtil.setTextLayout(digitButton4, "4",
                (keyboardWidth - (int) ((ViewUtil.dpToPx(activity, 1)) * (28))) / 3,
                ViewUtil.dpToPx(activity, 14), Color.BLACK);
        ViewUtil.setTextLayout(digitButton5, "5",
                (keyboardWidth - (int) ((ViewUtil.dpToPx(activity, 1)) * (28))) / 3,
                ViewUtil.dpToPx(activity, 14), Color.BLACK);
        ViewUtil.setTextLayout(digitButton6, "6",
                (keyboardWidth - (int) ((ViewUtil.dpToPx(activity, 1)) * (28))) / 3,
                ViewUtil.dpToPx(activity, 14), Color.BLACK);
        ViewUtil.setTextLayout(digitButton7, "7",
                (keyboardWidth - (int) ((ViewUtil.dpToPx(activity, 1)) * (28))) / 3,
                ViewUtil.dpToPx(activity, 14), Color.BLACK);
        ViewUtil.setTextLayout(digitButton8, "8",
                (keyboardWidth - (int) ((ViewUtil.dpToPx(activity, 1)) * (28))) / 3,
                ViewUtil.dpToPx(activity, 14), Color.BLACK);
        ViewUtil.setTextLayout(digitButton9, "9",
                (keyboardWidth - (int) ((ViewUtil.dpToPx(activity, 1)) * (28))) / 3,
                ViewUtil.dpToPx(activity, 14), Color.BLACK);
        ViewUtil.setTextLayout(deleteButton, "刪除",
                (keyboardWidth - (int) ((ViewUtil.dpToPx(activity, 1)) * (28))) / 3,
                ViewUtil.dpToPx(activity, 10), Color.BLACK);
        ViewUtil.setTextLayout(confirmButton, "確認",
                (keyboardWidth - (int) ((ViewUtil.dpToPx(activity, 1)) * (28))) / 3,
                ViewUtil.dpToPx(activity, 10), Color.BLACK);

        // The popup's add button is sized in pixels as half the keypad width by a quarter of it,
        // for example 300 x 150 for a 600 pixel keypad.
        ViewGroup.LayoutParams params = addStockButton
                .getLayoutParams();
        params.width = keyboardWidth / 2;
        params.height = keyboardWidth / 4;
        addStockButton.setLayoutParams(params);

        ViewUtil.setTextLayout(addStockButton, "新增", keyboardWidth / 2,
                ViewUtil.dpToPx(activity, 12), Color.WHITE);
    }

    /**
     * Adds productCode to the group named by groupId, sends the updated group to the server and,
     * once the reply reports success, stores it locally. The local limit of 30 is checked first;
     * at 30 or more codes nothing is sent and only a toast appears.
     */
    private void submitAddStock() {
        if (GroupUtil.getGroupSize(groupId) < 30) {
            // 取得群組現有股號，再把新股號加到清單後面
            String[] productCodes =
                    GroupUtil.getGroupCodes(activity, groupId);
            StringBuilder itemCode = new StringBuilder();
            StringBuilder itemName = new StringBuilder();

            if (null != productCodes) {


                // Copies every existing code except productCode, then appends productCode, so a
                // code already in the group moves to the end instead of appearing twice. Example:
                // existing 2330 and 2317 with productCode 2317 gives "2330," and then
                // "2330,2317,".
                for (int i = 0; i < productCodes.length; i++) {
                    if (!(productCode.equals(productCodes[i]))) {
                        itemCode.append(productCodes[i]).append(",");
                    }

                }
                // Wrapping both sides in commas makes the match whole-code only, so 233 is not
                // found inside ",2330,".
                if (-1 == ("," + itemCode.toString()).indexOf("," + productCode + ","))
                    itemCode.append(productCode).append(",");
            } else {
                // No existing list: the group becomes just the new code with its trailing comma.
                itemCode.append(productCode).append(",");
            }
            // GroupUtil turns the comma list into the string that the request, the saved group and
            // the local list database all receive.
            updatedGroupCodes = GroupUtil
                    .buildGroupCodes(activity, groupId,
                            itemCode.toString()
                    );
            accountId = FunctionUtil
                    .getAccountId(
                            PushManager.getInstance().user
                    );
            // the callback may run after the page has left (its textProperties dropped): it reads this copy
            final java.util.Properties texts = textProperties;
            int result = PublishTelegram.getInstance()
                    .send(
                            "S",
                            RequestBuilder.getInstance()
                                    .buildUpdateCustomGroup(
                                            activity,
                                            GlobalConfig.account,
                                            accountId,
                                            updatedGroupCodes,
                                            GroupUtil.buildGroupNames(
                                                    activity,
                                                    groupId,
                                                    itemName.toString()
                                            )
                                    ),
                            new TelegramCallback() {

                                @Override
                                public void onResponse(
                                        TelegramResponse result) {
                                    // Both codes must be 0; any other pair only shows the server's
                                    // message and leaves local storage untouched.
                                    if (result.errorCode == 0
                                            && result.resultCode == 0) {
                                        // The server accepted the change, so the same
                                        // updatedGroupCodes string is saved as the group and
                                        // written to the local list database, and list observers
                                        // are notified before any toast.
                                        GroupUtil
                                                .saveGroup(
                                                        activity,
                                                        accountId,
                                                        updatedGroupCodes,
                                                        null
                                                );
                                        CustomListDb
                                                .update(
                                                        activity,
                                                        GlobalConfig.account,
                                                        GlobalConfig.serverAddress,
                                                        updatedGroupCodes,
                                                        null
                                                );
                                        CustomListDb.notifyChanged(activity);
                                        // The size is read again after saving; above
                                        // AppState.maxGroupSize the user gets the limit notice and
                                        // groupListener is not told about the addition.
                                        if (GroupUtil.getGroupSize(groupId) > AppState.maxGroupSize) {
                                            ToastUtil
                                                    .show(
                                                            activity,
                                                            texts
                                                                    .getProperty(
                                                                            "CUSTOM_GROUP_SIZE_REACH_MAX",
                                                                            ""
                                                                    )
                                                    );
                                        } else {
                                            if (groupListener != null)
                                                groupListener.onProductAdded(productCode, productName);
                                            ToastUtil
                                                    .show(
                                                            activity,
                                                            texts
                                                                    .getProperty(
                                                                            "ADD_PRODUCT_TO_GROUP_COMPLETE",
                                                                            ""
                                                                    )
                                                    );
                                        }
                                    } else
                                        ToastUtil
                                                .show(
                                                        activity,
                                                        result.message
                                                );
                                }

                                @Override
                                public void onTimeout() {
                                    ToastUtil
                                            .show(
                                                    activity,
                                                    texts
                                                            .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT")
                                            );
                                    // Timeout toasts and dismisses the host's progress indicator;
                                    // the success and error branches of onResponse do not dismiss
                                    // it.
                                    host.dismissProgress();
                                }
                            }
                    );
            // A negative value from send means the request never went out and no callback will
            // run, so the error text is shown and progress is dismissed here.
            if (result < 0) {
                ToastUtil
                        .show(
                                activity,
                                getResourceText(result)
                        );
                host.dismissProgress();
            }
        } else {
            // At 30 codes or more the group is not changed and no request is sent.
            ToastUtil
                    .show(
                            activity,
                            PropertyLoader
                                    .getTextProperties(activity)
                                    .getProperty(
                                            "CUSTOM_GROUP_SIZE_REACH_MAX",
                                            ""
                                    )
                    );
        }
    }

    /**
     * Wires the keypad: digits 0 to 9 append to codeEdit, delete clears it, and confirm acts
     * according to sendToServer. codeEdit is not focusable, so these buttons are its only input.
     */
    private void bindKeyListeners() {

        // ------------------------- code digitButton listener ----------------------------

        digitButton0.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Input stops at nine characters; the tenth press only shows a toast. Each append
                // moves the cursor to the end so later digits follow it.
                if (codeEdit.getText().length() < 9) {
                    String code = codeEdit.getText() + "0";
                    codeEdit.setText(code);
                    codeEdit.setSelection(code.length());
                } else {
                    ToastUtil.show(activity, "超過可輸入的長度");
                }
            }
        });

        digitButton1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (codeEdit.getText().length() < 9) {
                    String code = codeEdit.getText() + "1";
                    codeEdit.setText(code);
                    codeEdit.setSelection(code.length());
                } else {
                    ToastUtil.show(activity, "超過可輸入的長度");
                }
            }
        });

        digitButton2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (codeEdit.getText().length() < 9) {
                    String code = codeEdit.getText() + "2";
                    codeEdit.setText(code);
                    codeEdit.setSelection(code.length());
                } else {
                    ToastUtil.show(activity, "超過可輸入的長度");
                }
            }
        });

        digitButton3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (codeEdit.getText().length() < 9) {
                    String code = codeEdit.getText() + "3";
                    codeEdit.setText(code);
                    codeEdit.setSelection(code.length());
                } else {
                    ToastUtil.show(activity, "超過可輸入的長度");
                }
            }
        });

        digitButton4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (codeEdit.getText().length() < 9) {
                    String code = codeEdit.getText() + "4";
                    codeEdit.setText(code);
                    codeEdit.setSelection(code.length());
                } else {
                    ToastUtil.show(activity, "超過可輸入的長度");
                }
            }
        });

        digitButton5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (codeEdit.getText().length() < 9) {
                    String code = codeEdit.getText() + "5";
                    codeEdit.setText(code);
                    codeEdit.setSelection(code.length());
                } else {
                    ToastUtil.show(activity, "超過可輸入的長度");
                }
            }
        });

        digitButton6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (codeEdit.getText().length() < 9) {
                    String code = codeEdit.getText() + "6";
                    codeEdit.setText(code);
                    codeEdit.setSelection(code.length());
                } else {
                    ToastUtil.show(activity, "超過可輸入的長度");
                }
            }
        });

        digitButton7.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (codeEdit.getText().length() < 9) {
                    String code = codeEdit.getText() + "7";
                    codeEdit.setText(code);
                    codeEdit.setSelection(code.length());
                } else {
                    ToastUtil.show(activity, "超過可輸入的長度");
                }
            }
        });

        digitButton8.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (codeEdit.getText().length() < 9) {
                    String code = codeEdit.getText() + "8";
                    codeEdit.setText(code);
                    codeEdit.setSelection(code.length());
                } else {
                    ToastUtil.show(activity, "超過可輸入的長度");
                }
            }
        });

        digitButton9.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (codeEdit.getText().length() < 9) {
                    String code = codeEdit.getText() + "9";
                    codeEdit.setText(code);
                    codeEdit.setSelection(code.length());
                } else {
                    ToastUtil.show(activity, "超過可輸入的長度");
                }
            }
        });

        // 鍵盤刪除
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Delete clears the whole entry, not one character.
                codeEdit.setText("");
                codeEdit.setSelection(0);
            }
        });

        // 鍵盤確認
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Position mode: the entry must be non-empty and parse to a number above 0, for
                // example "3", before the listener gets it as a string and the page goes back. "0"
                // or "000" gets the wrong-position toast.
                if (!sendToServer) {
                    if (codeEdit.getText().toString().length() > 0) {

                        // Only digit keys write to codeEdit and the length is capped at nine, so
                        // the text always fits in a long.
                        if (Long.parseLong(codeEdit.getText()
                                .toString()) > 0) {
                            if (groupListener != null) {
                                groupListener.onPositionEntered(codeEdit.getText().
                                        toString());
                            }
                            getNavigator()
                                    .goBack();
                        } else {
                            ToastUtil
                                    .show(
                                            activity,
                                            "請輸入正確的位置"
                                    );
                        }

                    } else {
                        ToastUtil
                                .show(
                                        activity,
                                        "請輸入交換的位置"
                                );
                    }
                } else {
                    // Query mode with an empty entry does nothing, with no toast.
                    if (codeEdit.getText().toString().length() != 0) {
                        String returnData = codeEdit
                                .getText()
                                .toString();


                        // The query combines the typed code with the symbol list that GlobalConfig
                        // joins together.
                        String exchangeCode = GlobalConfig.joinSymbolList();
                        int result = PublishTelegram
                                .getInstance()
                                .send(
                                        "S",
                                        RequestBuilder
                                                .getInstance()
                                                .buildQueryProduct(
                                                        returnData,
                                                        "0123I",
                                                        0,
                                                        exchangeCode
                                                ),
                                        new TelegramCallback() {

                                            @Override
                                            public void onResponse(
                                                    TelegramResponse result) {
                                                if (result.resultCode == 0
                                                        && result.errorCode == 0) {
                                                    // The reply replaces productList, a static field
                                                    // shared by all instances, with the list parsed from
                                                    // the decoded payload.
                                                    productList = new ItemListResult();
                                                    productList = ParserTelegram
                                                            .parseProductList(
                                                                    PropertyLoader
                                                                            .decodeData(result.data)
                                                            );
                                                    // Only an item whose code equals the typed text
                                                    // exactly sets productName and productCode and posts
                                                    // message 2. If the reply has items but none matches
                                                    // exactly, no popup appears; an empty reply posts
                                                    // message 1.
                                                    if (productList.count > 0) {
                                                        for (int i = 0; i < productList.items
                                                                .size(); i++) {
                                                            if (productList.items
                                                                    .get(i).code
                                                                    .equals(codeEdit
                                                                            .getText()
                                                                            .toString()
                                                                    )) {
                                                                productName =
                                                                        productList.items
                                                                                .get(i).name;
                                                                productCode =
                                                                        productList.items
                                                                                .get(i).code;
                                                                uiHandler
                                                                        .sendEmptyMessage(2);


                                                            }
                                                        }
                                                    } else {
                                                        uiHandler
                                                                .sendEmptyMessage(1);
                                                    }
                                                } else {
                                                    ToastUtil
                                                            .show(
                                                                    activity,
                                                                    result.message
                                                            );
                                                }
                                            }

                                            @Override
                                            public void onTimeout() {
                                                ToastUtil
                                                        .show(
                                                                activity,
                                                                textProperties
                                                                        .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT")
                                                        );
                                            }
                                        }
                                );
                        // A negative send result means no reply will come; the error text here
                        // comes from FunctionUtil, not from getResourceText as in submitAddStock.
                        if (result < 0) {
                            ToastUtil
                                    .show(
                                            activity,
                                            FunctionUtil.getErrorMessage(
                                                    activity,
                                                    result
                                            )
                                    );
                        }
                    }

                }
            }
        });

    }

    /**
     * Replaces the shared listener for every instance; pass null to stop the callbacks.
     */
    public static void setGroupListener(DataReadyListener groupListener) {
        StockKeyboardFragment.groupListener = groupListener;
    }

    /**
     * Moves focus across the grid 1 2 3 / 4 5 6 / 7 8 9 / delete 0 confirm; 101 is right, 102
     * left, 103 up, and any other value is treated as down. At an edge focus stays on the same
     * key, for example left on 4 keeps 4, up on 5 goes to 2, and down on 0 stays on 0.
     */
    private void moveFocus(int direction) {
        // Nothing happens when no key is focused, such as before message 3 has been handled.
        if (digitButton0.isFocused()) {
            if (direction == 102) {// left
                deleteButton.requestFocus();
            } else if (direction == 101) {// right
                confirmButton.requestFocus();
            } else if (direction == 103) {// up
                digitButton8.requestFocus();
            } else {//down
                digitButton0.requestFocus();
            }
        } else if (digitButton1.isFocused()) {
            if (direction == 102) {// left
                digitButton1.requestFocus();
            } else if (direction == 101) {// right
                digitButton2.requestFocus();
            } else if (direction == 103) {// up
                digitButton1.requestFocus();
            } else {//down
                digitButton4.requestFocus();
            }
        } else if (digitButton2.isFocused()) {
            if (direction == 102) {// left
                digitButton1.requestFocus();
            } else if (direction == 101) {// right
                digitButton3.requestFocus();
            } else if (direction == 103) {// up
                digitButton2.requestFocus();
            } else {//down
                digitButton5.requestFocus();
            }
        } else if (digitButton3.isFocused()) {
            if (direction == 102) {// left
                digitButton2.requestFocus();
            } else if (direction == 101) {// right
                digitButton3.requestFocus();
            } else if (direction == 103) {// up
                digitButton3.requestFocus();
            } else {//down
                digitButton6.requestFocus();
            }
        } else if (digitButton4.isFocused()) {
            if (direction == 102) {// left
                digitButton4.requestFocus();
            } else if (direction == 101) {// right
                digitButton5.requestFocus();
            } else if (direction == 103) {// up
                digitButton1.requestFocus();
            } else {//down
                digitButton7.requestFocus();
            }
        } else if (digitButton5.isFocused()) {
            if (direction == 102) {// left
                digitButton4.requestFocus();
            } else if (direction == 101) {// right
                digitButton6.requestFocus();
            } else if (direction == 103) {// up
                digitButton2.requestFocus();
            } else {//down
                digitButton8.requestFocus();
            }
        } else if (digitButton6.isFocused()) {
            if (direction == 102) {// left
                digitButton5.requestFocus();
            } else if (direction == 101) {// right
                digitButton6.requestFocus();
            } else if (direction == 103) {// up
                digitButton3.requestFocus();
            } else {//down
                digitButton9.requestFocus();
            }
        } else if (digitButton7.isFocused()) {
            if (direction == 102) {// left
                digitButton7.requestFocus();
            } else if (direction == 101) {// right
                digitButton8.requestFocus();
            } else if (direction == 103) {// up
                digitButton4.requestFocus();
            } else {//down
                deleteButton.requestFocus();
            }
        } else if (digitButton8.isFocused()) {
            if (direction == 102) {// left
                digitButton7.requestFocus();
            } else if (direction == 101) {// right
                digitButton9.requestFocus();
            } else if (direction == 103) {// up
                digitButton5.requestFocus();
            } else {//down
                digitButton0.requestFocus();
            }
        } else if (digitButton9.isFocused()) {
            if (direction == 102) {// left
                digitButton8.requestFocus();
            } else if (direction == 101) {// right
                digitButton9.requestFocus();
            } else if (direction == 103) {// up
                digitButton6.requestFocus();
            } else {//down
                confirmButton.requestFocus();
            }
        } else if (deleteButton.isFocused()) {
            if (direction == 102) {// left
                deleteButton.requestFocus();
            } else if (direction == 101) {// right
                digitButton0.requestFocus();
            } else if (direction == 103) {// up
                digitButton7.requestFocus();
            } else {//down
                deleteButton.requestFocus();
            }
        } else if (confirmButton.isFocused()) {
            if (direction == 102) {// left
                digitButton0.requestFocus();
            } else if (direction == 101) {// right
                confirmButton.requestFocus();
            } else if (direction == 103) {// up
                digitButton9.requestFocus();
            } else {//down
                confirmButton.requestFocus();
            }
        }

    }

    // ---------------- Life cycle of Fragment -----------------------
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The action bar is hidden here as well as in onCreateView.
        getActionBar().hide();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Both property sets are loaded before any view exists; textProperties supplies the
        // timeout text and is copied in submitAddStock for its callback.
        textProperties = PropertyLoader
                .getTextProperties(activity);
        configProperties = PropertyLoader
                .getConfigProperties(activity);

        // Without a "Gid" entry the page edits group "1".
        if (config.containsKey("Gid"))
            groupId = config.getString("Gid");
        else
            groupId = "1";// default group1

        // Missing "isSendTele" means query mode.
        sendToServer = config
                .getBoolean("isSendTele",
                        true
                );

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The flag stays set until onDestroyView clears it.
        AppState.isKeyboardShown = true;
        getActionBar().hide();

        keyboardView =
                inflater.inflate(
                        LayoutRes.tv_soft_keyboard_layout,
                        container,
                        false
                );


        // Width and height are 0 before the first layout, so sizing waits for this callback. The
        // listener removes itself first so it runs once; removeOnGlobalLayoutListener only exists
        // from API 16, so older versions use the deprecated name.
        keyboardView
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {
                                if (Build.VERSION.SDK_INT < 16) {
                                    keyboardView
                                            .getViewTreeObserver()
                                            .removeGlobalOnLayoutListener(
                                                    this
                                            );

                                } else {
                                    keyboardView
                                            .getViewTreeObserver()
                                            .removeOnGlobalLayoutListener(
                                                    this
                                            );

                                }
                                keyboardWidth = keyboardView.getWidth();
                                keyboardHeight = keyboardView
                                        .getHeight();
                                // Order matters: message 0 lays out the keys before message 3
                                // gives the 1 key focus, and both run on uiHandler after this
                                // callback returns.
                                uiHandler.sendEmptyMessage(0);
                                uiHandler.sendEmptyMessage(3);
                            }
                        }
                );


        popupView =
                inflater.inflate(
                        LayoutRes.suretoadd_popupwindow,
                        null
                );
        // Back on the popup dismisses it and returns it to add mode. Returning false lets the key
        // event continue to any other handlers.
        popupView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (!popupEnabled)
                            popupEnabled = true;
                        confirmPopup.dismiss();
                    }
                }
                return false;
            }
        });


        popupProductName =
                (TextView) popupView.findViewById(IdRes.popupwindow_productname);


        addStockButton =
                (Button) popupView.findViewById(IdRes.sure_to_addstock_btn);
        addStockButton.setBackgroundResource(DrawableRes.popupwindow_btn_drawable);


        // Both branches dismiss the popup and leave the page; the add path has only sent the
        // request, so its reply arrives after going back, which is why submitAddStock reads the
        // copied texts.
        addStockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupEnabled)
                    submitAddStock();
                else popupEnabled = true;
                confirmPopup.dismiss();
                if (getNavigator() != null) {
                    getNavigator().goBack();
                }

            }
        });


        // A focusable popup receives the back key itself. A non-null background is what lets
        // outside touches and back dismiss it on older platform versions.
        confirmPopup = new PopupWindow(popupView);
        confirmPopup.setFocusable(true);
        confirmPopup.setOutsideTouchable(true);
        confirmPopup.setBackgroundDrawable(new BitmapDrawable());

        codeEdit = (EditText) keyboardView.findViewById(IdRes.code_number_edit);
        // Not focusable, so the system keyboard does not open and directional focus stays on the
        // keypad keys.
        codeEdit.setFocusable(false);

        // 數字鍵盤
        digitButton0 = (Button) keyboardView.findViewById(IdRes.tv_button0);
        digitButton0.setBackgroundResource(DrawableRes.tv_keyboard_btn);

        digitButton1 = (Button) keyboardView.findViewById(IdRes.tv_button1);
        digitButton1.setBackgroundResource(DrawableRes.tv_keyboard_btn);

        digitButton2 = (Button) keyboardView.findViewById(IdRes.tv_button2);
        digitButton2.setBackgroundResource(DrawableRes.tv_keyboard_btn);

        digitButton3 = (Button) keyboardView.findViewById(IdRes.tv_button3);
        digitButton3.setBackgroundResource(DrawableRes.tv_keyboard_btn);

        digitButton4 = (Button) keyboardView.findViewById(IdRes.tv_button4);
        digitButton4.setBackgroundResource(DrawableRes.tv_keyboard_btn);

        digitButton5 = (Button) keyboardView.findViewById(IdRes.tv_button5);
        digitButton5.setBackgroundResource(DrawableRes.tv_keyboard_btn);

        digitButton6 = (Button) keyboardView.findViewById(IdRes.tv_button6);
        digitButton6.setBackgroundResource(DrawableRes.tv_keyboard_btn);

        digitButton7 = (Button) keyboardView.findViewById(IdRes.tv_button7);
        digitButton7.setBackgroundResource(DrawableRes.tv_keyboard_btn);

        digitButton8 = (Button) keyboardView.findViewById(IdRes.tv_button8);
        digitButton8.setBackgroundResource(DrawableRes.tv_keyboard_btn);

        digitButton9 = (Button) keyboardView.findViewById(IdRes.tv_button9);
        digitButton9.setBackgroundResource(DrawableRes.tv_keyboard_btn);

        // Delete and confirm are declared as TextView, so they are made focusable explicitly to
        // take part in moveFocus.
        deleteButton = (TextView) keyboardView.findViewById(IdRes.tv_button_delete);
        deleteButton.setBackgroundResource(DrawableRes.tv_keyboard_btn);
        deleteButton
                .setFocusable(true);

        confirmButton = (TextView) keyboardView.findViewById(IdRes.tv_button_confirm);
        confirmButton.setBackgroundResource(DrawableRes.tv_keyboard_btn);
        confirmButton
                .setFocusable(true);
        bindKeyListeners();
        // Hub and fragment callbacks are static slots that hold this fragment's navigator;
        // onDestroyView sets each one back to null.
        KeyEventHub
                .setBackListener(new BackListener() {

                    @Override
                    public void onBack() {
                        getNavigator()
                                .goBack();
                    }
                });

        // Choosing an item in either of these fragments closes this keypad.
        SelfChooseFragment.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick() {
                getNavigator()
                        .goBack();
            }

        });
        LeftMainFragment.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick() {
                getNavigator()
                        .goBack();
            }

        });
        // Directional keys from the hub map to the codes moveFocus expects: left 102, right 101,
        // up 103, down 104. Select is left empty here, and back leaves the page.
        KeyEventHub
                .setLeftCallback(new ActionCallback() {

                    @Override
                    public void onLeft() {
                        moveFocus(102);
                    }

                    @Override
                    public void onRight() {
                        moveFocus(101);
                    }

                    @Override
                    public void onUp() {
                        moveFocus(103);
                    }

                    @Override
                    public void onDown() {
                        moveFocus(104);
                    }

                    @Override
                    public void onSelect() {

                    }

                    @Override
                    public void onBack() {
                        getNavigator()
                                .goBack();
                    }


                });


        return keyboardView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        KeyEventHub.setBackListener(null);
        SelfChooseFragment.setItemClickListener(null);
        LeftMainFragment.setItemClickListener(null);
        AppState.isKeyboardShown = false;
        popupEnabled = true;
        KeyEventHub.setLeftCallback(null);

    }

    @Override
    public void onDestroy() {
        // Only the superclass step runs here; all cleanup is in onDestroyView.
        super.onDestroy();

    }
}
