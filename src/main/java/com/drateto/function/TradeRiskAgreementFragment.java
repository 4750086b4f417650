/*
 * Shows a trading risk notice with two choices, agree or exit. onCreateView inflates the layout,
 * replaces the action bar with one whose side buttons are hidden, finds the text view and the
 * buttons, and only then calls bindActions, which fills the text and attaches the handlers.
 * Agreeing saves a flag under IsReadTradeRiskAgreement and switches the content frame to the
 * CHARGE screen. Exiting asks for confirmation and then shuts the app down.
 */
package com.drateto.function;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drateto.function.service.ServiceManager;
import com.drateto.function.util.AppEventDispatcher;
import com.drateto.function.util.FunctionUtil;
import com.drateto.function.util.OnFinishService;
import com.drateto.variable.object.EnumSet.EventType;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.trade.TradeManager;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.widget.dialog.DialogHelper;

import java.util.Properties;

public class TradeRiskAgreementFragment extends BaseFragment {
    private View rootView = null;
    private View actionBarView = null;
    private TextView actionBarTitle;
    private TextView contentView;
    /**
     * Protected, like bindActions, so subclasses can reach and rebind it.
     */
    protected Button agreeButton;
    private Button exitButton;

    private void setupActionBar(LayoutInflater inflater, ViewGroup container) {
        actionBarView = inflater.inflate(LayoutIds.actionbar_normal, container, false);
        actionBarView.setBackgroundResource(DrawableRes.bg_title_charge);
        // Both side buttons of the action bar are hidden, so it offers no navigation; leaving the
        // screen goes through the agree or exit buttons.
        actionBarView.findViewById(IdRes.BtnLeft).setVisibility(View.INVISIBLE);
        actionBarView.findViewWithTag("BtnRight").setVisibility(View.INVISIBLE);
        actionBarTitle = (TextView) actionBarView.findViewById(IdRes.headerName);
        actionBarTitle.setTextColor(0xFFFFFFFF);
        actionBarTitle.setText(getString(StringIds.fo_rule_msg_title));
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBarView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FunctionUtil.loadDimension(activity, DimenRes.offline_push_description_context_text_size);
    }

    protected void bindActions()
    {
        // The content string holds a {fo_rule_secname} placeholder that is replaced with the
        // separate name string, and the result is rendered as HTML.
        String content = getString(StringIds.fo_rule_msg_content).replace(
                        "{fo_rule_secname}", getString(StringIds.fo_rule_secname));
        contentView.setText(Html.fromHtml(content));

        agreeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The single byte '1' is the flag value written for the agreement key.
                byte [] flag = {'1'};
                TradeManager.TradeInfoDialog.writeData(activity,
                    "IsReadTradeRiskAgreement", flag);
                Bundle bundle = new Bundle();
                // Back is passed as false to the CHARGE screen opened in content_frame.
                bundle.putBoolean("Back", false);
                FinanceGroupAdapter.switchFragment(
                    getActivity(), getActivity().getSupportFragmentManager(), EventType.CHARGE, bundle,
                    IdRes.content_frame
                );
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Properties text = PropertyLoader.loadMessages(activity);
                Dialog exitAppDialog = DialogHelper.Factory.createConfirmDialog(
                    activity,
                    text.getProperty("EXIT_APP_ASK"),
                    text.getProperty("CONFIRM"),
                    new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                        DialogInterface dialog, int whichButton)
                    {
                        // A confirmed exit stops and clears the dispatcher, shuts down the
                        // services, starts OnFinishService only in full-screen mode, finishes the
                        // activity, and then ends the whole process with System.exit.
                        AppEventDispatcher.getInstance().stopAll();
                        AppEventDispatcher.getInstance().clearAll();
                        ServiceManager.getInstance().shutdown();
                        if (GlobalConfig.isFullScreen)
                            activity.startService(new Intent(activity,
                                                                    OnFinishService.class));

                        activity.finish();
                        System.exit(0);
                    }
                },
                    text.getProperty("CANCEL"),
                    new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                        DialogInterface dialog, int whichButton)
                    {
                        // Cancel and the back key both only dismiss the dialog, leaving the
                        // agreement screen as it was.
                        dialog.dismiss();
                    }
                },
                    new DialogInterface.OnCancelListener(){
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
                exitAppDialog.show();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.trade_risk_agreement, container, false);

        setupActionBar(inflater, container);

        contentView = (TextView) rootView.findViewById(IdRes.textView01);
        agreeButton = (Button) rootView.findViewById(IdRes.button01);
        exitButton = (Button) rootView.findViewById(IdRes.button02);

        // bindActions must come after the findViewById calls, because it uses contentView and both
        // buttons.
        bindActions();

        return rootView;
    }
}
