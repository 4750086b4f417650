/*
 * Holds one trading order as a flat set of string fields that several order and query pages fill
 * and read, each through its own method names. Many of those names are aliases that write or read
 * the same field, so a value set through one name shows up through the others. Several getters
 * fall back to a related field when their own is empty; for example, the buy/sell flag falls back
 * to side, the item code to the product code and the volume to the lots. Because of these
 * fallbacks, what a getter returns depends on which setters the page has called. When no account
 * list was set, getAccountNoList builds one from the signed-in user held by UserGroup.
 */
package com.drateto.securities.object;

/**
 * One order being placed or queried: the order number and the signature of the order data
 * (raw data, signature, certificate CN and serial, signing date), and the contract it is about
 * (date / month, strike price, call-put or "F" for a future).
 */
public class TradeInfo {
    /**
     * The fields from orderNo through capu start as null, and their setters store whatever they
     * get, null included. Their getters can therefore return null, unlike most of the fields
     * declared further down.
     */
    private String orderNo;
    private String rawData;
    private String sign;
    private String cn;
    private String sn;
    /** Date the order data was signed (yyyyMMddHHmmss). */
    public String signDate;
    /**
     * The contract month of an account query is kept here: setContractMonth writes it through
     * setDate without turning null into "".
     */
    private String date;
    /**
     * Holds the contract's strike for account queries (setStrikePrice) and the entered price for
     * the order pages. getPriceFlag, getPriceText and getPriceTag fall back to it, and they check
     * it for null because it starts as null.
     */
    private String price;
    /**
     * setCallPut also writes this field, so it stays in step with callPut unless setCapu is called
     * afterwards.
     */
    private String capu;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /** "C" call, "P" put, "F" future. */
    public String getCapu() {
        return capu;
    }

    public void setCapu(String capu) {
        this.capu = capu;
    }

    // ---- futures/options order fields (the futures and options order pages)

    public String currencyCode = "";
    /**
     * Public and written directly by callers, so it can hold null even though setPriceCode turns
     * null into "".
     */
    public String priceCode = "";
    public String sessionFlag = "";
    public String tradingSession = "";
    private Object accountExtra;
    /**
     * From here on, each String field starts as "" and its setter stores "" for null. Their plain
     * getters therefore never return null, and an empty string is how the fallback getters tell
     * that a field was never set.
     */
    private String accountName = "";
    private Object accountStyle;
    private String accountText = "";
    private String agentId = "";
    private String bs = "";
    private String bs2 = "";
    /**
     * Read through getBsFlag and getBuySell. While this is empty they return side instead.
     */
    private String bsFlag = "";
    private String bsFlag2 = "";
    private String bsText = "";
    private String bsText2 = "";
    /**
     * The buySell/side/bs families below are separate fields. Only getBsFlag, getBsFlag2 and the
     * name aliases link them, so setting buySell1 does not change what getBsFlag returns.
     */
    private String buySell1 = "";
    private String buySell2 = "";
    private String buySellName1 = "";
    private String buySellName2 = "";
    private String caCode = "";
    private Object caInfo;
    private String caSign = "";
    private String callPut = "";
    private String callPut1 = "";
    private String callPut2 = "";
    private String callPutName1 = "";
    private String callPutName2 = "";
    private String certA = "";
    private String certB = "";
    private String certCode = "";
    private String certData = "";
    private String certId = "";
    private String certIssuer = "";
    private String certSerial = "";
    private String certSubject = "";
    private String chargeAccount = "";
    private String companyId = "";
    private String condition = "";
    private String conditionName = "";
    private String conditionText = "";
    private String conditionText2 = "";
    private String cp1 = "";
    private String cp2 = "";
    private String cpText = "";
    private String cpText1 = "";
    private String cpText2 = "";
    private String cpType = "";
    private String dayTrade = "";
    private String dayTrade2 = "";
    private String dealPrice = "";
    private String dealPriceText = "";
    /**
     * Set through setDeviceId and returned as stored. Nothing in this class fills it on its own.
     */
    private String deviceId = "";
    private Object deviceInfo;
    private Object extraInfo;
    private String groupNo = "";
    /**
     * getItemCode returns productCode while this stays empty.
     */
    private String itemCode = "";
    private String itemIdentity = "";
    private String itemName = "";
    private String limitPrice = "";
    private String month = "";
    private String month1 = "";
    private String month2 = "";
    private String monthName = "";
    private String monthName1 = "";
    private String monthName2 = "";
    private String monthText1 = "";
    private String monthText2 = "";
    private String moveBase = "";
    private String moveStopValue = "";
    private String optionCode = "";
    private String orcnCode = "";
    private String orcnFlag = "";
    private String orcnText = "";
    /**
     * Doubles as the fallback for getTimeInForce when timeInForce is empty.
     */
    private String orderCondition = "";
    private String orderKind = "";
    private String orderMemo = "";
    private String orderPrice = "";
    /**
     * Doubles as the fallback for getTradeType when tradeType is empty.
     */
    private String orderType = "";
    private String otradeCode = "";
    private String otradeText = "";
    private String position = "";
    private String position2 = "";
    private String positionCode = "";
    private String positionName = "";
    private String positionType = "";
    /**
     * getPriceFlag falls back to the contract price while this is empty.
     */
    private String priceFlag = "";
    private String priceFlag2 = "";
    private String priceName = "";
    private String priceText = "";
    private String priceText2 = "";
    private String priceValue = "";
    /**
     * Besides its own getter, productCode is the value getItemCode returns when itemCode is empty.
     */
    private String productCode = "";
    private String productName = "";
    /**
     * getVolume falls back to this raw field, not to getQuantity, so the two getters never call
     * each other in a loop.
     */
    private String quantity = "";
    private String randomSign = "";
    private String rawSign = "";
    private String rawSignData = "";
    /**
     * The first-leg side that getBsFlag returns when bsFlag is empty. side2 plays the same part
     * for getBsFlag2.
     */
    private String side = "";
    private String side1 = "";
    private String side2 = "";
    private String sideText1 = "";
    private String sideText2 = "";
    private String signData = "";
    private String signExtra = "";
    private String signId = "";
    private String signSerial = "";
    private String signText = "";
    private String signature = "";
    private String signedData = "";
    private String stockId = "";
    /**
     * Doubles as the fallback for getProductName when productName is empty.
     */
    private String stockName = "";
    private String stopLoss = "";
    private String stopPrice1 = "";
    private String stopPrice2 = "";
    private String strategyId = "";
    private String strike = "";
    private String strike1 = "";
    private String strike2 = "";
    private String strikePrice1 = "";
    private String strikePrice2 = "";
    private String strikePriceName1 = "";
    private String strikePriceName2 = "";
    private String strikePriceText1 = "";
    private String strikePriceText2 = "";
    private String strikeText1 = "";
    private String strikeText2 = "";
    private String subAccount = "";
    private String subCode = "";
    private String takeProfit = "";
    private String timeInForce = "";
    private String timeInForce2 = "";
    private String tradeKind = "";
    /**
     * setPassword writes this same field.
     */
    private String tradePassword = "";
    private String tradeType = "";
    private String tradeType2 = "";
    private String triggerPrice = "";
    /**
     * Seen through getVolume only when lots is empty. A non-empty lots value hides it.
     */
    private String volume = "";
    private String volume2 = "";
    /** The account numbers the order may go out for (comma-separated); empty: the signed-in user's. */
    private String accountNos = "";

    public void setAccountExtra(Object accountExtra) {
        this.accountExtra = accountExtra;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        // Storing "" for null keeps getAccountName non-null, which the rest of the class expects
        // of these fields.
        this.accountName = accountName == null ? "" : accountName;
    }

    public void setAccountStyle(Object accountStyle) {
        this.accountStyle = accountStyle;
    }

    public String getAccountText() {
        return accountText;
    }

    public void setAccountText(String accountText) {
        this.accountText = accountText == null ? "" : accountText;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId == null ? "" : agentId;
    }

    public String getBs() {
        return bs;
    }

    public void setBs(String bs) {
        this.bs = bs == null ? "" : bs;
    }

    public String getBs2() {
        return bs2;
    }

    public void setBs2(String bs2) {
        this.bs2 = bs2 == null ? "" : bs2;
    }

    /**
     * Reads bsFlag, or side while bsFlag is empty. With only setSide("B") called, this returns
     * "B". After setBsFlag("S") it returns "S", and setBsFlag(null) or setBsFlag("") brings back
     * the fallback to side.
     */
    public String getBsFlag() {
        // the style-3 futures page (FuturesOrderPage2) fills it as side
        return bsFlag.isEmpty() ? side : bsFlag;
    }

    public void setBsFlag(String bsFlag) {
        this.bsFlag = bsFlag == null ? "" : bsFlag;
    }

    /**
     * Example: setSide2("S") alone gives "S"; setBsFlag2("B") then overrides it with "B".
     */
    public String getBsFlag2() {
        // the style-3 futures page (FuturesOrderPage2) fills the second leg's side as side2
        return bsFlag2.isEmpty() ? side2 : bsFlag2;
    }

    public void setBsFlag2(String bsFlag2) {
        this.bsFlag2 = bsFlag2 == null ? "" : bsFlag2;
    }

    public String getBsText() {
        return bsText;
    }

    public void setBsText(String bsText) {
        this.bsText = bsText == null ? "" : bsText;
    }

    public String getBsText2() {
        return bsText2;
    }

    public void setBsText2(String bsText2) {
        this.bsText2 = bsText2 == null ? "" : bsText2;
    }

    // ---- the names the style-3 futures order page uses

    /** getBsText under another name. */
    public String getSideName() {
        // getSideName, getBsText, setSideName, setBsText and setBuySellText all use the bsText
        // field, so the last of these writes wins.
        return getBsText();
    }

    public void setSideName(String sideName) {
        setBsText(sideName);
    }

    /** getBsText2 under another name. */
    public String getSideName2() {
        // The second-leg display text goes through the same field as getBsText2 and getBs2Text.
        return getBsText2();
    }

    public void setSideName2(String sideName2) {
        setBsText2(sideName2);
    }

    /** getConditionText under another name. */
    public String getTimeInForceName() {
        // This maps to conditionText, not to the timeInForce field, so setTimeInForceName("ROD")
        // changes getConditionText but leaves getTimeInForce as it was.
        return getConditionText();
    }

    public void setTimeInForceName(String timeInForceName) {
        setConditionText(timeInForceName);
    }

    public String getBuySell1() {
        return buySell1;
    }

    public void setBuySell1(String buySell1) {
        this.buySell1 = buySell1 == null ? "" : buySell1;
    }

    public String getBuySell2() {
        return buySell2;
    }

    public void setBuySell2(String buySell2) {
        this.buySell2 = buySell2 == null ? "" : buySell2;
    }

    public String getBuySellName1() {
        return buySellName1;
    }

    public void setBuySellName1(String buySellName1) {
        this.buySellName1 = buySellName1 == null ? "" : buySellName1;
    }

    public String getBuySellName2() {
        return buySellName2;
    }

    public void setBuySellName2(String buySellName2) {
        this.buySellName2 = buySellName2 == null ? "" : buySellName2;
    }

    public String getCaCode() {
        return caCode;
    }

    public void setCaCode(String caCode) {
        this.caCode = caCode == null ? "" : caCode;
    }

    public void setCaInfo(Object caInfo) {
        this.caInfo = caInfo;
    }

    public String getCaSign() {
        return caSign;
    }

    public void setCaSign(String caSign) {
        this.caSign = caSign == null ? "" : caSign;
    }

    public String getCallPut() {
        return callPut;
    }

    public void setCallPut(String callPut) {
        // The normalized value is written first so that capu receives "" rather than null when
        // callPut is null.
        this.callPut = callPut == null ? "" : callPut;
        // the contract's call / put as the account queries send it (capu)
        setCapu(this.callPut);
    }

    /** The contract month (yyyyMM) of an account query: the contract's date. */
    public void setContractMonth(String month) {
        // The month is not normalized on the way to date, so passing null leaves getDate returning
        // null.
        setDate(month);
    }

    /** The strike of an account query: the contract's price. */
    public void setStrikePrice(String strike) {
        // Example: setStrikePrice("16000") while priceFlag and priceText are empty makes
        // getPriceFlag, getPriceText and getPriceTag (if priceValue is also empty) all return
        // "16000".
        setPrice(strike);
    }

    public String getCallPut1() {
        return callPut1;
    }

    public void setCallPut1(String callPut1) {
        this.callPut1 = callPut1 == null ? "" : callPut1;
    }

    public String getCallPut2() {
        return callPut2;
    }

    public void setCallPut2(String callPut2) {
        this.callPut2 = callPut2 == null ? "" : callPut2;
    }

    public String getCallPutName1() {
        return callPutName1;
    }

    public void setCallPutName1(String callPutName1) {
        this.callPutName1 = callPutName1 == null ? "" : callPutName1;
    }

    public String getCallPutName2() {
        return callPutName2;
    }

    public void setCallPutName2(String callPutName2) {
        this.callPutName2 = callPutName2 == null ? "" : callPutName2;
    }

    public String getCertA() {
        return certA;
    }

    public void setCertA(String certA) {
        this.certA = certA == null ? "" : certA;
    }

    public String getCertB() {
        return certB;
    }

    public void setCertB(String certB) {
        this.certB = certB == null ? "" : certB;
    }

    public String getCertCode() {
        return certCode;
    }

    public void setCertCode(String certCode) {
        this.certCode = certCode == null ? "" : certCode;
    }

    public String getCertData() {
        return certData;
    }

    public void setCertData(String certData) {
        this.certData = certData == null ? "" : certData;
    }

    public String getCertId() {
        return certId;
    }

    public void setCertId(String certId) {
        this.certId = certId == null ? "" : certId;
    }

    public String getCertIssuer() {
        return certIssuer;
    }

    public void setCertIssuer(String certIssuer) {
        this.certIssuer = certIssuer == null ? "" : certIssuer;
    }

    public String getCertSerial() {
        return certSerial;
    }

    public void setCertSerial(String certSerial) {
        this.certSerial = certSerial == null ? "" : certSerial;
    }

    public String getCertSubject() {
        return certSubject;
    }

    public void setCertSubject(String certSubject) {
        this.certSubject = certSubject == null ? "" : certSubject;
    }

    public String getChargeAccount() {
        return chargeAccount;
    }

    public void setChargeAccount(String chargeAccount) {
        this.chargeAccount = chargeAccount == null ? "" : chargeAccount;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId == null ? "" : companyId;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition == null ? "" : condition;
    }

    public String getConditionName() {
        return conditionName;
    }

    public void setConditionName(String conditionName) {
        this.conditionName = conditionName == null ? "" : conditionName;
    }

    public String getConditionText() {
        return conditionText;
    }

    public void setConditionText(String conditionText) {
        this.conditionText = conditionText == null ? "" : conditionText;
    }

    public String getConditionText2() {
        return conditionText2;
    }

    public void setConditionText2(String conditionText2) {
        this.conditionText2 = conditionText2 == null ? "" : conditionText2;
    }

    public String getCp1() {
        return cp1;
    }

    public void setCp1(String cp1) {
        this.cp1 = cp1 == null ? "" : cp1;
    }

    public String getCp2() {
        return cp2;
    }

    public void setCp2(String cp2) {
        this.cp2 = cp2 == null ? "" : cp2;
    }

    public String getCpText() {
        return cpText;
    }

    public void setCpText(String cpText) {
        this.cpText = cpText == null ? "" : cpText;
    }

    public String getCpText1() {
        return cpText1;
    }

    public void setCpText1(String cpText1) {
        this.cpText1 = cpText1 == null ? "" : cpText1;
    }

    public String getCpText2() {
        return cpText2;
    }

    public void setCpText2(String cpText2) {
        this.cpText2 = cpText2 == null ? "" : cpText2;
    }

    public String getCpType() {
        return cpType;
    }

    public void setCpType(String cpType) {
        this.cpType = cpType == null ? "" : cpType;
    }

    public String getDayTrade() {
        return dayTrade;
    }

    public void setDayTrade(String dayTrade) {
        this.dayTrade = dayTrade == null ? "" : dayTrade;
    }

    public String getDayTrade2() {
        return dayTrade2;
    }

    public void setDayTrade2(String dayTrade2) {
        this.dayTrade2 = dayTrade2 == null ? "" : dayTrade2;
    }

    public String getDealPrice() {
        return dealPrice;
    }

    public void setDealPrice(String dealPrice) {
        this.dealPrice = dealPrice == null ? "" : dealPrice;
    }

    public String getDealPriceText() {
        return dealPriceText;
    }

    public void setDealPriceText(String dealPriceText) {
        this.dealPriceText = dealPriceText == null ? "" : dealPriceText;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId == null ? "" : deviceId;
    }

    public void setDeviceInfo(Object deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setExtraInfo(Object extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getGroupNo() {
        return groupNo;
    }

    public void setGroupNo(String groupNo) {
        this.groupNo = groupNo == null ? "" : groupNo;
    }

    /**
     * Example: setProductCode("TXF") with no setItemCode gives "TXF"; setItemCode("MXF") then
     * returns "MXF".
     */
    public String getItemCode() {
        // the style-3 futures page (FuturesOrderPage2) fills it as productCode
        return itemCode.isEmpty() ? productCode : itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode == null ? "" : itemCode;
    }

    public String getItemIdentity() {
        return itemIdentity;
    }

    public void setItemIdentity(String itemIdentity) {
        this.itemIdentity = itemIdentity == null ? "" : itemIdentity;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName == null ? "" : itemName;
    }

    public String getLimitPrice() {
        return limitPrice;
    }

    public void setLimitPrice(String limitPrice) {
        this.limitPrice = limitPrice == null ? "" : limitPrice;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month == null ? "" : month;
    }

    public String getMonth1() {
        return month1;
    }

    public void setMonth1(String month1) {
        this.month1 = month1 == null ? "" : month1;
    }

    public String getMonth2() {
        return month2;
    }

    public void setMonth2(String month2) {
        this.month2 = month2 == null ? "" : month2;
    }

    public String getMonthName() {
        return monthName;
    }

    public void setMonthName(String monthName) {
        this.monthName = monthName == null ? "" : monthName;
    }

    public String getMonthName1() {
        return monthName1;
    }

    public void setMonthName1(String monthName1) {
        this.monthName1 = monthName1 == null ? "" : monthName1;
    }

    public String getMonthName2() {
        return monthName2;
    }

    public void setMonthName2(String monthName2) {
        this.monthName2 = monthName2 == null ? "" : monthName2;
    }

    /** The first leg's month as the confirm shows it; the option pages fill it as its month name. */
    public String getMonthText1() {
        // monthText1 takes priority; while it is empty, monthName1 is used. Example:
        // setMonthName1("202406") alone makes this return "202406".
        return monthText1.isEmpty() ? monthName1 : monthText1;
    }

    public void setMonthText1(String monthText1) {
        this.monthText1 = monthText1 == null ? "" : monthText1;
    }

    public String getMonthText2() {
        // Same rule for the second leg: monthText2 first, else monthName2, which setMonth2Text
        // also writes.
        return monthText2.isEmpty() ? monthName2 : monthText2;
    }

    public void setMonthText2(String monthText2) {
        this.monthText2 = monthText2 == null ? "" : monthText2;
    }

    public String getMoveBase() {
        return moveBase;
    }

    public void setMoveBase(String moveBase) {
        this.moveBase = moveBase == null ? "" : moveBase;
    }

    public String getMoveStopValue() {
        return moveStopValue;
    }

    public void setMoveStopValue(String moveStopValue) {
        this.moveStopValue = moveStopValue == null ? "" : moveStopValue;
    }

    public String getOptionCode() {
        return optionCode;
    }

    public void setOptionCode(String optionCode) {
        this.optionCode = optionCode == null ? "" : optionCode;
    }

    public String getOrcnCode() {
        return orcnCode;
    }

    public void setOrcnCode(String orcnCode) {
        this.orcnCode = orcnCode == null ? "" : orcnCode;
    }

    public String getOrcnFlag() {
        return orcnFlag;
    }

    public void setOrcnFlag(String orcnFlag) {
        this.orcnFlag = orcnFlag == null ? "" : orcnFlag;
    }

    public String getOrcnText() {
        return orcnText;
    }

    public void setOrcnText(String orcnText) {
        this.orcnText = orcnText == null ? "" : orcnText;
    }

    public String getOrderCondition() {
        return orderCondition;
    }

    public void setOrderCondition(String orderCondition) {
        this.orderCondition = orderCondition == null ? "" : orderCondition;
    }

    public String getOrderKind() {
        return orderKind;
    }

    public void setOrderKind(String orderKind) {
        this.orderKind = orderKind == null ? "" : orderKind;
    }

    public String getOrderMemo() {
        return orderMemo;
    }

    public void setOrderMemo(String orderMemo) {
        this.orderMemo = orderMemo == null ? "" : orderMemo;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(String orderPrice) {
        this.orderPrice = orderPrice == null ? "" : orderPrice;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType == null ? "" : orderType;
    }

    public String getOtradeCode() {
        return otradeCode;
    }

    public void setOtradeCode(String otradeCode) {
        this.otradeCode = otradeCode == null ? "" : otradeCode;
    }

    public String getOtradeText() {
        return otradeText;
    }

    public void setOtradeText(String otradeText) {
        this.otradeText = otradeText == null ? "" : otradeText;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position == null ? "" : position;
    }

    public String getPosition2() {
        return position2;
    }

    public void setPosition2(String position2) {
        this.position2 = position2 == null ? "" : position2;
    }

    public String getPositionCode() {
        return positionCode;
    }

    public void setPositionCode(String positionCode) {
        this.positionCode = positionCode == null ? "" : positionCode;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName == null ? "" : positionName;
    }

    // ---- the names the futures order page of order style 2 uses

    /** The currency code of a foreign-currency item's order (the currency label's tag), or null. */
    public String currency;

    /**
     * Unlike getMonthText1 this has no field of its own: getMonthText, setMonthText, getMonthName
     * and setMonthName all share monthName.
     */
    public String getMonthText() {
        return getMonthName();
    }

    public void setMonthText(String monthText) {
        setMonthName(monthText);
    }

    public String getMonth2Text() {
        // Shares monthName2 with getMonthName2, so the value also appears through getMonthText2
        // whenever monthText2 is empty.
        return getMonthName2();
    }

    public void setMonth2Text(String month2Text) {
        setMonthName2(month2Text);
    }

    public String getBs2Text() {
        // Chain: getBs2Text → getSideName2 → getBsText2, so all three names read and write
        // bsText2.
        return getSideName2();
    }

    public void setBs2Text(String bs2Text) {
        setSideName2(bs2Text);
    }

    public String getPositionText() {
        // positionText has no separate field; it is positionName under another name.
        return getPositionName();
    }

    public void setPositionText(String positionText) {
        setPositionName(positionText);
    }

    /** The order's note (setOrderMemo). */
    public void setNote(String note) {
        // setNote and setRemark both end in setOrderMemo, so the later of the two overwrites the
        // other.
        setOrderMemo(note);
    }

    public String getPositionType() {
        return positionType;
    }

    public void setPositionType(String positionType) {
        this.positionType = positionType == null ? "" : positionType;
    }

    public String getPriceCode() {
        // Returns the public field, which may be null if a caller assigned it directly.
        return priceCode;
    }

    public void setPriceCode(String priceCode) {
        this.priceCode = priceCode == null ? "" : priceCode;
    }

    public String getPriceFlag() {
        // the style-3 futures page (FuturesOrderPage2) fills it as price
        return priceFlag.isEmpty() && price != null ? price : priceFlag;
    }

    public void setPriceFlag(String priceFlag) {
        this.priceFlag = priceFlag == null ? "" : priceFlag;
    }

    public String getPriceFlag2() {
        return priceFlag2;
    }

    public void setPriceFlag2(String priceFlag2) {
        this.priceFlag2 = priceFlag2 == null ? "" : priceFlag2;
    }

    public String getPriceName() {
        return priceName;
    }

    public void setPriceName(String priceName) {
        this.priceName = priceName == null ? "" : priceName;
    }

    /** The price as entered; the option pages fill it as the price (setPrice). */
    public String getPriceText() {
        // Same fallback as getPriceFlag, but from priceText: example, priceText "" and price
        // "123.5" gives "123.5".
        return priceText.isEmpty() && price != null ? price : priceText;
    }

    public void setPriceText(String priceText) {
        this.priceText = priceText == null ? "" : priceText;
    }

    public String getPriceText2() {
        return priceText2;
    }

    public void setPriceText2(String priceText2) {
        this.priceText2 = priceText2 == null ? "" : priceText2;
    }

    public String getPriceValue() {
        return priceValue;
    }

    public void setPriceValue(String priceValue) {
        this.priceValue = priceValue == null ? "" : priceValue;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode == null ? "" : productCode;
    }

    public String getProductName() {
        // the style-2 stock page (StockOrderPage) fills it as stockName
        return productName.isEmpty() ? stockName : productName;
    }

    public void setProductName(String productName) {
        this.productName = productName == null ? "" : productName;
    }

    public String getQuantity() {
        // the style-2 stock page (StockOrderPage) fills the entered count as lots
        return quantity.isEmpty() ? lots : quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity == null ? "" : quantity;
    }

    public String getRandomSign() {
        return randomSign;
    }

    public void setRandomSign(String randomSign) {
        this.randomSign = randomSign == null ? "" : randomSign;
    }

    public String getRawSign() {
        return rawSign;
    }

    public void setRawSign(String rawSign) {
        this.rawSign = rawSign == null ? "" : rawSign;
    }

    public String getRawSignData() {
        return rawSignData;
    }

    public void setRawSignData(String rawSignData) {
        this.rawSignData = rawSignData == null ? "" : rawSignData;
    }

    public String getSide() {
        return side;
    }

    public void setSide(String side) {
        this.side = side == null ? "" : side;
    }

    public String getSide1() {
        return side1;
    }

    public void setSide1(String side1) {
        this.side1 = side1 == null ? "" : side1;
    }

    public String getSide2() {
        return side2;
    }

    public void setSide2(String side2) {
        this.side2 = side2 == null ? "" : side2;
    }

    public String getSideText1() {
        return sideText1;
    }

    public void setSideText1(String sideText1) {
        this.sideText1 = sideText1 == null ? "" : sideText1;
    }

    public String getSideText2() {
        return sideText2;
    }

    public void setSideText2(String sideText2) {
        this.sideText2 = sideText2 == null ? "" : sideText2;
    }

    public String getSignData() {
        return signData;
    }

    public void setSignData(String signData) {
        this.signData = signData == null ? "" : signData;
    }

    public String getSignExtra() {
        return signExtra;
    }

    public void setSignExtra(String signExtra) {
        this.signExtra = signExtra == null ? "" : signExtra;
    }

    public String getSignId() {
        return signId;
    }

    public void setSignId(String signId) {
        this.signId = signId == null ? "" : signId;
    }

    public String getSignSerial() {
        return signSerial;
    }

    public void setSignSerial(String signSerial) {
        this.signSerial = signSerial == null ? "" : signSerial;
    }

    public String getSignText() {
        return signText;
    }

    public void setSignText(String signText) {
        this.signText = signText == null ? "" : signText;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature == null ? "" : signature;
    }

    public String getSignedData() {
        return signedData;
    }

    public void setSignedData(String signedData) {
        this.signedData = signedData == null ? "" : signedData;
    }

    public String getStockId() {
        return stockId;
    }

    public void setStockId(String stockId) {
        this.stockId = stockId == null ? "" : stockId;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName == null ? "" : stockName;
    }

    public String getStopLoss() {
        return stopLoss;
    }

    public void setStopLoss(String stopLoss) {
        this.stopLoss = stopLoss == null ? "" : stopLoss;
    }

    public String getStopPrice1() {
        return stopPrice1;
    }

    public void setStopPrice1(String stopPrice1) {
        this.stopPrice1 = stopPrice1 == null ? "" : stopPrice1;
    }

    public String getStopPrice2() {
        return stopPrice2;
    }

    public void setStopPrice2(String stopPrice2) {
        this.stopPrice2 = stopPrice2 == null ? "" : stopPrice2;
    }

    public String getStrategyId() {
        return strategyId;
    }

    public void setStrategyId(String strategyId) {
        this.strategyId = strategyId == null ? "" : strategyId;
    }

    public String getStrike() {
        return strike;
    }

    public void setStrike(String strike) {
        this.strike = strike == null ? "" : strike;
    }

    public String getStrike1() {
        return strike1;
    }

    public void setStrike1(String strike1) {
        this.strike1 = strike1 == null ? "" : strike1;
    }

    public String getStrike2() {
        return strike2;
    }

    public void setStrike2(String strike2) {
        this.strike2 = strike2 == null ? "" : strike2;
    }

    public String getStrikePrice1() {
        return strikePrice1;
    }

    public void setStrikePrice1(String strikePrice1) {
        this.strikePrice1 = strikePrice1 == null ? "" : strikePrice1;
    }

    public String getStrikePrice2() {
        return strikePrice2;
    }

    public void setStrikePrice2(String strikePrice2) {
        this.strikePrice2 = strikePrice2 == null ? "" : strikePrice2;
    }

    public String getStrikePriceName1() {
        return strikePriceName1;
    }

    public void setStrikePriceName1(String strikePriceName1) {
        this.strikePriceName1 = strikePriceName1 == null ? "" : strikePriceName1;
    }

    public String getStrikePriceName2() {
        return strikePriceName2;
    }

    public void setStrikePriceName2(String strikePriceName2) {
        this.strikePriceName2 = strikePriceName2 == null ? "" : strikePriceName2;
    }

    /** The first leg's strike as the confirm shows it; the option pages fill it as its strike name. */
    public String getStrikePriceText1() {
        // Example: setStrikePriceName1("17000") alone gives "17000"; setStrikePriceText1("17,000")
        // then overrides it.
        return strikePriceText1.isEmpty() ? strikePriceName1 : strikePriceText1;
    }

    public void setStrikePriceText1(String strikePriceText1) {
        this.strikePriceText1 = strikePriceText1 == null ? "" : strikePriceText1;
    }

    public String getStrikePriceText2() {
        // Second-leg version: strikePriceText2 first, else strikePriceName2.
        return strikePriceText2.isEmpty() ? strikePriceName2 : strikePriceText2;
    }

    public void setStrikePriceText2(String strikePriceText2) {
        this.strikePriceText2 = strikePriceText2 == null ? "" : strikePriceText2;
    }

    public String getStrikeText1() {
        return strikeText1;
    }

    public void setStrikeText1(String strikeText1) {
        this.strikeText1 = strikeText1 == null ? "" : strikeText1;
    }

    public String getStrikeText2() {
        return strikeText2;
    }

    public void setStrikeText2(String strikeText2) {
        this.strikeText2 = strikeText2 == null ? "" : strikeText2;
    }

    public String getSubAccount() {
        return subAccount;
    }

    public void setSubAccount(String subAccount) {
        this.subAccount = subAccount == null ? "" : subAccount;
    }

    public String getSubCode() {
        return subCode;
    }

    public void setSubCode(String subCode) {
        this.subCode = subCode == null ? "" : subCode;
    }

    public String getTakeProfit() {
        return takeProfit;
    }

    public void setTakeProfit(String takeProfit) {
        this.takeProfit = takeProfit == null ? "" : takeProfit;
    }

    public String getTimeInForce() {
        // the style-3 futures page (FuturesOrderPage2) fills it as orderCondition
        return timeInForce.isEmpty() ? orderCondition : timeInForce;
    }

    public void setTimeInForce(String timeInForce) {
        this.timeInForce = timeInForce == null ? "" : timeInForce;
    }

    public String getTimeInForce2() {
        return timeInForce2;
    }

    public void setTimeInForce2(String timeInForce2) {
        this.timeInForce2 = timeInForce2 == null ? "" : timeInForce2;
    }

    public String getTradeKind() {
        return tradeKind;
    }

    public void setTradeKind(String tradeKind) {
        this.tradeKind = tradeKind == null ? "" : tradeKind;
    }

    public String getTradePassword() {
        return tradePassword;
    }

    public void setTradePassword(String tradePassword) {
        this.tradePassword = tradePassword == null ? "" : tradePassword;
    }

    public String getTradeType() {
        // the style-3 futures page (FuturesOrderPage2) fills it as orderType
        return tradeType.isEmpty() ? orderType : tradeType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType == null ? "" : tradeType;
    }

    public String getTradeType2() {
        return tradeType2;
    }

    public void setTradeType2(String tradeType2) {
        this.tradeType2 = tradeType2 == null ? "" : tradeType2;
    }

    public String getTriggerPrice() {
        return triggerPrice;
    }

    public void setTriggerPrice(String triggerPrice) {
        this.triggerPrice = triggerPrice == null ? "" : triggerPrice;
    }

    public String getVolume() {
        // the style-3 futures page (FuturesOrderPage2) fills it as quantity; the style-2 stock page
        // (StockOrderPage) reads it as the entered count, which it fills as lots (volume its shares)
        if (!lots.isEmpty()) {
            return lots;
        }
        // With lots empty: volume "" and quantity "5" → "5"; volume "10" → "10".
        return volume.isEmpty() ? quantity : volume;
    }

    public void setVolume(String volume) {
        this.volume = volume == null ? "" : volume;
    }

    public String getVolume2() {
        return volume2;
    }

    public void setVolume2(String volume2) {
        this.volume2 = volume2 == null ? "" : volume2;
    }

    public void setAccountNos(String accountNos) {
        // An empty string here makes getAccountNoList build the list from the signed-in user
        // again.
        this.accountNos = accountNos == null ? "" : accountNos;
    }

    /**
     * The account numbers the order may go out for, comma-separated: those set, else every
     * account of the signed-in user.
     */
    public String getAccountNoList() {
        // A list set by the caller is returned as it is, with no splitting, checking or removal of
        // duplicates.
        if (!accountNos.isEmpty()) {
            return accountNos;
        }
        // The current user is looked up on every call and the result is not cached, so the list
        // follows whoever is signed in at call time.
        UserInfo user = UserGroup.getInstance().getCurrentUser();
        StringBuilder b = new StringBuilder();
        // With no signed-in user the builder stays empty and the method returns "".
        if (user != null) {
            // Account types 0 through 4 are walked in that order, so the output is grouped by type
            // and keeps each list's order within a type. Example: type 0 holds "A1" and type 2
            // holds "B1", giving "A1,B1".
            for (int type = 0; type < 5; type++) {
                java.util.List<UserDetailInfo> list = user.getListByType(type);
                // A type with no list is skipped rather than stopping the walk.
                if (list == null) {
                    continue;
                }
                for (UserDetailInfo detail : list) {
                    // Null entries and entries with a null account number are left out, so they
                    // add neither a value nor a comma.
                    if (detail != null && detail.getAccountNo() != null) {
                        // A comma goes in only once the builder holds text. The first number is
                        // written bare and each later one is prefixed with ",".
                        b.append(b.length() == 0 ? "" : ",").append(detail.getAccountNo());
                    }
                }
            }
        }
        return b.toString();
    }

    /** getAccountNoList under the names the other order pages use. */
    public String getAccountList() {
        // getAccountList, getAccountInfo, getOrderContent and getOrderAccounts all return exactly
        // the same string as getAccountNoList.
        return getAccountNoList();
    }

    public String getAccountInfo() {
        return getAccountNoList();
    }

    public String getOrderContent() {
        return getAccountNoList();
    }

    public String getOrderAccounts() {
        return getAccountNoList();
    }

    // ---- the order as the stock order page (StockOrderTrade) uses it

    /** The market type and stock type of the item (STKItem f / g). */
    private String stockMarket = "";
    /**
     * Filled by setStockType and read by getStockKind. In the same way, setMarket fills
     * stockMarket, which getStockMarket returns.
     */
    private String stockKind = "";
    /** Shares in one unit (lot) of the item. */
    private String unitShares = "";
    /** "Y" for a first-sell (現股先賣) order. */
    private String firstSell = "N";
    /** "Y" when the order was built from read-only jump data (the server only checks it). */
    private String checkOnly = "N";
    /** The broker's extra order fields (up to ten) handed in with the jump data. */
    private final String[] extraFields = new String[10];
    /** The currency tag of the item's price (shown beside the current price), or null. */
    public String currencyTag;

    public void setMarket(String value) {
        stockMarket = value == null ? "" : value;
    }

    public void setStockType(String value) {
        stockKind = value == null ? "" : value;
    }

    public String getStockMarket() {
        return stockMarket;
    }

    public String getStockKind() {
        return stockKind;
    }

    public void setUnitShares(String value) {
        unitShares = value == null ? "" : value;
    }

    public String getUnitShares() {
        return unitShares;
    }

    public void setSellFirstFlag(String value) {
        // A null flag falls back to "N", the same as the field's starting value, rather than to
        // "".
        firstSell = value == null ? "N" : value;
    }

    public String getSellFirstFlag() {
        return firstSell;
    }

    public void setCheckOnly(String value) {
        // As with the first-sell flag, null means "N".
        checkOnly = value == null ? "N" : value;
    }

    public String getCheckOnly() {
        return checkOnly;
    }

    /** The broker's extra field index (0 to 9). */
    public String getExtraField(int index) {
        // index must be 0 to 9, because anything else throws ArrayIndexOutOfBoundsException. An
        // unset or null slot reads as "".
        return extraFields[index] == null ? "" : extraFields[index];
    }

    public void setExtraField1(String value) {
        // Slots are numbered from 1 in the setter names and from 0 in the array, so setExtraField1
        // fills getExtraField(0). The value is stored as given, null included.
        extraFields[0] = value;
    }

    public void setExtraField2(String value) {
        extraFields[1] = value;
    }

    public void setExtraField3(String value) {
        extraFields[2] = value;
    }

    public void setExtraField4(String value) {
        extraFields[3] = value;
    }

    public void setExtraField5(String value) {
        extraFields[4] = value;
    }

    public void setExtraField6(String value) {
        extraFields[5] = value;
    }

    public void setExtraField7(String value) {
        extraFields[6] = value;
    }

    public void setExtraField8(String value) {
        extraFields[7] = value;
    }

    public void setExtraField9(String value) {
        extraFields[8] = value;
    }

    public void setExtraField10(String value) {
        // setExtraField10 and setExtra10 both fill the last slot, index 9.
        extraFields[9] = value;
    }

    // ---- the names the stock order page (StockOrderPage) uses

    /** The order's session (0 regular, 1 odd lot, 2 after hours), lots, and the stock page's flags. */
    private String marketType = "0";
    /**
     * lots takes priority over quantity in getQuantity, and over volume and quantity in getVolume
     * and getCheckValue.
     */
    private String lots = "";
    private String tradeTypeText = "";
    private String recommendBroker = "";
    private String pendingFlag = "N";
    private String splitFlag = "N";
    private String cancelableFlag = "Y";
    private String limitCheck = "N";
    private String replyMessage = "";
    private String matchingFlag = "";

    /** The price as typed, or its tag (#1 limit up, onCreate editable, ...). */
    public String getPriceTag() {
        // the style-2 stock page (StockOrderPage) fills it as price (a price or a special price's tag)
        return getPriceValue().isEmpty() && price != null ? price : getPriceValue();
    }

    public String getBuySell() {
        // Reads through getBsFlag, so an unset bsFlag gives side here too.
        return getBsFlag();
    }

    public void setBuySell(String value) {
        // Writes bsFlag, which then hides side in getBsFlag and getBuySell.
        setBsFlag(value);
    }

    public void setBuySellText(String value) {
        // Same field as setSideName and setBsText.
        setBsText(value);
    }

    /** The quantity the policy's limit is checked with: the lots, else the volume. */
    public String getCheckValue() {
        // Lots first, else getVolume, which itself checks lots, then volume, then quantity.
        // Example: lots "", volume "", quantity "7" → "7".
        return lots.isEmpty() ? getVolume() : lots;
    }

    /** What the order is (現買, 零股賣, ...). */
    public String getOrderDescription() {
        // Returns tradeTypeText, which only setTradeTypeText writes.
        return tradeTypeText;
    }

    public void setTradeTypeText(String value) {
        tradeTypeText = value == null ? "" : value;
    }

    public String getRecommendBroker() {
        return recommendBroker;
    }

    public void setRecommendBroker(String value) {
        recommendBroker = value == null ? "" : value;
    }

    public void setRemark(String value) {
        setOrderMemo(value);
    }

    public String getLots() {
        return lots;
    }

    public void setLots(String value) {
        lots = value == null ? "" : value;
    }

    public void setAccounts(String value) {
        // Writes accountNos, so a non-empty value replaces the user-derived list in
        // getAccountNoList and its aliases.
        setAccountNos(value);
    }

    public String getPendingFlag() {
        return pendingFlag;
    }

    public void setPendingFlag(String value) {
        // Unlike most setters here, this one and the split, cancelable and limit-check setters
        // store null as given, so their getters can return null.
        pendingFlag = value;
    }

    public String getSplitFlag() {
        return splitFlag;
    }

    public void setSplitFlag(String value) {
        splitFlag = value;
    }

    public String getCancelableFlag() {
        return cancelableFlag;
    }

    public void setCancelableFlag(String value) {
        cancelableFlag = value;
    }

    public String getLimitCheck() {
        return limitCheck;
    }

    public void setLimitCheck(String value) {
        limitCheck = value;
    }

    public String getReplyMessage() {
        return replyMessage;
    }

    public void setReplyMessage(String value) {
        replyMessage = value == null ? "" : value;
    }

    public String getDayTradeFlag() {
        // getDayTrade never returns null through the setters, so in practice only an empty value
        // is mapped to "N".
        String flag = getDayTrade();
        return flag == null || flag.isEmpty() ? "N" : flag;
    }

    public String getMarketType() {
        return marketType;
    }

    public void setMarketType(String value) {
        // Null resets the session to "0", the field's starting value.
        marketType = value == null ? "0" : value;
    }

    public String getMatchingFlag() {
        return matchingFlag;
    }

    public void setMatchingFlag(String value) {
        matchingFlag = value == null ? "" : value;
    }

    public void setExtra1(String value) {
        // Shares slot 0 with setExtraField1. setExtra1 through setExtra10 and setExtraField1
        // through setExtraField10 write the same ten slots, and the later call wins.
        extraFields[0] = value;
    }

    public void setExtra2(String value) {
        extraFields[1] = value;
    }

    public void setExtra3(String value) {
        extraFields[2] = value;
    }

    public void setExtra4(String value) {
        extraFields[3] = value;
    }

    public void setExtra5(String value) {
        extraFields[4] = value;
    }

    public void setExtra6(String value) {
        extraFields[5] = value;
    }

    public void setExtra7(String value) {
        extraFields[6] = value;
    }

    public void setExtra8(String value) {
        extraFields[7] = value;
    }

    public void setExtra9(String value) {
        extraFields[8] = value;
    }

    public void setExtra10(String value) {
        extraFields[9] = value;
    }

    private String title = "";
    private String unit = "";
    private String certName = "";
    private String certOwnerId = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        title = value == null ? "" : value;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String value) {
        unit = value == null ? "" : value;
        // unitShares also gets the value, normalized by setUnitShares. A later setUnitShares
        // changes unitShares only, leaving unit as it was.
        setUnitShares(value);
    }

    public String getCertName() {
        return certName;
    }

    public void setCertName(String value) {
        certName = value == null ? "" : value;
    }

    public String getCertOwnerId() {
        return certOwnerId;
    }

    public void setCertOwnerId(String value) {
        certOwnerId = value == null ? "" : value;
    }

    private String signSource = "";

    /** The text the order's signature covers, as sent. */
    public String getSignSource() {
        return signSource;
    }

    public void setSignSource(String value) {
        signSource = value == null ? "" : value;
    }

    private String clientInfo = "";

    /** The client facts the order carries (OrderHelper.getClientInfo). */
    public String getClientInfo() {
        return clientInfo;
    }

    public void setClientInfo(String value) {
        clientInfo = value == null ? "" : value;
    }

    /** setTradePassword under the name the stock order page uses. */
    public void setPassword(String value) {
        // Stores into tradePassword, the field getTradePassword returns.
        setTradePassword(value);
    }
}
