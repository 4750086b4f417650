/*
 * Lets the user drill down through product groups in a list and returns the chosen product code to
 * the host. Each level is a pair of parallel code and name arrays, kept on two stacks whose top is
 * the level on screen; the back button pops a level, or leaves the screen once none remain. A tap
 * on "01" or "02" pushes child lists read from configuration. A tap on a code starting with "STK"
 * asks the server for its items and pushes those when the reply arrives. Any other code is a final
 * choice: it is sent to the host and the screen closes.
 */
package com.drateto.function;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.skin.theme.color.ThemeColors;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;

import com.drateto.finance.sqlite.util.DebugLog;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;

import java.util.ArrayList;

public class InvestSearchFrame extends BaseFragment implements AdapterView.OnItemClickListener {
    private Button backButton;
    private ListView listView;
    private View rootView;
    private Button rightButton;
    /**
     * The root level pairs these two codes with the names from INVESTCALCULATING_NAME. That list
     * must not have more entries than there are codes, because rows are counted by names but read
     * codes at the same index.
     */
    private String[] selectedCodes = new String[]{"01", "02"};
    private String[] productNames;
    private TextView titleView;
    /**
     * Parallel stacks, one entry per level, holding the arrays as they were pushed, before
     * showProducts drops any "ZZ" entry.
     */
    private ArrayList<String[]> codeStack = new ArrayList<>();
    private ArrayList<String[]> nameStack = new ArrayList<>();
    private RequestBuilder dataManager;
    private PublishTelegram publishTelegram;

    SearchResultAdapter resultAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.dataManager = RequestBuilder.getInstance();
        this.publishTelegram = PublishTelegram.getInstance();
        this.configProperties = PropertyLoader.loadConfigProperties(activity);
        this.textProperties = PropertyLoader.loadTextProperties(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.productNames = this.textProperties.getProperty("INVESTCALCULATING_NAME").split(",");
    }

    /**
     * Records the new level on both stacks before showing it, so a later back press can return to
     * the level below.
     */
    public void pushSelection(String[] codes, String[] names) {
        this.codeStack.add(codes);
        this.nameStack.add(names);
        showProducts(codes, names);
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        // Build 3 uses the v2 action bar and finds its views by id; other builds find them by tag,
        // label the back button and hide the right button.
        if (GlobalConfig.buildNumber == 3) {
            this.rootView = inflator.inflate(LayoutIds.actionbar_normal_v2, container, false);
            this.backButton = (Button) this.rootView.findViewById(IdRes.left);
            this.backButton.setBackgroundResource(DrawableRes.btn_back_2);
            this.titleView = (TextView) this.rootView.findViewById(IdRes.text);
        } else {
            this.rootView = inflator.inflate(LayoutIds.actionbar_normal, container, false);
            this.backButton = (Button) this.rootView.findViewWithTag("BtnLeft");
            this.backButton.setText(this.textProperties.getProperty("BACK", ""));
            this.rightButton = (Button) this.rootView.findViewWithTag("BtnRight");
            // INVISIBLE keeps the button's space so the title does not shift.
            this.rightButton.setVisibility(View.INVISIBLE);
            this.titleView = (TextView) this.rootView.findViewWithTag("Text");
        }
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String backWord = InvestSearchFrame.this.textProperties.getProperty("BACK", "");
                DebugLog.log("InvestSearch", backWord);
                // Pops the current level, then shows the one below it. With two levels, index 1 is
                // removed and level 0 is shown. Once no level remains, getFragmentManager().popBackStack() is called
                // instead.
                int size = InvestSearchFrame.this.codeStack.size() - 1;
                InvestSearchFrame.this.codeStack.remove(size);
                InvestSearchFrame.this.nameStack.remove(size);
                size--;
                if (size < 0) {
                    InvestSearchFrame.this.getFragmentManager().popBackStack();
                } else {
                    InvestSearchFrame.this.showProducts((String[]) InvestSearchFrame.this.codeStack.get(size), (String[]) InvestSearchFrame.this.nameStack.get(size));
                }
            }
        });
        // -1 is opaque white.
        this.titleView.setTextColor(-1);
        this.titleView.setText(this.textProperties.getProperty("INVESTCALCULATING_PRODUCT_SERCH"));
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(this.rootView);
        View inflateView = inflator.inflate(LayoutIds.fragment_invest_search, null);
        this.listView = (ListView) inflateView.findViewById(IdRes.content_listview);
        // The root level becomes index 0 of both stacks, the level the back handler returns to
        // before leaving.
        this.codeStack.add(this.selectedCodes);
        this.nameStack.add(this.productNames);
        // The root arrays go straight to the adapter without passing through showProducts, so the
        // "ZZ" drop is not applied on first display.
        this.resultAdapter = new SearchResultAdapter(this.selectedCodes, this.productNames);
        this.listView.setAdapter(this.resultAdapter);
        this.listView.setOnItemClickListener(this);
        if (GlobalConfig.buildNumber == 3) {
            // Build 3 removes list dividers, since its rows are told apart by alternating
            // backgrounds instead.
            this.listView.setDividerHeight(0);
        }
        return inflateView;
    }

    /**
     * codes must be as long as names. The stacks keep the unfiltered arrays, and the
     * drop is repeated whenever a level is shown again. For example, {"AZZ","B","C"} becomes
     * {"B","C"}.
     */
    public void showProducts(String[] codes, String[] names) {
        // The fields take the arrays as shown, after any drop, so onItemClick indexes exactly the
        // rows on screen.
        this.selectedCodes = codes;
        this.productNames = names;
        // A leading "ZZ" entry is dropped from both lists.
        if (codes.length > 0 && codes[0].endsWith("ZZ")) {
            // The copies are one shorter and shifted down by one, so entry i+1 of the input
            // becomes entry i.
            String[] tempCodes = new String[(codes.length - 1)];
            String[] tempNames = new String[(names.length - 1)];
            for (int i = 0; i < tempCodes.length; i++) {
                tempCodes[i] = codes[i + 1];
                tempNames[i] = names[i + 1];
            }
            this.selectedCodes = tempCodes;
            this.productNames = tempNames;
        }
        this.resultAdapter.update(this.selectedCodes, this.productNames);
        this.resultAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Group codes "01" and "02" open their children from the keys code+"_Code" and
        // code+"_Name", so "01" reads "01_Code" and "01_Name".
        if (this.selectedCodes[position].equals("01") || this.selectedCodes[position].equals("02")) {
            pushSelection(getPropertyArray(this.selectedCodes[position] + "_Code"), getPropertyArray(this.selectedCodes[position] + "_Name"));
        } else if (this.selectedCodes[position].startsWith("STK")) {
            // A code starting with "STK" is sent to the server as a list query. The reply arrives
            // through the callback, while a negative return value means the request failed at
            // once.
            int result = this.publishTelegram.send("S", this.dataManager.buildListQuery(this.selectedCodes[position], 0, 999), new TelegramCallback() {
                public void onResponse(TelegramResponse response) {
                    // A nonzero status or result code counts as failure: the server message is
                    // shown and the progress dialog is closed.
                    if (response.statusCode != 0 || response.resultCode != 0) {
                        ToastUtil.show(InvestSearchFrame.this.activity, response.message);
                        InvestSearchFrame.this.host.dismissProgressDialog();
                    } else {
                        // The reply data is read as a string and parsed as a query; each item's
                        // code and name go to the same index in two new arrays.
                        ArrayList<STKItem> items = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, PropertyLoader.readString(response.data)).items;
                        final String[] codes = new String[items.size()];
                        final String[] names = new String[items.size()];
                        for (int i = 0; i < items.size(); i++) {
                            codes[i] = ((STKItem) items.get(i)).code;
                            names[i] = ((STKItem) items.get(i)).name;
                        }
                        // Both the dialog dismissal and the push of the new level are posted to
                        // the UI thread, since they change the list and its adapter.
                        InvestSearchFrame.this.activity.runOnUiThread(new Runnable() {
                            public void run() {
                                InvestSearchFrame.this.host.dismissProgressDialog();
                                InvestSearchFrame.this.pushSelection(codes, names);
                            }
                        });
                    }
                }

                public void onTimeout() {
                    ToastUtil.show(InvestSearchFrame.this.activity, InvestSearchFrame.this.textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    InvestSearchFrame.this.host.dismissProgressDialog();
                }
            });
            if (result < 0) {
                // getResourceText turns the negative code into the message shown to the user.
                ToastUtil.show(this.activity, getResourceText(result));
                this.host.dismissProgressDialog();
            }
        } else {
            // A leaf code is returned to the host under "SelectedSTKId" with request code 65536,
            // and the back press then closes this screen.
            Bundle bundle = new Bundle();
            bundle.putString("SelectedSTKId", this.selectedCodes[position]);
            this.host.sendResult(65536, bundle);
            this.activity.onBackPressed();
        }
    }


    /**
     * Holds references to the arrays it is given, so update only swaps which arrays are read;
     * callers must still call notifyDataSetChanged.
     */
    private class SearchResultAdapter extends BaseAdapter {
        String[] codes;
        String[] names;

        public SearchResultAdapter(String[] codes, String[] names) {
            this.codes = codes;
            this.names = names;
        }

        public void update(String[] codes, String[] names) {
            this.codes = codes;
            this.names = names;
        }

        public int getCount() {
            // The row count comes from names, so codes must be at least as long.
            return this.names.length;
        }

        public Object getItem(int position) {
            return this.names[position];
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is built on every call and convertView is never reused.
            FrameLayout item = new FrameLayout(InvestSearchFrame.this.activity);
            item.setLayoutParams(new AbsListView.LayoutParams(-1, (int) ViewUtil.dpToPx(InvestSearchFrame.this.activity, 48)));
            TextView text = new TextView(InvestSearchFrame.this.activity);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
            text.setTextColor(-1);
            // Group codes and "STK" codes show only their name; other codes are prefixed, so code
            // "1234" with name "Fund" shows as "(1234) Fund".
            if (this.codes[position].equals("01") || this.codes[position].equals("02") || this.codes[position].startsWith("STK")) {
                text.setText(this.names[position]);
            } else {
                text.setText("(" + this.codes[position] + ") " + this.names[position]);
            }
            android.widget.FrameLayout.LayoutParams textParams = new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes raw pixels, so these margins do not scale with screen density,
            // unlike the 48dp row height.
            textParams.setMargins(10, 5, 10, 5);
            textParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            item.addView(text, textParams);
            ImageView arrow = new ImageView(InvestSearchFrame.this.activity);
            arrow.setBackgroundResource(DrawableRes.icon_function_next);
            // The arrow is a 16dp square pinned to the right edge and centered vertically.
            android.widget.FrameLayout.LayoutParams arrowParams = new android.widget.FrameLayout.LayoutParams((int) ViewUtil.dpToPx(InvestSearchFrame.this.activity, 16), (int) ViewUtil.dpToPx(InvestSearchFrame.this.activity, 16));
            arrowParams.setMargins(10, 5, 10, 5);
            arrowParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            item.addView(arrow, arrowParams);
            // Build 3 shows the arrow on alternating backgrounds. Otherwise the arrow is GONE and
            // the row is opaque black (0xFF000000).
            if (GlobalConfig.buildNumber == 3) {
                arrow.setVisibility(View.VISIBLE);

                if (position % 2 == 0) {
                    item.setBackgroundColor(ColorUtil.getColor(ThemeColors.body_bg));
                } else {
                    item.setBackgroundColor(ColorUtil.getColor(ThemeColors.star_odd_cell));
                }
            } else {
                arrow.setVisibility(View.GONE);
                item.setBackgroundColor(-16777216);
            }
            return item;
        }
    }
}
