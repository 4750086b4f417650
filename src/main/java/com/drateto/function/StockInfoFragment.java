/*
 * Shows a grid menu of functions for one stock item and hands the chosen function to the parent
 * fragment. onItemSelected2 resolves menu arrays from config properties keyed by the item and the
 * menu version. It then builds both per-tab arrays and one flat list with a header row per tab.
 * The menu mode read from the status store decides which of the two the adapter shows and whether
 * the three-tab strip is visible. A window-change notification and a pending return to a
 * previously opened function both go through one handler as messages. In build 2, taps pass
 * through gesture detectors that also turn double taps into a frame notification; in other builds,
 * entries open on a plain click.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Rect;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.object.StockItemListener;
import com.drateto.function.util.AppEventDispatcher;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.KBarHelper;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ViewUtil;

import java.util.ArrayList;
import java.util.Arrays;

import com.drateto.skin.theme.color.SkinColors;

public class StockInfoFragment extends BaseFragment implements StockItemListener {
   private View rootView;
   /**
    * Index of the highlighted tab and the row used in the per-tab arrays; onItemSelected2 resets
    * it to 0 when a new item has fewer tabs.
    */
   private int selectedTab = 0;
   private PercentRelativeLayout tabLayout;
   private RecyclerView recyclerView;
   /**
    * Per-tab menus indexed by tab (names, function IDs and items), each row ending with an extra
    * footer entry.
    */
   private String[][] tabNameArrays;
   private String[][] tabCodeArrays;
   private String[][] tabItemArrays;
   /**
    * Every tab's entries in one list, each group led by a header whose item is empty; the three
    * lists grow together and stay the same length.
    */
   private ArrayList<String> displayNames;
   private ArrayList<String> functionIds;
   private ArrayList<String> functionItems;
   private GridLayoutManager gridLayoutManager;
   private STKItem stockItem;
   private MenuAdapter menuAdapter;
   /**
    * Mode read from the status store; 2 shows the tab strip and feeds the adapter one tab at a
    * time, while other values use the flat list.
    */
   private int menuMode;
   /**
    * Property key prefix, rebuilt from DETAIL_MENU on each onItemSelected2.
    */
   private String menuKey = "DETAIL_MENU";
   /**
    * Holds whatever IS_NATIVE_STOCK_INFO returns and is only compared against "true" and "false".
    */
   private String isNativeStockInfo = "false";
   /**
    * Set when returning from a function; the next onItemSelected2 then posts message 4, and
    * launchFunction clears it again.
    */
   private boolean showNativeBackView = false;
   private int nativeBackGroup = 0;
   /**
    * Position relaunched by message 4; launchFunction falls back to 0 when it is past the end of
    * the current list.
    */
   private int nativeBackIndex = 0;
   /**
    * 14dp in pixels, used for the tab labels and every menu row.
    */
   private int textSize;
   private TextView tabView0;
   private TextView tabView1;
   private TextView tabView2;
   /**
    * 3dp in pixels, used above the tab strip and below the grid in mode 2.
    */
   private int topMargin;

   /**
    * Each tab's tag must parse as its child index in tabLayout, because that index picks both the
    * tab to highlight and the per-tab arrays. All three tabs are cleared first so that only one
    * stays highlighted.
    */
   private View.OnClickListener tabClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
         StockInfoFragment.this.resetTabColors();
         StockInfoFragment.this.selectedTab = Integer.parseInt(view.getTag().toString());
         TextView tab = (TextView)StockInfoFragment.this.tabLayout.getChildAt(StockInfoFragment.this.selectedTab);
         // The same background the grid gets in mode 2.
         tab.setBackgroundColor(-15064795);
         tab.setTextColor(-1);
         // Outside mode 2 the flat list is restored, so a tab click then shows every tab's
         // entries.
         if (StockInfoFragment.this.menuMode == 2) {
            StockInfoFragment.this.menuAdapter.setDataFromArrays(StockInfoFragment.this.tabNameArrays[StockInfoFragment.this.selectedTab], StockInfoFragment.this.tabCodeArrays[StockInfoFragment.this.selectedTab], StockInfoFragment.this.tabItemArrays[StockInfoFragment.this.selectedTab]);
         } else {
            StockInfoFragment.this.menuAdapter.setData(StockInfoFragment.this.displayNames, StockInfoFragment.this.functionIds, StockInfoFragment.this.functionItems);
         }
         StockInfoFragment.this.menuAdapter.notifyDataSetChanged();
      }
   };

   // what 3: the window mode changed; what 4: reopen the function the user came back from
   Handler handler = new Handler(new Handler.Callback() {
      @Override
      public boolean handleMessage(Message message) {
         int what = message.what;
         // Message 4 replays a return to a function. In mode 2 it first restores the selected
         // tab's highlight and arrays, so nativeBackIndex counts within that tab's list; otherwise
         // it counts within the flat list.
         if (what != 3) {
            if (what != 4) {
               return false;
            }
            if (StockInfoFragment.this.menuMode == 2) {
               StockInfoFragment.this.resetTabColors();
               TextView tab = (TextView)StockInfoFragment.this.tabLayout.getChildAt(StockInfoFragment.this.selectedTab);
               tab.setBackgroundColor(-15064795);
               tab.setTextColor(-1);
               StockInfoFragment.this.menuAdapter.setDataFromArrays(StockInfoFragment.this.tabNameArrays[StockInfoFragment.this.selectedTab], StockInfoFragment.this.tabCodeArrays[StockInfoFragment.this.selectedTab], StockInfoFragment.this.tabItemArrays[StockInfoFragment.this.selectedTab]);
               StockInfoFragment.this.menuAdapter.notifyDataSetChanged();
               StockInfoFragment.this.menuAdapter.launchFunction(StockInfoFragment.this.nativeBackIndex);
            } else {
               StockInfoFragment.this.menuAdapter.setData(StockInfoFragment.this.displayNames, StockInfoFragment.this.functionIds, StockInfoFragment.this.functionItems);
               StockInfoFragment.this.menuAdapter.notifyDataSetChanged();
               StockInfoFragment.this.menuAdapter.launchFunction(StockInfoFragment.this.nativeBackIndex);
            }
            return true;
         }

         // Message 3 re-reads the mode and reworks the layout only when switching into or out of
         // mode 2. Example: 0 becoming 2 shows the tabs, sets the bottom margin and loads the
         // selected tab; 2 becoming 0 hides them and restores the flat list; 2 becoming 1, or any
         // switch between 0 and 1, only stores the new value. A stored mode outside 0 to 2 is
         // never re-read here.
         if (StockInfoFragment.this.menuMode != 0 && StockInfoFragment.this.menuMode != 1) {
            if (StockInfoFragment.this.menuMode == 2) {
               StockInfoFragment.this.menuMode = AppState.statusStore.getInt(ArgumentKeys.BundleKeys.menuMode);
               if (StockInfoFragment.this.menuMode == 0) {
                  StockInfoFragment.this.recyclerView.setBackgroundColor(-15657962);
                  StockInfoFragment.this.tabLayout.setVisibility(View.GONE);
                  ((LinearLayout.LayoutParams)StockInfoFragment.this.recyclerView.getLayoutParams()).setMargins(0, 0, 0, 0);
                  // The adapter is null until onItemSelected2 has run, so before that only the
                  // layout changes.
                  if (StockInfoFragment.this.menuAdapter != null) {
                     StockInfoFragment.this.menuAdapter.setData(StockInfoFragment.this.displayNames, StockInfoFragment.this.functionIds, StockInfoFragment.this.functionItems);
                     StockInfoFragment.this.menuAdapter.notifyDataSetChanged();
                  }
               }
            } else if (StockInfoFragment.this.menuMode == 1) {
               StockInfoFragment.this.menuMode = AppState.statusStore.getInt(ArgumentKeys.BundleKeys.menuMode);
            }
         } else {
            StockInfoFragment.this.menuMode = AppState.statusStore.getInt(ArgumentKeys.BundleKeys.menuMode);
            if (StockInfoFragment.this.menuMode == 2) {
               StockInfoFragment.this.tabLayout.setVisibility(View.VISIBLE);
               StockInfoFragment.this.recyclerView.setBackgroundColor(-15064795);
               ((LinearLayout.LayoutParams)StockInfoFragment.this.recyclerView.getLayoutParams()).setMargins(0, 0, 0, StockInfoFragment.this.topMargin);
               if (StockInfoFragment.this.menuAdapter != null) {
                  StockInfoFragment.this.menuAdapter.setDataFromArrays(StockInfoFragment.this.tabNameArrays[StockInfoFragment.this.selectedTab], StockInfoFragment.this.tabCodeArrays[StockInfoFragment.this.selectedTab], StockInfoFragment.this.tabItemArrays[StockInfoFragment.this.selectedTab]);
                  StockInfoFragment.this.menuAdapter.notifyDataSetChanged();
               }
            }
         }
         return true;
      }
   });

   /**
    * Returns a new array one longer than values, with value last; the input array is copied into a
    * new list and left as is.
    */
   private String[] appendToArray(String[] values, String value) {
      ArrayList list = new ArrayList(Arrays.asList(values));
      list.add(value);
      return (String[])list.toArray(new String[list.size()]);
   }

   /**
    * Returns the first candidate for which hasConfigKey is true, from most to least specific.
    * Example: with code ABC, market M, type T and key K, it tries ABC_K, MT_K, _T_K and M_K, and
    * falls back to the bare K.
    */
   private String resolveMenuKey(STKItem item, String key) {
      StringBuilder builder;
      if (this.hasConfigKey(item.code + "_" + key)) {
         builder = new StringBuilder();
         builder.append(item.code);
         builder.append("_");
         builder.append(key);
         return builder.toString();
      } else if (this.hasConfigKey(item.market + item.type + "_" + key)) {
         builder = new StringBuilder();
         builder.append(item.market);
         builder.append(item.type);
         builder.append("_");
         builder.append(key);
         return builder.toString();
      } else if (this.hasConfigKey("_" + item.type + "_" + key)) {
         builder = new StringBuilder();
         builder.append("_");
         builder.append(item.type);
         builder.append("_");
         builder.append(key);
         return builder.toString();
      } else {
         return this.hasConfigKey(item.market + "_" + key) ? item.market + "_" + key : key;
      }
   }

   /**
    * Gives all three tabs the unselected colors, the same background the grid has outside mode 2;
    * callers then highlight one tab.
    */
   private void resetTabColors() {
      this.tabView0.setBackgroundColor(-15657962);
      this.tabView1.setBackgroundColor(-15657962);
      this.tabView2.setBackgroundColor(-15657962);
      this.tabView0.setTextColor(-8946047);
      this.tabView1.setTextColor(-8946047);
      this.tabView2.setTextColor(-8946047);
   }

   @Override
   public void onItemSelected2(STKItem item) {
      this.stockItem = item;
      this.isNativeStockInfo = this.configProperties.getProperty("IS_NATIVE_STOCK_INFO");
      this.menuKey = "DETAIL_MENU";
      STKItem current = this.stockItem;
      // A versioned key is used only when menuVersion exceeds 1, unless the item's type is
      // accepted by KBarHelper and the native flag is exactly "false". Example with menuVersion 4:
      // LoginType Y with "false" gives DETAIL_MENU_V2, "true" gives DETAIL_MENU_V3, and any other
      // case gives DETAIL_MENU_V4.
      if ((current == null || current.type == null || !KBarHelper.containsType(this.activity, current.type) || !"false".equals(this.isNativeStockInfo)) && AppState.menuVersion > 1) {
         String[] loginType = this.getPropertyArray("LoginType");
         StringBuilder keyBuilder;
         if (loginType != null && loginType.length > 0 && loginType[0].equals("Y") && "false".equals(this.isNativeStockInfo)) {
            keyBuilder = new StringBuilder();
            keyBuilder.append(this.menuKey);
            keyBuilder.append("_V2");
            this.menuKey = keyBuilder.toString();
         } else if ("true".equals(this.isNativeStockInfo)) {
            keyBuilder = new StringBuilder();
            keyBuilder.append(this.menuKey);
            keyBuilder.append("_V3");
            this.menuKey = keyBuilder.toString();
         } else {
            keyBuilder = new StringBuilder();
            keyBuilder.append(this.menuKey);
            keyBuilder.append("_V");
            keyBuilder.append(Integer.toString(AppState.menuVersion));
            this.menuKey = keyBuilder.toString();
         }
      }

      // Codes and names are read as parallel arrays matched by position; reading codes[0] and
      // names[0] below requires both to be non-empty.
      String[] codes = this.getPropertyArray(this.resolveMenuKey(this.stockItem, this.menuKey + "_Code"));
      String[] names = this.getPropertyArray(this.resolveMenuKey(this.stockItem, this.menuKey + "_Name"));
      // the first entry is moved to the end
      ArrayList list = new ArrayList(Arrays.asList(codes));
      // Adding the first entry and then removing index 0 turns A,B,C into B,C,A; a one-entry array
      // stays the same.
      list.add(codes[0]);
      list.remove(0);
      String[] tabCodes = (String[])list.toArray(new String[list.size()]);
      list.clear();
      list = new ArrayList(Arrays.asList(names));
      list.add(names[0]);
      list.remove(0);
      String[] tabNames = (String[])list.toArray(new String[list.size()]);
      // One tab per rotated code. The loop at the end labels tabLayout children 0 to tabCount-1,
      // so tabCount must not exceed the number of tab views.
      int tabCount = tabCodes.length;
      this.tabNameArrays = new String[tabCount][];
      this.tabCodeArrays = new String[tabCount][];
      this.tabItemArrays = new String[tabCount][];

      int index;
      for(index = 0; index < tabCount; ++index) {
         // Each tab's own menu uses keys built from its code; for example, code B reads B_Name,
         // B_Code and B_Item, each through resolveMenuKey.
         this.tabNameArrays[index] = this.getPropertyArray(this.resolveMenuKey(this.stockItem, tabCodes[index] + "_Name"));
         this.tabCodeArrays[index] = this.getPropertyArray(this.resolveMenuKey(this.stockItem, tabCodes[index] + "_Code"));
         this.tabItemArrays[index] = this.getPropertyArray(this.resolveMenuKey(this.stockItem, tabCodes[index] + "_Item"));
      }

      // A tab index kept from an earlier item may be out of range for this one.
      if (this.selectedTab >= tabCount) {
         this.selectedTab = 0;
      }

      this.displayNames = new ArrayList();
      this.functionIds = new ArrayList();
      this.functionItems = new ArrayList();

      // Each tab contributes a header row (tab name, tab code, empty item) followed by its
      // entries; getMenuItemType reads the empty item as a header or footer marker.
      for(index = 0; index < tabCount; ++index) {
         this.displayNames.add(tabNames[index]);
         this.functionIds.add(tabCodes[index]);
         this.functionItems.add("");

         int itemIndex;
         for(itemIndex = 0; itemIndex < this.tabNameArrays[index].length; ++itemIndex) {
            this.displayNames.add(this.tabNameArrays[index][itemIndex]);
            this.functionIds.add(this.tabCodeArrays[index][itemIndex]);
            this.functionItems.add(this.tabItemArrays[index][itemIndex]);
         }

         // The footer is appended after the flat list was filled, so only the per-tab arrays carry
         // it. Its text is the DOUBLE_TAP_ZOOM_OUT text property and its code and item are empty,
         // which makes it type 2 in mode 2 under build 2.
         this.tabNameArrays[index] = this.appendToArray(this.tabNameArrays[index], this.getTextProperties(this.activity).getProperty("DOUBLE_TAP_ZOOM_OUT"));
         String[][] arrays = this.tabCodeArrays;
         arrays[index] = this.appendToArray(arrays[index], "");
         arrays = this.tabItemArrays;
         arrays[index] = this.appendToArray(arrays[index], "");
      }

      // Mode 2 starts on the selected tab's array. Other modes use the flat list.
      if (this.menuMode == 2) {
         this.menuAdapter = new MenuAdapter(this.tabNameArrays[this.selectedTab], this.tabCodeArrays[this.selectedTab], this.tabItemArrays[this.selectedTab]);
      } else {
         this.menuAdapter = new MenuAdapter(this.displayNames, this.functionIds, this.functionItems);
      }

      // Three columns. The lookup reads the menuAdapter field at layout time, so later data swaps
      // change spans without installing a new lookup.
      this.gridLayoutManager = new GridLayoutManager(this.activity, 3);
      this.gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
         @Override
         public int getSpanSize(int position) {
            // Rows of type 0 take the span getSpanCount() returns. All other rows take one of the three
            // columns.
            return StockInfoFragment.this.menuAdapter.getMenuItemType(position) == 0 ? StockInfoFragment.this.gridLayoutManager.getSpanCount() : 1;
         }
      });

      // Tab text size is given in pixels, from the value computed in onCreateView.
      for(index = 0; index < tabCount; ++index) {
         TextView tab = (TextView)this.tabLayout.getChildAt(index);
         tab.setText(tabNames[index]);
         tab.setOnClickListener(this.tabClickListener);
         tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)this.textSize);
      }

      this.recyclerView.setLayoutManager(this.gridLayoutManager);
      this.recyclerView.setAdapter(this.menuAdapter);
      // A pending return is launched through the handler after the adapter is attached, not
      // inline.
      if (this.showNativeBackView) {
         this.handler.sendEmptyMessage(4);
      }

   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // Loads data here only for a composite fragment that is visible to the user, and only when
      // buildNumber is non-zero.
      if (this.composite && GlobalConfig.buildNumber != 0 && this.getUserVisibleHint()) {
         this.onDataLoaded();
      }

   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Request 1031 records which function to reopen and needs a non-null data intent; its extra
      // names differ from the argument keys read in onCreate.
      if (requestCode == 1031) {
         this.showNativeBackView = true;
         this.nativeBackGroup = data.getIntExtra("NativeBackGroup", 0);
         this.nativeBackIndex = data.getIntExtra("NativeBackIndex", 0);
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // config may already carry the item under stkItem; onItemSelected2 later replaces it.
      if (this.config.containsKey("stkItem")) {
         this.stockItem = (STKItem)this.config.getParcelable("stkItem");
      }

      // Back-view arguments are read only on first creation, so a restored fragment does not
      // schedule the relaunch again; getArguments must be non-null.
      if (savedInstanceState == null && this.getArguments().getBoolean("needShowNativeBackView", false)) {
         this.showNativeBackView = true;
         this.nativeBackGroup = this.getArguments().getInt("nativeGroupPos", 0);
         this.nativeBackIndex = this.getArguments().getInt("nativeIndexPos", 0);
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      this.rootView = inflater.inflate(LayoutIds.stockinfo_layout, container, false);
      this.textSize = (int)ViewUtil.dpToPx(this.activity, 14);
      this.topMargin = (int)ViewUtil.dpToPx(this.activity, 3);
      this.recyclerView = (RecyclerView)this.rootView.findViewById(IdRes.recycler_view);
      this.tabLayout = (PercentRelativeLayout)this.rootView.findViewById(IdRes.tabs);
      // Tab strip height is one sixth of the stored screen height; for example, 1920 gives 320.
      this.tabLayout.getLayoutParams().height = AppState.statusStore.getInt(ArgumentKeys.BundleKeys.screenHeight) / 6;
      ((LinearLayout.LayoutParams)this.tabLayout.getLayoutParams()).setMargins(0, this.topMargin, 0, 0);
      this.tabView0 = (TextView)this.rootView.findViewById(IdRes.tab_0);
      this.tabView1 = (TextView)this.rootView.findViewById(IdRes.tab_1);
      this.tabView2 = (TextView)this.rootView.findViewById(IdRes.tab_2);
      this.recyclerView.addItemDecoration(new StockInfoFragment.MenuSpacingDecoration());
      // This read decides the initial layout, and message 3 re-reads the mode later.
      this.menuMode = AppState.statusStore.getInt(ArgumentKeys.BundleKeys.menuMode);
      if (this.menuMode == 2) {
         this.selectedTab = 0;
         this.tabLayout.setVisibility(View.VISIBLE);
         this.recyclerView.setBackgroundColor(-15064795);
         ((LinearLayout.LayoutParams)this.recyclerView.getLayoutParams()).setMargins(0, 0, 0, this.topMargin);
      } else {
         this.tabLayout.setVisibility(View.GONE);
         this.recyclerView.setBackgroundColor(-15657962);
         ((LinearLayout.LayoutParams)this.recyclerView.getLayoutParams()).setMargins(0, 0, 0, 0);
      }

      // onDestroyView removes this registration, so the two calls must stay paired.
      AppState.observerRegistry.register(this, EnumSet.ObserverType.WINDOW_CHANGE);
      // Under build 2, touches on the root, the tab strip and the grid go to a listener without a
      // stock item. Single taps there do nothing, and double taps post the frame notification.
      if (GlobalConfig.buildNumber == 2) {
         final GestureDetector gestureDetector = new GestureDetector(this.activity, new MenuGestureListener());
         this.rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
               return gestureDetector.onTouchEvent(event);
            }
         });
         this.tabLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
               return gestureDetector.onTouchEvent(event);
            }
         });
         this.recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
               return gestureDetector.onTouchEvent(event);
            }
         });
      }

      return this.rootView;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      AppState.observerRegistry.unregister(this, EnumSet.ObserverType.WINDOW_CHANGE);
   }

   @Override
   public void onDataLoaded() {
      super.onDataLoaded();
   }

   /**
    * performClick runs tabClickListener, which overwrites selectedTab with the tapped tab's tag,
    * so the tag decides the final value; tabIndex must be a valid child index.
    */
   public void selectTab(int tabIndex) {
      this.selectedTab = tabIndex;
      this.tabLayout.getChildAt(tabIndex).performClick();
   }

   @Override
   public void onNotify(EnumSet.ObserverType type, Bundle data, Bundle extra) {
      // Queued as message 3, so the layout change runs later from the handler's queue rather than
      // inside the notify call.
      if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
         Message message = new Message();
         message.what = 3;
         this.handler.sendMessage(message);
      }

   }

   /**
    * Three parallel lists indexed by position. names sets the item count, so ids and items must be
    * at least as long.
    */
   private class MenuAdapter extends RecyclerView.Adapter<StockInfoFragment.MenuViewHolder> {
      private ArrayList<String> items;
      private ArrayList<String> ids;
      private ArrayList<String> names;

      /**
       * Keeps the caller's lists by reference, so the flat lists stay shared with the fragment.
       */
      public MenuAdapter(ArrayList<String> names, ArrayList<String> ids, ArrayList<String> items) {
         this.names = names;
         this.ids = ids;
         this.items = items;
      }

      /**
       * Wraps the arrays in fresh lists, so per-tab arrays are not shared.
       */
      public MenuAdapter(String[] names, String[] ids, String[] items) {
         this.names = new ArrayList(Arrays.asList(names));
         this.ids = new ArrayList(Arrays.asList(ids));
         this.items = new ArrayList(Arrays.asList(items));
      }

      @Override
      public StockInfoFragment.MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.stockinfomenu_item, parent, false);
         return new StockInfoFragment.MenuViewHolder(view, viewType);
      }

      @Override
      public int getItemCount() {
         ArrayList list = this.names;
         return list == null ? 0 : list.size();
      }

      @Override
      public int getItemViewType(int position) {
         return this.getMenuItemType(position);
      }

      // 0: group header, 1: function entry, 2: footer hint line
      public int getMenuItemType(int position) {
         // Type 0 only for an empty item when menuMode is 0 or buildNumber is 1; type 2 only for
         // an empty item in mode 2 under build 2; everything else is 1. Example: in mode 1 with
         // build 2, a tab header's empty item gives type 1.
         if ((StockInfoFragment.this.menuMode != 0 && GlobalConfig.buildNumber != 1) || !this.items.get(position).isEmpty()) {
            if (StockInfoFragment.this.menuMode != 2 || GlobalConfig.buildNumber != 2 || !this.items.get(position).isEmpty()) {
               return 1;
            } else {
               return 2;
            }
         } else {
            return 0;
         }
      }

      /**
       * Under build 2, opens the function at position as a tap would, adding the back-view state
       * and the selected tab. An out-of-range position falls back to 0, and the flag is cleared in
       * every build so that a return is replayed only once.
       */
      public void launchFunction(int position) {
         if (GlobalConfig.buildNumber == 2) {
            Bundle bundle = new Bundle();
            if (this.items.size() <= position) {
               position = 0;
            }

            bundle.putString("functionItem", this.items.get(position));
            bundle.putString("functionID", this.ids.get(position));
            bundle.putString("functionName", this.names.get(position));
            bundle.putString("stkID", StockInfoFragment.this.stockItem.code);
            bundle.putParcelable("stkItem", StockInfoFragment.this.stockItem);
            bundle.putBoolean("needShowNativeBackView", StockInfoFragment.this.showNativeBackView);
            bundle.putInt("nativeBackGroup", StockInfoFragment.this.nativeBackGroup);
            bundle.putInt("nativeBackIndex", StockInfoFragment.this.nativeBackIndex);
            bundle.putInt("selectIndex", StockInfoFragment.this.selectedTab);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            // The dispatcher gets the function ID first. The parent fragment then receives the
            // bundle through a direct onActivityResult call with request code 1025, so
            // getParentFragment must be non-null.
            AppEventDispatcher.getInstance().dispatch(StockInfoFragment.this.activity, this.ids.get(position));
            StockInfoFragment.this.getParentFragment().onActivityResult(1025, 0, intent);
         }

         StockInfoFragment.this.showNativeBackView = false;
      }

      /**
       * Shares the given lists; nothing is copied.
       */
      public void setData(ArrayList<String> names, ArrayList<String> ids, ArrayList<String> items) {
         this.names = names;
         this.ids = ids;
         this.items = items;
      }

      public void setDataFromArrays(String[] names, String[] ids, String[] items) {
         this.names = new ArrayList(Arrays.asList(names));
         this.ids = new ArrayList(Arrays.asList(ids));
         this.items = new ArrayList(Arrays.asList(items));
      }

      @Override
      public void onBindViewHolder(StockInfoFragment.MenuViewHolder holder, final int position) {
         String name = this.names.get(position);
         holder.titleView.setText(name);
         holder.titleView.setContentDescription(name);
         // Only function entries get a touch or click handler; headers and footers just show text.
         if (this.getMenuItemType(position) == 1) {
            if (GlobalConfig.buildNumber == 2) {
               // The detector keeps this bind's position and the lists current at bind time, so a
               // row keeps opening the same entry until it is rebound.
               final GestureDetector gestureDetector = new GestureDetector(StockInfoFragment.this.activity, StockInfoFragment.this.new MenuGestureListener(StockInfoFragment.this.stockItem, position, this.names, this.ids, this.items));
               holder.titleView.setOnTouchListener(new View.OnTouchListener() {
                  @Override
                  public boolean onTouch(View view, MotionEvent event) {
                     // Every event goes to the detector and is consumed, so a single tap opens the
                     // function and a double tap posts the frame notification.
                     gestureDetector.onTouchEvent(event);
                     return true;
                  }
               });
            } else {
               // Other builds open the function on a plain click, using the position captured at
               // bind time.
               holder.titleView.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                     Bundle bundle = new Bundle();
                     if (StockInfoFragment.this.menuMode == 0) {
                        bundle.putString("functionItem", MenuAdapter.this.items.get(position));
                        bundle.putString("functionID", MenuAdapter.this.ids.get(position));
                        bundle.putString("functionName", MenuAdapter.this.names.get(position));
                        bundle.putString("stkID", StockInfoFragment.this.stockItem.code);
                     } else {
                        bundle.putString("functionItem", MenuAdapter.this.items.get(position));
                        bundle.putString("functionID", MenuAdapter.this.ids.get(position));
                        bundle.putString("functionName", MenuAdapter.this.names.get(position));
                        bundle.putString("stkID", StockInfoFragment.this.stockItem.code);
                     }

                     bundle.putParcelable("stkItem", StockInfoFragment.this.stockItem);
                     Intent intent = new Intent();
                     intent.putExtras(bundle);
                     AppEventDispatcher.getInstance().dispatch(StockInfoFragment.this.activity, MenuAdapter.this.ids.get(position));
                     StockInfoFragment.this.getParentFragment().onActivityResult(1025, 0, intent);
                  }
               });
            }
         }

      }
   }

   public class MenuViewHolder extends RecyclerView.ViewHolder {
      public TextView titleView;

      public MenuViewHolder(View itemView, int viewType) {
         super(itemView);
         int padding = (int)ViewUtil.dpToPx(StockInfoFragment.this.activity, 6);
         TextView text = (TextView)itemView.findViewById(IdRes.text);
         this.titleView = text;
         // Styling depends only on the view type given at creation, because RecyclerView reuses a
         // holder only for the same type. Headers are left-aligned on a transparent background;
         // footers and entries are centered with 6dp vertical padding.
         if (viewType == 0) {
            text.setTextColor(SkinColors.menuHeaderText);
            this.titleView.setGravity(Gravity.LEFT);
            this.titleView.setBackgroundColor(0);
         } else if (viewType == 2) {
            text.setTextColor(-7631989);
            this.titleView.setGravity(Gravity.CENTER);
            this.titleView.setPadding(0, padding, 0, padding);
            this.titleView.setBackgroundColor(0);
         } else {
            text.setTextColor(-1973791);
            this.titleView.setGravity(Gravity.CENTER);
            this.titleView.setPadding(0, padding, 0, padding);
         }

         this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)StockInfoFragment.this.textSize);
      }
   }

   /**
    * Used two ways: with no arguments on the background, where stockItem stays null and single
    * taps are ignored, and once per bound entry with that entry's position and lists.
    */
   private class MenuGestureListener extends GestureDetector.SimpleOnGestureListener {
      private STKItem stockItem;
      private int index;
      private ArrayList<String> items;
      private ArrayList<String> ids;
      private ArrayList<String> names;

      public MenuGestureListener() {
         this.stockItem = null;
         this.index = -1;
         this.items = null;
         this.ids = null;
         this.names = null;
      }

      public MenuGestureListener(STKItem stockItem, int index, ArrayList<String> names, ArrayList<String> ids, ArrayList<String> items) {
         this.stockItem = stockItem;
         this.index = index;
         this.names = names;
         this.ids = ids;
         this.items = items;
      }

      @Override
      public boolean onDoubleTap(MotionEvent event) {
         // Posts NOTIFICATION_WINDOW_CHANGE carrying the FRAME value from config; without FRAME
         // the tap is consumed and nothing is sent.
         String frame = StockInfoFragment.this.config.getString("FRAME");
         if (frame == null) {
            return true;
         } else {
            Bundle bundle = new Bundle();
            bundle.putString("FRAME", frame);
            AppState.observerRegistry.notify(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, (Bundle)null);
            return true;
         }
      }

      @Override
      public boolean onDoubleTapEvent(MotionEvent event) {
         return true;
      }

      /**
       * The view touch listeners return the detector's result, so returning true here claims the
       * down event and keeps the later events needed to detect taps coming.
       */
      @Override
      public boolean onDown(MotionEvent event) {
         return true;
      }

      /**
       * Runs only once the tap can no longer become a double tap, so a double tap never also opens
       * the function. The null check is on this listener's item, but the bundle uses the
       * fragment's current stockItem.
       */
      @Override
      public boolean onSingleTapConfirmed(MotionEvent event) {
         if (this.stockItem != null) {
            Bundle bundle = new Bundle();
            if (StockInfoFragment.this.menuMode == 0) {
               bundle.putString("functionItem", this.items.get(this.index));
               bundle.putString("functionID", this.ids.get(this.index));
               bundle.putString("functionName", this.names.get(this.index));
               bundle.putString("stkID", StockInfoFragment.this.stockItem.code);
            } else {
               bundle.putString("functionItem", this.items.get(this.index));
               bundle.putString("functionID", this.ids.get(this.index));
               bundle.putString("functionName", this.names.get(this.index));
               bundle.putString("stkID", StockInfoFragment.this.stockItem.code);
            }

            bundle.putInt("selectIndex", StockInfoFragment.this.selectedTab);
            bundle.putParcelable("stkItem", StockInfoFragment.this.stockItem);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            AppEventDispatcher.getInstance().dispatch(StockInfoFragment.this.activity, this.ids.get(this.index));
            StockInfoFragment.this.getParentFragment().onActivityResult(1025, 0, intent);
         }

         return true;
      }
   }

   /**
    * Adds 4dp on every side of each item, so neighbours are 8dp apart and edge items sit 4dp in.
    * The size is computed once, so activity must already be set when onCreateView creates the
    * decoration.
    */
   private class MenuSpacingDecoration extends RecyclerView.ItemDecoration {
      private int spacing = (int)ViewUtil.dpToPx(StockInfoFragment.this.activity, 4);

      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
         outRect.set(this.spacing, this.spacing, this.spacing, this.spacing);
      }
   }
}
