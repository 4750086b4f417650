/*
 * Fetches a function's data over the telegram layer and then shows it as a local web page.
 * Subclasses store the data, look up the cached .lst file and load the page. reloadOnStart shows
 * progress and calls requestFunctionData when channel "S" is connected. The reply goes to
 * saveStockInfo, the .lst path comes from getCachedFile, and on success the base URL is set and
 * resultHandler calls loadWebPage. Each failure path shown displays a toast and dismisses the
 * progress. Function fields and the stock code are restored from saved state or config and written
 * back under the same keys.
 */
package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramConfig;
import com.drateto.network.TelegramResponse;
import com.drateto.network.TimeFormatter;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.ToastUtil;

import java.util.HashMap;

/**
 * 取回功能資料後載入網頁的功能頁面
 *
 */
public abstract class WebFunctionFragment extends BaseFragment {

    protected HashMap<String, String> params = new HashMap<String, String>();

    /** Set by pages that inflate their whole layout themselves in createView (their web view in it). */
    protected boolean useCustomLayout = false;

    protected String functionItem;
    protected String functionId;
    protected String functionName;
    /**
     * Starts empty; onItemSelected replaces it only with a non-null item code, and
     * restoreArguments overwrites it with whatever it reads.
     */
    protected String stockId = "";
    protected String functionType = "";
    protected String lstPath;
    /**
     * Written only by setBaseUrl just before the page-load message is sent, so it stays null until
     * the first successful fetch.
     */
    private String baseUrl;

    /**
     * Moves the page load out of the telegram callback onto this Handler's Looper, which belongs
     * to the thread that constructed the fragment. The handler reads the lstPath field, so lstPath
     * must be written before the message is sent. Every message runs the same load whatever its
     * what value.
     */
    private Handler resultHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            loadWebPage(lstPath);
            host.dismissProgress();
            return true;
        }
    });

    /**
     * 轉換 functionId 字串為 API 名稱
     *
     * @param functionId AHD_ or NSW_ 系列
     * @return API 名稱
     */
    private String resolveFunctionTypeName (String functionId) {

        // Stays empty when no configured id matches, and getApiName is then called with the empty
        // string.
        String typeName = "";

        // Each branch compares the value configured under an AHD_ or NSW_ key with functionId, and
        // the first match wins. For example, if AHD_1_12 is configured to the given functionId,
        // typeName becomes ADRank1 and the method returns getApiName("ADRank1").
        if (configProperties.getProperty("AHD_1_11").equals(functionId)) {
            typeName = "ADTwAnaly";
        } else if (configProperties.getProperty("AHD_1_12").equals(functionId)) {
            typeName = "ADRank1";
        } else if (configProperties.getProperty("AHD_1_13").equals(functionId)) {
            typeName = "ADCorpRank";
        } else if (configProperties.getProperty("AHD_1_14").equals(functionId)) {
            typeName = "ADCorpHold";
        } else if (configProperties.getProperty("AHD_1_15").equals(functionId)) {
            typeName = "ADLoanMkt";
        } else if (configProperties.getProperty("AHD_1_16").equals(functionId)) {
            typeName = "ADLoanRank";
        } else if (configProperties.getProperty("AHD_1_17").equals(functionId)) {
            typeName = "ADCorpPK";
        } else if (configProperties.getProperty("AHD_1_18").equals(functionId)) {
            typeName = "ADRank10";
        } else if (configProperties.getProperty("AHD_2_19").equals(functionId)) {
            // The four ids AHD_2_19 to AHD_2_22 bypass getApiName. They return the option API name
            // for "1" to "4" directly.
            return RequestBuilder.getInstance().getOptionApiName("1");
        } else if (configProperties.getProperty("AHD_2_20").equals(functionId)) {
            return RequestBuilder.getInstance().getOptionApiName("2");
        } else if (configProperties.getProperty("AHD_2_21").equals(functionId)) {
            return RequestBuilder.getInstance().getOptionApiName("3");
        } else if (configProperties.getProperty("AHD_2_22").equals(functionId)) {
            return RequestBuilder.getInstance().getOptionApiName("4");
        } else if (configProperties.getProperty("AHD_2_23").equals(functionId)) {
            typeName = "ADPeRatio";
        } else if (configProperties.getProperty("AHD_2_24").equals(functionId)) {
            typeName = "ADNetRatio";
        } else if (configProperties.getProperty("AHD_2_25").equals(functionId)) {
            typeName = "ADRateRatio";
        } else if (configProperties.getProperty("AHD_2_26").equals(functionId)) {
            typeName = "ADToRatio";
        } else if (configProperties.getProperty("AHD_4_27").equals(functionId)) {
            typeName = "ADJornal";
        } else if (configProperties.getProperty("AHD_4_28").equals(functionId)) {
            typeName = "ADStkRemark";
        } else if (configProperties.getProperty("AHD_4_29").equals(functionId)) {
            typeName = "ADShrTribt";
        } else if (configProperties.getProperty("AHD_4_30").equals(functionId)) {
            typeName = "ADShrMtg";
        } else if (configProperties.getProperty("AHD_4_31").equals(functionId)) {
            typeName = "ADApply";
        } else if (configProperties.getProperty("AHD_4_32").equals(functionId)) {
            typeName = "ADTransfer";
        } else if (configProperties.getProperty("AHD_4_33").equals(functionId)) {
            typeName = "ADPledge";
        } else if (configProperties.getProperty("AHD_4_34").equals(functionId)) {
            typeName = "ADTreasury";
        } else if (configProperties.getProperty("AHD_3_35").equals(functionId)) {
            typeName = "ADFutCorp";
        } else if (configProperties.getProperty("AHD_3_36").equals(functionId)) {
            typeName = "ADFutTrader";
        } else if (configProperties.getProperty("AHD_3_37").equals(functionId)) {
            typeName = "ADOptCorp";
        } else if (configProperties.getProperty("AHD_3_38").equals(functionId)) {
            typeName = "ADOptTrader";
        } else if (configProperties.getProperty("AHD_3_40").equals(functionId)) {
            typeName = "ADFutOptOI";
        } else if (configProperties.getProperty("AHD_3_41").equals(functionId)) {
            typeName = "ADFORes";

        } else if (configProperties.getProperty("NSW_1_40").equals(functionId)) {
            typeName = "ADTShortBull";
        } else if (configProperties.getProperty("NSW_1_41").equals(functionId)) {
            typeName = "ADTShortBear";
        } else if (configProperties.getProperty("NSW_1_42").equals(functionId)) {
            typeName = "ADTBullback";
        } else if (configProperties.getProperty("NSW_1_43").equals(functionId)) {
            typeName = "ADTBRebound";
        } else if (configProperties.getProperty("NSW_1_44").equals(functionId)) {
            typeName = "ADTLongBull";
        } else if (configProperties.getProperty("NSW_1_45").equals(functionId)) {
            typeName = "ADTLongBear";
        } else if (configProperties.getProperty("NSW_2_46").equals(functionId)) {
            typeName = "ADFinAllBlue";
        } else if (configProperties.getProperty("NSW_2_47").equals(functionId)) {
            typeName = "ADFinMBlue";
        } else if (configProperties.getProperty("NSW_2_48").equals(functionId)) {
            typeName = "ADFinRWarn";
        } else if (configProperties.getProperty("NSW_2_49").equals(functionId)) {
            typeName = "ADFinOBlue";
        } else if (configProperties.getProperty("NSW_2_50").equals(functionId)) {
            typeName = "ADFinOStrong";
        } else if (configProperties.getProperty("NSW_2_51").equals(functionId)) {
            typeName = "ADFinRBlue";
        } else if (configProperties.getProperty("NSW_2_52").equals(functionId)) {
            typeName = "ADFinEpsRank";
        } else if (configProperties.getProperty("NSW_2_53").equals(functionId)) {
            typeName = "ADFinNetRank";
        } else if (configProperties.getProperty("NSW_2_54").equals(functionId)) {
            typeName = "ADFinLowerNet";
        }

        return RequestBuilder.getInstance().getApiName(typeName);
    }

    /**
     * 設定基底網址
     *
     * @param dir 基底網址
     */
    private void setBaseUrl(String dir) {
        this.baseUrl = dir;
    }

    /**
     * 處理取回的股票資訊
     *
     * @param info 股票資訊
     */
    protected abstract void saveStockInfo (String info);

    /**
     * 取得基底網址
     *
     * @return 基底網址
     */
    protected String getBaseUrl() {
        return baseUrl;
    }

    /**
     * 取回股票資訊
     */
    protected void requestFunctionData (String stkId, String type, String functionId) {

        // A negative return from either publish call is reported after the branch below.
        int result = 0;
        // Simulated mode picks the request by API name from resolveFunctionTypeName and reads the
        // text reply. Otherwise a built query is sent on channel S and the byte reply is decoded.
        // Both branches then follow the same save, look-up and load steps.
        if (GlobalConfig.isSimulatedMode()) {

            String protobufName = resolveFunctionTypeName(functionId);

            result = PublishTelegram.getInstance().publishByApiName(protobufName, new TelegramCallback() {

                @Override
                public void onTimeout() {
                    ToastUtil.show(activity, textProperties.getProperty("GetStockInfoTimeout"));
                    host.dismissProgress();
                }

                @Override
                public void onResponse(TelegramResponse response) {

                    // A nonzero result code or a nonzero error code counts as failure. The method
                    // returns at once, so neither saveStockInfo nor the page load runs.
                    if(response.resultCode != 0

                            || response.errorCode != 0) {

                        ToastUtil.show(activity, textProperties.getProperty("GetStockInfoError"));
                        host.dismissProgress();
                        return;
                    }

                    if (response.text != null) {

                        // The data is stored before the .lst lookup, so the subclass already holds
                        // it even when the lookup fails.
                        saveStockInfo(response.text);

                        // The cached file is named after functionItem: an item X looks up X.lst.
                        // The path goes into the field that resultHandler reads.
                        lstPath = getCachedFile(functionItem + ".lst");

                        if (lstPath ==  null) {

                            // The [M0] placeholder in the GetLstError text is replaced with
                            // functionItem, and no page is loaded.
                            ToastUtil.show(activity, textProperties.getProperty("GetLstError").replace("[M0]", functionItem));
                            host.dismissProgress();
                        } else {

                            // The base URL points at the web folder under the app's files
                            // directory. It must be set before the message is sent, so that
                            // loadWebPage can read it through getBaseUrl.
                            setBaseUrl("file://" + activity.getFilesDir().getPath() + "/web/");

                            resultHandler.sendEmptyMessage(0);
                        }
                    } else {

                        ToastUtil.show(activity, textProperties.getProperty("GetStockInfoError"));
                        host.dismissProgress();
                    }
                }
            });
        } else {

            // A null stock id is sent as an empty string, so the query never carries null.
            if (stkId == null) {
                stkId = "";
            }

            // RequestBuilder assembles the query from the stock id, type and function id plus
            // fixed literal arguments. It is then published on channel S with the TDATA argument
            // and the default telegram options.
            String query = RequestBuilder.getInstance().buildQuery(stkId, type, "00000000000000", "", functionId, "Y");

            result = PublishTelegram.getInstance().publish("S", query, "TDATA", new TelegramCallback() {

                @Override
                public void onTimeout() {
                    ToastUtil.show(activity, textProperties.getProperty("GetStockInfoTimeout"));
                    host.dismissProgress();
                }

                @Override
                public void onResponse(TelegramResponse response) {

                    if(response.resultCode != 0

                            || response.errorCode != 0) {

                        ToastUtil.show(activity, textProperties.getProperty("GetStockInfoError"));
                        host.dismissProgress();
                        return;
                    }

                    if (response.data != null) {

                        // The binary payload is turned into a string with
                        // TimeFormatter.bytesToString before it is stored. The steps after this
                        // mirror the simulated branch.
                        saveStockInfo(TimeFormatter.bytesToString(response.data));

                        lstPath = getCachedFile(functionItem + ".lst");

                        if (lstPath ==  null) {

                            ToastUtil.show(activity, textProperties.getProperty("GetLstError").replace("[M0]", functionItem));
                            host.dismissProgress();
                        } else {

                            setBaseUrl("file://" + activity.getFilesDir().getPath() + "/web/");

                            resultHandler.sendEmptyMessage(0);
                        }
                    } else {

                        ToastUtil.show(activity, textProperties.getProperty("GetStockInfoError"));
                        host.dismissProgress();
                    }
            	}
            }, TelegramConfig.defaultOption);
        }

        // A negative publish result is shown as its matching resource text, and the progress is
        // dismissed.
        if (result < 0) {

            ToastUtil.show(activity, getResourceText(result));
            host.dismissProgress();
        }
    }

    /**
     * 取得 lst 快取路徑
     *
     * @param lstFileName lst 檔名
     * @return 快取路徑，取不到時為 null
     */
    protected abstract String getCachedFile (String lstFileName);

    /**
     * 載入網頁
     *
     * @param path lst 快取路徑
     */
    protected abstract void loadWebPage (String path);

    /** The page's stock changed (onItemSelected2 hands it on); pages take its code. */
    public void onItemSelected(com.drateto.variable.object.STKItem item) {
        // A null item, or an item without a code, leaves the current stockId unchanged.
        if (item != null && item.code != null) {
            stockId = item.code;
        }
    }

    @Override
    public void onItemSelected2(com.drateto.variable.object.STKItem item) {
        // The base handling runs first. The code is then taken through onItemSelected, so a
        // subclass overriding that method sees every selection.
        super.onItemSelected2(item);
        onItemSelected(item);
    }

    @Override
    public void restoreArguments(Bundle savedState) {
        super.restoreArguments(savedState);
        // Saved state takes precedence over config. The keys read here must match the ones
        // saveArguments writes.
        if(savedState != null) {
            functionItem = savedState.getString("functionItem");
            functionName = savedState.getString("functionName");
            functionId = savedState.getString("functionID");
            stockId = savedState.getString("stkID");
            functionType = savedState.getString("type");

        }else{
            functionItem = config.getString("functionItem");
            functionName = config.getString("functionName");
            functionId = config.getString("functionID");
            stockId = config.getString("stkID");
            // Only the config read defaults type to an empty string; a saved state without the key
            // yields null.
            functionType = config.getString("type", "");
            // a page opened with its stock (e.g. from a list) takes it as the stock shown
            com.drateto.variable.object.STKItem item = config.getParcelable("stkItem");
            // This runs after stkID is read from config, so a stkItem with a code replaces that
            // stock id.
            if (item != null) {
                onItemSelected(item);
            }
        }
    }

    @Override
    public void saveArguments(Bundle savedState) {
        super.saveArguments(savedState);
        // The keys mirror restoreArguments, so a recreated fragment requests the same function and
        // stock again.
        savedState.putString("functionItem", functionItem);
        savedState.putString("functionName", functionName);
        savedState.putString("functionID", functionId);
        savedState.putString("stkID", stockId);
        savedState.putString("type", functionType);
    }

    @Override
    public void reloadOnStart(Bundle savedState) {
        super.reloadOnStart(savedState);
        // Nothing is requested unless channel S is connected, and this holds in simulated mode
        // too. When a request goes out, progress is shown first, and requestFunctionData's
        // callbacks or the handler dismiss it.
        if (PushManager.getInstance().isConnected("S")) {
            host.showProgress();
            requestFunctionData(stockId, functionType, functionId);
        }
    }
}
