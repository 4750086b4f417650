/*
 * Shows a one-column settings menu whose labels and codes come from two comma-separated config
 * properties, matched by index. A tap reads the code at that position. Service-number codes open a
 * dialog that can dial the stored number, "OrderTel" and "SaleTel" open a dialog that checks and
 * stores a new number, "Version" opens the update URL and finishes the activity, and the other
 * listed codes set "FunctionEvent" to the code itself. Every tap ends by passing an event bundle,
 * with the code and label under "Config", to host.doFunctionEvent, even when a dialog or an
 * outside view was also opened. The preference store opened in onAttach is read and written by the
 * dialogs.
 */
package com.drateto.function;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.util.FunctionUtil;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.NetworkUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;

public class SystemSettingFragment extends BaseFragment
{
    private Button backButton;
    private Button rightButton;
    private TextView titleView;
    /**
     * Both views are inflated in onCreateView, and contentView is what that method returns.
     */
    private View contentView = null;
    private View actionBarView = null;
    private GridView gridView;
    private SettingsMenuAdapter menuAdapter;
    /**
     * Labels and codes are split from "APP_SET_Name" and "APP_SET_Code". Position i in one array
     * matches position i in the other, so both properties need the same number of entries. A
     * missing property splits into one empty string, which gives a one-item menu, not an empty
     * one.
     */
    private String[] menuNames;
    private String[] menuCodes;
    /**
     * Holds the label of the last tapped item; the confirm callbacks read it when they build the
     * completion toast.
     */
    private String selectedName;
    /**
     * Holds the phone numbers under "SERVICE_TEL", "ORDER_TEL" and "SALE_TEL".
     */
    private PreferenceStore settingsDatabase = null;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Properties and menu arrays are loaded in onAttach so they exist before onCreateView
        // builds the adapter.
        this.textProperties = PropertyLoader.getMessageProperties(activity);
        this.configProperties = PropertyLoader.getConfigProperties(activity);
        this.menuNames = this.configProperties.getProperty("APP_SET_Name", "").split(",");
        this.menuCodes = this.configProperties.getProperty("APP_SET_Code", "").split(",");
        // If creating or opening the store throws, the exception is only logged and
        // settingsDatabase stays null; the phone branches below read it without a check, so they
        // depend on this step succeeding.
        try
        {
            this.settingsDatabase = new PreferenceStore(activity);
            this.settingsDatabase.open();
        }
        catch(Exception e)
        {
            Log.e("SystemSettingFrame", "SharedPreferences is null->" + e.toString());
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        this.contentView = inflater.inflate(LayoutIds.fragment_menu_common, container, false);
        this.actionBarView = inflater.inflate(LayoutIds.actionbar_normal, container, false);

        // For buildNumber 3 the v3 layout replaces the default bar before any lookup, so the tag
        // lookups below run against the chosen layout.
        if(GlobalConfig.buildNumber == 3)
        {
            this.actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v3, container, false);
        }

        // Views are found by tag, so every bar layout must carry the tags "BtnLeft", "BtnRight"
        // and "Text".
        this.backButton = (Button)this.actionBarView.findViewWithTag("BtnLeft");
        this.backButton.setText(this.textProperties.getProperty("BACK", ""));
        this.backButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    activity.onBackPressed();
                }
            });
        this.rightButton = (Button)this.actionBarView.findViewWithTag("BtnRight");
        // INVISIBLE, unlike GONE, keeps the right button's space in the bar.
        this.rightButton.setVisibility(View.INVISIBLE);
        this.titleView = (TextView)this.actionBarView.findViewWithTag("Text");
        this.titleView.setTextColor(Color.WHITE);
        this.titleView.setText(this.textProperties.getProperty("SYSTEM_SETTING_TITLE", ""));
        // The inflated bar replaces the standard bar content, with the home area hidden and the
        // background drawable cleared.
        this.getActionBar().setDisplayShowCustomEnabled(true);
        this.getActionBar().setDisplayShowHomeEnabled(false);
        this.getActionBar().setBackgroundDrawable(null);
        this.getActionBar().setCustomView(this.actionBarView);
        this.gridView = (GridView)this.contentView.findViewById(IdRes.content);
        this.menuAdapter = new SettingsMenuAdapter();
        this.gridView.setAdapter(this.menuAdapter);
        // A cache color hint of 0 (transparent) and a single column make the grid lay out as a
        // vertical list.
        this.gridView.setCacheColorHint(0);
        this.gridView.setNumColumns(1);
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // menuCodes is indexed by the same position as menuNames, so if there are
                    // fewer codes than labels, tapping one of the extra rows throws
                    // ArrayIndexOutOfBoundsException.
                    String code = menuCodes[position];
                    selectedName = menuNames[position];
                    // Config carries the code and the label, FunctionType is "EventManager" for
                    // every tap, and FunctionEvent is added only for the codes matched below.
                    final Bundle functionConfig = new Bundle();
                    functionConfig.putString("functionID", menuCodes[position]);
                    functionConfig.putString("functionName", menuNames[position]);
                    final Bundle eventBundle = new Bundle();
                    eventBundle.putBundle("Config", functionConfig);
                    eventBundle.putString("FunctionType", "EventManager");

                    // indexOf greater than -1 matches "SecuritiesTel:" anywhere in the code, so
                    // any code containing that text takes this branch.
                    if(code.equals("CSTel") || code.indexOf("SecuritiesTel:") > -1)
                    {
                        String serviceTel = settingsDatabase.getString("SERVICE_TEL", "");

                        // Seeding runs when no number is stored yet (null or empty). The value is
                        // written, then read back, so the dialog shows what was stored.
                        if(serviceTel == null || serviceTel.length() == 0)
                        {
                            settingsDatabase.putString("SERVICE_TEL", "0200000000");
                            serviceTel = settingsDatabase.getString("SERVICE_TEL", "");
                        }

                        // The message is the configured text, a line break, then the stored
                        // number.
                        new AlertDialog.Builder(activity).setIcon(DrawableRes.ic_alert_icon)
                            .setTitle(textProperties.getProperty("MSG_NOTIFICATION", ""))
                            .setMessage(textProperties.getProperty("CSTEL_MESSAGE", "")
                                        + "\n" + serviceTel)
                            .setPositiveButton(textProperties.getProperty("CONFIRM", ""),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // The number is read again when the user confirms, not taken from
                                // the dialog text.
                                String phone = settingsDatabase.getString("SERVICE_TEL", "");
                                NetworkUtil.dialPhone(activity, phone);
                            }
                        }).setNeutralButton(textProperties.getProperty("CANCEL"), new DialogInterface.OnClickListener()
                            {
                                // The empty handler still lets the button close the dialog through
                                // AlertDialog's default button handling.
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                }
                            }).show();
                    }
                    else if(code.equals("OrderTel"))
                    {
                        // The edit layout is inflated again on each tap, so each dialog gets its
                        // own input and summary view.
                        View editView = inflater.inflate(LayoutIds.include_system_setting_edit_text, container, false);
                        editView.setPadding(10, 5, 10, 5);
                        final DratetoEditText input = (DratetoEditText)editView.findViewById(IdRes.system_setting_editText);
                        input.setInputType(InputType.TYPE_CLASS_PHONE);
                        input.setHint(textProperties.getProperty("SYSTEM_SETTING_PLEASE_INPUT_PHONE_NUMBER", ""));
                        input.setPadding(10, 5, 5, 5);
                        final TextView summaryView = (TextView)editView.findViewById(IdRes.system_setting_summary_textView1);
                        summaryView.setTextColor(Color.WHITE);
                        // The summary shows the stored number fitted to the screen width, starting
                        // from a 14 dp size.
                        ViewUtil.setTextFitWidth(summaryView, settingsDatabase.getString("ORDER_TEL", ""), (int)ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 14));

                        new AlertDialog.Builder(activity)
                        .setTitle(selectedName)
                        .setMessage(textProperties.getProperty("SYSTEM_SETTING_PLEASE_INPUT_PHONE_NUMBER") + ":")
                        .setView(editView)
                        .setPositiveButton(textProperties.getProperty("CONFIRM"),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Length is counted in characters, 10 to 20 inclusive: 9 is
                                // rejected, 10 and 20 are accepted, and 21 is rejected.
                                if(input.getText().toString().length() < 10 || input.getText().toString().length() > 20)
                                {
                                    new AlertDialog.Builder(activity).setIcon(DrawableRes.ic_alert_icon).setTitle(textProperties.getProperty("MSG_NOTIFICATION", "")).setMessage(textProperties.getProperty("ORDER_SALE_TEL_ALERT", "")).setPositiveButton(textProperties.getProperty("CONFIRM", ""), new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                dialog.dismiss();
                                            }
                                        }).show();
                                    // A rejected length stores nothing; the return skips the save,
                                    // the summary update and the toast.
                                    return;
                                }

                                // The number is stored first, then the summary is refitted at 12
                                // dp and a toast built from selectedName and "SETTING_COMPLETE" is
                                // shown.
                                settingsDatabase.putString("ORDER_TEL", input.getText().toString());
                                ViewUtil.setTextFitWidth(summaryView, input.getText().toString(), (int)ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 12));
                                ToastUtil.makeToast(activity, selectedName + textProperties.getProperty("SETTING_COMPLETE", "")).show();
                            }
                        })
                        .setNeutralButton(textProperties.getProperty("CANCEL", ""),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        })
                        .show();
                    }
                    else if(code.equals("SaleTel"))
                    {
                        // Works like OrderTel but reads and writes "SALE_TEL" and titles the
                        // dialog with menuNames[position], the same label held in selectedName.
                        View editView = inflater.inflate(LayoutIds.include_system_setting_edit_text, container, false);
                        editView.setPadding(10, 5, 10, 5);
                        final DratetoEditText input = (DratetoEditText)editView.findViewById(IdRes.system_setting_editText);
                        input.setInputType(InputType.TYPE_CLASS_PHONE);
                        input.setHint(textProperties.getProperty("SYSTEM_SETTING_PLEASE_INPUT_PHONE_NUMBER", ""));
                        final TextView summaryView = (TextView)editView.findViewById(IdRes.system_setting_summary_textView1);
                        summaryView.setTextColor(Color.WHITE);
                        ViewUtil.setTextFitWidth(summaryView, settingsDatabase.getString("SALE_TEL", ""), (int)ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 14));

                        new AlertDialog.Builder(activity).setTitle(menuNames[position]).setMessage(textProperties.getProperty("SYSTEM_SETTING_PLEASE_INPUT_PHONE_NUMBER", "") + ":").setView(editView).setPositiveButton(textProperties.getProperty("CONFIRM", ""), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Uses the same 10-to-20 character rule as OrderTel; a failed
                                    // check shows an alert and stores nothing.
                                    if(input.getText().toString().length() < 10 || input.getText().toString().length() > 20)
                                    {
                                        new AlertDialog.Builder(activity).setIcon(DrawableRes.ic_alert_icon).setTitle(textProperties.getProperty("MSG_NOTIFICATION", "")).setMessage(textProperties.getProperty("ORDER_SALE_TEL_ALERT", "")).setPositiveButton(textProperties.getProperty("CONFIRM", ""), new DialogInterface.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which)
                                                {
                                                    dialog.dismiss();
                                                }
                                            }).show();
                                        return;
                                    }

                                    // Storing under "SALE_TEL" comes before the summary refit and
                                    // the toast, as in OrderTel.
                                    settingsDatabase.putString("SALE_TEL", input.getText().toString());
                                    ViewUtil.setTextFitWidth(summaryView, input.getText().toString(), (int)ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 12));
                                    ToastUtil.makeToast(activity, selectedName + textProperties.getProperty("SETTING_COMPLETE", "")).show();
                                }
                            }).setNeutralButton(textProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    }
                    else if(code.equals("OfflinePushSetting"))
                    {
                        // These codes only set FunctionEvent to the code's own text; the host call
                        // at the end of the listener acts on it.
                        eventBundle.putString("FunctionEvent", "OfflinePushSetting");
                    }
                    else if(code.equals("PushMessageSetting"))
                    {
                        eventBundle.putString("FunctionEvent", "PushMessageSetting");
                    }
                    else if(code.equals("Version"))
                    {
                        // The update URL comes from FunctionUtil and opens with ACTION_VIEW. The
                        // activity is finished right after it is started, and the event bundle is
                        // still sent below.
                        final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(FunctionUtil.getUpdateUrl(activity)));
                        startActivity(intent);
                        activity.finish();
                    }
                    else if(code.equals("Phone"))
                        eventBundle.putString("FunctionEvent", "Phone");
                    else if(code.equals("Screen"))
                        eventBundle.putString("FunctionEvent", "Screen");
                    else if(code.equals("Charge"))
                        eventBundle.putString("FunctionEvent", "Charge");
                    else if(code.equals("FinanceListColumn"))
                        eventBundle.putString("FunctionEvent", "FinanceListColumn");
                    else if(code.equals("FinanceInOut"))
                        eventBundle.putString("FunctionEvent", "FinanceInOut");
                    else if(code.equals("FinanceKBar"))
                        eventBundle.putString("FunctionEvent", "FinanceKBar");
                    else if(code.equals("MobileAuthorize"))
                        eventBundle.putString("FunctionEvent", "MobileAuthorize");

                    // Runs for every tap, whatever branch ran before it; an unmatched code sends a
                    // bundle with no FunctionEvent.
                    host.doFunctionEvent(eventBundle);
                }
            });
        return this.contentView;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    /**
     * Serves menuNames only, and row ids are the positions.
     */
    class SettingsMenuAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            // menuNames is null only if the adapter is asked before onAttach has run.
            return menuNames == null ? 0 : menuNames.length;
        }

        @Override
        public Object getItem(int position)
        {
            return menuNames[position];
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Rows are recycled: a new row is inflated only when none is passed in, and every
            // property below is set on each call so a reused row shows the current label and
            // style.
            if(convertView == null)
            {
                convertView = activity.getLayoutInflater().inflate(LayoutIds.item_menu_common, parent, false);
            }

            DratetoTextView item = (DratetoTextView)convertView.findViewById(IdRes.item);
            // The height is set in pixels from 36 dp by changing the row's existing layout params
            // object.
            item.getLayoutParams().height = (int)ViewUtil.dpToPx(activity, 36);
            item.setGravity(Gravity.CENTER);
            item.setTextColor(Color.BLACK);
            item.setBackgroundColor(Color.LTGRAY);
            // The text size receives the pixel value that dpToPx returns for 24.
            item.setTextSize(ViewUtil.dpToPx(activity, 24));
            item.setText(menuNames[position]);
            item.invalidate();
            return convertView;
        }
    }
}
