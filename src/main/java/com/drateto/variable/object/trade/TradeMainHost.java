package com.drateto.variable.object.trade;

/**
 * The main activity as the watch list reaches its trade side: the query of the trade account's
 * stocks for a page (one per page, kept by the host).
 */
public interface TradeMainHost {

    java.util.Map<MessageReceiver, MyStockQuery> MY_STOCK_QUERIES = new java.util.WeakHashMap<MessageReceiver, MyStockQuery>();

    default MyStockQuery getMyStockQuery(MessageReceiver receiver) {
        synchronized (MY_STOCK_QUERIES) {
            MyStockQuery query = MY_STOCK_QUERIES.get(receiver);
            if (query == null) {
                query = new MyStockQuery(receiver);
                MY_STOCK_QUERIES.put(receiver, query);
            }
            return query;
        }
    }
}
