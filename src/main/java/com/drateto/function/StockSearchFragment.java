/*
 * Provides a search screen that takes a keyword typed or spoken by the user, checks it against
 * configured input rules, sends it as a telegram request and shows the matching items in a
 * two-column grid. The keyword and market type come from the fragment config in onCreate, and
 * onCreateView ends by searching for that initial keyword straight away. The network callback
 * stores the parsed list in quoteResult and posts a message to the handler, which refreshes the
 * adapter or shows the no-result frame. Tapping a grid cell hands the whole item list and the
 * tapped position to the host as a StockDetail event.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.function.util.FunctionUtil;
import com.drateto.function.util.InputRuleUtil;
import com.drateto.loginflow.LoginChecker;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.ItemListResult;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.skin.theme.color.ThemeAttr;

import java.util.ArrayList;

public class StockSearchFragment extends BaseFragment {
    /**
     * Parent layout of the results; showErrorMessage adds its message frame here, and the handler
     * removes it again once results arrive.
     */
    private LinearLayout resultContainer = null;
    /**
     * Non-null only while the no-result frame is attached to resultContainer, so callers can tell
     * whether there is something to remove.
     */
    private View errorView = null;
    private DratetoEditText searchEditText;
    private QuoteResultAdapter resultAdapter;
    /**
     * Starts as the config value "in" and is replaced by the trimmed text on each search click;
     * sendSearch reads it and does nothing but prompt when it is empty.
     */
    private String keyword;
    /**
     * Sent with every search request; the value "03" selects the future title and any other value
     * selects the option title.
     */
    private String marketType;
    /**
     * Shared by the network callback, the handler, the adapter and the item click; the callback
     * replaces it with a new parsed object rather than filling the old one.
     */
    private ItemListResult quoteResult;
    /**
     * Square size in dp of the speech button.
     */
    private static int SEARCH_BUTTON_HEIGHT = 36;

    /**
     * Row height in pixels for grid cells, set to a tenth of the screen height, so a 1920 px tall
     * screen gives 192 px rows.
     */
    private int itemHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textProperties = PropertyLoader.loadTextProperties(activity);
        configProperties = PropertyLoader.loadConfigProperties(activity);
        // Must be non-null, because onCreateView calls sendSearch, which reads keyword's length
        // straight away.
        keyword = config.getString("in");
        marketType = config.getString("MarketType");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        itemHeight = (int)(ViewUtil.getScreenHeight(activity) / 10.0F);
        View ret = inflater.inflate(LayoutIds.fragment_menu_common, container, false);
        FunctionUtil.hideKeyboard(activity, ret);
        resultContainer = (LinearLayout) ret.findViewById(IdRes.down);
        View actionView;
        View btnBack;
        View actionbarText;
        // Build number 3 uses a different action bar layout with an image back button and white
        // title; every later cast of actionbarText repeats this same check, so both branches must
        // stay in step.
        if (GlobalConfig.buildNumber==3) {
            actionView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
            btnBack = actionView.findViewById(IdRes.left);
            btnBack.setBackgroundResource(DrawableRes.btn_back_2);
            actionbarText = actionView.findViewById(IdRes.text);
            ((TextView) actionbarText).setTextColor(Color.WHITE);
        } else {
            actionView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
            btnBack = actionView.findViewById(IdRes.actionbar_left);
            ((DratetoActionBarButton) btnBack).setText(textProperties.getProperty("BACK", ""));
            actionbarText = actionView.findViewById(IdRes.actionbar_title);
            ((DratetoTextView) actionbarText).setTextSize(ViewUtil.dpToPx(activity, 20));
            ((DratetoTextView) actionbarText).setGravity(Gravity.CENTER);

        }
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops this fragment off the back stack instead of finishing the activity.
                getFragmentManager().popBackStack();
            }
        });
        if (marketType.equals("03")) {
            if (GlobalConfig.buildNumber == 3) {
                ((TextView) actionbarText).setText(textProperties.getProperty("FUTURE_TITLE", ""));
            } else {
                ((DratetoTextView) actionbarText).setText(textProperties.getProperty("FUTURE_TITLE", ""));
            }
        } else {
            if (GlobalConfig.buildNumber == 3) {
                ((TextView) actionbarText).setText(textProperties.getProperty("OPTION_TITLE", ""));
            } else {
                ((DratetoTextView) actionbarText).setText(textProperties.getProperty("OPTION_TITLE", ""));
            }
        }
        getCustomActionBar().setDisplayOptions(16);
        getCustomActionBar().setCustomView(actionView);

        ret.findViewById(IdRes.upper_search_layout).setVisibility(View.VISIBLE);
        searchEditText = (DratetoEditText) ret.findViewById(IdRes.search_edittext);
        searchEditText.setHint(textProperties.getProperty("SEARCH_HINT", ""));
        searchEditText.setText("");
        searchEditText.setSingleLine();
        searchEditText.getLayoutParams().height = (int) (ViewUtil.dpToPx(activity, 36));

        final TextView errorText = (TextView) ret.findViewById(IdRes.error_text);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing clears a shown validation error and restores the theme text colour, so
                // the red error state lasts only until the next edit.
                if (errorText.getVisibility() == View.VISIBLE) {
                    errorText.setVisibility(View.GONE);
                    searchEditText.setTextColor(ColorUtil.resolveAttr(ThemeAttr.editTextColor));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ((Button)ret.findViewById(IdRes.search_btn)).getLayoutParams().height = (int) (ViewUtil.dpToPx(activity, 36));
        ((Button)ret.findViewById(IdRes.search_btn)).setBackgroundResource(ColorUtil.resolveAttr(ThemeAttr.buttonBackground));
        // The label is fitted to a fifth of the screen width, for example 216 px on a 1080 px wide
        // screen, at 16 dp and the theme button text colour.
        ViewUtil.setAutoFitText((Button)ret.findViewById(IdRes.search_btn), textProperties.getProperty("SEARCH", ""), (int) (ViewUtil.getScreenWidth(activity) / 5.0F), ViewUtil.dpToPx(activity, 16), ColorUtil.resolveAttr(ThemeAttr.buttonTextColor));
        ((Button)ret.findViewById(IdRes.search_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FunctionUtil.hideKeyboard(activity, v);
                // Trimmed, so a field of only spaces counts as empty and reaches message 6 instead
                // of a request.
                keyword = searchEditText.getText().toString().trim();
                if (keyword.length() > 0) {
                    // A keyword that fails the configured rule pair turns red, shows the error
                    // text and is never sent; only valid, non-empty input reaches sendSearch.
                    if (!InputRuleUtil.isValid(keyword, configProperties.getProperty("KEY_IN_RULE3"), configProperties.getProperty("INPUT_RULE3"))) {
                        searchEditText.setTextColor(ColorUtil.resolveAttr(ThemeAttr.errorTextColor));
                        errorText.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        sendSearch();
                    }
                } else {
                    // Empty input goes through the handler, where message 6 shows the prompt and
                    // then falls through into the result check of message 7.
                    handler.sendEmptyMessage(6);
                }
            }
        });
        // The speech button is shown only when PropertyLoader enables it for the current login;
        // the edit text also shrinks to 14 dp to make room, otherwise it stays at 16 dp.
        if(PropertyLoader.isEnabled(activity, LoginChecker.getCurrent())) {
            final ImageButton speak = (ImageButton) ret.findViewById(IdRes.speak_now);
            speak.setBackgroundResource(ColorUtil.resolveAttr(ThemeAttr.buttonBackground));
            speak.getLayoutParams().height = speak.getLayoutParams().width =(int) ViewUtil.dpToPx(activity, SEARCH_BUTTON_HEIGHT);
            speak.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    try {
                        // Request code 1001 is the value onActivityResult matches to pick out the
                        // recognizer's answer.
                        startActivityForResult(intent, 1001);
                        // The field is cleared only after the launch succeeds, so typed text
                        // survives when no recognizer is installed.
                        searchEditText.setText("");
                    } catch (ActivityNotFoundException ex) {
                        ToastUtil.show(activity, textProperties.getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
                    }
                }
            });
            speak.setVisibility(View.VISIBLE);
            searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            searchEditText.setPrivateImeOptions("nm");
        } else {
            searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }
        GridView gridView = (GridView) ret.findViewById(IdRes.content);
        // The adapter reads quoteResult on every call, so it needs notifyDataSetChanged whenever
        // that list is cleared or replaced.
        gridView.setAdapter(resultAdapter = new QuoteResultAdapter());
        gridView.setCacheColorHint(0);
        gridView.setNumColumns(2);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle data = new Bundle();
                data.putString("FunctionType", "EventManager");
                data.putString("FunctionEvent", "StockDetail");
                Bundle args = new Bundle();
                // The full list plus the position is passed, so the detail screen receives every
                // result and not just the tapped one.
                args.putParcelableArrayList("ItemSet", quoteResult.items);
                args.putInt("ItemPosition", position);
                data.putBundle("Config", args);
                host.doFunctionEvent(data);
            }
        });
        // Runs the initial search for the config keyword as soon as the view exists; an empty
        // keyword only shows the input prompt toast.
        sendSearch();
         return ret;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001)
        {
            // A cancelled recognizer or missing data shows the speech error toast; otherwise the
            // results list is sent to the handler as message 12.
            if (resultCode == Activity.RESULT_OK && data != null)
            {
                ArrayList<String> list = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                Message msg = Message.obtain();
                msg.what = 12;
                msg.obj = list;
                handler.sendMessage(msg);
            } else {
                ToastUtil.show(activity, textProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
            }
        }
    }

    /**
     * Built with the looper of the thread that creates the fragment, so callbacks that post here
     * get their UI work run on that thread; it handles empty input (6), search results (7) and
     * speech text (12).
     */
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 6:
                    Toast.makeText(activity, textProperties.getProperty("PROMPT_INPOUT_PRODUCT_INFO"), Toast.LENGTH_SHORT).show();
                    host.hideProgress();
                // A null result or null item list counts as no result and shows the message frame;
                // otherwise any earlier frame is removed, the container goes back to wrap-content
                // height and the grid is refreshed.
                case 7:
                    if (quoteResult == null || quoteResult.items == null) {
                        showErrorMessage(textProperties.getProperty("TYPE_QUOTE_FRAME_NO_SEARCH_ITEM", "無搜尋結果"));
                        host.hideProgress();
                    } else {
                        if (errorView != null && resultContainer != null) {
                            resultContainer.removeView(errorView);
                            resultContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            errorView = null;
                        }
                        resultAdapter.notifyDataSetChanged();
                        host.hideProgress();
                    }
                    break;
                // Puts the first recognized phrase into the field without starting a search; the
                // user still has to press search.
                case 12:
                    if (msg.obj != null) {
                        ArrayList<String> list = (ArrayList<String>) msg.obj;
                        searchEditText.setText(list.get(0));
                    } else {
                        ToastUtil.show(activity, textProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
                    }
                    host.hideProgress();
                    // Returning false here and in the default case reports the message as
                    // unhandled, while message 7, and message 6 through it, reach the final true.
                    return false;
                default:
                    host.hideProgress();
                    return false;
            }
            return true;
        }
    });

    /**
     * Clears the input and the current list before each request so old items never show beside a
     * pending search, then shows progress, which each outcome hides again.
     */
    private void sendSearch() {
        if (keyword.length() > 0) {
            searchEditText.setText("");
            if (quoteResult == null) {
                quoteResult = new ItemListResult();
            }

            if (quoteResult.items != null) {
                quoteResult.items.clear();
                resultAdapter.notifyDataSetChanged();
            }
            this.host.showProgress();

            // A negative return value means the send failed at once; in that case neither callback
            // method runs and the block below reports the failure.
            int requestStatus = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().createSearch(keyword, "0123", 0, marketType), new TelegramCallback() {
                @Override
                public void onResponse(TelegramResponse response) {
                    if (response.statusCode == 0 && response.resultCode == 0) {
                        if (quoteResult == null) {
                            quoteResult = new ItemListResult();
                        }

                        // Replaces quoteResult entirely with the parsed list, then leaves the UI
                        // update to handler message 7 instead of touching the adapter here.
                        quoteResult = ParserTelegram.parseItemList(PropertyLoader.decode(response.content));
                        handler.sendEmptyMessage(7);
                    } else {
                        // A non-zero status or result code shows the server's own message and
                        // drops the spinner, leaving the cleared list empty.
                        ToastUtil.show(activity, response.message);
                        host.hideProgress();
                    }
                }

                @Override
                public void onTimeout() {
                    ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    host.hideProgress();
                }
            });

            if (requestStatus < 0) {
                // getResourceText turns the negative status into a readable message for the toast.
                ToastUtil.show(activity, getResourceText(requestStatus));
                host.hideProgress();
            }
        } else {
            ToastUtil.make(activity, textProperties.getProperty("PROMPT_INPOUT_PRODUCT_INFO")).show();
        }
    }

    private void showErrorMessage(String error) {
        // A null message changes nothing, so any earlier error frame and results stay as they are.
        if (error == null) {
            return;
        }
        if (errorView != null && resultContainer != null) {
            resultContainer.removeView(errorView);
            errorView = null;
        }
        // When the adapter still reports items, the child at index 1 of the container is removed
        // before the message frame is added.
        if (resultContainer != null && resultAdapter != null && resultAdapter.getCount() > 0) {
            resultContainer.removeViewAt(1);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout container = new FrameLayout(activity);
        container.setBackgroundColor(Color.BLACK);
        container.setLayoutParams(layoutParams);
        TextView text = new TextView(activity);
        text.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        text.setGravity(Gravity.CENTER);
        ViewUtil.setAutoFitText(text, error, (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 16), Color.WHITE);
        container.addView(text, layoutParams);
        // The container is stretched to fill its parent so the black frame covers the result area;
        // the handler sets it back to wrap-content when results arrive.
        resultContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        resultContainer.addView(container);
        errorView = container;
    }

    private class QuoteResultAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reports zero until a search has produced a list, so the grid is empty both before
            // the first request and while one is pending.
            if (quoteResult != null && quoteResult.items != null) {
                return quoteResult.items.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // Returns the item's name, not the item, which is enough because clicks index
            // quoteResult.items directly by position.
            return quoteResult.items.get(position).name;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New cells get the fixed itemHeight row height; recycled cells keep it and only have
            // their content reset below.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutIds.item_menu_common, parent, false);
                convertView.setLayoutParams(new AbsListView.LayoutParams(-1, itemHeight));
            }

            DratetoTextView textView = (DratetoTextView)convertView.findViewById(IdRes.item);
            textView.getLayoutParams().height = (int) (ViewUtil.dpToPx(activity, 36));
            textView.setTextColor(Color.BLACK);
            textView.setBackgroundColor(Color.LTGRAY);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(ViewUtil.dpToPx(activity, getResources().getInteger(DimenRes.list_font_size)));
            textView.setText(quoteResult.items.get(position).name);
            // The tag joins code and name with an underscore, so code 1234 and name ABC give
            // "1234_ABC".
            textView.setTag(quoteResult.items.get(position).code + "_" + quoteResult.items.get(position).name);
            textView.invalidate();
            return convertView;
        }
    }
}
