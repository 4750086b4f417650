/*
 * Submits a futures or options order from the page and configures the best-five quote view on it.
 * checkOrder clears canSubmit on entry and sets it back on each rejection, so repeated taps are
 * ignored while one check runs; it checks the account, certificate, input, side and volume limits,
 * builds tradeInfo, then either shows a confirm dialog or goes straight to password entry or
 * placement. The dialog's OK and the non-cancelable secure path share the same branching on
 * hide-dialog mode and default mode, guarded by confirming. Tapping a bid or ask in the best-five
 * view copies that price into the price field.
 */
package com.drateto.trade.order;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.network.TelegramCallback;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;

import com.drateto.finance.sqlite.util.CryptoUtil;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountStyle;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.LoginStepListener;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.utility.AccountUtils;
import com.drateto.securities.utility.AppUtils;
import com.drateto.securities.utility.CertUtils;
import com.drateto.securities.utility.FileUtils;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.ActionDialog;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.dialog.DialogHelper;

public class FutureOrderPage extends FuturesOptionStopPage implements TelegramCallback, FutureDateAdapter.OnDateSelectListener {

    /**
     * Builds a non-cancelable confirm dialog around v; OK, cancel and the back key each end in
     * reset or an order path.
     */
    private void showConfirmDialog(View v) {
        ActionDialog.FinanceDialogBuilder builder = new ActionDialog.FinanceDialogBuilder(activity);
        builder.setCustomView(v);
        builder.setTitle("委託確認");
        builder.setCancelable(false);
        builder.setPositiveButton(ACCInfo.translate("OK"), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Submission is re-armed first, so every OK path leaves the page able to submit
                // again.
                canSubmit = true;

                // With skip-confirm on, OK only ends the confirmation and places nothing here.
                if (TradeUtility.getInstance().isSkipConfirm()) {
                    reset();
                    return;
                }

                // confirming stops a second OK tap from starting another placement.
                if (!confirming) {
                    confirming = true;

                    // Hide-dialog mode 1: if the per-account "HideTradeDialog" file exists, sign
                    // data is set from decrypted bytes stored under the account's "TWPD" key and
                    // the order is placed without a prompt; otherwise the password input dialog is
                    // shown.
                    if (tpParameters.getHideDialogMode() == 1) {
                        String str = AppUtils.userKey("HideTradeDialog", userGroup.getUserInfo().getAccountId());
                        byte[] bs = FileUtils.readBytes(activity, str);

                        if (bs != null) {
                            bs = FileUtils.readBytes(activity, AppUtils.userKey("TWPD", userGroup.getUserInfo().getAccountId()));
                            tradeInfo.setSignData(CryptoUtil.decrypt(bs));
                            placeOrder();
                            return;
                        }

                        showTpwdInputDialog();
                    }
                    else if (tpParameters.getDefaultMode() != 0) {
                        // A non-zero default mode asks through showTpwdDialog; mode 0 places the
                        // order at once.
                        showTpwdDialog();
                    }
                    else {
                        placeOrder();
                    }
                }
            }
        });
        builder.setNegativeButton(labelProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                reset();
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // 4 is KeyEvent.KEYCODE_BACK; returning false leaves the key to the dialog's
                // default handling.
                if (keyCode == 4) {
                    reset();
                }

                return false;
            }
        });
        actionDialog = (ActionDialog) builder.create();
        actionDialog.show();
    }

    /** Ends the confirmation: the dialog's cancel, back key and a held trade all come back here. */
    private void reset() {
        resetConfirmState();
    }

    private UserInfo getUserInfo() {
        return userGroup.getUserInfo();
    }

    @Override
    protected void checkOrder() {
        // Re-entry guard: cleared below, and every rejection sets it back before returning so the
        // user can try again.
        if (!canSubmit) {
            return;
        }

        canSubmit = false;
        userInfo = getUserInfo();
        // Without getFcUDI data there is no account to check against.
        if (userInfo.getFcUDI() == null) {
            showAlert(ACCInfo.translate("CAN_NOT_GET_ACCOUNTS"));
            canSubmit = true;
            return;
        }

        // A certificate is required and none is stored for this cert key and account: the order
        // stops, and the REDIRECT_CAAPPLY param, when its first value is "Y", starts the login
        // step flow; otherwise a hint is shown.
        if (userInfo.getFcUDI().isCaRequired()
                && !CertUtils.hasCert(activity, accInfo.getCertKey(), getUserInfo().getAccountId())) {
            String redirectCAAPPLY = null;

            if (libAdapter.config.hasParam("REDIRECT_CAAPPLY")) {
                redirectCAAPPLY = ((String[]) (libAdapter.config.getParam("REDIRECT_CAAPPLY")))[0];
            }

            if (redirectCAAPPLY != null && redirectCAAPPLY.equals("Y")) {
                TPLoginInfo tploginfo = new TPLoginInfo();
                // SN is "G:" followed by the cert key and the market code.
                tploginfo.SN = (new StringBuilder()).append("G:").append(accInfo.getCertKey()).append(
                        GlobalConfig.getMarketCode()).toString();
                tploginfo.TimeMargin = PropertyLoader.getTimeMargin();
                tploginfo.PhoneModel = DeviceInfo.model;
                tploginfo.PhoneIMEI = DeviceInfo.imei;
                (new LoginStepListener(libAdapter.config, tploginfo, libAdapter.callback)).start();
            }
            else {
                showCaApplyHint();
            }

            canSubmit = true;
            return;
        }

        // Any text collected by checkInput rejects the order and is shown as one alert.
        StringBuffer errMsg = checkInput(pageView);
        if (errMsg.length() > 0) {
            canSubmit = true;
            showAlert(errMsg.toString());
            return;
        }

        tradeInfo = buildTradeInfo(pageView);

        if (tpParameters.isExtraInfoEnabled()) {
            tradeInfo.setExtraInfo(AccountStyle.getExtraInfo(activity, userInfo));
        }

        tradeInfo.setSubAccount(AccountUtils.getSubAccount(activity, accInfo.getCertKey(), userInfo.getAccountId()));
        // The side is trimmed, so a blank side counts as not chosen.
        if (tradeInfo.getSide().trim().equals("")) {
            canSubmit = true;
            showAlert("請選擇買賣別!!");
            return;
        }

        // A non-empty strike marks an option order, checked against the FO_O limits; otherwise the
        // FO_F limits apply. Limits are translated strings parsed as ints, and a product found by
        // isInList in the OTHERID string uses the OTHER limit, e.g. limits 100 and 50 with the
        // product listed reject volume 60. parseInt throws on non-numeric text.
        if (tradeInfo.getStrike() != null && !tradeInfo.getStrike().equals("")) {
            int volume = Integer.parseInt(tradeInfo.getVolume().trim());
            int maxVolume = Integer.parseInt(ACCInfo.translate("FO_O_LIMIT"));
            int maxVolumeTmp = Integer.parseInt(ACCInfo.translate("FO_O_LIMIT_OTHER"));
            String other_fo_other_o = ACCInfo.translate("FO_O_LIMIT_OTHERID");

            if (isInList(other_fo_other_o, tradeInfo.getProductCode())) {
                maxVolume = maxVolumeTmp;
            }
            if (volume > maxVolume) {
                canSubmit = true;
                showAlert(accInfo.translateWithArgs("FO_O_OUT_OF_RANGE", "\n", String.valueOf(maxVolume)));
                return;
            }
        }
        else {
            int volume = Integer.parseInt(tradeInfo.getVolume().trim());
            int maxVolume = Integer.parseInt(ACCInfo.translate("FO_F_LIMIT"));
            int maxVolumeTmp = Integer.parseInt(ACCInfo.translate("FO_F_LIMIT_OTHER"));
            String other_fo_other_o = ACCInfo.translate("FO_F_LIMIT_OTHERID");

            if (isInList(other_fo_other_o, tradeInfo.getProductCode())) {
                maxVolume = maxVolumeTmp;
            }

            if (volume > maxVolume) {
                canSubmit = true;
                showAlert(accInfo.translateWithArgs("FO_F_OUT_OF_RANGE", "\n", String.valueOf(maxVolume)));
                return;
            }
        }

        // Both the account and accInfo require a signature and tradeInfo has none yet, so the
        // order is rejected.
        if (getUserInfo().getFcUDI().isCaRequired() && accInfo.isCaSignRequired()
                && (tradeInfo.getSignData() == null || tradeInfo.getSignData().equals(""))) {
            showAlert(ACCInfo.translate("SNP_CASIGN_MSG"));
            canSubmit = true;
            return;
        }

        // showConfirm fills headerView with the trade before either confirm path uses it.
        LayoutInflater inflater = LayoutInflater.from(activity);
        headerView = inflater.inflate(LayoutRes.accounts_check, null);
        showConfirm(headerView, tradeInfo);

        // Secure mode without cancel skips the dialog and runs the same password or placement
        // branching as OK, reading parameters from TPParameters.getInstance().
        if (secureMode) {
            if (isCancelable) {
                showConfirmDialog(headerView);
            }
            else if (!confirming) {
                confirming = true;
                if (TPParameters.getInstance().getHideDialogMode() == 1) {
                    String str = AppUtils.userKey("HideTradeDialog", getUserInfo().getAccountId());
                    byte[] bs = FileUtils.readBytes(activity, str);

                    if (bs != null) {
                        bs = FileUtils.readBytes(activity, AppUtils.userKey("TWPD", getUserInfo().getAccountId()));
                        tradeInfo.setSignData(CryptoUtil.decrypt(bs));
                        placeOrder();
                    } else {
                        showTpwdInputDialog();
                    }
                }
                else {
                    if (TPParameters.getInstance().getDefaultMode() != 0) {
                        showTpwdDialog();
                    } else {
                        placeOrder();
                    }
                }
            }
        } else {
            showConfirmDialog(headerView);
        }
    }

    @Override
    public void setupBestFive() {
        bestFiveView = (BestFiveOrderView) pageView.findViewById(ViewIds.BestFive);
        bestFiveView.setIsOrderPage(true);

        // Mode 3 hides the quote widget and sets no click handlers.
        if (orderMode == 3) {
            ((View) bestFiveWidget).setVisibility(View.GONE);
            return;
        }

        // Text sizes and top height are converted with toDp before being applied.
        bestFiveView.setStageMode(2);
        bestFiveView.setVirtual(false);
        bestFiveView.setVisibility(View.VISIBLE);
        bestFiveView.setTextSize(ViewUtil.toDp(activity, 20));
        bestFiveView.setTopTextSize(ViewUtil.toDp(activity, 18));
        bestFiveView.setTopHeight(ViewUtil.toDp(activity, 20));
        bestFiveView.invalidate();
        bestFiveView.setOnBuySellClick(new BestFiveOrderView.BuySellClickListener() {

            public void onBidClick(STKItem item, int position, String realPrice) {
                // A bid tap fills the price only in order modes 0 and 2, price mode 0, and when
                // the price is non-empty and not "--"; the side is left unchanged.
                if ((orderMode != 0) && (orderMode != 2)) {
                    return;
                }

                if (priceMode == 0
                        && !TextUtils.isEmpty(realPrice) && !realPrice.equals("--")) {
                    priceInput.setText(realPrice);
                }
            }

            public void onAskClick(STKItem item, int position, String realPrice) {
                // Same rule as a bid tap; both write the same price field.
                if ((orderMode != 0) && (orderMode != 2)) {
                    return;
                }

                if (priceMode == 0
                        && !TextUtils.isEmpty(realPrice) && !realPrice.equals("--")) {
                    priceInput.setText(realPrice);
                }
            }

        });
    }

    @Override
    protected View inflateLayout(LayoutInflater inflater, ViewGroup container) {
        // The page's layout resource, inflated without attaching to container.
        return inflater.inflate(LayoutRes.fo_order_stop_v4, container, false);
    }

}
