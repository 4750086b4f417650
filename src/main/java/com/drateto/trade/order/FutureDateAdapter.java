/*
 * Backs a list of contract months in which each row shows a date and deal price and, outside mode
 * 3, a buy and a sell button, with at most one side on one row chosen across the list. getView
 * seeds per-row flags, preselects the row whose date matches the page's month text while nothing
 * is chosen, colours the deal against cost, and wires click handlers. A button click goes through
 * selectSide, which clears the previous choice before recording the new one, then tells the
 * listener and invalidates the list so every row redraws from selectedPosition and selectedSide.
 * In mode 3 the buttons are hidden and a row click takes its side from the page's radio buttons.
 */
package com.drateto.trade.order;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drateto.trade.setup.TradeUtility;

import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;

import java.util.ArrayList;

public class FutureDateAdapter extends BaseAdapter {
  /**
   * May be null; every callback site checks it before calling.
   */
  private OnDateSelectListener listener;
  private ArrayList<DateItem> items;
  /**
   * Mode 3 hides the side buttons and uses whole-row clicks; any other value shows the buttons.
   */
  private int mode;
  /**
   * Index of the chosen row, -1 until preselection in getView or a button click sets it; while it
   * is -1, getView keeps trying to preselect.
   */
  private int selectedPosition;
  /**
   * "B" or "S" for the chosen row; empty until the first choice.
   */
  private String selectedSide;
  private LayoutInflater inflater;
  /**
   * The page's root view, searched for the month text views and the buy/sell radio buttons.
   */
  private View parentView;
  /**
   * Per-position flags, filled with false the first time getView meets a position; row drawing
   * reads selectedPosition and selectedSide rather than these.
   */
  private SparseArray<Boolean> buySelected;
  private SparseArray<Boolean> sellSelected;

  public FutureDateAdapter(Context context, ArrayList<DateItem> items, View rootView, int mode, OnDateSelectListener l) {
    this.items = items;
    inflater = LayoutInflater.from(context);
    this.mode = mode;
    this.parentView = rootView;
    this.listener = l;
    buySelected = new SparseArray<>();
    sellSelected = new SparseArray<>();
    selectedSide = "";
    selectedPosition = -1;
  }

  /**
   * Moves the single selection to position: if a row was chosen, its flag and DateItem.side are
   * cleared first, then the new row is marked. E.g. with "B" chosen on row 2, selectSide("S", 5)
   * clears row 2, sets row 5's sell flag and side "S", and leaves selectedPosition 5.
   */
  private void selectSide(String side, int position) {
    // side : B = 買進， S = 賣出
    // 舊的按鍵取消選取
    if(selectedPosition >= 0) {
      if(selectedSide.equals("B")) {
        buySelected.setValueAt(selectedPosition, false);
      } else {
        sellSelected.setValueAt(selectedPosition, false);
      }
      items.get(selectedPosition).side = "";
    }
    // 記錄新的被選按鍵
    if(side.equals("B")) {
      // Any side other than "B" lands in the sell branch.
      buySelected.setValueAt(position, true);
    } else {
      sellSelected.setValueAt(position, true);
    }
    items.get(position).side = side;
    this.selectedPosition = position;
    this.selectedSide = side;
  }

  @Override
  public int getCount() {
    // A null list shows as empty.
    return items == null ? 0 : items.size();
  }

  @Override
  public Object getItem(int position) {
    // Returns the position itself, not the DateItem; row data is read from items.
    return position;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    DateItemHolder holder;
    // View holder reuse: the four child views are looked up once per inflated row and read back
    // from the tag when Android recycles the view.
    if(convertView == null) {
      convertView = inflater.inflate(LayoutRes.fo_future_date_item, parent, false);
      holder = new DateItemHolder();
      holder.dateView = (TextView) convertView.findViewById(ViewIds.fo_item_date);
      holder.dealView = (TextView) convertView.findViewById(ViewIds.fo_item_deal);
      holder.buyButton = (Button) convertView.findViewById(ViewIds.f_item_rb_buy);
      holder.sellButton = (Button) convertView.findViewById(ViewIds.f_item_rb_sell);
      convertView.setTag(holder);
    } else {
      holder = (DateItemHolder) convertView.getTag();
    }

    // 尚未記錄的位置先預設為未選取
    if(buySelected.get(position) == null) {
      buySelected.put(position, false);
      sellSelected.put(position, false);
    }
    final DateItem item = items.get(position);
    // Nothing chosen yet: set up the buttons and try to preselect from the page's current month.
    if(selectedPosition == -1) {
      TextView setMnth;
      if(mode == 3) {
        // 選擇權試搓
        setMnth = (TextView) parentView.findViewById(ViewIds.tv_month2);
        // 選擇權不用選擇買賣方
        holder.buyButton.setVisibility(View.GONE);
        holder.sellButton.setVisibility(View.GONE);
      } else {
        // 期貨或選擇權下單
        setMnth = (TextView) parentView.findViewById(ViewIds.tv_month);
        // Both buttons are reset because a recycled row view may still show another row's
        // selection.
        holder.buyButton.setVisibility(View.VISIBLE);
        holder.sellButton.setVisibility(View.VISIBLE);
        holder.buyButton.setSelected(false);
        holder.sellButton.setSelected(false);

        // 預設選取與目前月份相同的項目
        String month = setMnth.getText().toString();
        // Preselects only when the month text is non-empty and equals this row's date; the side
        // comes from whichever page radio button is checked, and if neither is, selectedPosition
        // is still set while selectedSide stays empty.
        if(!TextUtils.isEmpty(month) && item.date.equals(month)) {
          selectedPosition = position;
          if(((RadioButton) parentView.findViewById(ViewIds.f_rb_buy)).isChecked()) {
            holder.buyButton.setSelected(true);
            buySelected.setValueAt(position, true);
            items.get(position).side = "B";
            selectedSide = "B";
            // The listener hears of a preselection during drawing, just as it would of a click.
            if(listener != null)
              listener.onSelect(position, items.get(position), "B");
          } else if(((RadioButton) parentView.findViewById(ViewIds.f_rb_sell)).isChecked()) {
            holder.sellButton.setSelected(true);
            sellSelected.setValueAt(position, true);
            items.get(position).side = "S";
            selectedSide = "S";
            if (listener != null)
              listener.onSelect(position, items.get(position), "S");
          }
        }
      }
    } else {
      // 選取過
      if(mode != 3) {
        // A choice exists: clear both buttons, then light only the recorded side on the chosen
        // row, so recycled views never keep a stale highlight.
        holder.buyButton.setSelected(false);
        holder.sellButton.setSelected(false);
        if(selectedPosition == position) {
          if (selectedSide.equals("B"))
            holder.buyButton.setSelected(true);
          else if (selectedSide.equals("S"))
            holder.sellButton.setSelected(true);
        }
      }
    }
    holder.dateView.setText(items.get(position).date);
    holder.dealView.setText(items.get(position).deal);
    // Colours only a non-empty deal, using diff = deal minus cost from calculateDiff: deal 101
    // with cost 100 gives a positive diff and red, below cost gives green, equal gives white.
    // Double.parseDouble throws if diff is not numeric.
    if(items.get(position).deal != null && !items.get(position).deal.equals("")) {
      String diff = TradeUtility.getInstance().calculateDiff("-", items.get(position).deal, items.get(position).cost);
      if (Double.parseDouble(diff) > 0) holder.dealView.setTextColor(Color.RED);
      else if (Double.parseDouble(diff) < 0) holder.dealView.setTextColor(Color.GREEN);
      else holder.dealView.setTextColor(Color.WHITE);
    }

    if(mode != 3) {
      // Drops any row click listener a view may carry from an earlier binding.
      convertView.setOnClickListener(null);
      // 設定此兩個button是基於row的position
      holder.buyButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                              // A tap on the side already chosen on this row is
                                              // ignored; otherwise the selection moves, the
                                              // listener is told, and notifyDataSetInvalidated
                                              // makes every row redraw, which clears the old row's
                                              // button.
                                              if(!(selectedPosition == position && selectedSide.equals("B"))) {
                                                // 舊的清除，重選新的按鍵
                                                selectSide("B", position);
                                                // 做出選取效果
                                                v.setSelected(true);
                                                if (listener != null) {
                                                  listener.onSelect(position, items.get(position), "B");
                                                }
                                                notifyDataSetInvalidated();
                                              }
                                            }
                                          }
      );
      holder.sellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Same flow as the buy button, with "S".
              if(!(selectedPosition == position && selectedSide.equals("S"))) {
                // 和前次點擊的不同才處理
                selectSide("S", position);
                v.setSelected(true);
                if(listener != null) {
                  listener.onSelect(position, items.get(position), "S");
                }
                notifyDataSetInvalidated();
              }
            }
          }
      );
    } else {
      // 點擊整列時依買賣別選項設定方向
      convertView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                          // Clearing every item's side first leaves at most one
                                          // item with a side; the tapped item's side follows the
                                          // page's f_rb_buy1 or f_rb_sell1 radio button and stays
                                          // "" if neither is checked, which is still passed to the
                                          // listener.
                                          if(selectedPosition == position) return;
                                          for(DateItem item : items) {
                                            item.side = "";
                                          }
                                          DateItem clickItem = items.get(position);
                                          if(((RadioButton) parentView.findViewById(ViewIds.f_rb_buy1)).isChecked()) {
                                            clickItem.side = "B";
                                          } else if(((RadioButton) parentView.findViewById(ViewIds.f_rb_sell1)).isChecked()) {
                                            clickItem.side = "S";
                                          }
                                          if(listener != null) {
                                            listener.onSelect(position, clickItem, clickItem.side);
                                          }
                                        }
                                      }
      );
    }

    return convertView;
  }

  /**
   * Receives the row position, its DateItem and "B", "S" or, from a mode-3 row tap with no radio
   * checked, "".
   */
  public interface OnDateSelectListener {
    public void onSelect(int position, DateItem item, String side);
  }

  /**
   * Row data with every field defaulting to "" rather than null; deal and cost drive the colour,
   * and side is written by the adapter.
   */
  public static class DateItem {
    public String title = "";
    public String date = "";
    public String deal = "";
    public String cost = "";
    // side : B = 買進 S = 賣出
    public String side = "";
    // the contract: its code (without the product), month (yyyyMM), deal and reference price, side B / S
    public String code = "";
    public String month = "";
    public String price = "";
    public String refPrice = "";
    public String bs = "";
  }

  /**
   * Cached child views of one row, kept in the row view's tag.
   */
  private static class DateItemHolder {
    private TextView dateView;
    private TextView dealView;
    private Button buyButton;
    private Button sellButton;
  }
}
