/*
 * Shows one financial table whose header cell doubles as a picker for the subject that drives the
 * data request. bindItems copies each item's yq into values, styles the header cell with the
 * current subject and an arrow, and wires a click that opens a list dialog. Choosing an entry
 * stores selectedIndex, relabels the cell and requests the data again, by query in simulated mode
 * and by command otherwise. getcommend reads the same selectedIndex to build that request, so the
 * picker and the request share this one field.
 */
package com.drateto.function;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.nativeafter.FinancialItem;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.dialog.DialogHelper;

import com.drateto.telegram.request.RequestBuilder;

public class FinanceSubjectTable extends FinanceTableFragment {
    /**
     * Index into percentSubjects; it starts at the first subject and only the picker changes it,
     * so it stays within the menu that was shown.
     */
    private int selectedIndex = 0;
    private String[] percentSubjects;

    public FinanceSubjectTable(Context context, String title) {
        super(context, title);
        // Comma-separated subject list from settings; an empty property still splits into one
        // empty entry, so index 0 is always valid.
        percentSubjects = settings.getProperty("STOCK_PERCENT_SUBJECT", "")
                                  .split(",");
    }

    protected void bindItems(
        final FinancialItem[] items)
    {
        // The array is allocated when the item count changes and reused otherwise.
        if (values == null || values.length != items.length)
            values = new String[items.length];

        // Each row's value is the item's yq field, kept in the same order as items.
        for (int i = 0; i < items.length; i++) {
            values[i] = items[i].yq;
        }

        LinearLayout.LayoutParams labelParam =
            (LinearLayout.LayoutParams) valueView.getLayoutParams();
        valueView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The header cell takes the full column width, and its text is fitted into that width less
        // 20dp, leaving room for the arrow and its 5dp padding.
        labelParam.width = columnWidth;

        valueView.setBackgroundColor(0xFF182125);
        ViewUtil.setFitText(valueView, percentSubjects[selectedIndex],
              columnWidth - (int) ViewUtil.dpToPx(context, 20),
                  ViewUtil.dpToPx(context, 12), 0xFFA3AEB2);

        valueView.setCompoundDrawables(null, null, arrowDrawable, null);
        valueView.setCompoundDrawablePadding(
                  (int) ViewUtil.dpToPx(context, 5));

        valueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(
                View arg0)
            {
                Bundle bundle = new Bundle();
                bundle.putString("title",
                    labels.getProperty("SUB_TITLE", ""));
                bundle.putStringArray("menu", percentSubjects);

                // The dialog is kept in listDialog so the item handler below can dismiss it before
                // acting on the pick.
                listDialog = DialogHelper.Factory.createListDialog(context,
                                                               bundle,
                                                               true,
                             new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                        AdapterView<?> arg0, View arg1,
                        int position, long arg3)
                    {
                        listDialog.dismiss();
                        // The new index is stored before the request is sent because getcommend
                        // reads it to choose the report variant.
                        selectedIndex = position;
                        ViewUtil.setFitText(valueView,
                                            percentSubjects[selectedIndex],
                                            columnWidth
                                    - (int)ViewUtil.dpToPx(context, 20),
                                            ViewUtil.dpToPx(context, 12),
                                            0xFFA3AEB2);
                        // The request path follows the same simulated-mode check that getcommend
                        // uses, so the built request and the way it is sent match.
                        if (GlobalConfig.isSimulatedMode())
                            requestDataByQuery();
                        else
                            requestDataByCommand();
                    }
                });
                listDialog.show();
                // The dismiss listener puts back the plain arrow whether the dialog closed through
                // a pick or through cancel, undoing the pressed arrow set just below.
                listDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(
                        DialogInterface dialog)
                    {
                        valueView.setCompoundDrawables(null, null,
                                                   arrowDrawable,
                                                                     null);
                    }
                });
                valueView.setCompoundDrawables(null, null,
                                           arrowDrawablePressed, null);
            }
        });
        // The base binding runs only after values is filled and the header cell is fully set up.
        super.bindItems(items);
        // Eighteen fixed labels are passed, one per letter from a to r.
        labelUtil.setLabels(new String[] {
        "a", "b", "c", "d",
        "e", "f", "g", "h", "i",
        "j", "k", "l", "m",
        "n", "o", "p", "q", "r"});
    }

    @Override
    protected String[] getRowtitle()
    {
        return labels.getProperty("BALANCE_SHEET_ROW").split(",");
    }

    @Override
    protected String get_header()
    {
        return labels.getProperty("BALANCE_SHEET");
    }

    /**
     * Builds the SpNewAsset request for stockCode: index 0 sends variant "1" and any other index
     * sends "2", so picking the third subject (index 2) also sends "2". Simulated mode builds it
     * as a query, otherwise as a command.
     */
    protected String getcommend()
    {
        if (GlobalConfig.isSimulatedMode())
        {
            if (selectedIndex == 0)
                return RequestBuilder.getInstance().getFinanceQuery(
                    "SpNewAsset",
                    stockCode, "1");
            else
                return RequestBuilder.getInstance().getFinanceQuery(
                    "SpNewAsset",
                    stockCode, "2");
        }
        else
        {
            if (selectedIndex == 0)
                return RequestBuilder.getInstance().getFinanceCommand(
                    "SpNewAsset",
                    stockCode, "1");
            else
                return RequestBuilder.getInstance().getFinanceCommand(
                    "SpNewAsset",
                    stockCode, "2");
        }
    }

    @Override
    protected void prepareHeaders() {
        // A single header name is assigned before the base call, so it is already in place when
        // that call runs.
        String[] qName = new String[] {"當季合併"};
        headerNames = qName;
        super.prepareHeaders();
    }
}
