/*
 * Reads the alert conditions of an item from an XML file in the app's private files, grouped by
 * GROUP elements, and builds a scrolling black list of them. onCreate first gathers the
 * ConditionType values of the item's current conditions. It then parses the file and keeps only
 * items whose code is not among those values. onCreateView turns the surviving groups into a
 * header per group and a tappable row per item. choose packs the tapped item into a result Bundle
 * for the opening page and closes this one.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drateto.function.util.FunctionUtil;
import com.drateto.variable.utility.ViewUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The alert condition chooser ("AlertCondition"): the conditions of the item's condition file
 * (FunctionUtil.getConditionFileName of config MarketType + Type), in their groups, without the
 * ones the item already has (config AlertConditionData). A tap hands the choice back to the page
 * that opened it for a result (host.setResultData with result code 1 and ConditionCode,
 * ConditionName, ConditionType, ShowConditionValue, ConditionUnit, Condition) and closes.
 */
public class AlertConditionFragment extends BaseFragment {

    /** A condition of the file: inputType, hint, editable, name, code, unit. */
    private static final class Item {
        /**
         * Filled from GROUP_ITEM attributes; getAttribute gives an empty string for a missing
         * attribute, so these are never null.
         */
        String inputType;
        String hint;
        boolean editable;
        String name;
        String code;
        String unit;
    }

    /**
     * Parallel lists: groupNames.get(g) names the items in groups.get(g); both are appended
     * together, so their sizes stay equal.
     */
    private final ArrayList<String> groupNames = new ArrayList<String>();
    private final ArrayList<ArrayList<Item>> groups = new ArrayList<ArrayList<Item>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Set<String> existing = new HashSet<String>();
        // Entries that are not Bundles, or that have no ConditionType, are skipped.
        Object data = config == null ? null : config.getSerializable("AlertConditionData");
        if (data instanceof ArrayList) {
            for (Object o : (ArrayList<?>) data) {
                if (o instanceof Bundle && ((Bundle) o).getString("ConditionType") != null) {
                    existing.add(((Bundle) o).getString("ConditionType"));
                }
            }
        }
        // The two config strings are joined with no separator, each empty when config or the key
        // is missing; MarketType "A" with Type "B" gives "AB".
        String kind = (config == null ? "" : config.getString("MarketType", "")) + (config == null ? "" : config.getString("Type", ""));
        String fileName = FunctionUtil.getConditionFileName(activity, kind);
        // With no file name nothing is read, groups stays empty and the view shows the
        // not-supported text.
        if (fileName != null) {
            readConditions(fileName, existing);
        }
    }

    private void readConditions(String fileName, Set<String> existing) {
        // openFileInput reads from the app's private files directory; try-with-resources closes
        // the stream on every path.
        try (InputStream in = activity.openFileInput(fileName)) {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            // getElementsByTagName searches all descendants, not only direct children.
            NodeList groupNodes = doc.getElementsByTagName("GROUP");
            for (int i = 0; i < groupNodes.getLength(); i++) {
                Element group = (Element) groupNodes.item(i);
                NodeList itemNodes = group.getElementsByTagName("GROUP_ITEM");
                ArrayList<Item> items = new ArrayList<Item>();
                for (int j = 0; j < itemNodes.getLength(); j++) {
                    Element e = (Element) itemNodes.item(j);
                    Item item = new Item();
                    item.inputType = e.getAttribute("inputType");
                    item.hint = e.getAttribute("hint");
                    item.editable = "1".equals(e.getAttribute("editable"));
                    item.name = text(e, "ITEM_NAME");
                    item.code = text(e, "ITEM_CODE");
                    // "01" and "1" are the same condition (as the alert pages read them)
                    if (item.code.length() > 1 && Integer.parseInt(item.code) < 10) {
                        item.code = String.valueOf(Integer.parseInt(item.code));
                    }
                    String unit = text(e, "ITEM_UNIT");
                    // A unit of "null" or "NIL" in any case becomes empty, so the row label gets
                    // no bracketed unit.
                    item.unit = unit.equalsIgnoreCase("null") || unit.equalsIgnoreCase("nil") ? "" : unit;
                    if (!existing.contains(item.code)) {
                        items.add(item);
                    }
                }
                // A group whose items were all filtered out is dropped together with its name.
                if (!items.isEmpty()) {
                    groupNames.add(group.getAttribute("name"));
                    groups.add(items);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing file, bad XML or a non-numeric code, also empties
            // groups added before it, so the page shows the not-supported text rather than part of
            // the list.
            groupNames.clear();
            groups.clear();
        }
    }

    /**
     * Gives the trimmed value of the first child node of the first matching descendant, or "" when
     * there is no such element or it is empty.
     */
    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        if (nodes.getLength() == 0 || nodes.item(0).getFirstChild() == null) {
            return "";
        }
        return nodes.item(0).getFirstChild().getNodeValue().trim();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ScrollView scroll = new ScrollView(activity);
        scroll.setBackgroundColor(Color.BLACK);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        int rowHeight = ViewUtil.dpToPx(activity, 48);
        int pad = ViewUtil.dpToPx(activity, 10);

        TextView title = new TextView(activity);
        title.setText(textProperties.getProperty("ALERT_NOTIFICATION_DIALOG_HINT_CONDITION", ""));
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 18));
        title.setGravity(Gravity.CENTER);
        title.setPadding(pad, pad, pad, pad);
        list.addView(title);

        // The title is still shown above this hint.
        if (groups.isEmpty()) {
            TextView none = new TextView(activity);
            none.setText(textProperties.getProperty("ALERT_CONDITION_NOT_SUPPORT", ""));
            none.setTextColor(0xFFA3AEB2);
            none.setGravity(Gravity.CENTER);
            none.setPadding(pad, pad, pad, pad);
            list.addView(none);
        }
        for (int g = 0; g < groups.size(); g++) {
            TextView header = new TextView(activity);
            header.setText(groupNames.get(g));
            header.setTextColor(0xFFA3AEB2);
            header.setBackgroundColor(0xFF1A2125);
            header.setPadding(pad, pad / 2, pad, pad / 2);
            list.addView(header);
            for (final Item item : groups.get(g)) {
                TextView row = new TextView(activity);
                // Name "Price" with unit "%" shows as "Price (%)"; an empty unit shows the name
                // alone.
                row.setText(item.name + (item.unit.length() > 0 ? " (" + item.unit + ")" : ""));
                row.setTextColor(Color.WHITE);
                row.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(pad, 0, pad, 0);
                row.setTag(item.code);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        choose(item);
                    }
                });
                // Each row is 48dp high and followed by a 1px grey divider.
                list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
                View line = new View(activity);
                line.setBackgroundColor(0xFF333333);
                list.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
        }
        return scroll;
    }

    private void choose(Item item) {
        Bundle result = new Bundle();
        result.putString("ConditionCode", item.code);
        result.putString("ConditionName", item.name);
        result.putString("ConditionType", item.inputType);
        result.putBoolean("ShowConditionValue", item.editable);
        result.putString("ConditionUnit", item.unit);
        // The six Item fields joined with commas in declaration order, with editable written as Y
        // or N, e.g. "num,hint,Y,Price,1,%".
        result.putString("Condition", item.inputType + "," + item.hint + "," + (item.editable ? "Y" : "N") + ","
                + item.name + "," + item.code + "," + item.unit);
        // a detail frame hands the result on to its page of this function
        result.putString("FUNCTION_CODE", "AlertNotification");
        // The result is set before goBack so the opening page has it when it becomes visible
        // again.
        host.setResultData(1, result);
        host.goBack();
    }
}
