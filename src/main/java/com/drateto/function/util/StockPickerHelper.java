package com.drateto.function.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.parser.ParseResult;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;

import java.util.ArrayList;

/**
 * Lets the user pick stocks by code: a dialog takes codes (comma separated), the quote server
 * ("S") is asked for them and the stocks it knows are handed to the listener.
 */
public final class StockPickerHelper {

    public interface StockPickListener {
        /** The stocks found (never empty). */
        void onPicked(ArrayList<STKItem> stockItems);

        /** The user closed the picker, or none of the codes is known (onFinish by default). */
        default void onCancelled() {
            onFinish();
        }

        /** The codes are being looked up (onStart by default). */
        default void onLoading() {
            onStart();
        }

        /** The lookup began: onLoading under the finance list's name. */
        default void onStart() {
            onStarted();
        }

        /** onStart under the viewpager list's name. */
        default void onStarted() {
            android.util.Log.d("StockPickerHelper", "looking up codes");
        }

        /** The picking ended (picked or not): the finance list's name; pick calls it before onPicked. */
        default void onFinish() {
            onFinished();
        }

        /** onFinish under the viewpager list's name. */
        default void onFinished() {
            android.util.Log.d("StockPickerHelper", "picking ended");
        }
    }

    /** pickStocks for the finance list: onFinish comes before onPicked as well as on cancel. */
    public static AlertDialog pick(Activity activity, final StockPickListener listener) {
        return pickStocks(activity, new StockPickListener() {
            @Override
            public void onPicked(ArrayList<STKItem> stockItems) {
                listener.onFinish();
                listener.onPicked(stockItems);
            }

            @Override
            public void onCancelled() {
                listener.onCancelled();
            }

            @Override
            public void onLoading() {
                listener.onLoading();
            }
        });
    }

    private StockPickerHelper() {
    }

    public static AlertDialog pickStocks(final Activity activity, final StockPickListener listener) {
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint("2330,2317");
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("輸入股票代碼")
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        lookUp(activity, input.getText().toString(), listener);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancelled();
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }

    /** Asks the quote server for codes (comma separated) and reports the stocks it knows. */
    public static void lookUp(final Activity activity, String codes, final StockPickListener listener) {
        String trimmed = codes == null ? "" : codes.replace(" ", "");
        if (trimmed.replace(",", "").length() == 0) {
            listener.onCancelled();
            return;
        }
        listener.onLoading();
        int id = PublishTelegram.getInstance().sendRequest("S", RequestBuilder.getInstance().buildQuery(trimmed, null),
                new TelegramCallback() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        final ArrayList<STKItem> found = new ArrayList<STKItem>();
                        if (response.isSuccess()) {
                            ParseResult result = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                                    PropertyLoader.bytesToString(response.body));
                            for (STKItem item : result.items) {
                                if (item != null && item.code != null && item.errorMessage == null && item.error == null) {
                                    found.add(item);
                                }
                            }
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (found.isEmpty()) {
                                    listener.onCancelled();
                                } else {
                                    listener.onPicked(found);
                                }
                            }
                        });
                    }

                    @Override
                    public void onPublishTimeout() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onCancelled();
                            }
                        });
                    }
                });
        if (id < 0) {
            listener.onCancelled();
        }
    }
}
