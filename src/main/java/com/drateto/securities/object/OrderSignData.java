package com.drateto.securities.object;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of an option order that its signature covers (OrderSignInfo), under the names the
 * option order page sets. Fields OrderSignInfo has no place for (user id, account type, market,
 * id code, sub code, strikes, call/put, group number, session) follow the common fields in the
 * signed text, in the order they were set.
 */
public class OrderSignData extends OrderSignInfo {

    private final Map<String, String> extra = new LinkedHashMap<String, String>();

    private void put(String key, String value) {
        extra.put(key, value == null ? "" : value);
    }

    public void setBroker(String broker) {
        setBrokerId(broker);
    }

    public void setBranch(String branch) {
        setBranchId(branch);
    }

    public void setAccountNo(String accountNo) {
        setAccountNumber(accountNo);
    }

    public void setUserId(String userId) {
        setAccountId(userId);
    }

    public void setAccountType(String type) {
        put("ACCTYPE", type);
    }

    public void setMarket(int market) {
        setSignType(market);
    }

    public void setIdCode(String idCode) {
        put("IDCODE", idCode);
    }

    public void setOption(boolean option) {
        setTradeKind(option ? "O" : "F");
    }

    public void setSide1(String side) {
        setSide(side);
    }

    public void setMonth1(String month) {
        setMonth(month);
    }

    public void setSubCode(String subCode) {
        put("SUBCODE", subCode);
    }

    public void setStrike1(String strike) {
        setOptionCode(strike);
    }

    public void setStrike2(String strike) {
        put("STRIKE2", strike);
    }

    public void setCallPut1(String callPut) {
        put("CP1", callPut);
    }

    public void setCallPut2(String callPut) {
        put("CP2", callPut);
    }

    public void setOtrade(String otrade) {
        setPositionName(otrade);
    }

    public void setOrderTime(String time) {
        setTimestamp(time);
    }

    public void setGroupNo(String groupNo) {
        put("GROUP", groupNo);
        setLegCount("2");
    }

    public void setPassword(String password) {
        setTradePassword(password);
    }

    public void setTradingSession(String session) {
        put("SESSION", session);
    }

    @Override
    public String toSignText() {
        StringBuilder b = new StringBuilder(super.toSignText());
        for (String value : extra.values()) {
            b.append('|').append(value);
        }
        return b.toString();
    }
}
