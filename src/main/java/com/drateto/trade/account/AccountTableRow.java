/*
 * Shows one account as a table row: its number, name, certificate state and a sign-in button.
 * bindAccountInfo stores the account, inflates the row layout, then fills each view through the
 * public setters. The setters skip their work while the views are still null, but the getters, the
 * text-size methods and setSignInButtonOnClickListener use the account or the views directly, so
 * they need a bound row first. The bound account is also put on the sign-in button as its tag, so
 * one click listener can serve many rows.
 */
package com.drateto.trade.account;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountStyle;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.AppUtils;

/**
 * The account field is null until bindAccountInfo runs, and the view fields are null until
 * initViews runs.
 */
public class AccountTableRow extends TableRow {
    private com.drateto.securities.object.AccountInfo accountInfo;
    private Context context;
    private ViewGroup rowView;

    private TextView accountNumberView;
    private TextView accountNameView;
    private TextView caStateView;
    private Button signInButton;

    public AccountTableRow(Context context)
    {
        this(context, null);
    }

    public AccountTableRow(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    private void initViews()
    {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rowView = (ViewGroup) layoutInflater.inflate(app.core.trade.LayoutRes.account_tablerow, this, true);

        accountNumberView = (TextView) rowView.findViewById(app.core.trade.ViewIds.account_number);
        accountNameView = (TextView) rowView.findViewById(app.core.trade.ViewIds.account_name);
        caStateView = (TextView) rowView.findViewById(app.core.trade.ViewIds.account_ca_state);
        signInButton = (Button) rowView.findViewById(app.core.trade.ViewIds.account_sign_in_button);
        // The button's tag is the account being bound, so a click listener can get it back with
        // view.getTag(); bindAccountInfo must therefore set the field before calling initViews.
        signInButton.setTag(accountInfo);
    }

    public void bindAccountInfo(com.drateto.securities.object.AccountInfo accountInfo)
    {
        this.accountInfo = accountInfo;
        initViews();
        // With a branch code the number is shown unmasked, for example "01" and "12345" give
        // "01-12345"; without one, the number is masked only when ACCInfo asks to hide personal
        // ids.
        if (accountInfo.getBranchCode() != null)
            setAccountNumber(  accountInfo.getBranchCode() + "-" + accountInfo.getAccountNumber() );
        else
        {
            if (ACCInfo.getInstance().isHidePersonalId()) {
                setAccountNumber( AppUtils.maskAccountNumber(accountInfo.getAccountNumber()));
            }
            else {
                setAccountNumber( accountInfo.getAccountNumber());
            }
        }


        setAccountName( accountInfo.getAccountName());
        setCAState( accountInfo.getCaState());
        setSignInState( accountInfo.isSignedIn());
    }

    
    /**
     * 設置不同的字體大小單位
     * @param unit
     * @param size
     */
    public void setTextSizeWithUnit(int unit, int size){
    	accountNumberView.setTextSize(unit,size);
        accountNameView.setTextSize(unit,size);
        caStateView.setTextSize(unit,size);
        signInButton.setTextSize(unit,size);
    }
    
    public com.drateto.securities.object.AccountInfo getAccountInfo()
    {
        return accountInfo;
    }

    /**
     * These getters read the bound account, so calling them before bindAccountInfo fails on a null
     * account.
     */
    public String getAccountName()
    {
        return accountInfo.getAccountName();
    }

    public String getAccountNumber()
    {
        return accountInfo.getAccountNumber();
    }

    public String getCaState()
    {
        return accountInfo.getCaState();
    }
    
    public int getUserInfoIndex()
    {
        return accountInfo.getUserInfoIndex();
    }
    
    public void setAccountName(String accountName)
    {
        if (accountNameView != null)
        {
            accountNameView.setText(accountName);
            // The size is adjusted after the text is set, so AccountStyle sees the new name.
            AccountStyle.adjustTextSize(context,accountNameView);
        }
    }

    public void setAccountNumber(String accountNumber)
    {
        if (accountNumberView != null)
        {
            // Every number is drawn in yellow.
            accountNumberView.setTextColor(Color.YELLOW);
            accountNumberView.setText(accountNumber);
        }
    }

    public void setCAState(String caState)
    {
        if (caStateView != null)
        {
            // Red is the default for every code except "Y", which turns it white. Any code that is
            // not listed keeps the earlier text but is drawn in red.
            caStateView.setTextColor(Color.RED);
            // caState must not be null, since equals is called on it.
            if (caState.equals("N"))
            {
                // Only custom CA mode with a broker code other than "CTY" uses the certificate
                // checks. Other modes show the ca_null resource string.
                if(ACCInfo.getInstance().isCustomCaMode()&&!ACCInfo.getInstance().getBrokerCode().equals("CTY")){
                    if (!accountInfo.getCertId().equals("") ) {
                        // When the account has a certificate id and the user group holds more than
                        // one user info, the state is left blank; with a single user it shows the
                        // CA_NULL message.
                        if ((UserGroup.getInstance().getUserInfos()).length > 1) {
                            caStateView.setText("");
                        } else {
                            caStateView.setText(ACCInfo.getInstance().getMessage("CA_NULL"));
                        }
                    }
                    else {
                        caStateView.setText(ACCInfo.getInstance().getMessage("CA_NULL"));
                    }
                }
                else {
                    caStateView.setText(context.getString(app.core.trade.StringRes.ca_null));
                }
            }
            else if (caState.equals("E"))
            {
                caStateView.setText(context.getString(app.core.trade.StringRes.ca_overdue));
            }
            else if (caState.equals("R"))
            {
                caStateView.setText(context.getString(app.core.trade.StringRes.ca_recorded));
            }
            else if (caState.equals("D"))
            {
                caStateView.setText(context.getString(app.core.trade.StringRes.ca_short_life));
            }
            else if (caState.equals("Y"))
            {
                caStateView.setTextColor(Color.WHITE);

                if(ACCInfo.getInstance().isCustomCaMode()){
                    caStateView.setText(ACCInfo.getInstance().getMessage("CA_OK"));
                }
                else {
                    caStateView.setText(context.getString(app.core.trade.StringRes.ca_ok));
                }
            }

        }

    }

    public void setSignInButtonOnClickListener(View.OnClickListener listener)
    {
        signInButton.setOnClickListener(listener);
    }

    /**
     * TextView.setTextSize(float) reads the value as scaled pixels (sp).
     */
    public void setSignInButton_size(int Size)
    {
        if (signInButton != null) {
            signInButton.setTextSize(Size);
        }
    }

    public void setSignInState(boolean isSignedIn)
    {
        if (signInButton != null)
        {
            // For a signed-in row the button shows the sign_in text and is disabled. In custom CA
            // mode with a broker other than "CTY" and an empty certificate id, it is also hidden.
            // INVISIBLE keeps its space in the row.
            if (isSignedIn)
            {
                signInButton.setText(context.getString(app.core.trade.StringRes.sign_in));

                signInButton.setEnabled(false);
                if(ACCInfo.getInstance().isCustomCaMode()&&!ACCInfo.getInstance().getBrokerCode().equals("CTY")){
                    if ( accountInfo.getCertId().equals(""))
                        signInButton.setVisibility(INVISIBLE);
                }
            }
            else
            {
                // This branch sets the text and makes the button enabled and visible again.
                signInButton.setText(context.getString(app.core.trade.StringRes.sign_out));
                signInButton.setEnabled(true);
                // Visibility has to be reset here because INVISIBLE, once set, stays on the button
                // when the row's state changes.
                signInButton.setVisibility(VISIBLE);
            }
        }
    }
    
    /**
     * 設置字體大小
     * @param size
     */
    public void setTextSize(int size){
    	accountNumberView.setTextSize(size);
        accountNameView.setTextSize(size);
        caStateView.setTextSize(size);
        signInButton.setTextSize(size);
    }

}
