/*
 * Supplies the action-bar title, page arrows, month picker, sizes and colors that BaseOptionTFrame
 * asks its subclasses for on an option quote screen. setupVerticalTitles looks up monthSelectText
 * and wires the buttons, and loadOptionData (when forSetMonthText is true) and refreshDisplay
 * depend on that lookup. The arrow buttons move selectedIndex through functionIds, and the month
 * dialog sets inMonth and allMonthsSelected. Each of these paths then calls queryOptionEx. The
 * back button unsubscribes a PublishTelegram topic and clears three handlers before leaving.
 * monthNames.length decides whether the title is clickable, how wide its text may be, and whether
 * it shows a link icon.
 */
package com.drateto.function;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.dialog.DialogHelper;

public class OptionTitleFrame extends BaseOptionTFrame {
    /**
     * Drawable resource id handed back as the middle column's background; fixed for every
     * instance.
     */
    final private int titleBackgroundRes = DrawableRes.bg_option_t_frame_v2_title;

    @Override
    public TextView getTitleView() {
        // Null until setupVerticalTitles assigns monthSelectText from the action bar.
        return monthSelectText;
    }

    @Override
    public int getCallPutLayoutHeight() {
        // Fixed 24 dp height, converted to pixels; the int cast drops any fraction.
        return (int) ViewUtil.dpToPx(activity, 24);
    }

    @Override
    public int getMiddleColumnBackground() {
        return titleBackgroundRes;
    }

    @Override
    public void resetColumnScroll() {
        // Only makes the sub-title row and the time row visible again; no scroll position is
        // touched here.
        rootView.findViewById(R.id.option_t_frame_vertical_sub_title_main_layout).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.option_t_frame_title_time_layout).setVisibility(View.VISIBLE);
    }

    @Override
    public void setupVerticalTitles() {
        // 上方title部分
        DratetoActionBarButton leftBackButton = ((DratetoActionBarButton) actionBarView
                .findViewById(R.id.actionbar_left));
        // Falls back to an empty label when textProperties has no "BACK" key.
        leftBackButton.setText(textProperties.getProperty("BACK", ""));
        leftBackButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // isOsf picks the topic to drop: "e" when true, "P" otherwise.
                if (isOsf) {
                    PublishTelegram.getInstance().unsubscribe("e");
                } else {
                    PublishTelegram.getInstance().unsubscribe("P");
                }
                // A null token removes every pending callback and message, so no queued update
                // from these three handlers runs after the screen is left.
                mainHandler.removeCallbacksAndMessages(null);
                callUpdateHandler.removeCallbacksAndMessages(null);
                putUpdateHandler.removeCallbacksAndMessages(null);

                // Navigation comes last, after unsubscribing and clearing the handlers.
                activity.onBackPressed();
            }
        });
        // 上方標題的可點選按鈕
        monthSelectText = (TextView) actionBarView.findViewById(R.id.actionbar_title);
        monthSelectText.setContentDescription("標題切換商品");
        monthSelectText.setGravity(Gravity.CENTER);
        // Placeholder "--" fitted into half the screen width until loadOptionData writes the real
        // label.
        ViewUtil.setAutoFitText(
                monthSelectText,
                "--",
                (int) (ViewUtil.getScreenWidth(activity) / 2f),
                subTitleTextSize,
                -1);

        // A null monthNames still enables the picker; a zero-length or one-entry array disables
        // it.
        if (monthNames == null || monthNames.length > 1) {
            // 只有一個月份時不提供切換
            monthSelectText.setOnClickListener(monthClickListener2);
        } else {
            monthSelectText.setOnClickListener(null);
        }
        leftArrowView = actionBarView.findViewById(R.id.actionbar_zoom_left);
        ((DratetoActionBarButton) leftArrowView).setText(activity.getResources().getString(
                StringRes.BtnPageUp));
        leftArrowView.setContentDescription("上一個商品");
        leftArrowView.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                // Both arrows re-enable the page buttons and leave all-months mode before
                // querying.
                setPageButtonsEnabled(true);
                allMonthsSelected = false;
                // Clamped at the first item: at index 0 a tap stays at 0 and re-queries the same
                // item; at index 3 it moves to 2.
                if (selectedIndex <= 0) {
                    selectedIndex = 0;
                } else {
                    selectedIndex -= 1;
                }
                // Empties the month chosen through the dialog before querying the newly selected
                // item.
                inMonth = "";
                queryOptionEx();
            }
        });
        rightArrowView = actionBarView.findViewById(R.id.actionbar_zoom_right);
        ((DratetoActionBarButton) rightArrowView).setText(activity.getResources().getString(
                StringRes.BtnPageDown));
        rightArrowView.setContentDescription("下一個商品");
        rightArrowView.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                setPageButtonsEnabled(true);
                allMonthsSelected = false;
                // Clamped at the last item: with five ids, index 4 stays 4 and re-queries.
                if (selectedIndex >= functionIds.size() - 1) {
                    selectedIndex = functionIds.size() - 1;
                } else {
                    selectedIndex += 1;
                }
                inMonth = "";
                queryOptionEx();
            }

        });
        // 16 is ActionBar.DISPLAY_SHOW_CUSTOM; passing it alone turns every other display option
        // off and shows only the custom view.
        getActionBar().setDisplayOptions(16);

    }

    @Override
    public void loadOptionData(String commodityId, String commodityName, boolean forSetMonthText) {
        // false writes to changeMonthButton at one sixth of the screen width with buttonTextSize;
        // true writes to the title at subTitleTextSize.
        if (!forSetMonthText) {
            if (allMonthsSelected) {
                // Label is id + name + MONTH_NAME, with ALL_NAME appended while all months are
                // selected.
                ViewUtil.setAutoFitText(changeMonthButton, String.format("%s%s%s", commodityId, commodityName,
                                textProperties.getProperty("MONTH_NAME") + textProperties.getProperty("ALL_NAME")), (int) ViewUtil.getScreenWidth(activity) / 6,
                        buttonTextSize, -1);
            } else {
                ViewUtil.setAutoFitText(changeMonthButton, String.format("%s%s%s", commodityId, commodityName,
                                textProperties.getProperty("MONTH_NAME")),
                        (int) ViewUtil.getScreenWidth(activity) / 6, buttonTextSize, -1);
            }
        } else {
            // With several months, 30 dp is taken off the half-screen width to leave room for the
            // link icon that refreshDisplay adds in the same case.
            if (monthNames.length > 1) {
                if (allMonthsSelected) {
                    ViewUtil.setAutoFitText(
                            monthSelectText,
                            String.format(
                                    "%s%s%s",
                                    commodityId,
                                    commodityName,
                                    textProperties.getProperty("MONTH_NAME")
                                            + textProperties.getProperty("ALL_NAME")),
                            (int) (ViewUtil.getScreenWidth(activity) / 2f) - (int) ViewUtil.dpToPx(activity, 30), subTitleTextSize, -1);
                } else {
                    ViewUtil.setAutoFitText(monthSelectText, String.format("%s%s%s", commodityId, commodityName,
                                    textProperties.getProperty("MONTH_NAME")),
                            (int) (ViewUtil.getScreenWidth(activity) / 2f) - (int) ViewUtil.dpToPx(activity, 30), subTitleTextSize, -1);
                }
            } else {
                // A single month gets the full half width, because no icon is drawn.
                if (allMonthsSelected) {
                    ViewUtil.setAutoFitText(
                            monthSelectText,
                            String.format(
                                    "%s%s%s",
                                    commodityId,
                                    commodityName,
                                    textProperties.getProperty("MONTH_NAME")
                                            + textProperties.getProperty("ALL_NAME")),
                            (int) (ViewUtil.getScreenWidth(activity) / 2f), subTitleTextSize, -1);
                } else {
                    ViewUtil.setAutoFitText(monthSelectText, String.format("%s%s%s", commodityId, commodityName,
                                    textProperties.getProperty("MONTH_NAME")),
                            (int) (ViewUtil.getScreenWidth(activity) / 2f), subTitleTextSize, -1);
                }
            }
        }
    }

    @Override
    public void refreshDisplay() {
        // 直向下顯示Bar上的要換月資料

        if (isPortrait) {
            // Runs only in portrait; in landscape the title is left as it is.
            if (monthNames.length > 1) {
                // setCompoundDrawables draws using the drawable's own bounds, so a 25 dp square is
                // set first.
                Drawable drawable = FunctionUtil.getResources(activity).getDrawable(DrawableRes.ic_link);
                drawable.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 25),
                        (int) ViewUtil.dpToPx(activity, 25));

                monthSelectText.setCompoundDrawablePadding((int) ViewUtil.dpToPx(activity, 5));
                monthSelectText.setCompoundDrawables(null, null, drawable, null);
                // The custom view is set again after the title's icon changes.
                getActionBar().setCustomView(actionBarView);

            } else {
                // This branch sizes a drawable but passes null on all four sides, which removes
                // any icon left from a multi-month state.
                Drawable drawable = FunctionUtil.getResources(activity).getDrawable(DrawableRes.ic_link);
                drawable.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 25),
                        (int) ViewUtil.dpToPx(activity, 25));

                monthSelectText.setCompoundDrawablePadding((int) ViewUtil.dpToPx(activity, 5));
                monthSelectText.setCompoundDrawables(null, null, null, null);
                getActionBar().setCustomView(actionBarView);
            }
        }
    }

    @Override
    public OnClickListener getMonthClickListener() {
        return monthClickListener2;
    }

    // 選擇不同月份
    private OnClickListener monthClickListener2 = new OnClickListener() {

        public void onClick(View v) {
            // A new dialog is built on every click and kept in monthDialog so the item handler can
            // dismiss it.
            monthDialog = DialogHelper.createListDialog(activity, monthNames,
                    textProperties.getProperty("CHANGE_MONTH_DIALOG_TITLE", ""), true,
                    new OnItemClickListener() {

                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                long id) {
                            // Any label containing ALL_NAME switches to all-months mode.
                            if (monthNames[position].contains(textProperties.getProperty("ALL_NAME"))) {
                                allMonthsSelected = true;
                            } else {
                                allMonthsSelected = false;
                            }
                            // Keeps the text before the first "月", so "12月" gives "12"; a label
                            // without "月" is kept whole.
                            inMonth = monthNames[position].split("月")[0];
                            // The query starts before the dialog is dismissed.
                            queryOptionEx();
                            monthDialog.dismiss();
                        }

                    });
            monthDialog.show();
        }
    };

    @Override
    public int getNormalTextColor() {
        return Color.YELLOW;
    }

    @Override
    public int getHighlightTextColor() {
        // Packed ARGB; the leading FF makes the color fully opaque.
        return 0xFFFFA421;
    }

    @Override
    public int getTitleBackgroundColor() {
        return 0xFF529AB5;
    }

    @Override
    public int getTitleTextColor() {
        return Color.WHITE;
    }
}
