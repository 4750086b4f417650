/*
 * Shows a list of stock items as rows of an expandable list, one group row per item. The adapter
 * inflates a row layout once per recycled view, sizes its parts from columnWidth and columnCount2,
 * and keeps the views in a holder stored as the view's tag. Each call then rebinds the row: stripe
 * colour, swipe-panel buttons, click, long-press and touch listeners, name and code text, K bar,
 * in-out bar, and either an error message or the right-hand data columns with an optional small
 * chart. Panel buttons toggle per-item voice settings kept under groupId, open alert settings or a
 * note dialog, or pass a Bundle to host.doFunctionEvent to open the technique diagram or stock
 * detail. Fields such as columnWidth, columnKeys2, columnCount, isPortrait and isEditMode are read
 * during binding, so they must be set before the list asks for views.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.drateto.function.util.AccountUtils;
import com.drateto.function.util.BlinkUtil;
import com.drateto.function.util.FunctionUtil;
import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.finance.sqlite.record.NoteRecord;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.widget.DiagramNC;
import com.drateto.widget.DiagramSmallNC;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextViewSimple;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.MultipleOrientationSlidingDrawer;
import com.drateto.widget.NoteDialog;
import com.drateto.skin.theme.color.ThemeColors;

import java.util.ArrayList;

public class FinanceListFragment extends BaseFragment {

    /**
     * Used by the voice button to test whether a row is on screen, by comparing its position with
     * the first visible position and the child count.
     */
    private FinanceListExpanableListView listView;
    /**
     * When not null, a touch on any row other than expandedGroup closes the sliding drawer and
     * consumes the touch.
     */
    private MultipleOrientationSlidingDrawer bottomDrawer;

    /**
     * Adapter whose group views are built below; the listeners reach the current item through its
     * getGroup.
     */
    private AlertExpandableAdapter adapter;
    /**
     * Item list passed as "ItemSet" to the technique diagram and stock detail events when the
     * "Custom" flag is off.
     */
    private ArrayList<STKItem> stockItems;
    /**
     * Key under which AccountUtils stores and counts per-code voice settings, so toggles and the
     * voice limit apply per group.
     */
    private String groupId;
    /**
     * Ordered keys into customItemBundle; in "Custom" mode the event ItemSet is rebuilt by reading
     * the bundle in this order.
     */
    private String[] itemKeys;
    /**
     * Parcelable STKItem values keyed by the entries of itemKeys.
     */
    private Bundle customItemBundle;

    private ImageView iconView;
    /**
     * When false, each bound row is scrolled sideways by three quarters of the screen width; when
     * true it stays at offset 0.
     */
    private boolean isEditMode = false;
    private int firstVisibleIndex = 0;
    private int childIndex = 0;
    private boolean hasChanged = false;

    private double lowerBound = 0.0;
    private int arrowSize;
    /**
     * Base width unit in pixels for every sized part of a row: description 2 units, code 1, right
     * data columnCount2 units, drawer the screen width minus 1.
     */
    private int columnWidth;
    /**
     * Number of columnWidth units given to the right-hand data area, for example 100 px times 3
     * gives 300 px.
     */
    private int columnCount2 = 3;

    /**
     * Colour of the secondary code text in subNameView2.
     */
    private int textColor;
    /**
     * Decides whether the horn and state icons are shown or kept invisible, and is passed to
     * BlinkUtil.updateNameState.
     */
    private boolean isPortrait = true;
    /**
     * Set from the touched view's id, which getGroupView sets to the group position.
     */
    private int selectedIndex = -1;
    /**
     * Position compared with the touched row; a touch elsewhere closes the drawer while
     * bottomDrawer is set.
     */
    private int expandedGroup = -1;
    /**
     * Index into columnKeys2 of the column that may show the small chart; it is also passed to the
     * right data view as its third-column index.
     */
    private int columnCount = 2;
    /**
     * Codes handed to every right data view when its row is first built.
     */
    private String[] cachedIds;
    /**
     * Column keys for the right data view; the entry at columnCount decides whether a row shows
     * the small chart.
     */
    private String[] columnKeys2;
    private String[] columnLabels;
    private boolean crossExchangeSwitch = false;
    /**
     * Scroller given to every newly inflated row layout.
     */
    private androidx.core.widget.i scrollHelper;
    private int scrollPosition = 0;
    private LinearLayout containerLayout;

    /**
     * When true, every row's name views show the item's code instead of its name.
     */
    private boolean isUSQuote = false;


    /**
     * Holds the views of one list row.
     */
    private class ItemViewHolder {
        /**
         * stock information description
         */
        TextView descriptionView;
        /**
         * stock code
         */
        DratetoTextView codeView;
        /**
         * Passed with the K bar to BlinkUtil on every bind.
         */
        LinearLayout beforeMatchLayout;
        /**
         * the k bar of current item
         */
        KBar kBar;
        /**
         * Sized to one column less 12 dp and refreshed from the item by BlinkUtil.updateInOutBar.
         */
        InOutBar inOutBar;
        /**
         * Has any running animation cleared and is set invisible on every bind, so a recycled row
         * shows no leftover effect.
         */
        TextView backgroundView;
        /**
         * stock name
         */
        DratetoTextView nameView;
        /**
         * Second name view; it takes the same NAME or CODE key as nameView and the same BlinkUtil
         * updates.
         */
        DratetoTextView subNameView;
        /**
         * Shows the raw code in textColor; it is set to GONE when the row is first built.
         */
        DratetoTextView subNameView2;
        /**
         * voice icon
         */
        ImageView hornImage;
        /**
         * Status icon, 12 dp square, hidden in landscape.
         */
        ImageView stateImage1;
        /**
         * Status icon, 12 dp square, hidden in landscape; it is passed to both BlinkUtil paths.
         */
        ImageView stateImage2;
        /**
         * right area
         */
        FinanceTextViewSimple rightDataView;
        /**
         * swipe panel
         */
        MultipleOrientationSlidingDrawer drawer;
        /**
         * Drawer handle, set to GONE when the row is built.
         */
        View handleView;
        /**
         * swipe panel icon for closing
         */
        ImageView closeButton;
        /**
         * swipe panel icon for toggling the voice of the stock
         */
        ImageView voiceButton;
        /**
         * swipe panel icon for setting alert
         */
        ImageView alertButton;
        /**
         * Panel button that is sized to one column and set to GONE.
         */
        ImageView contentButton3;
        /**
         * swipe panel icon for opening edit note dialog
         */
        ImageView noteButton;
        /**
         * swipe panel icon for opening technique diagram
         */
        ImageView techniqueButton;
        /**
         * swipe panel icon for opening stock detail
         */
        ImageView detailButton;
        /**
         * small diagram view for stock
         */
        DiagramSmallNC smallDiagram;
        /**
         *  small diagram view holder
         */
        RelativeLayout diagramLayout;
        /**
         * delay text bubble
         */
        TextView delayBubble;
        /**
         * text for an item with error data
         */
        TextView errorText;
    }

    /**
     * Holds three text views used together as one row's set of texts.
     */
    private class AlertViewHolder {
        DratetoTextView firstView;

        DratetoTextView changeView;

        DratetoTextView centerView;
    }

    /**
     * Builds only group rows; group and child ids are always 0 and hasStableIds returns false, so
     * the list does not rely on ids to track rows.
     */
    private class AlertExpandableAdapter extends BaseExpandableListAdapter {
        /**
         * List of chart data held by the adapter.
         */
        private ArrayList<NCData> ncDataList;

        /**
         * Reuses convertView when the list supplies one, reading its holder from the tag;
         * otherwise it inflates and sizes a new row first. Binding then runs on every call, and
         * listeners are recreated each time so they capture the current groupPosition, item and
         * holder instead of those of the row's earlier use.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            // Final so the anonymous listeners below can capture the item shown by this call.
            final STKItem stockItem = (STKItem) getGroup(groupPosition);
            final ItemViewHolder viewHolder;

            if (convertView == null) {
                // Inflated against parent without attaching, so layout params of the right type
                // exist and can be resized below.
                convertView = activity.getLayoutInflater().inflate(
                        LayoutIds.list_item_simple_v3, parent, false);
                FinanceRowLayout rowLayout = (FinanceRowLayout) convertView
                        .findViewById(IdRes.finance_list_item_row_layout);
                // Row layout setup must run before initLayout so the layout starts with this
                // scroller and mode.
                rowLayout.setScroller(scrollHelper);
                rowLayout.setIsTitle(false);
                rowLayout.setIsV3Version(true);
                rowLayout.initLayout();

                viewHolder = new ItemViewHolder();
                viewHolder.descriptionView = (TextView) convertView
                        .findViewById(IdRes.finance_list_item_description);
                // The resource holds a dp count; it is converted to pixels and applied with
                // COMPLEX_UNIT_PX so it is not scaled again.
                viewHolder.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        ViewUtil.dpToPx(activity, getResources()
                                .getInteger(
                                        DimenRes.list_two_line_font_size)));
                viewHolder.descriptionView.setGravity(Gravity.LEFT);
                viewHolder.descriptionView.setPadding(
                        (int) ViewUtil.dpToPx(activity, 5), 0,
                        (int) ViewUtil.dpToPx(activity, 5), 0);
                viewHolder.codeView = (DratetoTextView) convertView
                        .findViewById(IdRes.finance_list_item_code);
                viewHolder.codeView.setTextColor(Color.WHITE);
                viewHolder.codeView.setGravity(Gravity.CENTER);
                viewHolder.codeView.setTextSize(ViewUtil.dpToPx(activity, getResources()
                        .getInteger(DimenRes.list_font_size)));
                viewHolder.codeView.setTextMargin((int) ViewUtil.dpToPx(activity, 10));

                viewHolder.beforeMatchLayout = (LinearLayout) convertView
                        .findViewById(IdRes.view_before_match);
                viewHolder.kBar = (KBar) convertView
                        .findViewById(IdRes.view_kbar);
                viewHolder.inOutBar = (InOutBar) convertView
                        .findViewById(IdRes.view_inoutbar);
                viewHolder.backgroundView = (TextView) convertView
                        .findViewById(IdRes.text_bg);

                viewHolder.nameView = (DratetoTextView) convertView
                        .findViewById(IdRes.text_name);
                viewHolder.nameView.setStkItemKey("NAME");
                viewHolder.nameView.setGravity(Gravity.CENTER);
                viewHolder.nameView.setTextSize(ViewUtil.dpToPx(activity, getResources()
                        .getInteger(DimenRes.list_font_size)));

                viewHolder.subNameView = (DratetoTextView) convertView
                        .findViewById(IdRes.text_name_sub_1);
                viewHolder.subNameView.setStkItemKey("NAME");
                viewHolder.subNameView.setGravity(Gravity.CENTER);
                viewHolder.subNameView.setTextSize(ViewUtil.dpToPx(activity, getResources()
                        .getInteger(DimenRes.list_font_size)));

                viewHolder.subNameView2 = (DratetoTextView) convertView
                        .findViewById(IdRes.text_name_sub_2);
                viewHolder.subNameView2.setGravity(Gravity.LEFT);
                viewHolder.subNameView2.setTextSize(ViewUtil.dpToPx(activity, getResources()
                        .getInteger(DimenRes.list_font_size)));
                viewHolder.subNameView2.setVisibility(View.GONE);

                viewHolder.hornImage = (ImageView) convertView
                        .findViewById(IdRes.image_horn);
                viewHolder.stateImage1 = (ImageView) convertView
                        .findViewById(IdRes.image_product_states_1);
                viewHolder.stateImage2 = (ImageView) convertView
                        .findViewById(IdRes.image_product_states_2);

                LinearLayout.LayoutParams viewLayoutParams;
                viewLayoutParams = (LinearLayout.LayoutParams) viewHolder.descriptionView
                        .getLayoutParams();
                // The description spans two columns, for example 2 × 120 px = 240 px.
                viewLayoutParams.width = columnWidth * 2;
                viewHolder.descriptionView.setLayoutParams(viewLayoutParams);

                viewLayoutParams = (LinearLayout.LayoutParams) viewHolder.codeView
                        .getLayoutParams();
                viewLayoutParams.width = columnWidth;
                viewHolder.codeView.setLayoutParams(viewLayoutParams);

                RelativeLayout.LayoutParams layoutParams;
                layoutParams = (RelativeLayout.LayoutParams) viewHolder.hornImage
                        .getLayoutParams();
                layoutParams.width = (int) ViewUtil.dpToPx(activity, 12);
                layoutParams.height = (int) ViewUtil.dpToPx(activity, 12);
                viewHolder.hornImage.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) viewHolder.stateImage1
                        .getLayoutParams();
                layoutParams.width = (int) ViewUtil.dpToPx(activity, 12);
                layoutParams.height = (int) ViewUtil.dpToPx(activity, 12);
                viewHolder.stateImage1.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) viewHolder.stateImage2
                        .getLayoutParams();
                layoutParams.width = (int) ViewUtil.dpToPx(activity, 12);
                layoutParams.height = (int) ViewUtil.dpToPx(activity, 12);
                viewHolder.stateImage2.setLayoutParams(layoutParams);

                // INVISIBLE rather than GONE keeps the icons' space in landscape, so the name
                // column does not shift.
                if (isPortrait) {
                    viewHolder.hornImage.setVisibility(View.VISIBLE);
                    viewHolder.stateImage1.setVisibility(View.VISIBLE);
                    viewHolder.stateImage2.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.hornImage.setVisibility(View.INVISIBLE);
                    viewHolder.stateImage1.setVisibility(View.INVISIBLE);
                    viewHolder.stateImage2.setVisibility(View.INVISIBLE);
                }

                layoutParams = (RelativeLayout.LayoutParams) viewHolder.nameView
                        .getLayoutParams();
                // Name width leaves 12 dp for the icons. Height is the row data height less 3 dp,
                // with the 3 dp truncated first: at density 2 with a 50 dp height, 100 − 6 = 94
                // px.
                layoutParams.width = columnWidth
                        - (int) ViewUtil.dpToPx(activity, 12);
                layoutParams.height = (int) (ViewUtil.dpToPx(activity, getResources()
                        .getInteger(DimenRes.list_data_height)) - (int) ViewUtil
                        .dpToPx(activity, 3));
                viewHolder.nameView.setLayoutParams(layoutParams);

                LinearLayout.LayoutParams layoutParams2;
                layoutParams2 = (LinearLayout.LayoutParams) viewHolder.subNameView
                        .getLayoutParams();
                // Sub name rows use the same width as the name but fixed heights of 24 dp and,
                // below, 16 dp.
                layoutParams2.width = columnWidth
                        - (int) ViewUtil.dpToPx(activity, 12);
                layoutParams2.height = (int) ViewUtil
                        .dpToPx(activity, 24);
                viewHolder.subNameView.setGravity(Gravity.CENTER);
                viewHolder.subNameView.setLayoutParams(layoutParams2);

                layoutParams2 = (LinearLayout.LayoutParams) viewHolder.subNameView2
                        .getLayoutParams();
                layoutParams2.width = columnWidth
                        - (int) ViewUtil.dpToPx(activity, 12);
                layoutParams2.height = (int) ViewUtil
                        .dpToPx(activity, 16);
                viewHolder.subNameView2.setLayoutParams(layoutParams2);

                RelativeLayout.LayoutParams layoutParams3;
                // Container of the name views, sized like nameView so they fill it.
                layoutParams3 = (RelativeLayout.LayoutParams) convertView
                        .findViewById(IdRes.view_name).getLayoutParams();
                layoutParams3.width = columnWidth
                        - (int) ViewUtil.dpToPx(activity, 12);
                layoutParams3.height = (int) (ViewUtil.dpToPx(activity, getResources()
                        .getInteger(DimenRes.list_data_height)) - (int) ViewUtil
                        .dpToPx(activity, 3));
                convertView.findViewById(IdRes.view_name).setLayoutParams(
                        layoutParams3);

                RelativeLayout.LayoutParams layoutParams4;
                // Container of the sub names, given the same size as the name container.
                layoutParams4 = (RelativeLayout.LayoutParams) convertView
                        .findViewById(IdRes.text_name_sub_layout)
                        .getLayoutParams();
                layoutParams4.width = columnWidth
                        - (int) ViewUtil.dpToPx(activity, 12);
                layoutParams4.height = (int) (ViewUtil.dpToPx(activity, getResources()
                        .getInteger(DimenRes.list_data_height)) - (int) ViewUtil
                        .dpToPx(activity, 3));
                convertView.findViewById(IdRes.text_name_sub_layout)
                        .setLayoutParams(layoutParams4);

                RelativeLayout.LayoutParams layoutParams5;
                // The in-out bar takes the name column's width.
                layoutParams5 = (RelativeLayout.LayoutParams) viewHolder.inOutBar
                        .getLayoutParams();
                layoutParams5.width = columnWidth
                        - (int) ViewUtil.dpToPx(activity, 12);
                viewHolder.inOutBar.setLayoutParams(layoutParams5);

                // initLayout runs before the inner text view is looked up.
                FinanceDataLayout financeCustomDataView = (FinanceDataLayout) convertView
                        .findViewById(IdRes.right_data2);
                financeCustomDataView.initLayout();

                viewHolder.rightDataView = (FinanceTextViewSimple) financeCustomDataView
                        .findViewById(IdRes.right_data_textview);
                // Seeds the right data view with this first item, its column width, codes and
                // keys; stkItem and the column index are set again on every bind.
                viewHolder.rightDataView.setStkItem(stockItem);
                viewHolder.rightDataView.setColumnWidth(columnWidth);
                viewHolder.rightDataView.setStkCode(cachedIds);
                viewHolder.rightDataView.setColunmThreeIndex(columnCount);
                viewHolder.rightDataView.setColumnKey(columnKeys2);
                viewHolder.rightDataView.setTotalAnimationTime(1500);

                // The outer container and the data layout both span columnCount2 columns, so they
                // stay the same width.
                RelativeLayout tempLayout = (RelativeLayout) convertView
                        .findViewById(IdRes.right_data_relativy);
                ((LinearLayout.LayoutParams) tempLayout.getLayoutParams()).width = columnWidth
                        * columnCount2;

                RelativeLayout.LayoutParams rightLP = (RelativeLayout.LayoutParams) financeCustomDataView
                        .getLayoutParams();
                rightLP.width = columnWidth * columnCount2;
                financeCustomDataView.setLayoutParams(rightLP);

                LinearLayout.LayoutParams layoutParams6 = (LinearLayout.LayoutParams) convertView
                        .findViewById(IdRes.left_name).getLayoutParams();
                layoutParams6.width = columnWidth;
                convertView.findViewById(IdRes.left_name).setLayoutParams(
                        layoutParams6);

                // The swipe panel covers everything right of the first column, for example 1080 −
                // 270 = 810 px, with the row's data height less 3 dp.
                RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) (viewHolder.drawer = (MultipleOrientationSlidingDrawer) convertView
                        .findViewById(IdRes.finance_drawer))
                        .getLayoutParams();
                layoutParam.width = (int) ViewUtil.getScreenWidth(activity)
                        - columnWidth;
                layoutParam.height = (int) (ViewUtil.dpToPx(activity, getResources()
                        .getInteger(DimenRes.list_data_height)) - (int) ViewUtil
                        .dpToPx(activity, 3));

                viewHolder.drawer.setLayoutParams(layoutParam);
                viewHolder.drawer.setVisibility(View.VISIBLE);
                viewHolder.drawer
                        .setContentSize(1);
                viewHolder.drawer.setDirection(MultipleOrientationSlidingDrawer.Direction.LEFT);
                viewHolder.drawer
                        .setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                // initState runs after size, direction and focus handling are set.
                viewHolder.drawer.initState();

                viewHolder.handleView = convertView.findViewById(IdRes.finance_handle);
                viewHolder.handleView.setVisibility(View.GONE);

                viewHolder.closeButton = (ImageView) convertView
                        .findViewById(IdRes.finance_content_0);
                // The close button takes one fifth of a column and stays INVISIBLE, so its space
                // remains.
                viewHolder.closeButton.getLayoutParams().width = columnWidth / 5;
                viewHolder.closeButton.setVisibility(View.INVISIBLE);
                viewHolder.voiceButton = (ImageView) convertView
                        .findViewById(IdRes.finance_content_1);
                viewHolder.alertButton = (ImageView) convertView
                        .findViewById(IdRes.finance_content_2);

                // The close button plus the narrower neighbour fill one column, for example 20 +
                // 80 = 100 px. In "Custom" mode the voice button takes that share and alert gets a
                // full column; otherwise voice is GONE and alert takes it.
                if (config.getBoolean("Custom", false)) {
                    viewHolder.voiceButton.setVisibility(View.VISIBLE);
                    viewHolder.voiceButton.getLayoutParams().width = (columnWidth
                            - (columnWidth / 5));
                    viewHolder.alertButton.getLayoutParams().width = columnWidth;
                } else {
                    viewHolder.voiceButton.setVisibility(View.GONE);
                    viewHolder.voiceButton.getLayoutParams().width = columnWidth;
                    viewHolder.alertButton.getLayoutParams().width = (columnWidth
                            - (columnWidth / 5));
                }
                // The remaining panel buttons are one column wide; only the technique button is
                // left visible here.
                viewHolder.contentButton3 = (ImageView) convertView
                        .findViewById(IdRes.finance_content_3);
                viewHolder.contentButton3.getLayoutParams().width = columnWidth;
                viewHolder.contentButton3.setVisibility(View.GONE);
                viewHolder.noteButton = (ImageView) convertView
                        .findViewById(IdRes.finance_content_4);
                viewHolder.noteButton.getLayoutParams().width = columnWidth;
                viewHolder.noteButton.setVisibility(View.GONE);
                viewHolder.techniqueButton = (ImageView) convertView
                        .findViewById(IdRes.finance_content_5);
                viewHolder.techniqueButton.getLayoutParams().width = columnWidth;
                viewHolder.detailButton = (ImageView) convertView
                        .findViewById(IdRes.finance_content_6);
                viewHolder.detailButton.getLayoutParams().width = columnWidth;
                viewHolder.detailButton.setVisibility(View.GONE);

                viewHolder.drawer.setOnDrawerOpenListener(new MultipleOrientationSlidingDrawer.OnDrawerOpenListener() {
                    @Override
                    public void onDrawerOpen() {

                    }
                });

                viewHolder.drawer
                        .setOnDrawerCloseListener(new MultipleOrientationSlidingDrawer.OnDrawerCloseListener() {
                            @Override
                            public void onDrawerClose() {
                            }
                        });

                // The chart holder is one column wide with the row data height less 3 dp.
                viewHolder.diagramLayout = (RelativeLayout) convertView
                        .findViewById(IdRes.diagram_layout);
                viewHolder.diagramLayout.getLayoutParams().width = columnWidth;
                ViewGroup.LayoutParams smallViewLP = viewHolder.diagramLayout
                        .getLayoutParams();
                smallViewLP.height = (int) (ViewUtil.dpToPx(activity, getResources()
                        .getInteger(DimenRes.list_data_height)) - (int) ViewUtil
                        .dpToPx(activity, 3));

                viewHolder.smallDiagram = (DiagramSmallNC) convertView
                        .findViewById(IdRes.diagram_small_nc);
                // Max and min labels show when the "SHOW_DIAGRAM_MAX_MIN" property is "Y", which
                // is also the default when it is absent.
                viewHolder.smallDiagram.setShowMaxMin(configProperties.getProperty(
                        "SHOW_DIAGRAM_MAX_MIN", "Y")
                        .equals("Y"));
                viewHolder.smallDiagram.setLineWidth(ViewUtil.dpToPx(activity, 1));
                viewHolder.smallDiagram.setTextSize(ViewUtil.dpToPx(activity, 6));
                viewHolder.smallDiagram.setEmptyTextSize(ViewUtil.dpToPx(activity, 6));
                viewHolder.smallDiagram.setTimeTextColor(ColorUtil.toColor(ThemeColors.diagramTimeText));
                // The chart starts with no item or data; binding fills it only for SMALL_NC rows.
                viewHolder.smallDiagram.setItem(null);
                viewHolder.smallDiagram.setNCData(null);

                RelativeLayout.LayoutParams bubbleLP = (RelativeLayout.LayoutParams) (viewHolder.delayBubble = (TextView) convertView
                        .findViewById(IdRes.text_delay_bubble))
                        .getLayoutParams();
                // Integer arithmetic multiplies before dividing, so 130 px gives 97 px wide. The
                // height converts the data height to int pixels before taking three quarters.
                bubbleLP.width = columnWidth * 3 / 4;
                bubbleLP.height = (int) ViewUtil.dpToPx(activity, getResources()
                        .getInteger(DimenRes.list_data_height))
                        * 3
                        / 4;
                viewHolder.delayBubble.setLayoutParams(bubbleLP);
                viewHolder.errorText = (TextView) convertView
                        .findViewById(IdRes.text_error);
                // The error text spans three columns.
                viewHolder.errorText.getLayoutParams().width = columnWidth * 3;
                // The tag lets later calls with this recycled view skip building.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) convertView.getTag();
            }
            // Alternating stripe by parity: even positions use rowBackgroundEven, odd ones
            // rowBackgroundOdd.
            convertView
                    .findViewById(IdRes.finance_list_item_row_layout)
                    .setBackgroundColor(
                            ColorUtil
                                    .toColor(groupPosition % 2 == 0 ? ThemeColors.rowBackgroundEven
                                            : ThemeColors.rowBackgroundOdd));

            // Text comes from the item's market type, or null when the item has none.
            String msg = (((STKItem) adapter.getGroup(groupPosition)).marketType != null) ? FunctionUtil
                    .getAlertMarket(activity, ((STKItem) adapter.getGroup(groupPosition)).marketType)
                    : null;
            // The alert button is hidden when there is no market text or when
            // GlobalConfig.retryCount equals the value tested here; otherwise it is shown.
            if (msg == null || GlobalConfig.retryCount == 100003) {
                viewHolder.alertButton.setVisibility(View.GONE);
            } else {
                viewHolder.alertButton.setVisibility(View.VISIBLE);
            }

            // In "Custom" mode the voice button image shows whether voice is stored as on for this
            // code in groupId.
            if (config.getBoolean("Custom", false)) {
                if (AccountUtils.isVoiceEnabled(activity, groupId,
                        ((STKItem) adapter.getGroup(groupPosition)).code)) {
                    viewHolder.voiceButton.setImageResource(DrawableIds.btn_slide_vol_press);
                } else {
                    viewHolder.voiceButton.setImageResource(DrawableIds.btn_slide_vol_normal);
                }
            }

            // Close only collapses the sliding drawer.
            viewHolder.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeSlidingDrawer();
                }
            });

            viewHolder.voiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    ImageView imageView;
                    // Uses the holder's horn only when the position lies in the visible range, for
                    // example first 10 with 6 children covers 10 to 15. Otherwise a detached
                    // ImageView takes the image changes, and only the stored setting matters.
                    if (groupPosition >= listView.getFirstVisiblePosition()
                            && groupPosition < listView
                            .getFirstVisiblePosition()
                            + listView.getChildCount()) {
                        // 在當前屏幕裡
                        imageView = viewHolder.hornImage;
                    } else {
                        // 虛擬出一個當前不可見的view
                        imageView = new ImageView(activity);
                    }

                    // Turning voice off hides the horn, shows the normal button image and stores
                    // false.
                    if (AccountUtils.isVoiceEnabled(activity, groupId,
                            ((STKItem) adapter.getGroup(groupPosition)).code)) {
                        imageView.setVisibility(View.INVISIBLE);
                        ((ImageView) arg0)
                                .setImageResource(DrawableIds.btn_slide_vol_normal);
                        AccountUtils.setVoiceEnabled(activity, groupId,
                                ((STKItem) adapter.getGroup(groupPosition)).code,
                                false);
                    } else {
                        // Turning voice on is allowed only while the group's voice count is below
                        // the "TTS_Max_Limit" property, which must parse as an integer or
                        // Integer.parseInt throws.
                        if (AccountUtils.getVoiceCount(activity, groupId) < Integer
                                .parseInt(configProperties.getProperty(
                                        "TTS_Max_Limit")))// 自選股的語音限制數量
                        {
                            ((ImageView) arg0)
                                    .setImageResource(DrawableIds.btn_slide_vol_press);
                            // The horn image depends on GlobalConfig.isMaintenance; the same
                            // choice is made when binding below.
                            if (GlobalConfig.isMaintenance) {
                                imageView.setImageResource(DrawableIds.ic_voice_on);
                            } else {
                                imageView
                                        .setImageResource(DrawableIds.ic_voice_off);
                            }
                            imageView.setVisibility(View.VISIBLE);
                            AccountUtils.setVoiceEnabled(activity, groupId,
                                    stockItem.code, true);
                        } else {
                            // At the limit, nothing is changed and a dialog shows the
                            // "TTS_REACH_MAX_LIMIT" text with the limit formatted in.
                            DialogHelper
                                    .createMessageDialog(activity,
                                            String.format(textProperties
                                                            .getProperty("TTS_REACH_MAX_LIMIT"),
                                                    configProperties
                                                            .getProperty("TTS_Max_Limit")),
                                            null).show();
                        }
                    }
                }
            });

            viewHolder.alertButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    openAlertSetting(stockItem);
                }
            });

            viewHolder.noteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // A new note record for this code, user and product is handed to the dialog;
                    // the callback shows a toast only when the result is false.
                    final NoteDialog dialog = new NoteDialog(activity);
                    NoteRecord noteRecord = new NoteRecord();
                    noteRecord.setStockCode(((STKItem) adapter
                            .getGroup(groupPosition)).code);
                    noteRecord.setUserId(GlobalConfig.userId);
                    noteRecord.setProductId(GlobalConfig.productId);

                    dialog.setNote(noteRecord, new NoteDialog.NoteCallback() {
                        @Override
                        public void onResult(Boolean result) {
                            if (!result) {
                                Toast.makeText(activity,
                                        textProperties.getProperty("ERROR_ADD_NOTE"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, true);
                    // The dialog is shown against the tapped button.
                    dialog.show(arg0);
                }
            });

            viewHolder.techniqueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The flag is stored in statusStore before the event is sent.
                    AppState.statusStore
                            .putBoolean(
                                    ArgumentKeys.bundleKeys.techniqueDiagramFlag,
                                    true);
                    Bundle args = new Bundle();
                    args.putString("FunctionType",
                            "EventManager");
                    args.putString("FunctionEvent",
                            "TechniqueDiagram");
                    // This local config shadows the fragment field, which is why the "Custom"
                    // check is written as FinanceListFragment.this.config.
                    Bundle config = new Bundle();
                    // In "Custom" mode the ItemSet is built from customItemBundle in itemKeys
                    // order and marked "Custom"; otherwise stockItems is passed.
                    if (FinanceListFragment.this.config.getBoolean("Custom", false)) {
                        ArrayList<STKItem> itemSet = new ArrayList<STKItem>();
                        for (String customItemKey : itemKeys) {
                            itemSet.add((STKItem) customItemBundle
                                    .getParcelable(customItemKey));
                        }
                        config.putParcelableArrayList("ItemSet",
                                itemSet);
                        config.putBoolean("Custom", true);
                    } else {
                        config.putParcelableArrayList("ItemSet",
                                stockItems);
                    }
                    // The target item and its position go with the set, so the receiver can find
                    // the item in the list.
                    config.putParcelable("stkItem",
                            (STKItem) adapter.getGroup(groupPosition));
                    config.putInt("ItemPosition",
                            groupPosition);
                    config.putBoolean(
                            "IsStockDetailFrame", true);
                    // Called after every key is put, so it sees the full config.
                    FunctionUtil.setupStockDetailConfig(config);
                    args.putBundle("Config", config);
                    // Sends the config nested under "Config", with type "EventManager" and event
                    // "TechniqueDiagram".
                    host.doFunctionEvent(args);
                }
            });

            // Sends the same ItemSet and position as the technique event, but with event
            // "StockDetail", no "stkItem", no detail-frame flag and no status flag.
            viewHolder.detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Bundle args = new Bundle();
                    args.putString("FunctionType",
                            "EventManager");
                    args.putString("FunctionEvent",
                            "StockDetail");
                    Bundle config = new Bundle();
                    if (FinanceListFragment.this.config.getBoolean("Custom", false)) {
                        ArrayList<STKItem> itemSet = new ArrayList<STKItem>();
                        for (String customItemKey : itemKeys) {
                            itemSet.add((STKItem) customItemBundle
                                    .getParcelable(customItemKey));
                        }
                        config.putParcelableArrayList("ItemSet",
                                itemSet);
                        config.putBoolean("Custom", true);
                    } else {
                        config.putParcelableArrayList("ItemSet",
                                stockItems);
                    }
                    config.putInt("ItemPosition",
                            groupPosition);
                    args.putBundle("Config", config);
                    host.doFunctionEvent(args);
                }
            });

            // The view id carries the position so the touch listener can read it back into
            // selectedIndex.
            convertView.setId(groupPosition);

            // Tapping the row or the small chart both go to onGroupClick2 with this position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onGroupClick2(groupPosition);
                }
            });

            viewHolder.smallDiagram
                    .setOnSingleClick(new DiagramNC.SingleClickListener() {
                        @Override
                        public void onSingleClick() {
                            onGroupClick2(groupPosition);
                        }
                    });

            // Long presses on the chart and on the row both call onItemLongPress; the row returns
            // its result to say whether the press was consumed.
            viewHolder.smallDiagram.setOnLongClick(new DiagramNC.LongClickListener() {
                @Override
                public void onLongClick(View v) {
                    onItemLongPress(viewHolder, groupPosition);
                }
            });

            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View arg0) {
                    return onItemLongPress(viewHolder, groupPosition);
                }
            });

            // Touches are consumed only to close an open drawer from another row. For example,
            // with expandedGroup 2, touching row 5 closes it and stops the tap; touching row 2
            // passes through.
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    selectedIndex = v.getId();
                    if (bottomDrawer != null) {
                        if (expandedGroup != selectedIndex) {
                            closeSlidingDrawer();
                            return true;
                        }
                    }
                    return false;
                }
            });
            // outside edit mode the row is scrolled horizontally by three quarters of the screen width
            convertView
                    .findViewById(IdRes.finance_list_item_row_layout)
                    .scrollTo(
                            isEditMode ? 0
                                    : (int) (ViewUtil.getScreenWidth(activity) * 3.0F / 4.0F),
                            0);


            // Every data view is tagged with the current position, replacing the tag from the
            // row's earlier use.
            viewHolder.beforeMatchLayout.setTag(groupPosition);
            viewHolder.descriptionView.setTag(groupPosition);
            viewHolder.codeView.setTag(groupPosition); // 股票代碼
            viewHolder.kBar.setTag(groupPosition); // KBar
            viewHolder.inOutBar.setTag(groupPosition);
            viewHolder.backgroundView.setTag(groupPosition);
            viewHolder.nameView.setTag(groupPosition); // 公司名稱
            viewHolder.subNameView.setTag(groupPosition);
            viewHolder.subNameView2.setTag(groupPosition);
            viewHolder.stateImage1.setTag(groupPosition);
            viewHolder.stateImage2.setTag(groupPosition);
            viewHolder.delayBubble.setTag(groupPosition);
            viewHolder.errorText.setTag(groupPosition);
            viewHolder.rightDataView.setTag(groupPosition);
            viewHolder.diagramLayout.setTag(groupPosition);
            viewHolder.smallDiagram.setTag(groupPosition);
            // Recycled rows are reset first: the right data is shown, error, description and code
            // are cleared, and bubble and chart are hidden, so an earlier item's state never
            // remains.
            convertView.findViewById(IdRes.right_data_textview).setVisibility(
                    View.VISIBLE);

            viewHolder.errorText.setText("");
            viewHolder.errorText.setVisibility(View.GONE);
            viewHolder.descriptionView.setText("");
            viewHolder.descriptionView.invalidate();
            viewHolder.codeView.setText("");
            viewHolder.codeView.invalidate();
            viewHolder.delayBubble.setVisibility(View.GONE);
            viewHolder.diagramLayout.setVisibility(View.GONE);
            viewHolder.smallDiagram.setItem(null);
            viewHolder.smallDiagram.setNCData(null);

            // Any running animation is cleared before the background is hidden.
            if (viewHolder.backgroundView.getAnimation() != null)
                viewHolder.backgroundView.clearAnimation();
            viewHolder.backgroundView.setVisibility(View.INVISIBLE);


            // The name shows the item's name, unless isUSQuote is set or the code contains ".US":
            // "AAPL.US" shows CODE.
            if (!isUSQuote && !stockItem.code.contains(".US")) {
                viewHolder.nameView.setStkItemKey("NAME");
            } else {
                viewHolder.nameView.setStkItemKey("CODE");
            }

            viewHolder.nameView.setSTKItem(stockItem);
            viewHolder.nameView.invalidate();

            viewHolder.subNameView.setSTKItem(stockItem);
            if (!isUSQuote && !stockItem.code.contains(".US")) {
                viewHolder.subNameView.setStkItemKey("NAME");
            } else {
                viewHolder.subNameView.setStkItemKey("CODE");
            }
            viewHolder.subNameView.invalidate();

            // With enableCrashReport set, one combined BlinkUtil call updates the K bar and names.
            // Otherwise separate calls do it, and only those receive stateImage1 and isPortrait.
            if (GlobalConfig.enableCrashReport) {
                BlinkUtil.updateKBarAndName(activity, stockItem, viewHolder.kBar,
                        viewHolder.beforeMatchLayout, viewHolder.nameView, viewHolder.subNameView,
                        viewHolder.subNameView, viewHolder.stateImage2);
            } else {
                BlinkUtil.updateKBar(activity, stockItem, viewHolder.kBar,
                        viewHolder.beforeMatchLayout);
                BlinkUtil.updateNameState(activity, stockItem, viewHolder.nameView,
                        viewHolder.subNameView, viewHolder.subNameView, viewHolder.stateImage1,
                        viewHolder.stateImage2, isPortrait);
            }
            // The in-out bar is refreshed on every bind, in either mode.
            BlinkUtil.updateInOutBar(activity, viewHolder.inOutBar, stockItem);

            // The horn shows only when enableCache is on, the "Custom" flag is true and voice is
            // stored as on for this code; Bundle.getBoolean returns false for a missing key.
            if (GlobalConfig.enableCache) {
                if (config.getBoolean("Custom")) {
                    if (AccountUtils.isVoiceEnabled(activity, groupId, stockItem.code)) {
                        viewHolder.hornImage.setVisibility(View.VISIBLE);
                        if (GlobalConfig.isMaintenance)
                            viewHolder.hornImage.setImageResource(DrawableIds.ic_voice_on);
                        else
                            viewHolder.hornImage.setImageResource(DrawableIds.ic_voice_off);
                    } else {
                        viewHolder.hornImage.setVisibility(View.INVISIBLE);
                    }
                } else {
                    viewHolder.hornImage.setVisibility(View.INVISIBLE);
                }
            } else {
                viewHolder.hornImage.setVisibility(View.INVISIBLE);
            }

            // Text sizes are set again on each bind: 16 dp for the sub code and 18 dp for the main
            // code.
            viewHolder.subNameView2.setTextColor(textColor);
            viewHolder.subNameView2.setText(stockItem.code);
            viewHolder.subNameView2.setTextSize(ViewUtil.dpToPx(activity, 16));
            viewHolder.subNameView2.invalidate();
            viewHolder.codeView.setTextColor(Color.WHITE);
            viewHolder.codeView.setText(stockItem.code);
            viewHolder.codeView.setTextSize(ViewUtil.dpToPx(activity, 18));
            viewHolder.codeView.invalidate();

            // The description is filled only when extraInfo is present; otherwise it stays empty
            // from the reset above.
            if (stockItem.extraInfo != null) {
                viewHolder.descriptionView.setText(FunctionUtil.getDescription(stockItem, textProperties));
                viewHolder.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil
                        .dpToPx(activity, getResources().getInteger(
                                DimenRes.list_two_line_font_size)));
                viewHolder.descriptionView.invalidate();
            }

            // Error rows hide the data, chart and bubble and fit the message into three quarters
            // of the screen width, for example (1080 × 3) / 4 = 810 px.
            if (stockItem == null || stockItem.errorMessage != null) {
                convertView.findViewById(IdRes.right_data_textview).setVisibility(View.GONE);
                viewHolder.diagramLayout.setVisibility(View.GONE);
                viewHolder.delayBubble.setVisibility(View.GONE);

                String displayText = stockItem.errorMessage;
                ViewUtil.setFitText(viewHolder.errorText, displayText,
                        ((int) ViewUtil.getScreenWidth(activity) * 3) / 4, ViewUtil
                                .dpToPx(activity, getResources().getInteger(
                                        DimenRes.list_font_size)));
                viewHolder.errorText.setVisibility(View.VISIBLE);
            } else {
                // Shows the chart only when the selected column key is "SMALL_NC", with data from
                // getNcData for this position; columnCount must be a valid index into columnKeys2.
                if (columnKeys2[columnCount].equals("SMALL_NC")) {
                    viewHolder.diagramLayout.setVisibility(View.VISIBLE);
                    viewHolder.smallDiagram.setItem(stockItem);
                    viewHolder.smallDiagram
                            .setNCData(getNcData(groupPosition));
                }
                // The right data view is pointed at this item and column index on every bind,
                // because the view may be recycled.
                viewHolder.rightDataView.setStkItem(stockItem);
                viewHolder.rightDataView.setColunmThreeIndex(columnCount);
                viewHolder.rightDataView.invalidate();

                // For items that do not require level 2, any bubble animation left from the row's
                // earlier use is cleared.
                if (viewHolder.delayBubble != null && !GlobalConfig.requiresLevel2(stockItem) && viewHolder.delayBubble.getAnimation() != null)
                    viewHolder.delayBubble.clearAnimation();

                // The delay bubble shows for 3000 ms only for level-2 items in "Custom" mode, and
                // only if the item has not been shown yet and no animation is running; all other
                // rows hide it.
                if (GlobalConfig.requiresLevel2(stockItem)
                        && config.getBoolean("Custom", false)) {
                    if (!stockItem.hasShown && viewHolder.delayBubble.getAnimation() == null) {
                        BlinkUtil.showDelayBubble(stockItem, viewHolder.delayBubble,
                                textProperties.getProperty("DELAY_TEXT", ""),
                                3000);
                    }
                } else {
                    viewHolder.delayBubble.setVisibility(View.GONE);
                }
            }
            // Marks the item shown after binding, so its delay bubble appears only on its first
            // display.
            stockItem.hasShown = true;

            return convertView;
        }

        /**
         * Child and group ids are constant 0.
         */
        @Override
        public long getChildId(int arg0, int arg1) {
            return 0;
        }

        @Override
        public long getGroupId(int arg0) {
            return 0;
        }

        /**
         * False, matching the constant ids above.
         */
        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Every child is reported as selectable.
         */
        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }
    }
}
