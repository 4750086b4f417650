package com.drateto.securities.object;

import java.util.Properties;

/**
 * The parameters of a futures / options order worked out from its contract code: the product
 * (the longest of the configured product codes the contract code starts with), the contract month
 * ("yyyyMM" from the month letter and year digit, e.g. MXFL6 gives MXF, 202612), for options the
 * strike and call / put; then the side and price mode the order is sent with.
 */
public class OrderParams {

    public final String stockCode;
    public final String marketType;
    private final String[] productCodes;
    private final Properties config;
    private final int currentYear;
    private String extraInfo;

    public String productCode = "";
    public String contractMonth = "";
    public String strikePrice = "";
    public String callPut = "";
    /** "B" buy, "S" sell. */
    public String side = "B";
    /** "0" day session, "1" after-hours session. */
    public String priceMode = "0";

    public OrderParams(String stockCode, String marketType, String[] productCodes, Properties config, int currentYear) {
        this.stockCode = stockCode == null ? "" : stockCode;
        this.marketType = marketType == null ? "" : marketType;
        this.productCodes = productCodes == null ? new String[0] : productCodes;
        this.config = config;
        this.currentYear = currentYear;
    }

    /** What the quote server sent with the item (kept with the order). */
    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    /** Splits the contract code into product, month, strike and call / put. */
    public void prepare() {
        String code = stockCode.startsWith("*") ? stockCode.substring(1) : stockCode;
        productCode = "";
        for (String p : productCodes) {
            String product = p.trim();
            if (!product.isEmpty() && code.startsWith(product) && product.length() > productCode.length()) {
                productCode = product;
            }
        }
        if (productCode.isEmpty()) {
            productCode = code.length() > 3 ? code.substring(0, 3) : code;
        }
        String rest = code.substring(Math.min(productCode.length(), code.length()));
        boolean option = "04".equals(marketType);
        if (option && rest.length() > 2) {
            strikePrice = rest.substring(0, rest.length() - 2).replaceFirst("^0+(?=\\d)", "");
            rest = rest.substring(rest.length() - 2);
        }
        if (rest.length() >= 2) {
            char letter = Character.toUpperCase(rest.charAt(0));
            char digit = rest.charAt(1);
            if (letter >= 'A' && letter <= 'X' && Character.isDigit(digit)) {
                int month = (letter - 'A') % 12 + 1;
                callPut = option ? (letter <= 'L' ? "C" : "P") : "";
                int year = currentYear - currentYear % 10 + (digit - '0');
                if (year < currentYear) {
                    year += 10;
                }
                contractMonth = String.format(java.util.Locale.US, "%04d%02d", year, month);
            }
        }
    }

    /** A setting of the configuration the parameters were made with ("" when missing). */
    public String getSetting(String key) {
        return config == null ? "" : config.getProperty(key, "");
    }
}
