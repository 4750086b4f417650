/*
 * Shows buy/sell ability figures for one instrument as three switchable diagrams, one per tab,
 * plus a table of daily rows below them. onCreate loads label strings and restores or reads
 * persisted state, onCreateView builds every view, and a one-shot global layout listener measures
 * the heights that later layout changes depend on. onDataLoaded calls requestData, whose callback
 * fills buySellData for the diagrams and abilityData for the list adapter. Each layout, highlight
 * and list refresh then runs through uiHandler, which reads shared fields such as tabIndex,
 * isListIcon, isSimpleMode and isDataLoaded. The adapter sets isDataLoaded when it draws a row,
 * and the layout message waits for that before it resizes anything.
 */
package com.drateto.function;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.object.AppState;
import com.drateto.function.object.StockItemListener;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.BuySellAbilityData;
import com.drateto.variable.object.BuySellData;
import com.drateto.variable.object.BuySellRow;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SettingKeys;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DiagramListener;
import com.drateto.widget.DiagramView;
import com.drateto.widget.DratetoButton;

import com.drateto.telegram.request.RequestBuilder;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.skin.theme.color.ThemeColors;

/**
 * Implements StockItemListener only to record the selected code in idCode, which is kept across
 * instance-state saves.
 */
public class BuySellAbilityFragment extends BaseFragment implements StockItemListener {

    /**
     * Inflated root of the fragment; message 4 hides or shows it as a whole.
     */
    private View rootView;

    /**
     * Labels for the three top tab buttons; indices 0 to 2 are read in onCreateView, so the
     * property must give at least three comma-separated entries.
     */
    private String[] titleNames;
    /**
     * Read and saved with instance state; no other code in this class reads it.
     */
    private String[] titleCodes;
    /**
     * Spinner entries; the length of the first entry also sets the spinner width.
     */
    private String[] spinnerNames;
    /**
     * Column header labels. updateTitles replaces them for each tab, and their count at creation
     * fixes bottomTitleNum, itemWidth and the number of header cells.
     */
    private String[] bottomTitleNames;

    /**
     * The three tab buttons get ids 0, 1 and 2 in onCreateView, so a click handler can compare the
     * view id with tabIndex.
     */
    private DratetoButton tabButtonA;
    private DratetoButton tabButtonB;
    private DratetoButton tabButtonC;
    private Spinner spinner;
    private ImageView switchIcon;
    /**
     * Header row with one inflated cell per bottom title; updateTitles writes into child i by
     * position.
     */
    private LinearLayout titleLayout;
    /**
     * Summary row that holds dateView through dataDView, sized to itemHeight.
     */
    private LinearLayout titleDataLayout;
    private TextView dateView;
    private TextView dataAView;
    private TextView dataBView;
    private TextView dataCView;
    private TextView dataDView;
    private ListView listView;
    private BuySellAdapter listAdapter;

    /**
     * Container for the three DiagramViews; message 2 sets its height to half or full diagram
     * height or hides it.
     */
    private RelativeLayout diagramLayout;
    /**
     * Index i holds data type i, and the same index is the tab that shows it.
     */
    private DiagramView[] diagramViews;
    /**
     * Pixel size of 14dp, used for the tab button text.
     */
    private int topTabTextSize;
    /**
     * 0 selects the avg* row fields, 1 the total* fields and any other value the num* fields. The
     * value is persisted under SettingKeys.tabIndex and restored on a fresh start.
     */
    private int tabIndex;
    /**
     * Persisted spinner position; nothing else in this class reads it to choose data.
     */
    private int spinnerIndex;
    /**
     * True shows the half-height diagram above the list, and false hides the diagram and lets the
     * list wrap its content. Toggled by the switch icon and saved with instance state.
     */
    private boolean isListIcon;
    /**
     * Number of header columns; it is the divisor for itemWidth.
     */
    private int bottomTitleNum;
    /**
     * Width of one column in pixels: screen width divided by bottomTitleNum, e.g. 1080 / 5 = 216.
     */
    private int itemWidth;
    /**
     * Row and summary height, 30dp in pixels.
     */
    private int itemHeight;

    /**
     * Root height minus the 30dp tab bar minus the measured header height; zero until the global
     * layout listener has run.
     */
    private int fullDiagramHeight;
    /**
     * Half of fullDiagramHeight, rounded down by integer division.
     */
    private int halfDiagramHeight;
    /**
     * Space left for the list under a half diagram and the summary row.
     */
    private int listHeight;
    /**
     * Measured height of titleLayout, restored in list-only mode.
     */
    private int titleHeight;

    /**
     * Cleared by the data callback before new rows are bound and set by getView once a row is
     * drawn. Message 2 keeps re-posting itself every 100 ms while it is false.
     */
    private boolean isDataLoaded = false;
    /**
     * Starts true and is set true again after each successful response, so onDataLoaded requests
     * data whenever it is called.
     */
    private boolean needsRefresh = true;
    // 1: tab highlight, 2: diagram/list layout, 3: list refresh, 4: window touch
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Titles go first so the visible diagram matches tabIndex before the buttons
                    // are recoloured.
                    updateTitles();
                    // Exactly one button gets the pressed background and selected text colour; the
                    // other two are reset to normal.
                    if (tabIndex == 0) {
                        tabButtonA.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                        tabButtonA.setTextColor(ColorUtil.getColor(ThemeColors.selectedTextColor));
                        tabButtonB.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        tabButtonB.setTextColor(ColorUtil.getColor(ThemeColors.normalTextColor));
                        tabButtonC.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        tabButtonC.setTextColor(ColorUtil.getColor(ThemeColors.normalTextColor));
                    } else if (tabIndex == 1) {
                        tabButtonA.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        tabButtonA.setTextColor(ColorUtil.getColor(ThemeColors.normalTextColor));
                        tabButtonB.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                        tabButtonB.setTextColor(ColorUtil.getColor(ThemeColors.selectedTextColor));
                        tabButtonC.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        tabButtonC.setTextColor(ColorUtil.getColor(ThemeColors.normalTextColor));
                    } else {
                        tabButtonA.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        tabButtonA.setTextColor(ColorUtil.getColor(ThemeColors.normalTextColor));
                        tabButtonB.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        tabButtonB.setTextColor(ColorUtil.getColor(ThemeColors.normalTextColor));
                        tabButtonC.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                        tabButtonC.setTextColor(ColorUtil.getColor(ThemeColors.selectedTextColor));
                    }
                    break;
                case 2:
                    // A message without obj, such as a retry that lost it, is treated as the
                    // diagram-above-list layout.
                    boolean isListIcon;
                    if (msg.obj == null) {
                        isListIcon = true;
                    } else {
                        isListIcon = (Boolean) msg.obj;
                    }

                    // Non-simple mode offers both layouts through the switch icon.
                    if (!isSimpleMode) {
                        if (isListIcon) {
                            switchIcon.setImageResource(DrawableRes.icon_list);
                        } else {
                            switchIcon.setImageResource(DrawableRes.icon_diagram);
                        }

                        // The list has not drawn a row yet, so the adapter is rebound and the same
                        // request is posted again after 100 ms. The return skips the resize until
                        // getView has run at least once.
                        if (!isDataLoaded) {
                            listAdapter.setData(abilityData);
                            listAdapter.notifyDataSetChanged();

                            Message changeImage = Message.obtain();
                            changeImage.obj = isListIcon;
                            changeImage.what = 2;
                            uiHandler.sendMessageDelayed(changeImage, 100);
                            return false;
                        } else {
                            // Diagram-above-list layout needs all three series of buySellData; if
                            // any is empty, the layout is left as it was.
                            if (isListIcon) {
                                if (buySellData == null || buySellData.rangeItems.size() == 0
                                        || buySellData.dailyItems.size() == 0 || buySellData.totalItems.size() == 0) {
                                    return false;
                                }

                                // Half diagram and listHeight list, using the sizes measured in
                                // onGlobalLayout.
                                diagramLayout.getLayoutParams().height = halfDiagramHeight;
                                diagramLayout.requestLayout();
                                diagramLayout.postInvalidate();
                                listView.getLayoutParams().height = listHeight;
                                listView.requestLayout();
                                listView.postInvalidate();
                                diagramLayout.setVisibility(View.VISIBLE);
                                titleLayout.setVisibility(View.VISIBLE);
                                titleDataLayout.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.VISIBLE);

                                // Resets zoom on all three diagrams so the newly sized view starts
                                // unzoomed.
                                diagramViews[0].setZoomed(false);
                                diagramViews[1].setZoomed(false);
                                diagramViews[2].setZoomed(false);
                            } else {
                                // List-only layout: the diagram is removed from the layout and the
                                // header gets back its measured height.
                                diagramLayout.setVisibility(View.GONE);
                                titleLayout.getLayoutParams().height = titleHeight;
                                titleLayout.requestLayout();
                                titleLayout.postInvalidate();
                                listView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                listView.requestLayout();
                                listView.postInvalidate();
                                titleLayout.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // Simple mode also needs the first diagram to already hold data before it
                        // shows the full-height diagram.
                        if (buySellData == null || buySellData.rangeItems.size() == 0
                                || buySellData.dailyItems.size() == 0 || buySellData.totalItems.size() == 0
                                || diagramViews[0].getData() == null) {
                            return false;
                        }

                        // Full diagram with a zero-height, hidden list and summary row.
                        diagramLayout.getLayoutParams().height = fullDiagramHeight;
                        diagramLayout.requestLayout();
                        diagramLayout.postInvalidate();
                        listView.getLayoutParams().height = 0;
                        listView.requestLayout();
                        listView.postInvalidate();
                        diagramLayout.setVisibility(View.VISIBLE);
                        titleDataLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);

                        diagramViews[0].setZoomed(false);
                        diagramViews[1].setZoomed(false);
                        diagramViews[2].setZoomed(false);

                        if (isSimpleMode) {
                            switchIcon.setVisibility(View.GONE);
                        } else {
                            switchIcon.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 3:
                    // The mode is set before the data, so the rows redrawn by notifyDataSetChanged
                    // read the field set that matches tabIndex.
                    listAdapter.setMode(tabIndex);
                    listAdapter.setData(abilityData);
                    listAdapter.notifyDataSetChanged();
                    break;
                case 4: {
                    // The touch only toggles visibility when the stored "PAGE " value differs from
                    // the index FunctionUtil computes. The keys "PAGE ", "TOUCH " and "TOUCH_DOWN
                    // " include a trailing space and must match the sender exactly.
                    int index = FunctionUtil.getPageIndex(config);
                    if (config.getInt("PAGE ") != index) {
                        Bundle bundle = msg.getData();
                        String touch = bundle.getString("TOUCH ");
                        if (touch.equals("TOUCH_DOWN ")) {
                            // Touch down hides the whole fragment view; any other touch value
                            // shows it again.
                            rootView.setVisibility(View.GONE);
                        } else {
                            rootView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                }
                default:
                    return false;
            }
            return true;
        }
    });

    /**
     * Last code passed to onItemSelected2, or an empty string when that code was null.
     */
    private String idCode;
    /**
     * Created only when composite is set; the diagram touch listener checks for null, while the
     * root and list listeners are attached only when it exists.
     */
    private GestureDetector gestureDetector;

    /**
     * Caches the five text views of a list row so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        private TextView dateText;
        private TextView dataAText;
        private TextView dataBText;
        private TextView dataCText;
        private TextView dataDText;
    }

    /**
     * Binds abilityData.items, read as BuySellRow, to list rows. mode chooses which three numeric
     * fields fill columns A to C, and column D ranks those three.
     */
    private class BuySellAdapter extends BaseAdapter {
        /**
         * Null until data arrives; getCount then reports zero rows.
         */
        private BuySellAbilityData data;
        /**
         * Column width and height applied to each newly inflated row; recycled rows keep the size
         * they were inflated with.
         */
        private int width;
        private int height;
        /**
         * Same values as tabIndex: 0 avg, 1 total, other num.
         */
        private int mode;

        /**
         * Does not notify the list; each caller follows it with notifyDataSetChanged or
         * notifyDataSetInvalidated.
         */
        void setData(BuySellAbilityData data) {
            this.data = data;
        }

        /**
         * Must run before the list first asks for views, because the size is read only when a row
         * is inflated.
         */
        void setSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        void setMode(int mode) {
            this.mode = mode;
        }

        @Override
        public int getCount() {
            // Null data or a null item list both count as an empty list.
            if (data == null || data.items == null) {
                return 0;
            }

            return data.items.size();
        }

        @Override
        public Object getItem(int position) {
            // Assumes data is non-null; the list only calls this for positions below getCount.
            return data.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as a stable id; rows carry no key of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated once, sized, coloured and tagged with their holder; recycled
            // rows reuse the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutRes.item_legal_person_left_layout, parent, false);
                convertView.setBackgroundColor(ColorUtil.getColor(ThemeColors.dataBackground));

                holder.dateText = convertView.findViewById(IdRes.date);
                holder.dateText.setTextColor(ColorUtil.getColor(ThemeColors.selectedTextColor));
                holder.dateText.getLayoutParams().height = height;
                holder.dateText.getLayoutParams().width = width;
                holder.dateText.setGravity(Gravity.CENTER);

                holder.dataAText = convertView.findViewById(IdRes.data_a);
                holder.dataAText.setTextColor(ColorUtil.getColor(ThemeColors.circleColor));
                holder.dataAText.getLayoutParams().height = height;
                holder.dataAText.getLayoutParams().width = width;
                holder.dataAText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                holder.dataBText = convertView.findViewById(IdRes.data_b);
                holder.dataBText.setTextColor(ColorUtil.getColor(ThemeColors.squareColor));
                holder.dataBText.getLayoutParams().height = height;
                holder.dataBText.getLayoutParams().width = width;
                holder.dataBText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                holder.dataCText = convertView.findViewById(IdRes.data_c);
                holder.dataCText.setTextColor(ColorUtil.getColor(ThemeColors.starColor));
                holder.dataCText.getLayoutParams().height = height;
                holder.dataCText.getLayoutParams().width = width;
                holder.dataCText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                holder.dataDText = convertView.findViewById(IdRes.data_d);
                holder.dataDText.setTextColor(ColorUtil.getColor(ThemeColors.selectedTextColor));
                holder.dataDText.getLayoutParams().height = height;
                holder.dataDText.getLayoutParams().width = width;
                holder.dataDText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Every cell is reset to "++" first so a recycled row never shows the previous row's
            // text.
            holder.dateText.setText("++");
            holder.dataAText.setText("++");
            holder.dataBText.setText("++");
            holder.dataCText.setText("++");
            holder.dataDText.setText("++");

            // Average figures per row.
            if (mode == 0) {
                ViewUtil.setFitText(holder.dateText, ((BuySellRow) getItem(position)).date, itemWidth,
                        ViewUtil.dp(activity, 14));
                ViewUtil.setFitText(holder.dataAText, ((BuySellRow) getItem(position)).avgCircle, itemWidth,
                        ViewUtil.dp(activity, 14));
                ViewUtil.setFitText(holder.dataBText, ((BuySellRow) getItem(position)).avgSquare, itemWidth,
                        ViewUtil.dp(activity, 14));
                ViewUtil.setFitText(holder.dataCText, ((BuySellRow) getItem(position)).avgStar, itemWidth,
                        ViewUtil.dp(activity, 14));

                // The three fields must be numeric text, since Float.parseFloat throws on anything
                // else.
                float a = Float.parseFloat(((BuySellRow) getItem(position)).avgCircle);
                float b = Float.parseFloat(((BuySellRow) getItem(position)).avgSquare);
                float c = Float.parseFloat(((BuySellRow) getItem(position)).avgStar);

                // Only strict orderings match. For a=3, b=2, c=1 the text is Circle>Square>Star. A
                // tie such as a=2, b=2, c=1 matches no branch and leaves the cell empty.
                String result = "";
                if (a > b && b > c) {
                    result = getString(StringRes.Circle) + ">" + getString(StringRes.Square) + ">" + getString(StringRes.Star);
                } else if (b > a && a > c) {
                    result = getString(StringRes.Square) + ">" + getString(StringRes.Circle) + ">" + getString(StringRes.Star);
                } else if (a > c && c > b) {
                    result = getString(StringRes.Circle) + ">" + getString(StringRes.Star) + ">" + getString(StringRes.Square);
                } else if (c > a && a > b) {
                    result = getString(StringRes.Star) + ">" + getString(StringRes.Circle) + ">" + getString(StringRes.Square);
                } else if (b > c && c > a) {
                    result = getString(StringRes.Square) + ">" + getString(StringRes.Star) + ">" + getString(StringRes.Circle);
                } else if (c > b && b > a) {
                    result = getString(StringRes.Star) + ">" + getString(StringRes.Square) + ">" + getString(StringRes.Circle);
                }

                ViewUtil.setFitText(holder.dataDText, result, itemWidth,
                        ViewUtil.dp(activity, 14));
            } else if (mode == 1) {
                ViewUtil.setFitText(holder.dateText, ((BuySellRow) getItem(position)).date, itemWidth,
                        ViewUtil.dp(activity, 14));
                ViewUtil.setFitText(holder.dataAText, ((BuySellRow) getItem(position)).totalCircle, itemWidth,
                        ViewUtil.dp(activity, 14));
                ViewUtil.setFitText(holder.dataBText, ((BuySellRow) getItem(position)).totalSquare, itemWidth,
                        ViewUtil.dp(activity, 14));
                ViewUtil.setFitText(holder.dataCText, ((BuySellRow) getItem(position)).totalStar, itemWidth,
                        ViewUtil.dp(activity, 14));

                float a = Float.parseFloat(((BuySellRow) getItem(position)).totalCircle);
                float b = Float.parseFloat(((BuySellRow) getItem(position)).totalSquare);
                float c = Float.parseFloat(((BuySellRow) getItem(position)).totalStar);

                String result = "";
                if (a > b && b > c) {
                    result = getString(StringRes.Circle) + ">" + getString(StringRes.Square) + ">" + getString(StringRes.Star);
                } else if (b > a && a > c) {
                    result = getString(StringRes.Square) + ">" + getString(StringRes.Circle) + ">" + getString(StringRes.Star);
                } else if (a > c && c > b) {
                    result = getString(StringRes.Circle) + ">" + getString(StringRes.Star) + ">" + getString(StringRes.Square);
                } else if (c > a && a > b) {
                    result = getString(StringRes.Star) + ">" + getString(StringRes.Circle) + ">" + getString(StringRes.Square);
                } else if (b > c && c > a) {
                    result = getString(StringRes.Square) + ">" + getString(StringRes.Star) + ">" + getString(StringRes.Circle);
                } else if (c > b && b > a) {
                    result = getString(StringRes.Star) + ">" + getString(StringRes.Square) + ">" + getString(StringRes.Circle);
                }

                ViewUtil.setFitText(holder.dataDText, result, itemWidth,
                        ViewUtil.dp(activity, 14));
            } else {
                ViewUtil.setFitText(holder.dateText, ((BuySellRow) getItem(position)).date, itemWidth,
                        ViewUtil.dp(activity, 14));
                ViewUtil.setFitText(holder.dataAText, ((BuySellRow) getItem(position)).numCircle, itemWidth,
                        ViewUtil.dp(activity, 14));
                ViewUtil.setFitText(holder.dataBText, ((BuySellRow) getItem(position)).numSquare, itemWidth,
                        ViewUtil.dp(activity, 14));
                ViewUtil.setFitText(holder.dataCText, ((BuySellRow) getItem(position)).numStar, itemWidth,
                        ViewUtil.dp(activity, 14));

                float a = Float.parseFloat(((BuySellRow) getItem(position)).numCircle);
                float b = Float.parseFloat(((BuySellRow) getItem(position)).numSquare);
                float c = Float.parseFloat(((BuySellRow) getItem(position)).numStar);

                String result = "";
                if (a > b && b > c) {
                    result = getString(StringRes.Circle) + ">" + getString(StringRes.Square) + ">" + getString(StringRes.Star);
                } else if (b > a && a > c) {
                    result = getString(StringRes.Square) + ">" + getString(StringRes.Circle) + ">" + getString(StringRes.Star);
                } else if (a > c && c > b) {
                    result = getString(StringRes.Circle) + ">" + getString(StringRes.Star) + ">" + getString(StringRes.Square);
                } else if (c > a && a > b) {
                    result = getString(StringRes.Star) + ">" + getString(StringRes.Circle) + ">" + getString(StringRes.Square);
                } else if (b > c && c > a) {
                    result = getString(StringRes.Square) + ">" + getString(StringRes.Star) + ">" + getString(StringRes.Circle);
                } else if (c > b && b > a) {
                    result = getString(StringRes.Star) + ">" + getString(StringRes.Square) + ">" + getString(StringRes.Circle);
                }

                ViewUtil.setFitText(holder.dataDText, result, itemWidth,
                        ViewUtil.dp(activity, 14));
            }

            // Tells a waiting message 2 that at least one row has been drawn and the layout can
            // now be resized.
            isDataLoaded = true;
            return convertView;
        }
    }

    /**
     * Parsed list data from the last successful response; null until one arrives.
     */
    private BuySellAbilityData abilityData;

    /**
     * Stores the index, persists it and posts code 1 then code 3. The handler runs them in order,
     * so headers and highlight change before the list is redrawn in the new mode.
     */
    private void selectTab(int index) {
        tabIndex = index;
        PreferenceStore store = new PreferenceStore(activity);
        store.open();
        store.putInt(SettingKeys.tabIndex, index);
        uiHandler.sendEmptyMessage(1);
        uiHandler.sendEmptyMessage(3);
    }

    /**
     * Diagram data from the last successful response; message 2 checks its range, daily and total
     * item lists before showing the diagram.
     */
    private BuySellData buySellData;

    /**
     * Builds five property keys in priority order, "POW00_RTDiagram_Range",
     * "01ZZ_RTDiagram_Range", "_ZZ_RTDiagram_Range", "01_RTDiagram_Range" and "RTDiagram_Range".
     * It returns the first non-empty value split on commas, e.g. "a,b" gives two entries, or null
     * when all are empty or absent.
     */
    private String[] loadRangeKeys() {
        String[] rangeKeys = new String[5];

        StringBuilder keyA = new StringBuilder().append("POW").append("00");
        StringBuilder keyB = new StringBuilder().append("01").append("ZZ");
        StringBuilder keyC = new StringBuilder().append("_").append("ZZ");
        StringBuilder keyD = new StringBuilder().append("01");

        rangeKeys[0] = keyA.append("_").append("RTDiagram_Range").toString();
        rangeKeys[1] = keyB.append("_").append("RTDiagram_Range").toString();
        rangeKeys[2] = keyC.append("_").append("RTDiagram_Range").toString();
        rangeKeys[3] = keyD.append("_").append("RTDiagram_Range").toString();
        rangeKeys[4] = "RTDiagram_Range";

        for (String key : rangeKeys) {
            // The config properties are reloaded on each pass, and a missing key yields the
            // default "", so it is skipped like an empty value.
            String value = PropertyLoader.loadConfigProperties(getActivity()).getProperty(key, "");
            if (!value.equals("")) {
                return value.split(",");
            }
        }
        return null;
    }

    private TelegramCallback dataCallback = new TelegramCallback() {
        @Override
        public void onResponse(TelegramResponse response) {
            // Both the result and error codes must be zero; anything else shows the server's error
            // message and keeps the previous data.
            if (response.resultCode == 0 && response.errorCode == 0) {
                buySellData = new BuySellData(response.data);
                buySellData.rangeKeys = loadRangeKeys();
                // All three diagrams share one BuySellData and differ only in data type, which
                // matches their tab index.
                for (int i = 0; i < 3; i++) {
                    diagramViews[i].setData(buySellData);
                    diagramViews[i].setDataType(i);
                    diagramViews[i].setDataMode(true);
                    diagramViews[i].render();
                }

                // Cleared before the new list data is bound, so the layout message below waits
                // until the list redraws.
                isDataLoaded = false;
                abilityData = ParserTelegram.parseBuySellAbility(response.data);
                listAdapter.setData(abilityData);
                // Invalidated rather than changed, so the list treats its old rows as no longer
                // valid.
                listAdapter.notifyDataSetInvalidated();
                needsRefresh = true;

                // Lays out for the current switch state once the data and adapter are ready.
                Message message = Message.obtain();
                message.obj = isListIcon;
                message.what = 2;
                uiHandler.sendMessage(message);
            } else {
                ToastUtil.showToast(activity, response.errorMessage);
            }
        }

        @Override
        public void onTimeout() {
            ToastUtil.showToast(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
        }
    };

    @Override
    public void onItemSelected2(STKItem stockItem) {
        // A null code becomes an empty string so idCode is never null after a selection.
        String id = stockItem.code;
        if (id != null) {
            idCode = id;
        } else {
            idCode = "";
        }
    }

    private void requestData(String id) {
        // The id is sent through RequestBuilder and the answer comes back through dataCallback. A
        // negative return means the request was not sent and is turned into a user message by
        // getResourceText.
        int result = PublishTelegram.getInstance().send(
                RequestBuilder.instance()
                        .withCode(id),
                dataCallback);

        if (result < 0) {
            ToastUtil.showToast(activity, getResourceText(result));
        }
    }

    /**
     * Picks the header names for the tab and shows only that tab's diagram. The loop writes name i
     * into header child i, so titleLayout needs at least as many children as the property has
     * names.
     */
    private void updateTitles() {
        if (tabIndex == 0) {
            bottomTitleNames = textProperties.getProperty("BUY_SELL_ABILITY_BOTTOM_AVG_TITLE_NAMES").split(",");
            diagramViews[0].setVisibility(View.VISIBLE);
            diagramViews[1].setVisibility(View.GONE);
            diagramViews[2].setVisibility(View.GONE);
        } else if (tabIndex == 1) {
            bottomTitleNames = textProperties.getProperty("BUY_SELL_ABILITY_BOTTOM_TOTAL_TITLE_NAMES").split(",");
            diagramViews[1].setVisibility(View.VISIBLE);
            diagramViews[0].setVisibility(View.GONE);
            diagramViews[2].setVisibility(View.GONE);
        } else {
            bottomTitleNames = textProperties.getProperty("BUY_SELL_ABILITY_BOTTOM_NUM_TTITLE_NAMES").split(",");
            diagramViews[2].setVisibility(View.VISIBLE);
            diagramViews[1].setVisibility(View.GONE);
            diagramViews[0].setVisibility(View.GONE);
        }

        for (int i = 0, size = bottomTitleNames.length; i < size; i++) {
            TextView title = titleLayout.getChildAt(i).findViewById(IdRes.text);
            title.setText(bottomTitleNames[i]);
        }
    }

    /**
     * On every tab the date column shows the count label and the four value columns show "-".
     */
    private void updateBottomTexts() {
        if (tabIndex == 0) {
            ViewUtil.setFitText(dateView, textProperties.getProperty("BUY_SELL_ABILITY_BOTTOM_COUNT"), itemWidth,
                    ViewUtil.dp(activity, 14));
            ViewUtil.setFitText(dataAView, "-", itemWidth, ViewUtil.dp(activity, 14));
            ViewUtil.setFitText(dataBView, "-", itemWidth, ViewUtil.dp(activity, 14));
            ViewUtil.setFitText(dataCView, "-", itemWidth, ViewUtil.dp(activity, 14));
            ViewUtil.setFitText(dataDView, "-", itemWidth, ViewUtil.dp(activity, 14));
        } else if (tabIndex == 1) {
            ViewUtil.setFitText(dateView, textProperties.getProperty("BUY_SELL_ABILITY_BOTTOM_COUNT"), itemWidth,
                    ViewUtil.dp(activity, 14));
            ViewUtil.setFitText(dataAView, "-", itemWidth, ViewUtil.dp(activity, 14));
            ViewUtil.setFitText(dataBView, "-", itemWidth, ViewUtil.dp(activity, 14));
            ViewUtil.setFitText(dataCView, "-", itemWidth, ViewUtil.dp(activity, 14));
            ViewUtil.setFitText(dataDView, "-", itemWidth, ViewUtil.dp(activity, 14));
        } else {
            ViewUtil.setFitText(dateView, textProperties.getProperty("BUY_SELL_ABILITY_BOTTOM_COUNT"), itemWidth,
                    ViewUtil.dp(activity, 14));
            ViewUtil.setFitText(dataAView, "-", itemWidth, ViewUtil.dp(activity, 14));
            ViewUtil.setFitText(dataBView, "-", itemWidth, ViewUtil.dp(activity, 14));
            ViewUtil.setFitText(dataCView, "-", itemWidth, ViewUtil.dp(activity, 14));
            ViewUtil.setFitText(dataDView, "-", itemWidth, ViewUtil.dp(activity, 14));
        }
    }

    /**
     * Defaults to true, so the layout path is simple mode unless onActivityCreated sees the
     * "Medium" flag.
     */
    private boolean isSimpleMode = true;

    /**
     * Android calls this after onCreateView, so the header visibility chosen there used the value
     * of isSimpleMode from before this method.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only in a composite host with buildNumber 3: "Medium" reports request code 1 and
        // switches to non-simple mode, while "Simple" reports 111 with the configured Area as
        // result code. Both pass the FunctionCode.
        if (composite && GlobalConfig.buildNumber == 3) {
            if (config.getBoolean("Medium")) {
                Intent intent = new Intent();
                intent.putExtra("FunctionCode", config.getString("FunctionCode"));
                getParentFragment().onActivityResult(1, 0, intent);
                isSimpleMode = false;
            } else if (config.getBoolean("Simple")) {
                Intent intent = new Intent();
                intent.putExtra("FunctionCode", config.getString("FunctionCode"));
                getParentFragment().onActivityResult(111, config.getInt("Area"), intent);
                isSimpleMode = true;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both property sets load before the branch because the fresh-start path reads label
        // strings from textProperties.
        textProperties = PropertyLoader.loadTextProperties(activity);
        configProperties = PropertyLoader.loadConfigProperties(activity);

        // On a fresh start, labels come from text properties and the tab and spinner positions
        // from PreferenceStore. On a restore, every value comes from the bundle under the keys
        // onSaveInstanceState writes.
        if (savedInstanceState == null) {
            PreferenceStore store = new PreferenceStore(activity);
            store.open();

            titleNames = textProperties.getProperty("BUY_SELL_ABILITY_TOP_TAB_TITLE_NEMES").split(",");
            titleCodes = textProperties.getProperty("BUY_SELL_ABILITY_TOP_TAB_TITLE_CODES").split(",");
            spinnerNames = textProperties.getProperty("BUY_SELL_ABILITY_SPINNER_ITEM_NAMES").split(",");
            bottomTitleNames = textProperties.getProperty("BUY_SELL_ABILITY_BOTTOM_AVG_TITLE_NAMES").split(",");
            // Converted once and cast to whole pixels.
            topTabTextSize = (int) ViewUtil.dp(activity, 14);
            tabIndex = store.getInt(SettingKeys.tabIndex, 0);
            isListIcon = true;
            bottomTitleNum = bottomTitleNames.length;
            // Integer column width, e.g. a 1080 px screen and 5 titles give 216 px; a title
            // property with zero entries would divide by zero.
            itemWidth = (int) (ViewUtil.screenWidth(activity) / bottomTitleNum);
            itemHeight = (int) ViewUtil.dp(activity, 30);
            spinnerIndex = store.getInt(SettingKeys.spinnerIndex, 0);

            idCode = "";
        } else {
            // The "titlteNames" key is spelled the same way in onSaveInstanceState; both must
            // change together.
            titleNames = savedInstanceState.getStringArray("titlteNames");
            titleCodes = savedInstanceState.getStringArray("titleCodes");
            spinnerNames = savedInstanceState.getStringArray("spinnerNames");
            bottomTitleNames = savedInstanceState.getStringArray("bottomNames");
            topTabTextSize = savedInstanceState.getInt("topTabTextSize");
            tabIndex = savedInstanceState.getInt("tabIndex");
            isListIcon = savedInstanceState.getBoolean("isListIcon");
            bottomTitleNum = savedInstanceState.getInt("bottomTitleNum");
            itemWidth = savedInstanceState.getInt("itemWidth");
            itemHeight = savedInstanceState.getInt("itemHeight");
            spinnerIndex = savedInstanceState.getInt("spinnerIndex");

            idCode = savedInstanceState.getString("idCode");
        }
    }

    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // When buildNumber is 3, the double tap is reported through getParentFragment() with request code 100
            // plus the area in simple mode, or 101 otherwise.
            if (GlobalConfig.buildNumber == 3) {
                if (config.getBoolean("Simple")) {
                    getParentFragment().onActivityResult(100, config.getInt("Area"), null);
                } else {
                    getParentFragment().onActivityResult(101, 0, null);
                }
            } else {
                // Outside buildNumber 3, a double tap broadcasts a window change carrying the
                // configured "FRAME". Without that value nothing is sent, but the tap still counts
                // as consumed.
                String window = config.getString("FRAME");

                if (window == null) {
                    return true;
                }

                Bundle data = new Bundle();
                data.putString("FRAME", window);
                AppState.ObserverRegistry.notifyObservers(
                        EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE,
                        data,
                        null);
            }
            return true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before super.onCreateView so the base class sees it during its own setup.
        notifySlide = true;
        super.onCreateView(inflater, container, savedInstanceState);

        LinearLayout.LayoutParams params;

        rootView = inflater.inflate(LayoutRes.fragment_buy_sell_ability, container, false);
        rootView.setBackgroundColor(ColorUtil.getColor(ThemeColors.backgroundColor));

        rootView.findViewById(IdRes.tab_layout).getLayoutParams().height = (int) ViewUtil.dp(activity, 30);
        rootView.findViewById(IdRes.tab_layout).setBackgroundColor(ColorUtil.getColor(ThemeColors.backgroundColor));

        spinner = rootView.findViewById(IdRes.spinner);
        // Width is 14dp for each character of the first entry plus two spare, e.g. 4 characters at
        // 3 px per dp gives 42 * 6 = 252 px.
        spinner.getLayoutParams().width = (int) (ViewUtil.dp(activity, 14) * (spinnerNames[0].length() + 2));

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(spinner.getContext(), android.R.layout.simple_spinner_item, spinnerNames);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Each selection is written straight to PreferenceStore so the next fresh start
                // restores it.
                spinnerIndex = position;
                PreferenceStore store = new PreferenceStore(activity);
                store.open();
                store.putInt(SettingKeys.spinnerIndex, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
        // Restores the persisted or saved position.
        spinner.setSelection(spinnerIndex);

        tabButtonA = rootView.findViewById(IdRes.tab_a);
        // Replacing the layout id with the tab index lets the click handler compare view.getId()
        // with tabIndex directly.
        tabButtonA.setId(0);
        tabButtonA.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        // Tab text is fitted to a quarter of the screen width.
        ViewUtil.setFitTextColor(
                tabButtonA,
                titleNames[0],
                (int) (ViewUtil.screenWidth(activity) / 4F),
                topTabTextSize,
                ColorUtil.getColor(ThemeColors.normalTextColor));
        tabButtonA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the tab already selected does nothing, so it is not persisted or
                // redrawn again.
                if (tabIndex != view.getId()) {
                    selectTab(0);
                }
            }
        });

        tabButtonB = rootView.findViewById(IdRes.tab_b);
        tabButtonB.setId(1);
        tabButtonB.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        ViewUtil.setFitTextColor(
                tabButtonB,
                titleNames[1],
                (int) (ViewUtil.screenWidth(activity) / 4F),
                topTabTextSize,
                ColorUtil.getColor(ThemeColors.normalTextColor));
        tabButtonB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tabIndex != view.getId()) {
                    selectTab(1);
                }
            }
        });

        tabButtonC = rootView.findViewById(IdRes.tab_c);
        tabButtonC.setId(2);
        tabButtonC.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        ViewUtil.setFitTextColor(
                tabButtonC,
                titleNames[2],
                (int) (ViewUtil.screenWidth(activity) / 4F),
                topTabTextSize,
                ColorUtil.getColor(ThemeColors.normalTextColor));
        tabButtonC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tabIndex != view.getId()) {
                    selectTab(2);
                }
            }
        });

        switchIcon = rootView.findViewById(IdRes.icon_diagram_list_switch);
        switchIcon.getLayoutParams().width = (int) ViewUtil.dp(activity, 30);
        switchIcon.getLayoutParams().height = (int) ViewUtil.dp(activity, 30);
        switchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is flipped first; both the icon update and the layout message then read
                // the new value.
                isListIcon = !isListIcon;
                // The click already runs on the UI thread, so runOnUiThread changes the icon at
                // once.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isListIcon) {
                            switchIcon.setImageResource(DrawableRes.icon_list);
                        } else {
                            switchIcon.setImageResource(DrawableRes.icon_diagram);
                        }
                    }
                });

                Message message = Message.obtain();
                message.obj = isListIcon;
                message.what = 2;
                uiHandler.sendMessage(message);
            }
        });

        diagramLayout = rootView.findViewById(IdRes.diagram);
        diagramLayout.setBackgroundColor(ColorUtil.getColor(ThemeColors.dataBackground));
        // Kept invisible but still measured until message 2 chooses the real layout.
        diagramLayout.setVisibility(View.INVISIBLE);

        // Each diagram takes weight 1 with full width; updateTitles hides two of them, so the
        // visible one fills the container.
        diagramViews = new DiagramView[3];
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;

        for (int i = 0; i < 3; i++) {
            // Orientation requests from the diagrams are ignored.
            diagramViews[i] = new DiagramView(getActivity(), new DiagramListener() {
                @Override
                public void setRequestedOrientation(int requestedOrientation) {

                }
            });
            diagramViews[i].setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Without a detector, as when composite is false, the touch is not consumed.
                    return gestureDetector != null && gestureDetector.onTouchEvent(motionEvent);
                }
            });
            diagramLayout.addView(diagramViews[i], params);
        }

        titleLayout = rootView.findViewById(IdRes.title_layout);
        titleLayout.setBackgroundColor(ColorUtil.getColor(ThemeColors.backgroundColor));
        // Hidden while cells are added; the branch below sets its final visibility.
        titleLayout.setVisibility(View.INVISIBLE);

        int padding = (int) ViewUtil.dp(activity, 5);
        View view;
        TextView textView;
        // Every header cell is itemWidth wide, centred, with 5dp above and below.
        params = new LinearLayout.LayoutParams(
                itemWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.setMargins(0, padding, 0, padding);

        // Recounted from the current names, which may come from a restored bundle.
        bottomTitleNum = bottomTitleNames.length;
        for (int i = 0; i < bottomTitleNum; i++) {
            // Column 1 gets the circle marker, 2 the square and 3 the star, and all other columns
            // hide the marker. The marker colours match the value columns in the summary row and
            // list rows.
            if (i == 1) {
                view = inflater.inflate(LayoutRes.item_legal_person_title_layout, container, false);
                view.getLayoutParams().width = itemWidth;

                textView = view.findViewById(IdRes.icon);
                textView.setTextColor(ColorUtil.getColor(ThemeColors.circleColor));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dp(activity, 14));
                textView.setGravity(Gravity.CENTER);
                textView.setText(getString(StringRes.Circle));

                textView = view.findViewById(IdRes.text);
                textView.setGravity(Gravity.CENTER);
                ViewUtil.setFitTextColor(
                        textView,
                        bottomTitleNames[i],
                        itemWidth,
                        ViewUtil.dp(activity, 14),
                        ColorUtil.getColor(ThemeColors.normalTextColor));

                titleLayout.addView(view, params);
            } else if (i == 2) {
                view = inflater.inflate(LayoutRes.item_legal_person_title_layout, container, false);
                view.getLayoutParams().width = itemWidth;
                // Columns 2 and 3 gain 5dp of right padding.
                view.setPadding(0, 0, padding, 0);

                textView = view.findViewById(IdRes.icon);
                textView.setTextColor(ColorUtil.getColor(ThemeColors.squareColor));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dp(activity, 14));
                textView.setGravity(Gravity.CENTER);
                textView.setText(getString(StringRes.Square));

                textView = view.findViewById(IdRes.text);
                textView.setGravity(Gravity.CENTER);

                // The text width leaves room for the 14dp marker and 5dp padding, e.g. 216 - 42 -
                // 15 = 159 px at 3 px per dp.
                ViewUtil.setFitTextColor(
                        textView,
                        bottomTitleNames[i],
                        (int) (itemWidth - ViewUtil.dp(activity, 14) - ViewUtil.dp(activity, 5)),
                        ViewUtil.dp(activity, 14),
                        ColorUtil.getColor(ThemeColors.normalTextColor));

                titleLayout.addView(view, params);
            } else if (i == 3) {
                view = inflater.inflate(LayoutRes.item_legal_person_title_layout, container, false);
                view.getLayoutParams().width = itemWidth;
                view.setPadding(0, 0, padding, 0);

                textView = view.findViewById(IdRes.icon);
                textView.setTextColor(ColorUtil.getColor(ThemeColors.starColor));
                // The star marker is drawn at 10dp, smaller than the 14dp circle and square.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dp(activity, 10));
                textView.setGravity(Gravity.CENTER);
                textView.setText(getString(StringRes.Star));

                textView = view.findViewById(IdRes.text);
                textView.setGravity(Gravity.CENTER);
                ViewUtil.setFitTextColor(
                        textView,
                        bottomTitleNames[i],
                        (int) (itemWidth - ViewUtil.dp(activity, 14) - ViewUtil.dp(activity, 5)),
                        ViewUtil.dp(activity, 14),
                        ColorUtil.getColor(ThemeColors.normalTextColor));

                titleLayout.addView(view, params);
            } else {
                view = inflater.inflate(LayoutRes.item_legal_person_title_layout, container, false);
                view.getLayoutParams().width = itemWidth;

                textView = view.findViewById(IdRes.icon);
                textView.setVisibility(View.GONE);

                textView = view.findViewById(IdRes.text);
                textView.setGravity(Gravity.CENTER);
                ViewUtil.setFitTextColor(
                        textView,
                        bottomTitleNames[i],
                        itemWidth,
                        ViewUtil.dp(activity, 14),
                        ColorUtil.getColor(ThemeColors.normalTextColor));

                titleLayout.addView(view, params);
            }
        }

        // Simple mode hides the header row; message 2 then sets the other parts of the layout.
        if (isSimpleMode) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
        }

        titleDataLayout = rootView.findViewById(IdRes.title_layout_data);
        // Summary row and its cells share itemHeight with list rows, so columns line up.
        titleDataLayout.getLayoutParams().height = itemHeight;
        titleDataLayout.setBackgroundColor(ColorUtil.getColor(ThemeColors.dataBackground));

        dateView = rootView.findViewById(IdRes.date);
        dateView.setTextColor(ColorUtil.getColor(ThemeColors.dateColor));
        dateView.getLayoutParams().height = itemHeight;
        dateView.getLayoutParams().width = itemWidth;
        dateView.setGravity(Gravity.CENTER);

        dataAView = rootView.findViewById(IdRes.data_a);
        dataAView.setTextColor(ColorUtil.getColor(ThemeColors.circleColor));
        dataAView.getLayoutParams().height = itemHeight;
        dataAView.getLayoutParams().width = itemWidth;
        dataAView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        dataBView = rootView.findViewById(IdRes.data_b);
        dataBView.setTextColor(ColorUtil.getColor(ThemeColors.squareColor));
        dataBView.getLayoutParams().height = itemHeight;
        dataBView.getLayoutParams().width = itemWidth;
        dataBView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        dataCView = rootView.findViewById(IdRes.data_c);
        dataCView.setTextColor(ColorUtil.getColor(ThemeColors.starColor));
        dataCView.getLayoutParams().height = itemHeight;
        dataCView.getLayoutParams().width = itemWidth;
        dataCView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        dataDView = rootView.findViewById(IdRes.data_d);
        dataDView.setTextColor(ColorUtil.getColor(ThemeColors.selectedTextColor));
        dataDView.getLayoutParams().height = itemHeight;
        dataDView.getLayoutParams().width = itemWidth;
        dataDView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        // Fills the summary row after its views are sized.
        updateBottomTexts();

        // Fixed divider colour, independent of the theme.
        rootView.findViewById(IdRes.divide_line).setBackgroundColor(0xFF171D20);

        listView = rootView.findViewById(IdRes.listview_down);
        // Invisible until message 2 chooses a layout.
        listView.setVisibility(View.INVISIBLE);

        listAdapter = new BuySellAdapter();
        // Null data makes getCount return zero, so the list starts empty.
        listAdapter.setData(null);
        // Sizes are given before setAdapter, since they are read when rows are first inflated.
        listAdapter.setSize(itemWidth, itemHeight);
        listView.setAdapter(listAdapter);

        // Runs once after the first layout pass and removes itself, using the method name
        // available on the running API level.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= 16) {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // Example: root 1800 px, 30dp = 90 px and header 60 px give full 1650, half 825
                // and list 1650 - 825 - 90 = 735.
                titleHeight = titleLayout.getHeight();
                fullDiagramHeight = (int) (rootView.getHeight() - ViewUtil.dp(activity, 30) - titleHeight);
                halfDiagramHeight = (int) (fullDiagramHeight / 2);
                listHeight = fullDiagramHeight - halfDiagramHeight - itemHeight;

                // Applies the measured sizes to the current layout state.
                Message message = Message.obtain();
                message.obj = isListIcon;
                message.what = 2;
                uiHandler.sendMessage(message);
            }
        });

        // Applies the restored tab by posting codes 1 and 3, so headers, highlight and list mode
        // match it.
        selectTab(tabIndex);

        // In a composite host, double taps on the root, list and diagrams are reported through
        // DoubleTapListener.
        if (composite) {
            gestureDetector = new GestureDetector(activity, new DoubleTapListener());

            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });

            listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }

        return rootView;
    }

    @Override
    public void onDataLoaded() {
        // Requests data for the code "2", not idCode; the answer arrives in dataCallback.
        if (needsRefresh) {
            requestData("2");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the host before clearing the handler queue.
        host.detach();
        // Drops pending messages, including a delayed code 2 retry, so none touches views after
        // they are destroyed.
        uiHandler.removeCallbacksAndMessages(null);

        if (composite) {
            // In composite mode the window change and touch observers are unregistered here.
            AppState.ObserverRegistry.unregister(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppState.ObserverRegistry.unregister(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }
    }

    /**
     * Each key here must match the one onCreate reads on restore.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray("titlteNames", titleNames);
        outState.putStringArray("titleCodes", titleCodes);
        outState.putStringArray("spinnerNames", spinnerNames);
        outState.putStringArray("bottomNames", bottomTitleNames);
        outState.putInt("topTabTextSize", topTabTextSize);
        outState.putInt("tabIndex", tabIndex);
        outState.putBoolean("isListIcon", isListIcon);
        outState.putInt("bottomTitleNum", bottomTitleNum);
        outState.putInt("itemWidth", itemWidth);
        outState.putInt("itemHeight", itemHeight);
        outState.putInt("spinnerIndex", spinnerIndex);

        outState.putString("idCode", idCode);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onWindowNotify(EnumSet.ObserverType type, Bundle before, Bundle after) {
        // Only window touches are acted on: the after bundle is forwarded as code 4 so the handler
        // can read its "TOUCH " value on its own thread.
        if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
            before.getInt("AFTER_STATUS");
        } else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
            Message msg = new Message();
            msg.what = 4;
            msg.setData(after);
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Quote events do not change this view; data only arrives through dataCallback.
     */
    @Override
    protected void onQuoteUpdate(TelegramEvent event) {
    }
}
