/*
 * Shows a tabbed list of functions and a search bar, and turns a row tap or a search into an event
 * bundle for host.doFunctionEvent. onCreate builds an id-to-name Bundle from two parallel comma
 * lists in configProperties, or restores it from saved state. onCreateView decodes a tab file, and
 * parseTabConfig splits it into per-tab id and name lists. It then wires the search box, with
 * optional speech input, and builds one ListView page per tab inside a ViewPager with a tab strip.
 * Subclasses supply the row layout, colors, decoration and search-bar visibility through the
 * abstract hooks. The current tab is kept in tabIndex and written to a PreferenceStore on each
 * selection.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.loginflow.LoginChecker;
import com.drateto.function.util.FunctionUtil;
import com.drateto.function.util.InputRuleUtil;
import com.drateto.variable.object.SettingKeys;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.PagerSlidingTabStrip;
import com.drateto.skin.theme.color.ThemeColors;

import java.util.ArrayList;

public abstract class OptionListFrame extends BaseFragment
{
  protected View rootView;
  private String[] tabNames;
  private int tabIndex = 0;
  /**
   * Parallel to tabNames: entry i holds the ids of tab i, and functionNamesPerTab holds their
   * names at the same positions. Neither list is saved in instance state; only parseTabConfig
   * rebuilds them.
   */
  private ArrayList<ArrayList<String>> functionIdsPerTab;
  private ArrayList<ArrayList<String>> functionNamesPerTab;
  /**
   * Used as a map from function code to display name. Filled in onCreate or restored from saved
   * state, and read by parseTabConfig and the adapters.
   */
  private Bundle idNameMapping;
  /**
   * One adapter per tab, in tab order; the item click listener looks up the current tab's adapter
   * by position.
   */
  private ArrayList<OptionListAdapter> listAdapters;
  private ArrayList<String> tabTitles;
  private ArrayList<View> pageViews;
  private TabPagerAdapter pagerAdapter;
  private ViewPager viewPager;

  private ArrayList<String> functionIds;
  private ArrayList<String> menuNames;
  private TextView errorText;
  private EditText searchEditText;
  /**
   * Side length, in dp, of the square speech button.
   */
  private static int speakButtonSize = 36;
  /**
   * Message what 0 carries the recognizer's result list. A null list shows an error toast;
   * otherwise the first entry goes into the search box, so an empty list would throw at get(0).
   */
  private Handler speechHandler = new Handler(new Handler.Callback() {
    @Override public boolean handleMessage(Message message) {
      switch (message.what) {
        case 0:
          if (message.obj == null) {
            ToastUtil.showToast(activity, textProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
          } else {
            ArrayList<String> matches = (ArrayList<String>) message.obj;
            searchEditText.setText(matches.get(0));
          }
          return true;
      }
      return false;
    }
  });

  /**
   * Called from the tab strip's page listener and once at the end of onCreateView. It records the
   * index, moves the pager and persists the index under OPTION_TAB_INDEX.
   */
  private void selectTab(int tabIndex) {
    this.tabIndex = tabIndex;
    viewPager.setCurrentItem(this.tabIndex);
    PreferenceStore preferenceStore = new PreferenceStore(activity);
    preferenceStore.open();
    preferenceStore.putInt(SettingKeys.OPTION_TAB_INDEX, this.tabIndex);
  }

  // Each line has the form "tabName=id1,id2,..."; only ids with a known name are listed.
  private void parseTabConfig(String content) {
    // Example: "A=01,02\r\nB=03" gives tabNames [A, B] and codes [[01, 02], [03]]. Lines must end
    // in "\r\n"; "\n" alone leaves everything in a single line.
    int i, j;
    String[] tabConfigs = content.split("\r\n");
    int length = tabConfigs.length;
    tabNames = new String[length];
    String[][] idStrings = new String[length][];
    String[][] itemCodes = new String[length][];
    // A line without "=" makes split("=")[1] throw; tabNames is then null and onCreateView stops
    // before building any pages.
    try {
      for (i = 0; i < length; i++) {
        tabNames[i] = tabConfigs[i].split("=")[0];
        idStrings[i] = tabConfigs[i].split("=")[1].split(",");
        itemCodes[i] = tabConfigs[i].split("=")[1].split(",");
      }
    } catch (Exception e) {
      tabNames = null;
      e.printStackTrace();
      return;
    }
    functionIdsPerTab = new ArrayList<ArrayList<String>>();
    functionNamesPerTab = new ArrayList<ArrayList<String>>();
    for (i = 0; i < length; i++) {
      ArrayList<String> strings = new ArrayList<String>();
      ArrayList<String> titleStrings = new ArrayList<String>();
      for (j = 0; j < itemCodes[i].length; j++) {
        // Codes missing from idNameMapping, or mapped to "", are dropped. So if 02 has no name,
        // tab A lists only 01, and ids and names stay index-aligned.
        if (!idNameMapping.getString(itemCodes[i][j], "").equals("")) {
          strings.add(itemCodes[i][j]);
          titleStrings.add(idNameMapping.getString(itemCodes[i][j]));
        }
      }
      functionIdsPerTab.add(strings);
      functionNamesPerTab.add(titleStrings);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 1001: speech recognition request
    if (requestCode == 1001) {
      // A successful result goes through the handler's what-0 branch; a cancelled or failed one
      // shows the same error toast here.
      if (resultCode == Activity.RESULT_OK && data != null) {
        ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        Message msg = Message.obtain();
        msg.what = 0;
        msg.obj = matches;
        speechHandler.sendMessage(msg);
      } else {
        ToastUtil.showToast(activity, textProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState == null) {
      // 04_Code and 04_Name are parallel lists: "A1,B2" with "Alpha,Beta" maps A1 to Alpha and B2
      // to Beta. The loop runs over the code count, so a shorter name list throws.
      String[] tempFunctionIDs = configProperties.getProperty("04_Code").split(",");
      String[] tempMenuNames = configProperties.getProperty("04_Name").split(",");
      int obsoleteCount = tempFunctionIDs.length;
      idNameMapping = new Bundle();
      functionIds = new ArrayList<String>();
      menuNames = new ArrayList<String>();
      for (int i = 0; i < obsoleteCount; i++) {
        functionIds.add(tempFunctionIDs[i]);
        menuNames.add(tempMenuNames[i]);
        idNameMapping.putString(tempFunctionIDs[i], tempMenuNames[i]);
      }


      PreferenceStore preferenceStore = new PreferenceStore(activity);
      preferenceStore.open();
      // The stored index is read, but the next line resets it to 0, so a fresh creation always
      // opens on the first tab.
      tabIndex = preferenceStore.getInt(SettingKeys.OPTION_TAB_INDEX, 0);
      tabIndex = 0;
    } else {
      // Only the flat lists, the mapping, the index and the tab names come back; the per-tab lists
      // are rebuilt later in onCreateView.
      functionIds = savedInstanceState.getStringArrayList("olderFunctionIDs");
      menuNames = savedInstanceState.getStringArrayList("olderMenuNames");
      idNameMapping = savedInstanceState.getBundle("idNameMapping");
      tabIndex = savedInstanceState.getInt("tabIndex");
      tabNames = savedInstanceState.getStringArray("tabNames");
    }
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    host.setFrameEnabled(true);

    // If the file is missing or decoding throws, parseTabConfig is skipped and tabNames keeps its
    // prior value: null on a fresh start, or the restored array.
    byte[] content = PropertyLoader.loadFile(activity, "common_OPTCAT.txt");
    if (content != null) {
      String configContent = null;
      try {
        configContent = FunctionUtil.decodeContent(content);
      } catch (Exception e) {
        // leave content null
      }
      if (configContent != null) {
        parseTabConfig(configContent);
      }
    }

    // The subclass hook runs before the root view is inflated, with the same inflater and
    // container.
    initLayout(inflater, container);
    listAdapters = new ArrayList<OptionListAdapter>();
    rootView = inflater.inflate(LayoutIds.fragment_option_frame_list_v3, container, false);

    rootView.findViewById(IdRes.upper_search_layout).setVisibility(getSearchLayoutVisibility());
    errorText = (TextView) rootView.findViewById(IdRes.error_text);
    errorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 12));
    searchEditText = (DratetoEditText) rootView.findViewById(IdRes.search_edittext);
    searchEditText.setHint(textProperties.getProperty("SEARCH_HINT", ""));
    searchEditText.setText("");
    searchEditText.setSingleLine();
    searchEditText.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 36);
    // Any edit clears a shown validation error and restores the normal text color.
    searchEditText.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (errorText.getVisibility() == View.VISIBLE) {
          errorText.setVisibility(View.GONE);
          searchEditText.setTextColor(ColorUtil.resolve(ThemeColors.SEARCH_TEXT_NORMAL));
        }
      }

      @Override public void afterTextChanged(Editable s) {
      }
    });

    ((Button) rootView.findViewById(IdRes.search_btn)).getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 36);
    ((Button) rootView.findViewById(IdRes.search_btn)).setBackgroundResource(ColorUtil.resolve(ThemeColors.SEARCH_BUTTON_BACKGROUND));
    // The button text is fitted to a fifth of the screen width at 16dp.
    ViewUtil.setButtonText((Button) rootView.findViewById(IdRes.search_btn), textProperties.getProperty("SEARCH", ""), (int) (ViewUtil.getScreenWidth(activity) / 5f), ViewUtil.dpToPx(activity, 16), ColorUtil.resolve(ThemeColors.SEARCH_BUTTON_TEXT));
    ((Button) rootView.findViewById(IdRes.search_btn)).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        FunctionUtil.hideKeyboard(activity, v);

        // Blank or whitespace-only input shows a prompt toast. Input failing the
        // KEY_IN_RULE3/INPUT_RULE3 check turns the text to the error color and shows errorText.
        // Valid input sends OptionSearchFrame with the trimmed text under "in".
        if (searchEditText.getText().toString().trim().length() > 0) {
          if (!InputRuleUtil.isValidInput(
              searchEditText.getText().toString().trim(),
              configProperties.getProperty("KEY_IN_RULE3"),
              configProperties.getProperty("INPUT_RULE3")))
          {
            searchEditText.setTextColor(ColorUtil.resolve(ThemeColors.SEARCH_TEXT_ERROR));
            errorText.setVisibility(View.VISIBLE);
          } else {
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "OptionSearchFrame");
            Bundle config = new Bundle();
            config.putString("in", searchEditText.getText().toString().trim());
            bundle.putBundle("Config", config);
            host.doFunctionEvent(bundle);
          }

        } else {
          ToastUtil.makeToast(activity, textProperties.getProperty("PROMPT_INPOUT_PRODUCT_INFO")).show();
        }

      }
    });

    // The speech button is set up only when the current login key's feature is enabled. Without
    // it, the search text uses 16dp instead of 14dp.
    if (PropertyLoader.hasFeature(activity, LoginChecker.getCurrentKey())) {
      final ImageButton speakNow = (ImageButton) rootView.findViewById(IdRes.speak_now);
      speakNow.setBackgroundResource(
          ColorUtil.resolve(ThemeColors.SPEAK_BUTTON_BACKGROUND));
      speakNow.getLayoutParams().height = speakNow.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, speakButtonSize);
      speakNow.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          Intent speechToTextIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
          speechToTextIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form");
          try {
            // Request code 1001 is the one onActivityResult checks. The box is cleared once the
            // recognizer starts; if no activity handles the intent, a not-supported toast appears
            // instead.
            startActivityForResult(speechToTextIntent, 1001);
            searchEditText.setText("");
          } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(activity, textProperties.getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
          }
        }
      });
      speakNow.setVisibility(View.VISIBLE);
      searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
      searchEditText.setPrivateImeOptions("nm");
    } else {
      searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));
    }

    // Without parsed tab names, the view is returned with no pager or tab strip.
    if (tabNames == null) {
      return rootView;
    }
    viewPager = (ViewPager) rootView.findViewById(IdRes.viewpager);
    pageViews = new ArrayList<>();
    int i, count = tabNames.length;
    for (i = 0; i < count; i++) {
      ListView listView = new ListView(activity);
      listView.setCacheColorHint(0);
      listView.setDividerHeight(0);
      // Each page gets its own adapter bound to its tab position, so the pages read different
      // per-tab lists.
      OptionListAdapter optionListAdapter = new OptionListAdapter();
      optionListAdapter.setTabIndex(i);
      listAdapters.add(optionListAdapter);
      listView.setAdapter(optionListAdapter);

      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
          Bundle bundle = new Bundle();
          bundle.putString("FunctionType", "EventManager");
          Bundle option3T_Bundle = new Bundle();
          // Reads the fragment's current tabIndex, not the adapter's, so it relies on the tapped
          // list being the selected page. arg2 is the row position, used both as the index into
          // the id list and for the adapter's name.
          option3T_Bundle.putStringArrayList("functionIDs", functionIdsPerTab.get(tabIndex));
          option3T_Bundle.putStringArrayList("functionNames", functionNamesPerTab.get(tabIndex));
          option3T_Bundle.putString("functionID", functionIdsPerTab.get(tabIndex).get(arg2));
          option3T_Bundle.putString("functionName", (String) listAdapters.get(tabIndex).getItem(arg2));
          option3T_Bundle.putInt("selected", arg2);
          bundle.putString("FunctionEvent", "OptionTFrame");
          bundle.putBundle("Config", option3T_Bundle);
          host.doFunctionEvent(bundle);

        }
      });
      listView.setContentDescription("ListView");
      pageViews.add(listView);
    }

    tabTitles = new ArrayList<>();
    for (i = 0; i < tabNames.length; i++) {
      tabTitles.add(tabNames[i]);
    }

    // pageViews and tabTitles were filled in the same tab order, so page i gets title i.
    pagerAdapter = new TabPagerAdapter(pageViews, tabTitles);
    viewPager.setAdapter(pagerAdapter);

    PagerSlidingTabStrip pagerSlidingTabStrip = (PagerSlidingTabStrip) rootView.findViewById(IdRes.tabs);
    pagerSlidingTabStrip.setVisibility(View.VISIBLE);
    pagerSlidingTabStrip.setViewPager(viewPager);
    pagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageSelected(int position) {
        selectTab(position);
      }

      @Override public void onPageScrolled(int i, float v, int i2) {

      }

      @Override public void onPageScrollStateChanged(int i) {

      }
    });

    // Moves the pager to the starting tab and writes that index to preferences.
    selectTab(tabIndex);


    return rootView;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Keys here must match the ones onCreate reads back.
    outState.putStringArrayList("olderFunctionIDs", functionIds);
    outState.putStringArrayList("olderMenuNames", menuNames);
    outState.putBundle("idNameMapping", idNameMapping);
    outState.putInt("tabIndex", tabIndex);
    outState.putStringArray("tabNames", tabNames);
  }


  /**
   * Called for every row after its text and background are set, before the row's layout params are
   * replaced.
   */
  protected abstract void decorateItem(View rootView, int position);

  protected abstract int getItemTextColor();

  protected abstract int getItemBackgroundColor(int position);

  /**
   * Inflated once per new row; the layout must contain the item TextView and arrow ImageView ids.
   */
  protected abstract int getItemLayoutId();
  protected abstract int getSearchLayoutVisibility();

  protected abstract void initLayout(LayoutInflater inflater, ViewGroup container);

  protected abstract int getArrowVisibility();
  protected abstract AbsListView.LayoutParams getItemLayoutParams();

  /**
   * Each instance serves one tab, chosen by setTabIndex. Until parseTabConfig runs, getCount
   * returns 0.
   */
  protected class OptionListAdapter extends BaseAdapter
  {
    private int tabIndex = 0;

    public void setTabIndex(int tabIndex) {
      this.tabIndex = tabIndex;
    }

    @Override
    public int getCount() {
      if (functionIdsPerTab == null)
        return 0;
      return functionIdsPerTab.get(tabIndex).size();
    }

    @Override
    public Object getItem(int arg0) {
      // Returns the display name, not the id, looked up through idNameMapping.
      return idNameMapping.getString(functionIdsPerTab.get(tabIndex).get(arg0));
    }

    @Override
    public long getItemId(int arg0) {
      return arg0;
    }

    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2) {
      // The holder is built and the layout inflated only when no recycled view is passed. Recycled
      // rows reuse the tagged holder and keep their first content description.
      ViewHolder viewHolder;
      if (arg1 == null) {
        viewHolder = new ViewHolder();

        int resId = getItemLayoutId();
        arg1 = activity.getLayoutInflater().inflate(resId, arg2, false);
        // This 48dp height is temporary; getItemLayoutParams replaces it later in this method.
        arg1.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) ViewUtil.dpToPx(activity, 48)));
        arg1.setContentDescription((String) getItem(arg0));

        viewHolder.label = (TextView) arg1.findViewById(IdRes.item);
        viewHolder.label.setTextColor(getItemTextColor());

        viewHolder.arrow = (ImageView) arg1.findViewById(IdRes.arrow);
        viewHolder.arrow.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 16);
        viewHolder.arrow.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 16);
        viewHolder.arrow.setVisibility(getArrowVisibility());

        arg1.setTag(viewHolder);
      } else {
        viewHolder = (ViewHolder) arg1.getTag();
      }

      // Resets visibility because a recycled row may have been hidden for an empty label.
      arg1.setVisibility(View.VISIBLE);
      viewHolder.label.setText("");
      // Text is fitted to half the screen width minus 10dp, at the list_font_size dp size.
      ViewUtil.setFitText(
              viewHolder.label,
              (String) getItem(arg0),
              (int) ((ViewUtil.getScreenWidth(activity) / 2f) - ViewUtil.dpToPx(activity, 10)),
              ViewUtil.dpToPx(activity, getResources().getInteger(DimenRes.list_font_size)));
      viewHolder.label.setBackgroundColor(getItemBackgroundColor(arg0));

      decorateItem(arg1, arg0);
      arg1.setLayoutParams(getItemLayoutParams());

      // Rows whose label ends up empty are hidden rather than removed, so positions still match
      // the id list.
      if (viewHolder.label.getText().toString().equals("")) {
        arg1.setVisibility(View.GONE);
      }
      return arg1;
    }

  }

  private class ViewHolder {
    TextView label;
    ImageView arrow;
  }

  /**
   * Holds views created up front. instantiateItem adds the stored view and destroyItem removes it,
   * so each page keeps its list and adapter.
   */
  private class TabPagerAdapter extends PagerAdapter
  {
    private ArrayList<View> pages;
    private ArrayList<String> titles;

    public TabPagerAdapter(ArrayList<View> pages, ArrayList<String> titles) {
      this.pages = pages;
      this.titles = titles;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
      // The page key returned by instantiateItem is the view itself, so identity comparison is
      // enough.
      return arg0 == arg1;
    }

    @Override
    public int getCount() {
      // The count comes from titles; the null check covers only pages.
      if (pages == null) {
        return 0;
      }

      return titles.size();
    }

    // setup title of top menu(tab)
    @Override
    public CharSequence getPageTitle(int position) {
      return titles.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView(pages.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // Adds the stored view at child index 0 of the container and returns it as the page key.
      container.addView(pages.get(position), 0);

      return pages.get(position);
    }
  }
}
