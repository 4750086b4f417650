/*
 * Builds a quote search screen: a search bar with input validation and optional speech input, a
 * two-column grid of paged search results, and a list of markets read from configuration. onCreate
 * loads the market codes, market names and page size, and onCreateView inflates and wires every
 * view. A search or a page button sets keyword or currentPage and then calls requestSearch, which
 * sends a telegram starting at the computed offset. The response callback posts a message to
 * handler, which shows the results or a no-match or timeout state, updates the page indicator and
 * dismisses the progress dialog. Subclasses supply the title view through initViews and style the
 * market list rows through the abstract hooks.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.skin.theme.color.ThemeColors;

import com.drateto.function.util.FunctionUtil;
import com.drateto.function.util.InputRuleUtil;
import com.drateto.loginflow.LoginChecker;
import com.drateto.telegram.kotlin.subbrokerage.SubBrokerageManager;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

public abstract class HkTypeQuoteFragment extends BaseFragment {

    /**
     * Set by the subclass in initViews and given its title text in onCreateView.
     */
    protected View titleView;
    private View rootView;

    private DratetoEditText searchEdit;
    private DratetoButton searchButton;
    private TextView errorText;
    /**
     * The trimmed term from the last press of search; requestSearch and the page buttons reuse it,
     * so paging keeps querying the same term after the search box is cleared.
     */
    private String keyword;
    private String lastKeyword;
    private ListView listView;
    private RecyclerView recyclerView;
    private MenuAdapter recyclerAdapter;
    private com.drateto.variable.object.ItemListResult searchResult;
    private RelativeLayout noMatchLayout;
    /**
     * Original no-match text, saved the first time a timeout overwrites it so a later empty result
     * can put it back.
     */
    private String noMatchDefaultText;
    private LinearLayout pageLayout;
    private DratetoButton pageUpButton;
    private DratetoButton pageDownButton;
    private TextView pageIndicator;
    /**
     * totalCount, currentPage, totalPages and pageSize together drive the page indicator, the page
     * buttons and the request offset.
     */
    private int totalCount;
    private int offset = 0;
    private int currentPage = 1;
    private int totalPages = 0;
    private int pageSize;
    /**
     * Parallel arrays from configuration; a row tapped at index i sends marketCodes[i] with
     * marketNames[i], so both lists must have the same order and the codes list must be at least
     * as long.
     */
    private String[] marketCodes;
    private String[] marketNames;

    private MarketListAdapter listAdapter;

    private static int buttonSizeDp = 36;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        host.setMenuEnabled(true);
        initViews(inflater, container);
        // Build 3 treats the title as a plain TextView; every other build expects a
        // DratetoTextView.
        if (GlobalConfig.buildNumber == 3)
            ((TextView) titleView).setText(textProperties.getProperty("TYPE_QUOTE_HK_TITLE"));
        else
            ((DratetoTextView) titleView).setText(textProperties.getProperty("TYPE_QUOTE_HK_TITLE"));

        // attachToRoot is false because the fragment returns this view and the framework attaches
        // it to the container.
        rootView = inflater.inflate(LayoutIds.fragment_type_quote_layout,
                container, false);

        errorText = (TextView) rootView.findViewById(IdRes.error_text);
        errorText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ViewUtil.dpToPx(activity, 12));

        searchEdit = (DratetoEditText) rootView.findViewById(IdRes.search_edittext);
        searchEdit.getLayoutParams().height = (int) ViewUtil
                .dpToPx(activity, 36);
        searchEdit.setHint(textProperties.getProperty("SEARCH_HINT", ""));
        searchEdit.setText("");
        searchEdit.setSingleLine();
        searchEdit.setTextColor(ColorUtil.getThemeValue(ThemeColors.primaryColor));
        // Any edit after a failed validation hides the error text and restores the normal text
        // colour, so the error state lasts only until the user types.
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                if (errorText.getVisibility() == View.VISIBLE) {
                    errorText.setVisibility(View.GONE);
                    searchEdit.setTextColor(ColorUtil.getThemeValue(ThemeColors.primaryColor));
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

        if (PropertyLoader.isSpeechInputEnabled(activity,
                LoginChecker.getLoginConfig())) {
            ImageButton speakBtn = (ImageButton) rootView
                    .findViewById(IdRes.speak_now);

            speakBtn.setBackgroundResource(ColorUtil.getThemeValue(ThemeColors.buttonBackground));
            // The chained assignment gives the speech button equal height and width, a square of
            // buttonSizeDp.
            speakBtn.getLayoutParams().height = speakBtn.getLayoutParams().width = (int) ViewUtil
                    .dpToPx(activity, buttonSizeDp);
            speakBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(
                            RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    try {
                        // Request code 1 is the value onActivityResult checks for to recognise
                        // this recogniser result.
                        startActivityForResult(intent, 1);
                        // Cleared only after a successful launch, so the recognised phrase
                        // replaces the old text instead of being appended to it.
                        searchEdit.setText("");
                    }
                    catch (ActivityNotFoundException e) {
                        ToastUtil.show(
                                activity,
                                textProperties
                                        .getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
                    }
                }
            });

            speakBtn.setVisibility(View.VISIBLE);
            searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));

            searchEdit.setPrivateImeOptions("nm");
        }
        else {
            searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));
        }

        LinearLayout searchBarLayout = (LinearLayout) rootView.findViewById(IdRes.searchLayout);
        searchBarLayout.setVisibility(View.VISIBLE);
        searchButton = (DratetoButton) rootView.findViewById(IdRes.search_btn);
        searchButton.getLayoutParams().height = (int) ViewUtil
                .dpToPx(activity, 36);
        searchButton.setTextColor(ColorUtil.getThemeValue(ThemeColors.buttonTextColor));
        searchButton.setBackgroundResource(ColorUtil.getThemeValue(ThemeColors.buttonBackground));
        ViewUtil.setFitText(searchButton, textProperties.getProperty("SEARCH", ""),
                (int) (ViewUtil.getScreenWidth(activity) / 5),
                ViewUtil.dpToPx(activity, 16));
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FunctionUtil.hideKeyboard(activity, v);

                // Trimmed so that a keyword of spaces counts as empty and goes to message 4
                // instead of being sent.
                keyword = searchEdit.getText().toString().trim();

                lastKeyword = keyword;

                if (keyword.length() > 0) {
                    // Checked against the configured rule pair; on failure the text turns to the
                    // error colour, the error line is shown and no request is sent.
                    if (!InputRuleUtil.isValid(
                            keyword,
                            configProperties.getProperty("KEY_IN_RULE3"),
                            configProperties.getProperty("INPUT_RULE3"))) {
                        searchEdit.setTextColor(ColorUtil.getThemeValue(ThemeColors.errorColor));
                        errorText.setVisibility(View.VISIBLE);
                        return;
                    }

                    // A new keyword always starts at page 1 and offset 0; without this reset a
                    // search made while on page 3 would ask for that page of the new results.
                    HkTypeQuoteFragment.this.resetPaging();
                    HkTypeQuoteFragment.this.requestSearch();
                }
                else {
                    handler.sendEmptyMessage(4);
                }
            }
        });

        pageLayout = (LinearLayout) rootView.findViewById(IdRes.btnPageLayout);
        pageUpButton = (DratetoButton) pageLayout.findViewById(IdRes.btnUp);
        pageUpButton.setTextColor(ColorUtil.getThemeValue(ThemeColors.buttonTextColor));
        pageUpButton.setText(StringIds.BtnPageUp);
        pageUpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // currentPage is changed before requestSearch so that calcOffset reads the new
                // page; the buttons are refreshed against totalPages from the previous response.
                currentPage -= 1;
                refreshPageButtons();
                requestSearch();
            }
        });

        pageDownButton = (DratetoButton) pageLayout.findViewById(IdRes.btnDown);
        pageDownButton.setTextColor(ColorUtil.getThemeValue(ThemeColors.buttonTextColor));
        pageDownButton.setText(StringIds.BtnPageDown);
        pageDownButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                currentPage += 1;
                refreshPageButtons();
                requestSearch();
            }
        });

        pageIndicator = (TextView) pageLayout.findViewById(IdRes.upTxt);
        ViewUtil.setFitTextWithColor(pageIndicator, "--/--", (int) ViewUtil.getScreenWidth(activity)/5,
                ViewUtil.dpToPx(activity, 16), ColorUtil.getThemeValue(ThemeColors.buttonTextColor));

        noMatchLayout = (RelativeLayout) rootView.findViewById(IdRes.no_match_result);
        noMatchLayout.setBackgroundColor(ColorUtil.getThemeValue(ThemeColors.primaryColor));
        noMatchLayout.setVisibility(View.GONE);

        recyclerView = (RecyclerView) rootView.findViewById(IdRes.Recyclerview);
        // Two columns, so result names appear in pairs across each row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2);
        recyclerView.setLayoutManager(gridLayoutManager);

        listView = (ListView) rootView.findViewById(IdRes.listview);
        listAdapter = new MarketListAdapter();
        listView.setAdapter(listAdapter);

        // Each tap forwards the market at that index to the FinanceListManager event, marked as an
        // HK quote, through the host.
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                Bundle result = new Bundle();
                result.putString("FunctionType", "EventManager");

                Bundle config = new Bundle();
                config.putString("MarketType", marketCodes[position]);
                config.putString("FunctionName", marketNames[position]);
                config.putBoolean("isHKQuote", true);

                result.putString("FunctionEvent", "FinanceListManager");
                result.putBundle("Config", config);
                host.doFunctionEvent(result);
            }
        });

        Bundle savedState = GlobalConfig.savedState;
        // The notice appears only when the saved bundle maps the HK server type code to
        // "EXPIRING"; a missing key falls back to "" and shows nothing.
        if (savedState != null && savedState.getString(SubBrokerageManager.ServerType.HK.getCode(), "").equals("EXPIRING")) {
            ((TextView)rootView.findViewById(IdRes.sub_brokerage_message)).setText("您的即時港股報價效期即將到期，欲延期請洽券商。");
            ((TextView)rootView.findViewById(IdRes.sub_brokerage_message)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 12));
            rootView.findViewById(IdRes.sub_brokerage_message).setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    /**
     * Must assign titleView, because onCreateView casts and writes to it right after this call.
     */
    protected abstract void initViews(LayoutInflater inflater, ViewGroup container);

    /**
     * Works out totalPages and redraws the indicator. For example, totalCount 450 and pageSize 200
     * give ceil(2.25) = 3 pages. A zero page size, or results that fit on one page, set totalPages
     * to 0 and hide the page bar.
     */
    private void updatePageInfo() {
        pageLayout.setVisibility(View.VISIBLE);
        String currentPageString = Integer.toString(currentPage);
        String totalPagesString;
        if (pageSize == 0 || totalCount <= pageSize) {
            totalPages = 0;
            hidePageLayout();
        }
        else {
            totalPages = (int) Math.ceil((double) totalCount / (double) pageSize);
        }

        totalPagesString = Integer.toString(totalPages);
        StringBuffer sb = new StringBuffer();
        sb.append(currentPageString).append("/").append(totalPagesString);
        ViewUtil.setFitText(pageIndicator, sb.toString(), (int) (ViewUtil.getScreenWidth(activity) / 5),
                ViewUtil.dpToPx(activity, 16));

        refreshPageButtons();
    }

    /**
     * Stores the offset in the field and returns it; requestSearch ignores the return value and
     * reads the field when building the query.
     */
    private int calcOffset() {
        if (totalCount > pageSize) {
            // The stride is pageSize records per page, so page 3 asks the server to start at
            // offset 2 * pageSize. When totalCount does not exceed pageSize, the request always
            // starts at the first record.
            offset = (currentPage - 1) * pageSize;
        }
        else {
            offset = 0;
        }

        return offset;
    }

    private void hidePageLayout() {
        pageLayout.setVisibility(View.GONE);
    }

    /**
     * Only offset and currentPage are reset; totalPages keeps its old value until the next
     * response reaches updatePageInfo.
     */
    private void resetPaging() {
        offset = 0;
        currentPage = 1;
    }

    /**
     * Both buttons are enabled first and then disabled at the edges, so on page 3 of 3 only page
     * up stays enabled, and on page 1 of 3 only page down.
     */
    private void refreshPageButtons() {
        pageUpButton.setEnabled(true);
        pageDownButton.setEnabled(true);

        StringBuffer sb = new StringBuffer();
        sb.append(Integer.toString(currentPage)).append("/")
                .append(Integer.toString(totalPages));
        ViewUtil.setFitText(pageIndicator, sb.toString(), (int) (ViewUtil.getScreenWidth(activity) / 5),
                ViewUtil.dpToPx(activity, 16));

        if (currentPage == 1) {
            pageUpButton.setEnabled(false);
        }

        if (currentPage == totalPages) {
            pageDownButton.setEnabled(false);
        }
    }

    /**
     * Returns at once when no search has been made yet. Otherwise it shows the progress dialog,
     * and each outcome dismisses it: a failed send, an error response, the handler after a result
     * or timeout, or the empty-keyword message.
     */
    private void requestSearch() {
        if (keyword == null) {
            return;
        }

        if (keyword.length() > 0) {
            host.showProgressDialog();
            // Only the visible box is cleared; the keyword field still holds the term for paging.
            searchEdit.setText("");

            calcOffset();

            // send returns a code at once; a negative code means the request was not sent, and it
            // is reported below with the dialog dismissed.
            int code = PublishTelegram.getInstance().send(
                    "DUSQ",
                    RequestBuilder.getInstance().buildSearchQuery(keyword, "0123", offset, "09"),
                    new TelegramCallback() {
                        @Override
                        public void onResponse(TelegramResponse telegramResponse) {
                            // Only a response with zero status and zero error code is parsed; any
                            // other response shows its own message instead of a result.
                            if (telegramResponse.status == 0
                                    && telegramResponse.errorCode == 0) {
                                com.drateto.variable.object.ItemListResult result = ParserTelegram
                                        .parseSearchResult(PropertyLoader.readString(telegramResponse.content));

                                // The parsed result travels to handler as message 2, where the
                                // views are updated.
                                Message msg = handler.obtainMessage();
                                msg.obj = result;
                                msg.what = 2;
                                handler.sendMessage(msg);
                            }
                            else {
                                ToastUtil.show(activity, telegramResponse.message);
                                host.dismissProgressDialog();
                            }
                        }

                        @Override
                        public void onTimeout() {
                            // A timeout becomes message 3, which shows the timeout text in the
                            // no-match area.
                            handler.sendEmptyMessage(3);
                        }
                    });

            if (code < 0) {
                ToastUtil.show(activity, getResourceText(code));
                host.dismissProgressDialog();
            }
        }
        else {
            handler.sendEmptyMessage(4);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultStatus, Intent data) {
        super.onActivityResult(requestCode, resultStatus, data);

        if (requestCode == 1) {
            // A cancelled recognition or a missing intent gives the speech error toast; a
            // recognised result goes to handler as message 5.
            if (resultStatus == Activity.RESULT_OK && null != data) {
                ArrayList<String> text = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                Message msg = Message.obtain();
                msg.what = 5;
                msg.obj = text;
                handler.sendMessage(msg);
            }
            else {
                ToastUtil.show(activity,
                        textProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
            }
        }
    }

    // 2: search result, 3: request timeout, 4: empty keyword, 5: speech recognition result
    protected Handler handler = new Handler(new Handler.Callback() {

        // Handler(Callback) binds to the looper of the thread that constructs the fragment, so
        // view updates posted from the telegram callback run on that thread. Each handled code
        // returns true and any other code returns false.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

            case 2:
                com.drateto.variable.object.ItemListResult result = (com.drateto.variable.object.ItemListResult) msg.obj;
                searchResult = result;

                // The market list is hidden once any search response arrives, and the result grid
                // or the no-match area takes its place.
                listView.setVisibility(View.GONE);

                // A total of zero means no match: the page bar and grid are hidden and the
                // no-match text, if a timeout replaced it, is restored from noMatchDefaultText.
                if (result != null && result.totalCount == 0) {
                    hidePageLayout();
                    if (noMatchDefaultText != null) {
                        ((TextView) noMatchLayout.findViewById(IdRes.no_match_text)).setText(noMatchDefaultText);
                    }
                    noMatchLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                else {
                    noMatchLayout.setVisibility(View.GONE);
                    // Kept for paging: with pageSize 200, a total of 201 shows the page bar and a
                    // total of 200 hides it.
                    totalCount = result.totalCount;

                    if (totalCount > pageSize) {
                        updatePageInfo();
                    }
                    else {
                        hidePageLayout();
                    }

                    recyclerView.setVisibility(View.VISIBLE);
                    // The adapter is created once and reused; later results swap in new items and
                    // notify the grid so the cells are rebound.
                    if (recyclerAdapter == null) {
                        recyclerAdapter = new MenuAdapter();
                        recyclerAdapter.setItems(result);
                        recyclerView.setAdapter(recyclerAdapter);
                    }
                    else {
                        recyclerView.setAdapter(recyclerAdapter);
                        recyclerAdapter.setItems(result);
                        recyclerAdapter.notifyDataSetChanged();
                    }
                }

                host.dismissProgressDialog();
                return true;
            case 3:
                TextView noMatchText = (TextView) noMatchLayout.findViewById(IdRes.no_match_text);
                // Saved only on the first timeout, so repeated timeouts do not replace the
                // original text with the timeout message.
                if (noMatchDefaultText == null) {
                    noMatchDefaultText = noMatchText.getText().toString();
                }
                ViewUtil.setFitTextWithColor(noMatchText,
                        textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"),
                        (int) ViewUtil.getScreenWidth(activity),
                        ViewUtil.dpToPx(activity, 16),
                        Color.WHITE);

                noMatchLayout.setVisibility(View.VISIBLE);
                host.dismissProgressDialog();
                return true;
            case 4:
                Toast.makeText(activity, textProperties.getProperty("PROMPT_INPOUT_PRODUCT_INFO"), Toast.LENGTH_SHORT).show();
                host.dismissProgressDialog();
                return true;
            case 5:
                ArrayList<String> text = (ArrayList<String>) msg.obj;
                // Only the first and most likely phrase goes into the box; setting it fires the
                // text watcher, and the user still has to press search.
                if (text != null) {
                    searchEdit.setText(text.get(0));
                }
                else {
                    ToastUtil.show(
                            activity,
                            textProperties
                                    .getProperty("SPEECH_TO_TEXT_ERROR"));
                }
                return true;
            default:
                break;
            }
            return false;
        }
    });

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Each grid cell stores its holder as the view tag and reads the bound position from it on
     * click.
     */
    private class MenuViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        DratetoTextView titleText;
        int position;

        public MenuViewHolder(View itemView) {
            super(itemView);
            titleText = (DratetoTextView) itemView.findViewById(IdRes.item);
            titleText.setTextColor(Color.BLACK);
            titleText.setBackgroundColor(Color.LTGRAY);
            titleText.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams phoneLayoutParam;
            phoneLayoutParam = (LinearLayout.LayoutParams) titleText
                    .getLayoutParams();
            phoneLayoutParam.height = (int) ViewUtil.dpToPx(
                    activity, 36);
            phoneLayoutParam.width = LinearLayout.LayoutParams.MATCH_PARENT;

            // The list font size comes from an integer resource in dp, converted to pixels here.
            titleText.setTextSize(ViewUtil.dpToPx(activity, HkTypeQuoteFragment.this.getResources().getInteger(DimenRes.list_font_size)));
            itemView.setTag(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is the one stored by the last onBindViewHolder, so a recycled cell
            // reports the item it currently shows.
            MenuViewHolder holder = (MenuViewHolder) v.getTag();
            int position = holder.position;

            Bundle result = new Bundle();
            result.putString("FunctionType", "EventManager");
            result.putString("FunctionEvent", "StockDetail");

            Bundle config = new Bundle();
            // Passes the full item list of the last result with the tapped index to the
            // StockDetail event.
            config.putParcelableArrayList("ItemSet", searchResult.items);
            config.putInt("ItemPosition", position);

            result.putBundle("Config", config);
            host.doFunctionEvent(result);
        }

    }

    /**
     * Holds the latest search result; setItems only replaces the reference, so callers must notify
     * the grid afterwards.
     */
    private class MenuAdapter extends RecyclerView.Adapter<MenuViewHolder> {

        private com.drateto.variable.object.ItemListResult items;

        @Override
        public void onBindViewHolder(MenuViewHolder holder, int position) {
            holder.titleText.setText(items.items.get(position).itemName);
            holder.position = position;
        }

        @Override
        public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = activity.getLayoutInflater().inflate(
                    LayoutIds.item_menu_common_v2, parent, false);
            return new MenuViewHolder(v);
        }

        void setItems(com.drateto.variable.object.ItemListResult items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            // The count comes from the result's itemCount, while binding indexes items.items, so
            // itemCount must not exceed the size of that list.
            return (items == null) ? 0 : items.itemCount;
        }
    }

    /**
     * Rows come from marketNames; an absent names array gives an empty list.
     */
    private class MarketListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return marketNames != null ? marketNames.length : 0;
        }

        @Override
        public Object getItem(final int position) {
            return marketNames[position];
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, final View convertView,
                            final ViewGroup parent) {
            ListViewHolder holder;
            View itemView;

            // A new row is inflated only when there is no view to recycle; its holder is stored in
            // the tag, and the arrow visibility and text colour are set once here.
            if (convertView == null) {
                holder = new ListViewHolder();

                int itemLayout = getItemLayoutRes();
                itemView = (View) activity.getLayoutInflater().inflate(
                        itemLayout, parent, false);
                itemView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, (int) ViewUtil.dpToPx(
                        activity, 48)));
                holder.label = (TextView) itemView
                        .findViewById(IdRes.item);
                holder.label.setTextColor(getItemTextColor());
                holder.arrow = (ImageView) itemView.findViewById(IdRes.arrow) ;
                holder.arrow.getLayoutParams().height = (int) ViewUtil
                        .dpToPx(activity, 16);
                holder.arrow.getLayoutParams().width = (int) ViewUtil
                        .dpToPx(activity, 16);
                holder.arrow.setVisibility(getArrowVisibility());
                itemView.setTag(holder);
            }
            else {
                itemView = convertView;
                holder = (ListViewHolder) itemView.getTag();
            }

            // The label is cleared before new text is fitted to half the screen width minus 10dp,
            // so a recycled row does not briefly show the old market.
            holder.label.setText("");

            String item = (String) getItem(position);
            ViewUtil.setFitText(holder.label, item,
                    (int) (ViewUtil.getScreenWidth(activity) / 2 - ViewUtil.dpToPx(activity, 10)),
                    ViewUtil.dpToPx(activity, HkTypeQuoteFragment.this.getResources().getInteger(DimenRes.list_font_size)));


            holder.label.setBackgroundColor(getItemBackground(position));
            applyItemStyle(itemView, position);

            // The subclass's layout params are applied on every bind and replace the fixed 48dp
            // height set when the row was inflated.
            itemView.setLayoutParams(getItemLayoutParams());

            return itemView;
        }
    }

    private class ListViewHolder {
        TextView label;
        ImageView arrow;
    }

    /**
     * Row styling hooks used by MarketListAdapter.getView; the arrow visibility, layout resource
     * and text colour apply when a row is created, and the background, style and layout params on
     * every bind.
     */
    protected abstract int getArrowVisibility();
    protected abstract AbsListView.LayoutParams getItemLayoutParams();
    protected abstract int getItemLayoutRes();
    protected abstract int getItemBackground(int position);
    protected abstract int getItemTextColor();
    protected abstract void applyItemStyle(View itemView, int position);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both config values are comma-separated lists whose entries pair up by index.
        String codesStr = configProperties.getProperty("09_Code");
        marketCodes = codesStr.split(",");

        String namesStr = configProperties.getProperty("09_Name");
        marketNames = namesStr.split(",");

        for (int idx = 0; idx < marketCodes.length; ++idx) {
        }

        // ListCount sets how many records each page holds, 200 when unset; a non-numeric value
        // makes Integer.valueOf throw NumberFormatException.
        pageSize = Integer.valueOf(configProperties.getProperty("ListCount", "200"));
    }
}
