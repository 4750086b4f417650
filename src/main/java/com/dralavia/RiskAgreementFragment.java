/*
 * Shows a trading risk agreement as a fragment with a custom action bar and HTML body text.
 * Agreeing stores a flag under IsReadTradeRiskAgreement through TradeManager.TradeInfoDialog, then
 * shows the charge screen in the content frame. Rejecting asks for confirmation; if confirmed, it
 * stops the event dispatcher and services and ends the process. onCreateView finds the views
 * before setupListeners, which depends on them.
 */
package com.dralavia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drateto.function.BaseFragment2;
import com.drateto.function.FragmentNavigator;
import com.drateto.function.util.OnFinishService;
import com.drateto.function.service.ServiceManager;
import com.drateto.function.util.AppEventDispatcher;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.trade.TradeManager;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.widget.dialog.DialogHelper;

import java.util.Properties;

/**
 * Each view field is assigned in onCreateView and stays null until then.
 */
public class RiskAgreementFragment extends BaseFragment2 {
    private View rootView = null;
    private TextView titleView = null;
    private View actionBarView = null;
    private TextView contentView = null;
    private Button agreeButton = null;
    private Button cancelButton = null;

    /**
     * Hides both action bar buttons and replaces the default title with a custom view holding the
     * white header text.
     */
    private void setupActionBar(LayoutInflater inflater, ViewGroup container) {
        actionBarView = inflater.inflate(R.layout.actionbar_normal, container, false);
        actionBarView.setBackgroundResource(R.drawable.bg_title_charge);
        actionBarView.findViewById(R.id.BtnLeft).setVisibility(View.INVISIBLE);
        actionBarView.findViewWithTag("BtnRight").setVisibility(View.INVISIBLE);

        titleView = (TextView) actionBarView.findViewById(R.id.headerName);
        titleView.setTextColor(Color.WHITE);
        titleView.setText(getString(R.string.usage_permission_descriptionfo_msg_title));
        getActionBar().setHomeEnabled(true);
        getActionBar().setTitleEnabled(false);
        getActionBar().setTitleText(null);
        getActionBar().setCustomView(actionBarView);
    }

    private void setupListeners() {
        String contentHtml = getString(R.string.usage_permission_descriptionfo_msg_content);
        // The string resource is parsed as HTML, so its markup shows as formatting.
        contentView.setText(Html.fromHtml(contentHtml));

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The single character '1' is written as the flag value.
                byte[] bs = {'1'};
                TradeManager.TradeInfoDialog.writeData(activity, "IsReadTradeRiskAgreement",bs);

                Bundle args = new Bundle();
                // Sends Back as false to the charge screen.
                args.putBoolean("Back", false);

                FragmentNavigator.showFragment(getHostActivity(), getHostActivity().getFragmentManager(),
                        EnumSet.EventType.CHARGE, args,
                        R.id.content_frame);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The prompt and button texts come from properties loaded on each click.
                Properties res = PropertyLoader.load(activity);
                AlertDialog d = DialogHelper.showConfirm(activity,
                        res.getProperty("EXIT_APP_ASK"),
                        res.getProperty("CONFIRM"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Shutdown order: stop then reset the event dispatcher, stop all
                                // services, start OnFinishService only in full-screen mode, finish
                                // the activity, and end the process.
                                AppEventDispatcher.getInstance().stop();

                                AppEventDispatcher.getInstance().reset();

                                ServiceManager.getInstance().stopAll();

                                if (GlobalConfig.isFullScreen) {
                                    activity.startService(new Intent(activity, OnFinishService.class));
                                }

                                activity.finish();
                                // System.exit ends the whole process right after finish(), so
                                // nothing scheduled later in the app runs.
                                System.exit(0);
                            }
                        },
                        res.getProperty("CANCEL"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });

                d.show();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.trade_risk_agreement, container, false);
        setupActionBar(inflater, container);

        // These lookups must come before setupListeners, which calls methods on these views.
        contentView = (TextView) rootView.findViewById(R.id.textView01);
        agreeButton = (Button) rootView.findViewById(R.id.button01);
        cancelButton = (Button) rootView.findViewById(R.id.button02);

        // The reject text is set in code and overrides whatever the layout gives the button.
        cancelButton.setText("拒絕");

        setupListeners();
        return rootView;
    }
}
