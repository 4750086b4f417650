package com.drateto.variable.object.trade;

/** A quote page that may show overseas quotes (served by the overseas quote channel). */
public interface OverseaQuoteProvider {

    boolean isOverSeaQuote();
}
