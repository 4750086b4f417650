/*
 * Runs a remote-control editor for one stock watchlist group. Three side-by-side lists show each
 * entry's 1-based position, its name and a delete icon, ten entries per page, under sort, add and
 * delete title buttons and beside page-up and page-down buttons. The parallel names and codes
 * arrays are loaded for the group id in onCreate, survive recreation through the saved bundle, and
 * feed all three adapters, which must share one page number to stay row-aligned. Direction keys
 * arrive through a callback registered with KeyEventHub and move focus by toggling which control
 * is focusable; sort and delete modes hand focus to a list instead. View work goes through a
 * handler whose message 0 builds the views after first layout, and every other message and key
 * path relies on that having run.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.function.object.ActionCallback;
import com.drateto.function.object.AppState;
import com.drateto.function.object.DataReadyListener;
import com.drateto.function.util.CustomListDb;
import com.drateto.function.util.FunctionUtil;
import com.drateto.function.util.GroupUtil;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

import java.util.ArrayList;

public class TvFinanceListEdit extends BaseFragment
{
    /**
     * Inflated layout; setupViews looks up every child control from it, and the first-layout
     * listener that triggers setupViews is attached through it.
     */
    private View rootView;
    private LinearLayout pageLayout;
    /**
     * Left shows positions, center names, right delete icons; row i of each refers to the same
     * entry because their adapters share one names array and one page number.
     */
    private ListView centerListView, rightListView, leftListView;
    /**
     * Title tags and labels parsed from comma-separated text properties; setupViews reads indexes
     * 0, 1 and 2, so each array needs at least three entries.
     */
    private String[] titleCodes, titleNames;
    /**
     * Parallel arrays where names[i] is the label for codes[i]; moves, additions and server
     * reloads replace or rewrite them, and both must keep the same length and order.
     */
    private String[] names, codes;
    private NameAdapter centerAdapter;
    private PageNumAdapter leftAdapter;
    private DeleteAdapter rightAdapter;
    /**
     * realItemWidth starts at 30 and is replaced by the sort button's measured width in
     * setupViews; that value, not itemWidth, sizes every title label and list row. layoutWidth and
     * layoutHeight are the page-button column's measured size, read by message 4.
     */
    private int realItemWidth = 30, itemWidth, itemHeight, layoutWidth, layoutHeight;
    /**
     * isSortClicked and isDeleteClicked mark that focus is inside the position list or the delete
     * list, and the key handlers skip button navigation while either is set. isModified is set
     * when a move changes the order and is kept across recreation.
     */
    private boolean isModified = false, isSortClicked = false, isDeleteClicked = false;
    private String gid;
    private TextView pageCountTop, pageCountBottom, pageUpBtn, pageDownBtn, sortBtn, addBtn, deleteBtn;
    /**
     * 1-based page on screen and page count at ten entries per page; setupViews keeps totalPages
     * at least 1 even for an empty group.
     */
    private int currentPage = 1, totalPages = 1;
    /**
     * True until the first right key after focus enters this editor; that key lands on the sort
     * button instead of stepping along the row. Left from sort, focus loss and back re-arm it.
     */
    private boolean firstFocus = true;
    /**
     * Dispatches on msg.what. Messages run in the order they are queued, so a 0 sent before a 3
     * builds the views before focus is requested; messages 1 to 4 use controls and adapters that
     * only setupViews creates.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what) {
                // Message 0 builds all views once the root has its first layout.
                case 0:
                    setupViews();
                    return true;

                // Message 1 redraws all three lists after paging, a move or an addition and
                // rewrites both page counters; the top counter gets plain text here while the
                // bottom one goes through the auto-size helper.
                case 1:
                    leftAdapter.notifyDataSetChanged();
                    centerAdapter.notifyDataSetChanged();
                    rightAdapter.notifyDataSetChanged();
                    pageCountTop.setText(currentPage + "");
                    ViewUtil.setAutoSizeText(pageCountBottom, totalPages + "", (int)ViewUtil.dpToPx(activity, 30),
                            ViewUtil.dpToPx(activity, 10), Color.WHITE);
                    return true;

                // Message 2 is sent only after a server-confirmed deletion; both counters go
                // through the auto-size helper again because the page and page count may both have
                // changed, and the group is refreshed before the lists redraw.
                case 2:
                    ViewUtil.setAutoSizeText(pageCountTop, currentPage + "", (int)ViewUtil.dpToPx(activity, 30),
                            ViewUtil.dpToPx(activity, 10), Color.WHITE);
                    ViewUtil.setAutoSizeText(pageCountBottom, totalPages + "", (int)ViewUtil.dpToPx(activity, 30),
                            ViewUtil.dpToPx(activity, 10), Color.WHITE);
                    // Refreshes the stored group for this id before the adapters are told their
                    // data changed.
                    CustomListDb.refreshGroup(activity, gid);
                    leftAdapter.notifyDataSetChanged();
                    centerAdapter.notifyDataSetChanged();
                    rightAdapter.notifyDataSetChanged();
                    pageCountTop.setText(currentPage + "");
                    return true;

                case 3:
                    // Message 3 gives the sort button focus once the views exist.
                    sortBtn.requestFocus();
                    return true;

                // Message 4 sizes both page buttons from the page column's measured width: each is
                // two thirds as wide and twice as tall, with text half the width in pixels. A 60
                // px column gives 40 by 120 px buttons with 30 px text, and each label is three
                // characters stacked one per line.
                case 4:
                    ViewGroup.LayoutParams params1 = pageUpBtn.getLayoutParams();
                    params1.width = layoutWidth * 2 / 3;
                    params1.height = layoutWidth * 2;
                    pageUpBtn.setLayoutParams(params1);
                    pageUpBtn.setText("上\n一\n頁");
                    pageUpBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutWidth / 2);

                    ViewGroup.LayoutParams params2 = pageDownBtn.getLayoutParams();
                    params2.width = layoutWidth * 2 / 3;
                    params2.height = layoutWidth * 2;
                    pageDownBtn.setLayoutParams(params2);
                    pageDownBtn.setText("下\n一\n頁");
                    pageDownBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutWidth / 2);
                    return true;

                // Unknown codes return false so the Handler's own handleMessage still gets them.
                default:
                    return false;
            }
        }
    });

    /**
     * A fresh start computes row sizes and loads the group; a recreation restores every value from
     * the bundle under the keys onSaveInstanceState writes, so a key renamed in one place must be
     * renamed in the other.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // The title strip takes a tenth of the screen height and the rest is split into eleven
            // rows; on a 1080 px screen the strip is 108 px and each row is (1080 - 108) / 11,
            // truncated to 88 px.
            itemHeight = (int)(ViewUtil.getScreenHeight(activity) / 10.0F);
            itemHeight = (int)((ViewUtil.getScreenHeight(activity) - itemHeight) / 11.0F);
            // Starting column width is the screen width less 30 dp split three ways; setupViews
            // recomputes it from the root's real width.
            itemWidth = (int)((ViewUtil.getScreenWidth(activity) - ViewUtil.dpToPx(activity, 30)) / 3.0F);

            // Both lists fall back to three built-in entries when the property is absent; the
            // codes become the title buttons' tags and the names their labels.
            String codesString = textProperties.getProperty("TV_FINANCE_LIST_EDIT_TITTLE_CODES", "sort,add,delete");
            titleCodes = codesString.split(",");

            String namesString = textProperties.getProperty("TV_FINANCE_LIST_EDIT_TITTLE_NAMES", "排序,新增,刪除");
            titleNames = namesString.split(",");

            // The group id is stored per account and server address, so each login keeps its own
            // group; names and codes are then read for that id from two separate stores.
            gid = PreferenceStore.getString(activity, "GID_" + GlobalConfig.account + "_" + GlobalConfig.serverAddress);
            names = CustomListDb.getStockNames(activity, gid);
            codes = GroupUtil.getStockCodes(activity, gid);

            // Modes and page are reset; totalPages is left for setupViews, which derives it from
            // the names count.
            isModified = false;
            isSortClicked = false;
            isDeleteClicked = false;
            currentPage = 1;
        } else {
            // totalPages is restored too, but setupViews recalculates it from names.
            itemHeight = savedInstanceState.getInt("itemHeight");
            itemWidth = savedInstanceState.getInt("itemWidth");
            realItemWidth = savedInstanceState.getInt("realItemWidth");
            titleCodes = savedInstanceState.getStringArray("titleCodes");
            titleNames = savedInstanceState.getStringArray("titleNames");
            gid = savedInstanceState.getString("gid");
            names = savedInstanceState.getStringArray("nameArray");
            codes = savedInstanceState.getStringArray("codeArray");
            isModified = savedInstanceState.getBoolean("mIsMofity");
            isSortClicked = savedInstanceState.getBoolean("isSortClick");
            isDeleteClicked = savedInstanceState.getBoolean("isDeleteClick");
            currentPage = savedInstanceState.getInt("nowPage");
            totalPages = savedInstanceState.getInt("totalPage");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Raises the shared flag that onDestroyView lowers, so it reflects whether this editor's
        // view exists.
        AppState.isListEditShown = true;
        rootView = inflater.inflate(R.layout.tvfinancelistedit_mainlayout, container, false);
        View titleLayout = rootView.findViewById(R.id.title_layout);
        // The params are changed in place before the inflated view is attached, so the title strip
        // is laid out at the row height from onCreate.
        ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
        params.height = itemHeight;
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        // The key callback is unregistered and queued handler messages are dropped, so a pending
        // message 0 or 1 cannot touch the views of a destroyed layout.
        super.onDestroyView();
        AppState.isListEditShown = false;
        KeyEventHub.setRightCallback(null);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Saves the full editing state, including the current order of names and codes, so a
        // recreated editor shows the same list and page.
        super.onSaveInstanceState(outState);
        outState.putInt("itemHeight", itemHeight);
        outState.putInt("itemWidth", itemWidth);
        outState.putInt("realItemWidth", realItemWidth);
        outState.putStringArray("titleCodes", titleCodes);
        outState.putStringArray("titleNames", titleNames);
        outState.putString("gid", gid);
        outState.putStringArray("nameArray", names);
        outState.putStringArray("codeArray", codes);
        outState.putBoolean("mIsMofity", isModified);
        outState.putBoolean("isSortClick", isSortClicked);
        outState.putBoolean("isDeleteClick", isDeleteClicked);
        outState.putInt("nowPage", currentPage);
        outState.putInt("totalPage", totalPages);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Wires the deferred view setup, the remote-key callback and the keyboard-result listener;
        // the controls they use exist only after message 0 has run setupViews.
        super.onViewCreated(view, savedInstanceState);

        // Waits for the root's first layout so widths are known when setupViews measures the root
        // and the sort button, then removes itself so later layouts do not rebuild the views.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout()
            {
                // Message 0 is queued before 3, so the sort button exists by the time focus is
                // requested.
                Message msg1 = new Message();
                msg1.what = 0;
                handler.sendMessage(msg1);

                Message msg2 = new Message();
                msg2.what = 3;
                handler.sendMessage(msg2);

                // Below API 16 only the older, deprecated removal method exists; both remove this
                // same listener.
                if (Build.VERSION.SDK_INT < 16) {
                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        // Remote-key callback. Directions reach handleKey as 104 for right, 105 for left, 106 for
        // up and 107 for down.
        KeyEventHub.setRightCallback(new ActionCallback() {

            @Override
            public void onDownKey()
            {
                // Down is not handled here while a list mode is active.
                if (!isSortClicked && !isDeleteClicked) {
                    handleKey(107);
                }
            }

            @Override
            public void onRightKey()
            {
                // Every right key sets the shared hasEnteredContent flag.
                AppState.hasEnteredContent = true;

                // The first right key after entry makes the sort button focusable and focuses it,
                // flagging focus as on the first item; later right keys step along the buttons
                // through code 104, but not while a list mode is active.
                if (firstFocus) {
                    firstFocus = false;
                    AppState.isFocusOnFirstItem = true;
                    sortBtn.setFocusable(true);
                    sortBtn.requestFocus();
                } else {
                    AppState.isFocusOnFirstItem = false;
                    if (!isSortClicked && !isDeleteClicked) {
                        isSortClicked = false;
                        isDeleteClicked = false;
                        handleKey(104);
                    }
                }
            }

            @Override
            public void onLeftKey()
            {
                // Left from add reaches sort, the first button, so the flag is set before
                // handleKey moves focus; from any other control it is cleared.
                if (addBtn.isFocused()) {
                    AppState.isFocusOnFirstItem = true;
                } else {
                    AppState.isFocusOnFirstItem = false;
                }

                handleKey(105);
            }

            @Override
            public void onUpKey()
            {
                // Up from row 0 of the current page leaves the active list mode and returns focus
                // to the button that started it; from lower rows nothing is done here. Outside
                // both modes, up goes to handleKey as 106.
                if (isSortClicked) {
                    if (leftAdapter.getSelectedIndex() == 0) {
                        isSortClicked = false;
                        isDeleteClicked = false;
                        leftListView.setFocusable(false);
                        sortBtn.setFocusable(true);
                        sortBtn.requestFocus();
                    }
                } else if (isDeleteClicked) {
                    if (rightAdapter.getSelectedIndex() == 0) {
                        isDeleteClicked = false;
                        rightListView.setFocusable(false);
                        deleteBtn.setFocusable(true);
                        deleteBtn.requestFocus();
                    }
                } else {
                    handleKey(106);
                }
            }

            @Override
            public void onFocusLost()
            {
                // Every control is made unfocusable while another pane has focus, and firstFocus
                // is re-armed so the next right key starts at sort again.
                sortBtn.setFocusable(false);
                addBtn.setFocusable(false);
                deleteBtn.setFocusable(false);
                pageDownBtn.setFocusable(false);
                pageUpBtn.setFocusable(false);
                leftListView.setFocusable(false);
                centerListView.setFocusable(false);
                rightListView.setFocusable(false);

                firstFocus = true;
            }

            @Override
            public void onBackKey()
            {
                // Back leaves either list mode and re-arms firstFocus; focus itself is not moved
                // here.
                Log.d("TVFinanceListEdit", "onBackKey=" + firstFocus);

                isSortClicked = false;
                isDeleteClicked = false;

                firstFocus = true;
            }

        });

        // Results from the stock keyboard: either a typed position for a pending move or a newly
        // chosen stock to append.
        StockKeyboardFragment.setGroupListener(new DataReadyListener() {

            @Override
            public void onPositionEntered(String str)
            {
                // The text is a 1-based position, so subtracting 1 gives the target index, and
                // moveItem clamps it to the last entry; Integer.parseInt throws
                // NumberFormatException on non-numeric text. The source is the absolute index
                // stored when a position row was clicked.
                int newIndex = Integer.parseInt(str);
                moveItem(codes, names, leftAdapter.getClickedIndex(), newIndex - 1);
                // After the move, sort mode ends and focus goes back to the sort button.
                isSortClicked = false;
                leftListView.setFocusable(false);
                sortBtn.setFocusable(true);
                sortBtn.requestFocus();
            }

            @Override
            public void onStockAdded(String code, String name)
            {
                // Rebuilds both arrays one entry longer with the new stock at the end; a null
                // names array counts as empty, so the first stock of an empty group starts fresh
                // arrays.
                ArrayList<String> nArrayList = new ArrayList<String>();
                ArrayList<String> cArrayList = new ArrayList<String>();
                int length = names == null ? 0 : names.length;

                for (int i = 0; i < length; i++) {
                    nArrayList.add(names[i]);
                    cArrayList.add(codes[i]);
                }

                nArrayList.add(name);
                cArrayList.add(code);

                int newLength = nArrayList.size();
                names = new String[newLength];
                codes = new String[newLength];

                for (int i = 0; i < newLength; i++) {
                    names[i] = nArrayList.get(i);
                    codes[i] = cArrayList.get(i);
                }

                // totalPages only grows here: with 10 entries on 1 page, an 11th gives ceil(11 /
                // 10.0) = 2. The current page is left alone, so the new entry appears once the
                // user pages to it.
                if ((int)(Math.ceil(names.length / 10.0)) > totalPages) {
                    totalPages = (int)(Math.ceil(names.length / 10.0));
                }

                leftAdapter.setTotalPages(totalPages);
                centerAdapter.setTotalPages(totalPages);
                rightAdapter.setTotalPages(totalPages);

                // All three adapters get the new arrays, then message 1 redraws them and updates
                // the counters.
                CustomListDb.refreshGroup(activity, gid);
                leftAdapter.setNames(names);
                centerAdapter.setNames(names);
                rightAdapter.setNames(names);

                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);

                // Focus returns to the add button.
                addBtn.setFocusable(true);
                addBtn.requestFocus();
            }

        });
    }

    /**
     * Row holders keep each row's child views in its tag, so they are looked up only when a row is
     * first inflated.
     */
    private class NameHolder {
        TextView nameText;
    }

    private class NumHolder {
        TextView numText;
    }

    /**
     * The delete row keeps its icon and container; neither changes after inflation.
     */
    private class DeleteHolder {
        ImageView deleteIcon;
        RelativeLayout layout;
    }

    /**
     * Name column. It uses the same paging rule and page offset as the other two adapters so rows
     * line up; its setSelectedIndex does nothing but lets the page buttons treat all three
     * adapters alike.
     */
    private class NameAdapter extends BaseAdapter {

        private int itemWidth, itemHeight;
        private String[] nameArray;
        private int nowPage, totalPages;
        private int textSize;

        /**
         * Keeps the caller's array reference; after names is replaced with a new array, it has to
         * be passed in again.
         */
        public void setNames(String[] nameArray)
        {
            this.nameArray = nameArray;
        }

        /* the name column does not track a selection */
        public void setSelectedIndex(int selectedIndex)
        {

        }

        /**
         * Sizes are applied only when a row is inflated, so they must be set before the list first
         * draws.
         */
        public void setItemSize(int itemWidth, int itemHeight)
        {
            this.itemWidth = itemWidth;
            this.itemHeight = itemHeight;
        }

        public void setNowPage(int nowPage)
        {
            this.nowPage = nowPage;
        }

        public void setTextSize(int textSize)
        {
            this.textSize = textSize;
        }

        public void setTotalPages(int totalPages)
        {
            this.totalPages = totalPages;
        }

        /**
         * Rows on the current page: all entries when there are ten or fewer, ten on any page
         * before the last, and the remainder on the last. With 23 names over 3 pages, pages 1 and
         * 2 show 10 and page 3 shows 23 - 20 = 3.
         */
        @Override
        public int getCount()
        {
            if (nameArray == null) {
                return 0;
            } else {
                if (nameArray.length > 10) {
                    if (nowPage == totalPages) {
                        return nameArray.length - (nowPage - 1) * 10;
                    } else {
                        return 10;
                    }
                } else {
                    return nameArray.length;
                }
            }
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Maps a row to its absolute index; row 4 on page 2 is names[14].
         */
        @Override
        public Object getItem(int position)
        {
            return nameArray[position + (nowPage - 1) * 10];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            NameHolder holder = null;
            View v = null;
            // The position is shifted to the absolute index before use, so lookups index the whole
            // array, not the page.
            position += (nowPage - 1) * 10;
            // Rows are inflated and sized only once; a recycled row brings its holder in the tag.
            if (convertView == null) {
                holder = new NameHolder();
                v = activity.getLayoutInflater().inflate(R.layout.item_name_tv_finance_list_edit, parent, false);
                v.getLayoutParams().height = itemHeight;
                v.getLayoutParams().width = itemWidth;

                holder.nameText = (TextView)v.findViewById(R.id.name);
                holder.nameText.setBackgroundResource(android.R.drawable.list_selector_background);
                holder.nameText.getLayoutParams().width = itemWidth;
                holder.nameText.getLayoutParams().height = itemHeight;
                holder.nameText.setGravity(Gravity.CENTER);
                v.setTag(holder);
            } else {
                holder = (NameHolder)convertView.getTag();
                v = convertView;
            }

            // The text is cleared, then the auto-size helper sets the name with the row width, a
            // dp-based size and white.
            holder.nameText.setText("");
            ViewUtil.setAutoSizeText(holder.nameText, nameArray[position], itemWidth,
                    ViewUtil.dpToPx(activity, textSize), Color.WHITE);

            return v;
        }

    }

    /**
     * Position column. selectedIndex is the highlighted row within the page, fed by the list's
     * selection listener; clickedIndex is the absolute index of the row last clicked, which
     * onPositionEntered uses as the source of a move.
     */
    private class PageNumAdapter extends BaseAdapter {

        private int itemWidth, itemHeight;
        private String[] nameArray;
        private int nowPage, totalPages;
        private int textSize;
        private int clickedIndex = 0, selectedIndex = 0;

        public int getSelectedIndex()
        {
            return selectedIndex;
        }

        public int getNowPage()
        {
            return nowPage;
        }

        public int getClickedIndex()
        {
            return clickedIndex;
        }

        public void setNames(String[] nameArray)
        {
            this.nameArray = nameArray;
        }

        public void setSelectedIndex(int selectedIndex)
        {
            this.selectedIndex = selectedIndex;
        }

        public void setItemSize(int itemWidth, int itemHeight)
        {
            this.itemWidth = itemWidth;
            this.itemHeight = itemHeight;
        }

        public void setNowPage(int nowPage)
        {
            this.nowPage = nowPage;
        }

        public void setClickedIndex(int clickedIndex)
        {
            this.clickedIndex = clickedIndex;

        }

        public void setTextSize(int textSize)
        {
            this.textSize = textSize;
        }

        public void setTotalPages(int totalPages)
        {
            this.totalPages = totalPages;
        }

        /**
         * Same paging rule as the name column, so both lists have equal row counts on every page.
         */
        @Override
        public int getCount()
        {
            if (nameArray == null) {
                return 0;
            } else {
                if (nameArray.length > 10) {
                    if (nowPage == totalPages) {
                        return nameArray.length - (nowPage - 1) * 10;
                    } else {
                        return 10;
                    }
                } else {
                    return nameArray.length;
                }
            }
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public Object getItem(int position)
        {
            return nameArray[position + (nowPage - 1) * 10];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            NumHolder holder = null;
            View v = null;

            // The number shown comes from the absolute index, so numbering continues across pages.
            position += (nowPage - 1) * 10;
            if (convertView == null) {
                holder = new NumHolder();
                v = activity.getLayoutInflater().inflate(R.layout.item_num_tv_finance_list_edit, parent, false);

                v.getLayoutParams().width = itemWidth;
                v.getLayoutParams().height = itemHeight;

                holder.numText = (TextView)v.findViewById(R.id.num);
                holder.numText.setBackgroundResource(android.R.drawable.list_selector_background);
                holder.numText.getLayoutParams().width = itemWidth;
                holder.numText.getLayoutParams().height = itemHeight;
                holder.numText.setGravity(Gravity.CENTER);
                v.setTag(holder);
            } else {
                holder = (NumHolder)convertView.getTag();
                v = convertView;
            }

            holder.numText.setText("");
            // Numbers below ten get a leading zero: absolute index 0 shows 01, index 8 shows 09,
            // index 9 shows 10, and row 2 on page 2, index 12, shows 13.
            if (position < 9) {
                ViewUtil.setAutoSizeText(holder.numText, "0" + (position + 1), itemWidth,
                        ViewUtil.dpToPx(activity, textSize), Color.WHITE);
            } else {
                ViewUtil.setAutoSizeText(holder.numText, (position + 1) + "", itemWidth,
                        ViewUtil.dpToPx(activity, textSize), Color.WHITE);
            }

            return v;
        }

    }

    /**
     * Delete column. Rows are counted with the same paging rule as the other columns;
     * selectedIndex is the row within the page and clickedIndex the absolute index picked for
     * deletion.
     */
    private class DeleteAdapter extends BaseAdapter {

        private int itemWidth, itemHeight;
        private String[] nameArray;
        private int nowPage, totalPages;
        private int textSize;
        private int clickedIndex = 0, selectedIndex = 0;

        public int getSelectedIndex()
        {
            return selectedIndex;
        }

        public int getNowPage()
        {
            return nowPage;
        }

        public int getClickedIndex()
        {
            return clickedIndex;
        }

        public void setNames(String[] nameArray)
        {
            this.nameArray = nameArray;
        }

        public void setSelectedIndex(int selectedIndex)
        {
            this.selectedIndex = selectedIndex;

        }

        public void setItemSize(int itemWidth, int itemHeight)
        {
            this.itemWidth = itemWidth;
            this.itemHeight = itemHeight;

        }

        public void setNowPage(int nowPage)
        {
            this.nowPage = nowPage;
        }

        public void setClickedIndex(int clickedIndex)
        {
            this.clickedIndex = clickedIndex;
        }

        public void setTextSize(int textSize)
        {
            this.textSize = textSize;

        }

        public void setTotalPages(int totalPages)
        {
            this.totalPages = totalPages;
        }

        @Override
        public int getCount()
        {
            if (nameArray == null) {
                return 0;
            } else {
                if (nameArray.length > 10) {
                    if (nowPage == totalPages) {
                        return nameArray.length - (nowPage - 1) * 10;
                    } else {
                        return 10;
                    }
                } else {
                    return nameArray.length;
                }
            }
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public Object getItem(int position)
        {
            return nameArray[position + (nowPage - 1) * 10];
        }

        /**
         * Every row looks the same, so position is not used and a recycled row is returned as is;
         * the icon is a square of textSize dp on each side.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            DeleteHolder holder = null;
            View v = null;
            if (convertView == null) {
                holder = new DeleteHolder();
                v = activity.getLayoutInflater().inflate(R.layout.item_delete_tv_finance_list_edit, parent, false);

                v.getLayoutParams().width = itemWidth;
                v.getLayoutParams().height = itemHeight;

                holder.layout = (RelativeLayout)v.findViewById(R.id.layout);
                holder.layout.getLayoutParams().width = itemWidth;
                holder.layout.getLayoutParams().height = itemHeight;

                holder.deleteIcon = (ImageView)v.findViewById(R.id.delete);
                holder.deleteIcon.getLayoutParams().width = (int)ViewUtil.dpToPx(activity, textSize);
                holder.deleteIcon.getLayoutParams().height = (int)ViewUtil.dpToPx(activity, textSize);
                holder.deleteIcon.setImageResource(R.drawable.garbage_for_tv);
                v.setTag(holder);
            } else {
                holder = (DeleteHolder)convertView.getTag();
                v = convertView;
            }

            return v;
        }

    }

    /**
     * Builds the title buttons, the three lists and the paging controls and wires their listeners.
     * It creates the adapters that messages 1 and 2 and the key callbacks use, and it ends with
     * every control unfocusable so focus stays out until a right key enters.
     */
    private void setupViews()
    {
        /* count the item width */
        Rect rect = new Rect();
        // Column width from the root's real width: at 1200 px wide, with 30 dp being 60 px at 2x
        // density, each of three columns is (1200 - 60) / 3 = 380 px.
        rootView.getHitRect(rect);
        int rectWidth = rect.right - rect.left;
        itemWidth = (int)((rectWidth - ViewUtil.dpToPx(activity, 30)) / titleCodes.length);

        pageLayout = (LinearLayout)rootView.findViewById(R.id.change_page_layout);
        // The page column is measured in its own first layout, and message 4 resizes the page
        // buttons from that measurement.
        pageLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout()
            {
                if (Build.VERSION.SDK_INT < 16) {
                    pageLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    pageLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                layoutWidth = pageLayout.getWidth();
                layoutHeight = pageLayout.getHeight();

                Message msg = new Message();
                msg.what = 4;
                handler.sendMessage(msg);
            }

        });

        /* define the titles' background */
        rootView.findViewById(R.id.title_layout).setBackgroundColor(Color.parseColor("#212121"));

        /* sort */
        sortBtn = (TextView)rootView.findViewById(R.id.sort);
        // The sort button's measured width becomes the width of every title label and list row,
        // which is why this must run after layout.
        realItemWidth = sortBtn.getWidth();
        sortBtn.getLayoutParams().height = itemHeight;
        sortBtn.setGravity(Gravity.CENTER);
        sortBtn.setTag(titleCodes[0]);
        ViewUtil.setAutoSizeText(sortBtn, titleNames[0], realItemWidth, ViewUtil.dpToPx(activity, 16), Color.WHITE);
        // Sort mode needs at least one entry. It moves focus into the position list and sets
        // selectedIndex to 0 directly, so the up-key check sees row 0 even before the selection
        // listener fires.
        sortBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)
            {
                if (names == null || names.length == 0) {
                    return;
                } else {
                    isSortClicked = true;
                    isDeleteClicked = false;
                    sortBtn.setFocusable(false);

                    leftListView.setFocusable(true);
                    leftListView.requestFocus();
                    leftAdapter.setSelectedIndex(0);
                    leftListView.setSelection(0);
                }
            }
        });

        /* add */
        addBtn = (TextView)rootView.findViewById(R.id.add);
        addBtn.getLayoutParams().height = itemHeight;
        addBtn.setGravity(Gravity.CENTER);
        addBtn.setTag(titleCodes[1]);
        ViewUtil.setAutoSizeText(addBtn, titleNames[1], realItemWidth, ViewUtil.dpToPx(activity, 16), Color.WHITE);
        // Passes an add-stock event carrying this group id to the parent fragment's
        // onActivityResult with result code 6; the listener's onStockAdded appends whatever stock
        // is delivered.
        addBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)
            {
                isSortClicked = false;
                isDeleteClicked = false;
                Intent functionIntent = new Intent();
                Bundle functionChangeBundle = new Bundle();
                functionChangeBundle.putBoolean("isAddStock", true);
                functionChangeBundle.putString("EventType", "TVAddStock");
                functionChangeBundle.putString("Gid", gid);
                functionIntent.putExtra("EventChange", functionChangeBundle);
                getParentFragment().onActivityResult(0, 6, functionIntent);
            }
        });

        /* delete */
        deleteBtn = (TextView)rootView.findViewById(R.id.delete);
        deleteBtn.getLayoutParams().height = itemHeight;
        deleteBtn.setGravity(Gravity.CENTER);
        deleteBtn.setTag(titleCodes[2]);
        ViewUtil.setAutoSizeText(deleteBtn, titleNames[2], realItemWidth, ViewUtil.dpToPx(activity, 16), Color.WHITE);
        // Enters delete mode, moving focus into the delete list with selectedIndex set to 0 for
        // the same up-key check as sort mode; clicking a row there deletes that entry.
        deleteBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)
            {
                isSortClicked = false;
                isDeleteClicked = true;
                deleteBtn.setFocusable(false);

                rightListView.setFocusable(true);
                rightListView.requestFocus();
                rightAdapter.setSelectedIndex(0);
                rightListView.setSelection(0);
            }
        });

        /* define the content background */
        rootView.findViewById(R.id.content_layout).setBackgroundColor(Color.parseColor("#212121"));

        // totalPages is one page per ten entries, rounded up, and at least 1: 23 names give 3
        // pages, and none gives 1.
        leftAdapter = new PageNumAdapter();
        leftAdapter.setItemSize(realItemWidth, itemHeight);
        leftAdapter.setTextSize(16);
        leftAdapter.setNames(names);
        leftAdapter.setNowPage(currentPage);
        if (names != null) {
            if (names.length == 0) {
                totalPages = 1;
            } else {
                totalPages = (int)(Math.ceil(names.length / 10.0));
            }
        } else {
            totalPages = 1;
        }
        leftAdapter.setTotalPages(totalPages);
        leftListView = (ListView)rootView.findViewById(R.id.left_listview);
        leftListView.setAdapter(leftAdapter);
        leftListView.setSelector(R.drawable.tv_for_transparent_drawable);
        leftListView.setDrawSelectorOnTop(true);
        leftListView.setBackgroundColor(Color.parseColor("#212121"));
        // Records the highlighted row within the page; onUpKey compares it with 0 to leave sort
        // mode.
        leftListView.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                leftAdapter.setSelectedIndex(arg2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {

            }
        });

        // Converts the row to an absolute index (row 4 on page 2 is 14) and stores it as the move
        // source, then sends the parent an add-stock event like the add button's, with two extra
        // telegram flags. The position later passed to onPositionEntered is applied to this stored
        // index.
        leftListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                int tmpInt = arg2 + (leftAdapter.getNowPage() - 1) * 10;
                leftAdapter.setClickedIndex(tmpInt);

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isAddStock", true);
                bundle.putBoolean("noSendTele", false);
                bundle.putString("EventType", "TVAddStock");
                bundle.putBoolean("isSendTele", false);
                bundle.putString("Gid", gid);
                intent.putExtra("EventChange", bundle);
                getParentFragment().onActivityResult(0, 6, intent);
            }
        });

        // The center and right adapters get the same names array, page and page count as the left
        // one, so the three columns stay aligned.
        centerAdapter = new NameAdapter();
        centerAdapter.setItemSize(realItemWidth, itemHeight);
        centerAdapter.setTextSize(16);
        centerAdapter.setNames(names);
        centerAdapter.setNowPage(currentPage);
        centerAdapter.setTotalPages(totalPages);
        centerListView = (ListView)rootView.findViewById(R.id.center_listview);
        centerListView.setAdapter(centerAdapter);
        centerListView.setBackgroundColor(Color.parseColor("#212121"));
        centerListView.setSelector(R.drawable.tv_for_transparent_drawable);
        centerListView.setDrawSelectorOnTop(true);

        rightAdapter = new DeleteAdapter();
        rightAdapter.setItemSize(realItemWidth, itemHeight);
        rightAdapter.setTextSize(16);
        rightAdapter.setNames(names);
        rightAdapter.setNowPage(currentPage);
        rightAdapter.setTotalPages(totalPages);
        rightListView = (ListView)rootView.findViewById(R.id.right_listview);
        rightListView.setAdapter(rightAdapter);
        rightListView.setBackgroundColor(Color.parseColor("#212121"));
        rightListView.setSelector(R.drawable.tv_for_transparent_drawable);
        rightListView.setDrawSelectorOnTop(true);
        rightListView.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                rightAdapter.setSelectedIndex(arg2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {

            }

        });
        // Converts the clicked row to an absolute index and deletes that entry; the lists change
        // only after the server confirms.
        rightListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                /* delete stock */
                int tmpInt = arg2 + (rightAdapter.getNowPage() - 1) * 10;
                rightAdapter.setClickedIndex(tmpInt);
                deleteStocks();
            }
        });

        pageUpBtn = (TextView)rootView.findViewById(R.id.page_up_btn);
        // Page up and page down change the page in all three adapters together, reset their
        // selected row to 0 and redraw through message 1; they do nothing at the first or last
        // page.
        pageUpBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)
            {
                if (currentPage > 1) {
                    int lastPage = currentPage - 1;
                    currentPage = lastPage;

                    leftAdapter.setSelectedIndex(0);
                    leftAdapter.setNowPage(currentPage);

                    centerAdapter.setSelectedIndex(0);
                    centerAdapter.setNowPage(currentPage);

                    rightAdapter.setSelectedIndex(0);
                    rightAdapter.setNowPage(currentPage);

                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            }

        });

        pageDownBtn = (TextView)rootView.findViewById(R.id.page_down_btn);
        pageDownBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)
            {
                if (currentPage < totalPages) {
                    int lastPage = currentPage + 1;
                    currentPage = lastPage;

                    leftAdapter.setSelectedIndex(0);
                    leftAdapter.setNowPage(currentPage);

                    centerAdapter.setSelectedIndex(0);
                    centerAdapter.setNowPage(currentPage);

                    rightAdapter.setSelectedIndex(0);
                    rightAdapter.setNowPage(currentPage);

                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            }
        });

        // The top counter shows the current page and the bottom one the total, both auto-sized to
        // a 30 dp width.
        pageCountTop = (TextView)rootView.findViewById(R.id.page_countA_txt);
        ViewUtil.setAutoSizeText(pageCountTop, currentPage + "", (int)ViewUtil.dpToPx(activity, 30),
                ViewUtil.dpToPx(activity, 10), Color.WHITE);
        pageCountBottom = (TextView)rootView.findViewById(R.id.page_countC_txt);
        ViewUtil.setAutoSizeText(pageCountBottom, totalPages + "", (int)ViewUtil.dpToPx(activity, 30),
                ViewUtil.dpToPx(activity, 10), Color.WHITE);

        // Nothing here takes focus until the first right key makes the sort button focusable.
        sortBtn.setFocusable(false);
        addBtn.setFocusable(false);
        deleteBtn.setFocusable(false);
        pageDownBtn.setFocusable(false);
        pageUpBtn.setFocusable(false);
        leftListView.setFocusable(false);
        centerListView.setFocusable(false);
        rightListView.setFocusable(false);
    }

    /**
     * Moves one entry from fromIndex to toIndex in both arrays in place, so the passed arrays, the
     * names and codes fields, keep their identity. The adapters get them again, message 1 redraws,
     * and the new code order is sent to the server. An equal from and to index changes nothing and
     * sends nothing.
     */
    private void moveItem(Object[] cArray, Object[] nArray, final int fromIndex, final int toIndex)
    {
        if (fromIndex == toIndex) {
            return;
        }

        isModified = true;

        ArrayList<String> nArrayList = new ArrayList<String>();
        ArrayList<String> cArrayList = new ArrayList<String>();
        int length = nArray.length;

        for (int i = 0; i < length; i++) {
            nArrayList.add((String)nArray[i]);
            cArrayList.add((String)cArray[i]);
        }

        int newToIndex = toIndex;
        int deleteIndex = fromIndex;
        // A target past the end is clamped: with 25 entries, a target of 29 becomes 24, moving the
        // entry to the end.
        if (newToIndex > length - 1) {
            newToIndex = length - 1;
        }

        // Remove then insert, with the insert index counted in the shortened list: moving 0 to 2
        // in [A,B,C,D] gives [B,C,A,D]. Codes get the same move so they stay paired with names.
        nArrayList.add(newToIndex, nArrayList.remove(deleteIndex));
        cArrayList.add(newToIndex, cArrayList.remove(deleteIndex));

        // Written back into the original arrays rather than new ones, so the fields see the new
        // order.
        for (int i = 0; i < length; i++) {
            nArray[i] = nArrayList.get(i);
            cArray[i] = cArrayList.get(i);
        }

        leftAdapter.setNames((String[])nArray);
        centerAdapter.setNames((String[])nArray);
        rightAdapter.setNames((String[])nArray);

        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);

        sendSortedNames((String[])cArray);
    }

    /* moves the focus between the title buttons and the page buttons for the given key code */
    private void handleKey(int keyType)
    {
        // Each branch checks which of the five buttons has focus, makes every other control
        // unfocusable and focuses only the target, so directional focus search cannot land on any
        // other control.
        switch (keyType) {

            // Left (105): from sort, focus leaves this editor with every control unfocusable and
            // firstFocus re-armed; add goes to sort, delete to add, and either page button to
            // delete.
            case 105:
                if (sortBtn.isFocused()) {
                    sortBtn.setFocusable(false);
                    addBtn.setFocusable(false);
                    deleteBtn.setFocusable(false);
                    pageDownBtn.setFocusable(false);
                    pageUpBtn.setFocusable(false);
                    leftListView.setFocusable(false);
                    centerListView.setFocusable(false);
                    rightListView.setFocusable(false);

                    firstFocus = true;
                } else if (addBtn.isFocused()) {
                    addBtn.setFocusable(false);
                    deleteBtn.setFocusable(false);
                    pageDownBtn.setFocusable(false);
                    pageUpBtn.setFocusable(false);
                    leftListView.setFocusable(false);
                    centerListView.setFocusable(false);
                    rightListView.setFocusable(false);

                    sortBtn.setFocusable(true);
                    sortBtn.requestFocus();

                } else if (deleteBtn.isFocused()) {
                    sortBtn.setFocusable(false);
                    deleteBtn.setFocusable(false);
                    pageDownBtn.setFocusable(false);
                    pageUpBtn.setFocusable(false);
                    leftListView.setFocusable(false);
                    centerListView.setFocusable(false);
                    rightListView.setFocusable(false);

                    addBtn.setFocusable(true);
                    addBtn.requestFocus();

                } else if (pageUpBtn.isFocused()) {
                    sortBtn.setFocusable(false);
                    addBtn.setFocusable(false);
                    pageDownBtn.setFocusable(false);
                    pageUpBtn.setFocusable(false);
                    leftListView.setFocusable(false);
                    centerListView.setFocusable(false);
                    rightListView.setFocusable(false);

                    deleteBtn.setFocusable(true);
                    deleteBtn.requestFocus();

                } else if (pageDownBtn.isFocused()) {
                    sortBtn.setFocusable(false);
                    addBtn.setFocusable(false);
                    pageDownBtn.setFocusable(false);
                    pageUpBtn.setFocusable(false);
                    leftListView.setFocusable(false);
                    centerListView.setFocusable(false);
                    rightListView.setFocusable(false);

                    deleteBtn.setFocusable(true);
                    deleteBtn.requestFocus();
                }
                break;

            // Up (106): page down goes to page up; every other button keeps focus and requests it
            // again.
            case 106:
                if (sortBtn.isFocused()) {
                    addBtn.setFocusable(false);
                    deleteBtn.setFocusable(false);
                    pageDownBtn.setFocusable(false);
                    pageUpBtn.setFocusable(false);
                    leftListView.setFocusable(false);
                    centerListView.setFocusable(false);
                    rightListView.setFocusable(false);

                    sortBtn.setFocusable(true);
                    sortBtn.requestFocus();

                } else if (addBtn.isFocused()) {
                    sortBtn.setFocusable(false);
                    deleteBtn.setFocusable(false);
                    pageDownBtn.setFocusable(false);
                    pageUpBtn.setFocusable(false);
                    leftListView.setFocusable(false);
                    centerListView.setFocusable(false);
                    rightListView.setFocusable(false);

                    addBtn.setFocusable(true);
                    addBtn.requestFocus();

                } else if (deleteBtn.isFocused()) {
                    sortBtn.setFocusable(false);
                    addBtn.setFocusable(false);
                    pageDownBtn.setFocusable(false);
                    pageUpBtn.setFocusable(false);
                    leftListView.setFocusable(false);
                    centerListView.setFocusable(false);
                    rightListView.setFocusable(false);

                    deleteBtn.setFocusable(true);
                    deleteBtn.requestFocus();

                } else if (pageUpBtn.isFocused()) {
                    sortBtn.setFocusable(false);
                    addBtn.setFocusable(false);
                    deleteBtn.setFocusable(false);
                    pageDownBtn.setFocusable(false);
                    leftListView.setFocusable(false);
                    centerListView.setFocusable(false);
                    rightListView.setFocusable(false);

                    pageUpBtn.setFocusable(true);
                    pageUpBtn.requestFocus();

                } else if (pageDownBtn.isFocused()) {
                    sortBtn.setFocusable(false);
                    addBtn.setFocusable(false);
                    deleteBtn.setFocusable(false);
                    pageDownBtn.setFocusable(false);
                    leftListView.setFocusable(false);
                    centerListView.setFocusable(false);
                    rightListView.setFocusable(false);

                    pageUpBtn.setFocusable(true);
                    pageUpBtn.requestFocus();
                }
                break;

            // Right (104): sort goes to add unless sort mode is active; add goes to delete; delete
            // goes to page down on page 1 and to page up otherwise; the page buttons keep focus.
            case 104:
                if (sortBtn.isFocused()) {
                    sortBtn.setFocusable(false);
                    deleteBtn.setFocusable(false);
                    pageDownBtn.setFocusable(false);
                    pageUpBtn.setFocusable(false);
                    leftListView.setFocusable(false);
                    centerListView.setFocusable(false);
                    rightListView.setFocusable(false);

                    if (!isSortClicked) {
                        addBtn.setFocusable(true);
                        addBtn.requestFocus();
                    }

                } else if (addBtn.isFocused()) {
                    sortBtn.setFocusable(false);
                    addBtn.setFocusable(false);
                    pageDownBtn.setFocusable(false);
                    pageUpBtn.setFocusable(false);
                    leftListView.setFocusable(false);
                    centerListView.setFocusable(false);
                    rightListView.setFocusable(false);

                    deleteBtn.setFocusable(true);
                    deleteBtn.requestFocus();

                } else if (deleteBtn.isFocused()) {
                    sortBtn.setFocusable(false);
                    addBtn.setFocusable(false);
                    deleteBtn.setFocusable(false);
                    pageDownBtn.setFocusable(false);
                    pageUpBtn.setFocusable(false);
                    leftListView.setFocusable(false);
                    centerListView.setFocusable(false);
                    rightListView.setFocusable(false);
                    if (currentPage == 1) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run()
                            {
                                pageDownBtn.setFocusable(true);
                                pageDownBtn.requestFocus();
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run()
                            {
                                pageUpBtn.setFocusable(true);
                                pageUpBtn.requestFocus();
                            }
                        });
                    }

                } else if (pageUpBtn.isFocused()) {
                    sortBtn.setFocusable(false);
                    addBtn.setFocusable(false);
                    deleteBtn.setFocusable(false);
                    pageDownBtn.setFocusable(false);
                    leftListView.setFocusable(false);
                    centerListView.setFocusable(false);
                    rightListView.setFocusable(false);

                    pageUpBtn.setFocusable(true);
                    pageUpBtn.requestFocus();

                } else if (pageDownBtn.isFocused()) {
                    sortBtn.setFocusable(false);
                    addBtn.setFocusable(false);
                    deleteBtn.setFocusable(false);
                    pageDownBtn.setFocusable(false);
                    pageUpBtn.setFocusable(false);
                    leftListView.setFocusable(false);
                    centerListView.setFocusable(false);
                    rightListView.setFocusable(false);

                    pageDownBtn.setFocusable(true);
                    pageDownBtn.requestFocus();
                }
                break;

            // Down (107): page up goes to page down; every other button keeps focus.
            case 107:
                if (sortBtn.isFocused()) {
                    addBtn.setFocusable(false);
                    deleteBtn.setFocusable(false);
                    pageDownBtn.setFocusable(false);
                    pageUpBtn.setFocusable(false);
                    leftListView.setFocusable(false);
                    centerListView.setFocusable(false);
                    rightListView.setFocusable(false);

                    sortBtn.setFocusable(true);
                    sortBtn.requestFocus();

                } else if (addBtn.isFocused()) {
                    sortBtn.setFocusable(false);
                    deleteBtn.setFocusable(false);
                    pageDownBtn.setFocusable(false);
                    pageUpBtn.setFocusable(false);
                    leftListView.setFocusable(false);
                    centerListView.setFocusable(false);
                    rightListView.setFocusable(false);

                    addBtn.setFocusable(true);
                    addBtn.requestFocus();

                } else if (deleteBtn.isFocused()) {
                    sortBtn.setFocusable(false);
                    addBtn.setFocusable(false);
                    pageDownBtn.setFocusable(false);
                    pageUpBtn.setFocusable(false);
                    leftListView.setFocusable(false);
                    centerListView.setFocusable(false);
                    rightListView.setFocusable(false);

                    deleteBtn.setFocusable(true);
                    deleteBtn.requestFocus();

                } else if (pageUpBtn.isFocused()) {
                    sortBtn.setFocusable(false);
                    addBtn.setFocusable(false);
                    deleteBtn.setFocusable(false);
                    pageUpBtn.setFocusable(false);
                    rightListView.setFocusable(false);
                    centerListView.setFocusable(false);
                    leftListView.setFocusable(false);

                    pageDownBtn.setFocusable(true);
                    pageDownBtn.requestFocus();

                } else if (pageDownBtn.isFocused()) {
                    sortBtn.setFocusable(false);
                    addBtn.setFocusable(false);
                    deleteBtn.setFocusable(false);
                    pageUpBtn.setFocusable(false);
                    leftListView.setFocusable(false);
                    centerListView.setFocusable(false);
                    rightListView.setFocusable(false);

                    pageDownBtn.setFocusable(true);
                    pageDownBtn.requestFocus();

                }
                break;

            default:
                break;
        }
    }

    /**
     * Removes the entry at the delete adapter's clicked index. Codes are split into the kept list
     * and the removed code, both are sent to the server, and on success the group is reloaded from
     * storage and paging recomputed; the local arrays stay unchanged until the reply arrives.
     */
    private void deleteStocks()
    {
        StringBuilder sb1 = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();

        int length = codes.length;
        int clickedIndex = rightAdapter.getClickedIndex();

        ArrayList<String> gJsonNoCode = new ArrayList<String>();
        ArrayList<String> sGroupNoCode = new ArrayList<String>();
        // With codes [A,B,C] and clicked index 1, the kept string is A,C and the removed one is B.
        for (int i = 0; i < length; i++) {
            if (i == clickedIndex) {
                sb2.append(codes[i]).append(",");
            } else {
                sGroupNoCode.add(codes[i]);
                sb1.append(codes[i]).append(",");
            }
        }

        // Both joined strings drop their trailing comma.
        if (sb2.toString().endsWith(",")) {
            sb2.deleteCharAt(sb2.toString().length() - 1);
        }

        if (sb1.toString().endsWith(",")) {
            sb1.deleteCharAt(sb1.toString().length() - 1);
        }

        final String userToken = FunctionUtil.formatToken(PushManager.getInstance().pushToken);
        final String sGroupNo = GroupUtil.buildGroupData(activity, gid, sb1.toString());
        // When nothing is left to keep, 0 is stored under the SOULD_SOUND_PLAY preference before
        // the request is sent.
        if (sb1.length() == 0) {
            PreferenceStore.putString(activity, "SOULD_SOUND_PLAY", "0");
        }
        final String sSymbolId = GroupUtil.buildSymbolData(activity, gid,
                sb2.toString());
        // A negative result from send is shown as a resource text and the progress dialog
        // dismissed; otherwise the callback below handles a timeout or the reply.
        int i = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().updateGroup(activity,
                GlobalConfig.account, userToken, sGroupNo, sSymbolId), new TelegramCallback() {
                    @Override
                    public void onTimeout()
                    {
                        ToastUtil.show(activity, textProperties.getProperty(
                                "WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        host.dismissProgressDialog();
                    }

                    @Override
                    public void onResponse(TelegramResponse response)
                    {
                        // Success needs status and errorCode both 0. The group is then saved in
                        // both stores, the cached stock-name preference for this account and
                        // server is removed, and names and codes are reread from storage.
                        if (response.status == 0 && response.errorCode == 0) {

                            GroupUtil.saveGroupData(activity, userToken, sGroupNo, null);
                            CustomListDb.saveGroup(activity, GlobalConfig.account,
                                    GlobalConfig.serverAddress, sGroupNo, null);
                            PreferenceStore.remove(activity, "LIST_STK_NAME_" +
                                    GlobalConfig.account + "_" + GlobalConfig.serverAddress);
                            CustomListDb.reload(activity);
                            names = CustomListDb.getStockNames(activity, gid);
                            codes = GroupUtil.getStockCodes(activity, gid);
                            // Paging after the reload: on the last page, fewer pages move back one
                            // page. For example, 21 entries on page 3 of 3 drop to 20, and
                            // ceil(2.0) = 2 makes both page and count 2. On an earlier page only
                            // the count shrinks, and a null names array resets to page 1 of 1.
                            if (names != null) {
                                if (currentPage == totalPages) {
                                    if ((int)Math
                                            .ceil(names.length / 10.0) < totalPages) {
                                        currentPage--;
                                        totalPages = (int)Math.ceil(names.length / 10.0);
                                    } else if ((int)Math
                                            .ceil(names.length / 10.0) > totalPages) {
                                        totalPages = (int)Math.ceil(names.length / 10.0);
                                    }
                                } else if (currentPage < totalPages) {
                                    if ((int)Math
                                            .ceil(names.length / 10.0) < totalPages) {
                                        totalPages = (int)Math.ceil(names.length / 10.0);
                                    }
                                }
                            } else {
                                currentPage = 1;
                                totalPages = 1;
                            }

                            leftAdapter.setNowPage(currentPage);
                            centerAdapter.setNowPage(currentPage);
                            rightAdapter.setNowPage(currentPage);

                            leftAdapter.setTotalPages(totalPages);
                            centerAdapter.setTotalPages(totalPages);
                            rightAdapter.setTotalPages(totalPages);

                            if (names != null) {
                                leftAdapter.setNames(names);
                                centerAdapter.setNames(names);
                                rightAdapter.setNames(names);
                            } else {
                                // With no names left, delete mode ends and focus returns to the
                                // delete button through runOnUiThread.
                                leftAdapter.setNames(null);
                                centerAdapter.setNames(null);
                                rightAdapter.setNames(null);
                                isDeleteClicked = false;

                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run()
                                    {
                                        deleteBtn.setFocusable(true);
                                        deleteBtn.requestFocus();
                                    }
                                });
                            }

                            // Message 2 redraws the lists and both counters.
                            Message msg = new Message();
                            msg.what = 2;
                            handler.sendMessage(msg);
                        } else {
                            // On failure the server message is shown and the local list is left as
                            // it was.
                            ToastUtil.show(activity, response.message);
                            host.dismissProgressDialog();
                        }
                    }
                });

        if (i < 0) {
            ToastUtil.show(activity, getResourceText(i));
            host.dismissProgressDialog();
        }
    }

    /**
     * Sends the full code list in its new order as the group, with an empty symbol string. On
     * success it stores and rereads the group the same way deleteStocks does, without redrawing,
     * since moveItem already redrew the lists.
     */
    private void sendSortedNames(final String[] cArray)
    {
        StringBuilder sb = new StringBuilder();

        int length = cArray.length;

        ArrayList<String> gJsonNoCode = new ArrayList<String>();
        for (int i = 0; i < length; i++) {
            gJsonNoCode.add(cArray[i]);
            sb.append(cArray[i]).append(",");
        }

        if (sb.toString().endsWith(",")) {
            sb.deleteCharAt(sb.toString().length() - 1);
        }

        final String userToken = FunctionUtil.formatToken(PushManager.getInstance().pushToken);
        final String sGroupNo = GroupUtil.buildGroupData(activity, gid, sb.toString());

        // An empty code list stores 0 under the same preference as in deleteStocks.
        if (sb.length() == 0) {
            PreferenceStore.putString(activity, "SOULD_SOUND_PLAY", "0");
        }
        final String sSymbolId = GroupUtil.buildSymbolData(activity, gid, "");
        int i = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().updateGroup(activity,
                GlobalConfig.account, userToken, sGroupNo, sSymbolId), new TelegramCallback() {
                    @Override
                    public void onTimeout()
                    {
                        ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        host.dismissProgressDialog();
                    }

                    @Override
                    public void onResponse(TelegramResponse response)
                    {
                        // Same success test and storage steps as deleteStocks, followed by a
                        // refresh of the group for this id.
                        if (response.status == 0 && response.errorCode == 0) {
                            GroupUtil.saveGroupData(activity, userToken, sGroupNo, null);
                            CustomListDb.saveGroup(activity, GlobalConfig.account,
                                    GlobalConfig.serverAddress, sGroupNo, null);
                            PreferenceStore.remove(activity, "LIST_STK_NAME_" +
                                    GlobalConfig.account + "_" + GlobalConfig.serverAddress);
                            CustomListDb.reload(activity);
                            names = CustomListDb.getStockNames(activity, gid);
                            codes = GroupUtil.getStockCodes(activity, gid);
                            CustomListDb.refreshGroup(activity, gid);
                        } else {
                            ToastUtil.show(activity, response.message);
                            host.dismissProgressDialog();
                        }
                    }
                });

        // A negative result from send is reported the same way as in deleteStocks.
        if (i < 0) {
            ToastUtil.show(activity, getResourceText(i));
            host.dismissProgressDialog();
        }
    }
}
