/*
 * Packs an account answer, the list row it came from and the request's values into a Bundle for
 * the detail page. Each constructor takes one answer form and sets the other to null, so toBundle
 * writes at most one of "accountsObject" or "json". AccountsDetail reads these keys and shows the
 * html page first, else the JSON rows.
 */
package com.drateto.trade.account;

import android.os.Bundle;

import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.JSONCollection;

/**
 * What the account list hands the detail page (event AccountsDetail, Config "args"): the answer
 * it received (a page or JSON), the row it came from and the request's values.
 */
public class PassArguments {

    private final AccountsObject accountsObject;
    private final JSONCollection jsonCollection;
    private final AccountVariable variable;
    private final AccountsDetail.Parameter parameter;

    public PassArguments(AccountsObject accountsObject, AccountVariable variable, AccountsDetail.Parameter parameter) {
        this.accountsObject = accountsObject;
        this.jsonCollection = null;
        this.variable = variable;
        this.parameter = parameter;
    }

    public PassArguments(JSONCollection jsonCollection, AccountVariable variable, AccountsDetail.Parameter parameter) {
        this.accountsObject = null;
        this.jsonCollection = jsonCollection;
        this.variable = variable;
        this.parameter = parameter;
    }

    /**
     * When parameter or variable is null, their keys are left out, and the detail page falls back
     * to an empty title.
     */
    public Bundle toBundle() {
        Bundle b = new Bundle();
        if (accountsObject != null) {
            b.putParcelable("accountsObject", accountsObject);
        }
        if (jsonCollection != null) {
            // The collection travels as its toString text; AccountsDetail parses it back with new
            // JSONCollection.
            b.putString("json", jsonCollection.toString());
        }
        if (parameter != null) {
            b.putString("function", parameter.function);
            b.putString("title", parameter.title);
            b.putString("url", parameter.url);
            b.putInt("position", parameter.position);
            b.putInt("sourceType", parameter.sourceType);
            b.putBoolean("fromTList", parameter.fromTList);
        }
        if (variable != null) {
            b.putString("brokerGroup", variable.brokerGroup);
            b.putString("deviceId", variable.deviceId);
            b.putLong("startTime", variable.startTime);
        }
        return b;
    }
}
