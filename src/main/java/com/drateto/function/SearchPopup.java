/*
 * Builds a full-screen popup with a keyword box, a search button, a hidden message line and a
 * result list. The button sends the trimmed keyword as a search request, and the reply is parsed
 * in the network callback, then posted to the main thread to fill the list. results and the
 * adapter's rows are filled together in the same order, so a tapped position maps back to its
 * STKItem, which goes to the listener before the popup closes. showOver records the popup in the
 * static activeSearch, and dismiss clears that field only if it still points at this popup.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.variable.object.ItemActionListener;
import com.drateto.variable.object.ItemListResult;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;

import java.util.ArrayList;
import java.util.Properties;

/**
 * A stock search over the page: a keyword box, a search button and the matches (code and name);
 * a tap on a match hands the item to the listener and closes the popup. activeSearch is the
 * popup shown last, so a page can set the listener after opening it.
 */
public class SearchPopup extends PopupWindow {

    /** Markets searched: listed, OTC, futures, options, emerging, and the foreign markets. */
    public static final String MARKETS = "01,02,03,04,06,SH,SZ,HK,US";

    /**
     * Set by showOver and cleared by dismiss; a popup dismissed after another one was shown leaves
     * the newer one in place.
     */
    public static SearchPopup activeSearch;

    private final Activity activity;
    /**
     * Network callbacks may arrive off the main thread, so every view update they cause is posted
     * through this handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept parallel to the adapter's strings: show adds to both in the same order, so list
     * position i is results.get(i).
     */
    private final ArrayList<STKItem> results = new ArrayList<STKItem>();
    private final ArrayAdapter<String> adapter;
    private final EditText keywordEdit;
    private final TextView messageText;
    private ItemActionListener listener;

    public SearchPopup(Activity activity, ItemActionListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        // Loaded once and passed on to search and show for the hint, prompt and error texts, with
        // "" wherever a key is missing.
        final Properties text = PropertyLoader.loadMessages(activity);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFF1C1F22);
        int pad = ViewUtil.dpToPx(activity, 8);
        root.setPadding(pad, pad, pad, pad);

        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        keywordEdit = new EditText(activity);
        keywordEdit.setSingleLine();
        keywordEdit.setHint(text.getProperty("SEARCH_HINT", ""));
        keywordEdit.setTextColor(Color.WHITE);
        // Width 0 with weight 1 gives the keyword box all of the bar's width that the button
        // leaves.
        bar.addView(keywordEdit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button searchButton = new Button(activity);
        searchButton.setText(text.getProperty("SEARCH", ""));
        bar.addView(searchButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(bar);

        messageText = new TextView(activity);
        messageText.setTextColor(0xFFFF4040);
        messageText.setVisibility(View.GONE);
        root.addView(messageText);

        ListView list = new ListView(activity);
        adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bounds check guards a position with no matching item; with no listener set,
                // a tap does nothing and the popup stays open.
                if (position < results.size() && SearchPopup.this.listener != null) {
                    SearchPopup.this.listener.onItemSelected(results.get(position), position);
                    dismiss();
                }
            }
        });
        // Height 0 with weight 1 gives the list all the space left below the bar and the message
        // line.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a keyword of only spaces count as empty, so search shows the
                // prompt instead of sending a request.
                search(keywordEdit.getText().toString().trim(), text);
            }
        });

        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable so the EditText can take keyboard input while the popup is shown.
        setFocusable(true);
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public ArrayList<STKItem> getResults() {
        return results;
    }

    /** Asks the quote server for the items matching keyword and lists them. */
    public void search(String keyword, final Properties text) {
        if (keyword.length() == 0) {
            showMessage(text.getProperty("PROMPT_INPOUT_PRODUCT_INFO", ""));
            return;
        }
        // The request searches the markets in MARKETS; the int returned by send is checked below,
        // and a negative value is treated as a failure.
        int sent = PublishTelegram.getInstance().send("S",
                RequestBuilder.getInstance().buildSearchQuery(keyword, "0123", 0, MARKETS),
                new TelegramCallback() {
                    @Override
                    public void onResponse(final TelegramResponse response) {
                        // An unsuccessful response, or one the parser returns null for, shows
                        // response.message and leaves the current list as it was.
                        final ItemListResult result = response.isSuccess()
                                ? ParserTelegram.parseSearchResult(PropertyLoader.bytesToString(response.content)) : null;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (result == null) {
                                    showMessage(response.message);
                                } else {
                                    show(result.items, text);
                                }
                            }
                        });
                    }

                    @Override
                    public void onTimeout() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showMessage(text.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", ""));
                            }
                        });
                    }
                });
        // A negative send result shows the same timeout text that onTimeout shows.
        if (sent < 0) {
            showMessage(text.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", ""));
        }
    }

    private void show(ArrayList<STKItem> items, Properties text) {
        results.clear();
        adapter.clear();
        // Items carrying an error are skipped in both lists; e.g. three items where the second has
        // an error give rows 0 and 1 for the first and third items.
        for (STKItem item : items) {
            if (item.error != null) {
                continue;
            }
            results.add(item);
            // Row text is the code, two spaces, then the name; a null name leaves just the code
            // and the two spaces.
            adapter.add(item.code + "  " + (item.name == null ? "" : item.name));
        }
        adapter.notifyDataSetChanged();
        // An empty result after filtering, including when every item had an error, shows the
        // no-match text; otherwise any earlier message is hidden.
        if (results.isEmpty()) {
            showMessage(text.getProperty("NO_MATCH_RESULT", ""));
        } else {
            messageText.setVisibility(View.GONE);
        }
    }

    private void showMessage(String message) {
        // A null message shows an empty text, but the line is still made visible.
        messageText.setText(message == null ? "" : message);
        messageText.setVisibility(View.VISIBLE);
    }

    /** Shows the popup over the activity's content and makes it the active search. */
    public SearchPopup showOver(Activity activity) {
        // Set before showing, so a page can fetch activeSearch and call setListener right after
        // opening the popup.
        activeSearch = this;
        // The decor view of the activity passed here is the anchor, which may differ from the
        // activity given to the constructor.
        View anchor = activity.getWindow().getDecorView();
        showAtLocation(anchor, Gravity.TOP, 0, 0);
        return this;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (activeSearch == this) {
            activeSearch = null;
        }
    }
}
