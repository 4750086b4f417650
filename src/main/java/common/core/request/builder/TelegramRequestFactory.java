package common.core.request.builder;

import com.drateto.telegram.request.RequestBuilder;

/** The requests of the fund pages, built as the other telegrams are (RequestBuilder). */
public class TelegramRequestFactory {
    private static TelegramRequestFactory instance;

    public static synchronized TelegramRequestFactory getInstance() {
        if (instance == null) {
            instance = new TelegramRequestFactory();
        }
        return instance;
    }

    /** The fund analysis (SpNewFund) of a fund index ("2" the overall one). */
    public String getFundAnalysis(String filterStockIndex) {
        return RequestBuilder.getInstance().telegram("SpNewFund", "CODE", filterStockIndex);
    }
}
