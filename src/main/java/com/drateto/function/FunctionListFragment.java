/*
 * Builds a two-level menu of market codes read from configProperties, plus a keyword search whose
 * paged results appear in a two-column grid. Subclasses build the top and sub layer views and
 * style each list row, while FunctionAdapter reads the shared functionIds and functionNames
 * arrays. Row clicks and the back key swap those arrays and then post to handler, which rebuilds
 * the layer and refreshes the list. requestSearch sends a request at the current offset, and its
 * callback posts the parsed ItemListResult to handler, which swaps the list for the grid and
 * updates the page controls. The layer, function id, name and both arrays are kept across
 * recreation through the saved-instance bundle.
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
import android.view.KeyEvent;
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
import com.drateto.variable.object.ItemListResult;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

/**
 * Subclasses must assign titleView in buildTopLayer and buildSubLayer, because onCreateView casts
 * it and sets the title right after calling one of them.
 */
public abstract class FunctionListFragment extends BaseFragment {

    /**
     * Inflated from fragment_type_quote_layout in onCreateView and returned as the fragment's
     * view; every search and paging view is looked up inside it.
     */
    private View rootView;
    private ListView listView;
    protected View titleView;
    private RecyclerView recyclerView;
    /**
     * Created in onCreateView, so handler messages 0 and 1, which call notifyDataSetChanged on it,
     * depend on onCreateView having run first.
     */
    private FunctionAdapter functionAdapter;
    /**
     * Created lazily on the first non-empty search result and then reused for every later result.
     */
    private MenuAdapter menuAdapter;
    /**
     * Parallel to functionNames: the click handler reads index i of both arrays for the row at
     * position i, so they need the same length.
     */
    protected String[] functionIds;
    protected String[] functionNames;
    /**
     * Kept from onCreateView so handler messages 0 and 1 can rebuild a layer later with the same
     * inflater and container.
     */
    private ViewGroup container;
    private LayoutInflater inflater;

    //search
    private DratetoEditText searchEditText;
    private DratetoButton searchButton;
    private TextView errorText, pageText;
    private LinearLayout pageLayout;
    private DratetoButton pageUpButton, pageDownButton;
    /**
     * searchKeyword is set only by the search button. requestSearch clears the edit box, so the
     * page buttons repeat the search with this stored value.
     */
    private String searchKeyword, lastKeyword ;
    /**
     * Latest result passed to handler message 2; MenuHolder clicks send its list to the detail
     * screen.
     */
    private ItemListResult searchResult;
    private RelativeLayout noMatchLayout ;

    /**
     * Size in dp, applied to both the width and the height of the speech button.
     */
    private static int speakButtonSize = 36;
    //**** page search ***
    private int offset = 0;
    /**
     * pageSize is read in onCreate from ListCount, with "200" as the default. totalCount comes
     * from the last non-empty result. currentPage is 1-based, and totalPages is 0 while results
     * fit on one page.
     */
    private int pageSize, totalCount, currentPage = 1, totalPages = 0;
    //**** page search ***


    protected int currentLayer = 1;
    /**
     * "CN" marks the top layer. The id is also the prefix of the config keys "<id>_Code" and
     * "<id>_Name" that fill the two arrays.
     */
    protected String currentFunctionId = "CN";
    protected String currentFunctionName = "";

    /**
     * Called from onCreateView when currentLayer is 1 and from handler message 1 after the back
     * key.
     */
    protected abstract void buildTopLayer(LayoutInflater inflater, ViewGroup container);

    /**
     * Called from onCreateView when currentLayer is not 1 and from handler message 0 after a
     * drill-down click.
     */
    protected abstract void buildSubLayer(LayoutInflater inflater, ViewGroup container);

    /**
     * Applied to the arrow only when a row view is first inflated, so recycled rows keep the value
     * they got then.
     */
    protected abstract int getArrowVisibility();

    /**
     * The layout must contain a TextView with IdRes.item and an ImageView with IdRes.arrow,
     * because getView looks both up and uses them without a null check.
     */
    protected abstract int getItemLayoutId();

    /**
     * Applied at the end of getView, so it replaces the 48dp height set when the row was inflated.
     */
    protected abstract AbsListView.LayoutParams getItemLayoutParams();

    /**
     * Called on every bind, so the background can change with position even on recycled rows.
     */
    protected abstract int getItemBackground(int position);

    /**
     * Read only when a row is inflated, not when a recycled row is rebound.
     */
    protected abstract int getItemTextColor();

    /**
     * Runs after the title text and background are set and before the final layout params, so a
     * subclass can override the standard row styling.
     */
    protected abstract void bindItemView(View itemView, int position);

    /**
     * Handler(Callback) uses the Looper of the thread that creates the fragment, so posts from
     * network callbacks update views on that thread. Codes: 0 rebuilds the sub layer, 1 the top
     * layer, 2 shows a search result, 3 a timeout, 4 an empty-keyword prompt, 5 speech text.
     * Unknown codes return false.
     */
    protected Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Senders replace functionIds and functionNames before posting, so the notify
                    // makes the ListView read the new rows.
                    buildSubLayer(inflater, container);
                    functionAdapter.notifyDataSetChanged();
                    return true;
                case 1:
                    buildTopLayer(inflater, container);
                    functionAdapter.notifyDataSetChanged();
                    return true;
                case 2:
                    ItemListResult result = (ItemListResult) msg.obj;
                    searchResult = result ;
                    // The menu list is hidden for every result, empty or not, so the search area
                    // takes its place.
                    listView.setVisibility(View.GONE);
                    // A null result from the parser is treated the same as zero matches.
                    if (result == null || result.totalCount == 0) {
                        noMatchLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        noMatchLayout.setVisibility(View.GONE);

                        //page

                        totalCount = result.totalCount ;
                        // With pageSize 200, totalCount 450 shows the page bar, while totalCount
                        // 150 hides it.
                        if(totalCount > pageSize){
                            updatePageInfo();
                        } else {
                            hidePageLayout();
                        }

                        recyclerView.setVisibility(View.VISIBLE);
                        // The adapter is set again on each result before notifying, so the grid is
                        // attached after a no-match result hid it.
                        if(menuAdapter == null){
                            menuAdapter = new MenuAdapter();
                            menuAdapter.setItems(result) ;
                            recyclerView.setAdapter(menuAdapter);
                        }else {
                            recyclerView.setAdapter(menuAdapter);
                            menuAdapter.setItems(result);
                            menuAdapter.notifyDataSetChanged();
                        }
                    }
                    // Closes the dialog that requestSearch opened, on both the match and the
                    // no-match paths.
                    host.dismissProgressDialog();
                    return true;
                case 3:
                    // Puts the timeout text into the no-match panel and shows it. The grid's
                    // visibility is left unchanged.
                    TextView no_match_text = (TextView) noMatchLayout.findViewById(IdRes.no_match_text);
                    ViewUtil.setAutoTextWithColor(no_match_text, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 16), Color.WHITE);
                    noMatchLayout.setVisibility(View.VISIBLE);
                    host.dismissProgressDialog();
                    return true;
                case 4:
                    // Sent when the keyword is empty. It also dismisses the progress dialog, even
                    // if no dialog was shown.
                    Toast.makeText(activity, textProperties.getProperty("PROMPT_INPOUT_PRODUCT_INFO"), Toast.LENGTH_SHORT).show();
                    host.dismissProgressDialog();
                    return true;
                case 5:
                    // msg.obj holds the recognizer's candidates from onActivityResult. Only the
                    // first one goes into the box, and no search starts until the button is
                    // pressed.
                    if (msg.obj != null) {
                        ArrayList<String> array = (ArrayList<String>) msg.obj;
                        searchEditText.setText(array.get(0));
                    } else {
                        ToastUtil.showMessage(activity, textProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
                    }
                    return true;
            }
            return false;
        }
    });

    /**
     * Shows the page bar, works out totalPages, then writes "current/total" text. For 450 results
     * at 200 per page, 450/200 = 2.25 rounds up to 3, so page 1 reads "1/3".
     */
    private void updatePageInfo(){

        pageLayout.setVisibility(View.VISIBLE);

        String currentPageStr = Integer.toString(currentPage) ;
        // The pageSize check avoids dividing by zero. The division is done in double so Math.ceil
        // can round up a partial page.
        if(pageSize != 0 && totalCount > pageSize){
            totalPages = (int)Math.ceil((double)totalCount/pageSize) ;
        }else{
            totalPages = 0 ;
            hidePageLayout();
        }
        String totalPagesStr = Integer.toString(totalPages);

        // Text is fitted to a fifth of the screen width at 16dp.
        ViewUtil.setAutoText(pageText, new StringBuffer().append(currentPageStr).append("/").append(totalPagesStr).toString(),
                (int) (ViewUtil.getScreenWidth(activity) / 5f), ViewUtil.dpToPx(activity, 16));

        updatePageButtons();

    }

    /**
     * The offset steps by pageSize per page. With pageSize 200, page 1 gives 0 and page 3
     * gives 400. While the last result fits in one page, it is forced to 0.
     */
    private int calcOffset(){
        // totalCount still holds the previous response's total here. On a new search currentPage
        // is already 1, so the offset is 0 either way.
        if(totalCount > pageSize){
            offset = ((currentPage-1)*pageSize);
        } else{
            offset = 0;
        }
        return offset;
    }

    private void hidePageLayout(){
        pageLayout.setVisibility(View.GONE);
    }

    /**
     * Called by the search button before requestSearch so a new keyword starts at page 1 with
     * offset 0. totalCount keeps its old value until the new result arrives.
     */
    private void resetPaging(){
        offset = 0;
        currentPage = 1;
    }

    /**
     * Enables both buttons, then disables the ends. At 1/3 only page-up is disabled, and at 3/3
     * only page-down is. The page buttons call this before requesting, so the label shows the new
     * page before the result arrives.
     */
    private void updatePageButtons(){
        pageUpButton.setEnabled(true);
        pageDownButton.setEnabled(true);

        String currentPageStr = Integer.toString(currentPage) ;
        String totalPagesStr = Integer.toString(totalPages);

        ViewUtil.setAutoText(pageText, new StringBuffer().append(currentPageStr).append("/").append(totalPagesStr).toString(),
                (int) (ViewUtil.getScreenWidth(activity) / 5f), ViewUtil.dpToPx(activity, 16));

        if(currentPage == 1) pageUpButton.setEnabled(false);
        if(currentPage == totalPages) pageDownButton.setEnabled(false);
    }

    /**
     * A null keyword does nothing, and an empty one posts message 4. Otherwise a progress dialog
     * opens and is closed by message 2 or 3, by the error branch, or by a negative send result.
     */
    private void requestSearch(){
        if(searchKeyword != null){
            if (searchKeyword.length() > 0) {
                host.showProgressDialog();

                // Clears the box after reading it. The keyword stays in searchKeyword for later
                // page requests.
                searchEditText.setText("");
                // The symbol list is scanned for "07" and "08". sendQueryType becomes "07", ",08",
                // "07,08" or empty depending on which appear.
                String QueryType = GlobalConfig.joinSymbolList();


                StringBuffer sendQueryType = new StringBuffer("");
                if (QueryType.indexOf("07") > -1) {
                    sendQueryType.append("07");
                }
                if (QueryType.indexOf("08") > -1) {
                    sendQueryType.append(",08");
                }

                RequestBuilder builder = RequestBuilder.getInstance();
                //**** page search ***
                offset = calcOffset() ;
                // The offset comes from calcOffset; for page 3 at 200 per page it is 400.
                byte[] request = builder.buildSearch(searchKeyword, "0123", offset, sendQueryType.toString());
                //**** page search ***

                int ret = PublishTelegram.getInstance().send("DSSQ",
                        request,
                        new TelegramCallback() {
                            @Override
                            public void onResponse(TelegramResponse response) {
                                // Success needs both statusCode and errorCode to be 0. The content
                                // is decoded, parsed, and posted as message 2 so the views change
                                // on the handler's thread.
                                if (response.statusCode == 0 && response.errorCode == 0) {
                                    ItemListResult result = ParserTelegram.parseSearchResult(PropertyLoader.decode(response.content));

                                    Message msg = handler.obtainMessage();
                                    msg.obj = result;
                                    msg.what = 2;
                                    handler.sendMessage(msg);
                                } else {
                                    // On failure the server's message is shown and the dialog
                                    // closed directly in the callback.
                                    ToastUtil.showMessage(activity, response.message);
                                    host.dismissProgressDialog();
                                }
                            }

                            @Override
                            public void onTimeout() {
                                // The timeout shows text in the no-match panel and closes the
                                // dialog, through the handler.
                                handler.sendEmptyMessage(3);
                            }
                        });
                // A negative return means send reported an error code. getResourceText turns it
                // into text and the dialog is closed here.
                if (ret < 0) {
                    ToastUtil.showMessage(activity, getResourceText(ret));
                    host.dismissProgressDialog();
                }
            } else {
                handler.sendEmptyMessage(4);
            }
        }
    }

    /**
     * Request code 1 matches the speech intent started by the speech button. Recognized text is
     * passed to handler message 5.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                if(resultCode == Activity.RESULT_OK && null != data) {

                    ArrayList<String> array = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    Message msg = Message.obtain();
                    msg.what = 5;
                    msg.obj = array;
                    handler.sendMessage(msg);
                } else {
                    ToastUtil.showMessage(activity, textProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
                }
                break;
        }
    }

    /**
     * On a fresh start the top layer loads "CN_Code" and "CN_Name" split on commas. On recreation
     * the saved keys written by onSaveInstanceState are read back. pageSize is parsed on both
     * paths, and a non-numeric ListCount throws NumberFormatException.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            this.currentLayer = 1;
            this.currentFunctionId = "CN";
            this.currentFunctionName = textProperties.getProperty("TYPE_QUOTE_CN_TITLE");

            // For example, a value "07,08,11" gives three ids. The matching names value needs the
            // same number of entries.
            this.functionIds = configProperties.getProperty(this.currentFunctionId + "_Code").split(",");
            this.functionNames = configProperties.getProperty(this.currentFunctionId + "_Name").split(",");
        } else {
            this.currentLayer = savedInstanceState.getInt("currentLayer");
            this.currentFunctionId = savedInstanceState.getString("currentFunctionId");
            this.currentFunctionName = savedInstanceState.getString("currentFunctionName");
            this.functionIds = savedInstanceState.getStringArray("functionId");
            this.functionNames = savedInstanceState.getStringArray("functionName");
        }

        //**** page search ***
        pageSize = Integer.valueOf(configProperties.getProperty("ListCount", "200"));
        //**** page search ***
    }

    /**
     * Row count follows functionNames, and a null array gives an empty list.
     */
    class FunctionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return (functionNames != null ? functionNames.length : 0);
        }

        @Override
        public Object getItem(int position) {
            // Returns the row's name, which getView casts to String for the title.
            return functionNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder viewHolder;
            View listItem = convertView;
            if (listItem == null) {
                viewHolder = new ItemViewHolder();
                listItem = activity.getLayoutInflater().inflate(getItemLayoutId(), parent, false);

                // This 48dp height is temporary, because getItemLayoutParams replaces it at the
                // end of getView.
                listItem.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ViewUtil.dpToPx(activity, 48)));
                viewHolder.titleView = (TextView) listItem.findViewById(IdRes.item);
                viewHolder.titleView.setTextColor(getItemTextColor());
                viewHolder.arrowView = (ImageView) listItem.findViewById(IdRes.arrow);
                viewHolder.arrowView.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 16);
                viewHolder.arrowView.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 16);
                viewHolder.arrowView.setVisibility(getArrowVisibility());
                listItem.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) listItem.getTag();
            }

            viewHolder.titleView.setText("");
            // The title is fitted to the screen width minus 10dp, at a dp size taken from the
            // list_font_size integer.
            ViewUtil.setAutoText(viewHolder.titleView, (String) getItem(position), (int) (ViewUtil.getScreenWidth(activity) - ViewUtil.dpToPx(activity, 10)), ViewUtil.dpToPx(activity, getResources().getInteger(DimenRes.list_font_size)));
            viewHolder.titleView.setBackgroundColor(getItemBackground(position));

            // Special cases
            bindItemView(listItem, position);

            listItem.setLayoutParams(getItemLayoutParams());
            return listItem;
        }
    }

    /**
     * Stored as the row view's tag so recycled rows skip the findViewById lookups.
     */
    private class ItemViewHolder {
        TextView titleView;
        ImageView arrowView;
    }

    /**
     * The layer is built first so titleView exists before the title is set. The root layout is
     * then inflated and the search, paging, grid and list views are wired.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        host.setMenuEnabled(true);

        this.inflater = inflater;
        this.container = container;
        if(this.currentLayer == 1) {
            buildTopLayer(inflater, container);
        } else {
            buildSubLayer(inflater, container);
        }

        // Title
        if(GlobalConfig.buildNumber==3) {
            ((TextView) titleView).setText(currentFunctionName);
        } else {
            ((DratetoTextView) titleView).setText(currentFunctionName);
        }

        // List view
        rootView = inflater.inflate(LayoutIds.fragment_type_quote_layout, container, false);
        // Shown when the search button rejects the input, and hidden again by the text watcher on
        // the next edit.
        errorText = (TextView) rootView.findViewById(IdRes.error_text);
        errorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 12));
        searchEditText = (DratetoEditText) rootView.findViewById(IdRes.search_edittext);
        searchEditText.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 36);
        searchEditText.setHint(textProperties.getProperty("SEARCH_HINT", ""));
        searchEditText.setText("");
        searchEditText.setSingleLine();
        searchEditText.setTextColor(ColorUtil.getThemeValue(ThemeColors.baseColor));
        // Any text change after a rejected input hides the error and returns the text to the base
        // color.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (errorText.getVisibility() == View.VISIBLE) {
                    errorText.setVisibility(View.GONE);
                    searchEditText.setTextColor(ColorUtil.getThemeValue(ThemeColors.baseColor));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The speech button is wired only when PropertyLoader.isSupported passes. In that case the
        // input text is 14dp, otherwise 16dp.
        if (PropertyLoader.isSupported(activity, LoginChecker.getConfig())) {
            ImageButton speakNowImageBtn = (ImageButton) rootView.findViewById(IdRes.speak_now);
            speakNowImageBtn.setBackgroundResource(ColorUtil.getThemeValue(ThemeColors.buttonBackground));
            speakNowImageBtn.getLayoutParams().height = speakNowImageBtn.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, speakButtonSize);
            speakNowImageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Free-form recognition is requested with code 1, which onActivityResult
                    // checks. A device with no recognizer throws ActivityNotFoundException, and
                    // the catch shows a notice instead.
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

                    try {
                        startActivityForResult(intent, 1);
                        // The box is cleared only after the recognizer launches successfully.
                        searchEditText.setText("");
                    } catch (ActivityNotFoundException e) {
                        ToastUtil.showMessage(activity, textProperties.getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
                    }
                }
            });
            speakNowImageBtn.setVisibility(View.VISIBLE);

            searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
            searchEditText.setPrivateImeOptions("nm");
        } else {
            searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));
        }

        LinearLayout searchLayout = (LinearLayout) rootView.findViewById(IdRes.searchLayout);
        searchLayout.setVisibility(View.VISIBLE);

        searchButton = (DratetoButton) rootView.findViewById(IdRes.search_btn);
        searchButton.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 36);
        searchButton.setTextColor(ColorUtil.getThemeValue(ThemeColors.buttonTextColor));
        searchButton.setBackgroundResource(ColorUtil.getThemeValue(ThemeColors.buttonBackground));
        ViewUtil.setAutoText(searchButton, textProperties.getProperty("SEARCH", ""), (int) (ViewUtil.getScreenWidth(activity) / 5f), ViewUtil.dpToPx(activity, 16));
        // Hides the keyboard and trims the input. Non-empty text must pass InputRuleUtil with
        // KEY_IN_RULE3 and INPUT_RULE3, or the text turns to the error color and no request is
        // sent.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FunctionUtil.hideKeyboard(activity, v);
                searchKeyword = searchEditText.getText().toString().trim();
                lastKeyword = searchKeyword;
                if (searchKeyword.length() > 0) {
                    if (!InputRuleUtil.isValid(searchKeyword, configProperties.getProperty("KEY_IN_RULE3"), configProperties.getProperty("INPUT_RULE3"))) {
                        searchEditText.setTextColor(ColorUtil.getThemeValue(ThemeColors.errorTextColor));
                        errorText.setVisibility(View.VISIBLE);
                        return;
                    }
                    // Resets paging before the request so calcOffset returns 0 for the new
                    // keyword.
                    resetPaging();
                    requestSearch();
                } else {
                    handler.sendEmptyMessage(4);
                }

            }
        });

        pageLayout = (LinearLayout) rootView.findViewById(IdRes.btnPageLayout);
        pageUpButton = (DratetoButton)pageLayout.findViewById(IdRes.btnUp) ;
        pageUpButton.setTextColor(ColorUtil.getThemeValue(ThemeColors.buttonTextColor));
        pageUpButton.setText(StringIds.BtnPageUp);
        // Steps back one page and repeats the stored keyword. updatePageButtons disables this
        // button on page 1, so the page never goes below 1 from here.
        pageUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage -= 1 ;
                updatePageButtons();
                requestSearch();
            }
        });


        pageDownButton = (DratetoButton)pageLayout.findViewById(IdRes.btnDown) ;
        pageDownButton.setTextColor(ColorUtil.getThemeValue(ThemeColors.buttonTextColor));
        pageDownButton.setText(StringIds.BtnPageDown);
        // Steps forward one page. This button is disabled when currentPage equals totalPages.
        pageDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage += 1;
                updatePageButtons();
                requestSearch();
            }
        });

        pageText = (TextView) pageLayout.findViewById(IdRes.upTxt);
        // Placeholder text until a result larger than one page fills in real numbers.
        ViewUtil.setAutoTextWithColor(pageText, "--/--", (int) ViewUtil.getScreenWidth(activity) / 5, ViewUtil.dpToPx(activity, 16),
                ColorUtil.getThemeValue(ThemeColors.buttonTextColor));

        noMatchLayout = (RelativeLayout) rootView.findViewById(IdRes.no_match_result);
        noMatchLayout.setBackgroundColor(ColorUtil.getThemeValue(ThemeColors.baseColor));
        noMatchLayout.setVisibility(View.GONE);

        recyclerView = (RecyclerView) rootView.findViewById(IdRes.Recyclerview);
        // Search results are laid out two per row.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));

        listView = (ListView) rootView.findViewById(IdRes.listview);
        functionAdapter = new FunctionAdapter();
        listView.setAdapter(functionAdapter);
        // On layer 1, ids "07", "08", "46", "47" and "48" drill into a sub layer loaded from
        // "<id>_Code" and "<id>_Name". On layer 2 those ids open FinanceListManager, and every
        // other id opens it on either layer. The event bundle carries FunctionType "EventManager"
        // and a Config bundle with MarketType, FunctionName and isCNQuote true.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (functionIds[position].equals("07")) {
                    if (currentLayer == 1) {
                        currentLayer = 2;
                        currentFunctionId = "07";
                        currentFunctionName = functionNames[position];
                        // The arrays are replaced before posting message 0 so the rebuilt layer's
                        // list reads the new rows.
                        functionIds = configProperties.getProperty(currentFunctionId + "_Code").split(",");
                        functionNames = configProperties.getProperty(currentFunctionId + "_Name").split(",");
                        handler.sendEmptyMessage(0);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");

                        Bundle CNQuoteBundle = new Bundle();
                        CNQuoteBundle.putString("MarketType", functionIds[position]);
                        CNQuoteBundle.putString("FunctionName", functionNames[position]);
                        CNQuoteBundle.putBoolean("isCNQuote", true);

                        bundle.putString("FunctionEvent", "FinanceListManager");
                        bundle.putBundle("Config", CNQuoteBundle);

                        host.doFunctionEvent(bundle);
                    }
                } else if (functionIds[position].equals("08")) {
                    if (currentLayer == 1) {
                        currentLayer = 2;
                        currentFunctionId = "08";
                        currentFunctionName = functionNames[position];
                        functionIds = configProperties.getProperty(currentFunctionId + "_Code").split(",");
                        functionNames = configProperties.getProperty(currentFunctionId + "_Name").split(",");
                        handler.sendEmptyMessage(0);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");

                        Bundle CNQuoteBundle = new Bundle();
                        CNQuoteBundle.putString("MarketType", functionIds[position]);
                        CNQuoteBundle.putString("FunctionName", functionNames[position]);
                        CNQuoteBundle.putBoolean("isCNQuote", true);

                        bundle.putString("FunctionEvent", "FinanceListManager");
                        bundle.putBundle("Config", CNQuoteBundle);

                        host.doFunctionEvent(bundle);
                    }
                } else if (functionIds[position].equals("46")) {
                    if (currentLayer == 1) {
                        currentLayer = 2;
                        currentFunctionId = "46";
                        currentFunctionName = functionNames[position];
                        functionIds = configProperties.getProperty(currentFunctionId + "_Code").split(",");
                        functionNames = configProperties.getProperty(currentFunctionId + "_Name").split(",");
                        handler.sendEmptyMessage(0);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");

                        Bundle CNQuoteBundle = new Bundle();
                        CNQuoteBundle.putString("MarketType", functionIds[position]);
                        CNQuoteBundle.putString("FunctionName", functionNames[position]);
                        CNQuoteBundle.putBoolean("isCNQuote", true);

                        bundle.putString("FunctionEvent", "FinanceListManager");
                        bundle.putBundle("Config", CNQuoteBundle);

                        host.doFunctionEvent(bundle);
                    }
                } else if (functionIds[position].equals("47")) {
                    if (currentLayer == 1) {
                        currentLayer = 2;
                        currentFunctionId = "47";
                        currentFunctionName = functionNames[position];
                        functionIds = configProperties.getProperty(currentFunctionId + "_Code").split(",");
                        functionNames = configProperties.getProperty(currentFunctionId + "_Name").split(",");
                        handler.sendEmptyMessage(0);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");

                        Bundle CNQuoteBundle = new Bundle();
                        CNQuoteBundle.putString("MarketType", functionIds[position]);
                        CNQuoteBundle.putString("FunctionName", functionNames[position]);
                        CNQuoteBundle.putBoolean("isCNQuote", true);

                        bundle.putString("FunctionEvent", "FinanceListManager");
                        bundle.putBundle("Config", CNQuoteBundle);

                        host.doFunctionEvent(bundle);
                    }
                } else if (functionIds[position].equals("48")) {
                    if (currentLayer == 1) {
                        currentLayer = 2;
                        currentFunctionId = "48";
                        currentFunctionName = functionNames[position];
                        functionIds = configProperties.getProperty(currentFunctionId + "_Code").split(",");
                        functionNames = configProperties.getProperty(currentFunctionId + "_Name").split(",");
                        handler.sendEmptyMessage(0);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");

                        Bundle CNQuoteBundle = new Bundle();
                        CNQuoteBundle.putString("MarketType", functionIds[position]);
                        CNQuoteBundle.putString("FunctionName", functionNames[position]);
                        CNQuoteBundle.putBoolean("isCNQuote", true);

                        bundle.putString("FunctionEvent", "FinanceListManager");
                        bundle.putBundle("Config", CNQuoteBundle);

                        host.doFunctionEvent(bundle);
                    }
                } else {
                    // Off layer 2 the state is set to the top-layer values. On layer 2 it is kept,
                    // so the sub list stays current when this fragment comes back.
                    if(currentLayer != 2) {
                        currentLayer = 1;
                        currentFunctionId = "CN";
                        currentFunctionName = textProperties.getProperty("TYPE_QUOTE_CN_TITLE");
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");

                    Bundle CNQuoteBundle = new Bundle();
                    CNQuoteBundle.putString("MarketType", functionIds[position]);
                    CNQuoteBundle.putString("FunctionName", functionNames[position]);
                    CNQuoteBundle.putBoolean("isCNQuote", true);

                    bundle.putString("FunctionEvent", "FinanceListManager");
                    bundle.putBundle("Config", CNQuoteBundle);

                    host.doFunctionEvent(bundle);
                }
            }
        });

        // The sub_brokerage_message view is shown only when the saved value for the CN server type
        // key equals "EXPIRING". A missing key defaults to "" and leaves it hidden.
        if (GlobalConfig.savedState != null) {
            if (GlobalConfig.savedState.getString(SubBrokerageManager.ServerType.CN.getKey(), "").equals("EXPIRING")) {
                ((TextView) rootView.findViewById(IdRes.sub_brokerage_message)).setText("您的即時陸股報價效期即將到期，欲延期請洽券商。");
                ((TextView) rootView.findViewById(IdRes.sub_brokerage_message)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 12));
                rootView.findViewById(IdRes.sub_brokerage_message).setVisibility(View.VISIBLE);
            }
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The keys written here match the keys onCreate reads when the bundle is not null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("currentLayer", this.currentLayer);
        outState.putString("currentFunctionId", this.currentFunctionId);
        outState.putString("currentFunctionName", this.currentFunctionName);
        outState.putStringArray("functionId", this.functionIds);
        outState.putStringArray("functionName", this.functionNames);
    }

    /**
     * Back on layer 2 restores the "CN" arrays and posts message 1 to rebuild the top layer. On
     * layer 1 it pops the back stack. The back key always returns true, and other keys go to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(this.currentLayer == 2) {
                this.currentLayer = 1;
                this.currentFunctionId = "CN";
                this.currentFunctionName = textProperties.getProperty("TYPE_QUOTE_CN_TITLE");
                functionIds = configProperties.getProperty(this.currentFunctionId + "_Code").split(",");
                functionNames =configProperties.getProperty(this.currentFunctionId + "_Name").split(",");
                handler.sendEmptyMessage(1);
            } else {
                getFragmentManager().popBackStack();
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * getItemCount uses items.count, while onBindViewHolder indexes items.list, so count must not
     * exceed the list's size.
     */
    private class MenuAdapter extends RecyclerView.Adapter<MenuHolder> {
    private ItemListResult items;

    @Override
    public void onBindViewHolder(MenuHolder holder, int position) {
        holder.textView.setText(items.list.get(position).name);
        // The bound position is saved so the holder's click can tell which result was tapped.
        holder.position = position;
    }

    @Override
    public MenuHolder onCreateViewHolder(ViewGroup p, int viewType) {
        View view = activity.getLayoutInflater().inflate(LayoutIds.item_menu_common_v2, p, false);
        return new MenuHolder(view);
    }

    void setItems(ItemListResult data){
        items = data ;
    }
    @Override
    public int getItemCount() {
        return items == null? 0: items.count;
    }
}

    /**
     * The holder is its own view tag and click listener, so onClick reads the bound position back
     * from the tag.
     */
    private class MenuHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        int position;
        DratetoTextView textView;
        public MenuHolder(View itemView) {
            super(itemView);

            textView = (DratetoTextView) itemView.findViewById(IdRes.item);
            textView.setTextColor(Color.BLACK);
            textView.setBackgroundColor(Color.LTGRAY);
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
            params.height = (int) ViewUtil.dpToPx(activity, 36);
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            textView.setTextSize(ViewUtil.dpToPx(activity, getResources().getInteger(DimenRes.list_font_size)));
            itemView.setTag(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Opens StockDetail with the whole result list from the latest search and the tapped
            // index, so the detail screen knows the neighbouring items too.
            int i = ((MenuHolder)v.getTag()).position;
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");

            bundle.putString("FunctionEvent", "StockDetail");
            Bundle config = new Bundle();
            config.putParcelableArrayList("ItemSet", searchResult.list);
            config.putInt("ItemPosition", i);
            bundle.putBundle("Config", config);
            host.doFunctionEvent(bundle);
        }
    }
}
