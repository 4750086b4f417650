/*
 * Shows a list of branch offices read from a local data file, either as one flat list or grouped
 * behind one button per class, with keyword search and phone and map actions for each branch.
 * onCreate parses the Code setting, scales text sizes to the screen and calls loadRows to fill
 * allRows. onCreateView builds the action bar and calls initView, which either lays out the class
 * buttons (mode 1) or asks the handler to fill visibleRows (mode 2). The class buttons, the search
 * watcher and the handler all rewrite visibleRows, which is the only list BranchAdapter draws, and
 * then call notifyDataSetChanged. Tapping a row opens an action dialog that dials the branch or
 * opens a native or web map.
 */
package com.drateto.trade.secarea;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.skin.theme.color.ThemeColors;

import com.drateto.securities.object.ACCInfo;
import com.drateto.trade.account.BaseFragment;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoEditText;

import java.util.Vector;

public class BranchListFragment extends BaseFragment
{

    private ACCInfo accInfo;
    private View actionBarView;
    private View listRootView;
    /**
     * The file code, which is the part of the Code setting before the first '|'; loadRows uses it
     * to name the data file.
     */
    private String code = "";
    /**
     * Screen-height scale factor computed in onCreate; it scales the text sizes and also the
     * paddings in BranchAdapter.
     */
    protected float density;
    protected String title;
    /**
     * Taken from the isClass setting; when true, the data file starts with a line of classes and
     * the fragment opens on the class buttons.
     */
    private boolean isClassMode;
    /**
     * Entries of the first data line, each split on ';' into a key (index 0) and a display name
     * (index 1); the key is matched against a row's first field.
     */
    protected String[] classEntries;
    /**
     * Index into classEntries of the tapped class button, copied from the button id that initView
     * assigns.
     */
    protected int selectedIndex;
    protected LinearLayout buttonLayout;
    protected ListView listView;
    protected DratetoEditText searchEdit;
    /**
     * Text after '|' in the Code setting; it stays empty when the setting has no '|'.
     */
    protected String branchType = "";
    /**
     * Position of branchType in the comma-separated Sec_Map_Branch_Type list; it stays 0 when
     * there is no type or no match, and it picks the Sec_Map_Branch_Name entry shown on every row.
     */
    protected int branchTypeIndex = 0;

    /**
     * The branches currently drawn, each one record split on ';': 0 number, 1 name, 2 telephone, 3
     * address, and 4 and 5 coordinates, as openMap and dialBranch read them.
     */
    protected Vector<String[]> visibleRows = new Vector<String[]>();
    /**
     * Every data line after any class line, split on '$'; field 0 is the class key and each later
     * field is one branch record.
     */
    private Vector<String[]> allRows = new Vector<String[]>();
    protected BranchAdapter adapter = new BranchAdapter();
    /**
     * These sizes are multiplied by density in onCreate, and the compound assignment truncates
     * each result back to an int.
     */
    protected int nameTextSize = 18;
    protected int addressTextSize = 16;
    protected int extendTextSize = 12;
    /**
     * 1 while the class buttons are shown and 2 while a branch list is shown; in non-class mode it
     * is always 2.
     */
    protected int mode = 1;

    /**
     * Each message rebuilds visibleRows on the main thread, hides the button panel and then
     * redraws the list, so the list replaces the buttons on screen.
     */
    protected Handler
            handler = new Handler()
    {
        @Override
        public void handleMessage(Message message)
        {
            switch (message.what)
            {
                // Message 0 is sent when a class button is tapped. It finds the row whose key
                // equals the chosen class key and lists that row's branches. For example, the
                // entry "A;North" matches a row that starts with "A", and "North" becomes the
                // title and appears in the search hint.
                case 0:// from buttonClickListener
                    String[]
                            e = classEntries[selectedIndex].split(";");
                    for (int i = 0; i < allRows.size(); i++)
                    {
                        String[] field = allRows.get(i);
                        if (!field[0].equals(e[0]))
                            continue;
                        // visibleRows is replaced only after a matching row is found; if no row
                        // matches, it keeps its previous contents.
                        visibleRows.clear();
                        for (int j = 1; j < field.length; j++)
                            visibleRows.add(field[j].split(";"));
                        break;
                    }
                    title = e[1];
                    ((TextView) actionBarView.findViewWithTag("Text")).setText(title);
                    updateSearchHint(title);

                    buttonLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    listView.setVisibility(View.VISIBLE);
                    break;
                // Message 1 comes from initView whenever the class buttons are not shown. In
                // non-class mode it lists every branch of every row; in class mode it lists only
                // the branches of the class at selectedIndex.
                case 1:
                    if (!isClassMode)
                    {
                        visibleRows.clear();
                        for (int i = 0; i < allRows.size(); i++)
                            for (int j = 1; j < allRows.get(i).length; j++)
                                visibleRows.add(allRows.get(i)[j].split(";"));
                    }
                    // In class mode this depends on selectedIndex still pointing at the class
                    // chosen before the view was rebuilt.
                    String strName [] = isClassMode ? classEntries[selectedIndex].split(";") : null;
                    for (int i = 0; isClassMode && i < allRows.size(); i++)
                    {
                        String strRow [] = allRows.get(i);
                        if (!strRow[0].equals(strName[0]))
                        {
                            continue;
                        }

                        visibleRows.clear();
                        for (int j = 1; j < strRow.length; j++)
                        {
                            visibleRows.add(strRow[j].split(";"));
                        }
                        break;
                    }
                    buttonLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    listView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Code is the file code, optionally followed by '|' and a branch type. For example,
        // "B01|2" gives the file code "B01" and the type "2", and the position of "2" in
        // Sec_Map_Branch_Type becomes branchTypeIndex.
        String[]
                list = configBundle.getString("Code").split("\\|");
        if (list.length > 1)
        {
            branchType = list[1];
            String[] types = functionProperties.getProperty("Sec_Map_Branch_Type").split(",");
            for (int i = 0; i < types.length; i++)
            {
                if (!types[i].equals(branchType))
                    continue;
                branchTypeIndex = i;
                break;
            }
        }

        code = list[0];
        title = configBundle.getString("Name");
        isClassMode = configBundle.getBoolean("isClass");
        accInfo = ACCInfo.getInstance();

        DisplayMetrics dm = new DisplayMetrics();
        hostActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen height in inches, divided by 3; heightPixels / (density * 160) gives inches
        // because a density of 1.0 means 160 dpi. For example, 1440 px at density 2.0 is 4.5
        // inches, which gives 1.5, so the name, address and extra text sizes become 27, 24 and 18.
        density = ((float) dm.heightPixels / (dm.density * 160)) / 3;

        nameTextSize *= density;
        addressTextSize *= density;
        extendTextSize *= density;

        // Class mode starts on the class buttons; in non-class mode the flat list is shown at
        // once.
        if (isClassMode)
            mode = 1;
        else
            mode = 2;

        // Has to run here, before onCreateView, because initView reads classEntries and the
        // handler reads allRows.
        loadRows();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The action bar is a custom view; its "Text" tag holds the title, which the handler and
        // initView rewrite later.
        actionBarView = inflater.inflate(LayoutRes.trade_actionbar_normal, container, false);
        getActionBarCompat().setDisplayShowCustomEnabled(true);
        getActionBarCompat().setDisplayShowHomeEnabled(false);
        getActionBarCompat().setBackgroundDrawable(null);
        getActionBarCompat().setCustomView(actionBarView);
        ((TextView) actionBarView.findViewWithTag("Text")).setText(title);
        ((Button) actionBarView.findViewWithTag("BtnLeft")).setText(systemProperties.getProperty("BACK"));
        actionBarView.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Back from one class's branch list returns to the class buttons instead of
                // leaving the fragment.
                if ((isClassMode) && (mode == 2))
                    backToClassList();
                else
                    hostActivity.onBackPressed();
            }
        });
        actionBarView.findViewWithTag("BtnRight").setVisibility(View.INVISIBLE);

        // Inflated without a parent; initView looks up its child views again each time it runs.
        listRootView = LayoutInflater.from(hostActivity).inflate(LayoutRes.ui_branchmap_list, null);
        initView();

        // The quote pad is hidden only when login information exists.
        if (accInfo.getLoginInfo() != null)
            functionHost.setQuotePadHidden(true);
        return listRootView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // 4 is the Android back key code, so the hardware back key behaves the same as the action
        // bar back button.
        if ((isClassMode) && (mode == 2) && (keyCode == 4))
        {
            backToClassList();
            return true;
        }
        // Returning false leaves every other key, and back outside a class's list, unhandled here.
        return false;
    }

    /**
     * Resets the title to the configured name and rebuilds the view; since mode is now 1, initView
     * draws the class buttons again.
     */
    public void backToClassList()
    {
        mode = 1;
        title = configBundle.getString("Name");
        initView();
    }

    protected void updateSearchHint(String typeName)
    {
        // The hint places the given name inside a fixed search prompt; initView passes the word
        // for "all" while the class buttons are shown.
        searchEdit.setHint("請輸入關鍵字搜尋" + typeName + "據點");
    }

    private void loadRows()
    {
        // First tries a file named with the account's file prefix, an underscore and the code,
        // then the bare code. If neither file exists, nothing is loaded, allRows stays empty and
        // classEntries stays null.
        byte[] data = PropertyLoader.readFile(hostActivity, accInfo.getFilePrefix() + "_" + code);
        if (data == null)
            data = PropertyLoader.readFile(hostActivity, code);
        if (data == null)
            return;

        // Lines are split on CRLF and fields on a literal '$'; the brackets make '$' a character
        // class rather than an end-of-input anchor.
        String[] lines = PropertyLoader.bytesToString(data).split("\r\n");
        int lineOfData = 0;
        // in class mode the first line lists the classes
        if (isClassMode)
        {
            classEntries = lines[0].split("[$]");
            lineOfData++;
        }
        while (lineOfData < lines.length)
            allRows.add(lines[lineOfData++].split("[$]"));
    }

    /**
     * Called from onCreateView and from backToClassList; each call binds the adapter and the
     * listeners to the views again and sets the title.
     */
    private void initView()
    {
        buttonLayout = (LinearLayout) listRootView.findViewById(ViewIds.layout_button);
        listView = (ListView) listRootView.findViewById(ViewIds.showData);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        searchEdit = (DratetoEditText) listRootView.findViewById(ViewIds.search_branch);
        searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, addressTextSize);

        // In mode 2 the hint names the current title; while the class buttons are shown it names
        // all branches.
        if (mode == 2)
            updateSearchHint(title);
        else
            updateSearchHint("全部");

        searchEdit.setTextColor(ColorUtil.getColor(ThemeColors.editTextColor));
        searchEdit.addTextChangedListener(searchWatcher);
        ((TextView) actionBarView.findViewWithTag("Text")).setText(title);

        updateSearchVisibility();

        // Adds one button per class entry, labelled with the entry's name. The button id is the
        // entry index, which buttonClickListener copies into selectedIndex.
        if ((isClassMode) && (mode == 1))
        {
            buttonLayout.removeAllViews();
            int margin = ViewUtil.dpToPx(hostActivity, 2);
            for (int i = 0; i < classEntries.length; i++)
            {
                Button button = new DratetoButton(hostActivity);
                button.setSingleLine();
                String[] info = classEntries[i].split(";");

                button.setId(i);
                button.setSingleLine();
                button.setTextColor(Color.BLACK);
                button.setBackgroundColor(Color.LTGRAY);
                button.setGravity(Gravity.CENTER);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, nameTextSize);
                button.setText(info[1]);
                button.setOnClickListener(buttonClickListener);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(margin, margin, margin, margin);
                buttonLayout.addView(button, params);
            }

            buttonLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        else
            handler.sendEmptyMessage(1);
    }

    /**
     * This method can only show the search box and never hides it, so the box's default visibility
     * comes from the layout.
     */
    protected void updateSearchVisibility()
    {
        if ((functionProperties.containsKey("Sec_Map_Search")) && (functionProperties.getProperty("Sec_Map_Search").equals("Y")))
            searchEdit.setVisibility(View.VISIBLE);
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // mode is set before the message is handled, so the search watcher and the back
            // handling already treat the branch list as the one on screen.
            mode = 2;
            selectedIndex = v.getId();
            handler.sendEmptyMessage(0);
            updateSearchVisibility();
        }
    };

    /**
     * On a row tap, offers a list of actions. Their names come from Sec_Map_Fun_Name and their
     * codes from Sec_Map_Fun_Code, paired by index; when Sec_Map_Fun_Code is not set, the fixed
     * pair Phone and Map is used.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        // Kept as a field so that the inner choice listener can dismiss the dialog it belongs to.
        Dialog dialog;

        @Override
        public void onItemClick(final AdapterView<?> parent, View view, final int position, long id)
        {
            boolean isMapBranch = false;
            if (functionProperties.getProperty("Sec_Map_Fun_Code") != null)
                isMapBranch = true;

            final String[] funCodes;
            String[] title;
            if (isMapBranch)
            {
                funCodes = functionProperties.getProperty("Sec_Map_Fun_Code").split(",");
                title = functionProperties.getProperty("Sec_Map_Fun_Name").split(",");
            }
            else
            {
                funCodes = new String[]{"Phone", "Map"};
                title = new String[]{"撥打電話", "看地圖"};
            }

            dialog = DialogHelper.createListDialog(hostActivity, title, systemProperties.getProperty("MSG_NOTIFICATION"), true, new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int choice, long id)
                {
                    dialog.dismiss();
                    // Only the codes Phone and Map do anything; any other configured code just
                    // closes the dialog. position is the tapped row's index in visibleRows.
                    if (funCodes[choice].equals("Phone"))
                        dialBranch(position);
                    else if (funCodes[choice].equals("Map"))
                        openMap(position);
                }
            });
            dialog.show();
        }
    };

    /**
     * In debug mode this opens ShowBranchMapV2 with a Branch built from the record; otherwise it
     * builds a web map address and posts it as an event.
     */
    protected void openMap(int position)
    {
        String[] p = visibleRows.get(position);

        if (true == GlobalConfig.isDebugMode)
        {
            Intent mapIntent = new Intent(hostActivity, ShowBranchMapV2.class);
            ShowBranchMapV2.Branch branch = new ShowBranchMapV2.Branch();
            branch.mNumber = p[0];
            branch.mName = p[1];
            branch.mAddress = p[3];
            branch.mTelephone = p[2];
            // When Sec_Map_Location_Reverse is Y, field 4 is the latitude and field 5 the
            // longitude; otherwise field 4 is the longitude and field 5 the latitude. The web
            // branch below reads the fields the same way.
            if (functionProperties.containsKey("Sec_Map_Location_Reverse"))
            {
                if (functionProperties.getProperty("Sec_Map_Location_Reverse").equals("Y"))
                {
                    branch.mLongitude = p[5];
                    branch.mLatitude = p[4];
                }
                else
                {
                    branch.mLongitude = p[4];
                    branch.mLatitude = p[5];
                }
            }
            else
            {
                branch.mLongitude = p[4];
                branch.mLatitude = p[5];
            }

            // The extra is keyed by the Branch class name, which is the key ShowBranchMapV2 reads.
            mapIntent.putExtra(ShowBranchMapV2.Branch.class.getName(), branch);
            hostActivity.startActivity(mapIntent);
        }
        else
        {
            // Holds the branch name and a web map address whose query parameters carry the
            // coordinates, account, server, user, cache key, version code and device id.
            String[] info;
            if (functionProperties.containsKey("Sec_Map_Location_Reverse"))
            {
                if (functionProperties.getProperty("Sec_Map_Location_Reverse").equals("Y"))
                    info = new String[]{p[1], "https://branchmap.example/V/googlemap.asp?" + "lat=" + p[4] + "&lon=" + p[5] + "&p=" + GlobalConfig.account + "&a=" + GlobalConfig.serverAddress + "&j=" + GlobalConfig.getUserId() + "&s=" + GlobalConfig.buildCacheKey() + "&c=" + GlobalConfig.getVersionCode()
                            + "&i=" + DeviceInfo.deviceId};
                else
                    info = new String[]{p[1], "https://branchmap.example/V/googlemap.asp?" + "lat=" + p[5] + "&lon=" + p[4] + "&p=" + GlobalConfig.account + "&a=" + GlobalConfig.serverAddress
                            + "&j=" + GlobalConfig.getUserId() + "&s=" + GlobalConfig.buildCacheKey()
                            + "&c=" + GlobalConfig.getVersionCode()
                            + "&i=" + DeviceInfo.deviceId};
            }
            else
                info = new String[]{p[1], "https://branchmap.example/V/googlemap.asp?"
                        + "lat=" + p[5] + "&lon="
                        + p[4] + "&p="
                        + GlobalConfig.account + "&a="
                        + GlobalConfig.serverAddress + "&j="
                        + GlobalConfig.getUserId() + "&s="
                        + GlobalConfig.buildCacheKey() + "&c="
                        + GlobalConfig.getVersionCode()
                        + "&i=" + DeviceInfo.deviceId};

            // The Data array is the title followed by the address, the order in which
            // WebMapFragment reads it.
            Bundle bundle = new Bundle();
            bundle.putStringArray("Data", info);
            postEvent("WEB_GOOGLE_MAP", bundle);
        }
    }

    protected void dialBranch(final int position)
    {
        // When the device has no phone support, an alert is posted to the UI thread; otherwise the
        // record's telephone field (index 2) is dialled.
        if (DeviceInfo.phoneType.equals("NONE"))
            hostActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    DialogHelper.createAlertDialog(hostActivity, systemProperties.getProperty("NO_SUPPORT_TEL_MESSAGE")).show();
                }
            });
        else
        {
            String[] p = visibleRows.get(position);
            Intent intent = new Intent();
            // The CALL action places the call directly instead of opening the dialer.
            intent.setAction("android.intent.action.CALL");
            intent.setData(Uri.parse("tel:" + p[2]));
            hostActivity.startActivity(intent);
        }
    }

    /**
     * Rebuilds visibleRows on every text change. A record matches when its name, telephone or
     * address (fields 1 to 3) contains the text, and the comparison is case-sensitive; the break
     * adds each record at most once even if several fields match.
     */
    TextWatcher searchWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            visibleRows.clear();
            if (mode == 1)
            {
                // Clearing the box while the class buttons are shown brings the buttons back and
                // leaves the list empty.
                if (String.valueOf(s).equals(""))
                {
                    listView.setVisibility(View.GONE);
                    buttonLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    // A search from the class buttons screen covers the branches of every class,
                    // not just one.
                    for (int i = 0; i < allRows.size(); i++)
                    {
                        String[] all = allRows.get(i);
                        for (int j = 1; j < all.length; j++)
                        {
                            String[] string = all[j].split(";");
                            for (int k = 1; k <= 3; k++)
                            {
                                if (!string[k].contains(s))
                                    continue;
                                visibleRows.add(string);
                                break;
                            }
                        }
                    }
                    buttonLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();

                    listView.setVisibility(View.VISIBLE);
                }
            }
            else if (mode == 2)
            {
                // Empty text restores the full list for the current mode, either the selected
                // class's branches or all branches.
                if (String.valueOf(s).equals(""))
                {
                    if (isClassMode)
                    {
                        // Takes the row at selectedIndex, so it matches the chosen class only when
                        // the rows follow the order of the class entries; the handler matches by
                        // key instead.
                        String[] field = allRows.get(selectedIndex);
                        for (int i = 1; i < field.length; i++)
                            visibleRows.add(field[i].split(";"));
                    }
                    else
                        for (int i = 0; i < allRows.size(); i++)
                        {
                            String[] field = allRows.get(i);
                            for (int j = 1; j < field.length; j++)
                                visibleRows.add(field[j].split(";"));
                        }
                }
                else
                {
                    if (isClassMode)
                    {
                        String[] field = allRows.get(selectedIndex);
                        for (int i = 1; i < field.length; i++)
                        {
                            String[] string = field[i].split(";");
                            for (int k = 1; k <= 3; k++)
                            {
                                if (!string[k].contains(s))
                                    continue;
                                visibleRows.add(string);
                                break;
                            }
                        }
                    }
                    else
                        for (int i = 0; i < allRows.size(); i++)
                        {
                            String[] all = allRows.get(i);
                            for (int j = 1; j < all.length; j++)
                            {
                                String[] string = all[j].split(";");
                                for (int k = 1; k <= 3; k++)
                                {
                                    if (!string[k].contains(s))
                                        continue;
                                    visibleRows.add(string);
                                    break;
                                }
                            }
                        }
                }

                listView.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                listView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }
    };

    /**
     * Draws visibleRows; it inflates a new row view for every position, and the row styling comes
     * from functionProperties.
     */
    protected class BranchAdapter extends BaseAdapter
    {

        public BranchAdapter()
        {
        }

        @Override
        public int getCount()
        {
            return visibleRows.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Always returns null; the item listeners use the position in visibleRows instead.
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            String[] lnRowString = visibleRows.get(position);
            convertView = LayoutInflater.from(hostActivity).inflate(LayoutRes.ui_branchmap_adapter, null);

            TextView branchType = (TextView) convertView.findViewById(ViewIds.branch_type);
            TextView branchTypeName = (TextView) convertView.findViewById(ViewIds.branch_name);
            TextView extendText = (TextView) convertView.findViewById(ViewIds.extend_text);
            TextView branchAddress = (TextView) convertView.findViewById(ViewIds.branch_address);
            TextView branchPhone = (TextView) convertView.findViewById(ViewIds.branch_phone);
            ImageView imageView = (ImageView) convertView.findViewById(ViewIds.image);

            String str[];
            if (functionProperties.containsKey("Sec_Map_Branch_Name"))
            {
                // Sec_Map_Branch_Name is a comma list of "label|hexcolor" entries; the entry at
                // branchTypeIndex labels every row.
                str = functionProperties.getProperty("Sec_Map_Branch_Name").split(",")[branchTypeIndex].split("\\|");
                if (str.length > 1)
                    branchType.setTextColor(Integer.parseInt(str[1], 16) - 0x01000000);
                branchType.setText(str[0]);
                // setTextSize without a unit uses scaled pixels, the same unit as the explicit SP
                // calls below.
                branchType.setTextSize(nameTextSize);
                branchType.setPadding((int) (10 * density), 0, 0, 0);
                branchType.setVisibility(View.VISIBLE);
            }
            else
                branchType.setVisibility(View.GONE);

            if (functionProperties.containsKey("Sec_Map_Extend_Text"))
            {
                // Entries have the form "type|text|color", and the first one whose type equals the
                // fragment's branchType sets the extra text. The qualified name is needed because
                // the local branchType TextView hides the field.
                str = functionProperties.getProperty("Sec_Map_Extend_Text").split(",");
                for (int i = 0; i < str.length; i++)
                {
                    String[] d = str[i].split("\\|");
                    if (d[0].equals(BranchListFragment.this.branchType))
                    {
                        if (d.length > 1)
                            extendText.setText(d[1]);
                        if (d.length > 2)
                            extendText.setTextColor(Integer.parseInt(d[2], 16) - 0x01000000);
                        extendText.setTextSize(extendTextSize);
                        extendText.setPadding((int) (10 * density), 0, 0, 0);
                        break;
                    }
                }
            }

            // When Sec_Map_Show_ExtendText is Y, the extra text always shows next to the full
            // name. Otherwise a name containing a comma shows only the part before the first comma
            // and turns the extra text on; for example, "Main,New" shows "Main" plus the extra
            // text.
            if (functionProperties.containsKey("Sec_Map_Show_ExtendText"))
            {
                if (functionProperties.getProperty("Sec_Map_Show_ExtendText").equals("Y"))
                {
                    extendText.setVisibility(View.VISIBLE);
                    branchTypeName.setText(lnRowString[1]);
                }
                else
                {
                    str = lnRowString[1].split(",");
                    if (str.length > 1)
                        extendText.setVisibility(View.VISIBLE);
                    else
                        extendText.setVisibility(View.GONE);
                    branchTypeName.setText(str[0]);
                }
            }
            else
            {
                str = lnRowString[1].split(",");
                if (str.length > 1)
                    extendText.setVisibility(View.VISIBLE);
                else
                    extendText.setVisibility(View.GONE);
                branchTypeName.setText(str[0]);
            }

            branchTypeName.setTextSize(nameTextSize);
            // Cyan is the default name color; Sec_Map_Color_BranchName overrides it when set.
            branchTypeName.setTextColor(Color.CYAN);
            branchTypeName.setPadding((int) (10 * density), 0, 0, 0);
            if (functionProperties.containsKey("Sec_Map_Color_BranchName"))
                branchTypeName.setTextColor(Integer.parseInt(functionProperties.getProperty("Sec_Map_Color_BranchName"), 16) - 0x01000000);

            branchAddress.setText(lnRowString[3]);
            branchAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP, addressTextSize);
            branchAddress.setPadding((int) (10 * density), 0, 0, 0);
            if (functionProperties.containsKey("Sec_Map_Color_BranchAddress"))
                branchAddress.setTextColor(Integer.parseInt(functionProperties.getProperty("Sec_Map_Color_BranchAddress"), 16) - 0x01000000);

            branchPhone.setText(lnRowString[2]);
            branchPhone.setTextSize(TypedValue.COMPLEX_UNIT_SP, addressTextSize);
            // Only the phone line gets bottom padding, which spaces consecutive rows apart.
            branchPhone.setPadding((int) (10 * density), 0, 0, (int) (10 * density));
            if (functionProperties.containsKey("Sec_Map_Color_BranchPhone"))
                branchPhone.setTextColor(Integer.parseInt(functionProperties.getProperty("Sec_Map_Color_BranchPhone"), 16) - 0x01000000);

            imageView.setPadding(0, 0, (int) (8 * density), 0);
            return convertView;
        }
    }
}
